/*
 * Reads and writes the "shelf_list" table of named shelves, each with an id and a root flag
 * written as 1 or 0. As in Shelf, each method takes the caller's SQLiteDatabase, runs queries with
 * rawQuery and runs each write in its own transaction. Failure is reported by returning null, -1,
 * false or zero. Shelf names are bound through "?" placeholders rather than encoded, so they are
 * stored and compared exactly as given. The root flag splits the shelves: the listing puts root
 * shelves first, while the count and the bulk delete leave them out.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.selleza.himawari.TableIO.DB_ShelfList;

/*********************************************************************
 *
 *    SQL: select / insert / update / delete  
 *
 ********************************************************************
 */
public class ShelfList {
    /**
     * Also read by Shelf.chk_shelf01 for its join with the shelf table.
     */
    public static final String SHELFLIST_TABLE_NAME = "shelf_list";
    /*********************************************************************
     *
     *    機能：　
     *        本棚リストリストを取得する
     *    引数：　
     *        SQLiteDatabase    db
     *    返値：　
     *        ArrayList<DB_ShelfList>
     *
     ********************************************************************
     */
    public ArrayList<DB_ShelfList> sel_ShelfList01(SQLiteDatabase db) {
        ArrayList<DB_ShelfList> dbc = new ArrayList<DB_ShelfList>();
        
        Cursor cur = null;

        // Sorting root descending puts rows with root 1 ahead of those with 0, and ties fall back
        // to ascending id, so the list keeps the same order from call to call.
        String DMLtext = "select  *  " + 
                           "from " + SHELFLIST_TABLE_NAME + " " + 
                         "order by "+ "root"+ " desc, " + "id" +  " asc ";
        
        cur = db.rawQuery(DMLtext, null);
        try{
            if(cur.moveToFirst()){
                do{
                    DB_ShelfList db_dbc = new DB_ShelfList();
    
                    db_dbc.setId(cur.getLong(cur.getColumnIndex("id")));
                    db_dbc.setShelfName(cur.getString(cur.getColumnIndex("name")));
        
                    // Any root value other than 1 is read as false.
                    if(cur.getInt((cur.getColumnIndex("root"))) == 1){
                        db_dbc.setRootFlg(true);
                    }else{
                        db_dbc.setRootFlg(false);
                    }
                    dbc.add(db_dbc);
                }while(cur.moveToNext());
            }
        }catch (android.database.SQLException e) {
            cur.close();
            // Unlike Shelf.sel_Shelf01, an SQLException here throws away the rows already read and
            // returns null.
            return null;
        }
        cur.close();
        return dbc;
    }
    /*********************************************************************
     *
     *    機能：　
     *        本棚名から本棚IDを取得する
     *    引数：　
     *        SQLiteDatabase    db
     *        String            shelfname
     *    返値：　
     *        long
     *
     ********************************************************************
     */
    public long sel_ShelfList02(SQLiteDatabase db,String shelfname){
        // Stays -1 when no shelf has the name or the query fails; if several shelves share the
        // name, the first row returned wins.
        long retCode = -1L;
        Cursor cur = null;

        String DMLtext = "select  "       + "id"          +
                       "  from " + SHELFLIST_TABLE_NAME +
                         " where " + "name" + " = ? " ;
    
        // String.valueOf turns a null name into the text "null", so the bound argument itself is
        // never null.
        cur = db.rawQuery(DMLtext, new String[]{ String.valueOf(shelfname) });
        try{
            if(cur.moveToFirst()){
                retCode = cur.getLong(cur.getColumnIndex("id"));
                cur.close();
                return retCode;
            }
        }catch (android.database.SQLException e) {
            cur.close();
            return retCode;
        }
        cur.close();
        return retCode;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: insert  
     *    引数：　
     *        SQLiteDatabase    db
     *        DB_ShelfList     dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean ins_ShelfList01(SQLiteDatabase db,DB_ShelfList dbs){
        ContentValues val = new ContentValues();
        // No id is put here, unlike Shelf.ins_Shelf01, so the caller cannot choose the new shelf's
        // id.
        val.put("name",dbs.getShelfName());

        if(dbs.getRootFlg()){
            // The flag is written as the text "1" or "0".
            val.put("root","1");
        }else{
            val.put("root","0");
        }
        db.beginTransaction();
        try{
            // As in Shelf, a -1 row id returns before the transaction is marked successful, so
            // nothing is committed.
            if (db.insert(SHELFLIST_TABLE_NAME, "", val) == -1) {
                return false;
            }
            db.setTransactionSuccessful();
        }catch (android.database.SQLException e) {
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: delete  
     *    引数：　
     *        SQLiteDatabase    db
     *        DB_ShelfList    dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean del_ShelfList01(SQLiteDatabase db,DB_ShelfList dbs){
        String updDML ;

        updDML = "delete from " + SHELFLIST_TABLE_NAME ;
        updDML += " where " ;
        // Deletes the shelf by id only; rows in the shelf table that carry this id are not touched
        // here.
        updDML += "id" + " = " + dbs.getId();

        db.beginTransaction();
        try{
            db.execSQL(updDML);
            db.setTransactionSuccessful();
        }catch (android.database.SQLException e) {
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: delete  
     *    引数：　
     *        SQLiteDatabase    db
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean del_ShelfList02(SQLiteDatabase db){
        String updDML ;

        updDML = "delete from " + SHELFLIST_TABLE_NAME ;
        updDML += " where " ;
        // Removes every shelf whose root is 0 in one statement, leaving the shelves with root 1 in
        // place.
        updDML += "root" + " = " + "0"  ;

        db.beginTransaction();
        try{
            db.execSQL(updDML);
            db.setTransactionSuccessful();
        }catch (android.database.SQLException e) {
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: update 
     *    引数：　
     *        SQLiteDatabase    db
     *        DB_ShelfList    dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean upd_ShelfList01(SQLiteDatabase db,DB_ShelfList dbs){
        ContentValues val = new ContentValues();
        
        String updDML ;
        // The id in the where clause selects the row and only the name changes; the id and root
        // flag keep their values, and an id with no row still returns true.
        updDML = "id" + " = " + dbs.getId() + " ";
        
        val.put("name",dbs.getShelfName());
        
        db.beginTransaction();
        try{
            db.update(SHELFLIST_TABLE_NAME, val, updDML, null);
            db.setTransactionSuccessful();
        }catch (android.database.SQLException e) {
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: select  
     *    引数：　
     *        SQLiteDatabase    db
     *        String            shelfName
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean chk_ShelfList01(SQLiteDatabase db,String shelfName){
        Cursor cur = null;
        String DMLtext = "select  *  " + 
                 "from " + SHELFLIST_TABLE_NAME + " " + 
                 "where " + "name" + " = ? "; 

        cur = db.rawQuery(DMLtext, new String[]{ shelfName.toString() });
        
        try {
            // True when at least one shelf already has exactly this name.
            if (cur.moveToFirst()) {
                cur.close();
                return true;
            }
        } catch (android.database.SQLException e) {
            cur.close();
            return false;
        }
        cur.close();
        return false;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: cnt  
     *    引数：　
     *        SQLiteDatabase    db
     *    返値：　
     *        int                        件数
     *
     ********************************************************************
     */
    public int cnt_ShelfList01(SQLiteDatabase db){
        Cursor cur = null;
        int   cnt = 0;

        String DMLtext = "select "+ "id"  + "  " +
                         "from "  + SHELFLIST_TABLE_NAME +   " " + 
                         "where " + "root" + " <> 1 " + 
                         " " ;

        cur = db.rawQuery(DMLtext, null);
        try {
            // The count is the cursor's row count, taken over shelves whose root is not 1, so the
            // root shelf is never counted; zero also comes back when the query throws.
            cnt = cur.getCount();
        }catch (android.database.SQLException e) {
            cur.close();
            return cnt;
        }
        cur.close();
        return cnt;
    }
}
