/*
 * Reads and writes the "shelf" table, whose rows pair a shelf id with a book file name, through an
 * SQLiteDatabase handle that the caller passes to every method. File names go through
 * ComEncodeString before they are stored or matched, which turns each single quote into an
 * asterisk so that the name can sit between quotes inside hand-built SQL text. ComDecodeString
 * reverses this when names are read back. Queries use rawQuery and fall back to -1, null, false or
 * the rows already read when nothing matches or an SQLException is raised. Each write runs in its
 * own transaction and returns false on failure. chk_shelf01 joins to
 * ShelfList.SHELFLIST_TABLE_NAME to learn whether a file sits on any shelf that is not the root
 * shelf.
 */
package jp.selleza.himawari.TableIO.UtilDatabaseSub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.himawari.TableIO.DB_Shelf;

/*********************************************************************
 *
 *    SQL: select / insert / update / delete  
 *
 ********************************************************************
 */
public class Shelf {

    /**
     * Some statements below use this constant and others spell the table name out, so renaming the
     * table means changing both.
     */
    public static final String SHELF_TABLE_NAME = "shelf";
    
    /**
     * Replaces every single quote with an asterisk, so "it's.epub" becomes "it*s.epub" and can be
     * quoted inside the SQL built by the callers; the pattern is compiled again on each call.
     */
    private String ComEncodeString(String Fname){
        
        Pattern p   = Pattern.compile("[\']");
        Matcher m   = p.matcher( Fname );
        String string2 = m.replaceAll( "*" );
        
        return string2;
    }

    /**
     * The inverse step, applied to file names read from the table: every asterisk becomes a single
     * quote, so the stored "it*s.epub" comes back as "it's.epub".
     */
    private String ComDecodeString(String Fname){
        
        Pattern p   = Pattern.compile("[*]");
        Matcher m   = p.matcher( Fname );
        String string2 = m.replaceAll( "\'" );
        
        return string2;
    }
    
