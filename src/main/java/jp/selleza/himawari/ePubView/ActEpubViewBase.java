/*
 * Drives an EPUB reading screen: this abstract activity shows the book's entries one file at a
 * time in a custom WebView. It handles page turning, fixed-layout spreads, column and pagination
 * layouts, brightness, footnote and help popups, in-page audio and video, and read-aloud. Nearly
 * every action is posted to mHandler as a Message whose obj is an integer code, and AnalyzeMsg
 * dispatches each code to a process method, so loading is split into steps such as cache (4001),
 * contents list (4002), spread pages (4014), image cache (4010), preload (4008, 4015), main page
 * (4004) and end of drawing (4007). State shared with other screens lives in the ComGlobal,
 * ViewGlobal and FlagmentGlobal singletons; settings come from a SQLite config table, and the
 * reading position is saved to config.txt in the book directory. Moving to another file starts a
 * new ActEpubView and finishes this one, with ComGlobal's ActId/MsgId pair telling the new
 * instance how to start.
 */
package jp.selleza.himawari.ePubView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.EpubGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.Item_EpubMetaData;
import jp.selleza.AsagaoLib.util.Item_FixedInfo;
import jp.selleza.himawari.ComCloseDialog;
import jp.selleza.himawari.ComHelp;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.ItemHelpData;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.sub.SubEpubView_TtsPlay_Base;
import jp.selleza.himawari.ePubView.sub.SubEpubView_TtsPlay_IF;
import jp.selleza.himawari.ePubView.sub.SubEpubView_TtsPlay_MediaOverlay;
import jp.selleza.himawari.ePubView.sub.SubEpubView_TtsPlay_SpeachSynthesizer;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlSerializer;

/**
 * The activity is its own touch, click, TextToSpeech-init and gesture listener. Gestures reach the
 * GestureDetector only through onTouch, and only while read-aloud is enabled with highlight sync
 * on; otherwise touches are tracked by hand for swipes and pinches.
 */
