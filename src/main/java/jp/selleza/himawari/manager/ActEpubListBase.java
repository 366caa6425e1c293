/*
 * Shows the locally stored EPUB books of the current shelf in a list. When the activity is
 * launched with a URL it first downloads that book. A tap opens the reader, or with delete or move
 * mode on, removes or moves the book. Almost all work goes through one Handler: onCreate posts
 * code 10004, AnalyzeMsg maps each integer in msg.obj to a Process method, and those methods post
 * the next code. For example, 10004 leads to 2001, 2101 (start the list task), then via 2102 to
 * 10002 (sort and show). State is shared through the ComGlobal, ViewGlobal, FlagmentGlobal and
 * ListGlobal singletons and through fields such as mItem and mPosition, which a click sets and
 * later steps read. On API 13 and up, a landscape side pane shows the selected book's contents or
 * publication data, and subclasses supply the control-button and ad hooks.
 */
package jp.selleza.himawari.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.Com;
import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.ProgressDownload;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfSpine;
import jp.selleza.himawari.ActAbout;
import jp.selleza.himawari.ComAddFonts;
import jp.selleza.himawari.ComHelp;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.ItemHelpData;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Shelf;
import jp.selleza.himawari.TableIO.DB_ShelfList;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.TaskEpubDownload;
import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.ePubView.ParseConfigXml;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ListGlobal;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract base activity that is its own click and editor-action listener, so onClick and
 * onEditorAction branch on the view id. Subclasses implement the five abstract hooks at the end,
 * which onCreate, onPause, onRestart, onDestroy and message 10000 call.
 */
