/*
 * Brings stored settings forward after an app upgrade by inserting and updating config rows
 * through UtilDatabase. Update compares the update version recorded in the global object against
 * each step's threshold and runs, in ascending order, every step whose threshold has not been
 * passed. An older install therefore runs several steps in a row. Example: a recorded version of 3
 * skips Update1 and runs Update3, Update4 and Update6; 6 to 10 run only Update6; above 10 nothing
 * runs. Each step opens its own writable handle.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;

public class ComUpdate {
	private ComGlobal		mGL;				// グローバルクラス
	/**
	 * Built from the activity passed to the constructor; every step obtains its writable database
	 * from it.
	 */
	private UtilDatabase	mDb;				// DBクラス
	private Activity 		mActivity;			// メインActivityインスタンス
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public ComUpdate(Activity act) {
		// 初期化
		mGL = ComGlobal.getInstance();
		mDb = new UtilDatabase(act);
		mActivity = act;
 	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 更新
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void Update() {
		// v1
		if(mGL.getUpdateVer() <= 2) { Update1(); }
		// v3
		if(mGL.getUpdateVer() <= 4) { Update3(); }
		// v4
		if(mGL.getUpdateVer() <= 5) { Update4(); }
		// v6
		if(mGL.getUpdateVer() <= 10) { Update6(); }
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Version1
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void Update1() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();	
		// DB_Config
		DB_Config config1 = new DB_Config();
		// フォント設定ID
		config1.setId(1030);
		// Four font rows are inserted with ids 1030, 1031, 1033 and 1032, each holding a font name
		// string resource. The last step regenerates the default font CSS from the same string
		// that row 1030 holds.
		config1.setParamStr(mActivity.getString(R.string.Font_0002));
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config1);
		// DB_Config
		DB_Config config2 = new DB_Config();
		// フォント設定ID
		config2.setId(1031);
		config2.setParamStr(mActivity.getString(R.string.Font_0001));
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config2);
		// DB_Config
		DB_Config config3 = new DB_Config();
		// フォント設定ID
		config3.setId(1033);
		config3.setParamStr(mActivity.getString(R.string.Font_0101));
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config3);
		// DB_Config
		DB_Config config4 = new DB_Config();
		// フォント設定ID
		config4.setId(1032);
		config4.setParamStr(mActivity.getString(R.string.Font_0102));
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config4);
		
		// CSS更新
		ComHimawari.MakeDefaultFontCSS(mActivity, mActivity.getString(R.string.Font_0002));
	} //Update1
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Version3
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void Update3() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();	
		// DB_Config
		DB_Config config = new DB_Config();
		// 【Android4.1以上】TTSプラグイン
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// TTSプラグイン
			config.setId(ComHimawari.PARAM_ID_HWRENDER);
			// Row 5000 is inserted with 1 only on Android 4.1 (API 16) or later; older devices get
			// no row here.
			config.setParamInt(1);
			// DB_Configデータ挿入
			mDb.ins_Config01(db, config);
		}
		// DB_Config
		config = new DB_Config();
		// デフォルト明るさ（自動）
		config.setId(ComHimawari.PARAM_ID_BRIGHTNESS);
		// A new DB_Config is built before this second insert, so nothing set for row 5000 carries
		// over.
		config.setParamInt(ComHimawari.COM_BRIGHTNESS_AUTO);
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config);
	} //Update3
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Version4
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void Update4() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();	
		DB_Config config = new DB_Config();
		// デフォルト読み上げ設定（ハイライト・同期）
		config.setId(ComHimawari.PARAM_ID_TTS1);
		config.setParamInt(FlgHimawari.TTSCONFIG_HIGHLIGHT | FlgHimawari.TTSCONFIG_SYNC);
		// DB_Configデータ挿入
		mDb.ins_Config01(db, config);
		// ID 10 の値チェック
		int cnt = mDb.sel_Config02(db, ComHimawari.PARAM_ID_UPDATENO).getParamInt();
		if(cnt == 0) {
			// DB_Configデータ更新(バージョンコード)
			config = new DB_Config();
			config.setId(ComHimawari.PARAM_ID_UPDATENO);
			try {
				PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
				// If the package lookup fails, the exception is ignored, and row 10 is written
				// with whatever param the fresh DB_Config holds.
				config.setParamInt(packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
			}
			mDb.upd_Config01(db, config);
		} else {
			// DB_Configデータ更新【メイン管理】ヘルプ設定
			config.setId(ComHimawari.PARAM_ID_H_MANAGER);
			// Here config is the same object already used for row 5020; only its id and param are
			// replaced before the update.
			config.setParamInt(FlgHimawari.MANAGER_READ1);
			mDb.upd_Config01(db, config);
		}
	} //Update4
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Version5
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void Update5() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();
		// DB_Config
		DB_Config config = new DB_Config();
		config.setId(ComHimawari.PARAM_ID_SHAREDFONTSIZE);
		config.setParamInt(0);
		// DB_Configデータ更新
		mDb.upd_Config01(db, config);
	} //Update5
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Version6
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void Update6() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();	
		// DB_Config
		DB_Config config = new DB_Config();
		// ヘルプ設定(TTS)
		config.setId(ComHimawari.PARAM_ID_H_VIEW_TTS);
		// ComHelp reads this row's bits for help id 9110; 0 clears them all, so that help's
		// checkbox opens unchecked.
		config.setParamInt(0);
		// DB_Configデータ更新
		mDb.upd_Config01(db, config);
		// 読み上げ設定
		int ttsConfigFlg = FlgHimawari.TTSCONFIG_HIGHLIGHT | FlgHimawari.TTSCONFIG_SYNC;
		// 17 | 0x100 gives 273, and this same value is written to both rows 5020 and 5025.
		ttsConfigFlg = ttsConfigFlg | FlgHimawari.TTSCONFIG_FEEDBACK;
		// DB_Configデータ更新
		config.setId(ComHimawari.PARAM_ID_TTS1);
		config.setParamInt(ttsConfigFlg);
		// The same DB_Config object is reused; only its id and param change between the updates.
		mDb.upd_Config01(db, config);
		// DB_Configデータ更新
		config.setId(ComHimawari.PARAM_ID_TTS_MO1);
		config.setParamInt(ttsConfigFlg);
		mDb.upd_Config01(db, config);
	} //Update6
}
