/*
 * Keeps one row per font package in the table named by FONTPACK_TABLE_NAME, holding package id,
 * font file, version and a last-update day. All queries bind their values as parameters, and each
 * write runs in its own transaction that commits only on success. upd_FontPack01 replaces a
 * package by deleting it by id and then inserting it again.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.selleza.himawari.TableIO.DB_FontPack;

/**
 * Fontパック管理ＤＢ部品
 */
public class FontPack {

    /**
     * Fontpack（フォントパッケージ情報）
     */
    public static final String FONTPACK_TABLE_NAME = "fongpack";

    /**
     * fontpack DB メソッド
     */
    public DB_FontPack sel_FontPack01(SQLiteDatabase db, String packageid) {
        // 取り寄せ
        String dml = "select " + " " + " * " + " from " +
                FONTPACK_TABLE_NAME + " where " +
                "packageid" + " = " + "? ;";
        // Only the first matching row is read; no match returns an empty DB_FontPack and a
        // database error returns null.
        Cursor ret = db.rawQuery(dml, new String[]{String.valueOf(packageid)});
        DB_FontPack wk = new DB_FontPack();
        try {
            if (ret.moveToFirst()) {
                wk.setPackageId(ret.getString(ret.getColumnIndex("packageid")));
                wk.setFontFile(ret.getString(ret.getColumnIndex("fontfile")));
                wk.setVersion(ret.getInt(ret.getColumnIndex("version")));
                wk.setLastUpdate(ret.getInt(ret.getColumnIndex("lastupdate")));
            }
        } catch (SQLException e) {
            ret.close();
            return null;
        }

        ret.close();
        return wk;
    }

    public boolean ins_FontPack01(SQLiteDatabase db,
                                  DB_FontPack fontpack) {
        ContentValues cv = new ContentValues();

        cv.put("packageid", fontpack.getPackageId());
        cv.put("fontfile", fontpack.getFontFile());
        cv.put("version", fontpack.getVersion());
        // lastupdate holds whole days since the Unix epoch, not milliseconds: 172,800,000 ms
        // divided by 86,400,000 gives day 2.
        long day = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        cv.put("lastupdate", day);
        db.beginTransaction();
        try {
            // A -1 from insert returns false before setTransactionSuccessful, so the finally block
            // rolls the transaction back.
            if (db.insert(FONTPACK_TABLE_NAME, "", cv) == -1) {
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
     * Deletes by package id; true only means no SQLException, even when nothing matched.
     */
    public boolean del_FontPack01(SQLiteDatabase db, String packageId) {
        String updDML = "delete from " + FONTPACK_TABLE_NAME +
                " where packageid = ? ";
        db.beginTransaction();
        try {
            db.execSQL(updDML, new Object[]{String.valueOf(packageId)});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes every row that uses the given font file, whatever its package id.
     */
    public boolean del_FontPack02(SQLiteDatabase db, String fontFile) {
        String updDML = "delete from " + FONTPACK_TABLE_NAME +
                " where fontfile = ? ";
        db.beginTransaction();
        try {
            db.execSQL(updDML, new Object[]{String.valueOf(fontFile)});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    public boolean upd_FontPack01(SQLiteDatabase db,
                                  DB_FontPack fontpack) {
        boolean res = true;
        // The delete's result is overwritten, so the return value is the insert's alone; the two
        // steps run in separate transactions.
        res = del_FontPack01(db, fontpack.getPackageId());
        res = ins_FontPack01(db, fontpack);
        return res;
    }

}