@TargetApi(11)
abstract class ActEpubListBase extends AppCompatActivity implements View.OnClickListener,
																	TextView.OnEditorActionListener{

	// 本棚管理用のメニューID
	public static final int MENU_ITEM_RELOAD = 1;
	/**
	 * The menu IDs are offsets from MENU_ITEM_RELOAD, so with the base at 1 these come to 2, 3 and
	 * 4; changing the base moves all three together.
	 */
	public static final int MENU_DELETE = MENU_ITEM_RELOAD +1;
	public static final int MENU_SORT = MENU_ITEM_RELOAD +2;
	public static final int MENU_ABOUT = MENU_ITEM_RELOAD +3;


	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	// メイン画面のListView
	protected ListView		mBookListView;
	// データベース操作制御クラス
	private UtilDatabase	mDb;
	// エントリー
	private ArrayList<ItemEpubList> mEpubs;
	// エントリー前のカバー情報リスト (閲覧開始時に現在のリストを戻すための一時的な措置)
	private ItemCoverList	mBackupCoverList;
	// リストにデータを格納するAdapter
	private ListEpubAdapter	mAdapter;
	// ハンドクラス
	protected Handler		mHandler;

	// Roject共通Global変数群
	protected ComGlobal				mGL;
	// ViewProject共通Global変数群
	protected ViewGlobal			mVGL;
	// Flagment用Global変数群
	private   FlagmentGlobal		mFGL;
	// ListProject共通Global変数群
	private   ListGlobal			mLGL;
	// ソートモード
	private int			mSort;
	// 新ソートモード
	private int			mNewSort;
	
	// ダウンロード対象のURL
	private String			mUrl;

	// Message
	protected Message			mMsg;
	// アクティビティ
	protected Activity			mActivity;
	
	// 削除モードフラグ
	protected boolean		mDelMode;

	// 移動モードフラグ
	protected boolean		mMoveMode;

	// 選択中アイテム
	private ItemEpubList mItem = null;
	
	// ListItem位置
	private int mPosition = 0;
	
	// 一覧取得タスク
	private TaskEpubList mLTask = null;

	// 表紙画像取得タスク
	private TaskGetCover mGetCoverTask = null;
	
	// ダウンロードタスク
	private TaskEpubDownload mDownloadTask = null;
	
	// カバー画像取得停止フラグ
	private boolean mGetCoverTaskStopFlg = false;
	
	// 最終閲覧ページと紐づいた記事の一覧位置に位置づけるためのListViewポジション保持用
	private int mListPosition;
	
	// 最終閲覧ページと紐づいた記事の一覧位置に位置づけるためのListViewポジション保持用
	private int mListPositionY;
	
	// リスト位置変更後、電子書籍ファイルがあるかないか毎回チェックさせない為のフラグ
	private boolean mListCheckFlg = true;
	
	// ビルド番号
	private int mBuildNo;
	
	// 下部コントロールボタン群
	protected LinearLayout	mControlButtonArea;
	
	// Fragmentモード用
	private LinearLayout	mFragmentArea;
	
	// タブモード
	private int		mFragmentTubMode			= 0;
	
	// Fragmentモードフラグ
	private boolean	mFragmentMode				= false;
	
	// Fragment更新フラグ
	private boolean	mFragmentUpdate			= true;
	
	// Fragmentタグ用文字列
	private String	mFragmentTag				= "himawari";

	// Fragmenト用部品
	private TextView	mTextFragTitle;
    // 目次タブ
	private ToggleButton mButtonFragTOC;
    // 出版情報タブ
	private ToggleButton mButtonFragPUB;
	// 閲覧ボタン
	private Button mButtonFragREAD;
	// 表示対象データがないときに表示されるテキスト
	private TextView		mEmptyText;
	// カレントの書棚名
	private TextView		mShelfText;
	
	/**
	 * Ad container looked up in onCreate and left to the subclass's AdPrepare, ProcessAdStart,
	 * ProcessAdStop and ProcessAdRestart.
	 */
	protected LinearLayout 		mAdArea;

	// ダウンロードが失敗したときにユーザ、パスワード入力ダイアログを表示するためのView
	private View mLoginView;
	// ダウンロードが失敗したときにユーザ、パスワード入力ダイアログを表示するためのAlertDialog
	private AlertDialog.Builder mLoginAlert = null;
	// ログインID、パスワード
	private EditText mLoginId, mLoginPassword;
	
	/**
	 * Protected so subclasses can reach them from CtlButtonPrepare; this class attaches its own
	 * onClick only to the sort, shelf and help buttons.
	 */
	protected ImageButton 	mButtonSearch,
							mButtonSort,
							mButtonConfig,
							mButtonHelp,
							mButtonShelf;

	// 編集完了ボタン
	protected Button 		mButtonEdit;
	// WebBrowser用部品
	private WebView			mNoteWebView;
    /**
     * Settings object of the popup WebView, fetched again each time a note or the license is
     * shown.
     */
    private WebSettings		mNoteViewSettings;
    /**
     * mNoteTitle and mNoteBody hold the text last loaded from assets by ProcessOpenFootNote or
     * ProcessAgreement; both methods fill the same popup.
     */
    private String			mNoteTitle;
    private String			mNoteBody;
	private LinearLayout	mNoteLinear;
	private ImageButton		mNoteCloseButton;
    private TextView		mNoteTitleText;
	/**
	 * mPopupViewN is the inner layout that anchors showAtLocation, while mPopupNoteView is the
	 * whole inflated layout set as the window content.
	 */
	private View			mPopupViewN,				// ポップアップ用View
							mPopupNoteView;				// ポップアップ用View
	/**
	 * One popup window is reused for both the update note and the license, so opening one replaces
	 * what the other showed.
	 */
	private PopupWindow		mPopupNoteWindow;			// ポップアップWindow
	/**
	 * Set in onCreate from bits of the manager-help config value and consumed once by
	 * ProcessSetShelfListEnd to open a help branch after the first list load.
	 */
	private boolean mHelpFlg = false;
	private boolean mHelp2Flg = false;
	/**
	 * mAddFontsFlg and mFontPackUpdFlg request a font-add (11001) or font-pack update (11011)
	 * step; whichever of help close, note close or list end runs first posts the step and clears
	 * the flag, so it is posted once per raise.
	 */
	private boolean mAddFontsFlg = false;
	private boolean mFontPackUpdFlg = false;
	/**
	 * mHelp and mAddFonts see every handler message before the switch in AnalyzeMsg and can
	 * consume it.
	 */
	private ComHelp mHelp;
	private ComAddFonts mAddFonts;


	/**
	 * Builds views, handler and globals, reads the sort order and help flags from the database,
	 * takes a URL from the launch intent, then posts 10004 to start loading. Messages posted here
	 * are handled only after onCreate returns, so every object AnalyzeMsg uses, such as mAddFonts
	 * and mHelp, exists by the time the first one runs.
	 */
	@Override
	@SuppressLint({ "HandlerLeak", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		ItemHelpData helpItem;
		super.onCreate(savedInstanceState);

		// Fragment mode, which enables the side pane, is on for API 13 and higher; on older
		// versions the title bar feature is dropped, which has to happen before setContentView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mFragmentMode = true;
		} else {
			// バージョンアップ対応:API LEVEL 13対応
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// アプリケーションタイトルバーを消す
		this.getSupportActionBar().hide();


		// The layout must be set before any findViewById below, or every lookup returns null.
		this.setContentView(R.layout.site);

		// データベース操作制御クラス
		mDb = new UtilDatabase(getApplicationContext());

		// Created on the UI thread, so handleMessage and every Process method run there and may
		// touch views directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AnalyzeMsg(msg);
			}
		};		
		// リストのAdapterを生成
		mEpubs = new ArrayList<ItemEpubList>();
		mAdapter = new ListEpubAdapter(this, mHandler, R.layout.site_row, mEpubs);

		// 編集完了ボタン
		mButtonEdit			= (Button)findViewById(R.id.EditEnd);
		// データなしテキスト
		mEmptyText			= (TextView)findViewById(R.id.text_empty);
		// カレントの書棚名
		mShelfText			= (TextView)findViewById(R.id.text_shelf);
		// 広告用Layout
		mAdArea				= (LinearLayout)findViewById(R.id.site_AdLL);
		// 下部コントロールボタン群
		mControlButtonArea	= (LinearLayout)findViewById(R.id.site_Footer_LL);

		// ソートボタン
		mButtonSort			= (ImageButton)findViewById(R.id.btn_sort);
		// 検索ボタン
		mButtonSearch		= (ImageButton)findViewById(R.id.btn_search);
		// 本棚管理ボタン
		mButtonShelf		= (ImageButton)findViewById(R.id.btn_shelf);

		// 設定ボタン
		mButtonConfig		= (ImageButton)findViewById(R.id.btn_config);
		// ヘルプボタン
		mButtonHelp			= (ImageButton)findViewById(R.id.btn_help);

		// Fragmentタイトルテキスト
		mTextFragTitle		= (TextView)findViewById(R.id.site_fragTxt);
		// fragment目次タブ
		mButtonFragTOC		= (ToggleButton)findViewById(R.id.site_fragBtn1);
		// fragment出版情報タブ
		mButtonFragPUB		= (ToggleButton)findViewById(R.id.site_fragBtn2);
		// fragment閲覧ボタン
		mButtonFragREAD		= (Button)findViewById(R.id.site_fragBtn3);

		
		// メッセージ生成
		mMsg = new Message();
		// 共通グローバル取得
		mGL = ComGlobal.getInstance();
		// ビグローバル取得
		mVGL = ViewGlobal.getInstance();
		// Fragmentグローバル取得
		mFGL = FlagmentGlobal.getInstance();
		// 一覧グローバル取得
		mLGL = ListGlobal.getInstance();

		//　共通パラメータ取得
		mLGL.UpdateParam(mDb);

		// アクセスキー初期化
		mUrl = null;
		
		// アクティビティ生成
		mActivity = this;
		
		// 削除モード??
		mDelMode = false;
		
		// 移動モード??
		mMoveMode = false;
				
		// カバー画像取得停止フラグ
		mGetCoverTaskStopFlg = false;
		
		// カバー画像取得停止フラグ(バックアップ用)
		mBackupCoverList = null;
	
		// リスト位置変更後、電子書籍ファイル有無チェックフラグ
		mListCheckFlg = true;
	
		// Build No
		try {
			// The package versionCode serves as the build number that ProcessOpenFootNote stores;
			// if the package lookup fails it is 0.
			mBuildNo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mBuildNo =0;
		}
		
		// リスト生成
		mBookListView = (ListView)findViewById(android.R.id.list);
		// Row taps go to epubListItemClick, which is protected so subclasses can override it.
		mBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
				epubListItemClick(v, pos, id);
			}
		
		});
		
		// 最終閲覧ページと紐づいた記事の一覧位置に位置づけるためのListViewポジション初期化
		mListPosition = 0;
		
		// 最終閲覧ページと紐づいた記事の一覧位置に位置づけるためのListViewポジション初期化
		mListPositionY = 0;
		
        // ソート情報の取得
        // 記事一覧表示用データ取得
        SQLiteDatabase db = mDb.getWritableDatabase();
        // The sort mode comes from the PARAM_ID_BOOKSORT config row, the same row the sort
        // dialog's OK handler writes back.
        DB_Config config = mDb.sel_Config02(db,ComHimawari.PARAM_ID_BOOKSORT);
		mSort = config.getParamInt();
		
		// 縦組み用処理
		if (mGL.getFuncRendVerticalF()) {
	        // With vertical rendering on, the global vertical-font flag follows chk_Fonts04, so
	        // the reader knows whether a vertical font is installed.
	        if (mDb.chk_Fonts04(db)) {
	        	mGL.setFuncRendInsVFont(true);
	        } else {
	        	mGL.setFuncRendInsVFont(false);
	        }
		}

		 // The intent is examined only on a fresh start: the data string first, then getData, then
		 // EXTRA_TEXT from the extras. A MAIN launch never sets a URL, and any exception, such as
		 // getExtras returning null, leaves mUrl null so the shelf is listed instead.
		 if (savedInstanceState == null) {
		        try {
		            if (!(Intent.ACTION_MAIN.equals(getIntent().getAction()))) {
			            if (null != getIntent().getDataString()) {
			            	mUrl = getIntent().getDataString(); 
			            } else if (null != getIntent().getData()) {
			            	mUrl = getIntent().getData().toString();
			            } else if (null != getIntent().getExtras().getString(Intent.EXTRA_TEXT)) {
			            	mUrl = getIntent().getExtras().getString(Intent.EXTRA_TEXT); 
			            }
		            }
		        } catch (Exception e) {
		        }
		     } else {
		        	// On recreation no URL is picked up again; only the global parameters are set
		        	// once more.
		        	ComHimawari.SetGlobalParam(mActivity);
		     }

		   

		// With a URL, the directories are created here so the download started by code 1000 has a
		// place to write.
		if (mUrl != null) {
			// ディレクトリ生成とグローバル変数設定
			ComHimawari.SetGlobalParam(mActivity);
			
			// ディレクトリ生成
			ComUtil.MakeDirs();
			
			ComHimawari.MakeDir();

		}
		// 編集完了ボタンのクリックイベントを設定
		mButtonEdit.setOnClickListener(this);

		// ソートボタンのクリックイベントを設定
        mButtonSort.setOnClickListener(this);
		mButtonShelf.setOnClickListener(this);
		// The subclass prepares its remaining controls after the sort and shelf listeners are
		// attached.
		CtlButtonPrepare();
				

        // ヘルプボタンのクリックイベントを設定
        mButtonHelp.setOnClickListener(this);
        

        // 目次タブのクリックイベントを設定
        mButtonFragTOC.setOnClickListener(this);
        
 		// 出版情報タブのクリックイベントを設定
       mButtonFragPUB.setOnClickListener(this);

        // 閲覧ボタンのクリックイベントを設定
       mButtonFragREAD.setOnClickListener(this);
       
        // フォント追加用
        mAddFonts = new ComAddFonts(this, mHandler);
        
        // A non-empty pending font-pack update name raises mFontPackUpdFlg, which later posts
        // 11011 once.
        if (!mLGL.getFongPackUpdatePkg().isEmpty()) {
        	mFontPackUpdFlg = true;
        }

        // 脚注ポップアップ画面の設定
        mPopupNoteView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_note, null);
        mPopupNoteView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mPopupViewN = mPopupNoteView.findViewById(R.id.Dialog_note_LL001);
        mNoteLinear = (LinearLayout) mPopupNoteView.findViewById(R.id.Dialog_note_LL011);
        // The window is built around the inner layout, then its content is replaced with the full
        // inflated view and sized to fill the parent; showAtLocation later anchors on mPopupViewN.
        mPopupNoteWindow = new PopupWindow(mPopupViewN);

        mPopupNoteWindow.setContentView(mPopupNoteView);
        mPopupNoteWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mPopupNoteWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        mNoteWebView = (WebView) mPopupNoteView.findViewById(R.id.Dialog_note_WV01);
		// 閉じるボタン
        mNoteCloseButton = (ImageButton) mPopupNoteView.findViewById(R.id.Dialog_note_BT01);

        mNoteTitleText = (TextView) mPopupNoteView.findViewById(R.id.Dialog_note_TX01);
        
        // The popup's close button is handled by the Dialog_note_BT01 case of onClick.
        mNoteCloseButton.setOnClickListener(this);
        
		// ヘルプの準備
        mHelp = new ComHelp(this, this, mHandler);
        
        // ヘルプの為の設定情報の取得
        config = mDb.sel_Config02(db,ComHimawari.PARAM_ID_H_MANAGER);
        // Two bits of the manager-help config value decide auto help: if 0x1 is clear mHelpFlg is
        // set, else if 0x10 is clear mHelp2Flg is set, so at most one is raised. For example, 0x01
        // gives configFlg 1 and configFlg2 0, so only mHelp2Flg; 0x11 raises neither.
        int configFlg = (config.getParamInt() & 0x00000001);
        int configFlg2 = (config.getParamInt() & 0x00000010);

        if (configFlg == 0) {
            mHelpFlg = true;
        } else if (configFlg2 == 0) {
	        mHelp2Flg = true;
        }
        
        helpItem = mHelp.getHelpData(9000,1);
        
        // The help button is hidden when help id 9000 branch 1 has no file name, since it would
        // open that entry.
        if(helpItem.getFileName().equals("")) {
        	mButtonHelp.setVisibility(View.GONE);
        }
        
        // 表示準備
        // 対象データがない場合
        mEmptyText.setText(
        		getString(R.string.ActEpubList_9001)+ Com.BR
        		+getString(R.string.ActEpubList_9002)+ Com.BR + Com.BR
        		+getString(R.string.ActEpubList_9003)+ Com.BR
        		+getString(R.string.ActEpubList_9004)+ Com.BR + Com.BR
        		+getString(R.string.ActEpubList_9005)
        );
        // While the adapter has no rows, the ListView shows the multi-line text set above instead.
        mBookListView.setEmptyView(mEmptyText);

		
		//  リスト表示準備
		mMsg.obj = 10004;
		// Posting instead of calling lets onCreate finish first; 10004 goes to ProcessListInit.
		mHandler.sendMessage(mMsg);
		
		// 広告の準備処理
		AdPrepare();

		mFragmentArea = (LinearLayout)findViewById(R.id.EpubListFragment);
		if(!mFragmentMode) {
			mFragmentArea.setVisibility(View.GONE);
		} else {
	        // Fragmentリスト一覧生成;
			mFGL.setTOC(new ArrayList <Item_Contents>());
			// The first pane content is a contents fragment over an empty list, added under
			// mFragmentTag so removeFragmentAll can find it later.
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			FragEpubDesc_TOCF fragmentTOC = new FragEpubDesc_TOCF();

			fragmentTransaction.add(R.id.container, fragmentTOC,mFragmentTag);
			fragmentTransaction.commit();
			
			// The tabs and the read button stay disabled until a book is selected.
			mTextFragTitle.setText("");
			mButtonFragTOC.setChecked(false);
			mButtonFragTOC.setClickable(false);
			mButtonFragPUB.setChecked(false);
			mButtonFragPUB.setClickable(false);
			mButtonFragREAD.setEnabled(false);

	    	// Phones get 14-size text on the pane title and buttons; tablets keep the layout
	    	// sizes.
	    	if(!getResources().getBoolean(R.bool.is_tablet)){
				mTextFragTitle.setTextSize(14);
				mButtonFragTOC.setTextSize(14);
				mButtonFragPUB.setTextSize(14);
				mButtonFragREAD.setTextSize(14);
	    	}

			Configuration dispConfig = getResources().getConfiguration();
			// The pane shows only in landscape; afterwards onConfigurationChanged toggles it.
			if(dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mFragmentArea.setVisibility(View.VISIBLE);
	        } else {
	        	mFragmentArea.setVisibility(View.GONE);
	        }			
		}
	}

    //　再表示
	@Override
	public void onRestart() {
		super.onRestart();
		ProcessAdRestart();
	}
	
    //　終了
	@Override
	protected void onDestroy() {
		
		// Ads and help are closed before the database, and mDb must not be used after this.
		ProcessAdStop();
		mHelp.ProcessCloseHelp();
		mDb.close();
		super.onDestroy();
	}

    //　停止
	@Override
	protected void onPause() {
		ProcessAdStop();
		super.onPause();
	}

	// 復帰のときの処理
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Request code 400 is the reader's return; every other return is routed by resultCode, which
	 * the shelf and settings screens set. Branches that break set mMsg.obj for the single
	 * sendMessage at the end, and branches that return send nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		String[] element1, element2;
		mMsg = new Message();
		// Reset so the pane can redraw on the next rotation; it was cleared before the reader was
		// launched from portrait or the pane.
		mFragmentUpdate = true;
		switch (requestCode){
		// 電子書籍閲覧画面からの復帰
		case 400:
			
			// Finds the contents row of the page last read by comparing the file part before '#'.
			// For example, current "text/ch2.xhtml#p5" against entries "text/ch1.xhtml" and
			// "text/ch2.xhtml#s1" matches at i = 1, so ListNo becomes 2; with no match it stays 1.
			if (mFragmentMode && mVGL.getTOC() != null && mVGL.getCurrentFile() != null) {
				Configuration dispConfig;
				// 同じ記事であれば目次のListNoを復元する。
				try {
					element1 = mVGL.getCurrentFile().split("#");
					int newNo = 1;
					for(int i = 0; i < mVGL.getTOC().size(); i++) {
						Item_Contents item = mVGL.getTOC().get(i);
						element2 = item.getFile().split("#");
						if(element1[0].equals(element2[0].toString())) {
							newNo = i+1;
							break;
						}
					}
					mFGL.setListNo(newNo);

					dispConfig = getResources().getConfiguration();
					// The pane is refreshed through 10125 (ProcessFragment) only in landscape, and
					// the read button gets the resume label.
					if(dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

						mFragmentArea.setVisibility(View.VISIBLE);
						mButtonFragREAD.setText(getString(R.string.ActEpubList_1008));
					
						mMsg = new Message();
						mMsg.obj = 10125;
						mHandler.sendMessage(mMsg);
					}
				} catch (Exception e) {
				}
			}


			// カバーリスト表示
			mGetCoverTaskStopFlg = false;
			// Opening a book stopped cover loading; the flag is cleared and 10119 restarts it if
			// ListGlobal still holds covers.
			mMsg = new Message();
			mMsg.obj = 10119;
			mHandler.sendMessage(mMsg);
			break;
		default:
			switch (resultCode) {
			// A cancel only resets the global message id, and nothing is redrawn.
			case 2:
				// キャンセル
				mGL.setMsgId(2);
				return;
			// Return after a book moved to another shelf: the scroll position is saved, the row at
			// mPosition (set by the move-mode click) is dropped, and 2102 redraws. 9000 restarts
			// the activity instead when the position is past the end or the list is left empty.
			case 10102:
				// 再表示用処理開始
				mGL.setMsgId(2);
				
		        // 最終閲覧ポジション保存
		        mListPosition = mBookListView.getFirstVisiblePosition();

		        // 最終閲覧ポジション保存
		  		mListPositionY = mBookListView.getChildAt(0).getTop();
		        
				//　該当アイテムをリストから削除
		        
		        if (mPosition >= mEpubs.size()) {
		        	// 該当アイテムがない場合は再表示しない
		        	mMsg.obj = 9000;
		            break;
		        }

				ItemEpubList currentItem = mAdapter.getItem(mPosition);
				
				mEpubs.remove(mPosition);
				// リストから削除
				mAdapter.remove(currentItem);
				
				if (mEpubs.size() == 0) {
					// 該当アイテムがない場合は再表示しない
		        	mMsg.obj = 9000;
		            break;
				}
				// 再表示
				mMsg.obj = 2102;
	            break;
			// A default font change regenerates the default font CSS only, without redrawing the
			// list.
			case 4009:
				// デフォルトフォント変更対応
				ComHimawari.MakeDefaultFontCSS(mActivity, mVGL.getFontName());
				return;
			// After a settings change the pane is reset to an empty contents view, the cover task
			// is cancelled, covers are cleared, and the list is emptied before 2001 reloads the
			// shelf.
			case 9000:
				// 設定変更あり？
				if(mFragmentMode) {

					// Fragmentリスト一覧生成;
					mFGL.setTOC(new ArrayList <Item_Contents>());
					removeFragmentAll();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					FragEpubDesc_TOCF fragmentTOC = new FragEpubDesc_TOCF();
		
					fragmentTransaction.add(R.id.container, fragmentTOC,mFragmentTag);
					fragmentTransaction.commit();
		
					mTextFragTitle.setText("");
					mButtonFragREAD.setText(getString(R.string.ActEpubList_1007));
					mButtonFragTOC.setChecked(false);
					mButtonFragTOC.setClickable(false);
					mButtonFragPUB.setChecked(false);
					mButtonFragPUB.setClickable(false);
					mButtonFragREAD.setEnabled(false);
					mItem = null;
				}

				// 　リスト生成
				ArrayList<ItemEpubList> tmpList = new ArrayList<ItemEpubList>();

				if(mGetCoverTask != null) {
					mGetCoverTask.cancel(true);
					mGetCoverTask = null;
				}

				// ListGlobalのカバーリストクリア
				mLGL.removeCoverListItem();
				
				// リプレースメッセージ
				mGL.setMsgId(10103);

				// Listビューの元データをクリア
				for (int i=0,num=mAdapter.getCount();i<num;i++) {
					ItemEpubList item = mAdapter.getItem(i);
					tmpList.add(item);
				}
				for (int i=0,num=tmpList.size();i<num;i++) {
					ItemEpubList item = tmpList.get(i);
					mAdapter.remove(item);
				}

				mMsg.obj = 2001;
				break;
			// A shelf change only refreshes the label from ListGlobal's current shelf position.
			case 10104:
				// 表示中の書棚名を更新
				ItemShelfList currentShelf = mLGL.getShelfList().get(mLGL.getPosition());
				mShelfText.setText(currentShelf.getTitle());
				return;
			// The three font returns each update the font-pack config after setting their own flag
			// (none for 10015), then post 11011.
			case 11012:
				// フォント追加
				mAddFonts.setFontAddFlg(true);
				mAddFonts.updateFontPackConfig();
				mMsg.obj = 11011;
				break;
			case 10015:
				// フォント追加(パッケージアップデートで追加されたフォントを追加)
				mAddFonts.updateFontPackConfig();
				mMsg.obj = 11011;
				break;
			case 10013:
				// フォントアップデート
				mAddFonts.setFontUpdateFlg(true);
				mAddFonts.updateFontPackConfig();
				mMsg.obj = 11011;
				break;
			default:
				break;
			}
			mHandler.sendMessage(mMsg);
			break;
		}
	}
	
	/**
	 * mItem and mPosition are set before any branch because ProcessBookDelete, the 10102 return,
	 * clickFragBtn3 and ProcessForceRead read them later. Delete mode asks for confirmation and
	 * posts 9002; move mode hands the book to ActShelfList; otherwise the book opens if it has a
	 * title and its file exists.
	 */
	protected void epubListItemClick(View v, int position, long id) {
		// リストから対象記事の情報を取得
		ItemEpubList epub = mEpubs.get(position);
		
		mItem = mEpubs.get(position);

		// 対象のポジションを保存しておく
		mPosition = position;
				
		if (mDelMode) {
		// 削除ループ
			// 対象データを削除
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(epub.getTitle()+ getString(R.string.Com_7001));         
			alert.setPositiveButton(getString(R.string.Com_0001),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					mMsg = new Message();
					mMsg.obj = 9002;
					mHandler.sendMessage(mMsg);

					return;  // 終了
				}
			});
			// Declining clears the selection so no later step acts on it.
			alert.setNegativeButton(getString(R.string.Com_0002), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						// 回収
						mItem = null;
					
				}
			});
			alert.show();
      
		} else if (mMoveMode) {
		// 移動ループ
			// 移動対象の書籍情報を設定
			mGL.setMsgId(10102);
			
			// ActShelfList reads the book from ListGlobal; request code 0 sends its result through
			// the resultCode switch, such as 10102.
			mLGL.setEpubInfo(mItem);

			Intent intent5 = new Intent(getApplication(), ActShelfList.class);
			startActivityForResult(intent5,0);
		} else if(epub.getTitle() == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(R.string.app_name);
	        alert.setMessage(getString(R.string.ActEpubList_9006));
	        alert.setPositiveButton("OK", null);
	        final AlertDialog alertDialog = alert.create();
	        alertDialog.show();			
		} else {
			File tempItem = new File(mGL.getEPubDir()+epub.getFName());

			// The list can outlive the file on disk, so existence is checked before the reader
			// state is set up.
			if (!tempItem.exists()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(getString(R.string.ActEpubList_9001));
				alert.setPositiveButton("OK", null);
				final AlertDialog alertDialog = alert.create();
				alertDialog.show();
			} else {
		
				// Cover loading is stopped first: the flag keeps 10119 from restarting it, and the
				// batch in progress goes back to ListGlobal so its covers can be fetched after the
				// reader returns.
				mGetCoverTaskStopFlg = true;
				
				if (mGetCoverTask != null) mGetCoverTask.cancel(true);
				
				if (mBackupCoverList != null) {
					// カバーリストアイテムを戻す(取得途中での終了対応)
					mLGL.addCoverListItem(mBackupCoverList);
				}

				// 表示処理開始
				String filePreffix = FileUtil.getPreffix(epub.getFName().toString());
				// The reader reads these globals. Its working directory is root dir, EPub cache
				// dir, FileUtil.getPreffix of the file name, a slash and the book's content root.
				mGL.setActId(400);
				mGL.setMsgId(4001);
				mGL.setContentRoot(epub.getContentRoot());
				mGL.setContentOPF(epub.getContentOPF());
				mGL.setFixedFlg(epub.getFixedFlg());
				mVGL.setCurrentDir(mGL.getRootDir()+mGL.getEPubCacheDir()+filePreffix+"/"+epub.getContentRoot());
				mVGL.setCurrentName(epub.getFName());

				// 表示位置の初期化
				mVGL.setCurrentListNo(0);
				mVGL.setCurrentTocNo(0);
				mVGL.setCurrentAnchorName(null);

				mVGL.setPageDirection(0); // 初期化のために常に0
				mVGL.setDocType(0);
				mVGL.setTTSContinue(false);	// TTS継続フラグの初期化
				
				// Without the pane the reader opens at once; request code 400 makes
				// onActivityResult restore the contents row and covers.
				if(!mFragmentMode) {
					Intent intent = new Intent(this, ActEpubView.class);
					intent.putExtra("TITLE", epub.getTitle());
					startActivityForResult(intent, 400);
				} else {
					// Fragment表示用のePub情報を取得
			    	getPubData();

					// In landscape the pane shows the tab chosen last, and the read button label
					// depends on whether the book's cache dir holds config.txt. In portrait the
					// reader opens directly, and mFragmentUpdate is cleared so a rotation before
					// the reader returns does not redraw the pane.
					Configuration dispConfig = getResources().getConfiguration();
					if(dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(mFragmentTubMode == 0) {
							clickFragBtn1();
						} else {
							clickFragBtn2();
						}
						if(FileUtil.ChkFile(mVGL.getCurrentDir()+"/config.txt")) {
							mButtonFragREAD.setText(getString(R.string.ActEpubList_1008));
						} else {
							mButtonFragREAD.setText(getString(R.string.ActEpubList_1007));
						}
						
					} else {
						// 前回の情報が変更されるのを抑える処理を
						// 表示が走った後で戻ってきた後に実行させたい為の設定
						mFragmentUpdate = false;
						Intent intent = new Intent(this, ActEpubView.class);
						intent.putExtra("TITLE", epub.getTitle());
						startActivityForResult(intent, 400);
					}
					
				}

			}
		}
	}

	/**
	 * Applies only in fragment mode: portrait hides the pane, and landscape shows it unless
	 * mFragmentUpdate was cleared. With no selected book the tabs are disabled; otherwise the
	 * current tab is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        if(mFragmentMode) {
    		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
    			mFragmentArea.setVisibility(View.GONE);
    		} else {
    			if (mFragmentUpdate) {
        			mFragmentArea.setVisibility(View.VISIBLE);
        			if (mItem == null) {
    					mButtonFragTOC.setChecked(false);
    					mButtonFragTOC.setClickable(false);
    					mButtonFragPUB.setChecked(false);
    					mButtonFragPUB.setClickable(false);
    					mButtonFragREAD.setEnabled(false);
        			} else {
        				// Fragmentの高さ有りきの処理をしているので、
        				// ここの位置で再度呼ばないとFragmentの再表示でwebViewに表示しているものが表示されない
						// Fragmentタイトル再表示
						mTextFragTitle.setText("");
						if(mFragmentTubMode == 0) {
							clickFragBtn1();
						} else {
							clickFragBtn2();
						}
        			}
    			}
    		}
        }
	}
	
	/**
	 * 自分自身からのイベントメッセージ解釈
	 */
	private void AnalyzeMsg(Message msg){
		// msg.obj is turned into an int through toString, so a null or non-numeric obj is dropped
		// silently. ComAddFonts and then ComHelp get the first chance; the switch handles the
		// rest, and any code no handler recognises shows the generic error dialog. Codes such as
		// 10114, 11001 and 11011 have no case here and rely on the two add-on handlers.
		int MsgCode;
		try {
			MsgCode = Integer.parseInt(msg.obj.toString());
		} catch (Exception e) {
			return;
		}
		
		// アドオン共通のメッセージ処理を先に行う
		if (mAddFonts.addFontHandler(msg)) return;
		
		if (mHelp.addHelpHandler(msg)) {
			// When help consumes its close code 10116, any pending font step is posted right away,
			// just as in ProcessHelpClose.
			if (MsgCode == 10116) {
		        if (mAddFontsFlg) {
		            // フォント追加処理
		        	mAddFontsFlg = false;
		        	Message msg1 = new Message();
		 	       	msg1.obj = 11001;
		        	mHandler.sendMessage(msg1);
		        }				
		        if (mFontPackUpdFlg) {
		            // フォントアップデート処理
		        	mFontPackUpdFlg = false;
		        	Message msg1 = new Message();
		 	       	msg1.obj = 11011;
		        	mHandler.sendMessage(msg1);
		        }				
			}
			return;
		}
		    	
		switch (MsgCode) {
		case 1000:
			ProcessDownload();
			break;
		case 1001:
			ProcessDownloadSuccess();
			break;
		case 1002:
			ProcessDownloadFailure();
			break;
		case 1003:
			ProcessDownloadTimeout();
			break;
		case 1200:
			ProcessAuth();
			break;
		case 2001:
			ProcessTask();
			break;
		case 2101:
			ProcessSetShelfList();
			break;
		case 2102:
			ProcessSetShelfListEnd();
			break;
		case 9000:
			ProcessRefrash();
			break;
		case 9002:
			ProcessBookDelete();
			break;
		case 10000:
			ProcessAdStart();
			break;
		case 10002:
			ProcessBookSort();
			break;
		case 10004:
			ProcessListInit();
			break;
		case 10103:
			ProcessSetShelfListUpdate();
			break;
		case 10105:
			ProcessShelfBackup();
			break;
		case 10106:
			ProcessShelfRestore();
			break;
		case 10107:
			ProcessFunctionList();
			break;
		case 10110:
			ProcessOpenFootNote();
			break;
		case 10111:
			ProcessConfigGeneral();
			break;
		case 10116:
			ProcessHelpClose();
			break;
		case 10118:
			ProcessCoverListAdd();
			break;
		case 10119:
			ProcessCoverListChk();
			break;
		case 10120:
			ProcessForceRead();
			break;
		case 10121:
			ProcessVersion();
			break;
		case 10125:
			ProcessFragment();
			break;
		case 11004:
			ProcessAgreement();
			break;
		default:
			// Reached by any code without a case that neither add-on consumed, so a new message
			// code needs a case added here.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(R.string.app_name);
	        alert.setMessage(getString(R.string.Com_9001));
	        alert.setPositiveButton("OK", null);
	        final AlertDialog alertDialog = alert.create();
	        alertDialog.show();
	        break;
		}
	}

	/**
	 * 初期画面(EpubList)の表示準備
	 */
	private void ProcessListInit() {

		// データ取得を開始
		mMsg = new Message();
		// With no URL the shelf list loads (2001); otherwise the download starts (1000), and the
		// list is reloaded when it finishes.
		if (null == mUrl) {
			// 本棚からの一覧取得処理へ
			mMsg.obj = 2001;
		} else {
			// URL指定がある場合 
			// ダウンロードを開始
			mMsg.obj = 1000; 
		}
		mHandler.sendMessage(mMsg);
	}
	
	/**
	 * 本棚からの一覧取得処理
	 */
	private void ProcessTask() {
		
		// 2001 only forwards to 2101, so the settings return and the initial load share the same
		// shelf reload.
		mMsg = new Message();
		mMsg.obj = 2101;
		mHandler.sendMessage(mMsg);
	}
	
	/**
	 * ダウンロード開始処理
	 */
	private void ProcessDownload() {
        
		// ダウンロード処理スレッドを起動＆開始
		mDownloadTask = new TaskEpubDownload((ActEpubList) mActivity, mHandler);
		// The cast needs the running activity to be the ActEpubList subclass; the task reports
		// back through mHandler.
		mDownloadTask.execute(mUrl);
	}

	/**
	 * ダウンロードができたときの処理
	 */
	private void ProcessDownloadSuccess() {
		
		//スレッド停止
		mDownloadTask.setStopFlg(true);
		String title = "";
		// The reluctant pattern removes every segment up to and including each slash, leaving the
		// last path part. For example, "x/y/Book%201.epub" becomes "Book%201.epub", decodes to
		// "Book 1.epub", and baseName returns it unchanged before getPreffix.
		Pattern p = Pattern.compile("(.+?)/");
		Matcher m = p.matcher(mUrl);
		title = m.replaceAll("");
		
		String file = FileUtil.getPreffix(baseName(URLDecoder.decode(title)));

		// ファイル名で保存された表紙JPGキャッシュファイルを削除
		FileUtil.DelFile(mGL.getRootDir() + mGL.getRssCacheDir() +"/"+ file+".jpg");
		// Both cached cover images stored under that name are deleted, so the list does not show
		// covers cached under the same name.
		FileUtil.DelFile(mGL.getRootDir() + mGL.getRssCacheDir() +"/"+ file + "_d.jpg");
		
		//　リスト表示を開始
		mMsg = new Message();
		mMsg.obj = 2101;
		mHandler.sendMessage(mMsg);

	}
	
	/**
	 * ダウンロードが失敗したときの処理
	 */
	private void ProcessDownloadFailure() {
		// スレッド停止
		mDownloadTask.setStopFlg(true);
		
		// リストに遷移
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(getString(R.string.ActEpubList_9007));
		// OK reloads the shelf list, and the key listener below consumes back and search so they
		// do not dismiss the dialog.
		alert.setPositiveButton(android.R.string.ok, 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//	リスト表示を開始
				mMsg = new Message();
				mMsg.obj = 2101;
				mHandler.sendMessage(mMsg);
			}
		});
		final AlertDialog alertDialog = alert.create();
		// 検索キー・戻るキーを無効にする
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning true consumes the key; any other key is passed on.
				if (KeyEvent.KEYCODE_SEARCH == keyCode ||
						KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return(false);
			}
		});
		alertDialog.show();
	}

	/**
	 * ダウンロードがタイムアウトしたときの処理
	 */
	private void ProcessDownloadTimeout() {
		// リストに遷移
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(getString(R.string.ActEpubList_9008));
		// Same flow as the failure dialog, with the timeout message.
		alert.setPositiveButton(android.R.string.ok, 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//	リスト表示を開始
				mMsg = new Message();
				mMsg.obj = 2101;
				mHandler.sendMessage(mMsg);
			}
		});
		final AlertDialog alertDialog = alert.create();
		// 検索キー・戻るキーを無効にする
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (KeyEvent.KEYCODE_SEARCH == keyCode ||
						KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return(false);
			}
		});
		alertDialog.show();
	}
	
	/**
	 * タスク手配時の処理
	 */
	private void ProcessSetShelfList() {
		// 表示中の書棚名を表示
		ItemShelfList shelf = mLGL.getShelfList().get(mLGL.getPosition());
		// The label shows the shelf at ListGlobal's current position, which must index a shelf in
		// the list.
		mShelfText.setText(shelf.getTitle());

		mGL.setLockKey("");
		// ListGlobalのカバーリストクリア
		mLGL.removeCoverListItem();

		// エントリー取得を開始
		mLTask = new TaskEpubList((ActEpubList)mActivity, mAdapter, mHandler);
		// The task fills mAdapter and reports back through mHandler.
		mLTask.execute();
	}


	/**
	 * エントリー更新完了時処理
	 */
	private void ProcessSetShelfListEnd() {
		// At most one queued prompt is posted, in order: first help, second help, update note,
		// font add, font update. 10002 is posted after it, so the queue runs the prompt first,
		// then the sort and display.
		if (mHelpFlg) {
			mHelpFlg = false;
			// ヘルプを表示
			mHelp.setHelpId(9000);
			mHelp.setHelpBranch(1);
			Message msg = new Message();
		   	msg.obj = 10114;
			mHandler.sendMessage(msg);
		} else if (mHelp2Flg) {
			mHelp2Flg = false;
			mHelp.setHelpId(9000);
			mHelp.setHelpBranch(16);
			Message msg = new Message();
		   	msg.obj = 10114;
			mHandler.sendMessage(msg);
		} else if (mVGL.getUpdateNoteFlg()) {
	        // 注意文の表示
        	mVGL.setUpdateNoteFlg(false);
        	Message msg = new Message();
       		msg.obj = 10110;
        	mHandler.sendMessage(msg);
		} else if (mAddFontsFlg) {
            // フォント追加処理
        	mAddFontsFlg = false;
        	Message msg = new Message();
       		msg.obj = 11001;
        	mHandler.sendMessage(msg);
        } else if (mFontPackUpdFlg) {
            // フォントアップデート処理
        	mFontPackUpdFlg = false;
        	Message msg = new Message();
       		msg.obj = 11011;
        	mHandler.sendMessage(msg);
        } 
		
		//　リスト生成完了を開始
		mMsg = new Message();
		mMsg.obj = 10002;
		mHandler.sendMessage(mMsg);
	}

	/**
	 * エントリー更新完了時処理(書棚移動用)
	 */
	private void ProcessSetShelfListUpdate() {
		// 書棚移動から戻ってきたとき
		if (mLTask != null) {
			// 表示中の書棚を取得
			ItemShelfList shelf = mLGL.getShelfList().get(mLGL.getPosition());
			// Only when a list task has run: mEpubs is taken from the task, and each entry is
			// added to the adapter as a new ItemEpubList copy.
			mShelfText.setText(shelf.getTitle());
			
			// 表示リストを取得
			mEpubs = mLTask.getEpubItems();
	
			// ListItem件数
			int rsscnt = mEpubs.size();
	
			// ListGlobalのカバーリストクリア
			mLGL.removeCoverListItem();
	
			mGL.setLockKey("");
							
			//リスト表示処理
			for ( int i=0; i<rsscnt; i++ ) {
				ItemEpubList site = mEpubs.get(i);
				
				ItemEpubList currentItem = new ItemEpubList();
				currentItem.setTitle(site.getTitle());
				currentItem.setFName(site.getFName());
				currentItem.setDate(site.getDate());
				currentItem.setCreator(site.getCreator());
				currentItem.setContentRoot(site.getContentRoot());
				currentItem.setContentOPF(site.getContentOPF());
				currentItem.setFixedFlg(site.getFixedFlg());					
				mAdapter.add(currentItem);
			}
			
			//　リスト生成完了を開始
			mMsg = new Message();
			mMsg.obj = 10002;
			mHandler.sendMessage(mMsg);
		}
	}
	
	/**
	 * リスト再表示処理
	 */
	private void ProcessRefrash() {
		// Restarts the screen: the new intent has no action, data or extras, so onCreate's lookup
		// throws, mUrl stays null and the shelf is listed again.
		Intent i = new Intent(getApplication(), ActEpubList.class);
		startActivity(i);
		finish();  
        
	}
	
	
	/**
	 * 対象記事の削除処理
	 */
	private void ProcessBookDelete() {
		final String jpgfile,dummyjpgfile;

		// Deletes the book file, both cached covers and its database cache row, then drops the row
		// at mPosition. The notice dialog does not block, so the list updates behind it.
		if (mItem != null) {

			String extFile = FileUtil.getPreffix(mItem.getFName());
			
			jpgfile = extFile+ ".jpg";
			dummyjpgfile = extFile+ "_d.jpg";
			
			// ファイルを削除
			FileUtil.DelFile(mGL.getEPubDir() + "/" + mItem.getFName());
			
			// キャッシュされている表紙ファイルを削除
			FileUtil.DelFile(mGL.getRootDir() + mGL.getRssCacheDir() + "/" + jpgfile);
			FileUtil.DelFile(mGL.getRootDir() + mGL.getRssCacheDir() + "/" + dummyjpgfile);

			// メッセージ表示
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(mItem.getTitle()+getString(R.string.ActEpubList_0001));
			alert.setPositiveButton("OK", null);
			final AlertDialog alertDialog = alert.create();
			alertDialog.show();

	        // 最終閲覧ポジション保存
	        mListPosition = mBookListView.getFirstVisiblePosition();

	        // 最終閲覧ポジション保存
	  		mListPositionY = mBookListView.getChildAt(0).getTop();
        
			//　該当アイテムをリストから削除		
			ItemEpubList currentItem = mAdapter.getItem(mPosition);
			
			mEpubs.remove(mPosition);
			// リストから削除
			mAdapter.remove(currentItem);
						
			SQLiteDatabase db = mDb.getWritableDatabase();
			mDb.del_cacheEpub01(db, mItem.getFName());
						
			// With the list emptied, the saved scroll position is reset to the top.
			if (mEpubs.size() == 0) {
				// 該当アイテムがない場合は再表示しない
				mListPosition = 0;
				mListPositionY = 0;
			}
			// 再表示
	        mMsg = new Message();
	        mMsg.obj = 2102;
	        mHandler.sendMessage(mMsg);
	        
		}
	}
	
	/**
	 * 並び替え処理
	 */
	private void ProcessBookSort() {
		
		//　並び替えを実行
		int epubcnt = mEpubs.size();
		 
		// Sorts by mSort, then rebuilds the adapter from copies, so adapter rows never share
		// objects with mEpubs.
		mEpubs = ComHimawari.SortEpubList(mEpubs, mSort);
		
		// ListGlobalのカバーリストクリア
		mGL.setLockKey("");
		mLGL.removeCoverListItem();
		mAdapter.clear();
		
		// Only on the first sort after onCreate: entries whose file is gone are removed from the
		// list and the database cache. The loop runs backward so a removal cannot shift entries
		// not yet visited, and the count is then recomputed.
		if (mListCheckFlg) {
	        SQLiteDatabase db = mDb.getWritableDatabase();
			mListCheckFlg = false;    	
	        for (int i = epubcnt - 1; i >= 0; i--) {
	        	ItemEpubList epub = mEpubs.get(i);
				File tempItem = new File(mGL.getEPubDir()+epub.getFName());
				if (!tempItem.exists()) {
					mDb.del_cacheEpub01(db, epub.getFName());
					mEpubs.remove(epub);
				}
	        }
	        
	        epubcnt = mEpubs.size();
		}
		
		//　リスト表示
		for (int i = 0; i < epubcnt; i++) {
			ItemEpubList epub = mEpubs.get(i);
				
			ItemEpubList currentItem = new ItemEpubList();
			currentItem.setTitle(epub.getTitle());
			currentItem.setFName(epub.getFName());
			currentItem.setDate(epub.getDate());
			currentItem.setCreator(epub.getCreator());
			currentItem.setContentRoot(epub.getContentRoot());
			currentItem.setContentOPF(epub.getContentOPF());
			currentItem.setFixedFlg(epub.getFixedFlg());
			currentItem.setPubDate(epub.getPubDate());
			mAdapter.add(currentItem);
		}
		
		mAdapter.notifyDataSetChanged();

		// Restores the saved scroll position: for example, 12 and -40 put row 12 with its top 40
		// px above the list's top. The values are then zeroed, so the next sort starts at the top
		// unless a position is saved again.
		mBookListView.setSelectionFromTop(mListPosition, mListPositionY);
		
		mListPosition = 0;
		mListPositionY = 0;
	}

	/**
	 * 本棚バックアップ(XMLに出力)処理
	 */
	private void ProcessShelfBackup() {
		// バックアップ(XMLに出力)
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The message reports whether both XML files were written.
		if(saveShelf()) {
			alert.setMessage(getString(R.string.ActEpubList_9009));
		} else {
			alert.setMessage(getString(R.string.ActEpubList_9010));
		}
		alert.setTitle(R.string.app_name);         
		alert.setPositiveButton("OK", null);
		final AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}


	/**
	 * 本棚復元(XMLの読み込みで復元)処理
	 */
	private void ProcessShelfRestore() {
		// 復元(XMLの読み込みで復元)

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(getString(R.string.ActEpubList_7001));
		alert.setPositiveButton(getString(R.string.Com_0001), 
		// ok をおした時
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// 本棚バックアップからの復元処理の本体
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				// Restoring rewrites shelf and book rows, so it runs only after the confirmation.
				if(loadShelf()){
			        alert.setMessage(getString(R.string.ActEpubList_9011));
			        alert.setPositiveButton(android.R.string.ok, 
			     	// start 返し先でリフレッシュする
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				        mGL.setMsgId(2);
				        // The shelf position is reset to 0 because shelf positions change after a
				        // restore; 9000 then restarts the screen.
				        mLGL.setPosition(0);

						mMsg = new Message();
						mMsg.obj = 9000;
						mHandler.sendMessage(mMsg);
					}
			    	});// end for okButton
				} else {
			        alert.setMessage(getString(R.string.ActEpubList_9012));
			        alert.setPositiveButton("OK", null);
				}
				alert.setTitle(R.string.app_name);

				final AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
		});
		alert.setNegativeButton(getString(R.string.Com_0002), 
		// cancel をおした時
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
	 	 });
		alert.show();
       
	}

	/**
     * 設定画面の表示
     */
	private void ProcessConfigGeneral() {

		Intent intent = new Intent(this, ActViewConfig.class);
		startActivity(intent);
	}

	/**
     * 対応機能一覧画面の表示
     */
	private void ProcessFunctionList() {

		Intent intent = new Intent(this, ActSupportFunctionList.class);
		startActivity(intent);
	}
	
	/**
	 * ダウンロードに認証が必要なときの処理
	 */
	private void ProcessAuth() {
		// The first call builds and shows the login dialog. Later calls find mLoginAlert set and
		// ask whether to retry; yes clears it and posts 1200 again, so a fresh login dialog is
		// built.
		if (mLoginAlert != null) {
			// 再認証の確認
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(getString(R.string.ActEpubView_9003));         
			alert.setPositiveButton(getString(R.string.Com_0001),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mLoginAlert = null;
					
					mMsg = new Message();
					mMsg.obj = 1200;
					mHandler.sendMessage(mMsg);
										
					return;  // 終了
				}
			});
			
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					if (KeyEvent.KEYCODE_SEARCH == keyCode ||
							KeyEvent.KEYCODE_BACK == keyCode) {
						return true;
					}
					return(false);
				}
			});
		
			alert.show();			
		} else {
			makeLoginDialog();
			mLoginAlert.show();
			// The fields are cleared after show so a retry does not keep the previous entry.
			mLoginId.setText("");
			mLoginPassword.setText("");
			mLoginId.requestFocus();
		}

	}
	
	/**
	 * 注意文を開く
	 */
	private void ProcessOpenFootNote() {
        // The current build number is stored under PARAM_ID_UPDATENO before the note is shown.
        SQLiteDatabase db = mDb.getWritableDatabase();

        DB_Config config = new DB_Config();
        config.setId(ComHimawari.PARAM_ID_UPDATENO);
        config.setParamInt(mBuildNo);
        mDb.upd_Config01(db, config);

		// アセットから注意文を読み込む
        AssetManager mAse = getResources().getAssets();

        try {
            // The whole asset is read in one call sized by available(); if the asset is missing or
            // unreadable the body becomes empty and no popup is shown.
            InputStream is = mAse.open(getString(R.string.ActEpubList_1101));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            mNoteBody = new String(buffer);
            is.close();
        } catch (FileNotFoundException e) {
            mNoteBody = "";
            return;
        } catch (IOException e) {
            mNoteBody = "";
            return;
        }
        
        mNoteTitle = getString(R.string.ActEpubList_1100);

        int width;
        int height;
        int maxWidth = 400;
        int maxHeight = 600;

    	Configuration dispConfig = getResources().getConfiguration();
        // Landscape takes width from getDpiH and height from getDpiW minus 50; portrait takes
        // height from getDpiH minus 80 and width from getDpiW plus 30. Each is capped at 400 or
        // 600, then multiplied by the scaled density. For example, portrait 360 and 640 at density
        // 2 give width 390 → 780 px and height 560 → 1120 px.
        if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = mGL.getDpiH();
            height = mGL.getDpiW() - 50;

        } else {

            height = mGL.getDpiH() - 80;
            width = mGL.getDpiW() + 30;
        }

        if (width > maxWidth) {
            width = (int) (maxWidth * mGL.getScaledDensity());
            // ScaledDensityを掛けているのは、Linearlayoutへの単位がドット表記であるため
        } else {
            width = (int) (width * mGL.getScaledDensity());
        }
        
		if (height > maxHeight) {
            height = (int) (maxHeight * mGL.getScaledDensity());
            // ScaledDensityを掛けているのは、Linearlayoutへの単位がドット表記であるため
        } else {
            height = (int) (height * mGL.getScaledDensity());
            // ScaledDensityを掛けているのは、Linearlayoutへの単位がドット表記であるため
        }
        
        // 表示領域の大きさを制御
        ViewGroup.LayoutParams param = mNoteLinear.getLayoutParams();
			param.height = height;
			param.width = width;
        mNoteLinear.setLayoutParams(param);
        mNoteViewSettings = mNoteWebView.getSettings();
        mNoteViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The body goes inside one paragraph; with the asset base URL, relative references in the
        // text resolve to the app's assets.
        String html = "<html><head></head><body><p>" + mNoteBody
			+ "</p></body></html>";
		mNoteWebView.loadDataWithBaseURL("file:///android_asset/", html,
                "text/html", "UTF-8", null);

        mNoteTitleText.setText(mNoteTitle);
        
		// The popup opens at the bottom of the screen and is made focusable after it is shown.
		mPopupNoteWindow.showAtLocation(mPopupViewN, Gravity.BOTTOM, 0, 0);
        mPopupNoteWindow.setFocusable(true);

	}
	
    /**
     * ヘルプクローズ時の処理
     */
	private void ProcessHelpClose() {

        // After help closes, any pending font step is posted; both flags can fire in one call.
        if (mAddFontsFlg) {
            // フォント追加処理
        	mAddFontsFlg = false;
        	Message msg = new Message();
       		msg.obj = 11001;
        	mHandler.sendMessage(msg);
        }
        if (mFontPackUpdFlg) {
            // フォントアップデート処理
        	mFontPackUpdFlg = false;
        	Message msg = new Message();
       		msg.obj = 11011;
        	mHandler.sendMessage(msg);
        }

	}

	/**
	 * 利用規約を開く
	 */
	private void ProcessAgreement() {
		// アセットから利用規約を読み込む
        AssetManager mAse = getResources().getAssets();

        try {
            InputStream is = mAse.open(getString(R.string.License_0001));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            mNoteBody = new String(buffer);
            is.close();
        } catch (FileNotFoundException e) {
            mNoteBody = "";
            return;
        } catch (IOException e) {
            mNoteBody = "";
            return;
        }

        // 改行コードをHTMLの改行に変換
        Pattern p = Pattern.compile("\r\n");
        // Only CRLF pairs become HTML breaks, so "a\r\nb" turns into "a<br/>\nb", while a lone LF
        // stays a plain newline that HTML shows as a space.
        mNoteBody = p.matcher(mNoteBody).replaceAll("<br/>\n");

        mNoteTitle = getString(R.string.License_0002);

        int width;
        int height;
        int maxWidth = 400;
        int maxHeight = 600;

    	Configuration dispConfig = getResources().getConfiguration();
        if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = mGL.getDpiH();
            height = mGL.getDpiW() - 50;

        } else {

            height = mGL.getDpiH() - 80;
            width = mGL.getDpiW() + 30;
        }

        // Same capping and density scaling as in ProcessOpenFootNote.
        if (width > maxWidth) {
            width = (int) (maxWidth * mGL.getScaledDensity());
        } else {
            width = (int) (width * mGL.getScaledDensity());
        }
        
		if (height > maxHeight) {
            height = (int) (maxHeight * mGL.getScaledDensity());
        } else {
            height = (int) (height * mGL.getScaledDensity());
        }
        
        // 表示領域の大きさを制御
        ViewGroup.LayoutParams param = mNoteLinear.getLayoutParams();
			param.height = height;
			param.width = width;
        mNoteLinear.setLayoutParams(param);
        mNoteViewSettings = mNoteWebView.getSettings();
        mNoteViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String html = "<html><head></head><body><p>" + mNoteBody
			+ "</p></body></html>";
		mNoteWebView.loadDataWithBaseURL("file:///android_asset/", html,
                "text/html", "UTF-8", null);

        mNoteTitleText.setText(mNoteTitle);
        
		mPopupNoteWindow.showAtLocation(mPopupViewN, Gravity.BOTTOM, 0, 0);
        mPopupNoteWindow.setFocusable(true);

	}
		 
	/**
	 * 本棚リスト情報をcoverItemに補充
	 */
	private void ProcessCoverListAdd() {
		// Only one cover task runs at a time. The batch taken from ListGlobal is kept in
		// mBackupCoverList so epubListItemClick can give it back if reading starts mid-fetch.
		if (mGetCoverTask == null) {
			mBackupCoverList = mLGL.getCoverItem();
			if (mBackupCoverList != null) {
				// スレッドを開始
				mGetCoverTask = new TaskGetCover(this, mHandler, mBackupCoverList);
				mGetCoverTask.execute();
			}
		}
	}

	/**
	 * カバーリストにアイテムがあれば取得処理タスクを起動
	 */
	private void ProcessCoverListChk() {
		// 一旦クリアして画像取得処理を終了させる
		mGetCoverTask = null;
		
		// Clearing the reference lets ProcessCoverListAdd start a new task; 10118 and 10119
		// alternate while ListGlobal has cover items and stopping is not requested.
		if ((mLGL.chkCoverListItem()) && (!mGetCoverTaskStopFlg)) {
			// スレッドを開始
			Message msg = new Message();
			msg.obj = 10118;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 配信状態強制読み込み用処理
	 */
	private void ProcessForceRead() {
		// 配信状態から  強制的に閲覧を開始開始

		mGL.setActId(400);
		// Same reader launch as the pane's read button, but with force start set; mItem must hold
		// the selected book.
		mGL.setMsgId(4001);

		mVGL.setForceStart(true);

		mFragmentUpdate = false;
		Intent intent = new Intent(this, ActEpubView.class);
		intent.putExtra("TITLE", mItem.getTitle());
		startActivityForResult(intent, 400);
	}

	/**
	 * 本アプリのバージョン表示処理
	 */
	private void ProcessVersion() {
		// バージョン情報を表示
		Intent intent = new Intent(this, ActAbout.class);
		startActivity(intent);
	}

	/**
	 * Fragment表示処理用処理
	 */
	private void ProcessFragment() {
		// 目次を表示用処理開始
		if(mFragmentTubMode == 0) {
			// Redraws whichever tab was last chosen; the reader return posts this.
			clickFragBtn1();
		} else {
			clickFragBtn2();
		}
	}

	
    /**
     * 現在のbookshelf情報をXMLに出力
     * @return 処理結果
     */
	private boolean saveShelf() {
		// Writes shelf.xml (id and shelfName per shelf) and books.xml (id and epubFile per row)
		// into the EPub dir. A failure on either returns false, and shelf.xml may already be
		// written when books.xml fails.
		SQLiteDatabase db = mDb.getWritableDatabase();
		ArrayList<DB_ShelfList> shelfList = mDb.sel_ShelfList01(db);
		ArrayList<DB_Shelf> bookList = mDb.sel_Shelf01(db,null);

		XmlSerializer xml= Xml.newSerializer();
		
        // 本棚情報出力
		try {
            final FileOutputStream out = new FileOutputStream(mGL.getEPubDir()+"/shelf.xml");
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);

            // ルート
            xml.startTag("", "Shelf");
            xml.attribute("", "version", "1");
            
            for (int i=0; i < shelfList.size(); i++) {
            	// Shelves with the root flag set are not written.
            	if (!shelfList.get(i).getRootFlg()) {
    	            xml.startTag("", "item");
    	            // id
    	            xml.startTag("", "id");
    	            xml.text(""+shelfList.get(i).getId());
    	            xml.endTag("", "id");
    	                	            
    	            // shelfName
    	            xml.startTag("", "shelfName");
    	            xml.text(shelfList.get(i).getShelfName());
    	            xml.endTag("", "shelfName");
    	                	            
    	            xml.endTag("", "item");
            	}
            	
            }

            xml.endTag("", "Shelf");
            xml.endDocument();
            xml.flush();
            out.close();
        }
		catch(Exception e){
        	return false;
        }

        // 本棚リスト情報出力
		xml= Xml.newSerializer();
		try {
            final FileOutputStream out = new FileOutputStream(mGL.getEPubDir()+"/books.xml");
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);

            // ルート
            xml.startTag("", "Books");
            xml.attribute("", "version", "1");
            
            for (int i=0; i < bookList.size(); i++) {
	            xml.startTag("", "item");
	            // id
	            xml.startTag("", "id");
	            xml.text(""+bookList.get(i).getId());
	            xml.endTag("", "id");
	                	            
	            // epubFile
	            xml.startTag("", "epubFile");
	            xml.text(bookList.get(i).getEpubFile());
	            xml.endTag("", "epubFile");
	                	            
	            xml.endTag("", "item");
	
            	
            }

            xml.endTag("", "Books");
            xml.endDocument();
            xml.flush();
            out.close();
        }
		catch(Exception e){
        	return false;
        }
		return true;
	}
	
    /**
     * XMLからbookshelf情報を復帰
     */
	private boolean loadShelf() {
		
		SQLiteDatabase db = mDb.getWritableDatabase();

		// Both backup files must exist. Both are parsed before the database is touched, so a parse
		// or read error returns false and leaves the tables unchanged.
		if (FileUtil.ChkFile(mGL.getEPubDir()+"/shelf.xml") && 
    			FileUtil.ChkFile(mGL.getEPubDir()+"/books.xml")) {

		
			// 取り込み処理
	        // 本棚分取り込み
			InputStream inStream;
	        DB_Shelf bookItem;
			ParseShelfListXml psl = new ParseShelfListXml();
	        File shelfFile = new File(mGL.getEPubDir()+"/shelf.xml");
	        ArrayList<DB_ShelfList> shelfList;
	        try {
	        	inStream = new FileInputStream(shelfFile);
	        	// Read the XML
	        	shelfList = psl.parse(inStream);
	        	inStream.close();
	        } catch (FileNotFoundException e) {
	   			return false;
			} catch (IOException e1) {
				return false;
			} catch (XmlPullParserException e2) {
				return false;
			}
	        
	        // 書籍分取り込み
	        ParseShelfBookListXml psbl = new ParseShelfBookListXml();
	        ArrayList<DB_Shelf> itemShelf;
	        File bookFile = new File(mGL.getEPubDir()+"/books.xml");
	        try {
	        	inStream = new FileInputStream(bookFile);
	        	// Read the XML
	        	itemShelf = psbl.parse(inStream);
	        	inStream.close();
	        } catch (FileNotFoundException e) {
	   			return false;
			} catch (IOException e1) {
				return false;
			} catch (XmlPullParserException e2) {
				return false;
			}
	        
	        // 本棚情報等を全て消す
	        mDb.del_ShelfList02(db);
	        mDb.del_Shelf03(db);

            // After the wipe, every parsed shelf is inserted again and gets a new id from the
            // database.
            for ( int i=0; i < shelfList.size(); i++) {
            	mDb.ins_ShelfList01(db,shelfList.get(i));
            }

			// 書籍の本棚IDを登録し直した本棚のIDに振り替える
			// 本棚名で対応付ける
			for (int i=0; i<itemShelf.size(); i++) {
				bookItem = itemShelf.get(i);
				
				for (int j=0; j< shelfList.size(); j++) {
					if (bookItem.getId()==shelfList.get(j).getId()){
						long newId = mDb.sel_ShelfList02(db, shelfList.get(j).getShelfName());
						if (newId != -1) itemShelf.get(i).setId(newId);
						break;
					}
				}
			}

			for (int i=0; i< itemShelf.size(); i++) {
				// 書籍の本棚情報を登録
				mDb.ins_Shelf01(db, itemShelf.get(i));
			}
			return true;
		}
		return false;
	}

	/**
     * ログイン情報付きでダウンロード
	 */
	private void tryLogin() {
		// The local file name is derived from mUrl exactly as in ProcessDownloadSuccess, so a
		// retry with credentials writes the same file.
		String id = mLoginId.getText().toString();
		String pass = mLoginPassword.getText().toString();

		Pattern p = Pattern.compile("(.+?)/");
		Matcher m = p.matcher(mUrl);
		String localFile = baseName(URLDecoder.decode(m.replaceAll("")));
		
		ProgressDownload prgDownload = new ProgressDownload(mActivity, 0, R.string.app_name);
		prgDownload.Download(mUrl, mGL.getEPubDir(), localFile, mHandler,id,pass);

	}


	@Override
	public void onClick(View v) {

		Message msg = new Message();
		
		switch (v.getId()) {
		// mNewSort tracks the highlighted choice; only OK copies it to mSort, saves it to
		// PARAM_ID_BOOKSORT and posts 10002. Dismissing the dialog leaves the old order.
		case R.id.btn_sort:
			// ソートダイアログ表示
					mNewSort = mSort;
					AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
					alert.setTitle(R.string.app_name);
			       	alert.setSingleChoiceItems(R.array.epub_sort, mSort, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mNewSort = which;
					}
			
					});
					alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int whichButton) {
			
						mSort = mNewSort;
			
						// 記事一覧ソート順序保存
						SQLiteDatabase db = mDb.getWritableDatabase();
			            DB_Config config = new DB_Config();
			            config.setId(ComHimawari.PARAM_ID_BOOKSORT);
			            config.setParamInt(mSort);
			            mDb.upd_Config01(db, config);
			
			     		mMsg = new Message();
			    		mMsg.obj = 10002;
			    		mHandler.sendMessage(mMsg);					
			     	}
				});
			alert.show();
			break;
		case R.id.btn_shelf:
			Intent intent5 = new Intent(getApplication(), ActShelfList.class);
			// Request code 0 sends the shelf screen's result through the resultCode switch, for
			// example 10104 to update the label.
			startActivityForResult(intent5,0);
			break;
		case R.id.btn_help:
			mHelp.setHelpId(9000);
			mHelp.setHelpBranch(1);
        	// The help button opens help id 9000 branch 1 through message 10114, which has no case
        	// in the switch here.
        	msg.obj = 10114;
        	mHandler.sendMessage(msg);
			break;
		// Leaves delete and move modes and restores the control bar in place of the finish button.
		case R.id.EditEnd:
			mGL.setMsgId(2);
			mDelMode = false;
			mMoveMode = false;

			mControlButtonArea.setVisibility(View.VISIBLE);
			mButtonEdit.setVisibility(View.GONE);

			break;
		// Closing the note popup posts any pending font step, as help close does.
		case R.id.Dialog_note_BT01:
			// 閉じるが押されたときの処理
			mPopupNoteWindow.dismiss();
	        if (mAddFontsFlg) {
	            // フォント追加処理
	        	mAddFontsFlg = false;
	        	Message msg1 = new Message();
	        	msg1.obj = 11001;
	        	mHandler.sendMessage(msg1);
	        }				
	        if (mFontPackUpdFlg) {
	            // フォントアップデート処理
	        	mFontPackUpdFlg = false;
	        	Message msg2 = new Message();
	       		msg2.obj = 11011;
	        	mHandler.sendMessage(msg2);
	        }				
			break;
		case R.id.site_fragBtn1:
	        // Fragmentクリックイベントでの処理
			clickFragBtn1();
			break;
		case R.id.site_fragBtn2:
	        // Fragmentクリックイベントでの処理
			clickFragBtn2();
			break;
		case R.id.site_fragBtn3:
	        // Fragmentクリックイベントでの処理
			clickFragBtn3();
			break;
		}
	}
	

	/**
	 * The handler is stored in the fragment globals before the fragment is made so it can post
	 * messages. The tagged fragment is removed and a new contents fragment added; the selected tab
	 * is made unclickable so tapping it again does nothing.
	 */
	private void clickFragBtn1() {
		
        // FragmentへHandlerを設定
		mFGL.setHandler(mHandler);
		
        // FragmentのTOCを表示
		mFragmentTubMode = 0;
		// fragmentクリア
		removeFragmentAll();		
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		FragEpubDesc_TOCF fragmentTOC = new FragEpubDesc_TOCF();

		fragmentTransaction.remove(fragmentTOC);
		fragmentTransaction.add(R.id.container, fragmentTOC,mFragmentTag);
		fragmentTransaction.commit();
		
		// Fragmentタイトル再表示
		if (mItem != null) {
			mTextFragTitle.setText(mItem.getTitle());
		} else {
			mTextFragTitle.setText("");	
		}
		mButtonFragTOC.setChecked(true);
		mButtonFragTOC.setClickable(false);
		mButtonFragPUB.setChecked(false);
		mButtonFragPUB.setClickable(true);
		mButtonFragREAD.setEnabled(true);

	}
	
	/**
	 * Same steps as clickFragBtn1, showing the publication fragment and reversing the tab states.
	 */
	private void clickFragBtn2() {
		// FragmentのPublicationを表示

		mFGL.setHandler(mHandler);
		mFragmentTubMode = 1;
		// fragmentクリア
		removeFragmentAll();		
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		FragEpubDesc_PublicationF fragmentPub = new FragEpubDesc_PublicationF();
		fragmentTransaction.add(R.id.container, fragmentPub,mFragmentTag);
		fragmentTransaction.commit();
		
		// Fragmentタイトル再表示
		if (mItem != null) {
			mTextFragTitle.setText(mItem.getTitle());
		} else {
			mTextFragTitle.setText("");	
		}
		mButtonFragTOC.setChecked(false);
		mButtonFragTOC.setClickable(true);
		mButtonFragPUB.setChecked(true);
		mButtonFragPUB.setClickable(false);
		mButtonFragREAD.setEnabled(true);

	}

	/**
	 * Opens the reader for mItem from the pane; mFragmentUpdate is cleared until onActivityResult
	 * sets it again.
	 */
	private void clickFragBtn3() {
		// 閲覧画面の表示
		mGL.setActId(400);
		mGL.setMsgId(4001);
		
		mFragmentUpdate = false;
		Intent intent = new Intent(this, ActEpubView.class);
		intent.putExtra("TITLE", mItem.getTitle());
		startActivityForResult(intent, 400);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Enter or send on the ID field moves focus to the password, and on the password field it
		// starts the login. IME actions can arrive with a null event and are ignored then;
		// returning false lets default handling continue.
		if(event != null){
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEND){
				switch (v.getId()) {
				case R.id.Login_EditTextID:
					mLoginPassword.requestFocus();
					break;
				case R.id.Login_EditTextPass:
					//登録処理
					tryLogin();
					break;
				}
			}
		}
		return false;
	}
   
	/**
	 * ログインダイアログ生成.
	 */
	public void makeLoginDialog() {
		
		
		// The builder stays in mLoginAlert, and its being set tells ProcessAuth a login was
		// already tried. Cancel closes the whole activity, and back and search are consumed.
		mLoginView = LayoutInflater.from(mActivity).inflate(R.layout.login, null);
		mLoginAlert = new AlertDialog.Builder(mActivity);
		mLoginAlert.setIcon(android.R.drawable.ic_dialog_alert);

		mLoginAlert.setTitle(R.string.app_name);
		mLoginAlert.setView(mLoginView);
		mLoginAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/*
				 * ログインボタンを押した時の処理
				 */

				tryLogin();
				dialog.dismiss();				
			}
		});
		
		// キャンセルボタンを表示
		mLoginAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 何もしないで戻る
				dialog.dismiss();
				
				mActivity.finish();

			}
		});
		
		mLoginId = (EditText)mLoginView.findViewById(R.id.Login_EditTextID);
		mLoginPassword = (EditText)mLoginView.findViewById(R.id.Login_EditTextPass);
		
		mLoginId.setOnEditorActionListener(this);
		mLoginPassword.setOnEditorActionListener(this);
		
		mLoginAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (KeyEvent.KEYCODE_SEARCH == keyCode ||
						KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return(false);
			}
		});
	}

	
	
	/**
	 * ePubの情報を取得するための処理
	 */
	private void getPubData(){
		
		// 原本からデータを読ませる
		EpubUtil epubUtil = new EpubUtil();

		ArrayList<DB_BiblioInfo> mInfoList;
		ArrayList<Item_Contents> mTocList;

		// The bibliographic list and the contents list for the book go into the fragment globals
		// that the pane fragments read.
		mInfoList = epubUtil.makeBiblioList(mVGL.getCurrentName(),this,true);
		mFGL.setBiblioInfoList(mInfoList);
		
		// 目次の種類(NCXかnavか)はこの本のspineが示すEPUBバージョンで決まる
		epubUtil.setZipName(mGL.getEPubDir() + "/" + mVGL.getCurrentName());
		epubUtil.setEntryName(mGL.getContentOPF());
		try {
			new XmlAnalyzeOpfSpine(new ArrayList<Item_Contents>()).parse(new ByteArrayInputStream(epubUtil.unzipOnMemory(3)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// bookInfoから目次情報を取得
		mTocList = epubUtil.makeTocList(mGL.getEPubDir()+mVGL.getCurrentName());
		mFGL.setTOC(mTocList);
		// 最終閲覧場所を取得
		String restartFile = "";
		// With config.txt in the book's cache dir, its recorded document picks the contents row
		// through getTocListItem; without it, ListNo is -1.
		if(FileUtil.ChkFile(mVGL.getCurrentDir()+"/config.txt")){
			File file = new File(mVGL.getCurrentDir()+"/config.txt");
			ParseConfigXml pcx;
			InputStream is;
	        try {
				is = new FileInputStream(file);
				pcx = new ParseConfigXml();
				pcx.parse(is);
				if(pcx.getDoc()!=null){
					restartFile = pcx.getDoc();
				}
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        mFGL.setListNo(epubUtil.getTocListItem(restartFile));
			
		}else{
			mFGL.setListNo(-1);
		}
	}
	/**
	 * パス区切りを除いたファイル名部分を返す
	 */
	private static String baseName(String name) {
		// lastIndexOf gives -1 when there is no slash, so the +1 returns the whole string;
		// "a/b.epub" gives "b.epub".
		return name.substring(name.lastIndexOf('/') + 1);
	}

    private void removeFragmentAll() {
    	// The pane fragment is always added under mFragmentTag, so finding by that tag reaches the
    	// one shown.
    	FragmentManager fm = getFragmentManager();
    	Fragment frag = fm.findFragmentByTag(mFragmentTag);
		android.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.remove(frag);
		fragmentTransaction.commit();    	
    }

	/**
	 * Called from onCreate after the sort and shelf listeners are set.
	 */
	abstract void		CtlButtonPrepare();
	
	/**
	 * Called from onPause and onDestroy.
	 */
	abstract void		ProcessAdStop();
			    	
	/**
	 * Called from onRestart.
	 */
	abstract void		ProcessAdRestart();
			    	
	/**
	 * Called near the end of onCreate, after 10004 is posted and before the fragment pane is set
	 * up.
	 */
	abstract void		AdPrepare();

	/**
	 * Called when message 10000 reaches AnalyzeMsg.
	 */
	abstract void		ProcessAdStart();

}
