/*
 * Manages the fonts table, where each row pairs a flg category number with a font file, display
 * name and parameter string. Readers return rows ordered by flg then id, and on a database error
 * they fall back to an empty object or list. The chk_ methods report whether any row matches a
 * file name or flg value, and the del_ methods clear rows by file, by flg value or all at once.
 * Each write runs in its own transaction and is rolled back when an SQLException or a failed
 * insert skips setTransactionSuccessful; set_Fonts01 seeds the table through ins_Fonts01.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Fonts;

/**
 * ＜Ｆｏｎｔｓテーブル＞
 */
public class Fonts {

    /**
     * Fonts（フォント情報）
     */
    public static final String FONTS_TABLE_NAME = "fonts";

    /**
     * Ｆｏｎｔｓテーブルより全読み取り
     *
     * @param db SQLiteDatabase
     * @return ArrayList<DB_Fonts>
     */
    public ArrayList<DB_Fonts> sel_Fonts01(SQLiteDatabase db) {
        ArrayList<DB_Fonts> fonts = new ArrayList<DB_Fonts>();

        // Sorting by flg then id puts rows with a lower flg first, and rows with the same flg in
        // id order.
        String dml = "select " + " " + " * " + " from "
                + FONTS_TABLE_NAME + " order by " + "flg" + " asc, "
                + "id" + " asc ";
        Cursor ret = db.rawQuery(dml, null);

        try {
            if (ret.moveToFirst()) {
                do {
                    DB_Fonts wk = new DB_Fonts();
                    wk.setId(ret.getInt(ret.getColumnIndex("id")));
                    wk.setFlg(ret.getInt(ret.getColumnIndex("flg")));
                    wk.setFontFile(ret.getString(ret.getColumnIndex("fontfile")));
                    wk.setFontName(ret.getString(ret.getColumnIndex("fontname")));
                    wk.setFontParam(ret.getString(ret.getColumnIndex("fontparam")));
                    fonts.add(wk);
                } while (ret.moveToNext());
            }
        } catch (SQLException e) {
            // A database error drops any rows already read and returns a new empty list.
            ret.close();
            return new ArrayList<DB_Fonts>();
        }
        ret.close();
        return fonts;
    }

    /**
     * Ｆｏｎｔｓテーブルより指定読み取り
     *
     * @param db       SQLiteDatabase
     * @param fontname String フォント名
     * @return DB_Fonts
     */
    public DB_Fonts sel_Fonts02(SQLiteDatabase db, String fontname) {
        // Starts as an empty DB_Fonts, so both no match and a database error return a non-null
        // object.
        DB_Fonts wk = new DB_Fonts();

        String dml = "select " + " " + " * " + " from " +
                FONTS_TABLE_NAME + " " + " where " +
                "fontname" + " = " + "? " +
                "order by " + "flg" + " asc, " + "id" + " asc ";
        // When several rows share the name, the one with the lowest flg, then the lowest id, is
        // returned.
        Cursor ret = db.rawQuery(dml, new String[]{String.valueOf(fontname)});

        try {
            if (ret.moveToFirst()) {
                wk = new DB_Fonts();
                wk.setId(ret.getInt(ret.getColumnIndex("id")));
                wk.setFlg(ret.getInt(ret.getColumnIndex("flg")));
                wk.setFontFile(ret.getString(ret.getColumnIndex("fontfile")));
                wk.setFontName(ret.getString(ret.getColumnIndex("fontname")));
                wk.setFontParam(ret.getString(ret.getColumnIndex("fontparam")));
            }
        } catch (SQLException e) {
            ret.close();
            return new DB_Fonts();
        }
        ret.close();
        return wk;
    }

