/*
 * Installs and maintains add-on fonts. Handler message codes start one of three flows: copying the
 * fonts listed in resource arrays with a background task, a completion step that reconciles the
 * fonts table with the ttf and xml files in the fonts folder, or launching an external font-pack
 * app. Whenever either reconciliation changes the table, the cached CSS file is deleted. The class
 * keeps shared state: mFonts, which makeFontList rebuilds; mFontPackItem, which setFontPack or
 * processFontPack sets and sendFontPackIntent and updateFontPackConfig read; and flags that decide
 * whether a completion dialog appears or the user is asked first. checkFontPack separately decides
 * whether an installed package qualifies as an update.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_FontPack;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ItemFontPkg;
import jp.selleza.himawari.global.ListGlobal;

/**
 * フォントインストール処理クラス
 *
 */
public class ComAddFonts {

	// ---------------------------------------------------------------------
	// クラス変数
	// ---------------------------------------------------------------------
	// ----- フォントアドオン関連変数
	protected TaskCopyFontFiles mCopyTask;			//フォントコピータスク
	/**
	 * When true, processFontPack asks the user before launching the font pack and clears this
	 * flag, so the question appears only once per time it is set.
	 */
	private boolean mViewUpdateMessage = false;		//アップデート問い合わせダイアログ制御
	/**
	 * termFontPack rescans the fonts and shows its completion dialog only when this flag or
	 * mUpdateFlg is true.
	 */
	private boolean mAddFlg;						//フォントアドオン確認
	private boolean mUpdateFlg;						//フォントアドオンアップデート確認
	/**
	 * processFontPack overwrites this from ListGlobal. sendFontPackIntent dereferences its package
	 * id, so it must be non-null by then.
	 */
	private DB_FontPack mFontPackItem;				//フォントアドオンINTENT対応

	// ----- アプリ処理共通変数
	private Activity mAct;							//呼び出し元Activity
	/**
	 * Passed on to TaskCopyFontFiles as well as kept here.
	 */
	protected Handler mHandler;						//ハンドラ
	private ListGlobal mLGL;						//本棚アプリグローバル
	private UtilDatabase mDb;						//DBコネクタ
	/**
	 * Is null until makeFontList runs, and is rebuilt on each call. Entry i pairs the i-th font
	 * file with the i-th xml file.
	 */
	private ArrayList<ItemAddFonts> mFonts;			//フォントアドオンマニフェスト（リソース）


	// =====================================================================
	// 共通処理
	// =====================================================================

	// ---------------------------------------------------------------------
	// 初期化処理
	// ---------------------------------------------------------------------
	public ComAddFonts(Activity act, Handler handl) {
		// 変数の設定
		mAct = act;
		mHandler = handl;

		// DB関連の設定
		mDb = new UtilDatabase(mAct.getApplicationContext());

		// 本棚共通変数の設定
		mLGL = ListGlobal.getInstance();

		// フォントアドオンフラグの設定
		mAddFlg = false;
		mUpdateFlg = false;
		mViewUpdateMessage = false;
	}

	// ---------------------------------------------------------------------
	// フォントアドオン確認設定
	// ---------------------------------------------------------------------
	public void setFontAddFlg(boolean value) {
		mAddFlg = value;
	}

	// ---------------------------------------------------------------------
	// フォントアドオンアップデート確認設定
	// ---------------------------------------------------------------------
	public void setFontUpdateFlg(boolean value) {
		mUpdateFlg = value;
	}

	// ---------------------------------------------------------------------
	// アップデート問い合わせダイアログ制御設定
	// ---------------------------------------------------------------------
	public void setViewUpdateMessageFlg(boolean value) {
		mViewUpdateMessage = value;
	}

	// ---------------------------------------------------------------------
	// フォントアドオンINTENT対応設定
	// ---------------------------------------------------------------------
	public void setFontPack(DB_FontPack value) {
		mFontPackItem = value;
	}