abstract class ActEpubViewBase extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,
		TextToSpeech.OnInitListener, GestureDetector.OnGestureListener {
	/**
	 * Bit flags built by getButtonFlg and read by processSetCtlButton. The ON bits enable the up
	 * and down page buttons, the UP bits pick the side whose arrow points up, and the PREV bits
	 * switch that side's icon to the previous or next file image. Each is a distinct power of two,
	 * so they combine with | and are tested with &.
	 */
	private static final int BUTTON_ALLOFF = 0;
	private static final int BUTTON_LEFTON = 1;
	private static final int BUTTON_LEFTPREV = 256;
	private static final int BUTTON_LEFTUP = 16;
	private static final int BUTTON_RIGHTON = 4096;
	private static final int BUTTON_RIGHTPREV = 1048576;
	private static final int BUTTON_RIGHTUP = 65536;
	/**
	 * Item ids for the options menu; onOptionsItemSelected turns each into the same handler code
	 * an on-screen control would post.
	 */
	public static final int MENU_BRIGHTNESS = 6;
	public static final int MENU_NEXT = 3;
	public static final int MENU_PREV = 1;
	public static final int MENU_SIZEDOWN = 5;
	public static final int MENU_SIZEUP = 4;
	public static final int MENU_TOC = 2;
	/**
	 * Final and false, so the debugging branch in createWebView never runs.
	 */
	private static final boolean webViewDebugmode = false;

	protected ComGlobal mGL;
	protected ViewGlobal mVGL; // 子Activityと共有するグローバル変数群
	protected FlagmentGlobal mFGL; // Flagmentと共有するグローバル変数群
	private ExtEpubView webView;
	/**
	 * Generated once when the class loads and given to every WebView that createWebView builds, so
	 * onTouch can recognise the reading view by id even after processLoadMainPage has rebuilt it.
	 */
	private static final int webView_id = ComUtil.generateViewId();
	private static final String TAG = "ActEpubViewBase";
	private WebSettings viewSettings;
	private WebSettings mNoteViewSettings;
	private WebSettings mHelpViewSettings;
	private ExtDummyViewClient mDummyViewClient;
	private WebView mPreWebView;
	private WebView mHelpWebView;
	private WebView mNoteWebView;

	private ExtEpubViewClient mEpubViewClient;
	private EpubUtil mEpubUtil;
	protected Handler mHandler;
	private LinearLayout mFillScreen;
	/**
	 * False while a page is being prepared and the fill screen covers it. It becomes true when
	 * drawing is finished: for fixed layouts in processLoadMainPage, for reflowable pages in
	 * processPageDrawEnd. onTouch ignores swipes and pinches until then.
	 */
	private boolean mTouchFlg = true;
	private UtilDatabase mDb;
	private ArrayList<Item_Contents> mItemContents;
	private Item_Contents mCurrentItem;
	private String mSTitle;
	/**
	 * File name of the last read document, taken from config.txt by getConfigFile.
	 * processMakeTocList makes the entry whose file equals it the current one; an empty string
	 * means there is none.
	 */
	private String mRestartFile;
	private RelativeLayout mRelativeLayout;
	/**
	 * True once webView has been added to mRelativeLayout. processLoadMainPage adds the view only
	 * while this is false, and for fixed-layout pages removes and rebuilds the view, clearing the
	 * flag first.
	 */
	private boolean mAddViewFlg = false;
	protected final int FP = -1;
	protected final int WP = -2;
	private LinearLayout mControlDummyLayout;
	private LinearLayout mControlLayout;
	private RelativeLayout mControlButtonUp;
	private RelativeLayout mControlButtonDown;
	private LinearLayout mControlSpaceLayout;
	/**
	 * Width taken from the screen's long side for the two 110-pixel side button columns in
	 * landscape: 110 + 110 = 220.
	 */
	private int mPaddingWidth = 220;
	protected Activity mActivity;
	/**
	 * Screen centre in the current orientation; touchEventTTSPlay measures drag angles around this
	 * point.
	 */
	private int mDispCenterX = 0;
	private int mDispCenterY = 0;
	/**
	 * Set by onConfigurationChanged. The next processLoadMainPage for a reflowable page then only
	 * redoes the layout and skips reloading the content, and clears the flag.
	 */
	private boolean mConfigChangeFlg;
	/**
	 * Column HTML made by makeColumnHtml for the page being shown, or null when the plain file was
	 * loaded; ProcessTtsInit hands it to the read-aloud helper.
	 */
	private String mPagenationHtml;
	protected LinearLayout mAdArea;
	private LinearLayout mDummyView;
	private LinearLayout mTitleDummyLayout;
	private RelativeLayout mRlTTSPlay;
	private TextView mTxTTSPlay;
	private ImageView mTitleLine;
	private LinearLayout mBackGroundLayout;
	private ActEpubViewBase mEpubViewActivity;
	/**
	 * True while the settings popup opened from the title button is up; onPause then leaves
	 * read-aloud running instead of stopping it.
	 */
	private boolean mOnMenu = false;

	/**
	 * Text size read from config.txt, or saved here when the view settings screen opens while the
	 * shared font size setting is not 0. saveParam writes it as the size element when that setting
	 * is 0, and updateViewConfig restores from it when the setting is not 0.
	 */
	private int mConfigFontSize = 0;

	private GestureDetector gestureDetector;
	/**
	 * Positions of the pointers with ids 0 and 1 from the last touch event; 0 means that pointer
	 * is not tracked. mStartTouchX holds where a swipe began, or Integer.MAX_VALUE once that swipe
	 * has already turned a page.
	 */
	private int mTouchX1;
	private int mTouchY1;
	private int mTouchX2;
	private int mTouchY2;
	private int mStartTouchX = 0;
	private boolean mScrollFlg; // 前頁にスクロールした際に最後のpositonをセットする
	/**
	 * Spread number of the fixed-layout spread on screen. processPrevPage and processNextPage skip
	 * entries with the same number in landscape, and getButtonFlg compares it with the spread
	 * numbers of the first and last entries.
	 */
	private int mSpreadPageNo = 0;
	/**
	 * Page width read from the fixed-layout file; the divisor of the initial zoom in
	 * processLoadMainPage.
	 */
	private int mSpreadWidth = 0;
	private boolean mBackKeyDialogFlg = true; // バックキー押下時にダイアログを表示させる
	/**
	 * Set from config.txt by getConfigFile, or 0 when the file names no document.
	 */
	private int mAnalyzeSDK; // 解析時ＳＤＫ

	private LinearLayout mMenu;
	private LinearLayout mMenuSpace;

	private PopupWindow mPopupSettingWindow;
	private PopupWindow mPopupNoteWindow;
	private PopupWindow mPopupHelpWindow;
	private PopupWindow mPopupBrightnessWindow;
	private View mPopupSettingView;
	private View mPopupView;
	private View mPopupViewN;
	private View mPopupViewH;
	private View mPopupViewB;
	private View mPopupNoteView;
	private View mPopupHelpView;
	private View mPopupBrightnessView;

	/**
	 * Finger spread on each axis at the last pinch step that changed the text size, or at the
	 * first step of a pinch; the next step is compared against it. 0 means no pinch is running.
	 */
	private int mMTouchX = 0;
	private int mMTouchY = 0;

	private Button mFontButton;
	private TextView mFontButtonTitle;
	private ImageView mFontButtonImage;
	private Button mViewModeButton;
	private Button mFontConfigButton;
	private Button mTtsPlayButton;
	private Button mNextButton;
	private Button mBackButton;
	private Button mReturnButton;
	private Button mMenuButton;
	private Button mBrightnessButton;
	private Button mNextPageButton;
	private Button mPrevPageButton;
	private TextView mIMenuTitle;
	private LinearLayout mDummyArea;

	private LinearLayout mNoteLinear;
	private ImageButton mNoteCloseButton;
	private TextView mNoteTitleText;

	private ItemHelpData mHelpItem;
	private LinearLayout mHelpLinear;
	private TextView mHelpTitleText;
	private ImageButton mHelpCloseButton;
	private CheckBox mHelpCheckBox;
	private CheckBox mBrightnessCheckBox;
	private ImageButton mBrightnessCloseButton;
	private SeekBar mBrightnessSeekBar;
	private ImageView mTitleButton;
	private TextView mTitleText;

	private Button mTTSPlayButton;
	private Button mTTSStopButton;
	private Button mTTSFwButton;
	private Button mTTSRwButton;
	private Button mTTSCloseButton;
	private ImageButton mTTSConfigButton;
	private ImageButton mTTSHelpButton;
	private Button mUpButton;
	private Button mDownButton;
	private ImageView mTTSPlayButtonLabel;
	private ImageView mUpButtonLabel;
	private ImageView mDownButtonLabel;
	private TextView mTTSInfoText;
	private LinearLayout mTTSControlLayout;
	/**
	 * Angle in degrees from the touch point to the screen centre at the last read-aloud step; a
	 * turn of more than mTTSOperationAngle (40 degrees) from it sends a forward or back step and
	 * becomes the new reference.
	 */
	private float mAngle = 0.0f;
	private final int mTTSOperationAngle = 40;

	/**
	 * Native player for in-page audio when the internal JavaScript player is not used; null when
	 * no file is loaded. Each place that releases it also sets it back to null.
	 */
	private MediaPlayer mMediaPlayer = null;
	private ComCloseDialog mCloseDialog;
	/**
	 * Background task created with each new native player; setStopFlg(true) and cancel(true) end
	 * it before or when the player is released.
	 */
	private TaskControlMedia mTaskControlM = null;
	/**
	 * Read-aloud helper created by ProcessTtsInit from mTTSPlayMode and kept for this screen;
	 * ProcessTtsInitFailBack sets it to null so the next 10501 builds a text-to-speech helper
	 * instead.
	 */
	private SubEpubView_TtsPlay_Base mTTSPlaySub = null;
	private int mTTSPlayMode = 1; // 1:Text To Speach 2:Media Overray 3:Ignore Media
									// Overray

	private boolean mTTSAutoStart = false; // 自動再生フラグ
	private boolean mTTSAutoStartInitializing = false; // 自動再生フラグ(発動済)
	private String mTTSOrgDoc = ""; // 復帰用情報
	private int mTTSOrgId = -1; // 復帰用情報

	private boolean mTTSPlay = false; // 読み上げ起動ボタン
	private boolean mTTSPlayEnable = false; // 読み上げ可否

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 13 the title bar is removed as a window feature; requestWindowFeature has to
		// run before setContentView further down.
		if (Build.VERSION.SDK_INT < 13) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		getSupportActionBar().hide();

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();
		mFGL = FlagmentGlobal.getInstance();

		// ステータスバー非表示
		if (mVGL.getKindleMode() == false) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 画面サイズ取得
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		// DBOpen
		mDb = new UtilDatabase(getApplicationContext());
		// One writable handle is opened here and used for every setting read in the rest of
		// onCreate.
		SQLiteDatabase db = mDb.getWritableDatabase();

		// 画面設定
		setContentView(R.layout.epub_view);

		mVGL.setInternalLinkFlg(false);
		mScrollFlg = false;
		mAddViewFlg = false;

		mRestartFile = "";
		mVGL.setScrollX(0);
		mVGL.setScrollY(0);
		mActivity = this;
		mEpubViewActivity = this;
		mConfigChangeFlg = false;
		mMediaPlayer = null;
		mPagenationHtml = null;
		mOnMenu = false;

		mRelativeLayout = (RelativeLayout) findViewById(R.id.epubview_relativelayout);

		// インテントより情報取得
		Intent intent = getIntent();
		mSTitle = intent.getStringExtra("TITLE");
		mTTSAutoStart = intent.getBooleanExtra("TTSAutoStart", false);

		// Recreated after being destroyed: the globals are reset, the book's metadata is reloaded
		// from the saved file name, and the 400/4001 start pair is set, so the start block at the
		// end of onCreate rebuilds the cache.
		if (savedInstanceState != null) {

			// Globalパラメータセット
			ComHimawari.SetGlobalParam(this);

			mEpubUtil = new EpubUtil();
			mSTitle = savedInstanceState.getString("title");
			String filename = savedInstanceState.getString("currentname");

			mEpubUtil.getEpubMetadata(filename);

			mGL.setActId(400);
			mGL.setMsgId(4001);
			mVGL.setCurrentDir(savedInstanceState.getString("currentdir"));
			mVGL.setCurrentName(filename);
			mVGL.setCurrentListNo(0);
			mVGL.setCurrentTocNo(0);
			mVGL.setPageDirection(0);
		}

		// 表示方向取得
		Configuration Disp_Config = getResources().getConfiguration();

		// DisplayW always receives the short side and DisplayH the long side, because in landscape
		// the display's height is the short side. Later layout code relies on DisplayH being the
		// screen width when in landscape.
		if (Disp_Config.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横
			mGL.setDisplayW(disp.getHeight());
			mGL.setDisplayH(disp.getWidth());
		} else {
			mGL.setDisplayW(disp.getWidth());
			mGL.setDisplayH(disp.getHeight());
		}

		//  ハンドラーの生成
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AnalyzeMsg(msg);
			}
		};

		// This EpubUtil points at the book file in the EPUB directory and is shared with the
		// preload client and the image cache task.
		mEpubUtil = new EpubUtil();

		// 表示処理
		mEpubUtil.setZipName(mGL.getEPubDir() + "/" + mVGL.getCurrentName());

		// May still be null; processMakeTocList replaces it after building the contents list, and
		// the final 4010 message in onCreate is posted only when it is not null.
		mItemContents = mVGL.getItemContents();

		// 画面の中心部を計算
		final WindowManager wm = this.getWindowManager();
		final Display dp = wm.getDefaultDisplay();

		final Point size = new Point();
		dp.getSize(size);

		// Centre of the display in its current orientation, unlike DisplayW/DisplayH which are
		// fixed to short and long sides.
		mDispCenterX = size.x / 2;
		mDispCenterY = size.y / 2;

		mMenu = (LinearLayout) findViewById(R.id.EpubView_LL11);
		mMenuSpace = (LinearLayout) findViewById(R.id.EpubView_LL112);
		mMenu.setVisibility(View.INVISIBLE);

		mDummyView = (LinearLayout) findViewById(R.id.EpubView_LLDummy);
		mDummyView.setVisibility(View.GONE);

		// 表示準備中の背景
		mFillScreen = (LinearLayout) findViewById(R.id.EpubView_LL123);
		// The fill screen covers the page while it is prepared, and touches are ignored until
		// drawing ends.
		mFillScreen.setVisibility(View.VISIBLE);
		mTouchFlg = false;

		// 広告領域
		mAdArea = (LinearLayout) findViewById(R.id.EpubView_LL10);

		// 設定情報取得
		DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
		// Hardware acceleration is requested only when the column setting is not the pagination
		// value and the separate hardware rendering setting is 1.
		if (dbConfig.getParamInt() != 1118481 && mDb.sel_Config02(db, ComHimawari.PARAM_ID_HWRENDER).getParamInt() == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Stored brightness is slider progress + 1, so a stored 0 or less means automatic.
		// Example: stored 51 gives (51 - 1) / 100 = 0.5; stored 1 gives 0, raised to 0.01 so a
		// manual value is never exactly 0.
		dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BRIGHTNESS);
		if (dbConfig.getParamInt() > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			float value = (float) ((dbConfig.getParamInt() - 1) / 100.0);
			if (value == 0) {
				value = (float) 0.01;
			}
			lp.screenBrightness = value;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// -1 hands brightness back to the system setting.
			lp.screenBrightness = -1;
			getWindow().setAttributes(lp);
		}

		mControlDummyLayout = (LinearLayout) findViewById(R.id.EpubView_LL13);
		mControlLayout = (LinearLayout) findViewById(R.id.EpubView_LL121);
		mControlButtonUp = (RelativeLayout) findViewById(R.id.EpubView_RL122);
		mControlButtonDown = (RelativeLayout) findViewById(R.id.Dialog_close_RL02);
		mControlSpaceLayout = (LinearLayout) findViewById(R.id.EpubView_LL124);
		mUpButton = (Button) findViewById(R.id.bt_up);
		mDownButton = (Button) findViewById(R.id.Dialog_close_BT02);
		mUpButtonLabel = (ImageView) findViewById(R.id.bt_up_label);
		mDownButtonLabel = (ImageView) findViewById(R.id.Dialog_close_LB02);

		mUpButton.setClickable(true);
		mDownButton.setClickable(true);

		mBackGroundLayout = (LinearLayout) findViewById(R.id.EpubView_LL12);

		// After a rotation or other recreation the control layout starts visible.
		if (savedInstanceState != null) {
			// 回転時等はメニューを表示状態で初期化する。
			mControlLayout.setVisibility(View.VISIBLE);
		}

		mUpButton.setOnClickListener(this);
		mDownButton.setOnClickListener(this);

		// In vertical writing the page buttons show sideways arrows, swapped for page direction 1.
		if (mVGL.getWritingMode() == 1) {
			if (mVGL.getPageDirection() == 1) {
				mUpButtonLabel.setImageResource(R.drawable.r026_left);
				mDownButtonLabel.setImageResource(R.drawable.r027_right);
			} else {
				mUpButtonLabel.setImageResource(R.drawable.r027_right);
				mDownButtonLabel.setImageResource(R.drawable.r026_left);
			}
		}

		mTitleText = (TextView) findViewById(R.id.EpubView_TX001);
		mTitleText.setText(mSTitle);
		mTitleDummyLayout = (LinearLayout) findViewById(R.id.EpubView_LL130);
		mTitleButton = (ImageView) findViewById(R.id.EpubView_IM001);
		mTitleButton.setOnClickListener(this);
		mTitleLine = (ImageView) findViewById(R.id.EpubView_IM002);

		// WebView作成
		createWebView();
		// ダイアログ01作成
		mCloseDialog = new ComCloseDialog(mActivity, mHandler);

		// プリロード用WebView作成
		mDummyViewClient = new ExtDummyViewClient(this, mHandler, mEpubUtil, false);
		// A second, hidden WebView preloads each page with its own client and JavaScript bridge;
		// processPreDraw reads its size and then removes the bridge.
		mPreWebView = (WebView) findViewById(R.id.webview);
		mPreWebView.setWebViewClient(mDummyViewClient);
		mPreWebView.getSettings().setJavaScriptEnabled(true);
		mPreWebView.addJavascriptInterface(mDummyViewClient.extJsHandler, "himawari_function");

		// A stored 1 turns the confirm dialog off, so Back closes at once; any other value keeps
		// the dialog.
		dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BACKKEY);
		if (dbConfig.getParamInt() == 1) {
			mBackKeyDialogFlg = false;
		} else {
			mBackKeyDialogFlg = true;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The settings popup's content is inflated separately, while the window is built on the
		// layout's EpubView_LL11 view and shown at the bottom by processScreenMenu.
		mPopupSettingView = inflater.inflate(R.layout.epub_view_menu, null);
		mPopupSettingView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mPopupView = findViewById(R.id.EpubView_LL11);
		mPopupSettingWindow = new PopupWindow(mPopupView);
		mPopupSettingWindow.setContentView(mPopupSettingView);
		mPopupSettingWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupSettingWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mMenuButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_toc);
		mReturnButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_return);
		mNextButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_next);
		mBackButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_back);
		mFontButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_setfont);
		mViewModeButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_setViewMode);
		mFontConfigButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_setFontConfig);
		mTtsPlayButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_TTSPlay);

		mIMenuTitle = (TextView) mPopupSettingView.findViewById(R.id.EpubView_txt_book);
		mDummyArea = (LinearLayout) mPopupSettingView.findViewById(R.id.EpubView_LL112);

		mRlTTSPlay = (RelativeLayout) mPopupSettingView.findViewById(R.id.EpubView_RL105);
		mTxTTSPlay = (TextView) mPopupSettingView.findViewById(R.id.EpubView_TX105);

		this.mBrightnessButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_Brightness);
		mNextPageButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_nextpage);
		mPrevPageButton = (Button) mPopupSettingView.findViewById(R.id.EpubView_bt_prevpage);

		this.mFontButtonTitle = (TextView) mPopupSettingView.findViewById(R.id.EpubView_TX102);
		this.mFontButtonImage = (ImageView) mPopupSettingView.findViewById(R.id.EpubView_IM102);

		// All settings buttons share onClick, which routes by view id.
		mMenuButton.setOnClickListener(mEpubViewActivity);
		mReturnButton.setOnClickListener(mEpubViewActivity);
		mNextButton.setOnClickListener(mEpubViewActivity);
		mBackButton.setOnClickListener(mEpubViewActivity);
		mFontButton.setOnClickListener(mEpubViewActivity);
		mViewModeButton.setOnClickListener(mEpubViewActivity);
		mFontConfigButton.setOnClickListener(mEpubViewActivity);
		mDummyArea.setOnClickListener(mEpubViewActivity);
		mTtsPlayButton.setOnClickListener(mEpubViewActivity);
		mBrightnessButton.setOnClickListener(mEpubViewActivity);
		mNextPageButton.setOnClickListener(mEpubViewActivity);
		mPrevPageButton.setOnClickListener(mEpubViewActivity);

		// Font selection needs API 8 and the read-aloud row API 10; on older systems those
		// controls are hidden.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			mFontButton.setVisibility(View.GONE);
			mFontButtonTitle.setVisibility(View.GONE);
			mFontButtonImage.setVisibility(View.GONE);
		}

		if (android.os.Build.VERSION.SDK_INT < 10) {
			mRlTTSPlay.setVisibility(View.GONE);
		}

		LayoutInflater inflaterN = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopupNoteView = inflaterN.inflate(R.layout.dialog_note, null);
		mPopupNoteView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mPopupViewN = mPopupNoteView.findViewById(R.id.Dialog_note_LL001);
		mNoteLinear = (LinearLayout) mPopupNoteView.findViewById(R.id.Dialog_note_LL011);
		mPopupNoteWindow = new PopupWindow(mPopupViewN);
		mPopupNoteWindow.setContentView(mPopupNoteView);
		mPopupNoteWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupNoteWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mNoteWebView = (WebView) mPopupNoteView.findViewById(R.id.Dialog_note_WV01);
		mNoteCloseButton = (ImageButton) mPopupNoteView.findViewById(R.id.Dialog_note_BT01);
		mNoteTitleText = (TextView) mPopupNoteView.findViewById(R.id.Dialog_note_TX01);
		mNoteCloseButton.setOnClickListener(this);

		LayoutInflater inflaterB = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopupBrightnessView = inflaterB.inflate(R.layout.dialog_brightness, null);
		mPopupBrightnessView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mPopupViewB = mPopupBrightnessView.findViewById(R.id.Dialog_brightness_LL001);
		mPopupBrightnessWindow = new PopupWindow(mPopupViewB);
		mPopupBrightnessWindow.setContentView(mPopupBrightnessView);
		mPopupBrightnessWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupBrightnessWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mBrightnessSeekBar = (SeekBar) mPopupBrightnessView
				.findViewById(R.id.Dialog_brightness_SB01);
		mBrightnessCloseButton = (ImageButton) mPopupBrightnessView
				.findViewById(R.id.Dialog_brightness_BT01);
		mBrightnessCheckBox = (CheckBox) mPopupBrightnessView
				.findViewById(R.id.Dialog_brightness_CB01);
		mBrightnessCloseButton.setOnClickListener(this);
		mBrightnessCheckBox.setOnClickListener(this);
		// The slider previews brightness live only while the automatic box is unchecked, and the
		// value is stored only when the finger lifts, as progress + 1. Example: progress 0
		// previews 0.01 and stores 1; progress 60 previews 0.6 and stores 61.
		mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Window attributes are captured once, when the listener is created, and the same
			// object is written back on every change.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			float value = -1;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SQLiteDatabase db = mDb.getWritableDatabase();
				DB_Config dbConfig = new DB_Config();
				dbConfig.setId(ComHimawari.PARAM_ID_BRIGHTNESS);
				dbConfig.setParamInt(seekBar.getProgress() + 1);
				mDb.upd_Config01(db, dbConfig);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mBrightnessCheckBox.isChecked() == false) {
					value = (float) (progress / 100.0);
					if (value == 0) {
						value = (float) 0.01;
					}
					lp.screenBrightness = value;
					getWindow().setAttributes(lp);
				}
			}
		});

		LayoutInflater inflaterH = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopupHelpView = inflaterH.inflate(R.layout.dialog_help, null);
		mPopupHelpView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupViewH = mPopupHelpView.findViewById(R.id.Dialog_close_LL001);
		mHelpLinear = (LinearLayout) mPopupHelpView.findViewById(R.id.Dialog_close_LL011);
		mPopupHelpWindow = new PopupWindow(mPopupViewH);
		mPopupHelpWindow.setContentView(mPopupHelpView);
		mPopupHelpWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupHelpWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mHelpWebView = (WebView) mPopupHelpView.findViewById(R.id.Dialog_help_WV01);
		mHelpCloseButton = (ImageButton) mPopupHelpView.findViewById(R.id.Dialog_help_BT01);
		mHelpTitleText = (TextView) mPopupHelpView.findViewById(R.id.Dialog_check_TX01);
		mHelpCheckBox = (CheckBox) mPopupHelpView.findViewById(R.id.Dialog_close_CB01);
		mHelpCloseButton.setOnClickListener(this);
		mHelpCheckBox.setOnClickListener(this);

		// Read-aloud control bar; its buttons route through onClick and the bar starts hidden.
		mTTSPlayButton = (Button) this.findViewById(R.id.EpubView_BT501);
		mTTSStopButton = (Button) this.findViewById(R.id.EpubView_BT502);
		mTTSFwButton = (Button) this.findViewById(R.id.EpubView_BT503);
		mTTSRwButton = (Button) this.findViewById(R.id.EpubView_BT504);
		mTTSCloseButton = (Button) this.findViewById(R.id.EpubView_BT505);
		mTTSPlayButtonLabel = (ImageView) this.findViewById(R.id.EpubView_IM501);
		mTTSControlLayout = (LinearLayout) this.findViewById(R.id.EpubView_LL122);
		mTTSInfoText = (TextView) this.findViewById(R.id.EpubView_TX501);
		mTTSConfigButton = (ImageButton) this.findViewById(R.id.EpubView_BT510);
		mTTSHelpButton = (ImageButton) this.findViewById(R.id.EpubView_BT511);

		mTTSPlayButton.setClickable(true);
		mTTSStopButton.setClickable(true);
		mTTSFwButton.setClickable(true);
		mTTSRwButton.setClickable(true);
		mTTSCloseButton.setClickable(true);

		mTTSPlayButton.setOnClickListener(this);
		mTTSStopButton.setOnClickListener(this);
		mTTSFwButton.setOnClickListener(this);
		mTTSRwButton.setOnClickListener(this);
		mTTSCloseButton.setOnClickListener(this);
		mTTSConfigButton.setOnClickListener(this);
		mTTSHelpButton.setOnClickListener(this);

		mTTSControlLayout.setVisibility(View.GONE);

		mVGL.setTTSCnt(0);

		// The read-aloud help button is hidden when there is no help file for that entry.
		ComHelp comHelp = new ComHelp(mActivity, this, mHandler);
		ItemHelpData helpItem = comHelp.getHelpData(9110, 1);
		if (helpItem.getFileName().equals("")) {
			mTTSHelpButton.setVisibility(View.GONE);
		}

		// 色設定
		dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEWMODE);
		// SetColor paints webView too, so it must run after createWebView above.
		SetColor(dbConfig.getParamInt());

		// フォントサイズ設定
		dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZEMODE);
		// Font size mode 0 uses WebView's text size steps; in that mode the forced CSS file, if
		// present, is deleted.
		mVGL.setFontSizeMode(dbConfig.getParamInt());
		if (dbConfig.getParamInt() == 0) {
			if (FileUtil.ChkFile(mGL.getRootDir() + mGL.getForceCssFile())) {
				// デフォルト指定時はスタイルシートファイルを削除
				FileUtil.DelFile(mGL.getRootDir() + mGL.getForceCssFile());
			}
		}

		// ページネーション表示設定
		dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
		// The column setting is read as a bit field: equal to the pagination value turns
		// pagination on, any bit in 0x11 turns multi-column on, and any bit in 0x110000 locks
		// scrolling, in landscape only. Example: 0x10 gives multi-column without lock; 0x100000 in
		// landscape gives lock only.
		if (dbConfig.getParamInt() == 1118481) {
			mVGL.setPagenationStyle(true);
		} else {
			mVGL.setPagenationStyle(false);
		}

		if ((dbConfig.getParamInt() & 0x11) > 0) {
			mVGL.setMultiColumnMode(true);
		} else {
			mVGL.setMultiColumnMode(false);
		}

		if (Disp_Config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// スクロールロック設定
			if ((dbConfig.getParamInt() & 0x110000) > 0) {
				mVGL.setScrollLockMode(true);
			} else {
				mVGL.setScrollLockMode(false);
			}
		} else {
			mVGL.setScrollLockMode(false);
		}

		// Fed only from onTouch while read-aloud is enabled with highlight sync, so taps and long
		// presses control reading.
		gestureDetector = new GestureDetector(this, this);

		// Subclass ad setup runs before any handler message is handled.
		AdPrepare();

		// ハンドラへメッセージ投稿
		Message msg = new Message();
		msg.obj = 4057;
		// 4057 makes getButtonFlg return all off, so both page buttons stay disabled until a page
		// is set up. Then one start path is chosen by the ActId/MsgId pair: 400/4001 rebuilds the
		// book cache, 500/4002 rebuilds the contents list, and anything else reuses the loaded
		// list and goes to the image cache step. Each path clears the pair so it fires once.
		mHandler.sendMessage(msg);

		/**** スレッド起動処理 ****/
		if (mGL.getActId() == 400 && mGL.getMsgId() == 4001) {

			mVGL.setCurrentListNo(0);
			mVGL.setCurrentTocNo(0);

			mGL.setActId(0);
			mGL.setMsgId(0);

			msg = new Message();
			msg.obj = 4001;
			mHandler.sendMessage(msg);

		} else if (mGL.getActId() == 500 && mGL.getMsgId() == 4002) {

			mGL.setActId(0);
			mGL.setMsgId(0);

			msg = new Message();
			msg.obj = 4002;
			mHandler.sendMessage(msg);
		} else {
			if (mGL.getActId() == 500 && mGL.getMsgId() == 4021) { // 前ページから戻る

				mGL.setActId(0);
				mGL.setMsgId(0);

				// The page about to load is scrolled to its end, since the user came back from the
				// following file.
				webView.setScroll(true);
				mScrollFlg = true;

				mDummyView.setVisibility(View.GONE);
			}
			// 500/10604 is set by onConfigurationChanged before it restarts this screen, so the
			// saved reading position is read from config.txt again; otherwise only the read-aloud
			// position is read.
			if (mGL.getActId() == 500 && mGL.getMsgId() == 10604) {

				mGL.setActId(0);
				mGL.setMsgId(0);

				getConfigFile();

			} else {
				getConfigTts();
			}

			if (mItemContents != null) {
				msg = new Message();
				msg.obj = 4010;
				mHandler.sendMessage(msg);
			}
		}

	}

    /**
     * Left empty; this activity does no work when a TextToSpeech engine reports ready.
     */
    @Override
    public void onInit(int status) {
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onRestart() {
        super.onRestart();
        // The handler from onCreate is kept; a new one is made only if it has been cleared.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AnalyzeMsg(msg);
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        // Page media is stopped through JavaScript and a blank page is loaded, so audio or video
        // in the page ends with the activity.
        if (webView != null) {
            webView.loadUrl("javascript:Himawari_StopAllMedia()");
            webView.loadUrl("file:///android_asset/dummy.html");
        }
        if (mMediaPlayer != null) {
            // The task is stopped before the player is released.
            if (mTaskControlM != null) {
                mTaskControlM.setStopFlg(true);
                mTaskControlM.cancel(true);
                mTaskControlM = null;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVGL.setTTSPlayFlg(false);
        if (mTTSPlaySub != null) {
            mTTSPlaySub.EngineShutdown();
        }
        if (mTaskControlM != null) {
            mTaskControlM.cancel(true);
            mTaskControlM = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.loadUrl("javascript:Himawari_StopAllMedia()");
        }
        if (mMediaPlayer != null) {
            if (mTaskControlM != null) {
                mTaskControlM.setStopFlg(true);
                mTaskControlM.cancel(true);
                mTaskControlM = null;
            }
            // Because the player is released, the page's control is reset to the play icon and
            // time 0; the next tap builds a new player.
            String id = mEpubViewClient.getMime();
            webView.loadUrl("javascript:Himawari_MpIcon_Play(\"" + id + "\" )");
            webView.loadUrl("javascript:Himawari_MpSetTime(\"" + id + "\", \"0\" )");
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // While the settings popup is open read-aloud keeps running; otherwise the global play
        // flag is cleared and the engine stopped.
        if (!mOnMenu) {
            mVGL.setTTSPlayFlg(false);
            if (mTTSPlaySub != null) {
                mTTSPlaySub.EngineStop();
            }
        }
        if (mTaskControlM != null) {
            mTaskControlM.cancel(true);
            mTaskControlM = null;
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored value is the scroll offset within one view height: scrollY 2500 with height
        // 1000 gives 500. If reading it throws, for example on a zero height, 1 is kept.
        int page = 1;
        try {
            page = webView.getScrollY() % webView.getHeight();
        } catch (Exception e) {
        }
        outState.putString("site", mGL.getSite());
        outState.putLong("position", mGL.getPosition());
        outState.putString("currentdir", mVGL.getCurrentDir());
        outState.putString("currentname", mVGL.getCurrentName());
        outState.putString("currenttitle", mVGL.getCurrentTitle());
        outState.putLong("currentlistno", mVGL.getCurrentListNo());
        outState.putLong("currenttocno", mVGL.getCurrentTocNo());
        outState.putInt("scrollY", page);
        outState.putInt("txtsize", mVGL.getTextSize());
        outState.putString("contentopf", mGL.getContentOPF());
        outState.putString("title", mTitleText.getText().toString());
        outState.putInt("saveFlg", 1);
        // config.txt is written too, so the reading position survives.
        saveParam();
    }

    @Override
    public void onUserLeaveHint() {
        // Home or another app coming to front saves the reading position first.
        saveParam();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full size is applied to the settings popup again on every focus change.
        mPopupSettingWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupSettingWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the next main page load as a resize, so processLoadMainPage does not reload a
        // reflowable page.
        mConfigChangeFlg = true;
        // 回転後にメインページを再描画する
        Message msg = new Message();
        msg.obj = 4004;
        // The redraw runs 500 ms later through the 4004 message rather than now.
        mHandler.sendMessageDelayed(msg, 500L);
        mPopupSettingWindow.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupSettingWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        if (mPopupNoteWindow != null && mPopupNoteWindow.isShowing()) {
            mPopupNoteWindow.dismiss();
        }
        // While read-aloud is active the lower spacer is hidden only when the new orientation is
        // undefined.
        if (mTTSPlay) {
            if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                mControlDummyLayout.setVisibility(View.GONE);
            } else {
                mControlDummyLayout.setVisibility(View.VISIBLE);
            }
        }
        // In column render mode the new view size is stored: the width in landscape, the height in
        // portrait, each written only when it differs from the stored value.
        if (mGL.getFuncRendColumnMode()) {
            int width;
            int height;
            // Below API 11 the size comes from the WebView, with landscape swapping axes and
            // adding 110 to the width; from API 11 the display size is used.
            if (Build.VERSION.SDK_INT < 11) {
                Configuration dispConfig = getResources().getConfiguration();
                if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = webView.getHeight() + 110;
                    height = webView.getWidth();
                } else {
                    width = webView.getWidth();
                    height = webView.getHeight();
                }
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);
                width = p.x;
                height = p.y;
            }
            webView.loadUrl("javascript:Himawari_GetWindowData()");
            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DB_Config savedConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_LW);
                if (savedConfig.getParamInt() != width) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_LW);
                    dbConfig.setParamInt(width);
                    mDb.upd_Config01(db, dbConfig);
                }
            } else {
                DB_Config savedConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_PH);
                if (savedConfig.getParamInt() != height) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_PH);
                    dbConfig.setParamInt(height);
                    mDb.upd_Config01(db, dbConfig);
                }
            }
            // Scroll lock for the new orientation: the pagination value always locks, the lock
            // bits lock in landscape and clear the lock flag in portrait, and anything else
            // unlocks.
            dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
            if (dbConfig.getParamInt() == 1118481) {
                webView.loadUrl("javascript:Himawari_ScrollLock()");
            } else if ((dbConfig.getParamInt() & 0x110000) > 0) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    webView.loadUrl("javascript:Himawari_ScrollLock()");
                } else {
                    mVGL.setScrollLockMode(false);
                    webView.loadUrl("javascript:Himawari_ScrollUnLock()");
                }
            } else {
                webView.loadUrl("javascript:Himawari_ScrollUnLock()");
            }
            if ((dbConfig.getParamInt() & 0x1111) > 0 && webView != null) {
                webView.setColumnMode(true);
            }
            // Pagination, or multi-column on API 19 and later, rebuilds the screen: position is
            // saved and ActEpubView is restarted with 500/10604, which makes onCreate reload
            // config.txt.
            if (mVGL.getPagenationStyle() || (mVGL.getMultiColumnMode() && Build.VERSION.SDK_INT >= 19)) {
                // カラム表示は画面を作り直す
                saveParam();
                mGL.setActId(500L);
                mGL.setMsgId(10604L);
                Intent intent = new Intent(mActivity, ActEpubView.class);
                intent.putExtra("TITLE", mSTitle);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }
    }

    /**
     * process Page Up 
     */
    private void processPageUp() {
        // Reached through message 4011; the view does the scrolling.
        webView.pageUp(false);
    }


    /**
     * process Page Down
     */
    private void processPageDown() {
        webView.pageDown(false);
    }

    
    /**
     * Show Menu Dialog
     */
    private void processScreenMenu(){
        
        // The read-aloud row shows one label for mode 1 (text-to-speech) and another for modes 2
        // and 3.
        if (mTTSPlayMode == 1) {
            mTxTTSPlay.setText(getString(R.string.ActEpubView_1110));
        } else {
            mTxTTSPlay.setText(getString(R.string.ActEpubView_1111));
        }
        
        // Needs mCurrentItem, which is set once a page has been loaded.
        mIMenuTitle.setText(mCurrentItem.getTitle());
        mPopupSettingWindow.showAtLocation(mPopupView, Gravity.BOTTOM, 0, 0);
        mPopupSettingWindow.setFocusable(true);
    }

    /**
     * Show ToC List
     */
    private void processIntentTOC(){
        // The contents screen's result code is handled in onActivityResult.
        Intent intent = new Intent(this, ActEpubContents_Tab.class);
        intent.putExtra("TITLE", mSTitle);
        
        startActivityForResult(intent, 0);
    }
    
    /**
     * Show Config Window (Brigntness)
     */
    private void processConfigBrightness(){
        
        // The popup is seeded from the stored value: a positive value selects manual mode with the
        // slider at value - 1 and applies it; 0 or less ticks the automatic box and disables the
        // slider.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BRIGHTNESS);
        if (dbConfig.getParamInt() > 0) {
            float value = (float) ((dbConfig.getParamInt() - 1) / 100.0);
            if (value == 0) {
                value = (float) 0.01;
            }
            lp.screenBrightness = value;
            getWindow().setAttributes(lp);
            mBrightnessSeekBar.setProgress(dbConfig.getParamInt() - 1);
            mBrightnessSeekBar.setEnabled(true);
            mBrightnessCheckBox.setChecked(false);
        } else {
            mBrightnessSeekBar.setEnabled(false);
            mBrightnessCheckBox.setChecked(true);
        }
        mPopupBrightnessWindow.showAtLocation(mPopupViewB, Gravity.BOTTOM, 0,
                0);
        mPopupBrightnessWindow.setFocusable(true);
    }

    
    
    /**
     * Update Auto Brightness
     */
    private void processAutoBrightness(){
        
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BRIGHTNESS);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // The box's new state decides the mode. Turning automatic off resets to a middle value
        // that matches the progress + 1 rule: stored 51, slider 50, brightness 0.5.
        if (mBrightnessCheckBox.isChecked() == true) {
            // 自動輝度調整
            dbConfig.setParamInt(ComHimawari.COM_BRIGHTNESS_AUTO);
            mDb.upd_Config01(db, dbConfig);

            mBrightnessSeekBar.setProgress(50);
            mBrightnessSeekBar.setEnabled(false);
            lp.screenBrightness = -1;
            getWindow().setAttributes(lp);
        } else {
            // 手動輝度調整
            dbConfig.setParamInt(51);
            mDb.upd_Config01(db, dbConfig);

            mBrightnessSeekBar.setProgress(50);
            mBrightnessSeekBar.setEnabled(true);
            lp.screenBrightness = (float) 0.5;
            getWindow().setAttributes(lp);
        }
    }

    
    
    /**
     * process Text Size Up
     */
    private void processTextSizeUp(){
        // フォントサイズ変更対応
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZEMODE);

        // Mode 0 allows steps 1 to 5, which map to WebView text sizes; other modes allow 1 to 8,
        // which scale a pixel size in setTxtSize. Example: mode 1 at step 8 stays 8.
        if (dbConfig.getParamInt() == 0) {
            if (mVGL.getTextSize() < 5) {
                mVGL.setTextSize(mVGL.getTextSize() + 1);
            }
        } else {
            if (mVGL.getTextSize() < 8) {
                mVGL.setTextSize(mVGL.getTextSize() + 1);
            }
        }
        setTxtSize();
    }

    
    /**
     * Process Text Size Down
     */
    private void processTextSizeDown() {
        // The lower bound is 1 in both modes.
        if (mVGL.getTextSize() > 1) {
            mVGL.setTextSize(mVGL.getTextSize() - 1);
        }
        setTxtSize();
    }

    
    /**
     * Process Prev Page
     */
    private void processPrevPage() {
        // dialogflg becomes true when the page being left is not fixed layout. Nothing happens on
        // the first entry (list number 0).
        boolean dialogflg = false;
        // 前ページ
        if (mVGL.getCurrentListNo() != 0 && mVGL.getCurrentListNo() >= 0) {
            Item_Contents CurrentItem;
            if (mVGL.getCurrentListNo() >= mItemContents.size()) {
                CurrentItem = mItemContents.get(mItemContents.size() - 1);
            } else {
                CurrentItem = mItemContents.get((int) mVGL
                        .getCurrentListNo());
            }
            // Files are compared without their #fragment, so b.html#s2 and b.html count as the
            // same file.
            String element1[] = mCurrentItem.getFile().split("#");
            long i = mVGL.getCurrentListNo() - 1;
            String[] element2;
            // Walks back past sub-level entries of the same file, stopping at the first level-0
            // entry or an entry of another file. Example: 0 a.html, 1 b.html, 2 b.html#s1 (level
            // 1), 3 b.html#s2 (level 1), current 3: i=2 is level 1 of b.html so i becomes 1; entry
            // 1 is level 0, so the target is 1. The loop never examines index 0.
            while (i > 0) {
                CurrentItem = mItemContents.get((int) i);
                element2 = CurrentItem.getFile().split("#");
                if (CurrentItem.getLevel() > 0) {
                    if (element1[0].equals(element2[0].toString())) {
                        i--;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // The item being left is recorded in history before the current index moves.
            mVGL.setHistory(mCurrentItem);
            mVGL.setCurrentListNo(i);
            mVGL.setCurrentTocNo(i);

            // When the page being left is not fixed layout, the spread skip below is not applied.
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg()) == false) {
                dialogflg = true;
            }

            mCurrentItem = mItemContents.get((int) mVGL
                    .getCurrentListNo());
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())
                    && dialogflg == false) {
                Configuration config = getResources()
                        .getConfiguration();
                // In landscape both halves of a spread are shown together, so an entry with the
                // current spread number would show the same spread again; the method calls itself
                // to step back once more.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mSpreadPageNo == mCurrentItem.getSpreadNo()) {
                        // 読み飛ばし
                        processPrevPage();
                        return;
                    }
                }
            }

            // Page media, the native player and read-aloud are stopped before the screen is
            // replaced.
            if (webView != null) {
                webView.loadUrl("javascript:Himawari_StopAllMedia()");
                webView.loadUrl("file:///android_asset/dummy.html");
            }

            if (mMediaPlayer != null) {
                if (mTaskControlM != null) {
                    mTaskControlM.setStopFlg(true);
                    mTaskControlM.cancel(true);
                }
            }

            if (mTTSPlaySub != null) {
                mTTSPlaySub.stop();
            }

            // コンテンツ再表示処理
            mGL.setActId(500L);
            // 500/4021 tells the new ActEpubView to open at the end of the previous file.
            mGL.setMsgId(4021L);

            Intent intent = new Intent(getApplication(), ActEpubView.class);
            intent.putExtra("TITLE", mSTitle);
            startActivity(intent);
            // The subclass decides how this instance closes.
            FinishThisAct();

        } else {
            // 先頭ページ
        }
    }

    
    /**
     * Process Next Page
     */
    private void processNextPage(){
        // 次ページ
        if (mVGL.getCurrentListNo() < mItemContents.size() - 1) {
            // Nothing happens on the last entry. The walk below mirrors the backward one: skip
            // sub-level entries of the current file and stop at a level-0 entry or another file;
            // if it runs past the end, i equals j and no move is made.
            Item_Contents CurrentItem = null;
            long j = mItemContents.size();
            String element1[] = mCurrentItem.getFile().split("#");
            long i = mVGL.getCurrentListNo() + 1;
            String[] element2;
            while (i < j) {
                CurrentItem = mItemContents.get((int) i);
                element2 = CurrentItem.getFile().split("#");
                if (CurrentItem.getLevel() > 0) {
                    if (element1[0].equals(element2[0])) {
                        i++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // The move only happens when the walk stopped inside the list.
            if (CurrentItem != null) {
                if (i < j) {
                    mVGL.setHistory(mCurrentItem);
                    mVGL.setCurrentListNo(i);
                    mVGL.setCurrentTocNo(i);
                    mCurrentItem = mItemContents.get((int) mVGL.getCurrentListNo());
                    if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
                        Configuration config = getResources().getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // The same spread number is skipped again; a new number is recorded,
                            // so processLoadImage and getButtonFlg use it.
                            if (mSpreadPageNo == mCurrentItem.getSpreadNo()) {
                                // 読み飛ばし
                                processNextPage();
                                return;
                            } else {
                                // 要再読み込み
                                mSpreadPageNo = mCurrentItem.getSpreadNo();
                            }
                        }
                    }

                    if (webView != null) {
                        webView.loadUrl("javascript:Himawari_StopAllMedia()");
                        webView.loadUrl("file:///android_asset/dummy.html");
                    }

                    if (mMediaPlayer != null) {
                        if (mTaskControlM != null) {
                            mTaskControlM.setStopFlg(true);
                            mTaskControlM.cancel(true);
                        }
                    }

                    if (mTTSPlaySub != null) {
                        mTTSPlaySub.EngineStop();
                    }

                    // コンテンツ再表示処理
                    Intent intent = new Intent(getApplication(), ActEpubView.class);
                    intent.putExtra("TITLE", mSTitle);
                    // With continuous read-aloud on, the next screen starts reading by itself.
                    if (mVGL.getTTSContinue()) {
                        intent.putExtra("TTSAutoStart", true);
                    }
                    startActivity(intent);
                    FinishThisAct();
                }
            }
        } else {
            // 最終ページ
        }
    }

    
    /**
     * Intent call for Media
     */
    private void processIntentMedia(){
        // What happens depends on the MIME string the page client reported for the tapped item:
        // video/html, a string containing Himawari_ (an in-page control id), or a real MIME type.
        if (mEpubViewClient.getMime() != null) {
            if (mEpubViewClient.getMime().equals("video/html")) {
                Intent callApp = new Intent();
                callApp.setAction(android.content.Intent.ACTION_VIEW);
                callApp.setDataAndType(Uri.parse(mEpubViewClient.getPlayFile()),
                        "video/mp4");
                // When no app can play the video, the client may try another intent before the
                // error dialog is shown.
                try {
                    startActivityForResult(callApp, 0);
                } catch (ActivityNotFoundException e) {
                    if (mEpubViewClient.sendNextIntent() == false) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(R.string.app_name);
                        alert.setMessage(getString(R.string.ActEpubView_9001));
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }
                }
            } else {
                Pattern pattern = Pattern.compile("Himawari_");
                Matcher matcher = pattern.matcher(mEpubViewClient.getMime());
                if (matcher.find()) {
                    String control_mime = mEpubViewClient.getMime();
                    // The control id is URL-encoded before it goes back into JavaScript; if UTF-8
                    // is unsupported the raw id is used.
                    try {
                        control_mime = URLEncoder.encode(control_mime, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // EncodeExceptionの場合は元の文字列を利用する
                    }
                    // 1 selects the in-page JavaScript player; otherwise the native MediaPlayer
                    // plays the file.
                    if (mGL.getFuncMediaIntAudio() == 1) {
                        // 内部プレイヤーで再生
                        webView.loadUrl("javascript:Himawari_MPlay(\"" + control_mime
                                + "\")");
                    } else {
                        String playfile = mEpubViewClient.getPlayFile();
                        // With a player loaded, a tap while playing pauses it, a tap on the same
                        // control resumes it, and a tap on another control drops the old player
                        // before a new one is built.
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                String id = mEpubViewClient.getMime();
                                webView.loadUrl("javascript:Himawari_MpIcon_Play(\"" + id
                                        + "\" )");
                                return;
                            }
                            if (mEpubViewClient.getMime() != null
                                    && mEpubViewClient.getControlMime() != null
                                    && mEpubViewClient.getMime().equals(
                                            mEpubViewClient.getControlMime().toString())) {
                                mMediaPlayer.start();
                                String id = mEpubViewClient.getMime();
                                webView.loadUrl("javascript:Himawari_MpIcon_Pause(\""
                                        + id + "\" )");
                                return;
                            }
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                        // Task and player are created together; completion posts 10404 through the
                        // handler, so ProcessMediaStop releases the player.
                        mTaskControlM = new TaskControlMedia(mHandler);
                        mTaskControlM.setStopFlg(false);
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    // 音楽ファイルの再生が完了
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // ハンドラへメッセージ投稿
                                        Message msg = new Message();
                                        msg.obj = 10404;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                        // prepare() blocks until ready; on any setup failure the player is
                        // released and nothing starts.
                        try {
                            mMediaPlayer.setDataSource(playfile);
                            mMediaPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            return;
                        }

                        // Duration in whole seconds for the page's time display: 125400 ms gives
                        // 125.
                        int dTime = mMediaPlayer.getDuration() / 1000;
                        String id = mEpubViewClient.getMime();
                        webView.loadUrl("javascript:Himawari_MpSetDouration(\"" + id + "\", \""
                                + dTime + "\" )");
                        webView.loadUrl("javascript:Himawari_MpIcon_Pause(\"" + id
                                + "\" )");
                        // Playback and the task start only after the page has been given the
                        // duration and the pause icon.
                        mMediaPlayer.start();
                        mTaskControlM.execute();
                    }
                } else {
                    // メディアタイプ毎の処理
                    Intent callApp = new Intent();
                    callApp.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(mEpubViewClient.getPlayFile());
                    callApp.setDataAndType(Uri.fromFile(file), mEpubViewClient.getMime());
                    if (mEpubViewClient.getMime().equals("video/mp4")) {
                        if (android.os.Build.VERSION.SDK_INT > 9) {
                            // サムネイル画面(表示済判定)
                            String thumbnailFile = mEpubViewClient.getPlayFile()
                                    + ".jpg";
                            if (FileUtil.ChkFile(thumbnailFile) == false) {
                                // サムネイルファイル保存
                                Bitmap bitmap = ThumbnailUtils
                                        .createVideoThumbnail(mEpubViewClient.getPlayFile(),
                                                MediaStore.Images.Thumbnails.MINI_KIND);
                                if (bitmap != null) {
                                    try {
                                        FileOutputStream out = new FileOutputStream(
                                                thumbnailFile);
                                        bitmap.compress(
                                                Bitmap.CompressFormat.JPEG, 80, out);
                                        out.flush();
                                        out.close();

                                        // サムネイルを反映するため再描画する
                                        if (mVGL.getPagenationStyle()) {
                                            // Pagination, multi-column in direction 0 and
                                            // fixed-layout books reload the whole page after
                                            // saving position; plain scrolling pages only reload
                                            // images through JavaScript.
                                            saveParam();
                                            webView.clearCache(true);
                                            processLoadMainPage();
                                        } else {
                                            if (mVGL.getMultiColumnMode()
                                                    && mVGL.getPageDirection() == 0) {
                                                saveParam();
                                                webView.clearCache(true);
                                                processLoadMainPage();
                                            } else {

                                                if ((mGL.getFixedFlg() & 1) > 0) {
                                                    // FixedLayoutの場合
                                                    saveParam();
                                                    webView.clearCache(true);
                                                    processLoadMainPage();
                                                } else {
                                                    webView.loadUrl("javascript:Himawari_ReloadImage()");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // エラーは無視
                                    }
                                }
                            }
                        }
                    }
                    try {
                        startActivityForResult(callApp, 0);
                    } catch (ActivityNotFoundException e) {

                        // For video the client may try another intent first; other media show the
                        // error directly.
                        if (mEpubViewClient.getMediaType() == ComHimawari.MEDIA_VIDEO) {
                            if (mEpubViewClient.sendNextIntent() == false) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                alert.setTitle(R.string.app_name);
                                alert.setMessage(getString(R.string.ActEpubView_9001));
                                alert.setPositiveButton("OK", null);
                                alert.show();
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle(R.string.app_name);
                            alert.setMessage(getString(R.string.ActEpubView_9001));
                            alert.setPositiveButton("OK", null);
                            alert.show();
                        }
                    }
                }
            }
        }
    }
    
    
    /**********************************************************************
     * 
     * メッセージを展開し、対応処理を行う
     * 
     **********************************************************************
     * 
     * @param msg
     */
    private void AnalyzeMsg(Message msg) {
        // The code is parsed from the text of msg.obj, so an Integer or a numeric String both
        // work; anything else is dropped.
        int MsgCode;
        
        try {
            MsgCode = Integer.parseInt(msg.obj.toString());
        } catch (Exception e) {
            return;
        }
        
        // Media codes 1031 and 1032 skip this gate. Any other code that arrives while the flag is
        // false is consumed, not delayed: it does not run, and the flag is set so the next one
        // does.
        if (MsgCode != 1031 && MsgCode != 1032
                && mEpubViewClient.getTouchEventFlg() == false) {
            // LoadUrl処理後の1回目は無視する
            mEpubViewClient.setTouchEventFlg(true);
            return;
        }

        switch (MsgCode) {

        // 0 does nothing; onActivityResult posts it for result codes it does not handle.
        case 0:
            break;

        case 1031:
            processIntentMedia();
            break;

        case 1032:
            // 1032 reports a media failure; for video the client may try another intent first.
            if (mEpubViewClient.getMediaType() == ComHimawari.MEDIA_VIDEO) {
                if (!mEpubViewClient.sendNextIntent()) {
                    processAlertDialog(getString(R.string.ActEpubView_9002));
                }
                break;
            }
            processAlertDialog(getString(R.string.ActEpubView_9002));
            break;

        case 4001:
            // EPUBキャッシュ作成
            processMakeEpubCache();
            break;

        case 4002:
            processMakeTocList();
            break;

        case 4003:
            // 画面描画
            processPageDraw();
            break;

        case 4004:
            // メインページロード
            processLoadMainPage();
            break;

        case 4007:
            // 描画終了
            processPageDrawEnd();
            break;

        case 4008:
            // プリロード
            processLoadUrl();
            break;

        case 4010:
            // 画像キャッシュ作成
            processLoadImage();
            break;

        case 4011:
            processPageUp();
            break;

        case 4012:
            processPageDown();
            break;

        case 4013:
            processScreenMenu();
            break;

        case 4014:
            // 見開きページ作成
            processMakeSpread();
            break;

        case 4015:
            processPreDraw();
            break;

        case 4021:
            // 前ページロードメッセージ
            processPrevPage();
            break;

        case 4022:
            // 次ページロードメッセージ
            processNextPage();
            break;

        case 4031:
            // 目次ロードメッセージ
            processIntentTOC();
            break;

        case 4032:
            // フォントUP
            processTextSizeUp();
            break;

        case 4033:
            // フォントDOWN
            processTextSizeDown();
            break;

        // These codes pick the page button state; see getButtonFlg.
        case 4051:
        case 4052:
        case 4053:
        case 4054:
        case 4057:
            // スクロールボタン制御
            processSetCtlButton(MsgCode);
            break;

        case 4058:
            // スクロールボタン制御更新
            processUpdCtlButton();
            break;

        case 4090:
            processErrCloseDialog();
            break;

        case 4091:
            processCloseWindow();
            break;

        case 10000:
            ProcessAdStart();
            break;

        case 10108:
            processMakeTocListResetCSS();
            break;

        case 10110:
            ProcessOpenFootNote();
            break;

        case 10112:
            processConfigBrightness();
            break;

        case 10113:
            processAutoBrightness();
            break;

        case 10114:
            // Help opened during continuous reading cancels a pending auto start.
            if (mVGL.getTTSContinue()) {
                mTTSAutoStart = false;
                mTTSAutoStartInitializing = false;
            }
            ProcessOpenHelp();
            break;

        case 10115:
            ProcessCheckHelp();
            break;

        case 10401:
            ProcessUpdMediaTime();
            break;

        case 10403:
            ProcessMediaPause();
            break;

        case 10404:
            ProcessMediaStop();
            break;

        case 10405:
            ProcessMediaRwd();
            break;

        case 10406:
            ProcessMediaFwd();
            break;

        case 10501:
            ProcessTtsInit();
            break;

        case 10502:
            ProcessTtsErr();
            break;

        case 10503:
            ProcessTtsPlay();
            break;

        case 10504:
            ProcessTtsStop();
            break;

        case 10505:
            ProcessTtsEnd();
            break;

        case 10506:
            ProcessTtsFwd();
            break;

        case 10507:
            ProcessTtsRwd();
            break;

        case 10508:
            ProcessTtsPause();
            break;

        case 10509:
            ProcessTtsClose();
            break;

        case 10510:
            ProcessTtsResume();
            break;

        case 10511:
            ProcessTtsUpdate();
            break;

        case 10512:
            ProcessTtsReady();
            break;

        case 10513:
            ProcessTtsInitFailBack();
            break;

        case 10515:
            ProcessTtsAutoStart();
            break;

        case 10516:
            ProcessTtsNext();
            break;

        case 10540:
            ProcessTtsConfig();
            break;

        case 10545:
            ProcessTtsHelp();
            break;

        case 10600:
            ProcessCheckYES();
            break;

        case 10601:
            processScrollLock();
            break;

        case 10605:
            processScrollLastX();
            break;

        // 10606 re-enters column scrolling, only with pagination or with multi-column in
        // landscape. Below API 11 the page is rebuilt from column HTML, keeping the current anchor
        // in the base URL.
        case 10606: {
            Configuration dispConfig = getResources().getConfiguration();
            if (!mVGL.getPagenationStyle()
                    && (!mVGL.getMultiColumnMode() || dispConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                break;
            }
            webView.mLockFlg = true;
            webView.mColumnMove = true;
            webView.setOldXY();
            if (Build.VERSION.SDK_INT < 11) {
                String url = mVGL.getCurrentFile();
                String[] element = url.split("#");
                if (element != null) {
                    url = element[0].toString();
                }
                String html = makeColumnHtml(url);
                if (html != null) {
                    File fl = new File(mVGL.getCurrentDir() + url);
                    webView.loadDataWithBaseURL("file://" + fl.getPath() + mVGL.getCurrentAnchorName(),
                            html, "text/html", "UTF-8", null);
                }
            }
            break;
        }

        case 10610:
            ProcessCheckNO();
            break;

        // Unknown codes show the generic error dialog.
        default:
            processAlertDialog(getString(R.string.Com_9001));
            break;
        }
    }

    /**********************************************************************
     * 
     * Alertダイアログ表示処理
     * 
     **********************************************************************
     * 
     * @param errmsg
     */
    private void processAlertDialog(String errmsg){
        
        // A null message shows an empty dialog.
        if (errmsg == null) {
            errmsg = "";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(errmsg);
        alert.setPositiveButton("OK", null);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**********************************************************************
     * 
     * Alertダイアログ表示処理(閉じる処理付き)
     * 
     **********************************************************************
     */
    private void processErrCloseDialog() {

        String errmsg = getString(R.string.ActEpubView_9005);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(errmsg);
        alert.setPositiveButton("OK", null);
        // Not cancelable, and the search key is swallowed, so OK is the only way out; it posts
        // 4091 and closes the screen.
        alert.setCancelable(false);
        // This second positive button replaces the plain OK set just above.
        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ハンドラへメッセージ投稿
                        Message msg = new Message();
                        msg.obj = 4091;
                        mHandler.sendMessage(msg);
                    }
                });
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {   
                    return true;   
                } else { 
                    return false;
                }   
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Every 4091 close saves the reading position here first.
     */
    private void processCloseWindow() {
        saveParam();
        FinishThisAct();
    }

    /**********************************************************************
     * 
     * EPUBCache作成処理
     * 
     **********************************************************************
     */
    public void processMakeEpubCache() {
        // The cache task is given the handler to report through. Then either the stored position
        // is cleared for a forced start or it is read from config.txt.
        makeEpubCache();

        // A forced start ignores config.txt; processMakeTocList picks the starting entry from the
        // fragment global.
        if (mVGL.getForceStart()) {
            // 表示位置初期化
            mRestartFile = "";
            mVGL.setScrollX(0);
            mVGL.setScrollY(0);
            mVGL.setTTSSaveId(-1);
        } else {
            // xmlファイルより読み込みを行う
            getConfigFile();
        }
    }

    /**********************************************************************
     * 
     * Epubキャッシュ作成処理
     * 
     **********************************************************************
     */

    private void makeEpubCache(){

        // Book directory and file name select the EPUB to unpack.
        TaskMakeEpubCache task = new TaskMakeEpubCache(this, mGL.getEPubDir(),
                mVGL.getCurrentName(), mHandler);

        task.execute();

    }

    /**********************************************************************
     * 
     * 目次情報作成処理
     * 
     **********************************************************************
     * */

    private void makeTocList(){

        mItemContents = new ArrayList<Item_Contents>();

        // Without a content OPF path there is nothing to build; 4090 shows the error dialog that
        // closes the screen.
        if (mGL.getContentOPF() == null) {
            // 解析結果がないためエラーメッセージ
            // ハンドラへメッセージ投稿
            Message msg = new Message();
            msg.obj = 4090;
            mHandler.sendMessage(msg);
            return;
        } else {
            String[] element = mGL.getContentOPF().split("/");
            if (element == null) {
                // ハンドラへメッセージ投稿
                Message msg = new Message();
                msg.obj = 4090;
                mHandler.sendMessage(msg);
                return;
            } else {
                if (element.length > 0) {
                    element[element.length - 1].toString();
                } else {
                    mGL.getContentOPF();
                }
            }
        }

        EpubUtil epubUtil = new EpubUtil();
        // The TOC comes back from the call; the contents list, landmarks, metadata, language,
        // title and direction are then read from EpubGlobal and copied into ViewGlobal.
        ArrayList<Item_Contents> tocItem = epubUtil.makeTocList(mGL.getEPubDir()
                + mVGL.getCurrentName());

        EpubGlobal egl = EpubGlobal.getInstance();

        mVGL.setItemContents(egl.getItemContents());
        mVGL.setTOC(tocItem);
        mVGL.setLandmarks(egl.getLandmarks());

        Item_EpubMetaData metaData = egl.getEpubMetaData();
        // An empty active class falls back to himawarihighlight; a null one leaves the previous
        // class name unchanged.
        if (metaData.getActiveClass() != null) {
            if (!metaData.getActiveClass().equals("")) {
                mVGL.setTTSActiveClassName(metaData.getActiveClass());
            } else {
                mVGL.setTTSActiveClassName("himawarihighlight");
            }
        }

        mVGL.setLanguage(egl.getLanguage());
        mVGL.setCurrentTitle(egl.getCurrentTitle());
        mVGL.setPageDirection(egl.getPageDirection());
    }

    /***********************************************************************
     * 
     * 目次リスト作成処理
     * 
     **********************************************************************/
    public void processMakeTocList(){

        makeTocList();
        
        // Cacheクリア
        webView.clearCache(true);

        // Taken from ViewGlobal after makeTocList stored it there.
        mItemContents = mVGL.getItemContents();

        // 画像ページ作成
        if (mItemContents != null) {
            EpubUtil eu = new EpubUtil();
            for (int toc_idx = 0; toc_idx < mItemContents.size(); toc_idx++) {
                Item_Contents item = mItemContents.get(toc_idx);
                String target = mVGL.getCurrentDir() + item.getFile();
                String ext = FileUtil.getSuffix(target);
                String fromname = mGL.getContentRoot() + item.getFile();
                if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png") || ext.equals("svg")) {
                    if (eu.checkImagePage(target + "_himawari.html") == true) {
                        // 画像ページ作成
                        eu.makeImagePage(target, mGL.getEPubDir() + mVGL.getCurrentName(), fromname,
                                ext, ComHimawari.checkFixed(mGL.getFixedFlg(), item.getSpreadFlg()));
                    }
                }
            }
        }

        if (mVGL.getForceStart()) {
            mVGL.setOldListNo(0);

            // The forced start index comes from the fragment global and is clamped to the last TOC
            // entry: 10 entries and position 12 give 9. The list number is that TOC entry's list
            // number.
            int InitialIdx = mFGL.getPosition();
            if (mVGL.getTOC().size() <= InitialIdx) {
                InitialIdx = mVGL.getTOC().size() - 1;
            }
            mVGL.setCurrentListNo(mVGL.getTOC().get(InitialIdx).getListNo());
            mVGL.setCurrentTocNo(InitialIdx);

            // 初期化依頼フラグを下す
            mVGL.setForceStart(false);
        }

        if (mItemContents == null) {
			// ハンドラへメッセージ投稿
        	Message msg = new Message();
        	msg.obj = 4010;
        	mHandler.sendMessage(msg);

        } else {

			// 見開きページ存在確認
        	boolean SpreadFlg = false;
        	try {
				for (int i = 0; i < mItemContents.size(); i++) {
					Item_Contents item = mItemContents.get(i);

					// The entry matching the restart file becomes current; if several match, the
					// last one wins.
					if (mRestartFile.equals("") == false
							&& item.getFile().equals(mRestartFile)) {
						mVGL.setCurrentListNo(i);
						mVGL.setCurrentTocNo(i);
					}
					if (item.getSpreadFlg() > 0) {
						SpreadFlg = true;
					}
				}
			} catch (Exception e) {
				// エラーは無視
			}

			// Fixed-layout books (bit 1) or any spread entry need spread pages first (4014);
			// otherwise loading goes straight to the image cache step (4010).
			if ((mGL.getFixedFlg() & 1) > 0 || SpreadFlg == true) {
				// 見開きページタイトル作成
				Message msg = new Message();
				msg.obj = 4014;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.obj = 4010;
				mHandler.sendMessage(msg);
			}

		}

    }

    /***********************************************************************
     * 
     * 目次リスト作成処理(CSS再設定)
     * 
     **********************************************************************/
    private void processMakeTocListResetCSS() {

		// StyleSheet再設定
		ComHimawari.MakeDefaultFontCSS(this, getString(R.string.Font_0002));

		// The font CSS is rewritten before the list is rebuilt.
		processMakeTocList();
    }

    /**********************************************************************
     * 
     * 見開きページ作成処理
     * 
     **********************************************************************
     */
    public void processMakeSpread() {
        // まず見開きページの目次一覧を作成する
        ArrayList<Item_FixedInfo> fixedInfo = new ArrayList<Item_FixedInfo>();
        for (int i = 0; i < mItemContents.size(); i++) {
            Item_Contents itemContents = mItemContents.get(i);
            // Only entries with a spread flag are collected, and image entries are renamed to
            // their wrapper page first; the entry itself is renamed, so later steps load the
            // wrapper.
            if (itemContents.getSpreadFlg() != 0) {
                Item_FixedInfo item = new Item_FixedInfo();
                String target = mVGL.getCurrentDir() + itemContents.getFile();
                String ext = FileUtil.getSuffix(target);
                if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png") || ext.equals("svg")) {
                    // 画像ページのhtmlに置き換える
                    itemContents.setFile(itemContents.getFile() + "_himawari.html");
                }
                item.setFile(itemContents.getFile());
                item.setTitle(itemContents.getTitle());
                item.setSpreadFlg(itemContents.getSpreadFlg());
                item.setPageNo(itemContents.getSpreadNo());
    
                fixedInfo.add(item);
            }
        }
    
        // 見開きページを作成する
        EpubUtil uEpub = new EpubUtil();
        // Spread pages and fixed page files are generated for the book; on zip or IO errors the
        // trace is printed and loading still continues with 4010.
        try {
            uEpub.setFixedInfo(fixedInfo);
            uEpub.makePageSpreadHtml(this, mVGL.getCurrentName(), mVGL.getCurrentDir(),
                    mVGL.getPageDirection());
            uEpub.updatePageFixedHtml(this, mVGL.getCurrentName(), mVGL.getCurrentDir(),
                    mVGL.getPageDirection());
    
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    
        // ハンドラへメッセージ投稿
        Message msg = new Message();
        msg.obj = 4010;
        mHandler.sendMessage(msg);
    }

    /**********************************************************************
     * 
     * 画像キャッシュ作成処理
     * 
     **********************************************************************
     */
    public void processLoadImage(){
    
        int MaxToc = mItemContents.size() - 1;
        int CurrentTocNo = (int) (mVGL.getCurrentListNo() - 1);
        if (CurrentTocNo < 0) {
            CurrentTocNo = 0;
        }
        String[] flNm;
        if (mItemContents.size() < CurrentTocNo) {
            mVGL.setCurrentListNo(CurrentTocNo);
        }
        // A negative list number is reset to the first entry.
        if (mVGL.getCurrentListNo() < 0) {
            // 先頭にカレントページを移動
            mVGL.setCurrentListNo(0);
        }
    
        // 見開きの場合は見開きの両ページを対象にする
        flNm = new String[2];
        mCurrentItem = mItemContents.get((int) mVGL.getCurrentListNo());
        // For a fixed-layout spread, up to two entries with the current spread number are cached
        // together, in list order, and stored as the left and right names.
        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            mSpreadPageNo = mCurrentItem.getSpreadNo();
            int l = 0;
            for (int k = 0; k < mItemContents.size(); k++) {
                if (mItemContents.get(k).getSpreadNo() == mSpreadPageNo
                        && l < 2) {
                    flNm[l] = mItemContents.get(k).getFile();
                    l++;
                }
            }
    
            // check File Name
            if (flNm[0] != null) {
    
                try {
                    // Each name loses its #fragment. With no saved vertical scroll a fragment
                    // marks an internal link, so the page jumps to it after loading. Example:
                    // p3.xhtml#f1 becomes p3.xhtml and sets the flag when ScrollY is 0.
                    for (int i = 0; i < flNm.length; i++) {
                        String url = flNm[i];
                        if (url != null) {
                            String[] element = url.split("#");
    
                            if (element == null) {
                                url = flNm[i].toString();
                            } else {
                                if (mVGL.getScrollY() > 0) {
                                    url = element[0].toString();
                                } else {
                                    url = flNm[i].toString();
                                    if (element.length > 1) {
                                        mVGL.setInternalLinkFlg(true);
                                    }
                                }
                                url = element[0].toString();
                            }
    
                            flNm[i] = url;
                        }
                    }
    
                    mVGL.setCurrentNameFixedL(flNm[0]);
                    mVGL.setCurrentNameFixedR(flNm[1]);
                    TaskMakeImageCache task = new TaskMakeImageCache(mHandler, mEpubUtil);
                    task.execute(flNm);
                    // The spread path ends here; the single-page path below runs only when the
                    // spread names are missing or the spread path throws.
                    return;
                    // ハンドラへのメッセージはTaskMakeImageCacheクラスより投稿する
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
    
        }
    
        try {
            String url;
    
            mCurrentItem = mItemContents.get((int) mVGL.getCurrentListNo());
            // Same fragment handling as above, for a single page.
            String[] element = mCurrentItem.getFile().split("#");
    
            if (element == null) {
                url = mCurrentItem.getFile();
            } else {
                if (mVGL.getScrollY() > 0) {
                    url = element[0].toString();
                } else {
                    url = mCurrentItem.getFile();
                    if (element.length > 1) {
                        mVGL.setInternalLinkFlg(true);
                    }
                }
                url = element[0].toString();
            }
            flNm = new String[1];
            flNm[0] = url;
    
            TaskMakeImageCache task = new TaskMakeImageCache(mHandler, mEpubUtil);
            task.execute(flNm);
    
            // ハンドラへのメッセージはTaskMakeImageCacheクラスより投稿する
    
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**********************************************************************
     * 
     * プリロード処理
     * 
     **********************************************************************
     */
    public void processLoadUrl(){
    
        try {
            mCurrentItem = mItemContents.get((int) mVGL.getCurrentListNo());
            String file = mVGL.getCurrentDir() + mCurrentItem.getFile();
    
            String ext = FileUtil.getSuffix(file);
            // Image entries are renamed to their wrapper page before preloading, and the rename
            // stays on the entry.
            if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png") || ext.equals("svg")) {
                mCurrentItem.setFile(mCurrentItem.getFile() + "_himawari.html");
            }
            // Loads into the hidden preload view; processPreDraw reads its size afterwards.
            mPreWebView.loadUrl("file:" + mVGL.getCurrentDir() + mCurrentItem.getFile());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    
    }

    private void processPreDraw() {
        // プリロード結果から表示サイズを記録する
        checkViewSize();

        // The preload bridge is removed once its work is done; removeJavascriptInterface exists
        // from API 11.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mPreWebView.removeJavascriptInterface("himawari_function");
        }
        
        Message msg = new Message();
        msg.obj = 4004;
        mHandler.sendMessage(msg);
    }

    /**********************************************************************
     * 
     * メインページ表示処理
     * 
     **********************************************************************
     */
    public void processLoadMainPage() {
        SQLiteDatabase db = mDb.getWritableDatabase();
        boolean fixedSpreadFlg = false;

        // Normally already set by processLoadImage; otherwise taken from the current list number.
        if (mCurrentItem == null) {
            mCurrentItem = mItemContents.get((int) mVGL.getCurrentListNo());
        }

        // From API 14 the preload view's JavaScript is turned off and it is given a blank page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // dummy.htmlの読み込みで動画停止をさせる
            mPreWebView.getSettings().setJavaScriptEnabled(false);
            mPreWebView.loadUrl("file:///android_asset/dummy.html");
        }

        // For getEpubVer 4 or more the page's own flow overrides the setting: flow 1 turns
        // pagination on; any other non-zero flow passes 17, which is not the pagination value but
        // has bits in 0x11, so multi-column goes on; flow 0 uses the stored column setting.
        if (mGL.getEpubVer() >= 4) {
            // Epub3はページネーションチェック
            if (mCurrentItem.getEpubFlowFlg() != 0) {
                if (mCurrentItem.getEpubFlowFlg() == 1) {
                    updatePagenationMode(1118481);
                } else {
                    updatePagenationMode(17);
                }
            } else {
                // 自動の場合は設定に従う
                db = mDb.getWritableDatabase();
                DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
                updatePagenationMode(dbConfig.getParamInt());
            }
        }

        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            // A fixed page gets a fresh WebView for its zoom settings, so an added view is removed
            // and rebuilt here and added again further down.
            if (mAddViewFlg) { // 追加済のWebView
                mRelativeLayout.removeView(webView);
                webView = null;
                viewSettings = null;
                mAddViewFlg = false;

                createWebView();
            }

            /**** 固定レイアウト用設定 ****/
            Message msg = new Message();
            // 4054 sets the page buttons for fixed layout.
            msg.obj = 4054;
            mHandler.sendMessage(msg);

            // Webブラウザの設定
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);
            viewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            viewSettings.setSupportZoom(true);
            viewSettings.setBuiltInZoomControls(true);
            viewSettings.setUseWideViewPort(true);
            /**** 固定レイアウト用設定 ****/

            // バックグラウンドのレイアウトを隠す
            mFillScreen.setVisibility(View.GONE);
            // Fixed pages count as drawn as soon as they are set up; reflowable pages are finished
            // in processPageDrawEnd.
            mTouchFlg = true; // 全ての描画処理完了
        } 

        if (mVGL.getPagenationStyle()) { // ページネーション表示モード
            // Webブラウザの設定
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);
        } 

        // The view is added once; later calls reuse it, and right after a rotation a reflowable
        // page only refreshes column mode from the setting.
        if (mAddViewFlg == false) {
            try {
                RelativeLayout.LayoutParams param = createParam(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);

                param.setMargins(10, 5, 10, 5);
                webView.setLayoutParams(param);
                mRelativeLayout.addView(webView, createParam(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return;
            }
            mAddViewFlg = true;
        } else {
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg()) == false
                    && mConfigChangeFlg == true) {
                if (webView != null) {
                    DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
                    if ((dbConfig.getParamInt() & 0x1111) > 0) {
                        webView.setColumnMode(true);
                    } else {
                        webView.setColumnMode(false);
                    }
                }
            }
        }

        setTxtSize();

        // The global spread flag lets code without mCurrentItem, such as onCreateOptionsMenu and
        // processPageDraw, check for fixed layout.
        mGL.setSpreadFlg(mCurrentItem.getSpreadFlg());

        // 縦横情報更新
        int docType = mVGL.getDocType();

        // Bit 0x10 of the document type follows page direction: (docType | 0x10) - 16 clears it
        // for direction 0, so 0x11 and 0x01 both become 0x01; direction 1 sets it.
        if (mVGL.getPageDirection() == 0) {
            docType = (docType | 0x10) - 16;
        } else {
            docType = docType | 0x10;
        }
        mVGL.setDocType(docType);

        // 読み上げ関係の設定
        String smile = mCurrentItem.getSmileSrc();
        // A non-empty SMIL source on API 11 or later selects media overlay (2); otherwise
        // text-to-speech (1).
        if (smile != null && android.os.Build.VERSION.SDK_INT > 10) {        
            if (smile.length() > 0) {
                mTTSPlayMode = 2;
            } else {
                mTTSPlayMode = 1;
            }
        } else {
            mTTSPlayMode = 1;
        }

        try {
            Configuration config = getResources().getConfiguration();

            String url = mCurrentItem.getFile();

            // When list and TOC positions differ, the TOC entry's file, which may carry an anchor,
            // is loaded.
            if (mVGL.getCurrentListNo() == mVGL.getCurrentTocNo()) {
            } else {
                Item_Contents item = mVGL.getTOC().get((int) mVGL.getCurrentTocNo());
                url = item.getFile();
            }
            mVGL.setCurrentFile(url);

            // 縦画面より横サイズが大きい場合のみボタン拡大対応を行う
            boolean largeorientation = true;
            // Wide side buttons are used only when the long side is at least 600.
            if (mGL.getDisplayH() < 600) {
                largeorientation = false;
            }

            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
                // A landscape spread loads the generated page named after the book file: book.epub
                // with spread 4 gives book_spread4.xhtml.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && mCurrentItem.getSpreadFlg() != 0) {
                    // 固定レイアウトの見開きは特殊処理
                    int exindex = mVGL.getCurrentName().lastIndexOf(".");
                    String baseName = mVGL.getCurrentName().substring(0, exindex);

                    url = baseName + "_spread" + mSpreadPageNo + ".xhtml";
                    fixedSpreadFlg = true;
                }

                // Landscape on a large display: 110-pixel buttons on each side and the page
                // centred in DisplayH - 220, which is the screen width here because DisplayH holds
                // the long side. Example: 1280 gives a 1060-pixel page and hides the title.
                if (config.orientation != Configuration.ORIENTATION_PORTRAIT
                        && largeorientation) {
                    mControlDummyLayout.setVisibility(View.GONE);
                    mControlSpaceLayout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams up_param = mControlButtonUp
                            .getLayoutParams();
                    up_param.width = 110;
                    mControlButtonUp.setLayoutParams(up_param);
                    ViewGroup.LayoutParams center_param = mControlSpaceLayout
                            .getLayoutParams();
                    center_param.width = mGL.getDisplayH() - mPaddingWidth;
                    mControlSpaceLayout.setLayoutParams(center_param);
                    ViewGroup.LayoutParams down_param = mControlButtonDown
                            .getLayoutParams();
                    down_param.width = 110;
                    mControlButtonDown.setLayoutParams(down_param);

                    RelativeLayout.LayoutParams param = createParam(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);
                    param.width = mGL.getDisplayH() - mPaddingWidth;
                    param.addRule(RelativeLayout.CENTER_HORIZONTAL, 3);
                    param.setMargins(10, 5, 10, 5);
                    webView.setLayoutParams(param);

                    mTitleText.setVisibility(View.INVISIBLE);
                    mTitleDummyLayout.setVisibility(View.GONE);
                    mTitleLine.setVisibility(View.INVISIBLE);

                } else {
                    // Portrait or small display: the buttons fill their row (-1 is MATCH_PARENT),
                    // the page fills the layout and the title shows.
                    mControlDummyLayout.setVisibility(View.VISIBLE);
                    mControlSpaceLayout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams up_param = mControlButtonUp
                            .getLayoutParams();
                    up_param.width = -1;
                    mControlButtonUp.setLayoutParams(up_param);
                    ViewGroup.LayoutParams down_param = mControlButtonDown
                            .getLayoutParams();
                    down_param.width = -1;
                    mControlButtonDown.setLayoutParams(down_param);

                    RelativeLayout.LayoutParams param = createParam(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);

                    param.setMargins(10, 10, 10, 5);
                    webView.setLayoutParams(param);

                    mTitleText.setVisibility(View.VISIBLE);
                    mTitleDummyLayout.setVisibility(View.VISIBLE);
                    mTitleLine.setVisibility(View.VISIBLE);

                }

                // 固定レイアウトページの場合は表示倍率を計算する
                EpubUtil eu = new EpubUtil();
                // Initial zoom in percent is the available width divided by the page width, times
                // 100: landscape without fixed bit 1 uses DisplayH - 220, otherwise DisplayW - 20.
                // Example: 1060 / 1200 * 100 gives 88.
                mSpreadWidth = eu.getSpreadPageWidth(mVGL.getCurrentDir() + url);
                double viewW = (double) mSpreadWidth;
                double dispW;
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && (mGL.getFixedFlg() & 1) == 0) {
                    dispW = (double) (mGL.getDisplayH() - 200 - 20);
                } else {
                    dispW = (double) (mGL.getDisplayW() - 20);
                }
                int scaledX = (int) (dispW / viewW * 100);
                webView.setInitialScale(scaledX);

            } else {
                // The same side button layout as above, for reflowable pages.
                if (config.orientation != Configuration.ORIENTATION_PORTRAIT
                        && largeorientation) {

                    mControlDummyLayout.setVisibility(View.GONE);
                    mControlSpaceLayout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams up_param = mControlButtonUp.getLayoutParams();
                    up_param.width = 110;
                    mControlButtonUp.setLayoutParams(up_param);
                    ViewGroup.LayoutParams center_param = mControlSpaceLayout
                            .getLayoutParams();
                    center_param.width = mGL.getDisplayH() - mPaddingWidth;
                    mControlSpaceLayout.setLayoutParams(center_param);
                    ViewGroup.LayoutParams down_param = mControlButtonDown
                            .getLayoutParams();
                    down_param.width = 110;
                    mControlButtonDown.setLayoutParams(down_param);

                    RelativeLayout.LayoutParams param = createParam(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);
                    param.width = mGL.getDisplayH() - mPaddingWidth;
                    param.addRule(RelativeLayout.CENTER_HORIZONTAL, 3);
                    param.setMargins(10, 5, 10, 5);
                    webView.setLayoutParams(param);

                    mTitleText.setVisibility(View.INVISIBLE);
                    mTitleDummyLayout.setVisibility(View.GONE);
                    mTitleLine.setVisibility(View.INVISIBLE);

                } else {

                    mControlDummyLayout.setVisibility(View.VISIBLE);
                    mControlSpaceLayout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams up_param = mControlButtonUp
                            .getLayoutParams();
                    up_param.width = -1;
                    mControlButtonUp.setLayoutParams(up_param);
                    ViewGroup.LayoutParams down_param = mControlButtonDown
                            .getLayoutParams();
                    down_param.width = -1;
                    mControlButtonDown.setLayoutParams(down_param);

                    RelativeLayout.LayoutParams param = createParam(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);
                    param.setMargins(10, 10, 10, 5);
                    webView.setLayoutParams(param);

                    mTitleText.setVisibility(View.VISIBLE);
                    mTitleDummyLayout.setVisibility(View.VISIBLE);
                    mTitleLine.setVisibility(View.VISIBLE);
                }
            }

            // Right after a rotation a reflowable page keeps its content; the layout change above
            // is enough.
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg()) == false
                    && mConfigChangeFlg == true) {
                // リサイズ済
                mConfigChangeFlg = false;
            } else {
                mConfigChangeFlg = false;

                // A pending HTML target means the page must jump after loading.
                if (mVGL.getCurrentHtmlName() != null) {
                    mVGL.setInternalLinkFlg(true);
                }

                // Same fragment stripping as in processLoadImage.
                String[] element = url.split("#");
                if (element == null) {
                    url = mCurrentItem.getFile();
                } else {
                    if (mVGL.getScrollY() > 0) {
                        url = element[0].toString();
                    } else {
                        url = mCurrentItem.getFile();
                        if (element.length > 1) {
                            mVGL.setInternalLinkFlg(true);
                        }
                    }
                    url = element[0].toString();
                }

                // web表示のための初期化
                webView.initLoad();
                // The client is given the file URL and a load flag before the load starts.
                viewSettings
                        .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

                mEpubViewClient.setUrl("file:" + mVGL.getCurrentDir() + url);
                mEpubViewClient.setLoadUrlFlg(true);
                mVGL.setUseVerticalCSS(false);

                // カラム表示用のhtmlがあればそちらを読み込む
                mPagenationHtml = makeColumnHtml(url);
                // Column HTML is loaded as data with the file's folder as base so relative links
                // resolve; spreads and pages without column HTML load the file directly.
                if (mPagenationHtml != null && fixedSpreadFlg == false) {
                    File fl = new File(mVGL.getCurrentDir() + url);
                    webView.loadDataWithBaseURL("file://" + fl.getParent(),
                            mPagenationHtml, "text/html", "UTF-8", null);
                } else {
                    webView.loadUrl("file://" + mVGL.getCurrentDir() + url);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    private void processPageDrawEnd(){
        //SVG判定
        if(mDummyViewClient.getSvgFlg()) {
            // The preload client flags SVG content, reported as a short notice.
            String svgAlert = getString(R.string.ActEpubView_9004);
            Toast.makeText(mActivity, svgAlert, Toast.LENGTH_SHORT).show();
        }
        
        // 読み上げ実行
        if (mTTSAutoStart == true && mTTSAutoStartInitializing == false) {
            // Auto-start read-aloud is started once per page; the initializing flag blocks repeats
            // until ProcessTtsAutoStart or the help message clears both flags.
            mTTSAutoStartInitializing = true;
            // TTS Init
            //ハンドラへメッセージ投稿
            Message msg = new Message();
            msg.obj = 10501;
            mHandler.sendMessage(msg);
        }

        // スクロールロック
        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg()) == false) {

            // Fixed layouts skip all of this; they were finished in processLoadMainPage.
            if (mVGL.getPagenationStyle()) {
                webView.loadUrl("javascript:Himawari_ScrollLock()");
            } else {

                // Document type 0 follows the scroll lock setting; other types always unlock.
                if (mVGL.getDocType() == 0) {
                    if (mVGL.getScrollLockMode()) {
                        webView.loadUrl("javascript:Himawari_ScrollLock()");
                    } else {
                        webView.loadUrl("javascript:Himawari_ScrollUnLock()");
                    }
                } else {
                    webView.loadUrl("javascript:Himawari_ScrollUnLock()");
                }
            }

            makeColumnGap();

            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
            if ((dbConfig.getParamInt() & 0x1111) > 0) {
                if (webView != null) {
                    webView.setColumnMode(true);
                }
            }
            webView.loadUrl("javascript:Himawari_GetWindowData()");

            /** 履歴処理等で再度表示された場合存在場所へスクロール **/
            if (mVGL.getWritingMode() == 0) {
                // Horizontal writing: coming back from the next file scrolls to the end, and a
                // saved Y offset is restored once and then cleared. Both return early, skipping
                // the internal link jump below.
                if (mScrollFlg) {
                    // 前頁に移動した際は最終ポジションにスクロールさせる。
                    webView.moveLastPositionY();
                    mScrollFlg = false;
                    mFillScreen.setVisibility(View.GONE);
                    mTouchFlg = true; // 全ての描画処理完了
                    return;
                } else {
                    if (mVGL.getScrollY() > 0) {
                        // ページ再表示での復旧はスクロール位置の情報を使用する
                        webView.scrollTo(0, mVGL.getScrollY());
                        setViewPosition(0, mVGL.getScrollY());
                        mVGL.setScrollY(0);
                        mFillScreen.setVisibility(View.GONE);
                        mTouchFlg = true; // 全ての描画処理完了
                        return;
                    }
                }
            } else {
                // Vertical writing: coming back from the next file goes to the last column in
                // column modes with direction 0, or to the origin for direction 1; a saved X
                // offset is restored once.
                if (mScrollFlg) {
                    // 前頁に移動した際は最終ポジションにスクロールさせる。
                    if (mVGL.getMultiColumnMode() || mVGL.getPagenationStyle()) {
                        if (mVGL.getPageDirection() == 0) {
                            processScrollLastX();
                        }
                    } else if (mVGL.getPageDirection() == 1) {
                        webView.scrollTo(0, 0);
                    }

                    mFillScreen.setVisibility(View.GONE);
                    mTouchFlg = true; // 全ての描画処理完了
                    mScrollFlg = false;
                    return;
                } else {
                    if (mVGL.getScrollX() > 0) {
                        // ページ再表示での復旧はスクロール位置の情報を使用する
                        webView.scrollTo(mVGL.getScrollX(), 0);

                        if (mVGL.getPagenationStyle() && (mVGL.getDocType() & 1) == 0) {
                            webView.setLockViewL4(0);
                        }
                        mVGL.setScrollX(0);
                    }
                }
            }
            mFillScreen.setVisibility(View.GONE);
            mTouchFlg = true; // 全ての描画処理完了

            // 内部リンク・アンカー指定がある場合はリンク先へ移動する
            if (mVGL.getInternalLinkFlg() || mVGL.getCurrentAnchorName() != null) {

                // An internal link or anchor reloads the page with the anchor appended, or with
                // the full HTML target when one is set; both are cleared once used.
                String url = mCurrentItem.getFile();

                if (mVGL.getCurrentListNo() == mVGL.getCurrentTocNo()) {
                } else {
                    Item_Contents item = mVGL.getTOC().get((int) mVGL.getCurrentTocNo());
                    url = item.getFile();
                }
                url = "file:" + mVGL.getCurrentDir() + url;
                if (mVGL.getCurrentAnchorName() != null) {
                    url = url + mVGL.getCurrentAnchorName();
                    mVGL.setCurrentAnchorName(null);
                }

                // html移動に変更する
                if (mVGL.getCurrentHtmlName() != null) {
                    url = mVGL.getCurrentHtmlName();
                    mVGL.setCurrentHtmlName(null);
                }
                mEpubViewClient.setUrl(url);
                mEpubViewClient.setLoadUrlFlg(true); // 引数を渡した読み込みフラグ
                // The view's stored lock positions are set to MAX_VALUE before the anchor load.
                webView.mLockOldX = Integer.MAX_VALUE;
                webView.mLockOldY = Integer.MAX_VALUE;

                if(mVGL.getPagenationStyle()) {
                    webView.mColumnMove = true;
                }
                webView.loadUrl(url);
            }
        }
    }

    private void processPageDraw() {
        // Fixed-layout pages start auto read-aloud here, using the global spread flag.
        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mGL.getSpreadFlg())) {
            if (mTTSAutoStart == true) {
                // TTSInit

                // ハンドラへメッセージ投稿
                Message msg = new Message();
                msg.obj = 10501;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        // Read-aloud with highlight sync on the reading view: a recognised tap or long press wins,
        // otherwise the drag is used for rotary forward and back.
        if (mTTSPlayEnable && mVGL.getHighLightSync() && mTouchFlg && v.getId() == webView_id) {
            // 読み上げ中はジェスチャー操作を優先する
            result = gestureDetector.onTouchEvent(event) ? true : touchEventTTSPlay(v, event);
        } else if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            // Fixed layout leaves touches to the WebView's own zoom.
            result = false;
        } else if (!mTouchFlg) {
            result = false;
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Pointer ids 0 and 1 track up to two fingers; findPointerIndex returns -1 when
                // that id is not down.
                int idx = event.findPointerIndex(0);
                if (idx != -1) {
                    mTouchX1 = (int) event.getX(idx);
                    mTouchY1 = (int) event.getY(idx);
                    mStartTouchX = (int) event.getX(idx);
                }
                idx = event.findPointerIndex(1);
                if (idx != -1) {
                    mTouchX2 = (int) event.getX(idx);
                    mTouchY2 = (int) event.getY(idx);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Pagination swipe on release: moveX = start - current. Start 400 and end 320 give
                // 80, past 60, so the next page; -80 gives the previous. Only with one finger and
                // when no page turn has happened yet in this swipe.
                if (mVGL.getPagenationStyle() && mTouchX2 == 0 && mTouchY2 == 0 && mStartTouchX > 0
                        && mStartTouchX != Integer.MAX_VALUE) {
                    // ページネーション時はスワイプでページ移動する
                    int moveX = mStartTouchX - mTouchX1;
                    if (moveX > 60) {
                        clickPageDownButton();
                    } else if (moveX < -60) {
                        clickPageUpButton();
                    }
                    mTouchX1 = 0;
                    mTouchY1 = 0;
                    mTouchX2 = 0;
                    mTouchY2 = 0;
                    mMTouchX = 0;
                    mMTouchY = 0;
                    return false;
                }
                if (event.findPointerIndex(0) != -1) {
                    mTouchX1 = 0;
                    mTouchY1 = 0;
                    mTouchX2 = 0;
                    mTouchY2 = 0;
                    mMTouchX = 0;
                    mMTouchY = 0;
                    // From API 11 the swipe start is cleared on release, since paging happens
                    // during the move.
                    if (mVGL.getPagenationStyle() && Build.VERSION.SDK_INT > 10) {
                        mStartTouchX = 0;
                    }
                }
                if (event.findPointerIndex(1) != -1) {
                    mTouchX1 = 0;
                    mTouchY1 = 0;
                    mTouchX2 = 0;
                    mTouchY2 = 0;
                    mMTouchX = 0;
                    mMTouchY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int idx = event.findPointerIndex(0);
                if (idx != -1) {
                    mTouchX1 = (int) event.getX(idx);
                    mTouchY1 = (int) event.getY(idx);
                } else {
                    mTouchX1 = 0;
                    mTouchY1 = 0;
                }
                idx = event.findPointerIndex(1);
                if (idx != -1) {
                    mTouchX2 = (int) event.getX(idx);
                    mTouchY2 = (int) event.getY(idx);
                } else {
                    mTouchX2 = 0;
                    mTouchY2 = 0;
                }
                // During a move, below API 11 the event is consumed and paging waits for release.
                // Later the page turns as soon as the 60-pixel threshold is passed, and the start
                // becomes MAX_VALUE so one swipe turns one page.
                if (mVGL.getPagenationStyle() && mTouchX2 == 0 && mTouchY2 == 0 && mStartTouchX > 0
                        && mStartTouchX != Integer.MAX_VALUE) {
                    if (Build.VERSION.SDK_INT < 11) {
                        return true;
                    }
                    int moveX = mStartTouchX - mTouchX1;
                    if (moveX > 60) {
                        clickPageDownButton();
                        mStartTouchX = Integer.MAX_VALUE;
                    } else if (moveX < -60) {
                        clickPageUpButton();
                        mStartTouchX = Integer.MAX_VALUE;
                    }
                    return false;
                }
                // Two fingers: the spread on each axis is compared with the last recorded spread.
                // Widening by more than 60 on either axis sends size up (4032); otherwise
                // narrowing by more than 60 sends size down (4033). Example: 200 by 100 to 280 by
                // 110 gives +80 and size up.
                if (mTouchX1 != 0 && mTouchX2 != 0 && mTouchY1 != 0 && mTouchY2 != 0) {
                    // ピンチ操作でフォントサイズを変更する
                    int newMTouchX;
                    if (mTouchX1 > mTouchX2) {
                        newMTouchX = mTouchX1 - mTouchX2;
                    } else {
                        newMTouchX = mTouchX2 - mTouchX1;
                    }
                    int newMTouchY;
                    if (mTouchY1 > mTouchY2) {
                        newMTouchY = mTouchY1 - mTouchY2;
                    } else {
                        newMTouchY = mTouchY2 - mTouchY1;
                    }
                    // The first pinch step only records the spread.
                    if (mMTouchX != 0 && mMTouchY != 0) {
                        int checkX = newMTouchX - mMTouchX;
                        int checkY = newMTouchY - mMTouchY;
                        if (checkX <= 60 && checkY <= 60) {
                            if (checkX < -60 || checkY < -60) {
                                Message msg = new Message();
                                msg.obj = 4033;
                                mHandler.sendMessage(msg);
                                mMTouchX = newMTouchX;
                                mMTouchY = newMTouchY;
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = 4032;
                            mHandler.sendMessage(msg);
                            mMTouchX = newMTouchX;
                            mMTouchY = newMTouchY;
                        }
                        return true;
                    }
                    mMTouchX = newMTouchX;
                    mMTouchY = newMTouchY;
                    return true;
                }
                // Any other move resets all tracking, ending a pinch or swipe.
                mTouchX1 = 0;
                mTouchY1 = 0;
                mTouchX2 = 0;
                mTouchY2 = 0;
                mMTouchX = 0;
                mMTouchY = 0;
                mStartTouchX = 0;
                return false;
            }
            default:
                break;
            }
            result = false;
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press stops read-aloud, with a 150 ms vibration when feedback is on.
        if (mTTSPlayEnable) {
            if (mVGL.getTTSFeedback()) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(150L);
            }
            Message msg = new Message();
            msg.obj = 10504;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap toggles reading: play when not playing, pause (10508) when playing.
        if (mTTSPlayEnable) {
            Message msg = new Message();
            if (!mVGL.getTTSPlayFlg()) {
                mTTSPlayButtonLabel.setImageResource(R.drawable.r106_ctr_pause);
                msg.obj = 10503;
                mHandler.sendMessage(msg);
            } else {
                msg.obj = 10508;
                mHandler.sendMessage(msg);
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The remaining gesture callbacks report the event as not handled.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is consumed here: with the confirm setting it opens the close dialog and pauses
            // read-aloud; without it 4091 closes at once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mBackKeyDialogFlg) {
                    // ダイアログ表示
                    mCloseDialog.dialogOpen(getString(R.string.ActEpubView_7001),
                            273, 5060, 0, 1);
                    
                    if(mVGL.getTTSPlayFlg()){
                        // ハンドラへメッセージ投稿
                        Message msg = new Message();
                         msg.obj = 10508;
                         mHandler.sendMessage(msg);
                    }
                } else {
                    // ダイアログなしで終了
                    Message msg = new Message();
                    msg.obj = 4091;

                    // ハンドラへメッセージ投稿
                    mHandler.sendMessage(msg);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**********************************************************************
     * 
     * Child Activity 終了時処理
     * 
     **********************************************************************
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message msg;
        // Child screens report through the result code; the request code is not read.
        switch (resultCode) {
        case 10202: // 表示テーマ変更時
            // 更新処理
            SQLiteDatabase db = mDb.getWritableDatabase();
            // The new view mode recolours background and page, then the parameter CSS is reloaded
            // from a cleared cache.
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEWMODE);
            SetColor(dbConfig.getParamInt());
            webView.loadUrl("javascript:Himawari_ChangeViewMode(" + dbConfig.getParamInt() + ")");
            webView.clearCache(true);
            webView.loadUrl("javascript:Himawari_ChangeCSS(\"paramcss\",  \"" + mGL.getRootDir()
                    + mGL.getDefaultParamCssFile() + "\")");
            // the theme's 10202 replaces the 10501 of view settings chosen before it: apply them too
            updateViewConfig();
            break;

        case 4009: // フォントCSS変更
            // Font CSS change: position saved, cache cleared and style sheets swapped.
            saveParam();
            SetFont(true);
            break;

        case 9000:
            // A jump to another entry records history when the list number changed, starts a new
            // viewer and closes this one through 4091.
            if (mVGL.getCurrentListNo() != mVGL.getOldListNo()) {
                mVGL.setHistory(mCurrentItem);
            }
            Intent next = new Intent(getApplication(), ActEpubView.class);
            next.putExtra("TITLE", mSTitle);
            startActivity(next);
            msg = new Message();
            msg.obj = 4091;
            mHandler.sendMessage(msg);
            break;

        case 10203: // フォントサイズ変更時
            int configver = Build.VERSION.SDK_INT;
            // Below API 16 the page is reloaded before the new text size is applied.
            if (configver < 16) {
                webView.reload();
            }
            setTxtSize();
            break;

        case 10501: // Epub表示設定時
            // 更新処理
            updateViewConfig();
            break;

        case 10541: // TTSPlay設定時(再起動)
            // 更新処理
            db = mDb.getWritableDatabase();
            // Read-aloud settings are reloaded from the database into ViewGlobal, then 10511 makes
            // the helper update.
            dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS1);
            dbConfig.setId(ComHimawari.PARAM_ID_TTS1);
            mVGL.updateTTSConfig(dbConfig);

            msg = new Message();
            msg.obj = 10511;
            mHandler.sendMessage(msg);
            break;

        case 10542:
            msg = new Message();
            msg.obj = 10511;
            mHandler.sendMessage(msg);
            break;

        case 10543:
            break;

        default: // その他
            // Other results post the do-nothing code 0 and save the position.
            msg = new Message();
            msg.obj = 0;
            mHandler.sendMessage(msg);

            // パラメータ保存
            saveParam();
            break;
        }
    }

    private void updateViewConfig() {

        Message msg = new Message();
        // The flags are read and then cleared, so each change is applied once. Bits: 1 theme,
        // 0x1000 font size, 0x100 scroll lock, 0x10000 pagination, and 0x10 multi-column only when
        // 0x10000 is clear. Example: 0x1011 applies theme, font size and multi-column.
        int resultCode = mVGL.getConfigUpdateFlg();
        mVGL.setConfigUpdateFlg(0);

        // 表示テーマ変更時
        if ((resultCode & 1) > 0) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEWMODE);
            SetColor(dbConfig.getParamInt());
            webView.loadUrl("javascript:Himawari_ChangeViewMode(" + dbConfig.getParamInt() + ")");
            webView.clearCache(true);
            webView.loadUrl("javascript:Himawari_ChangeCSS(\"paramcss\",  \"" + mGL.getRootDir()
                    + mGL.getDefaultParamCssFile() + "\")");
        }

        // フォントサイズ変更
        if ((resultCode & 0x1000) > 0) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE);
            // With shared setting 0 the size comes from the database; otherwise from the value
            // kept when the settings screen opened.
            if (dbConfig.getParamInt() == 0) {
                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZE);
                mVGL.setTextSize(dbConfig.getParamInt());
            } else {
                mVGL.setTextSize(mConfigFontSize);
            }
            int configver = Build.VERSION.SDK_INT;
            if (configver < 16) {
                webView.reload();
            }
            setTxtSize();
        }

        // スクロールロック
        if ((resultCode & 0x100) > 0) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
            Configuration config = getResources().getConfiguration();
            // Locking only applies in landscape for document type 0 with lock bits set; anything
            // else unlocks.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && mVGL.getDocType() == 0) {
                if ((dbConfig.getParamInt() & 0x110000) > 0) {
                    // スクロールロック
                    webView.setLockViewL(true);
                    webView.loadUrl("javascript:Himawari_ScrollLock()");
                    mVGL.setScrollLockMode(true);
                } else {
                    webView.loadUrl("javascript:Himawari_ScrollUnLock()");
                    mVGL.setScrollLockMode(false);
                }

            } else {
                webView.loadUrl("javascript:Himawari_ScrollUnLock()");
                mVGL.setScrollLockMode(false);
            }
        }

        // ページネーション設定
        if ((resultCode & 0x10000) > 0) {
            // Pagination and multi-column changes both save position and reload the page with
            // 4004.
            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
            updatePagenationMode(dbConfig.getParamInt());

            saveParam();
            // ページリロード
            msg = new Message();
            msg.obj = 4004;
            mHandler.sendMessage(msg);
        } else {

            if ((resultCode & 0x10) > 0) {
                // マルチカラム設定
                mVGL.setPagenationStyle(false);
                SQLiteDatabase db = mDb.getWritableDatabase();
                DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);
                updateColumnMode(dbConfig.getParamInt());

                saveParam();

                db.close();
                // ページリロード
                msg = new Message();
                msg.obj = 4004;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void updatePagenationMode(int paramInt) {

        // Example: 0x10 gives multi-column without pagination; 0 turns both off. The column gap is
        // recomputed either way.
        if (paramInt == 1118481) {
            mVGL.setPagenationStyle(true);
        } else {
            mVGL.setPagenationStyle(false);
        }

        if ((paramInt & 0x11) > 0) {
            mVGL.setMultiColumnMode(true);
        } else {
            mVGL.setMultiColumnMode(false);
        }

        makeColumnGap();
    }

    private void updateColumnMode(int paramInt) {

        if ((paramInt & 0x11) > 0) {
            mVGL.setMultiColumnMode(true);
        } else {
            mVGL.setMultiColumnMode(false);
        }
        makeColumnGap();
    }

    // Colorセット
    private void SetColor(int param) {
        // 1 black, 2 grey, 3 sepia, anything else normal; the background layout and the page
        // always get the same colour.
        switch (param) {
        case 1:
            mBackGroundLayout.setBackgroundColor(ComHimawari.COLOR_BLACK);
            webView.setBackgroundColor(ComHimawari.COLOR_BLACK);
            break;
        case 2:
            mBackGroundLayout.setBackgroundColor(ComHimawari.COLOR_GLAY);
            webView.setBackgroundColor(ComHimawari.COLOR_GLAY);
            break;
        case 3:
            mBackGroundLayout.setBackgroundColor(ComHimawari.COLOR_SEPIA);
            webView.setBackgroundColor(ComHimawari.COLOR_SEPIA);
            break;
        default:
            mBackGroundLayout.setBackgroundColor(ComHimawari.COLOR_NORMAL);
            webView.setBackgroundColor(ComHimawari.COLOR_NORMAL);
            break;
        }
    }

    private int getButtonFlg(int msgCD) {
        Configuration config = getResources().getConfiguration();
        int buttonFlg;
        // The starting bit marks which side shows the up-style arrow, by page direction. With no
        // contents list only this bit is returned, so both buttons are disabled.
        if (mVGL.getPageDirection() == 0) {
            buttonFlg = BUTTON_LEFTUP;
        } else {
            buttonFlg = BUTTON_RIGHTUP;
        }
        if (mItemContents != null) {
            // With no current page yet the list number is clamped into range: size 5 and number 7
            // give 4, and -1 gives 0.
            if (mCurrentItem == null) {
                int listNo = (int) mVGL.getCurrentListNo();
                if (mItemContents.size() <= listNo) {
                    listNo = mItemContents.size() - 1;
                } else if (listNo < 0) {
                    listNo = 0;
                }
                mCurrentItem = mItemContents.get(listNo);
            }
            int currentPageNo;
            int minPageNo;
            int maxPageNo;
            // Landscape fixed spreads count in spread numbers from the first entry's to the last
            // entry's; otherwise in list indexes 0 to size - 1.
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())
                    && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 見開き表示は見開き番号で判定する
                currentPageNo = mSpreadPageNo;
                minPageNo = mItemContents.get(0).getSpreadNo();
                maxPageNo = mItemContents.get(mItemContents.size() - 1).getSpreadNo();
            } else {
                currentPageNo = (int) mVGL.getCurrentListNo();
                minPageNo = 0;
                maxPageNo = mItemContents.size() - 1;
            }
            // 4051 enables both. 4052 and 4053 always enable one side and mark the other side's
            // icon as previous or next, adding both when not at the start or end. 4054 marks both
            // icons and enables each side that can move. 4057 returns all off. Example: direction
            // 0, 4054, page 3 of 0 to 9 gives LEFTUP, both PREV bits, LEFTON and RIGHTON.
            switch (msgCD) {
            case 4051:
                buttonFlg = buttonFlg | BUTTON_LEFTON | BUTTON_RIGHTON;
                break;
            case 4052:
                if (currentPageNo > minPageNo) {
                    buttonFlg = buttonFlg | BUTTON_LEFTON | BUTTON_RIGHTON;
                }
                if (mVGL.getPageDirection() == 0) {
                    buttonFlg = buttonFlg | BUTTON_LEFTPREV | BUTTON_RIGHTON;
                    break;
                }
                buttonFlg = buttonFlg | BUTTON_RIGHTPREV | BUTTON_LEFTON;
                break;
            case 4053:
                if (currentPageNo < maxPageNo) {
                    buttonFlg = buttonFlg | BUTTON_LEFTON | BUTTON_RIGHTON;
                }
                if (mVGL.getPageDirection() == 0) {
                    buttonFlg = buttonFlg | BUTTON_RIGHTPREV | BUTTON_LEFTON;
                    break;
                }
                buttonFlg = buttonFlg | BUTTON_LEFTPREV | BUTTON_RIGHTON;
                break;
            case 4054:
                buttonFlg = buttonFlg | BUTTON_LEFTPREV | BUTTON_RIGHTPREV;
                if (currentPageNo > minPageNo) {
                    if (mVGL.getPageDirection() == 0) {
                        buttonFlg |= BUTTON_LEFTON;
                    } else {
                        buttonFlg |= BUTTON_RIGHTON;
                    }
                }
                if (currentPageNo < maxPageNo) {
                    if (mVGL.getPageDirection() == 0) {
                        buttonFlg |= BUTTON_RIGHTON;
                        break;
                    }
                    buttonFlg |= BUTTON_LEFTON;
                }
                break;
            case 4057:
                buttonFlg = BUTTON_ALLOFF;
                break;
            default:
                break;
            }
        }
        return buttonFlg;
    }

    private void clickPageUpButton() {
        Message msg = new Message();
        // Up button: the view scrolls first, and the neighbouring file loads (4021 previous, 4022
        // next) only when it cannot scroll further. Direction 0 goes back, with fixed layout
        // loading at once, horizontal writing scrolling Y and vertical scrolling X; direction 1
        // maps the same button to forward.
        if (mVGL.getPageDirection() == 0) {
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
                msg.obj = 4021;
                mHandler.sendMessage(msg);
            } else if (mVGL.getWritingMode() == 0) {
                if (!webView.pageUpY()) {
                    // 描画エリア上限の場合は前ページを読み込む
                    msg.obj = 4021;
                    mHandler.sendMessage(msg);
                }
            } else if (!webView.pageDownX()) {
                msg.obj = 4021;
                mHandler.sendMessage(msg);
            }
        } else if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            msg.obj = 4022;
            mHandler.sendMessage(msg);
        } else if (mVGL.getWritingMode() == 0) {
            if (!webView.pageDownY()) {
                msg.obj = 4022;
                mHandler.sendMessage(msg);
            }
        } else if (mVGL.getPagenationStyle()) {
            if (!webView.pageUpX()) {
                msg.obj = 4022;
                mHandler.sendMessage(msg);
            }
        } else if (!webView.pageDownX()) {
            msg.obj = 4022;
            mHandler.sendMessage(msg);
        }
    }

    private void clickPageDownButton() {
        Message msg = new Message();
        // Mirror of clickPageUpButton: direction 0 goes forward and direction 1 back, each trying
        // to scroll before loading the neighbouring file.
        if (mVGL.getPageDirection() == 0) {
            if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
                msg.obj = 4022;
                mHandler.sendMessage(msg);
            } else if (mVGL.getWritingMode() == 0) {
                if (!webView.pageDownY()) {
                    // 描画エリア下限の場合は次ページを読み込む
                    msg.obj = 4022;
                    mHandler.sendMessage(msg);
                }
            } else if (!webView.pageUpX()) {
                msg.obj = 4022;
                mHandler.sendMessage(msg);
            }
        } else if (ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            msg.obj = 4021;
            mHandler.sendMessage(msg);
        } else if (mVGL.getWritingMode() == 0) {
            if (!webView.pageUpY()) {
                msg.obj = 4021;
                mHandler.sendMessage(msg);
            }
        } else if (mVGL.getPagenationStyle()) {
            if (!webView.pageDownX()) {
                msg.obj = 4021;
                mHandler.sendMessage(msg);
            }
        } else if (!webView.pageUpX()) {
            msg.obj = 4021;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View view) {
        // ProcessTtsAutoStart clears this flag before it starts reading.
        if (mTTSAutoStart) { // 自動読み上げ中はコントロール不可
            return;
        }
        switch (view.getId()) {
        case R.id.Dialog_brightness_BT01:
            mPopupBrightnessWindow.dismiss();
            break;
        case R.id.Dialog_brightness_CB01: {
            Message msg = new Message();
            msg.obj = 10113;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.Dialog_close_BT02:
            // This is the lower page button found in onCreate.
            clickPageDownButton();
            break;
        case R.id.Dialog_close_CB01: {
            Message msg = new Message();
            msg.obj = 10115;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.Dialog_help_BT01:
            mPopupHelpWindow.dismiss();
            // Closing help resumes read-aloud when a saved read-aloud id belongs to the current
            // file.
            if (mVGL.getTTSSaveId() > 0 && mVGL.getTTSSaveDoc().equals(mVGL.getCurrentFile())) {
                Message msg = new Message();
                msg.obj = 10510;
                mHandler.sendMessage(msg);
            }
            break;
        case R.id.Dialog_note_BT01:
            mPopupNoteWindow.dismiss();
            break;
        case R.id.EpubView_IM001: {
            // Read by onPause so read-aloud is not stopped while the menu, or a screen opened from
            // it, is up.
            mOnMenu = true;
            Message msg = new Message();
            msg.obj = 4013;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.bt_up:
            clickPageUpButton();
            break;
        case R.id.EpubView_BT501:
            onClickTtsStartControl();
            break;
        case R.id.EpubView_BT502: {
            Message msg = new Message();
            msg.obj = 10504;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_BT503: {
            Message msg = new Message();
            msg.obj = 10507;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_BT504: {
            Message msg = new Message();
            msg.obj = 10506;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_BT510: {
            Message msg = new Message();
            msg.obj = 10540;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_BT511: {
            Message msg = new Message();
            msg.obj = 10545;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_BT505: {
            // Closing the bar while playing saves the current file and read-aloud id so reading
            // can resume later.
            if (mTTSPlay) {
                mVGL.setTTSSaveDoc(mCurrentItem.getFile());
                mVGL.setTTSSaveId(mVGL.getTTSId());
            }
            mTTSPlay = false;
            mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
            Message msg = new Message();
            msg.obj = 10509;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_bt_toc: {
            Message msg = new Message();
            msg.obj = 4031;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_bt_setfont: {
            // フォント変更処理
            Intent intent = new Intent(mEpubViewActivity, ActSelectFont_Tab.class);
            mGL.setActId(500L);
            startActivityForResult(intent, 0);
            break;
        }
        case R.id.EpubView_bt_Brightness: {
            mPopupSettingWindow.dismiss();
            Message msg = new Message();
            msg.obj = 10112;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_bt_setViewMode: {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Before the settings screen opens the current size is saved: to the database with
            // shared setting 0, otherwise into mConfigFontSize; updateViewConfig restores from the
            // same place.
            DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE);
            if (dbConfig.getParamInt() == 0) {
                dbConfig.setId(ComHimawari.PARAM_ID_FONTSIZE);
                dbConfig.setParamInt(mVGL.getTextSize());
                mDb.upd_Config01(db, dbConfig);
            } else {
                mConfigFontSize = mVGL.getTextSize();
            }
            Intent intent = new Intent(mEpubViewActivity, ActEpubViewConfig.class);
            mGL.setActId(500L);
            if (mCurrentItem != null) {
                // The current page's flow value is passed to the settings screen.
                intent.putExtra("rendition:flow", mCurrentItem.getEpubFlowFlg());
            }
            startActivityForResult(intent, 0);
            break;
        }
        case R.id.EpubView_bt_TTSPlay: {
            Message msg = new Message();
            msg.obj = 10501;
            mHandler.sendMessage(msg);
            mPopupSettingWindow.dismiss();
            break;
        }
        case R.id.EpubView_bt_prevpage: {
            Message msg = new Message();
            msg.obj = 4021;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_bt_nextpage: {
            Message msg = new Message();
            msg.obj = 4022;
            mHandler.sendMessage(msg);
            break;
        }
        case R.id.EpubView_LL112:
        case R.id.EpubView_bt_return:
            // Tapping the menu's spacer or Return closes it and clears the menu flag.
            mOnMenu = false;
            mPopupSettingWindow.dismiss();
            break;
        default:
            break;
        }
    }

    private void onClickTtsStartControl() {
        // Records the file where reading started and toggles play and pause by the global play
        // flag.
        mTTSOrgDoc = mCurrentItem.getFile();
        mTTSPlay = true;
        if (!mVGL.getTTSPlayFlg()) {
            mTTSPlayButtonLabel.setImageResource(R.drawable.r106_ctr_pause);
            Message msg = new Message();
            msg.obj = 10503;
            mHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.obj = 10508;
            mHandler.sendMessage(msg);
        }
    }

    /**********************************************************************
     * 
     * フォント設定処理
     * 
     **********************************************************************
     * @param clear_cash
     */
    private void SetFont(boolean clear_cash) {

        //  Webviewのクリア
        if (clear_cash == true) {
            // With clear_cash true the cache is cleared and the page's CSS links are swapped
            // through JavaScript; with false only the font CSS file is rewritten.
            webView.clearCache(true);
        }

        // No name and default both write the CSS without a font name; the vertical main CSS is
        // swapped only when the page uses vertical CSS and both vertical font functions are on.
        if (mVGL.getFontName() == null) {
            ComHimawari.MakeDefaultFontCSS(this, "");

        } else {
            if (mVGL.getFontName().equals("default")) {
                ComHimawari.MakeDefaultFontCSS(this, "");

                if (clear_cash == true) {
                    webView.loadUrl("javascript:Himawari_ChangeCSS(\"maincss\",  \""
                            + mGL.getRootDir() + mGL.getCssFile() + "\")");
                    webView.loadUrl("javascript:Himawari_ChangeCSS(\"fontcss\",  \""
                            + mGL.getRootDir() + mGL.getDefaultFontCssFile() + "\")");
                }
            } else if (mVGL.getUseVerticalCSS() && mGL.getFuncRendVerticalF()
                    && mGL.getFuncRendInsVFont()) {
                ComHimawari.MakeDefaultFontCSS(this, mVGL.getFontName());
                if (clear_cash == true) {
                    webView.loadUrl("javascript:Himawari_ChangeCSS(\"maincss_vertical\",  \""
                            + mGL.getRootDir() + mGL.getVerticalFCssFile() + "\")");
                }
            } else {
                ComHimawari.MakeDefaultFontCSS(this, mVGL.getFontName());
                if (clear_cash == true) {
                    webView.loadUrl("javascript:Himawari_ChangeCSS(\"maincss\",  \""
                            + mGL.getRootDir() + mGL.getCssFile() + "\")");
                    webView.loadUrl("javascript:Himawari_ChangeCSS(\"fontcss\",  \""
                            + mGL.getRootDir() + mGL.getDefaultFontCssFile() + "\")");
                }
            }
        }
    }

    /**********************************************************************
     * 
     * Show Options Menu
     * 
     **********************************************************************
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Fixed layout drops the size items; both branches add previous, brightness and next.
        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mGL.getSpreadFlg())) {
            // 固定レイアウトの場合はフォントサイズ変更は行わない

        } else {
            menu.add(Menu.NONE, MENU_SIZEDOWN, Menu.NONE, getString(R.string.ActEpubView_1001))
                    .setIcon(android.R.drawable.btn_minus);
            menu.add(Menu.NONE, MENU_SIZEUP, Menu.NONE, getString(R.string.ActEpubView_1002))
                    .setIcon(android.R.drawable.btn_plus);
            menu.add(Menu.NONE, MENU_PREV, Menu.NONE, getString(R.string.ActEpubView_1003))
                    .setIcon(android.R.drawable.ic_media_previous);
            menu.add(Menu.NONE, MENU_BRIGHTNESS, Menu.NONE, getString(R.string.ActEpubView_1007))
                    .setIcon(android.R.drawable.ic_menu_view);
            menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, getString(R.string.ActEpubView_1004))
                    .setIcon(android.R.drawable.ic_media_next);
        }

        if (ComHimawari.checkFixed(mGL.getFixedFlg(), mGL.getSpreadFlg())) {
            // 固定レイアウトの場合はフォントサイズ変更は行わない
            menu.add(Menu.NONE, MENU_PREV, Menu.NONE, getString(R.string.ActEpubView_1003))
                    .setIcon(android.R.drawable.ic_media_previous);
            menu.add(Menu.NONE, MENU_BRIGHTNESS, Menu.NONE, getString(R.string.ActEpubView_1007))
                    .setIcon(android.R.drawable.ic_menu_view);
            menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, getString(R.string.ActEpubView_1004))
                    .setIcon(android.R.drawable.ic_media_next);
        } 

        return result;
    }

    /**********************************************************************
     * メニューボタン押下時
     * 
     * @param item
     **********************************************************************
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Message msg;
        // Each item posts the same code an on-screen control would.
        switch (item.getItemId()) {
        case MENU_SIZEDOWN:
            // ハンドラへメッセージ投稿
            msg = new Message();
            msg.obj = 4033;
            mHandler.sendMessage(msg);
            break;
        case MENU_SIZEUP:
            // ハンドラへメッセージ投稿
            msg = new Message();
            msg.obj = 4032;
            mHandler.sendMessage(msg);
            break;
        case MENU_PREV:
            // ハンドラへメッセージ投稿
            msg = new Message();
            msg.obj = 4021;
            mHandler.sendMessage(msg);
            break;
        case MENU_NEXT:
            // ハンドラへメッセージ投稿
            msg = new Message();
            msg.obj = 4022;
            mHandler.sendMessage(msg);
            break;
        case MENU_BRIGHTNESS:
            msg = new Message();
            msg.obj = 10112;
            mHandler.sendMessage(msg);
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /***********************************************************************
     * 
     * スクロール座標再セット
     * 
     **********************************************************************/
    private void processScrollLastX() {
        // Portrait goes to the far right edge: content width - view width, clamped at 0, so 3000 -
        // 1000 gives 2000. Landscape asks the view for its last column position instead.
        int newX = webView.getContentWidth() - webView.getWidth();
        if(newX < 0) {
            newX = 0;
        }

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newX = webView.calcColumnLastpositonX();
        }
        webView.scrollTo(newX, 0);
    }

    /**********************************************************************
     * 
     * スクロールロック処理
     * 
     **********************************************************************
     */
    private void processScrollLock(){
        // Applies the current lock flag to the page through JavaScript.
        if (mVGL.getScrollLockMode()) {
            // スクロールロック
            webView.loadUrl("javascript:Himawari_ScrollLock()");
        } else {
            webView.loadUrl("javascript:Himawari_ScrollUnLock()");
        }
    }

    /**********************************************************************
     * 
     * コントロールボタン設定処理
     * 
     **********************************************************************
     * @param msgCD
     */
    private void processSetCtlButton(int msgCD){
        // ボタン制御
        int buttonFlg = getButtonFlg(msgCD);

        // 前ページボタン
        if ((buttonFlg & BUTTON_LEFTON) > 0) {
            // ロック解除
            mUpButton.setEnabled(true);
            // 表示
            mUpButtonLabel.setVisibility(View.VISIBLE);
        } else {
            // ロック
            mUpButton.setEnabled(false);
            // 非表示
            mUpButtonLabel.setVisibility(View.INVISIBLE);
        }
        // 次ページボタン
        if ((buttonFlg & BUTTON_RIGHTON) > 0) {
            // ロック解除
            mDownButton.setEnabled(true);
            // 表示
            mDownButtonLabel.setVisibility(View.VISIBLE);
        } else {
            // ロック
            mDownButton.setEnabled(false);
            // 非表示
            mDownButtonLabel.setVisibility(View.INVISIBLE);
        }

        // Icon choice: without pagination each side shows an up, down, left or right arrow by
        // writing mode and direction, or the prev or next image when its PREV bit is set. With
        // pagination the up button shows a left arrow and the down button a right arrow unless a
        // PREV bit is set.
        if (mVGL.getPagenationStyle() == false) {
            if ((buttonFlg & BUTTON_LEFTUP) > 0) {
                if ((buttonFlg & BUTTON_LEFTPREV) == 0) {
                    if (mVGL.getWritingMode() == 1) {
                        if (mVGL.getPageDirection() == 1) {
                            mUpButtonLabel.setImageResource(R.drawable.r027_right);
                        } else {
                            mUpButtonLabel.setImageResource(R.drawable.r026_left);
                        }
                    } else {
                        mUpButtonLabel.setImageResource(R.drawable.r024_up);
                    }
                } else {
                    mUpButtonLabel.setImageResource(R.drawable.r029_prev);
                }
            } else {
                if ((buttonFlg & BUTTON_LEFTPREV) == 0) {
                    if (mVGL.getWritingMode() == 1) {
                        mUpButtonLabel.setImageResource(R.drawable.r026_left);
                    } else {
                        mUpButtonLabel.setImageResource(R.drawable.r025_down);
                    }
                } else {
                    mUpButtonLabel.setImageResource(R.drawable.r028_next);
                }
            }
        } else {
            if ((buttonFlg & BUTTON_LEFTUP) > 0) {
                if ((buttonFlg & BUTTON_LEFTPREV) == 0) {
                    mUpButtonLabel.setImageResource(R.drawable.r026_left);
                } else {
                    mUpButtonLabel.setImageResource(R.drawable.r029_prev);
                }
            } else {
                if ((buttonFlg & BUTTON_LEFTPREV) == 0) {
                    mUpButtonLabel.setImageResource(R.drawable.r026_left);
                } else {
                    mUpButtonLabel.setImageResource(R.drawable.r028_next);
                }
            }

        }

        if (mVGL.getPagenationStyle() == false) {
            if ((buttonFlg & BUTTON_RIGHTUP) > 0) {
                if ((buttonFlg & BUTTON_RIGHTPREV) == 0) {
                    if (mVGL.getWritingMode() == 1) {
                        mDownButtonLabel.setImageResource(R.drawable.r027_right);
                    } else {
                        mDownButtonLabel.setImageResource(R.drawable.r024_up);
                    }
                } else {
                    mDownButtonLabel.setImageResource(R.drawable.r029_prev);
                }
            } else {
                if ((buttonFlg & BUTTON_RIGHTPREV) == 0) {
                    if (mVGL.getWritingMode() == 1) {
                        if (mVGL.getPageDirection() == 1) {
                            mDownButtonLabel.setImageResource(R.drawable.r026_left);
                        } else {
                            mDownButtonLabel.setImageResource(R.drawable.r027_right);
                        }
                    } else {
                        mDownButtonLabel.setImageResource(R.drawable.r025_down);
                    }
                } else {
                    mDownButtonLabel.setImageResource(R.drawable.r028_next);
                }
            }
        } else {
            if ((buttonFlg & BUTTON_RIGHTUP) > 0) {
                if ((buttonFlg & BUTTON_RIGHTPREV) == 0) {
                    mDownButtonLabel.setImageResource(R.drawable.r027_right);
                } else {
                    mDownButtonLabel.setImageResource(R.drawable.r029_prev);
                }
            } else {
                if ((buttonFlg & BUTTON_RIGHTPREV) == 0) {
                    mDownButtonLabel.setImageResource(R.drawable.r027_right);
                } else {
                    mDownButtonLabel.setImageResource(R.drawable.r028_next);
                }
            }
        }
    }

    /**********************************************************************
     * 
     * スクロール座標記憶処理
     * 
     **********************************************************************
     */
    private void processUpdCtlButton(){
        // スクロール位置記憶
        webView.processScrollSet();
    }

    /**********************************************************************
     * 
     * MediaPlayer処理
     * 
     **********************************************************************
     * */
    private void ProcessUpdMediaTime() {
        if (mMediaPlayer != null) {
            // Current time in whole seconds goes to the page's time display.
            int tTime = mMediaPlayer.getCurrentPosition() / 1000;
            String id = mEpubViewClient.getMime();
            webView.loadUrl("javascript:Himawari_MpSetTime(\"" + id + "\", \"" + tTime + "\" )");
        }
    }

    private void ProcessMediaPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.pause();
                    String id = mEpubViewClient.getMime();
                    webView.loadUrl("javascript:Himawari_MpIcon_Play(\"" + id + "\" )");
                } catch (Exception e) {
                    // エラーが発生した場合は処理しない
                }
            }
        }
    }

    private void ProcessMediaStop() {
        if (mMediaPlayer != null) {
            try {
                // The task is stopped before the release, and the controls are reset by the
                // control id rather than the MIME id.
                mTaskControlM.setStopFlg(true);
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                String id = mEpubViewClient.getControlMime();
                webView.loadUrl("javascript:Himawari_MpIcon_Play(\"" + id + "\" )");
                webView.loadUrl("javascript:Himawari_MpSetTime(\"" + id + "\", \"0\" )");

            } catch (Exception e) {
                // エラーが発生した場合は処理しない
            }
        }
    }

    private void ProcessMediaRwd() {
        if (mMediaPlayer != null) {
            // Ten seconds back, clamped at 0: a position of 4000 ms seeks to 0.
            int newPos = mMediaPlayer.getCurrentPosition() - 10000;
            if (newPos < 0) {
                newPos = 0;
            }
            try {
                mMediaPlayer.seekTo(newPos);
            } catch (Exception e) {
                // エラーが発生した場合は処理しない
            }
        }
    }

    private void ProcessMediaFwd() {
        if (mMediaPlayer != null) {
            // Ten seconds forward, clamped at the duration.
            int newPos = mMediaPlayer.getCurrentPosition() + 10000;
            if (newPos > mMediaPlayer.getDuration()) {
                newPos = mMediaPlayer.getDuration();
            }
            try {
                mMediaPlayer.seekTo(newPos);
            } catch (Exception e) {
                // エラーが発生した場合は処理しない
            }
        }
    }

    private void ProcessOpenFootNote() {
        // Popup size: DpiW + 30 by DpiH, swapped in landscape, capped at 400 by 250, then
        // multiplied by scaled density. Example: portrait 360 and 640 give 390 wide and 250 high;
        // at density 2 that is 780 by 500.
        int displayW = mGL.getDpiW() + 30;
        int displayH = mGL.getDpiH();
        final int CV_DIALOG_WIDTH = 400;
        final int CV_DIALOG_HEIGHT = 250;
        
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayW = mGL.getDpiH();
            displayH = mGL.getDpiW() + 30;
        } else {
            displayW = mGL.getDpiW() + 30;
            displayH = mGL.getDpiH();
        }

        if (displayW > CV_DIALOG_WIDTH) {
            displayW = (int) ((CV_DIALOG_WIDTH) * mGL.getScaledDensity());
        } else {
            displayW = (int) (displayW * mGL.getScaledDensity());
        }
        if (displayH > CV_DIALOG_HEIGHT) {
            displayH = (int) ((CV_DIALOG_HEIGHT) * mGL.getScaledDensity());
        } else {
            displayH = (int) (displayH * mGL.getScaledDensity());
        }

        ViewGroup.LayoutParams param = mNoteLinear.getLayoutParams();
        param.height = displayH;
        param.width = displayW;
        mNoteLinear.setLayoutParams(param);

        String noteContents = "";

        // Same fragment stripping as in processLoadImage.
        String[] element = mCurrentItem.getFile().split("#");

        String url;
        if (element == null) {
            url = mCurrentItem.getFile();
        } else {
            if (mVGL.getScrollY() > 0) {
                url = element[0].toString();
            } else {
                url = mCurrentItem.getFile();
                if (element.length > 1) {
                    mVGL.setInternalLinkFlg(true);
                }
            }
            url = element[0].toString();
        }

        EpubUtil eu = new EpubUtil();
        String orgXhtml = "";
        String title = "";
        try {
            // The footnote text for the id in ViewGlobal is wrapped in a bare page and shown; on
            // zip or IO errors the popup opens empty.
            noteContents = eu.getFootNote(mVGL.getCurrentDir() + url, mVGL.getFootNoteId());
            title = eu.getFootNoteTitle();
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mNoteViewSettings = mNoteWebView.getSettings();
        mNoteViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        orgXhtml = "<html><head></head><body><p>" + noteContents + "</p></body></html>";
        mNoteWebView.loadDataWithBaseURL("file:///android_asset/", orgXhtml, "text/html", "UTF-8",
                null);
        mNoteTitleText.setText(title);
        mPopupNoteWindow.showAtLocation(mPopupViewN, Gravity.BOTTOM, 0, 0);
        mPopupNoteWindow.setFocusable(true);
    }

    private void ProcessOpenHelp() {
        ComHelp comHelp = new ComHelp(mActivity, this, mHandler);
        mHelpItem = comHelp.getHelpData(mVGL.getHelpId(), mVGL.getHelpBranch());
        // ファイル名が無い場合は処理しない
        if (mHelpItem != null && !mHelpItem.getFileName().equals("")) {
            // Sized like the footnote popup, but capped at 400 by 600, with 50 or 80 taken off the
            // height.
            int displayW = mGL.getDpiW() + 30;
            int displayH = mGL.getDpiH();
            final int CV_DIALOG_WIDTH = 400;
            final int CV_DIALOG_HEIGHT = 600;
            final int spaceHeight = 50; // スペース
            final int spaceWidth = 80; // スペース

            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayW = mGL.getDpiH();
                displayH = mGL.getDpiW() - spaceHeight;
            } else {
                displayW = mGL.getDpiW() + 30;
                displayH = mGL.getDpiH() - spaceWidth;
            }

            if (displayW > CV_DIALOG_WIDTH) {
                displayW = (int) ((CV_DIALOG_WIDTH) * mGL.getScaledDensity());
            } else {
                displayW = (int) (displayW * mGL.getScaledDensity());
            }
            if (displayH > CV_DIALOG_HEIGHT) {
                displayH = (int) ((CV_DIALOG_HEIGHT) * mGL.getScaledDensity());
            } else {
                displayH = (int) (displayH * mGL.getScaledDensity());
            }

            ViewGroup.LayoutParams param = mHelpLinear.getLayoutParams();
            param.height = displayH;
            param.width = displayW;
            mHelpLinear.setLayoutParams(param);

            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config dbConfig = mDb.sel_Config02(db, mVGL.getHelpId());
            int msgFlg = dbConfig.getParamInt();

            // The help id's config value is a bit set of branches; the box shows whether this
            // branch's bit is set.
            msgFlg = msgFlg & mVGL.getHelpBranch();
            if (msgFlg > 0) {
                mHelpCheckBox.setChecked(true);
            } else {
                mHelpCheckBox.setChecked(false);
            }

            mHelpViewSettings = mHelpWebView.getSettings();
            mHelpViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mHelpWebView.loadUrl("file:///android_asset/help/" + mHelpItem.getFileName());
            mHelpTitleText.setText(mHelpItem.getTitle());
            mPopupHelpWindow.showAtLocation(mPopupViewH, Gravity.BOTTOM, 0, 0);
            mPopupHelpWindow.setFocusable(true);
        }
    }

    private void ProcessCheckHelp() {
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = mDb.sel_Config02(db, mVGL.getHelpId());
        int msgFlg = dbConfig.getParamInt();

        // Sets or clears this branch's bit. Example: stored 5, branch 4, unchecked gives 1;
        // checked with stored 1 gives 5.
        if (mHelpCheckBox.isChecked()) {
            msgFlg = msgFlg | mVGL.getHelpBranch();
        } else {
            if ((mVGL.getHelpBranch() & msgFlg) > 0) {
                msgFlg = msgFlg - mVGL.getHelpBranch();
            }
        }
        dbConfig.setId(mVGL.getHelpId());
        dbConfig.setParamInt(msgFlg);
        mDb.upd_Config01(db, dbConfig);
    }

    /**********************************************************************
     * 
     * ＴＴＳ処理
     * 
     **********************************************************************
     * */
    private void ProcessTtsInit() {

        if (mTTSPlaySub == null) {
            // Built once with the shared views, database and handler; modes 1 and 3 give
            // text-to-speech, 2 media overlay, and any other mode leaves it null.
            SubEpubView_TtsPlay_IF ifItem = new SubEpubView_TtsPlay_IF();
            ifItem.mAct = (ActEpubView) this;
            ifItem.mDb = mDb;
            ifItem.mWebView = webView;
            ifItem.mHandler = mHandler;
            ifItem.mCurrentItem = mCurrentItem;
            ifItem.mPagenationHtml = mPagenationHtml;

            ifItem.mControlLayout = mControlLayout;
            ifItem.mControlDummyLayout = mControlDummyLayout;

            ifItem.mTTSPlayButtonLabel = mTTSPlayButtonLabel;
            ifItem.mTTSInfoText = mTTSInfoText;
            ifItem.mTTSControlLayout = mTTSControlLayout;

            ifItem.mTTSConfigButton = mTTSConfigButton;
            ifItem.mTTSHelpButton = mTTSHelpButton;

            switch (mTTSPlayMode) {
            case 1: // Text To Speach

                mTTSPlaySub = new SubEpubView_TtsPlay_SpeachSynthesizer(ifItem);
                break;

            case 2: // Media Overray

                mTTSPlaySub = new SubEpubView_TtsPlay_MediaOverlay(ifItem);
                break;

            case 3: // Ignore Media Overray

                mTTSPlaySub = new SubEpubView_TtsPlay_SpeachSynthesizer(ifItem);
                break;

            default:
                break;
            }
        }

        mTTSPlaySub.init();
        // text-to-speech shows its bar only when init found text to read; media overlays show it once ready
        mTTSPlayEnable = mTTSPlayMode == 2 || mTTSControlLayout.getVisibility() == View.VISIBLE;
    }

    private void ProcessTtsInitFailBack() {
        // 初期化失敗時に強制的にTTSに切替
        mTTSPlayMode = 3;
        // Mode 3 keeps text-to-speech even where the page has a media overlay, and the null helper
        // makes the next 10501 build a new one.
        mTTSPlaySub = null;

        // ハンドラへメッセージ投稿
        Message msg = new Message();
        msg.obj = 10501;
        mHandler.sendMessage(msg);
    }

    private void ProcessTtsReady() {
        // This and most of the following forwards need ProcessTtsInit to have run; only stop, end
        // and pause check for null.
        mTTSPlaySub.ready();
    }

    private void ProcessTtsUpdate() {

        mTTSPlaySub.update();
    }

    private void ProcessTtsResume() {
        mTTSPlaySub.resume();
        
    }

    private void ProcessTtsErr() {

        // TTS呼び出し失敗時の処理
        mTTSPlaySub.err();
    }

    private void ProcessTtsPlay() {

        mTTSPlaySub.start();
    }

    private void ProcessTtsAutoStart() {
        // 自動再生
        mTTSAutoStart = false;
        // The flags are cleared before starting, because onClick ignores clicks while
        // mTTSAutoStart is true.
        mTTSAutoStartInitializing = false;
        onClickTtsStartControl();
    }

    private void ProcessTtsStop() {
        // ユーザ実行停止処理
        if (mTTSPlaySub != null) {
            mTTSPlaySub.stop();
        }
    }
    
    private void ProcessTtsEnd() {
        if (mTTSPlaySub != null) {
        	mTTSPlaySub.end();
        }
    }

    private void ProcessTtsFwd() {
        mTTSPlaySub.fwd();
    }

    private void ProcessTtsRwd() {
        mTTSPlaySub.rwd();
    }

    private void ProcessTtsConfig() {
        mTTSPlaySub.config();
    }

    private void ProcessTtsHelp() {
        mTTSPlaySub.help();
    }

    private void ProcessTtsClose() {
        // TTS_ID退避
        mTTSOrgId = mVGL.getTTSId();
        // The id is kept so saveParam can store it after the bar closes.
        mTTSPlaySub.close();
        mTTSPlayEnable = false;
    }

    private void ProcessTtsPause() {
        // TTS_ID退避
        if (mTTSPlaySub != null) {
            mTTSOrgId = mVGL.getTTSId();
            mTTSPlaySub.pause();
        }
    }

    private void ProcessTtsNext() {
        // 次ページ検索
        mTTSPlaySub.next();
    }

    private void ProcessCheckYES() {

        // ハンドラへメッセージ投稿
        Message msg = new Message();
        msg.obj = 4091;
        // Confirming the close dialog closes through 4091.
        mHandler.sendMessage(msg);
    }

    private void ProcessCheckNO() {
        SQLiteDatabase db = mDb.getWritableDatabase();
        // Reads the back-key dialog setting from the database again.
        DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BACKKEY);
        if (dbConfig.getParamInt() == 1) {
            mBackKeyDialogFlg = false;
        } else {
            mBackKeyDialogFlg = true;
        }
    }

    /**********************************************************************
     * 
     * フォントサイズ変更
     * 
     **********************************************************************
     */
    private void setTxtSize(){
        // フォントサイズ
        if (ComHimawari
                .checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg())) {
            // Fixed layout always uses the normal size.
            viewSettings
                    .setTextSize(WebSettings.TextSize.NORMAL);

        } else {
            // Mode 1 scales the default pixel size by the step: 0.7, 0.85, 1, 1.2, 1.4, 1.65, 1.9,
            // 2.2. Example: default 16 at step 4 gives 19 (19.2 truncated). An out-of-range step
            // falls back to step 3.
            if (mVGL.getFontSizeMode() == 1) {
                viewSettings
                        .setTextSize(WebSettings.TextSize.NORMAL);

                switch (mVGL.getTextSize()) {
                case 1:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 0.7));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 0.7));
                    break;
                case 2:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 0.85));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 0.85));
                    break;
                case 3:
                    viewSettings.setDefaultFontSize(mVGL
                            .getDefaultFontSize());
                    viewSettings.setDefaultFixedFontSize(mVGL
                            .getDefaultFontSize());
                    break;
                case 4:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.2));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.2));
                    break;
                case 5:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.4));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.4));
                    break;
                case 6:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.65));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.65));
                    break;
                case 7:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.9));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 1.9));
                    break;
                case 8:
                    viewSettings.setDefaultFontSize((int) (mVGL
                            .getDefaultFontSize() * 2.2));
                    viewSettings.setDefaultFixedFontSize((int) (mVGL
                            .getDefaultFontSize() * 2.2));
                    break;
                default:
                    viewSettings.setDefaultFontSize(mVGL
                            .getDefaultFontSize());
                    viewSettings.setDefaultFixedFontSize(mVGL
                            .getDefaultFontSize());
                    mVGL.setTextSize(3);
                    break;
                }
            } else {
                // Other modes use WebView's five text size steps on a fixed 16 px base; steps
                // above 5 are cut to 5, and any step outside 1 to 5 after that falls back to 3.
                if (mVGL.getTextSize() > 5) {
                    mVGL.setTextSize(5);
                }
                viewSettings.setDefaultFontSize(16);
                viewSettings.setDefaultFixedFontSize(16);

                switch (mVGL.getTextSize()) {
                case 1:
                    viewSettings.setTextSize(WebSettings.TextSize.SMALLEST);
                    break;
                case 2:
                    viewSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case 3:
                    viewSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 4:
                    viewSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 5:
                    viewSettings.setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                default:
                    // 初期化時のフォントサイズ設定
                    viewSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    mVGL.setTextSize(3);
                    break;
                }
            }
        }
    }

    /**********************************************************************
     * 
     * 読書位置情報をconfig.txtに保存する
     * 
     **********************************************************************
     */
    public void saveParam() {

        // Writes config.txt in the book directory: a Reading element with AnalyzeSDK, doc, line
        // (horizontal) or lineX (vertical), linePer, size, TTSdoc, TTSId, and verticalW when
        // vertical writing is forced. Any exception is ignored.
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = new DB_Config();

        XmlSerializer xml = Xml.newSerializer(); // Android独自のもの
        try {
            FileOutputStream outFile = new FileOutputStream(mVGL.getCurrentDir() + "/config.txt");
            xml.setOutput(outFile, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag("", "Reading");

            xml.startTag("", "AnalyzeSDK"); // 対応OS
            xml.text("" + Build.VERSION.SDK_INT);
            xml.endTag("", "AnalyzeSDK");

            xml.startTag("", "doc");
            xml.text(mCurrentItem.getFile());
            xml.endTag("", "doc");

            // 縦、横書き情報取得
            if (mVGL.getWritingMode() == 0) {
                xml.startTag("", "line");
                xml.text("" + webView.getScrollY());
                xml.endTag("", "line");
            } else {
                xml.startTag("", "lineX");
                xml.text("" + webView.getScrollX());
                xml.endTag("", "lineX");
            }
            xml.startTag("", "linePer");
            xml.text("" + webView.getLinePer());
            xml.endTag("", "linePer");

            xml.startTag("", "size");
            dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE);
            if (dbConfig.getParamInt() == 0) {
                xml.text("" + mConfigFontSize);
            } else {
                xml.text("" + mVGL.getTextSize());
            }
            xml.endTag("", "size");

            // TTSドキュメント名
            xml.startTag("", "TTSdoc");
            xml.text(mTTSOrgDoc);
            xml.endTag("", "TTSdoc");

            // ID
            if (mTTSPlay) {
                // While playing the live id is saved, otherwise the id kept at the last pause or
                // close.
                xml.startTag("", "TTSId");
                xml.text("" + mVGL.getTTSId());
                xml.endTag("", "TTSId");
            } else {
                xml.startTag("", "TTSId");
                xml.text("" + mTTSOrgId);
                xml.endTag("", "TTSId");
            }

            // 縦書き書式対応
            if (mVGL.getForceVWritingMode()) {
                xml.startTag("", "verticalW");
                xml.text("1");
                xml.endTag("", "verticalW");
            }

            xml.endTag("", "Reading");
            xml.endDocument();
            xml.flush();
            outFile.close();
        } catch (Exception e) {
        }

        // With shared setting 0 the current size also goes to the database.
        dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE);
        if (dbConfig.getParamInt() == 0) {
            dbConfig.setId(ComHimawari.PARAM_ID_FONTSIZE);
            dbConfig.setParamInt(mVGL.getTextSize());

            mDb.upd_Config01(db, dbConfig);
        }
    }

    private float calcAngle(int x1, int y1, int x2, int y2) {
        // Direction in degrees from the first point to the second, from atan2, so between -180 and
        // 180; screen y grows downward.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**********************************************************************
     * 
     * レイアウトパラメータ作成
     * 
     **********************************************************************
     */
    private RelativeLayout.LayoutParams createParam(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void createWebView() {
        // Each new view gets a fresh client bound to this activity and handler, the shared id,
        // this touch listener and the JavaScript bridge named himawari_function.
        webView = new ExtEpubView(this, mHandler);
        webView.setId(webView_id);
        mEpubViewClient = new ExtEpubViewClient((ActEpubView) mEpubViewActivity, mHandler);
        webView.setWebViewClient(mEpubViewClient);
        
        viewSettings = webView.getSettings();

        // このWebView内でJavaScriptを許可させる
        viewSettings.setJavaScriptEnabled(true);

        // スクロールバーの設定
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);

        webView.setOnTouchListener(this);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.addJavascriptInterface(mEpubViewClient.extJsHandler, "himawari_function");

        // Base font size for setTxtSize: the WebView default, times 1.2 when DpiH is 720 or more,
        // so 16 becomes 19.
        mVGL.setDefaultFontSize(viewSettings.getDefaultFontSize());
        if (mGL.getDpiH() >= 720) {
            mVGL.setDefaultFontSize((int) (viewSettings.getDefaultFontSize() * 1.2));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webViewDebugmode) {
            ExtEpubView.setWebContentsDebuggingEnabled(true);
        }
    }
    
    /**********************************************************************
     * カラム表示用のCSSを埋め込んだhtmlを作成する
     * 
     * カラム表示しない場合はnullを返す
     **********************************************************************
     * 
     * @param FileName
     */
    private String makeColumnHtml(String FileName) {

        String replaceform = "";
        SQLiteDatabase db = mDb.getWritableDatabase();
        // Column CSS choice: pagination uses the L or P CSS by document type bit 1; otherwise the
        // double-column L CSS, or L CSS for flow 2 or more when that bit is clear. Without
        // pagination and with flow under 2, null is returned when multi-column is off or direction
        // is 1.
        if (mVGL.getPagenationStyle()) {
            if ((mVGL.getDocType() & 1) == 0) {
                replaceform = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                        + mGL.getRootDir() + mGL.getForceCssFile() + "\" /> \n"
                        + ComHimawari.makeColumnLCSS(mActivity, mDb, db);
            } else {
                replaceform = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                        + mGL.getRootDir() + mGL.getForceCssFile() + "\" /> \n"
                        + ComHimawari.makeColumnPCSS(mActivity, mDb, db);
            }
        } else {
            // 2カラム
            replaceform = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                    + mGL.getRootDir() + mGL.getForceCssFile() + "\" /> \n"
                    + ComHimawari.makeColumnDoubleLCSS(mActivity, mDb, db);
            if (mCurrentItem.getEpubFlowFlg() >= 2) {
                if ((mVGL.getDocType() & 1) == 0) {
                    replaceform = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                            + mGL.getRootDir() + mGL.getForceCssFile() + "\" /> \n"
                            + ComHimawari.makeColumnLCSS(mActivity, mDb, db);
                }
            } else if (!mVGL.getMultiColumnMode() || mVGL.getPageDirection() == 1) {
                return null;
            }
        }

        File fl = new File(mVGL.getCurrentDir() + FileName);
        String orgHtml = "";

        FileInputStream is = null;

        // The whole file is read as bytes and decoded with the platform charset; a missing or
        // unreadable file returns null so the caller loads the file itself.
        try {
            is = new FileInputStream(fl);
            byte[] readBytes = new byte[is.available()];
            is.read(readBytes);

            orgHtml = new String(readBytes);

            is.close();
        } catch (FileNotFoundException e) {
            // 何もせずnullを返却
            return null;
        } catch (IOException e) {
            // 何もせずnullを返却
            return null;
        }

        // The first forced CSS link in the file is replaced with that link plus the column CSS,
        // and a base tag for the file is inserted after the first <head>, so relative paths
        // resolve when the page is loaded as data.
        Pattern pattern = Pattern.compile("<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                        + mGL.getRootDir() + mGL.getForceCssFile() + "\" />");

        Matcher matcher = pattern.matcher(orgHtml);
        orgHtml = matcher.replaceFirst(replaceform);

        pattern = Pattern.compile("<head>");
        matcher = pattern.matcher(orgHtml);
        orgHtml = matcher.replaceFirst("<head><base href=\"file://" + fl.getAbsolutePath() + "\">\n");
        return orgHtml;
    }

    /**********************************************************************
     * 
     * カラム間隔設定処理
     * 
     **********************************************************************
     */
    private void makeColumnGap() {

        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN);

        Configuration config = getResources().getConfiguration();
        // Both orientations compute the same gap: round(scaled density * 9 + 0.5) when any bit of
        // 0x1111 is set, else 0. Density 2 gives 18.5, rounded to 19.
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if ((dbConfig.getParamInt() & 0x1111) > 0) {
                final float SCALE = mGL.getScaledDensity();
                float gap = (SCALE * 9.0f) + 0.5f;
                mVGL.setColumnGap(Math.round(gap));
            } else {
                mVGL.setColumnGap(0);
            }
        } else {
            if ((dbConfig.getParamInt() & 0x1111) > 0) {
                final float SCALE = mGL.getScaledDensity();
                float gap = (SCALE * 9.0f) + 0.5f;
                mVGL.setColumnGap(Math.round(gap));
            } else {
                mVGL.setColumnGap(0);
            }
        }
    }

    /**********************************************************************
     * 
     * View位置設定処理
     * 
     **********************************************************************
     */
    private void setViewPosition(int newX, int newY){
        // 固定位置スクロール修正(必要な場合のみ処理を行う)
        if (mVGL.getPagenationStyle() || mVGL.getMultiColumnMode()) {
            // Column modes only: with document type bit 1 clear, the view is locked in landscape
            // and unlocked in portrait; with it set and pagination on, the view is locked
            // vertically, passing Y from API 19.
            Configuration config = getResources().getConfiguration();

            if((mVGL.getDocType() & 1) == 0){
                if ((mVGL.getMultiColumnMode()) || mVGL.getPagenationStyle()) {
                    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                        webView.setLockViewL(true); // 固定位置スクロール用
                    } else {
                        webView.setLockViewL(false);
                    }
                }

            } else {
                if (mVGL.getPagenationStyle()) {
                    if(Build.VERSION.SDK_INT < 19) {
                        webView.setLockViewP(); // 固定位置スクロール用
                    } else {
                        webView.setLockViewP(newY);
                    }
                }
            }
        }
    }

    /**********************************************************************
     * 
     * 画面サイズチェック処理
     * 
     **********************************************************************
     * プリロードしたwebviewの高さ幅を取得、DBへupdate
     */
    private void checkViewSize() {
        // From API 11 the preload view's size is stored per orientation, each value written only
        // when it changed; in landscape the width comes from the display instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            int orignH = mPreWebView.getHeight();
            int orignW = mPreWebView.getWidth();

            final WindowManager wm = this.getWindowManager();
            final Display dp = wm.getDefaultDisplay();

            Point size = new Point();
            dp.getSize(size);
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orignW = size.x;
            }
            SQLiteDatabase db = mDb.getWritableDatabase();

            DB_Config dbConfig;
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_LH);
                if (dbConfig.getParamInt() != orignH) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_LH);
                    dbConfig.setParamInt(orignH);
                    mDb.upd_Config01(db, dbConfig);
                }
                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_LW);
                if (dbConfig.getParamInt() != orignW) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_LW);
                    dbConfig.setParamInt(orignW);
                    mDb.upd_Config01(db, dbConfig);
                }
            } else {
                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_PH);
                if (dbConfig.getParamInt() != orignH) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_PH);
                    dbConfig.setParamInt(orignH);
                    mDb.upd_Config01(db, dbConfig);
                }
                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEW_PW);
                if (dbConfig.getParamInt() != orignW) {
                    dbConfig = new DB_Config();
                    dbConfig.setId(ComHimawari.PARAM_ID_VIEW_PW);
                    dbConfig.setParamInt(orignW);
                    mDb.upd_Config01(db, dbConfig);
                }
            }
        }

    }

    /**********************************************************************
     * 
     * コンフィグファイルの取得(config.txtがある場合の読み込み)
     * 
     **********************************************************************
     */
    private void getConfigFile(){
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config dbConfig = new DB_Config();

        // Without config.txt only the text size is set, from the database.
        if (FileUtil.ChkFile(mVGL.getCurrentDir() + "/config.txt") == false) {
            dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZE);
            mVGL.setTextSize(dbConfig.getParamInt());

        } else {
            // テキスト情報の取得
            File file = new File(mVGL.getCurrentDir() + "/config.txt");
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                ParseConfigXml cx = new ParseConfigXml();
                cx.parse(is);
                // A file without doc resets position and read-aloud data; size and the read-aloud
                // backup values are taken either way.
                if (cx.getDoc() != null) {
                    mRestartFile = cx.getDoc();
                    webView.setInitialY(cx.getLineY());
                    webView.setInitialX(cx.getLineX());
                    webView.setInitialPer(cx.getLinePer());

                    mVGL.setScrollX(cx.getLineX());
                    mVGL.setScrollY(cx.getLineY());

                    // TTS関連
                    mVGL.setTTSSaveDoc(cx.getTTSDoc());
                    mVGL.setTTSSaveId(cx.getTTSId());

                    mAnalyzeSDK = cx.getSDK_INT();

                } else {
                    mRestartFile = "";
                    mVGL.setScrollX(0);
                    mVGL.setScrollY(0);
                    mVGL.setTTSSaveDoc("");
                    mVGL.setTTSSaveId(-1);
                    mAnalyzeSDK = 0;
                }
                mConfigFontSize = cx.getSize();
                mTTSOrgDoc = cx.getTTSDoc(); // バックアップ処理用
                mTTSOrgId = cx.getTTSId(); // バックアップ処理用

                dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE);
                if (dbConfig.getParamInt() == 0) {
                    dbConfig = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZE);
                    mVGL.setTextSize(dbConfig.getParamInt());
                } else {
                    mVGL.setTextSize(cx.getSize());
                }

                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 最大5に制限
            if (mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZEMODE).getParamInt() == 0) {
                // Mode 0 allows steps up to 5 only.
                if (mVGL.getTextSize() > 5) {
                    mVGL.setTextSize(5);
                }
            }
        }
    }
    
    /**********************************************************************
     * 
     * コンフィグファイルの取得(TTS情報用)
     * 
     **********************************************************************
     */
    private void getConfigTts() {
        // Reads only the read-aloud position and leaves the scroll position untouched.
        if (FileUtil.ChkFile(mVGL.getCurrentDir() + "/config.txt") == false) {
            // データ無しの場合は初期化

            mVGL.setTTSSaveDoc("");
            mVGL.setTTSSaveId(-1);

            mTTSOrgDoc = "";
            mTTSOrgId = -1;
        } else {
            // テキスト情報の取得
            File file = new File(mVGL.getCurrentDir() + "/config.txt");
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                ParseConfigXml cx = new ParseConfigXml();
                cx.parse(is);
                if (cx.getDoc() != null) {
                    // TTS関係情報
                    mVGL.setTTSSaveDoc(cx.getTTSDoc());
                    mVGL.setTTSSaveId(cx.getTTSId());
                } else {
                    mVGL.setTTSSaveDoc("");
                    mVGL.setTTSSaveId(-1);
                }

                mTTSOrgDoc = cx.getTTSDoc(); // バックアップ処理用
                mTTSOrgId = cx.getTTSId(); // バックアップ処理用
                is.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean touchEventTTSPlay(View v, MotionEvent event) {

        boolean rtncd = true;
        

        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        {
            // Down records the angle from the finger to the screen centre.
            int idx = event.findPointerIndex(0);

            if (idx != -1) {
                mTouchX1 = (int) event.getX(idx);
                mTouchY1 = (int) event.getY(idx);
                mTouchX2 = 0;
                mTouchY2 = 0;

                mAngle = calcAngle(mTouchX1, mTouchY1, mDispCenterX, mDispCenterY);
            }
        }
            break;
        
        case MotionEvent.ACTION_MOVE:
        {
            int idx = event.findPointerIndex(0);
            if (idx != -1) {
                float newAngle = calcAngle((int) event.getX(idx), (int) event.getY(idx),
                        mDispCenterX, mDispCenterY);

                // The difference wraps across the ±180 seam: 170 to -170 gives -340, plus 360 is
                // 20, under 40, so nothing happens. Past +40 sends 10506 and past -40 sends 10507,
                // each with an 80 ms vibration when feedback is on, and the new angle becomes the
                // reference.
                float angleDiff = newAngle - mAngle;

                if(angleDiff < -300){
                    angleDiff = angleDiff + 360;
                }else if(angleDiff > 300){
                    angleDiff = angleDiff - 360;
                }
                if (angleDiff > mTTSOperationAngle) {
                    if (mVGL.getTTSFeedback()) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(80);
                    }
                    mAngle = newAngle;
                    // ハンドラへメッセージ投稿
                    Message msg = new Message();
                    msg.obj = 10506;
                    mHandler.sendMessage(msg);
                } else if (angleDiff < (-mTTSOperationAngle)) {
                    if (mVGL.getTTSFeedback()) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(80);
                    }
                    mAngle = newAngle;
                    // ハンドラへメッセージ投稿
                    Message msg = new Message();
                    msg.obj = 10507;
                    mHandler.sendMessage(msg);
                }
            }
            rtncd = true;
        }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        {
            // Release clears all touch state for the next gesture.
            int idx = event.findPointerIndex(0);
            if (idx != -1) {
                mTouchX1 = 0;
                mTouchY1 = 0;
                mTouchX2 = 0;
                mTouchY2 = 0;
                mMTouchX = 0;
                mMTouchY = 0;
                mStartTouchX = 0;
                mAngle = 0.0f;
            }
        }break;
        default:
            break;
        }
        
        return rtncd;
    }

    /**
     * Called from onCreate before the first handler message is handled.
     */
    abstract void AdPrepare();

    /**
     * Called when this instance should close: page changes, closing, and result 9000 through 4091.
     */
    abstract void FinishThisAct();

    /**
     * Run when message 10000 arrives.
     */
    abstract void ProcessAdStart();

}