    /**
     * Ｆｏｎｔｓテーブルに追加
     *
     * @param db    SQLiteDatabase
     * @param fonts Refference DB_Fonts structure
     * @return boolean
     */
    public boolean ins_Fonts01(SQLiteDatabase db, DB_Fonts fonts) {
        ContentValues cv = new ContentValues();
        // id is not put, so the inserted row's id comes from the table's definition; upd_Fonts01
        // later needs that id to find the row.
        cv.put("flg", fonts.getFlg());
        cv.put("fontfile", fonts.getFontFile());
        cv.put("fontname", fonts.getFontName());
        cv.put("fontparam", fonts.getFontParam());
        db.beginTransaction();
        try {
            if (db.insert(FONTS_TABLE_NAME, "", cv) == -1) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Ｆｏｎｔｓテーブルの内容変更
     *
     * @param db    SQLiteDatabase
     * @param fonts Refference DB_Fonts structure
     * @return boolean
     */
    public boolean upd_Fonts01(SQLiteDatabase db, DB_Fonts fonts) {
        // Rewrites all four value columns of the row with the given id; it returns true even when
        // no row has that id.
        String updDML = "update " + FONTS_TABLE_NAME +
                " set flg = ?" +
                ", fontfile = ?" +
                ", " + "     fontname = ?" +
                ", fontparam = ?" +
                " " + " where id = ? ";
        db.beginTransaction();
        try {
            db.execSQL(updDML, new Object[]{fonts.getFlg(), fonts.getFontFile(),
                    fonts.getFontName(), fonts.getFontParam(), fonts.getId()});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 個別ファイルに関連する情報を削除
     *
     * @param db    SQLiteDatabase
     * @param fonts Refference DB_Fonts structure
     * @return boolean
     */
    public boolean del_Fonts01(SQLiteDatabase db, DB_Fonts fonts) {
        // Only rows with flg 20 or above are removed, so rows for the same file with a lower flg
        // stay.
        String updDML = "delete from " + FONTS_TABLE_NAME +
                " where fontfile = ?" +
                " and flg >= 20 ";
        db.beginTransaction();
        try {
            db.execSQL(updDML, new Object[]{String.valueOf(fonts.getFontFile())});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Ｆｏｎｔｓテーブルクリア
     *
     * @param db SQLiteDatabase
     * @return boolean
     */
    public boolean del_Fonts02(SQLiteDatabase db) {
        // Removes every row, including the ones set_Fonts01 inserts.
        String updDML = "delete from " + FONTS_TABLE_NAME + " ";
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
     * Removes all rows with flg 20 or above, whatever their file; chk_Fonts02 tests for the same
     * rows.
     */
    public boolean del_Fonts03(SQLiteDatabase db) {
        String updDML = "delete from " + FONTS_TABLE_NAME +
                " where flg >= 20 ";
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
     * Removes all rows whose flg is exactly 12; chk_Fonts03 tests for the same rows.
     */
    public boolean del_Fonts04(SQLiteDatabase db) {
        String updDML = "delete from " + FONTS_TABLE_NAME +
                " where flg = 12 ";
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
     * Narrows del_Fonts04 to one font file: a row is removed only if both its file and flg 12
     * match.
     */
    public boolean del_Fonts05(SQLiteDatabase db,
                               DB_Fonts fonts) {
        String updDML = "delete from " + FONTS_TABLE_NAME +
                " where fontfile = ?" +
                " and flg = 12 ";
        db.beginTransaction();
        try {
            db.execSQL(updDML, new Object[]{String.valueOf(fonts.getFontFile())});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * fontfileを存在チェック
     *
     * @param db       SQLiteDatabase
     * @param filename String ファイル名
     * @return boolean
     */
    public boolean chk_Fonts01(SQLiteDatabase db, String filename) {
        // Returns true if at least one row uses the given font file, and false on no match or a
        // database error.
        boolean res = false;
        String dml = "select * from " +
                FONTS_TABLE_NAME + " where " +
                "fontfile" + " = " + "? ";
        Cursor ret = db.rawQuery(dml, new String[]{String.valueOf(filename)});
        try {
            if (ret.moveToFirst()) {
                res = true;
                ret.close();
                return res;
            }
        } catch (SQLException e) {
            ret.close();
            return res;
        }
        ret.close();
        return res;
    }

    /**
     * フラグを存在チェック(flagが20以上)
     *
     * @param db SQLiteDatabase
     * @return boolean
     */
    public boolean chk_Fonts02(SQLiteDatabase db) {
        // true when any row has flg 20 or above, the same rows del_Fonts03 would remove.
        boolean res = false;
        String dml = "select * from " +
                FONTS_TABLE_NAME + " where " +
                "flg" + " >= 20 ";
        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                res = true;
                ret.close();
                return res;
            }
        } catch (SQLException e) {
            ret.close();
            return res;
        }
        ret.close();
        return res;
    }

    /**
     * フラグを存在チェック(flagが12)
     *
     * @param db SQLiteDatabase
     * @return boolean
     */
    public boolean chk_Fonts03(SQLiteDatabase db) {
        boolean res = false;
        String dml = "select * from " +
                FONTS_TABLE_NAME + " where " +
                "flg" + " = 12 ";

        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                res = true;
                ret.close();
                return res;
            }
        } catch (SQLException e) {
            ret.close();
            return res;
        }
        ret.close();
        return res;
    }

    /**
     * フラグを存在チェック(flagが21)
     *
     * @param db SQLiteDatabase
     * @return boolean
     */
    public boolean chk_Fonts04(SQLiteDatabase db) {
        // Tests only for flg exactly 21, a subset of the rows chk_Fonts02 detects.
        boolean res = false;
        String dml = "select * from " +
                FONTS_TABLE_NAME + " where " +
                "flg" + " = 21 ";
        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                res = true;
                ret.close();
                return res;
            }
        } catch (SQLException e) {
            ret.close();
            return res;
        }
        ret.close();
        return res;
    }

    /**
     * fontfileが'21'の行を存在チェック
     *
     * @param db       SQLiteDatabase
     * @param fontfile String フォントファイル名
     * @return boolean  チェック結果
     */
    public boolean chk_Fonts05(SQLiteDatabase db, String fontfile) {
        boolean res = false;
        // The query matches rows whose fontfile column is the text 21 and binds no parameter.
        String dml = "select * from " +
                FONTS_TABLE_NAME + " where " +
                "fontfile" + " = " + "'21' ";
        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                res = true;
                ret.close();
                return res;
            }
        } catch (SQLException e) {
            ret.close();
            return res;
        }
        ret.close();
        return res;
    }

    /**
     * setting up the basics of fonts Ｆｏｎｔｓテーブルの初期設定
     *
     * @param context Context
     * @param db      SQLiteDatabase
     */
    public void set_Fonts01(Context context, SQLiteDatabase db) {

        // One DB_Fonts object is reused for all five inserts, and only the fields set before each
        // call change, so fontparam keeps the value a new DB_Fonts starts with.
        DB_Fonts fonts = new DB_Fonts();
        fonts.setFlg(ComHimawari.COM_FONTS_FONTSET);
        fonts.setFontFile("fontset");
        fonts.setFontName(context.getString(R.string.Font_0002));
        // The results of ins_Fonts01 are ignored, so a failed insert does not stop the rest of the
        // seeding.
        ins_Fonts01(db, fonts);
        String[] systemfont = new String[]{"default", "sans-serif",
                "serif", "monospace"};
        fonts.setFlg(ComHimawari.COM_FONTS_SYSTEM);
        fonts.setFontFile("system");
        // Inserts four rows, default, sans-serif, serif and monospace, all with flg
        // COM_FONTS_SYSTEM and font file system; each insert commits in its own transaction.
        for (int i = 0; i < systemfont.length; i++) {
            fonts.setFontName(systemfont[i]);
            ins_Fonts01(db, fonts);
        }
    }

}
