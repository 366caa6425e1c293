/*
 * Shows in-app help pages in a full-screen popup that holds a WebView, a title, a "do not show"
 * checkbox and previous/next page buttons. The owner sets a help id and branch, then sends numeric
 * message codes that it routes into addHelpHandler, which dispatches them. The popup's own buttons
 * only post codes back to the same Handler, so they act only if the owner forwards those messages
 * here. getHelpData maps the id and branch to an asset file and a title, and as a side effect sets
 * the page count and current page. Each branch is one bit in the config row whose id equals the
 * help id, and the checkbox sets or clears that bit.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;

//----------------------------------------------------------------------
// ヘルプ共通クラス
//----------------------------------------------------------------------
public class ComHelp {
	////////////////////////////////////////////////////////////
	// 共通変数
	////////////////////////////////////////////////////////////
	private Activity		mAct;				// アクティビティ(インスタンス保持用)
	/**
	 * Used only to read help file names and titles from string resources.
	 */
	private Context			mCont;
	/**
	 * Receives every help message code, including the codes posted by this class's own close,
	 * previous and next buttons.
	 */
	private Handler			mHandler;			// ハンドラ(インスタンス保持用)
	private ComGlobal		mGL;				// グローバルクラス
	// ヘルプデータ
	private int 			mHelpId;			// ヘルプID
	/**
	 * A single bit that identifies the current page within mHelpId. It is also the bit the
	 * checkbox sets or clears in that id's config row.
	 */
	private int 			mHelpBranch;		// ヘルプ枝フラグ
	/**
	 * Page count for mHelpId. getHelpData overwrites it with 2 for id 9000 and 1 for the other ids
	 * it knows.
	 */
	private int				mHelpSize = 1;		// ヘルプ内容ページ数
	/**
	 * The current page, counted from 1. The getParam methods set it from the branch, and
	 * ProcessPrevHelp and ProcessNextHelp step it.
	 */
	private int				mHelpPage = 1;		// ヘルプページ
	private ItemHelpData	mHelpItem;			// ヘルプデータ
	private UtilDatabase 	mDb;				// DBクラス
	// ポップアップ
	private PopupWindow 	mPopupHelpWindow;	// ポップアップWindow
	private View			mPopupHelpView;		// ポップアップView
	/**
	 * Inner layout view passed as the parent to showAtLocation.
	 */
	private View			mPopupViewH;		// ポップアップ
	private LinearLayout	mHelpLinear;		// ヘルプ表示領域
	private LinearLayout	mHelpControlArea;	// ヘルプページコントロールエリア
	private WebView			mHelpWebView;		// ヘルプWebView
	private WebSettings		mHelpViewSettings;	// ヘルプWebView設定
	private ImageButton		mHelpCloseButton;	// ヘルプクローズボタン
	private TextView		mHelpTitleText;		// ヘルプタイトルTextView
	private CheckBox		mHelpCheckBox;		// ヘルプチェックボックス(非表示設定)
	private ImageButton		mHelpPrevButton;	// ヘルプ前頁ボタン
	private ImageButton		mHelpNextButton;	// ヘルプ次頁ボタン
	
	////////////////////////////////////////////////////////////
	// コンストラクタ
	////////////////////////////////////////////////////////////
	public ComHelp(Activity act, Context cont, Handler handl) {
		// 初期化
		mAct = act;
		mCont = cont;
		mHandler = handl;
		mDb = new UtilDatabase(mAct.getApplicationContext());
		mGL = ComGlobal.getInstance();
		
		// レイアウトファイル設定
		LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ヘルプ【メインオブジェクト】
		mPopupHelpView = inflater.inflate(R.layout.dialog_help,null);
		mPopupHelpView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupViewH = mPopupHelpView.findViewById(R.id.Dialog_close_LL001);
		mHelpLinear = (LinearLayout) mPopupHelpView.findViewById(R.id.Dialog_close_LL011);
		mHelpControlArea = (LinearLayout) mPopupHelpView.findViewById(R.id.Dialog_help_Control);

		// The window is built around the inner view and then given the whole inflated layout as
		// content, filling the parent both ways. The visible box size is set later on mHelpLinear.
		mPopupHelpWindow = new PopupWindow(mPopupViewH);
		mPopupHelpWindow.setContentView(mPopupHelpView);
		mPopupHelpWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupHelpWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mHelpWebView = (WebView) mPopupHelpView.findViewById(R.id.Dialog_help_WV01);
		mHelpCloseButton = (ImageButton) mPopupHelpView.findViewById(R.id.Dialog_help_BT01);
		mHelpTitleText = (TextView) mPopupHelpView.findViewById(R.id.Dialog_check_TX01);
		mHelpCheckBox = (CheckBox) mPopupHelpView.findViewById(R.id.Dialog_close_CB01);
		mHelpControlArea = (LinearLayout) mPopupHelpView.findViewById(R.id.Dialog_help_Control);
		mHelpPrevButton = (ImageButton) mPopupHelpView.findViewById(R.id.Dialog_help_BT11);
		mHelpNextButton = (ImageButton) mPopupHelpView.findViewById(R.id.Dialog_help_BT12);

		// リスナ(ヘルプ)
		mHelpCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//メッセージの送信(ヘルプ閉じる)
				new Message();
				// Posts the close code instead of dismissing directly, so the owner's Handler must
				// pass the message back to addHelpHandler for the popup to close.
				Message msg = new Message();
				msg.obj = 10116;
				mHandler.sendMessage(msg);
			}
		});
		// リスナ(チェックボックス)
		mHelpCheckBox.setOnClickListener(new View.OnClickListener() {
			// Reads the stored flags for mHelpId, then ORs in the current branch bit when checked,
			// or subtracts it when unchecked. The subtraction runs only when the bit is set, so
			// other bits are never disturbed. Example: stored 17 with branch 16 becomes 1 when
			// unchecked, and 17 again when checked.
			public void onClick(View v) {
				// SQLite
				SQLiteDatabase db = mDb.getReadableDatabase();	
				// DB_Configデータ取得
				DB_Config config = mDb.sel_Config02(db, mHelpId);
				// 現在値を取得
				int configFlg = config.getParamInt();
				// チェック
				if(mHelpCheckBox.isChecked()) {
					// 加算
					configFlg = configFlg | mHelpBranch;
				} else { 
					if((mHelpBranch & configFlg) > 0) {
						// 減算
						configFlg = configFlg - mHelpBranch;
					}
				}
				// SQLite
				db.close();
				// The readable handle is closed and a writable one is opened before the new flags
				// are written back with upd_Config01.
				db = mDb.getWritableDatabase();	
				// DB_Configデータ更新
				config.setId(mHelpId);
				config.setParamInt(configFlg);
				mDb.upd_Config01(db, config);
				db.close();
			}
		});
		// リスナ(前頁)
		mHelpPrevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//メッセージの送信(ヘルプ前頁)
				new Message();
				Message msg = new Message();
				// Page changes also go through the Handler. ProcessPrevHelp and ProcessNextHelp
				// then post a further refresh code (10124).
				msg.obj = 10122;
				mHandler.sendMessage(msg);
			}
		});
		// リスナ(次頁)
		mHelpNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//メッセージの送信(ヘルプ次頁)
				new Message();
				Message msg = new Message();
				msg.obj = 10123;
				mHandler.sendMessage(msg);
			}
		});
	} //ComHelp
	
	////////////////////////////////////////////////////////////
	// ヘルプ設置
	////////////////////////////////////////////////////////////
	public void setHelpId(int value) {
		// Call this and setHelpBranch before sending the open code (10114). Together they select
		// the entry and the bit that are shown.
		mHelpId = value;
	}
	////////////////////////////////////////////////////////////
	// ヘルプ枝フラグ設置
	////////////////////////////////////////////////////////////
	public void setHelpBranch(int value) {
		mHelpBranch = value;
	}

	////////////////////////////////////////////////////////////
	// ヘルプハンドラ
	////////////////////////////////////////////////////////////
	public boolean addHelpHandler(Message msg) {
		boolean ret = true;
		int MsgCode = 0;
		try {
			// A null or non-numeric obj makes toString or parseInt throw. The method then returns
			// false, so the caller can treat the message as not a help message.
			MsgCode = Integer.parseInt(msg.obj.toString());
		} catch(Exception ex) {
			return false;
		} // try
		switch (MsgCode) {
		case 10114:					// ヘルプ表示
			ProcessOpenHelp();
			break;
		case 10115:					// ヘルプ非表示設定
			ProcessCheckHelp();
			break;
		case 10116:					// ヘルプ閉じる
			ProcessCloseHelp();
			break;
		case 10122:					// ヘルプ前頁
			ProcessPrevHelp();
			break;
		case 10123:					// ヘルプ次頁
			ProcessNextHelp();
			break;
		case 10124:					// ヘルプ更新
			ProcessUpdateHelp();
			break;
		default:
			// True means this class consumed the message. Unknown codes return false, like
			// unparsable ones.
			ret = false;
			break;
		} // switch
		return ret;
	} // addHelpHandler
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ画面表示)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void ProcessOpenHelp() {
		// ヘルプデータの取得
		mHelpItem = getHelpData(mHelpId, mHelpBranch);
		// An unknown id or branch yields an ItemHelpData with an empty file name, and then nothing
		// is shown.
		if (mHelpItem == null) { return; }
		if (mHelpItem.getFileName().equals("") == false) {
			//ウィンドウのサイズを設定
			//画面のサイズ取得
			int width = mGL.getDpiW() + 30;
			int height = mGL.getDpiH();
			// 基準サイズ(dpi)
			int defW = 400;
			int defH = 600; 
			Resources res = mAct.getResources();
			Configuration conf = res.getConfiguration();
			if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//ランドスケープ
				width = mGL.getDpiH();
				height = mGL.getDpiW() - (30+20);
			} else {
				//ポートレート
				width = mGL.getDpiW() + 30;
				height = mGL.getDpiH() -(50+30);
			}
			// 指定サイズが基準サイズより大きい場合、基準サイズ固定(dpi)
			if(width > defW) {
				width = defW;
				// (dpi)→(px)変換
				width = (int) (width * mGL.getScaledDensity());
			} else {
				// (dpi)→(px)変換
				width = (int) (width * mGL.getScaledDensity());
			}
			if (height > defH) {
				height = defH;
				// (dpi)→(px)変換
				height = (int) (height * mGL.getScaledDensity());
			} else {
				// (dpi)→(px)変換
				height = (int) (height * mGL.getScaledDensity());
			}
			// Only the inner help area is resized; the popup window itself stays full size.
			ViewGroup.LayoutParams layout = mHelpLinear.getLayoutParams();
			layout.height = height;
			layout.width  = width;
			mHelpLinear.setLayoutParams(layout);
			// SQLite
			SQLiteDatabase db = mDb.getWritableDatabase();	
			// DB_Configデータ取得
			DB_Config config = mDb.sel_Config02(db, mHelpId);
			// 現在値を取得
			int configFlg = config.getParamInt();
			//(チェック判定)
			configFlg = configFlg & mHelpBranch;
			if (configFlg > 0) {
				mHelpCheckBox.setChecked(true);
			} else {
				mHelpCheckBox.setChecked(false);
			}
			//ヘルプメッセージファイル読み込み
			mHelpViewSettings = mHelpWebView.getSettings();
			mHelpViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			// The file name comes from a string resource and is resolved under the app's
			// assets/help folder.
			mHelpWebView.loadUrl("file:///android_asset/help/"+mHelpItem.getFileName());
			mHelpTitleText.setText(mHelpItem.getTitle());
			// ダイアログ表示
			mPopupHelpWindow.showAtLocation(mPopupViewH , Gravity.BOTTOM, 0, 0);
			mPopupHelpWindow.setFocusable(true);
			// コントロールエリア／ページボタン
	    	if (mHelpSize <= 1) {
	    		// 非表示
	    		mHelpControlArea.setVisibility(View.INVISIBLE);
	    	} else {
	    		// 表示
	    		mHelpControlArea.setVisibility(View.VISIBLE);
	    	}
			// The first page hides the previous button, and the last page hides the next button.
			// With a single page the first branch applies, but the whole control area is already
			// hidden above.
			if (mHelpPage <= 1) {
				mHelpPrevButton.setVisibility(View.INVISIBLE);
				mHelpNextButton.setVisibility(View.VISIBLE);
			} else if (mHelpPage >= mHelpSize) {
				mHelpPrevButton.setVisibility(View.VISIBLE);
				mHelpNextButton.setVisibility(View.INVISIBLE);
			} else {
				mHelpPrevButton.setVisibility(View.VISIBLE);
				mHelpNextButton.setVisibility(View.VISIBLE);
			}
		}
	}
	//ProcessOpenHelp
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ非表示設定処理)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void ProcessCheckHelp() {
		// SQLite
		SQLiteDatabase db = mDb.getWritableDatabase();	
		// DB_Configデータ取得
		DB_Config config = mDb.sel_Config02(db, mHelpId);
		// 現在値を取得
		int configFlg = config.getParamInt();
		// チェック
		if(mHelpCheckBox.isChecked()) {
			// 加算
			configFlg = configFlg | mHelpBranch;
		} else { 
			// Same bit toggle as the checkbox listener, but done on one writable handle and
			// written with upd_Config02.
			if((mHelpBranch & configFlg) > 0) {
				// 減算
				configFlg = configFlg - mHelpBranch;
			}
		}
		// DB_Configデータ更新
		config.setId(mHelpId);
		config.setParamInt(configFlg);
		mDb.upd_Config02(db, config);
		db.close();
	} //ProcessCheckHelp
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ閉じる)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void ProcessCloseHelp() {
		// Dismisses only if the popup is showing, so repeated close codes do nothing.
		if (mPopupHelpWindow.isShowing()) {
			mPopupHelpWindow.dismiss();
		}
	} //ProcessCloseHelp
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ前頁)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void ProcessPrevHelp() {
		// Steps the page down, maps it to its branch bit with getBranch, and posts the refresh
		// code. The new page is displayed only when ProcessUpdateHelp runs from the Handler.
		if (mHelpPage >= 1) {
			mHelpPage--;
			mHelpBranch = getBranch(mHelpId, mHelpPage);
			//メッセージの送信(ヘルプ更新)
			new Message();
			Message msg = new Message();
			msg.obj = 10124;
			mHandler.sendMessage(msg);
		}
	} //ProcessPrevHelp
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ次頁)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void ProcessNextHelp() {
		// Steps the page up and maps it to a branch bit. The content is reloaded by the posted
		// refresh code, as in ProcessPrevHelp.
		if (mHelpPage < mHelpSize) {
			mHelpPage++;
			mHelpBranch = getBranch(mHelpId, mHelpPage);
			//メッセージの送信(ヘルプ更新)
			new Message();
			Message msg = new Message();
			msg.obj = 10124;
			mHandler.sendMessage(msg);
		}
	} //ProcessNextHelp
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// メッセージ処理(ヘルプ更新)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void ProcessUpdateHelp() {
		// ヘルプデータの取得
		mHelpItem = getHelpData(mHelpId, mHelpBranch);
		// Repeats the open sequence without resizing the help area. It refreshes the checkbox,
		// content, title and page buttons for the new branch.
		if (mHelpItem == null) { return; }
		if (mHelpItem.getFileName().equals("") == false) {
			// SQLite
			SQLiteDatabase db = mDb.getWritableDatabase();	
			// DB_Configデータ取得
			DB_Config config = mDb.sel_Config02(db, mHelpId);
			// 現在値を取得
			int configFlg = config.getParamInt();
			//(チェック判定)
			configFlg = configFlg & mHelpBranch;
			if (configFlg > 0) {
				mHelpCheckBox.setChecked(true);
			} else {
				mHelpCheckBox.setChecked(false);
			}
			//ヘルプメッセージファイル読み込み
			mHelpViewSettings = mHelpWebView.getSettings();
			mHelpViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			mHelpWebView.loadUrl("file:///android_asset/help/"+mHelpItem.getFileName());
			mHelpTitleText.setText(mHelpItem.getTitle());
			// ダイアログ表示
			mPopupHelpWindow.showAtLocation(mPopupViewH , Gravity.BOTTOM, 0, 0);
			mPopupHelpWindow.setFocusable(true);
			// コントロールエリア／ページボタン
			if (mHelpSize <= 1) {
				// 非表示
				mHelpControlArea.setVisibility(View.INVISIBLE);
			} else {
				// 表示
				mHelpControlArea.setVisibility(View.VISIBLE);
			}
			if (mHelpPage <= 1) {
				mHelpPrevButton.setVisibility(View.INVISIBLE);
				mHelpNextButton.setVisibility(View.VISIBLE);
			} else if (mHelpPage >= mHelpSize) {
				mHelpPrevButton.setVisibility(View.VISIBLE);
				mHelpNextButton.setVisibility(View.INVISIBLE);
			} else {
				mHelpPrevButton.setVisibility(View.VISIBLE);
				mHelpNextButton.setVisibility(View.VISIBLE);
			}
		}
	}
	//ProcessUpdateHelp

	////////////////////////////////////////////////////////////
	// ヘルプデータ取得
	////////////////////////////////////////////////////////////
	public ItemHelpData getHelpData(int HelpId, int HelpBranch) {
		// Besides building the item, this sets mHelpSize and the control area's visibility for
		// known ids, and the getParam methods set mHelpPage from the branch. Unknown ids leave
		// both unchanged and return an empty item.
		ItemHelpData data = null;
		switch(HelpId) {
		case 9000:
			mHelpSize = 2;
			mHelpControlArea.setVisibility(View.VISIBLE);
			data = getParam_ID_H_MANAGER(HelpBranch);
			break;
		case 9001:
			mHelpSize = 1;
			mHelpControlArea.setVisibility(View.INVISIBLE);
			data = getParam_ID_H_FONTLIST(HelpBranch);
			break;
		case 9110:
			mHelpSize = 1;
			mHelpControlArea.setVisibility(View.INVISIBLE);
			data = getParam_ID_H_VIEW_TTS(HelpBranch);
			break;
		case 9112:
			mHelpSize = 1;
			mHelpControlArea.setVisibility(View.INVISIBLE);
			data = getParam_ID_H_VIEW_TTS_MO(HelpBranch);
			break;
		default:
			data = new ItemHelpData();
			break;
		}
		return data;
	}
	// 【HelpId：9000】メイン管理
	private ItemHelpData getParam_ID_H_MANAGER(int HelpBranch) {
		// Branch 1 is page 1 and branch 16 is page 2. Any other branch returns a fresh empty item
		// with id 0, so the caller shows nothing.
		ItemHelpData data = new ItemHelpData();
		data.setId(9000);
		data.setBranchId(HelpBranch);
		switch(HelpBranch) {
		case FlgHimawari.MANAGER_READ1:
			mHelpPage = 1;
			data.setFileName(mCont.getString(R.string.HELP_9000_001));
			data.setTitle(mCont.getString(R.string.HELP_TITLE_9000_001));
			break;
		case FlgHimawari.MANAGER_READ2:
			mHelpPage = 2;
			data.setFileName(mCont.getString(R.string.HELP_9000_002));
			data.setTitle(mCont.getString(R.string.HELP_TITLE_9000_002));
			break;
		default:
			data = new ItemHelpData();
			break;
		}
		return data;
	}
	// 【HelpId：9001】フォントリスト
	private ItemHelpData getParam_ID_H_FONTLIST(int HelpBranch) {
		// Only branch 1 has content here, as in the two TTS entries below. Any other branch
		// returns an empty item.
		ItemHelpData data = new ItemHelpData();
		data.setId(9001);
		data.setBranchId(HelpBranch);
		switch(HelpBranch) {
		case FlgHimawari.FONTLIST_READ1:
			mHelpPage = 1;
			data.setFileName(mCont.getString(R.string.HELP_9001_001));
			data.setTitle(mCont.getString(R.string.HELP_TITLE_9001_001));
			break;
		default:
			data = new ItemHelpData();
			break;
		}
		return data;
	}
	// 【HelpId：9110】TTS設定
	private ItemHelpData getParam_ID_H_VIEW_TTS(int HelpBranch) {
		ItemHelpData data = new ItemHelpData();
		data.setId(9110);
		data.setBranchId(HelpBranch);
		switch(HelpBranch) {
		case FlgHimawari.VTTS_READ1:
			mHelpPage = 1;
			data.setFileName(mCont.getString(R.string.HELP_9110_001));
			data.setTitle(mCont.getString(R.string.HELP_TITLE_9110_001));
			break;
		default:
			data = new ItemHelpData();
			break;
		}
		return data;
	}
	// 【HelpId：9112】TTS無音設定
	private ItemHelpData getParam_ID_H_VIEW_TTS_MO(int HelpBranch) {
		ItemHelpData data = new ItemHelpData();
		data.setId(9112);
		data.setBranchId(HelpBranch);
		switch(HelpBranch) {
		case FlgHimawari.VTTSMO_READ1:
			mHelpPage = 1;
			data.setFileName(mCont.getString(R.string.HELP_9112_001));
			data.setTitle(mCont.getString(R.string.HELP_TITLE_9112_001));
			break;
		default:
			data = new ItemHelpData();
			break;
		}
		return data;
	} //getParam_ID_H_VIEW_TTS_MO
	// PageNoからHelpId毎の対象のBranch値を取得する
	public int getBranch(int HelpId, int HelpPage) {
		// Only id 9000 has more than one page. Every other id gets MANAGER_READ1, whose value 1
		// equals the single branch constant of those ids.
		int branch = FlgHimawari.MANAGER_READ1;
		switch(HelpId) {
		case 9000:
			branch = getBranch_H_MANAGER(HelpPage);
			break;
		default:
			break;
		}
		return branch;
	}
	// 【HelpId：9000】メイン管理Branch値取得
	private int getBranch_H_MANAGER(int HelpPage) {
		// Page 2 maps to bit 16, and any other page maps to bit 1.
		int branch = FlgHimawari.MANAGER_READ1;
		switch(HelpPage) {
		case 2:
			branch = FlgHimawari.MANAGER_READ2;
			break;
		default:
			break;
		}
		return branch;
	}
}