	/**
	 * フォントアドオンハンドラ
	 *
	 *
	 * @param msg :メッセージオブジェクト
	 * @return :有効／無効
	 */
	// ---------------------------------------------------------------------
	// フォントアドオンハンドラ
	// ---------------------------------------------------------------------
	public boolean addFontHandler(Message msg) {
		// Returns false when the code is unknown or unreadable, so the caller can handle the
		// message some other way.
		boolean result = true;
		int MsgCode = 0;

		// メッセージコードの取得
		try {
			// The code comes from the message object's string form. For example, msg.obj = 11002
			// (a boxed Integer) gives "11002", which runs processCopyOk. A null obj or non-numeric
			// text throws, and the catch returns false.
			MsgCode = Integer.parseInt(msg.obj.toString());
		}
		catch(Exception ex) {
			return false;
		}

		// メッセージ別処理の設定
		switch(MsgCode) {
		//フォントＺＩＰ解凍
		case 11001:
			processCopyFont();
			break;
		//フォントＺＩＰ解凍終了
		case 11002:
			processCopyOk();
			break;
		//フォントアドオンINTERT起動
		case 11011:
			processFontPack();
			break;
		//エラーが発生した場合は処理を無効に設定
		default:
			result = false;
		}

		return result;
	}

	// =====================================================================
	// フォントアドオン関連
	// =====================================================================

	// ---------------------------------------------------------------------
	// フォントアドオン解凍処理
	// ---------------------------------------------------------------------
	private void processCopyFont() {

		// フォントアドオンマニフェストの取得
		makeFontList();

		// フォントアドオン解凍タスク実行
		mCopyTask = new TaskCopyFontFiles(mAct, mHandler, mFonts);
		// makeFontList runs just before this so that the task receives a freshly built list rather
		// than null.
		mCopyTask.execute();
	}

	// ---------------------------------------------------------------------
	// フォントアドオン解凍終了処理
	// ---------------------------------------------------------------------
	private void processCopyOk() {
		ComGlobal gl = ComGlobal.getInstance();

		// The ttf scan runs before the xml scan because checkXmlDefFonts reloads the table and
		// matches rows by font file, which includes rows checkFonts has just inserted. Either
		// check returning true deletes the CSS file under the root directory.
		if (this.checkFonts())
			FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());

