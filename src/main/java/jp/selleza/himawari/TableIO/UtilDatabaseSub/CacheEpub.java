/*
 * Reads, writes and prunes rows of the cache_epub table, which holds EPUB details for each file
 * keyed by file name, and checks them against the shelf table to split cached files into those on
 * a shelf and those not. File name, content root, OPF path and publication date pass through
 * ComEncodeString before they are stored or placed in SQL, and through ComDecodeString when read
 * back, so writers and readers must use the same pair. Row readers take columns by position 0 to 9
 * from select *, so they depend on the table's column order. chk_cacheEpub01 calls del_cacheEpub01
 * to drop a row whose stored file date no longer matches.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.himawari.TableIO.DB_CacheEpub;

/**
 * ＣＡＣＨＥＥＰＵＢのＤＢメソッド部品
 */
public class CacheEpub {

    /**
     * Cache_Epub（Epubのキャッシュ）
     */
    public static final String CACHEEPUB_TABLE_NAME = "cache_epub";
    /**
     * Only read here, as the subquery table in sel_cacheEpub02 and sel_cacheEpub03, where its
     * filename and id columns are matched against cache_epub.
     */
    public static final String SHELF_TABLE_NAME = "shelf";

    /**
     * SQLite３用コードエンコード．
     *
     * @param text String 元文字列
     * @return String  エンコード後文字列
     */
    private String ComEncodeString(String text) {
        // Replaces every apostrophe with an asterisk so the text can sit inside a single-quoted
        // SQL literal; for example it's becomes it*s.
        Pattern p = Pattern.compile("[']");
        Matcher m = p.matcher(text);
        return m.replaceAll("*");
    }

    /**
     * SQLite３用コードデコード．
     *
     * @param text String 元文字列
     * @return String  デコード後文字列
     */
    private String ComDecodeString(String text) {
        // Reverses ComEncodeString by turning every asterisk back into an apostrophe, so it*s
        // reads back as it's.
        Pattern p = Pattern.compile("[*]");
        Matcher m = p.matcher(text);
        return m.replaceAll("'");
    }

    /**
     * 個別ファイルの読み出し＆設定
     *
     * @param db       SQLiteDatabase
     * @param fileName String ファイル名
     * @return DB_CacheEpub 見つからない場合は null
     */
    public DB_CacheEpub
    sel_cacheEpub01(SQLiteDatabase db, String fileName) {
        DB_CacheEpub cacheEpub = null;
        // 個別ファイルの読み出し
        String dml = "select " + " " + " *  from " +
                CACHEEPUB_TABLE_NAME + " where " +
                "filename = " + "'" + ComEncodeString(fileName) + "' " +
                "limit 1;";
        // The name is encoded the same way ins_cacheEpub01 stored it, so it's is looked up as
        // it*s; limit 1 keeps only the first match.
        Cursor ret = db.rawQuery(dml, null);

        DB_CacheEpub wk = null;

        try {
            // With no row wk stays null, so an unknown file name returns null.
            if (ret.moveToFirst()) {
                wk = new DB_CacheEpub();
                // The caller's unencoded name is used here instead of column 0, so no decode is
                // needed.
                wk.setFileName(fileName);
                // Columns are read by position: 1 filedate, 2 title, 3 creator, 4 contentroot, 5
                // contentopf, 6 fixedflg, 7 epubdir, 8 pubdate, 9 date; the ones encoded on insert
                // are decoded as they are read.
                wk.setFileDate(ret.getLong(1));
                wk.setTitle(ret.getString(2));
                wk.setCreator(ret.getString(3));
                wk.setContentRoot(ComDecodeString(ret.getString(4)));
                wk.setContentOPF(ComDecodeString(ret.getString(5)));
                wk.setFixedFlg(ret.getInt(6));
                wk.setEpubDir(ret.getInt(7));
                wk.setPubDate(ComDecodeString(ret.getString(8)));
                wk.setDate(ret.getLong(9));
            }
        } catch (SQLException e) {
            // On a database error the cursor is closed and null is returned, the same result as a
            // missing row.
            ret.close();
            return cacheEpub;
        }
        ret.close();

        cacheEpub  = wk;
        return cacheEpub;
    }

