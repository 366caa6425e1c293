/*
 * Creates and queries a work database with two tables: img_list holds image names with height and
 * width, and biblio_info holds ordered element rows with name, sub name, meta id, flag, data and
 * category. onCreate builds both tables when the helper first opens the database. The other
 * methods open nothing themselves and run on the SQLiteDatabase passed in. Select methods copy
 * cursor rows into DB_ImgInfo or DB_BiblioInfo objects and close the cursor before returning;
 * single-row lookups give null when nothing matches, and list lookups give an empty list. Write
 * methods return false when an SQLException reaches them.
 */
package jp.selleza.AsagaoLib.TableIO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/****
 * Work database held in memory (no file name is given to the helper).
 * **/
public class WorkDbUtil  extends SQLiteOpenHelper {

	public static final String BIBLIOINFO_TABLE_NAME = "biblio_info";
    /**
     * id is assigned by AUTOINCREMENT, so inserts omit it. Because ids grow with each insert,
     * sel_BiblioInfo01 can use id as its last sort key to keep insertion order among rows with
     * equal element_id and element_order.
     */
    private static final String BIBLIOINFO_TABLE =
    		 "id INTEGER  PRIMARY KEY AUTOINCREMENT,"
            + " element_id INTEGER, element_order INTEGER, element_name TEXT, element_subname TEXT, "
            + "meta_id TEXT, meta_flg INTEGER, category INTEGER, data TEXT ";

	public static final String IMAGELIST_TABLE_NAME = "img_list";
    /**
     * There is no key or constraint, so the same name can be inserted more than once;
     * sel_ImgInfo01 then reads only the first match.
     */
    private static final String IMAGELIST_TABLE =
    		"name TEXT, height INTEGER, width INTEGER ";

