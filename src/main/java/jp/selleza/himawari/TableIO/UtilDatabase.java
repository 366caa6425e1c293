package jp.selleza.himawari.TableIO;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.CacheEpub;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.Config;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.FontPack;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.Fonts;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.Shelf;
import jp.selleza.himawari.TableIO.UtilDatabaseSub.ShelfList;

/**
 * Owns the on-disk "HimawariDB" database and forwards every table call to one helper object per
 * table. Callers pass in the SQLiteDatabase themselves, so opening, closing and transactions
 * around these calls are their job, apart from the schema steps in onCreate and onUpgrade.
 */
public class UtilDatabase extends SQLiteOpenHelper
{
    // DB名
    private static final String DATABASE_NAME = "HimawariDB";

    // DBバージョン
    private static final int DATABASE_VERSION = 10;

    // コンテキスト
    private Context mCont;

    //########################################################################
    //
    // Shelf bookshlf tables
    //
    //########################################################################
    // テーブル名
    public static final String SHELFLIST_TABLE_NAME = "shelf_list";

    // テーブル定義文
    private static final String SHELFLIST_TABLE =
            "id INTEGER  PRIMARY KEY AUTOINCREMENT, name TEXT, root INTEGER ";
    /**
     * Helper for shelf_list. Each table helper is built once in the constructor and kept for the
     * life of this object.
     */
    private ShelfList mShelfList;

    // テーブル名
    public static final String SHELF_TABLE_NAME = "shelf";

    // テーブル定義文
    private static final String SHELF_TABLE =
            "id INTEGER ,filename TEXT ";
    /**
     * The shelf table has no primary key, so the schema itself does not stop two rows with the
     * same id and filename.
     */
    private Shelf mShelf;

    //########################################################################
    //
    // Config tables
    //
    //########################################################################
    public static final String CONFIG_TABLE_NAME= "config";

    // テーブル定義文
    private static final String CONFIG_TABLE =
            "id INTEGER ,paramint INTEGER ,paramstr TEXT";
    /**
     * The config table has no primary key either, so the schema does not make id unique.
     */
    private Config mConfig;

    //########################################################################
    //
    // fonts tables
    //
    //########################################################################
    // テーブル名
    public static final String FONTS_TABLE_NAME = "fonts";

    // テーブル定義文
    private static final String FONTS_TABLE =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, flg INTEGER, fontfile TEXT, fontname TEXT, fontparam TEXT";
    /**
     * The fonts table gets its rows from set_Fonts01 both on first creation and during the version
     * 1 and 2 upgrade steps.
     */
    private Fonts mFonts;

    //########################################################################
    //
    // cacheEpub tables
    //
    //########################################################################
    // テーブル名
    public static final String CACHEEPUB_TABLE_NAME = "cache_epub";

    // テーブル定義文
    // filename は 主キー
    // filedate は ファイル更新日
    private static final String CACHEEPUB_TABLE =
            "filename TEXT PRIMARY KEY, filedate INTEGER, title TEXT, "
            + "creator TEXT, contentroot TEXT, contentopf TEXT, fixedflg INTEGER, "
            + "epubdir INTEGER, pubdate TEXT, date INTEGER";
    /**
     * cache_epub is keyed by filename, so the schema rejects a second row for the same file name.
     */
    private CacheEpub mCacheEpub;

    //########################################################################
    //
    // fontpack tables
    //
    //########################################################################
    // テーブル名
    public static final String FONTPACK_TABLE_NAME = "fongpack";