    /**
     * 本棚未登録読み出し＆設定
     *
     * @param db SQLiteDatabase
     */
    public ArrayList<DB_CacheEpub>
    sel_cacheEpub02(SQLiteDatabase db) {
        // 本棚登録外ファイルの読み出し
        ArrayList<DB_CacheEpub> cacheEpub = new ArrayList<DB_CacheEpub>();
        // Picks cache rows that have no shelf row with the same filename and an id above 0, newest
        // filedate first; a file shelved only under id 0 or below still counts as unshelved.
        String dml = "SELECT"
                + " " + "*" + " " + " FROM " + CACHEEPUB_TABLE_NAME + " WHERE NOT EXISTS "
                + " (SELECT * FROM " + SHELF_TABLE_NAME + " WHERE "
                + CACHEEPUB_TABLE_NAME + "." + "filename" + " = "
                + SHELF_TABLE_NAME + "." + "filename"
                + " AND " + "id" + " > 0) "
                + " order by filedate desc ";

        Cursor ret = db.rawQuery(dml, null);

        try {
            // An empty result skips the loop, so the method returns an empty list.
            if (ret.moveToFirst()) {
                do {
                    DB_CacheEpub wk = new DB_CacheEpub();
                    // Unlike sel_cacheEpub01, the file name comes from column 0 here, so it is
                    // decoded back from its stored form.
                    wk.setFileName(ComDecodeString(ret.getString(0)));
                    wk.setFileDate(ret.getLong(1));
                    wk.setTitle(ret.getString(2));
                    wk.setCreator(ret.getString(3));
                    wk.setContentRoot(ComDecodeString(ret.getString(4)));
                    wk.setContentOPF(ComDecodeString(ret.getString(5)));
                    wk.setFixedFlg(ret.getInt(6));
                    wk.setEpubDir(ret.getInt(7));
                    wk.setPubDate(ComDecodeString(ret.getString(8)));
                    wk.setDate(ret.getLong(9));
                    cacheEpub.add(wk);
                } while (ret.moveToNext());
            }
        } catch (SQLException e) {
        }

        // A database error in the loop is swallowed, so the returned list holds the rows read
        // before it.
        ret.close();
        return cacheEpub;
    }

    /**
     * 本棚登録読み出し＆設定
     *
     * @param db SQLiteDatabase
     * @param id int 本棚ID
     */
    public ArrayList<DB_CacheEpub>
    sel_cacheEpub03(SQLiteDatabase db, int id) {
        // 本棚登録内ファイルの読み出し
        ArrayList<DB_CacheEpub> cacheEpub = new ArrayList<DB_CacheEpub>();

        // Picks cache rows whose filename is listed in the shelf under the given id, newest
        // filedate first; id is an int, so it is placed in the SQL text directly.
        String dml = "SELECT"
                + " " + "*" + " " + " FROM " + CACHEEPUB_TABLE_NAME + " WHERE "
                + "filename" + " IN "
                + " (SELECT " + "filename" + " FROM " + SHELF_TABLE_NAME + " WHERE "
                + "id" + " = " + id + ")"
                + " order by filedate desc ";

        Cursor ret = db.rawQuery(dml, null);

        try {
            if (ret.moveToFirst()) {
                do {
                    DB_CacheEpub wk = new DB_CacheEpub();
                    wk.setFileName(ComDecodeString(ret.getString(0)));
                    wk.setFileDate(ret.getLong(1));
                    wk.setTitle(ret.getString(2));
                    wk.setCreator(ret.getString(3));
                    wk.setContentRoot(ComDecodeString(ret.getString(4)));
                    wk.setContentOPF(ComDecodeString(ret.getString(5)));
                    wk.setFixedFlg(ret.getInt(6));
                    wk.setEpubDir(ret.getInt(7));
                    wk.setPubDate(ComDecodeString(ret.getString(8)));
                    wk.setDate(ret.getLong(9));
                    cacheEpub.add(wk);
                } while (ret.moveToNext());
            }
        } catch (SQLException e) {
        }
        // Returns an empty list when the shelf lists no cached files for that id.
        ret.close();
        return cacheEpub;
    }

    /**
     * EPUBキャッシュの追加
     *
     * @param db SQLiteDatabase
     */
    public boolean
    ins_cacheEpub01(SQLiteDatabase db, DB_CacheEpub wrk) {
        // Builds one row from wrk; filename, contentroot, contentopf and pubdate are encoded so
        // readers that decode them get the original text, while title and creator are stored as
        // given.
        ContentValues cv = new ContentValues();
        boolean rtn = true;

        cv.put("filename", ComEncodeString(wrk.getFileName()));
        cv.put("filedate", wrk.getFileDate());
        cv.put("title", wrk.getTitle());
        cv.put("creator", wrk.getCreator());
        cv.put("contentroot", ComEncodeString(wrk.getContentRoot()));
        cv.put("contentopf", ComEncodeString(wrk.getContentOPF()));
        cv.put("fixedflg", wrk.getFixedFlg());
        cv.put("epubdir", wrk.getEpubDir());
        cv.put("date", wrk.getDate());
        cv.put("pubdate", ComEncodeString(wrk.getPubDate()));

        try {
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so that case also sets rtn false.
            if (db.insert(CACHEEPUB_TABLE_NAME, "", cv) == -1) {
                rtn = false;
            }
        } catch (SQLException e) {
            rtn = false;
        }

        // true means the row was inserted; false covers both a -1 return and a thrown
        // SQLException.
        return rtn;
    }