    /**
     * @param context The Context within which to work, used to create the DB
     */
    public WorkDbUtil(Context context) {

        // The null factory selects the default cursor. With version 1, onCreate runs on first open
        // and onUpgrade is not reached while the number stays 1.
        super(context, null, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each statement is built from the name and column constants, e.g. "CREATE TABLE img_list
        // (name TEXT, height INTEGER, width INTEGER )". Both tables must exist before any other
        // method runs.
        final String CREATE_SQL = "CREATE TABLE " + IMAGELIST_TABLE_NAME
                                    + " (" + IMAGELIST_TABLE + ")";
        db.execSQL(CREATE_SQL);

        final String CREATE_SQL2 = "CREATE TABLE " + BIBLIOINFO_TABLE_NAME
                                    + " (" + BIBLIOINFO_TABLE + ")";
        db.execSQL(CREATE_SQL2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Looks up img_list by a name ending with the key; null if not found.
     */
    public DB_ImgInfo sel_ImgInfo01(SQLiteDatabase dbobj, String pKey) {
        DB_ImgInfo rtnImplement = null;
        DB_ImgInfo impImplement = null;

        // With the argument "%" + pKey, the LIKE matches names ending in pKey, ignoring ASCII
        // case; for example, key "a.png" matches both "img/a.png" and "a.png". Any % or _ inside
        // pKey also acts as a wildcard.
        String dml = "select  *  from img_list where name like ? ";

        Cursor c = dbobj.rawQuery(dml, new String[] { "%" + pKey });
        try {
            // moveToFirst is false on an empty result, which leaves impImplement null, so null is
            // returned.
            if (c.moveToFirst()) {
                impImplement = new DB_ImgInfo();

                // The name set here is the key, not the stored name, so a match on "img/a.png"
                // comes back named "a.png".
                impImplement.setFileName(pKey);
                impImplement.setHeight(c.getInt(c.getColumnIndex("height")));
                impImplement.setWidth(c.getInt(c.getColumnIndex("width")));

            }
        } catch (SQLException e) {
            // The cursor is closed on both the error path and the normal path.
            c.close();
            return rtnImplement;
        }

        c.close();
        rtnImplement = impImplement;
        return rtnImplement;
    }

    /**
     * Inserts one row into img_list.
     */
    public boolean ins_ImgInfo01(SQLiteDatabase dbobj, DB_ImgInfo pimginfo) {

        ContentValues cv = new ContentValues();

        cv.put("name", pimginfo.getFileName());
        cv.put("height", Integer.valueOf(pimginfo.getHeight()));
        cv.put("width", Integer.valueOf(pimginfo.getWidth()));

        // The transaction commits only if setTransactionSuccessful is reached before
        // endTransaction runs in finally; otherwise the insert is rolled back.
        dbobj.beginTransaction();

        try {
            dbobj.insert("img_list", "", cv);

            dbobj.setTransactionSuccessful();
        } catch (SQLException e) {
            // finally still runs, so endTransaction closes the transaction before false is
            // returned.
            return false;
        } finally {
            dbobj.endTransaction();
        }

        return true;
    }
    /**
     * Returns all biblio_info rows ordered by element_id, element_order, id.
     */
    public ArrayList<DB_BiblioInfo> sel_BiblioInfo01(SQLiteDatabase dbobj) {
    	// Created up front so callers get an empty list, never null, when there are no rows or an
    	// SQLException is caught.
    	ArrayList<DB_BiblioInfo> rtnArray = new ArrayList<DB_BiblioInfo>();

        String dml = "select  *  from biblio_info order by element_id, element_order, id ";

        Cursor c = dbobj.rawQuery(dml, null);
        try {
            if (c.moveToFirst()) {
            	// A do-while is used because moveToFirst has already placed the cursor on the
            	// first row; moveToNext ends the loop after the last row.
            	do {
            	    DB_BiblioInfo impImplement = new DB_BiblioInfo();

            	    impImplement.setId(c.getInt(c.getColumnIndex("id")));
            	    impImplement.setElementId(c.getInt(c.getColumnIndex("element_id")));
            		impImplement.setElementOrder(c.getInt(c.getColumnIndex("element_order")));
            		// A null from getString leaves the DB_BiblioInfo default "" in place, because
            		// its String setters skip null.
            		impImplement.setElementName(c.getString(c.getColumnIndex("element_name")));
            		impImplement.setElementSubName(c.getString(c.getColumnIndex("element_subname")));
            		impImplement.setMetaId(c.getString(c.getColumnIndex("meta_id")));
            		impImplement.setMetaFlg(c.getInt(c.getColumnIndex("meta_flg")));
            		impImplement.setData(c.getString(c.getColumnIndex("data")));
            		impImplement.setCategory(c.getInt(c.getColumnIndex("category")));
                    rtnArray.add(impImplement);
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            c.close();
            return rtnArray;
        }

        c.close();
        return rtnArray;
    }
    /**
     * Returns the first biblio_info row with the given element_id; null if none.
     */
    public DB_BiblioInfo sel_BiblioInfo02(SQLiteDatabase dbobj, int pElement_id) {
        DB_BiblioInfo rtnImplement = null;
        DB_BiblioInfo impImplement = null;

        // element_id is concatenated as an int, so 5 gives "where element_id = 5 ". With no order
        // by, which of several matching rows comes first is not fixed.
        String dml = "select  *  from biblio_info where element_id = " + pElement_id + " ";

        Cursor c = dbobj.rawQuery(dml, null);
        try {
            if (c.moveToFirst()) {
                impImplement = new DB_BiblioInfo();

                impImplement.setId(c.getInt(c.getColumnIndex("id")));
                impImplement.setElementId(c.getInt(c.getColumnIndex("element_id")));
                impImplement.setElementOrder(c.getInt(c.getColumnIndex("element_order")));
                impImplement.setElementName(c.getString(c.getColumnIndex("element_name")));
                impImplement.setElementSubName(c.getString(c.getColumnIndex("element_subname")));
                impImplement.setMetaId(c.getString(c.getColumnIndex("meta_id")));
                impImplement.setMetaFlg(c.getInt(c.getColumnIndex("meta_flg")));
                impImplement.setData(c.getString(c.getColumnIndex("data")));
                impImplement.setCategory(c.getInt(c.getColumnIndex("category")));
            }
        } catch (SQLException e) {
            c.close();
            return rtnImplement;
        }

        c.close();
        rtnImplement = impImplement;
        return rtnImplement;
    }

    /**
     * Returns the first biblio_info row with the given meta_id; null if none.
     */
    public DB_BiblioInfo sel_BiblioInfo03(SQLiteDatabase dbobj, String pMeta_id) {
        DB_BiblioInfo rtnImplement = null;
        DB_BiblioInfo impImplement = null;

        // This is an exact match on meta_id, unlike the suffix match in upd_BiblioInfo02.
        // String.valueOf turns a null pMeta_id into the text "null".
        String dml = "select  *  from biblio_info where meta_id = ? ";

        Cursor c = dbobj.rawQuery(dml, new String[] { String.valueOf(pMeta_id) });
        try {
            if (c.moveToFirst()) {
                impImplement = new DB_BiblioInfo();

                impImplement.setId(c.getInt(c.getColumnIndex("id")));
                impImplement.setElementId(c.getInt(c.getColumnIndex("element_id")));
                impImplement.setElementOrder(c.getInt(c.getColumnIndex("element_order")));
                impImplement.setElementName(c.getString(c.getColumnIndex("element_name")));
                impImplement.setElementSubName(c.getString(c.getColumnIndex("element_subname")));
                impImplement.setMetaId(c.getString(c.getColumnIndex("meta_id")));
                impImplement.setMetaFlg(c.getInt(c.getColumnIndex("meta_flg")));
                impImplement.setData(c.getString(c.getColumnIndex("data")));
                impImplement.setCategory(c.getInt(c.getColumnIndex("category")));
            }
        } catch (SQLException e) {
            c.close();
            return rtnImplement;
        }

        c.close();
        rtnImplement = impImplement;
        return rtnImplement;
    }
    /**
     * Returns biblio_info rows whose category is not 0, ordered by category.
     */
    public ArrayList<DB_BiblioInfo> sel_BiblioInfo04(SQLiteDatabase dbobj) {
    	ArrayList<DB_BiblioInfo> rtnArray = new ArrayList<DB_BiblioInfo>();

        // category <> 0 drops rows with category 0 and also rows with a NULL category, since NULL
        // <> 0 is not true. For example, categories 0, 3 and 99 yield the 3 rows and then the 99
        // rows.
        String dml = "select  *  from biblio_info  where category <> 0 order by category, element_id, element_order, id ";

        Cursor c = dbobj.rawQuery(dml, null);
        try {
            if (c.moveToFirst()) {
            	do {
            	    DB_BiblioInfo impImplement = new DB_BiblioInfo();

            	    impImplement.setId(c.getInt(c.getColumnIndex("id")));
            	    impImplement.setElementId(c.getInt(c.getColumnIndex("element_id")));
            		impImplement.setElementOrder(c.getInt(c.getColumnIndex("element_order")));
            		impImplement.setElementName(c.getString(c.getColumnIndex("element_name")));
            		impImplement.setElementSubName(c.getString(c.getColumnIndex("element_subname")));
            		impImplement.setMetaId(c.getString(c.getColumnIndex("meta_id")));
            		impImplement.setMetaFlg(c.getInt(c.getColumnIndex("meta_flg")));
            		impImplement.setData(c.getString(c.getColumnIndex("data")));
            		impImplement.setCategory(c.getInt(c.getColumnIndex("category")));

                    rtnArray.add(impImplement);
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            c.close();
            return rtnArray;
        }

        c.close();
        return rtnArray;
    }

    /**
     * Inserts one row into biblio_info.
     */
    public boolean ins_BiblioInfo01(SQLiteDatabase dbobj, DB_BiblioInfo pImplement) {
        ContentValues cv = new ContentValues();

        // id is left out so AUTOINCREMENT assigns it. category is always written, so an object
        // with the default category stores 99.
        cv.put("element_id", Integer.valueOf(pImplement.getElementId()));
        cv.put("element_order", Integer.valueOf(pImplement.getElementOrder()));
        cv.put("element_name", pImplement.getElementName());
        cv.put("element_subname", pImplement.getElementSubName());
        cv.put("meta_id", pImplement.getMetaId());
        cv.put("meta_flg", Integer.valueOf(pImplement.getMetaFlg()));
        cv.put("data", pImplement.getData());
        cv.put("category", Integer.valueOf(pImplement.getCategory()));

        dbobj.beginTransaction();

        try {
            dbobj.insert("biblio_info", "", cv);

            dbobj.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            dbobj.endTransaction();
        }

        return true;
    }

    /**
     * Sets element_order on the biblio_info rows whose meta_id ends with the given value.
     */
    public boolean upd_BiblioInfo02(SQLiteDatabase dbobj, String pMeta_id, int pElement_order) {
        boolean rtncd = false;

        // pElement_order is concatenated, while meta_id is bound as "%" + pMeta_id. Every row
        // whose meta_id ends with the value is updated; for example, "x1" updates both "x1" and
        // "ax1".
        String updDML  = "update biblio_info "
                + "set element_order = " + pElement_order + " "
                + " where meta_id like ? ;";

        try {
            dbobj.execSQL(updDML, new Object[] { "%" + pMeta_id });
            // true means execSQL completed, including when no row matched; the number of updated
            // rows is not reported.
            rtncd = true;
        } catch (SQLException e) {
            return rtncd;
        }
        return rtncd;
    }

    /**
     * Checks whether a biblio_info row with an element name ending with the key exists.
     */
    public boolean chk_BiblioInfo01(SQLiteDatabase dbobj, String pKey) {
        boolean rtncd = false;

        // A suffix match on element_name, as in sel_ImgInfo01. The result is true as soon as one
        // row exists, and the row itself is not read.
        String dml = "select  *  from biblio_info where element_name like ? ";

        Cursor c = dbobj.rawQuery(dml, new String[] { "%" + pKey });
        try {
            if (c.moveToFirst()) {
                rtncd = true;
            }
        } catch (SQLException e) {
            c.close();
            return rtncd;
        }

        c.close();
        return rtncd;
    }

    /**
     * Deletes all rows of biblio_info.
     */
    public boolean del_BiblioInfo01(SQLiteDatabase dbobj) {
        boolean rtncd = false;

        // Only the rows are removed. AUTOINCREMENT keeps its counter, so ids assigned after a
        // delete continue past the highest id used before.
        String dml = "delete from biblio_info ;";

        // execSQL runs the DELETE; true is returned once it completes.
        try {
            dbobj.execSQL(dml);
            rtncd = true;
        } catch (SQLException e) {
            return rtncd;
        }

        return rtncd;
    }

}
