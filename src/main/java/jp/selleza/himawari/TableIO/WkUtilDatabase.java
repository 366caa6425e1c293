/*
 * Stores bibliography entries (a name, a text data value and an integer type) in a SQLite database
 * that the helper opens with a null file name, which Android creates in memory, so its contents
 * are lost when the helper is closed. onCreate builds the single biblio_info table, and onUpgrade
 * is empty while the version stays at 1. Callers get a SQLiteDatabase from this helper and pass it
 * to each access method. Lookups and existence checks match names by suffix, while updates match
 * the exact name.
 */
package jp.selleza.himawari.TableIO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WkUtilDatabase extends SQLiteOpenHelper
{
    // DBバージョン
    private static final int DATABASE_VERSION = 1;

    //########################################################################
    //
    // Bibliography infomation table
    //
    //########################################################################
    // テーブル名
    public static final String BIBLIOINFO_TABLE_NAME = "biblio_info";

    // テーブル定義文
    private static final String BIBLIOINFO_TABLE =
            "id INTEGER  PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, type INTEGER ";

    //########################################################################
    //
    // Constructor
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： コンストラクタ
     * 引　数： [in] Context context ;コンテキスト
     * 戻り値： なし
     *****************************************************************************/
    public WkUtilDatabase(Context context)
    {
        // Passing null as the name makes SQLiteOpenHelper open an in-memory database, so onCreate
        // runs again on every fresh open.
        super(context, null, null, DATABASE_VERSION);
    }

    //########################################################################
    //
    // database create/upgrade methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： DB作成処理
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： なし
     * 説　明： 初回起動時にテーブル作成処理
     *****************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String createDML;

        // The AUTOINCREMENT id keeps insertion order, and sel_BiblioInfo02 relies on it when it
        // sorts with id desc.
        createDML = "CREATE TABLE " + BIBLIOINFO_TABLE_NAME + " (" + WkUtilDatabase.BIBLIOINFO_TABLE + ")";
        db.execSQL(createDML);

    }

    /*****************************************************************************
     * 機　能： DBアップグレード処理
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] int oldVersion
     *        ： [in] int newVersion
     * 戻り値： なし
     *****************************************************************************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    //########################################################################
    //
    // table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： get biblioinfo
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] String key ;キー
     * 戻り値： WDB_BiblioInfo 該当情報、なければnull
     *****************************************************************************/
    public WDB_BiblioInfo sel_BiblioInfo01(SQLiteDatabase db, String key)
    {
        WDB_BiblioInfo rtnValue = null;
        WDB_BiblioInfo wkValue = null;
        String dml = null;
        Cursor c = null;

        // 名前がキーで終わる行を検索
        dml = "select  *  from biblio_info where name like ? " ;
        // The leading % makes LIKE match any name that ends with the key. For example, key "title"
        // matches both "title" and "dc:title". A % or _ inside the key also acts as a wildcard,
        // and SQLite's LIKE ignores ASCII case.
        c = db.rawQuery(dml, new String[] { "%" + key });

        try
        {
            // Only the first matching row is read. If several stored names share the suffix, which
            // row comes first is not defined by the query.
            if(c.moveToFirst() == true)
            {
                wkValue = new WDB_BiblioInfo();
                // The result carries the lookup key as its name, not the stored name that matched
                // it.
                wkValue.setName(key);
                wkValue.setData(c.getString(c.getColumnIndex("data")));
                wkValue.setType(c.getInt(c.getColumnIndex("type")));
            }
        }
        catch (SQLException e)
        {
            // On a query error, rtnValue is still null, so the caller sees the same result as for
            // no match.
            c.close();
            return rtnValue;
        }
        c.close();
        rtnValue = wkValue;
        return rtnValue;
    }

    /*****************************************************************************
     * 機　能： get biblioinfo 全件
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： ArrayList<WDB_BiblioInfo> リスト
     *****************************************************************************/
    public ArrayList<WDB_BiblioInfo> sel_BiblioInfo02(SQLiteDatabase db)
    {
        ArrayList<WDB_BiblioInfo> rtnValue = new ArrayList<WDB_BiblioInfo>();
        WDB_BiblioInfo wkValue = null;
        String dml = null;
        Cursor c = null;

        // Rows are sorted by type ascending, then newest first within a type. For example, rows
        // (id 1, type 2), (id 2, type 1) and (id 3, type 1) come back in the order 3, 2, 1.
        dml = "select  *  from biblio_info order by type, id desc " ;
        c = db.rawQuery(dml, null);

        try
        {
            // An empty table leaves the list empty, so callers get an empty list and never null.
            if(c.moveToFirst() == true)
            {
                do
                {
                    wkValue = new WDB_BiblioInfo();
                    wkValue.setName(c.getString(c.getColumnIndex("name")));
                    wkValue.setData(c.getString(c.getColumnIndex("data")));
                    wkValue.setType(c.getInt(c.getColumnIndex("type")));
                    rtnValue.add(wkValue);
                } while(c.moveToNext() == true);
            }
        }
        catch (SQLException e)
        {
            c.close();
            return rtnValue;
        }
        c.close();
        return rtnValue;
    }


    /*****************************************************************************
     * 機　能： 本情報追加
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] WDB_BiblioInfo ;追加情報
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_BiblioInfo01(SQLiteDatabase db, WDB_BiblioInfo item)
    {
        ContentValues cv ;
        cv = new ContentValues();

        cv.put("name", item.getName());
        cv.put("data", item.getData());
        cv.put("type", item.getType());

        // The commit happens only if setTransactionSuccessful is reached. Otherwise endTransaction
        // in the finally block rolls the insert back.
        db.beginTransaction();
        try
        {
            db.insert(BIBLIOINFO_TABLE_NAME, "", cv);
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // The finally block still runs endTransaction before this return, so the transaction
            // is closed without being marked successful.
            return false;
        }
        finally
        {
            db.endTransaction();
        }

        return true;
    }

    /*****************************************************************************
     * 機　能： 本情報更新
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] WDB_BiblioInfo ;更新情報
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_BiblioInfo02(SQLiteDatabase db, WDB_BiblioInfo item)
    {
        // The WHERE clause needs the exact name, unlike the suffix LIKE used by the lookups. The
        // name column is set to its own value, so only data and type actually change. An update
        // that matches no rows still counts as success.
        String updDML = "update " + BIBLIOINFO_TABLE_NAME
                + " set name = ? "
                + ",  data = ?"
                + ", type = ? "
                + "where name = ? ;";

        boolean rtncd = false;

        try
        {
            // The name is bound twice, first as the new value and then as the WHERE key, in the
            // same order as the four placeholders.
            db.execSQL(updDML, new Object[] { item.getName(), item.getData(), item.getType(), item.getName() });
            rtncd = true;
        }
        catch (SQLException e)
        {
        }
        return rtncd;
    }

    /*****************************************************************************
     * 機　能： 本情報存在チェック
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] String ;キー
     * 戻り値： 存在する:true, 存在しない:false
     *****************************************************************************/
    public boolean chk_BiblioInfo01(SQLiteDatabase db, String key)
    {
        boolean rtncd = false;

        String dml = "select  *  from biblio_info where name like ? " ;
        // This uses the same suffix match as sel_BiblioInfo01, so true here means sel_BiblioInfo01
        // with the same key returns a non-null entry.
        Cursor c = db.rawQuery(dml, new String[] { "%" + key });
        try
        {
            if(c.moveToFirst() == true)
            {
                rtncd = true;
            }
        }
        catch (SQLException e)
        {
            c.close();
            return rtncd;
        }
        c.close();

        return rtncd;
    }

    /*****************************************************************************
     * 機　能： SQLエンコード
     * 引　数： [in] String strListStr ; 文字列
     * 戻り値： 変換後の文字列
     *****************************************************************************/
    private String ComEncodeString(String strListStr)
    {
        String strRtn = "";
        Pattern p = null;
        Matcher m = null;

        // Every single quote becomes an asterisk. For example, "O'Brien" becomes "O*Brien".
        p = Pattern.compile("[']");
        m = p.matcher(strListStr);
        strRtn = m.replaceAll("*");

        return strRtn;
    }

    /*****************************************************************************
     * 機　能： SQLデコード
     * 引　数： [in] String strListStr ; 文字列
     * 戻り値： 変換後の文字列
     *****************************************************************************/
    private String ComDecodeString(String strListStr)
    {
        String strRtn = "";
        Pattern p = null;
        Matcher m = null;

        // Every asterisk becomes a single quote, which reverses ComEncodeString only for strings
        // that had no asterisk to begin with. For example, "a*b" passes through encoding unchanged
        // but decodes to "a'b".
        p = Pattern.compile("[*]");
        m = p.matcher(strListStr);
        strRtn = m.replaceAll("'");

        return strRtn;
    }

}