    /**
     * EPUBキャッシュの個別ファイルの削除
     *
     * @param db SQLiteDatabase
     */
    public boolean
    del_cacheEpub01(SQLiteDatabase db, String fileName) {
        // ファイル名でデータを削除する
        String updDML = "delete from " + CACHEEPUB_TABLE_NAME
                + " where filename = '" + ComEncodeString(fileName) + "'";
        // Runs without a transaction; true only means no SQLException was thrown, so deleting zero
        // rows still returns true.
        boolean res = true;
        try {
            db.execSQL(updDML);
        } catch (SQLException e) {
            res = false;
        }
        return res;
    }

    /**
     * EPUBキャッシュの削除
     *
     * @param db SQLiteDatabase
     */
    public boolean
    del_cacheEpub02(SQLiteDatabase db, long date) {
        // 日時でデータを削除する
        String updDML = "delete from cache_epub where date < " + date + " ;";

        // Deletes rows whose date is strictly below the cutoff: with date 1000 a row at 999 is
        // removed and a row at 1000 stays.
        db.beginTransaction();

        try {
            db.execSQL(updDML);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The return still runs the finally block, and because setTransactionSuccessful was
            // not reached, endTransaction rolls the delete back.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * EPUBキャッシュの全削除
     *
     * @param db SQLiteDatabase
     */
    public boolean
    del_cacheEpub99(SQLiteDatabase db) {
        // 全データを削除する
        String updDML = "delete from " + CACHEEPUB_TABLE_NAME + " ;";

        // Empties cache_epub in one transaction; shelf rows are not touched.
        db.beginTransaction();

        try {
            db.execSQL(updDML);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * EPUBキャッシュ更新
     *
     * @param db       SQLiteDatabase
     * @param fileName String ファイル名
     * @param date     long キャッシュデータ登録時刻
     * @return boolean 実行結果
     */
    public boolean
    upd_cacheEpub02(SQLiteDatabase db, String fileName, long date) {
        // キャッシュ登録時間を更新する
        String updDML = "update " + CACHEEPUB_TABLE_NAME + " set date = " +
                date + "  where filename = " + "'" +
                ComEncodeString(fileName) + "' ;";
        // true only means no SQLException; a file name with no cache row changes nothing and still
        // returns true.
        boolean res = true;
        try {
            db.execSQL(updDML);
        } catch (SQLException e) {
            res = false;
        }
        return res;
    }

    /**
     * EPUBキャッシュ日時チェック
     *
     * @param db       SQLiteDatabase
     * @param fileName String ファイル名
     * @param date     long チェック日付
     * @return boolean チェック結果
     */
    public boolean
    chk_cacheEpub01(SQLiteDatabase db, String fileName, long date) {
        // 更新日付が違っていたらデータを削除して false 同じなら true
        boolean res = true;
        // 個別ファイルの読み出し
        String dml = "select " + " " + " *  from " +
                CACHEEPUB_TABLE_NAME + " where " +
                "filename = " + "'" + ComEncodeString(fileName) + "' " +
                " " + " limit 1;";
        Cursor ret = db.rawQuery(dml, null);
        try {
            // Three outcomes: an equal filedate returns true and keeps the row, a different
            // filedate deletes the row and returns false, and no row returns false.
            if (ret.moveToFirst()) {
                long fldate = ret.getLong(1);
                // Example: a stored filedate of 5000 checked with 5000 returns true; checked with
                // 6000 it removes the row and returns false.
                if(fldate == date){
                    // filedateが一致してたら＝問題なし
                    ret.close();
                    return res;
                }
                // 不一致の場合、cacheEpubから削除
                ret.close();
                // The cursor is closed before the delete, and the delete's own result is ignored,
                // so the caller gets false either way.
                del_cacheEpub01(db, fileName);
            } else {
                ret.close();
            }
            res = false;
        } catch (SQLException e) {
            // A database error also yields false.
            res = false;
        }
        return res;
    }


}