    /*********************************************************************
     *
     *    機能：　
     *        SQL: select  
     *    引数：　
     *        SQLiteDatabase    db
     *        DB_Shelf        dbs
     *    返値：　
     *        ArrayList<DB_Shelf>    select結果
     *
     ********************************************************************
     */
    public ArrayList<DB_Shelf> sel_Shelf01(SQLiteDatabase db,DB_Shelf dbs) {
        
        ArrayList<DB_Shelf> dbc = new ArrayList<DB_Shelf>();
        
        Cursor cur = null;
        
        String DMLtext = null;
        
        // With a DB_Shelf the query returns every row carrying its id; with null it reads the
        // whole table, highest id first.
        if(dbs != null){
            DMLtext = "select  *  from shelf  where " +
                      "id = "   + dbs.getId();
        }else{
            DMLtext = "select  *  from shelf order by id desc ";
        }

        // The cursor is opened outside the try, so an exception thrown by rawQuery itself reaches
        // the caller instead of the catch below.
        cur = db.rawQuery(DMLtext, null);
        try {
            if ( cur.moveToFirst()) {
                do {
                    DB_Shelf db_dbc = new DB_Shelf();
                    
                    // Each row becomes a fresh DB_Shelf holding only the id and the decoded file
                    // name; no other column is read.
                    db_dbc.setId(cur.getLong(cur.getColumnIndex("id")));
                    db_dbc.setEpubFile(ComDecodeString(cur.getString(cur.getColumnIndex("filename"))));
                    dbc.add(db_dbc);
                } while (cur.moveToNext());
            }
        } catch (android.database.SQLException e) {
            cur.close();
            // On a query error the rows read so far are returned.
            return dbc;
        }
        cur.close();
        return dbc;
    }
    /*********************************************************************
     *
     *    機能：　
     *        SQL: select  
     *    引数：　
     *        SQLiteDatabase    db
     *        String            filename
     *    返値：　
     *        long            select結果
     *
     ********************************************************************
     */
    public long sel_shelf02(SQLiteDatabase db,String filename){
        // Stays -1 when no row has the file name or the query fails; if several rows match, only
        // the first row's id is returned.
        long retCode = -1L;
        Cursor cur = null;
        // The argument is encoded before the comparison because names were encoded when inserted,
        // so looking up "it's.epub" searches for 'it*s.epub'.
        String DMLtext = "select  "       + "id"          +
                       "  from " + SHELF_TABLE_NAME +
                         " where " + "filename" + " = " + "\'" +
                         ComEncodeString(filename) + "\'" + " " ;
    
        cur = db.rawQuery(DMLtext, null);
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
     *        SQL: select  
     *    引数：　
     *        SQLiteDatabase    db
     *        int             id
     *    返値：　
     *        String[]        select結果
     *
     ********************************************************************
     */
    public String[] sel_shelf03(SQLiteDatabase db,int id){
        // Stays null when no row has the id or the query fails, so callers must test for null
        // rather than for an empty array.
        String[] shelf = null;
        String DMLtext = "select  *  from shelf " ;
        DMLtext += "where " ;
        DMLtext += "id" + " = " + id + " " ;
        DMLtext += ";" ;
        
        Cursor cur = db.rawQuery(DMLtext, null);
        
        try {
            if (cur.moveToFirst()) {
                // The array is sized by the row count and filled by stepping the cursor once per
                // slot, giving one decoded file name per row with this shelf id.
                shelf =  new String[cur.getCount()];
                for(int i=0;i < cur.getCount();i++) {
                    shelf[i] = ComDecodeString(cur.getString(cur.getColumnIndex("filename")));
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (android.database.SQLException e) {
            cur.close();
        }
        return shelf;
    }
    /*********************************************************************
     *
     *    機能：　
     *        SQL: insert  
     *    引数：　
     *        SQLiteDatabase  db
     *        DB_Shelf        dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean ins_Shelf01(SQLiteDatabase db,DB_Shelf dbs){
        ContentValues val = new ContentValues();
        // The id is stored as given rather than generated, and the name is stored encoded so that
        // the lookups, which encode their argument, can find it.
        val.put("id",      dbs.getId());
        val.put("filename",ComEncodeString(dbs.getEpubFile()));

        db.beginTransaction();
        try{
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // returned row id is checked here.
            if (db.insert(SHELF_TABLE_NAME, "", val) == -1) {
                // Returning before setTransactionSuccessful leaves the transaction unmarked, so
                // the endTransaction in the finally block rolls the insert back.
                return false;
            }
            // Only after this mark does the endTransaction in the finally block commit the insert.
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
     *        DB_Shelf        dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean del_Shelf01(SQLiteDatabase db,DB_Shelf dbs){
        String updDML ;

        updDML = "delete from " + SHELF_TABLE_NAME ;
        updDML += " where " ;
        // Matches on the encoded file name alone, so the file is removed from every shelf, not
        // only from the shelf that dbs.getId() names.
        updDML += "filename" + " = " + "\'" + ComEncodeString(dbs.getEpubFile()) + "\'" ;

        db.beginTransaction();
        try{
            // An SQLException skips setTransactionSuccessful, so the delete is rolled back when
            // the finally block ends the transaction.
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
     *        long            id
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean del_Shelf02(SQLiteDatabase db,long id){
        String updDML ;

        updDML = "delete from " + SHELF_TABLE_NAME ;
        updDML += " where " ;
        // Removes every file entry that carries the given shelf id.
        updDML += "id" + " = " + id + " " ;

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
    public boolean del_Shelf03(SQLiteDatabase db){
        
        String updDML ;
        
        // With no where clause this empties the whole table.
        updDML = "delete from " + SHELF_TABLE_NAME ;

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
     *        SQLiteDatabase  db
     *        DB_Shelf        dbs
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean upd_Shelf01(SQLiteDatabase db,DB_Shelf dbs){
        ContentValues val = new ContentValues();
        
        String updDML ;
        // The file name condition selects the rows and the values set only the id, so every row
        // holding that file is moved to dbs.getId(). The affected row count is not checked, so no
        // match still returns true.
        updDML = "filename" + " = " + "\'" + ComEncodeString(dbs.getEpubFile()) + "\'";
        val.put("id",dbs.getId());
        
        db.beginTransaction();
        try{
            db.update(SHELF_TABLE_NAME, val, updDML, null);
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
     *        ルート以外の棚(root<>1)に本が登録されているか確認する
     *    引数：　
     *        SQLiteDatabase  db
     *        String            filename
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean chk_shelf01(SQLiteDatabase db,String filename){
        Cursor cur = null;

        // The inner query pairs each shelf row with the shelf_list row that has the same id and
        // carries its root flag. The outer filter keeps rows that are not on the root shelf (root
        // <> 1) and have the encoded name, and limit 1 stops at the first hit. A book held only on
        // the root shelf therefore gives false.
        String DMLtext = "select * from (" +
                             "select a." + "id" + " as id, " +
                                    "a." + "filename" + " as filename, " +
                                    "b." + "root" + " as root " +
                                    " from " + SHELF_TABLE_NAME + " a, " + ShelfList.SHELFLIST_TABLE_NAME + " b " +
                                    " where a." + "id" + " = " + "b." + "id" +
                               ") " +
                               "where root <> 1 and " +
                                     "filename" + " = " + "\'" +
                                     ComEncodeString(filename) + "\'" +
                         " limit 1;";

        cur = db.rawQuery(DMLtext, null);
        
        try {
            // Any row at all means true; its columns are never read.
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
     *        SQL: select  
     *        特定のファイル名の本があるか確認する
     *    引数：　
     *        SQLiteDatabase    db
     *        int                id        棚ID
     *        String            fileName
     *    返値：　
     *        boolean
     *
     ********************************************************************
     */
    public boolean chk_shelf02(SQLiteDatabase db,int id,String fileName){
        Cursor cur = null;

        String DMLtext = "select  *  from shelf " ;
        DMLtext += "where " ;
        // True needs both the encoded name and the shelf id to match in the same row, so the same
        // file on a different shelf gives false.
        DMLtext += "filename" + " = " + "\'" + ComEncodeString(fileName) + "\'" + "  and " ;
        DMLtext += "id" + " = " + id + " limit 1;" ;

        cur = db.rawQuery(DMLtext, null);
        
        try {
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
}