    // テーブル定義文
    // packageid は 外部パッケージID
    // FONTFILE は ファイル名
    // VERSION は バージョン
    // LASTUPDTE は 更新日時
    private static final String FONTPACK_TABLE =
            "packageid TEXT PRIMARY KEY,fontfile TEXT, version INTEGER, lastupdate INTEGER ";
    /**
     * The physical table name is taken from FONTPACK_TABLE_NAME exactly as spelled. Changing the
     * string would leave existing installs with the old table and no upgrade step to move it.
     */
    private FontPack mFontPack;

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
    public UtilDatabase(Context context)
    {
        // DATABASE_VERSION is what the framework compares against the stored version to pick
        // onCreate or onUpgrade. Raising it needs a matching oldVersion branch in onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The context is kept because set_Fonts01 passes it on to the fonts helper.
        this.mCont = context;

        // All helpers must exist before the first getWritableDatabase or getReadableDatabase call,
        // because onCreate and onUpgrade use mFonts through set_Fonts01.
        this.mShelfList = new ShelfList();
        this.mShelf = new Shelf();
        this.mConfig = new Config();
        this.mFonts = new Fonts();
        this.mCacheEpub = new CacheEpub();
        this.mFontPack = new FontPack();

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
        // A fresh install builds every table at the current schema in one go. The onUpgrade steps
        // are not replayed here, so any change to a table definition must be made here and in a
        // new upgrade branch.
        String createDML;

        createDML = "CREATE TABLE " + SHELFLIST_TABLE_NAME + " (" + SHELFLIST_TABLE + ")";
        db.execSQL(createDML);

        createDML = "CREATE TABLE " + SHELF_TABLE_NAME + " (" + SHELF_TABLE + ")";
        db.execSQL(createDML);

        createDML = "CREATE TABLE " + CONFIG_TABLE_NAME + " (" + UtilDatabase.CONFIG_TABLE + ")";
        db.execSQL(createDML);

        createDML = "CREATE TABLE " + FONTS_TABLE_NAME + " (" + UtilDatabase.FONTS_TABLE + ")";
        db.execSQL(createDML);

        createDML = "CREATE TABLE " + CACHEEPUB_TABLE_NAME + " (" + UtilDatabase.CACHEEPUB_TABLE + ")";
        db.execSQL(createDML);

        createDML = "CREATE TABLE " + FONTPACK_TABLE_NAME + " (" + UtilDatabase.FONTPACK_TABLE + ")";
        db.execSQL(createDML);

        // Seeds the single starting shelf. The value "1" is given as text for the INTEGER column
        // root and is stored by SQLite's column affinity.
        ContentValues cv = new ContentValues();
        cv.put("name","BookShelf");
        cv.put("root","1");

        // Passing an empty nullColumnHack is harmless here because cv is never empty.
        db.insert(SHELFLIST_TABLE_NAME, "", cv);

        // Fills the fonts table last, once it has been created.
        set_Fonts01(db);

        // Marks a fresh install with update version 0 so other code in the app can tell it apart
        // from an upgrade, which records the old version.
        ComGlobal gl = ComGlobal.getInstance();
        gl.setUpdateFlg(true);
        gl.setUpdateVer(0);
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
        // The update flag and the old version are recorded before any schema step runs, so they
        // are set even if a later step throws.
        ComGlobal gl = ComGlobal.getInstance();
        gl.setUpdateFlg(true);
        gl.setUpdateVer(oldVersion);

        // The branches are cumulative. Each uses <= and none returns early, so a database at
        // version 1 runs every step below in order. For example, moving from 5 to 10 runs only the
        // <= 6, <= 7 and <= 8 steps.
        if (oldVersion <= 1)
        {
            // ver 01
            String createDML;
            // Each statement gets its own transaction. A failure in a later step leaves the
            // earlier tables in place and throws out of onUpgrade.
            db.beginTransaction();
            try
            {
                createDML = "CREATE TABLE " + CONFIG_TABLE_NAME + " (" + UtilDatabase.CONFIG_TABLE + ")";
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            db.beginTransaction();
            try
            {
                createDML = "CREATE TABLE " + FONTS_TABLE_NAME + " (" + UtilDatabase.FONTS_TABLE + ")";
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

            // Fills the fonts table that was just created.
            set_Fonts01(db);
        }

        // Version 2 or older: removes the flg = 0 rows, moves flg 2 to 20, and then lets
        // set_Fonts01 add its rows again.
        if (oldVersion <= 2)
        {
            String updDML;

            // ver 02 デフォルトフラグの更新
            updDML = "delete from fonts where flg = 0 " ;
            // An SQLException here is swallowed. The transaction ends without being marked
            // successful, so the delete is rolled back and the upgrade goes on.
            db.beginTransaction();
            try
            {
                db.execSQL(updDML);
                db.setTransactionSuccessful();
            }
            catch (SQLException e)
            {

            }
            finally
            {
                db.endTransaction();
            }
            // This runs after the delete, so only the rows still left are moved from flg 2 to 20.
            updDML = "update fonts set flg = 20  where flg = 2 ";
            db.beginTransaction();
            try
            {
                db.execSQL(updDML);
                db.setTransactionSuccessful();
            }
            catch (SQLException e)
            {

            }
            finally
            {
                db.endTransaction();
            }

            // For a database at version 1 this is the second set_Fonts01 call in the same upgrade,
            // after the deletes and updates above.
            set_Fonts01(db);

        }

        // Versions 3 through 6 have no step of their own. Version 7 adds cache_epub.
        if (oldVersion <= 6)
        {
            String createDML;
            // ver 07
            db.beginTransaction();
            try
            {
                createDML = "CREATE TABLE " + CACHEEPUB_TABLE_NAME + " (" + UtilDatabase.CACHEEPUB_TABLE + ")";
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

        }

        // Version 8 adds the font pack table.
        if (oldVersion <= 7)
        {
            String createDML;
            // ver 08
            db.beginTransaction();
            try
            {
                createDML = "CREATE TABLE " + FONTPACK_TABLE_NAME + " (" + UtilDatabase.FONTPACK_TABLE + ")";
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

        }

        // Version 9 rebuilds cache_epub with the current columns by dropping it and creating it
        // again, so all cached rows are lost. This relies on the table existing, which the <= 6
        // step guarantees for older databases.
        if (oldVersion <= 8)
        {
            String createDML;

            // ver 09 cache_epubテーブル再作成
            db.beginTransaction();
            try
            {
                // A plain DROP TABLE with no IF EXISTS throws if cache_epub is missing.
                createDML = "DROP TABLE " + CACHEEPUB_TABLE_NAME ;
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            db.beginTransaction();
            try
            {
                createDML = "CREATE TABLE " + CACHEEPUB_TABLE_NAME + " (" + UtilDatabase.CACHEEPUB_TABLE + ")";
                db.execSQL(createDML);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

        }
    }

    //########################################################################
    //
    // Shelf_list table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： 全棚リスト取得
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： ArrayList<DB_ShelfList> リスト
     *****************************************************************************/
    public ArrayList<DB_ShelfList> sel_ShelfList01(SQLiteDatabase db)
    {
        // The methods below only forward to the shelf_list helper, and their results come from
        // there.
        return this.mShelfList.sel_ShelfList01(db);
    }

    /*****************************************************************************
     * 機　能： 指定棚IDリスト取得
     * 引　数： SQLiteDatabase db ;データベース
     *        ： String ;棚名
     * 戻り値： long ; idを戻す
     *****************************************************************************/
    public long sel_ShelfList02(SQLiteDatabase db, String shelfname)
    {
        return this.mShelfList.sel_ShelfList02(db, shelfname);
    }

    /*****************************************************************************
     * 機　能： 追加
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_ShelfList ;追加 ShelfList
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_ShelfList01(SQLiteDatabase db, DB_ShelfList list)
    {
        return this.mShelfList.ins_ShelfList01(db, list);
    }

    /*****************************************************************************
     * 機　能： 削除
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_ShelfList ;削除 ShelfList
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_ShelfList01(SQLiteDatabase db, DB_ShelfList list)
    {
        return this.mShelfList.del_ShelfList01(db, list);
    }

    /*****************************************************************************
     * 機　能： 全削除
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_ShelfList02(SQLiteDatabase db)
    {
        return this.mShelfList.del_ShelfList02(db);
    }

    /*****************************************************************************
     * 機　能： 更新
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_ShelfList ;更新 ShelfList
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_ShelfList01(SQLiteDatabase db, DB_ShelfList list)
    {
        return this.mShelfList.upd_ShelfList01(db, list);
    }

    /*****************************************************************************
     * 機　能： 棚存在チェック
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] String ;棚名
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_ShelfList01(SQLiteDatabase db, String shelfName)
    {
        return this.mShelfList.chk_ShelfList01(db, shelfName);
    }

    /*****************************************************************************
     * 機　能： 棚数カウント
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： 棚数
     *****************************************************************************/
    public int cnt_ShelfList01(SQLiteDatabase db)
    {
        return this.mShelfList.cnt_ShelfList01(db);
    }

    //########################################################################
    //
    // Shelf table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： 指定コードリスト取得
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： ArrayList<DB_Shelf> リスト
     *****************************************************************************/
    public ArrayList<DB_Shelf> sel_Shelf01(SQLiteDatabase db, DB_Shelf param)
    {
        return this.mShelf.sel_Shelf01(db, param);
    }

    /*****************************************************************************
     * 機　能： ファイルIDリスト取得
     * 引　数： String ;ファイル名
     *        ： [in] SQLiteDatabase db ;データベース
     * 戻り値： long ; idを戻す
     *****************************************************************************/
    public long sel_shelf02(SQLiteDatabase db, String filename)
    {
        return this.mShelf.sel_shelf02(db, filename);
    }

    /*****************************************************************************
     * 機　能： ファイルIDリスト取得
     * 引　数： int ;id
     *        ： [in] SQLiteDatabase db ;データベース
     * 戻り値： String[]
     *****************************************************************************/
    public String[] sel_shelf03(SQLiteDatabase db, int id)
    {
        return this.mShelf.sel_shelf03(db, id);
    }

    /*****************************************************************************
     * 機　能： 追加
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_Shelf ;追加 Shelf
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_Shelf01(SQLiteDatabase db, DB_Shelf shelf)
    {
        return this.mShelf.ins_Shelf01(db, shelf);
    }

    /*****************************************************************************
     * 機　能： 削除
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_Shelf shelf
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Shelf01(SQLiteDatabase db, DB_Shelf shelf)
    {
        return this.mShelf.del_Shelf01(db, shelf);
    }

    /*****************************************************************************
     * 機　能： 削除
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] long id
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Shelf02(SQLiteDatabase db, long id)
    {
        return this.mShelf.del_Shelf02(db, id);
    }

    /*****************************************************************************
     * 機　能： 全削除
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Shelf03(SQLiteDatabase db)
    {
        return this.mShelf.del_Shelf03(db);
    }

    /*****************************************************************************
     * 機　能： 更新
     * 引　数： [in] SQLiteDatabase db ;データベース
     *        ： [in] DB_Shelf ;更新 Shelf
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_Shelf01(SQLiteDatabase db, DB_Shelf shelf)
    {
        return this.mShelf.upd_Shelf01(db, shelf);
    }

    /*****************************************************************************
     * 機　能： 存在チェック
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： 存在する:true, 存在しない:false
     *****************************************************************************/
    public boolean chk_shelf01(SQLiteDatabase db, String filename)
    {
        return this.mShelf.chk_shelf01(db, filename);
    }

    /*****************************************************************************
     * 機　能： 存在チェック
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： 存在する:true, 存在しない:false
     *****************************************************************************/
    public boolean chk_shelf02(SQLiteDatabase db, int id, String fileName)
    {
        return this.mShelf.chk_shelf02(db, id, fileName);
    }

    //########################################################################
    //
    // config table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： get config
     * 引　数： [in] SQLiteDatabase db ;データベース
     * 戻り値： ArrayList<DB_Config> config
     *****************************************************************************/
    public ArrayList<DB_Config> sel_Config01(SQLiteDatabase db)
    {
        return this.mConfig.sel_Config01(db);
    }

    /*****************************************************************************
     * 機　能： get config
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] int id ;コンフィグ
     * 戻り値： DB_Config config
     *****************************************************************************/
    public DB_Config sel_Config02(SQLiteDatabase db, int id)
    {
        return this.mConfig.sel_Config02(db, id);
    }

    /*****************************************************************************
     * 機　能： save config
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Config config ;コンフィグ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_Config01(SQLiteDatabase db, DB_Config config)
    {
        return this.mConfig.ins_Config01(db, config);
    }

    /*****************************************************************************
     * 機　能： delete config
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] int id ;コンフィグ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Config01(SQLiteDatabase db, int id)
    {
        return this.mConfig.del_Config01(db, id);
    }

    /*****************************************************************************
     * 機　能： save config
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Config config ;コンフィグ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_Config01(SQLiteDatabase db, DB_Config config)
    {
        return this.mConfig.upd_Config01(db, config);
    }

    /*****************************************************************************
     * 機　能： save config
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Config config ;コンフィグ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_Config02(SQLiteDatabase db, DB_Config config)
    {
        return this.mConfig.upd_Config02(db, config);
    }

    //########################################################################
    //
    // Fonts table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： get fonts
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： ArrayList<DB_Fonts> fonts
     *****************************************************************************/
    public ArrayList<DB_Fonts> sel_Fonts01(SQLiteDatabase db)
    {
        return this.mFonts.sel_Fonts01(db);
    }

    /*****************************************************************************
     * 機　能： get fonts
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] String fontname;フォント名
     * 戻り値： DB_Fonts fonts
     *****************************************************************************/
    public DB_Fonts sel_Fonts02(SQLiteDatabase db, String fontname)
    {
        return this.mFonts.sel_Fonts02(db, fontname);
    }

    /*****************************************************************************
     * 機　能： save fonts
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Fonts fonts;フォントオブジェクト
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_Fonts01(SQLiteDatabase db, DB_Fonts fonts)
    {
        return this.mFonts.ins_Fonts01(db, fonts);
    }

    /*****************************************************************************
     * 機　能： save fonts
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Fonts fonts;フォントオブジェクト
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_Fonts01(SQLiteDatabase db, DB_Fonts fonts)
    {
        return this.mFonts.upd_Fonts01(db, fonts);
    }

    /*****************************************************************************
     * 機　能： fonts削除
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Fonts fonts;フォントオブジェクト
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Fonts01(SQLiteDatabase db, DB_Fonts fonts)
    {
        return this.mFonts.del_Fonts01(db, fonts);
    }

    /*****************************************************************************
     * 機　能： fonts全削除
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Fonts02(SQLiteDatabase db)
    {
        return this.mFonts.del_Fonts02(db);
    }

    /*****************************************************************************
     * 機　能： fonts削除
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Fonts03(SQLiteDatabase db)
    {
        return this.mFonts.del_Fonts03(db);
    }

    /*****************************************************************************
     * 機　能： fonts削除
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Fonts04(SQLiteDatabase db)
    {
        return this.mFonts.del_Fonts04(db);
    }

    /*****************************************************************************
     * 機　能： fonts削除
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_Fonts fonts;フォントオブジェクト
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_Fonts05(SQLiteDatabase db, DB_Fonts fonts)
    {
        return this.mFonts.del_Fonts05(db, fonts);
    }

    /*****************************************************************************
     * 機　能： fonts チェック
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] String filename;フォントファイル名
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_Fonts01(SQLiteDatabase db, String filename)
    {
        return this.mFonts.chk_Fonts01(db, filename);
    }

    /*****************************************************************************
     * 機　能： fonts チェック
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_Fonts02(SQLiteDatabase db)
    {
        return this.mFonts.chk_Fonts02(db);
    }

    /*****************************************************************************
     * 機　能： fonts チェック
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_Fonts03(SQLiteDatabase db)
    {
        return this.mFonts.chk_Fonts03(db);
    }

    /*****************************************************************************
     * 機　能： fonts チェック
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_Fonts04(SQLiteDatabase db)
    {
        return this.mFonts.chk_Fonts04(db);
    }

    /*****************************************************************************
     * 機　能： fonts チェック
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] String fontfile;フォントファイル名
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_Fonts05(SQLiteDatabase db, String fontfile)
    {
        return this.mFonts.chk_Fonts05(db, fontfile);
    }
    /*****************************************************************************
     * 機　能： fonts save
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： なし
     *****************************************************************************/
    public void set_Fonts01(SQLiteDatabase db)
    {
        // Passes the context kept by the constructor to the fonts helper. This method is also
        // called from inside onCreate and onUpgrade, on the database being built.
        this.mFonts.set_Fonts01(this.mCont, db);
    }

    //########################################################################
    //
    // cache_epub table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： get cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] String filename;ファイル名
     * 戻り値： DB_CacheEpub
     *****************************************************************************/
    public DB_CacheEpub sel_cacheEpub01(SQLiteDatabase db, String filename)
    {
        return this.mCacheEpub.sel_cacheEpub01(db, filename);
    }

    /*****************************************************************************
     * 機　能： get cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： ArrayList<DB_CacheEpub>
     *****************************************************************************/
    public ArrayList<DB_CacheEpub> sel_cacheEpub02(SQLiteDatabase db)
    {
        return this.mCacheEpub.sel_cacheEpub02(db);
    }

    /*****************************************************************************
     * 機　能： get cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] int id
     * 戻り値： ArrayList<DB_CacheEpub>
     *****************************************************************************/
    public ArrayList<DB_CacheEpub> sel_cacheEpub03(SQLiteDatabase db, int id)
    {
        return this.mCacheEpub.sel_cacheEpub03(db, id);
    }

    /*****************************************************************************
     * 機　能： insert cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     *        ： [in] DB_CacheEpub item
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_cacheEpub01(SQLiteDatabase db, DB_CacheEpub item)
    {
        return this.mCacheEpub.ins_cacheEpub01(db, item);
    }

    /*****************************************************************************
     * 機　能： update cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_cacheEpub02(SQLiteDatabase db, String filename, long date)
    {
        return this.mCacheEpub.upd_cacheEpub02(db, filename, date);
    }

    /*****************************************************************************
     * 機　能： delete cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_cacheEpub01(SQLiteDatabase db, String filename)
    {
        return this.mCacheEpub.del_cacheEpub01(db, filename);
    }

    /*****************************************************************************
     * 機　能： delete cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_cacheEpub02(SQLiteDatabase db, long deldate)
    {
        return this.mCacheEpub.del_cacheEpub02(db, deldate);
    }

    /*****************************************************************************
     * 機　能： delete cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_cacheEpub99(SQLiteDatabase db)
    {
        return this.mCacheEpub.del_cacheEpub99(db);
    }

    /*****************************************************************************
     * 機　能： check cacheinfo
     * 引　数： [in] SQLiteDatabase;ＤＢ
     * 戻り値： チェック結果
     *****************************************************************************/
    public boolean chk_cacheEpub01(SQLiteDatabase db, String fileName, long date)
    {
        return this.mCacheEpub.chk_cacheEpub01(db, fileName, date);
    }

    //########################################################################
    //
    // fontpack table access methos
    //
    //########################################################################
    /*****************************************************************************
     * 機　能： パッケージ情報取得
     * 引　数： [in] SQLiteDatabase ;データベース
     * 　　   ： String  ; パッケージID
     * 戻り値： DB_FontPack
     *****************************************************************************/
    public DB_FontPack sel_FontPack01(SQLiteDatabase db, String packageid)
    {
        return this.mFontPack.sel_FontPack01(db, packageid);
    }

    /*****************************************************************************
     * 機　能： パッケージ情報追加
     * 引　数： [in] SQLiteDatabase ;データベース
     * 　　   ： DB_FontPack  ; パッケージ情報
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean ins_FontPack01(SQLiteDatabase db, DB_FontPack item)
    {
        return this.mFontPack.ins_FontPack01(db, item);
    }

    /*****************************************************************************
     * 機　能： パッケージ情報更新
     * 引　数： [in] SQLiteDatabase ;データベース
     * 　　   ： DB_FontPack  ; パッケージ情報
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean upd_FontPack01(SQLiteDatabase db, DB_FontPack item)
    {
        return this.mFontPack.upd_FontPack01(db, item);
    }

    /*****************************************************************************
     * 機　能： パッケージ情報削除
     * 引　数： [in] SQLiteDatabase ;データベース
     * 　　   ： String  ; パッケージID
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_FontPack01(SQLiteDatabase db, String packageid)
    {
        return this.mFontPack.del_FontPack01(db, packageid);
    }

    /*****************************************************************************
     * 機　能： パッケージ情報削除
     * 引　数： [in] SQLiteDatabase ;データベース
     * 　　   ： String  ; フォントファイル名
     * 戻り値： 更新成功:true, 失敗:false
     *****************************************************************************/
    public boolean del_FontPack02(SQLiteDatabase db, String fontFile)
    {
        return this.mFontPack.del_FontPack02(db, fontFile);
    }

}
