/*
 * Stores settings as rows of the config table, each an id with one integer and one string value,
 * and reads them back by column name. Writes go through ins_Config01 and del_Config01, each in its
 * own transaction. upd_Config01 replaces a row by calling those two in turn, while upd_Config02
 * first counts rows with the id and then either inserts through ins_Config01 or updates the row in
 * place.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.selleza.himawari.TableIO.DB_Config;

/**
 * Configの設定を実行するＤＢ部品
 */
public class Config {

    /**
     * Config（各種設定）
     */
    public static final String CONFIG_TABLE_NAME = "config";

    /**
     * Configの全行読み取り
     *
     * @param db SQLiteDatabase
     * @return ArrayList<DB_Config> 取り寄せ結果
     */
    public ArrayList<DB_Config> sel_Config01(SQLiteDatabase db) {
        // Rows come in ascending id order; a database error returns null while an empty table
        // returns an empty list, so callers must tell these two apart.
        ArrayList<DB_Config> config = new ArrayList<DB_Config>();
        // 取り寄せ
        String dml = "select " + " " + " * " + " from "
                + CONFIG_TABLE_NAME + " order by " + "id" + " asc ";
        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                do {
                    DB_Config wk = new DB_Config();
                    // Columns are looked up by name, so this reader does not depend on the table's
                    // column order.
                    wk.setId(ret.getInt(ret.getColumnIndex("id")));
                    wk.setParamInt(ret.getInt(ret.getColumnIndex("paramint")));
                    wk.setParamStr(ret.getString(ret.getColumnIndex("paramstr")));
                    config.add(wk);
                } while (ret.moveToNext());
            }
        } catch (SQLException e) {
            ret.close();
            return null;
        }
        ret.close();
        return config;
    }

    /**
     * Configの指定行取り寄せ
     *
     * @param db SQLiteDatabase
     * @param id int 取り寄せる行のID
     * @return DB_Config
     */
    public DB_Config sel_Config02(SQLiteDatabase db, int id) {
        // wk starts as an empty DB_Config, so a missing id or a database error returns that
        // default object rather than null.
        DB_Config wk = new DB_Config();
        // 取り寄せ
        String dml = "select " + " " + " * " + " from " +
                CONFIG_TABLE_NAME + " " + " where " +
                "id" + " = " + id + " ";
        Cursor ret = db.rawQuery(dml, null);
        try {
            if (ret.moveToFirst()) {
                wk = new DB_Config();
                wk.setId(ret.getInt(ret.getColumnIndex("id")));
                wk.setParamInt(ret.getInt(ret.getColumnIndex("paramint")));
                wk.setParamStr(ret.getString(ret.getColumnIndex("paramstr")));
            }
        } catch (SQLException e) {
            ret.close();
            return wk;
        }
        ret.close();
        return wk;
    }

    /**
     * Configの指定行登録
     *
     * @param db     SQLiteDatabase
     * @param config Reference DB_Config structure
     * @return boolean ins実行結果
     */
    public boolean ins_Config01(SQLiteDatabase db, DB_Config config) {
        ContentValues cv = new ContentValues();
        // The id is inserted explicitly, so the caller chooses the row's id.
        cv.put("id", config.getId());
        cv.put("paramint", config.getParamInt());
        cv.put("paramstr", config.getParamStr());
        // The insert runs in its own transaction, which is committed only if insert returns
        // a row id.
        db.beginTransaction();
        try {
            if (db.insert(CONFIG_TABLE_NAME, "", cv) == -1) {
                // Returning before setTransactionSuccessful makes endTransaction in the finally
                // block roll the transaction back.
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
     * Configの指定行削除
     *
     * @param db SQLiteDatabase
     * @param id to be deleted id
     * @return boolean del実行結果
     */
    public boolean del_Config01(SQLiteDatabase db, int id) {
        // id is an int, so it is placed in the SQL text directly; true only means no SQLException,
        // including when no row had that id.
        String updDML = "delete from " + CONFIG_TABLE_NAME +
                " where id = " + id + " ";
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
     * Configの指定行更新（削除→挿入）
     *
     * @param db     SQLiteDatabase
     * @param config Reference DB_Config structure
     * @return boolean
     */
    public boolean upd_Config01(SQLiteDatabase db,
                                DB_Config config) {
        boolean res = true;
        // Delete and insert run as two separate transactions, and the delete's result is
        // overwritten, so the return value reflects only the insert.
        res = del_Config01(db, config.getId());
        res = ins_Config01(db, config);
        return res;
    }

    /**
     * Configの指定行更新（更新失敗→新規登録）
     *
     * @param db     SQLiteDatabase
     * @param config Reference DB_Config structure
     * @return boolean
     */
    public boolean upd_Config02(SQLiteDatabase db,
                                DB_Config config) {
        boolean res = true;
        // Counts rows with this id using a bound parameter; a count of zero means the id is new.
        if (DatabaseUtils.queryNumEntries(db, CONFIG_TABLE_NAME, "id = ?",
                new String[]{String.valueOf(config.getId())}) == 0) {
            // 新規登録
            res = ins_Config01(db, config);
        } else {
            // 更新
            String updDML = "update " + CONFIG_TABLE_NAME + " set paramint = ?, " +
                    "     paramstr = ?" +
                    " where id = ? ";
            db.beginTransaction();
            try {
                // Values are bound in the order paramint, paramstr, id to match the three
                // placeholders.
                db.execSQL(updDML, new Object[]{config.getParamInt(),
                        config.getParamStr(), config.getId()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
        }
        // On the update path res stays true unless an SQLException has already returned false
        // above.
        return res;
    }

}