		if (this.checkXmlDefFonts())
			FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());

		// The dialog has a single button with an empty handler, so it only informs the user.
		AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
		alert.setTitle(R.string.app_name);
		alert.setMessage(mAct.getString(R.string.AE_0002));
		alert.setPositiveButton(
			mAct.getString(R.string.Com_0001),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);
		alert.show();
	}

	// ---------------------------------------------------------------------
	// フォントアドオンINTERT起動処理
	// ---------------------------------------------------------------------
	private void processFontPack() {
		// The pending package from ListGlobal replaces any value given through setFontPack. With
		// nothing pending, termFontPack stores today's day number instead of launching anything.
		mFontPackItem = mLGL.getFontPackUpdatePkg();
		if (mFontPackItem == null) {
			termFontPack();
		}
		else {
			if (mFontPackItem.equals("")) {
				termFontPack();
			}
			else if (!mViewUpdateMessage) {
				sendFontPackIntent();
			}
			else {
				// Cleared before the dialog is shown, so the next call launches without asking.
				mViewUpdateMessage = false;
		    	// --- ダイアログボックスの表示
				AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
		    	alert.setTitle(R.string.app_name);
		    	alert.setMessage(mAct.getString(R.string.ActEpubList_7003));
				alert.setPositiveButton(
						mAct.getString(R.string.Com_0001),
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				    		sendFontPackIntent();
				        }
				    }
				);
				alert.setNegativeButton(
						mAct.getString(R.string.Com_0002),
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				    		// Declining only stores the current day number, as termFontPack does,
				    		// without rescanning fonts or showing a dialog.
				    		SQLiteDatabase dbh = mDb.getWritableDatabase();
				    		DB_Config items = new DB_Config();
				    		items.setId(ComHimawari.PARAM_ID_FONTPACKDATE);
				    		// Milliseconds divided by 86400000 give whole days since the epoch.
				    		// For example, 1,700,000,000,000 ms becomes 19675.
				    		items.setParamInt((int)(System.currentTimeMillis() / 86400000));
				    		mDb.upd_Config01(dbh, items);
				    	}
				    }
				);
				alert.show();
			}
		}
	}

	// ---------------------------------------------------------------------
	// フォントアドオン（インストール確認）
	// ---------------------------------------------------------------------
	public boolean installChecker() {
		// Returns false at the first listed file missing from the fonts folder, and true when all
		// are present. An empty resource list also gives true.
		boolean result = false;
		ComGlobal gl = ComGlobal.getInstance();
		String chkFile = "";

		makeFontList();

		for (int i = 0; i < mFonts.size(); i++) {
			ItemAddFonts item = mFonts.get(i);
			// Blank entries are skipped, so a font with no xml definition can have an empty slot
			// in the xml array.
			if (!item.getFileName().equals("")) {
				chkFile = gl.getFontsDir() + "/" + item.getFileName();
				if (!FileUtil.ChkFile(chkFile)) {
					return result;
				}
			}
			if (!item.getXmlName().equals("")) {
				chkFile = gl.getFontsDir() + "/" + item.getXmlName();
				if (!FileUtil.ChkFile(chkFile)) {
					return result;
				}
			}
		}

		return true;
	}

	// ---------------------------------------------------------------------
	// フォントアドオンマニフェスト作成
	// ---------------------------------------------------------------------
	private void makeFontList() {
		mFonts = new ArrayList<ItemAddFonts>();
		// The xml array must have at least as many entries as the font array. Otherwise xmlList[i]
		// throws ArrayIndexOutOfBoundsException.
		String[] fontList = mAct.getResources().getStringArray(R.array.ae_font_files);
		String[] xmlList = mAct.getResources().getStringArray(R.array.ae_xml_files);

		for (int i = 0; i < fontList.length; i++) {
			ItemAddFonts item = new ItemAddFonts();
			item.setFileName(fontList[i]);
			item.setXmlName(xmlList[i]);
			mFonts.add(item);
		}
	}

	// ---------------------------------------------------------------------
	// インストール済みフォントの変更チェック
	//   戻り値：　有効／無効
	// ---------------------------------------------------------------------
	/**
	 * フォント変更チェック処理
	 *
	 * @return :有効／無効（フォントが変更された場合はTrue)
	 */
	public boolean checkFonts() {
		// Brings the fonts table in line with the ttf files in the fonts folder. It returns true
		// when it deletes or inserts any row.
		DB_Fonts insItem;
		ComGlobal gl = ComGlobal.getInstance();
		boolean result = false;

		// DB初期化
		SQLiteDatabase dbh = mDb.getWritableDatabase();
		ArrayList<DB_Fonts> userFont = new ArrayList<DB_Fonts>();
		ArrayList<DB_Fonts> fonts = mDb.sel_Fonts01(dbh);

		// フォントフォルダ検索
		String[] fileList = FileUtil.GetFileList(gl.getFontsDir(), "ttf");
		// When the folder yields no list, the table is cleared through del_Fonts03, but only if
		// chk_Fonts02 returns true.
		if (fileList == null) {
			if (mDb.chk_Fonts02(dbh)) {
				mDb.del_Fonts03(dbh);
				result = true;
			}
		}
		else{

			// 存在しないフォントファイル削除
			for (int i = 0; i < fonts.size(); i++) {
				// Rows whose file no longer exists are deleted only when their flag is at least
				// COM_FONTS_USER. Rows with lower flags are kept even if their file is missing.
				if (!FileUtil.ChkFile(
						gl.getFontsDir() + "/" + fonts.get(i).getFontFile())
						)
					if (fonts.get(i).getFlg() >= ComHimawari.COM_FONTS_USER) {
						mDb.del_Fonts01(dbh, fonts.get(i));
						result = true;
					}
			}

			// フォントの追加
			for (int i = 0; i < fileList.length; i++) {
				String filepath = fileList[i];
				// The last path segment is the file name. For example, "/x/fonts/Mincho.ttf"
				// becomes "Mincho.ttf", and the text before its first dot, "Mincho", becomes the
				// font name. "a.b.ttf" would be named "a".
				String[] element = filepath.split("[/]");
				String fileName;
				if (element.length == 0)
					fileName = "";
				else
					fileName = element[element.length - 1];
				// A row is inserted only when chk_Fonts01 finds no row for this file name, so
				// repeated scans do not add duplicates.
				if (!mDb.chk_Fonts01(dbh, fileName)) {

					// DB登録処理
					insItem = new DB_Fonts();
					insItem.setFlg(ComHimawari.COM_FONTS_USER);
					insItem.setFontFile(fileName);
					String[] fontname = fileName.split("[.]");
					if (fontname.length == 0)
						insItem.setFontName(fileName);
					else
						insItem.setFontName(fontname[0]);
					mDb.ins_Fonts01(dbh, insItem);

					result = true;
				}
			}

			return result;
		}

		return result;
	}

	// ---------------------------------------------------------------------
	// 定義ファイル変更チェック処理
	//   戻り値：　有効／無効
	//             　（フォント情報更新の場合　True)
	// ---------------------------------------------------------------------
	/**
	 * XMLデータ変更チェック処理
	 *
	 * @return :有効／無効（XMLが変更された場合はTrue)
	 */
	public boolean checkXmlDefFonts() {
		// Parses every xml file in the fonts folder. It then reconciles the table in three passes:
		// it removes SYSTEM_USER rows by font name, updates or removes non-SYSTEM rows by font
		// file, and inserts definitions that are new. It returns true when the table changed.
		ComGlobal gl = ComGlobal.getInstance();
		boolean updateflg = false;
		boolean delflg = false;

		// DB初期化
		SQLiteDatabase dbh = mDb.getWritableDatabase();
		ArrayList<DB_Fonts> userFont = new ArrayList<DB_Fonts>();
		ArrayList<DB_Fonts> fonts = mDb.sel_Fonts01(dbh);

		// フォントフォルダ検索
		String[] fileList = FileUtil.GetFileList(gl.getFontsDir(), "xml");
		if (fileList == null) {
			// With no xml listing, del_Fonts04 runs only if chk_Fonts03 returns true.
			if (mDb.chk_Fonts03(dbh)) {
				mDb.del_Fonts04(dbh);
				updateflg = true;
			}
		}
		else {

			// XML定義ファイルの解析
			for (int i = 0; i < fileList.length; i++) {
				File file = new File(fileList[i]);
				ParseFontDataXml parseXml = new ParseFontDataXml();
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					parseXml.parse(is);
				}
				catch (FileNotFoundException e) {
					// A parse failure is only printed. The loop continues, and getFont is still
					// called on the parser for that file.
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (is != null) {
						try {
							is.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				DB_Fonts item = parseXml.getFont();
				// Only definitions that name a font file and carry the SYSTEM_USER flag, or a flag
				// of COM_FONTS_USER or higher, are collected.
				if (!item.getFontFile().equals("")) {
					if (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER || item.getFlg() >= ComHimawari.COM_FONTS_USER){
						userFont.add(item);
					}
				}
			}

			//存在しないユーザフォント情報削除
			for (int i = 0; i < fonts.size(); i++) {
				// Each SYSTEM_USER row is deleted unless some collected definition has the same
				// font name. Other rows are not touched here.
				delflg = true;
				if (fonts.get(i).getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
					for (int j = 0; j < userFont.size(); j++) {
						if (fonts.get(i).getFontName().equals(userFont.get(j).getFontName()) && fonts.get(i).getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
							delflg = false;
							break;
						}
					}
					if (delflg) {
						mDb.del_Fonts05(dbh, fonts.get(i));
					}
				}
			}


			//定義ファイルを更新
			for (int i = 0; i < fonts.size(); i++) {
				// Iterates the list read before the deletions above, so it still contains rows
				// that were just removed.
				DB_Fonts item = fonts.get(i);
				// Here rows are matched by font file. On a match, the name, param and flag are
				// copied from the xml whenever the name or param differs. A SYSTEM_USER row with
				// no match is deleted, while a user row with no match is kept.
				if (item.getFlg() != ComHimawari.COM_FONTS_SYSTEM) {
					delflg = false;
					if (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
						delflg = true;
					}
					for (int j = 0; j < userFont.size(); j++) {
						DB_Fonts useritem = userFont.get(j);
						if (item.getFontFile().equals(useritem.getFontFile())) {
							delflg = false;
							if (
									!item.getFontName().equals(useritem.getFontName()) ||
									!item.getFontParam().equals(useritem.getFontParam())
									) {
								item.setFontName(useritem.getFontName());
								item.setFontParam(useritem.getFontParam());
								item.setFlg(useritem.getFlg());
								mDb.upd_Fonts01(dbh, item);
								updateflg = true;
							}
							break;
						}
					}
					if (delflg) {
						mDb.del_Fonts01(dbh, fonts.get(i));
						updateflg = true;
					}
				}
			}

			//ユーザフォントを追加
			for (int i = 0; i < userFont.size(); i++) {
				DB_Fonts useritem = userFont.get(i);
				// Definitions whose font file has no row yet are inserted as they are, so the xml
				// values become the new row.
				if (!mDb.chk_Fonts01(dbh, useritem.getFontFile())) {
					mDb.ins_Fonts01(dbh, useritem);
					updateflg = true;
				}
			}
		}
		return updateflg;
	}

	// ---------------------------------------------------------------------
	// フォントアドオン設定
	// ---------------------------------------------------------------------
	public void updateFontPackConfig() {
		SQLiteDatabase dbh = mDb.getWritableDatabase();
		// Writes mFontPackItem, so setFontPack or processFontPack must have set it first.
		mDb.upd_FontPack01(dbh, mFontPackItem);
	}

	// ---------------------------------------------------------------------
	// フォントアドオン設定ダイアログ表示（Message）
	// ---------------------------------------------------------------------
	public void termFontPack() {
		// The day number is stored on every call, whether or not the flags allow the rescan and
		// dialog.
		if (mUpdateFlg ||
			mAddFlg) {
			ComGlobal gl = ComGlobal.getInstance();
		    if (this.checkFonts())
		        FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());
		    if (this.checkXmlDefFonts())
		        FileUtil.DelFile(gl.getRootDir() + gl.getCssFile());
			AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
	    	alert.setTitle(R.string.app_name);
	    	alert.setMessage(mAct.getString(R.string.ActEpubList_9101));
			alert.setPositiveButton(
					mAct.getString(R.string.Com_0001),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			    	}
			    }
			);
			alert.show();
		}

		SQLiteDatabase dbh = mDb.getWritableDatabase();
		DB_Config items = new DB_Config();
		items.setId(ComHimawari.PARAM_ID_FONTPACKDATE);
		items.setParamInt((int)(System.currentTimeMillis() / 86400000));
		mDb.upd_Config01(dbh, items);
	}

	// ---------------------------------------------------------------------
	// フォントアドオン起動Intent送信
	// ---------------------------------------------------------------------
	private void sendFontPackIntent() {
		// 新規のintentの設定
		Intent newIntent = new Intent();

		// 新規intentに動作を設定
		newIntent.setAction(Intent.ACTION_MAIN);
		// The target activity is the package id plus ".Act_FontPack". For example, package "a.b"
		// gives class "a.b.Act_FontPack". The extra PARAM=update goes with it, and the result
		// comes back with request code 0.
		newIntent.setClassName(mFontPackItem.getPackageId(), mFontPackItem.getPackageId() + ".Act_FontPack");
		newIntent.putExtra("PARAM", "update");

		// 新規実行
		mAct.startActivityForResult(newIntent, 0);
	}

	// ---------------------------------------------------------------------
	// フォントアドオンVer取得メソッド
	// ---------------------------------------------------------------------

	/**
	 * フォントアドオンバージョン情報取得
	 *
	 * @param db :DBコネクタ
	 * @param sqh :SQLiteDatabase
	 * @param pm :PackageManager
	 * @param fontpackId :フォントアドオン識別情報
	 *
	 * @return :
	 * ret.cd => -1:処理対象外のアドオン
	 *           -3:アドオンが存在しない
	 *           それ以外:アドオンバージョン
	 * ret.packageId => アドオンＩＤ
	 */
	public ItemFontPkg checkFontPack(UtilDatabase db, SQLiteDatabase sqh, PackageManager pm, String fontpackId) {
		// Walks the installed applications and stops at the first package named fontpackId. The
		// result is -1 when the version is below 10, equals the recorded version, or the recorded
		// last update is older than the stored day number. Otherwise it is the version code. For
		// example, version 12, recorded version 11, last update 19680 and stored day 19675 give
		// 12.
		PackageInfo pi = null;
		ItemFontPkg ret = new ItemFontPkg();

		ret.setPackageId(fontpackId);
		ret.setPackageVer(0);
		if (fontpackId != null) {
			DB_FontPack fontpack = db.sel_FontPack01(sqh, fontpackId);
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				try {
					pi = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
					if (pi.packageName != null && pi.packageName.equals(fontpackId)) {
						ret.setPackageVer(pi.versionCode);

						//バージョン10未満のアドオンを拒否
						if (pi.versionCode < 10) {
							ret.setCd(-1);
							return ret;
						}

						//すでにライブラリー登録されたアドオンはスキップ
						if (fontpack.getVersion() == pi.versionCode) {
							ret.setCd(-1);
							return ret;
						}

						//最終確認日より前に更新されたアドオンはスキップ
						DB_Config fontPackLastUpdate = db.sel_Config02(sqh, ComHimawari.PARAM_ID_FONTPACKDATE);
						// Both values are compared as whole numbers, so an add-on whose last
						// update equals the stored day is accepted.
						if (fontpack.getLastUpdate() < fontPackLastUpdate.getParamInt()) {
							ret.setCd(-1);
							return ret;
						}
						else {
							ret.setCd(pi.versionCode);
							return ret;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// A NameNotFoundException for any package during the walk ends the search with
					// -3, even if the wanted package comes later in the list.
					ret.setCd(-3);
					return ret;
				}
			}
		}
		else {
			ret.setCd(-3);
			return ret;
		}
		// Reached when no installed package matches fontpackId. This gives -3, the same as a null
		// id.
		ret.setCd(-3);
		return ret;
	}
}
