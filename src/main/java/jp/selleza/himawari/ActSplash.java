/*
 * Runs the app's splash screen: it checks device permissions, prepares fonts, settings and caches,
 * then opens the EPUB list screen. onCreate posts code 10003 to its own handler, and AnalyzeMsg
 * sends it to the permission check. Code 10126 starts ProcessInit; it is posted once permissions
 * pass, whether right away, after the permission dialog result, or after returning from request
 * code 19005. ProcessInit schedules initialHandler at 100 ms and splashHandler at 1500 ms on the
 * main thread, so setup runs before the hand-off. The two share mDb, and splashHandler uses the
 * mEpubUtil that initialHandler creates.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.manager.ActEpubList;

public class ActSplash extends AppCompatActivity {

    /**
     * Installed versionCode, or 0 if the package lookup fails; compared with the stored update
     * number to decide whether the update note flag is set.
     */
    private int mBuildNo;
    private Activity mActivity;
    private UtilDatabase mDb;
    private Handler mHandler;
    /**
     * A new Message is created before every send, because Android refuses to send a Message that
     * is still queued.
     */
    private Message mMsg;
    private Bundle mSavedInstanceState;
    /**
     * Assigned only in initialHandler.run and read in splashHandler.run, so it is null until the
     * 100 ms runnable has finished.
     */
    EpubUtil mEpubUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            // デフォルトでタイトルバー非表示
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getSupportActionBar().hide();

        setContentView(R.layout.splash);

        // Database helper used by every font, config and cache query below; it is closed in
        // onStop.
        mDb = new UtilDatabase(this);

        mActivity = this;

        try {
            mBuildNo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            mBuildNo = 0;
        }

        mMsg = new Message();
        mSavedInstanceState = savedInstanceState;
        // Created on the main thread, so handleMessage and AnalyzeMsg run on the UI thread after
        // onCreate returns.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AnalyzeMsg(msg);
            }
        };

        // 端末の権限確認
        mMsg.obj = 10003;
        // Goes through the handler instead of calling ProcessCheckPermission directly, so the
        // check runs after onCreate has finished.
        mHandler.sendMessage(mMsg);
    }

    @Override
    protected void onStop(){
        super.onStop();
        mDb.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        mMsg = new Message();

        switch (requestCode) {
            // After returning from the activity started with request code 19005, permissions are
            // checked again; init is posted only if they now pass, otherwise the splash stays on
            // screen.
            case 19005 :

                ComPermission verifyPerm = new ComPermission(this);
                if (verifyPerm.verifyPermission()) {

                    mMsg = new Message();
                    mMsg.obj = 10126;
                    mHandler.sendMessage(mMsg);
                }

                break;
            default:

                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 1 is the permission dialog result; ProcessInit is posted only when
            // reRequestPermission reports success.
            case 1:

                ComPermission verifyPerm = new ComPermission(this);
                if (verifyPerm.reRequestPermission(requestCode, permissions, grantResults)) {

                    mMsg = new Message();
                    mMsg.obj = 10126;
                    mHandler.sendMessage(mMsg);
                }

                break;
            default:
                break;
        }

    }

    /**
     * msg.obj is parsed through toString, so Integer 10003 becomes 10003; a null or non-numeric
     * obj makes the parse fail, and the method returns silently, while any other number shows the
     * Com_9001 alert.
     */
    private void AnalyzeMsg(Message msg) {
        int MsgCode;

        try {
            MsgCode = Integer.parseInt(msg.obj.toString());
        } catch (Exception e) {
            return;
        }

        switch (MsgCode) {
            case 10003 :

                ProcessCheckPermission();

                break;
            case 10126:

                ProcessInit();

                break;
            default:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.app_name);
                alert.setMessage(getString(R.string.Com_9001));
                alert.setPositiveButton("OK", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                break;
        }
    }

    /**
     * 権限の確認
     */
    private void ProcessCheckPermission() {

        ComPermission verifyPerm = new ComPermission(this);
        // When this fails, nothing is posted here, and startup continues only from
        // onRequestPermissionsResult or onActivityResult.
        if (verifyPerm.verifyPermission()) {

            mMsg = new Message();
            mMsg.obj = 10126;
            mHandler.sendMessage(mMsg);

        }

    }

    /**
     * 初期処理
     */
    private void ProcessInit() {
        ViewGlobal vgl = ViewGlobal.getInstance();
        // Resets the ad counter and boot mode flags for a normal launch before the delayed work
        // starts.
        vgl.setAdCnt(0);
        vgl.setBootNormalMode(true);
        vgl.setBootIntentMode(false);

        Handler inhdl = new Handler();
        Handler sphdl = new Handler();
        // Both runnables run on the main looper, so splashHandler can never run before
        // initialHandler has returned, even when setup takes longer than 1500 ms.
        inhdl.postDelayed(new initialHandler(), 100);
        sphdl.postDelayed(new splashHandler(), 1500);

    }

    /* Back Key は使用不可
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the back key's ACTION_DOWN keeps the user from leaving the splash before the
        // hand-off.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back Key
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /********************************************************
     *
     * スプラッシュ終了処理
     *
     *******************************************************/
    class splashHandler implements Runnable {

        @Override
        public void run() {
            // Stops the cache deletion started at the end of initialHandler.run; this depends on
            // that runnable having set mEpubUtil.
            mEpubUtil.CacheDeleteStop();

            Intent i = new Intent(getApplication(), ActEpubList.class);
            startActivity(i);
            // Finishing removes the splash from the back stack, so back from the list screen does
            // not return here.
            finish(); //スプラッシュアクティビティ終了
            return;

        }
    }

    /********************************************************
     *
     * スプラッシュ初期処理
     *
     *******************************************************/
    class initialHandler implements Runnable {

        @Override
        public void run() {

            // 変数設定処理
            ComHimawari.SetGlobalParam(mActivity);
            // ディレクトリ構成チェック
            ComUtil.MakeDirs();
            ComHimawari.MakeDir();

            ComGlobal gl = ComGlobal.getInstance();

            // This handle is used for the config and cache queries below; each font check opens
            // its own handle.
            SQLiteDatabase db = mDb.getWritableDatabase();
            // When either font sync changes the fonts table, the CSS file is deleted, so the
            // missing-file check below rebuilds it from current data.
            if(checkFonts()){
                FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());
            }
            if(checkXmlDefFonts()){
                FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());
            }

            // アップデート処理
            if(gl.getUpdateFlg()){
                ComUpdate comupdate = new ComUpdate(mActivity);
                comupdate.Update();

                // Clearing the flag after ComUpdate.Update keeps the update from running again
                // while the flag stays false.
                gl.setUpdateFlg(false);
            }

            ViewGlobal vgl = ViewGlobal.getInstance();
            //初回起動フラグ設定
            DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_UPDATENO);
            if (config == null) {
                // null なら初回起動（初回起動フラグをセット）
                vgl.setUpdateNoteFlg(true);
            } else {
                // For example, a stored value of 5 and versionCode 6 sets the flag to true; equal
                // values set it to false.
                if (mBuildNo != config.getParamInt()) {
                    // buildNo と 設定値 が違えば初回起動（初回起動フラグをセット）
                    vgl.setUpdateNoteFlg(true);
                } else {
                    // 既にアップデートしているためopen
                    vgl.setUpdateNoteFlg(false);
                }
            }

            // ファイルが無ければ作成
            if (!FileUtil.ChkFile(gl.getRootDir() + gl.getCssFile())) {
                config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTMODE);
                // A non-empty FONTMODE value builds the default CSS for that mode; an empty value
                // uses MakeEpubCSS instead.
                if(!config.getParamStr().equals("")) {
                    ComHimawari.MakeDefaultEpubCSS(mActivity, db, mDb, config.getParamStr());
                }else{
                    ComHimawari.MakeEpubCSS(mActivity, db, mDb);
                }
            }
            // 保存キャッシュクリア処理
            ComHimawari.ClearCache();
            // 一週間以上前の一時キャッシュを削除
            long sysTime = System.currentTimeMillis() - 604800000L;
            mDb.del_cacheEpub02(db, sysTime);

            mEpubUtil = new EpubUtil();
            // Starts the deletion that splashHandler stops when leaving the splash.
            mEpubUtil.CacheDelete();
        }

        /**
         * フォントディレクトリ内のttfとDBの同期
         */
        private boolean checkFonts(){
            // Set true whenever a fonts row is deleted or inserted, and returned so the caller
            // knows the CSS must be rebuilt.
            boolean updateflg = false;

            ComGlobal gl = ComGlobal.getInstance();
            SQLiteDatabase db = mDb.getWritableDatabase();

            // DB内の全フォントを取得
            ArrayList<DB_Fonts> fonts = mDb.sel_Fonts01(db);

            // ディレクトリ内フォント取得
            String[] fileList = FileUtil.GetFileList(gl.getFontsDir(), "ttf");

            // A null list means no .ttf files were listed; then del_Fonts03 runs only when
            // chk_Fonts02 reports matching rows.
            if(fileList == null){
                if(mDb.chk_Fonts02(db)){
                    mDb.del_Fonts03(db);

                    updateflg = true;
                }
            }else {
                // 存在しないフォントを削除
                for (int i = 0; i < fonts.size(); i++) {
                    if (!FileUtil.ChkFile(gl.getFontsDir() + "/" + fonts.get(i).getFontFile())) {
                        // Only rows with flag COM_FONTS_USER or higher are removed when their file
                        // is missing; rows with lower flags stay.
                        if (fonts.get(i).getFlg() >= ComHimawari.COM_FONTS_USER) {
                            mDb.del_Fonts01(db, fonts.get(i));
                            updateflg = true;
                        }
                    }
                }


                // 新たに追加されたフォントの追加
                for (int i = 0; i < fileList.length; i++) {
                    // ファイル名取得
                    String[] element = fileList[i].split("[/]");
                    String file;
                    // Keeps the last path segment, for example "dir/sub/A.ttf" gives "A.ttf"; a
                    // string made only of slashes splits to nothing and gives "".
                    if (element.length == 0) {
                        file = "";
                    } else {
                        file = element[element.length - 1];
                    }

                    if (!mDb.chk_Fonts01(db, file)) {
                        // DB更新
                        DB_Fonts item = new DB_Fonts();
                        item.setFlg(ComHimawari.COM_FONTS_USER);
                        item.setFontFile(file);
                        String[] fontname = file.split("[.]");
                        if (fontname.length == 0) {
                            item.setFontName(file);
                        } else {
                            // The display name is the text before the first dot, for example
                            // "Mincho.ttf" gives "Mincho".
                            item.setFontName(fontname[0]);
                        }
                        mDb.ins_Fonts01(db, item);
                        updateflg = true;
                    }
                }
            }

            return updateflg;
        }

        /**
         * def fontsのxml読み込み
         */
        private boolean checkXmlDefFonts(){
            // Syncs the fonts table with the .xml font definitions in the fonts directory and
            // returns true when some of its rows change it.
            boolean updateflg = false;

            ComGlobal gl = ComGlobal.getInstance();
            SQLiteDatabase db = mDb.getWritableDatabase();
            ArrayList<DB_Fonts> userFont = new ArrayList<>();
            boolean delflg;

            // DB内の全フォントを取得
            ArrayList<DB_Fonts> fonts = mDb.sel_Fonts01(db);

            // ユーザーフォント追加用xml取得
            String[] fileList = FileUtil.GetFileList(gl.getFontsDir(), "xml");
            // ユーザーフォント追加用パックフォント追加
            if(fileList != null) {
                for (int j = 0; j < fileList.length; j++) {
                    File flParse = new File(fileList[j]);
                    FileInputStream fis = null;
                    ParseFontDataXml pfdx = new ParseFontDataXml();
                    try {
                        fis = new FileInputStream(flParse);
                        pfdx.parse(fis);
                    } catch (FileNotFoundException fnfe) {
                        // ファイルが読み込めないとき(FileNotFound)
                        fnfe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The result is read even when parsing threw, since failures are only logged;
                    // an item is kept only with a non-empty file name and flag
                    // COM_FONTS_SYSTEM_USER or at least COM_FONTS_USER.
                    DB_Fonts item = pfdx.getFont();
                    if(!item.getFontFile().equals("") && (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER || item.getFlg() >= ComHimawari.COM_FONTS_USER)) {
                        userFont.add(item);
                    }
                }

                // 存在しないフォントを削除
                for (int i = 0; i < fonts.size(); i++) {
                    delflg = true;
                    // First pass: a COM_FONTS_SYSTEM_USER row whose name matches no parsed XML
                    // font is removed, along with its font pack rows by file name.
                    if (fonts.get(i).getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
                        for (int j = 0; j < userFont.size(); j++) {
                            if (fonts.get(i).getFontName().equals(userFont.get(j).getFontName()) && fonts.get(i).getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
                                //存在
                                delflg = false;
                                break;
                            }
                        }
                        if (delflg) {
                            mDb.del_Fonts05(db, fonts.get(i));
                            mDb.del_FontPack02(db, fonts.get(i).getFontFile());
                        }
                    }
                }

                for(int i = 0; i < fonts.size(); i++){
                    DB_Fonts item = fonts.get(i);
                    // Second pass: every row not flagged COM_FONTS_SYSTEM is matched to XML fonts
                    // by file name, and its name, param and flag are copied over when name or
                    // param differ.
                    if(item.getFlg() != ComHimawari.COM_FONTS_SYSTEM){
                        delflg = false;
                        if(item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER){
                            delflg = true;
                        }

                        for(int j = 0; j < userFont.size(); j++){
                            DB_Fonts useritem = userFont.get(j);
                            if(item.getFontFile().equals(useritem.getFontFile())){
                                if(!item.getFontName().equals(useritem.getFontName()) || !item.getFontParam().equals(useritem.getFontParam())){
                                    // フォントxml更新内容をupdate
                                    item.setFontName(useritem.getFontName());
                                    item.setFontParam(useritem.getFontParam());
                                    item.setFlg(useritem.getFlg());

                                    mDb.upd_Fonts01(db, item);
                                    updateflg = true;
                                }
                                delflg = false;
                                break;
                            }
                        }

                        // Only COM_FONTS_SYSTEM_USER rows with no matching XML file reach here as
                        // true; other unmatched rows are kept.
                        if(delflg){
                            mDb.del_Fonts01(db, fonts.get(i));
                            updateflg = true;
                        }

                    }
                }

                // ユーザー追加フォント追加
                for (int i = 0; i < userFont.size(); i++) {
                    DB_Fonts useritem = userFont.get(i);
                    // XML fonts whose file is not yet in the table are inserted as new rows.
                    if (!mDb.chk_Fonts01(db, useritem.getFontFile())) {
                        mDb.ins_Fonts01(db, useritem);

                        updateflg = true;
                    }
                }
            }else{

                // With no .xml files listed, del_Fonts04 runs only when chk_Fonts03 reports
                // matching rows.
                if(mDb.chk_Fonts03(db)){
                    mDb.del_Fonts04(db);

                    updateflg = true;
                }
            }

            return updateflg;
        }

    }

}
