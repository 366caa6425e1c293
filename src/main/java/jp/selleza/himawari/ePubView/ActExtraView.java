/*
 * Shows one EPUB content page, named by the "URI" intent extra, in a web view with a close button,
 * and adds a footnote popup, in-page audio control and pinch-driven text resizing. onCreate reads
 * the brightness and hardware-rendering settings from the database and builds the views. It then
 * posts message 4010, and from that point the work runs as integer codes in Message.obj, which
 * AnalyzeMsg dispatches on the UI thread. The web view clients, the touch handler, the media
 * completion listener and the dialogs all drive the activity by posting codes to the shared
 * mHandler. Native audio playback lives in mMediaPlayer, which onPause and onDestroy stop and
 * release.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.ComHimawari;

/**
 * Registers itself as the touch listener of the main web view and as the click listener of both
 * close buttons.
 */
public class ActExtraView extends Activity implements View.OnTouchListener, View.OnClickListener
{
	private Activity mAct;
	private ComGlobal mGL = null;
	private ViewGlobal mVGL = null;

	/**
	 * Same values as ViewGroup.LayoutParams MATCH_PARENT (-1) and WRAP_CONTENT (-2).
	 */
	protected final int FP = -1;
	protected final int WP = -2;


	/** データベース用 */
	private UtilDatabase mDb;

	/*メインWebView*/
	private ExtEpubView mMainWebView;
	private WebSettings mMainViewSettings;
	private ExtEpubViewClientExView mMainViewClient;
	private LinearLayout mMainView;
	private ViewGroup.LayoutParams mMainLp;
	private ImageButton mCloseButton;
	private TextView mTitleText;
	/**
	 * Hidden web view taken from the activity layout's Dialog_note_WV01; it only loads the page
	 * without its fragment, through its own client.
	 */
	private WebView mPreWebView;
	private ExtDummyViewClientExView mPreViewClient;

	/** 脚注用ウィンドウ関係 */
	/* ホスト */
	private LinearLayout mNoteLinear;
	/**
	 * The popup's separately inflated Dialog_note_WV01, a different object from mPreWebView even
	 * though both use the same id.
	 */
	private WebView mNoteWebView;
	private ImageButton mNoteCloseButton;
	private TextView mNoteTitleText;
	private View mPopupViewN;
	private PopupWindow mPopupNoteWindow;
	private View mPopupNoteView;
	private WebSettings mNoteViewSettings;
	/**
	 * True while the footnote popup is showing; onClick uses it to decide whether the shared close
	 * id dismisses the popup or finishes the activity.
	 */
	private boolean mNoteOn = false;

	/** ビューアからのファイルパス */
	private String mSUri;
	/**
	 * mSUri with any '#fragment' removed; it is given to the preload view and to the image cache
	 * task.
	 */
	private String mSPreLoadUri;
	private EpubUtil mEpubUtil = null;

	/**
	 * Last positions of pointer ids 0 and 1; onTouch treats a value of zero as no pointer.
	 */
	private int mTouchX1, mTouchX2;
	private int mTouchY1, mTouchY2;

	private MediaPlayer mMediaPlayer = null;
	private TaskControlMedia mTaskControlM = null;

	/**
	 * Current text size step, starting from the ViewGlobal value; the up and down handlers keep it
	 * within 1..5.
	 */
	private int mTextSize;

	/** ハンドラー */
	protected Handler mHandler;

	/**
	 * Baseline finger spread on each axis for pinch detection; zero means no baseline has been
	 * taken yet.
	 */
	private int mMTouchX = 0;
	private int mMTouchY = 0;

	/**
	 * Set by setTxtSize so that the next 4007 restores the scroll position as a fraction of
	 * content height, held in mResizePosition.
	 */
	private boolean mResizeFlg = false;
	private double mResizePosition = 0;

	/**
	 * Request code that makes onActivityResult finish this activity.
	 */
	public static int ExViewId = 9999;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		/** グローバル構造体 取得 **/
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();

		/**
		 * ウィンドウ設定
		 * フルスクリーン
		 */
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Fullscreen is skipped in Kindle mode; the title bar is removed in both cases.
		if( mVGL.getKindleMode() == false )
		{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		}

		// 現在表示しているdisplayサイズ（Pixel）
		WindowManager wm = ( WindowManager )getSystemService( Context.WINDOW_SERVICE );
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics( dm );

		setContentView( R.layout.dialog_note );

		mAct = this;

		// WebView設定
		mMainLp = createParam( FP, FP );


		// One writable handle serves both config reads below and is closed after the brightness
		// setting.
		mDb = new UtilDatabase( getApplicationContext() );
		SQLiteDatabase db = mDb.getWritableDatabase();

		{
			Intent it = getIntent();
			mSUri = it.getStringExtra( "URI" );
		}

		// The preload URI is the part before '#', so "/a/b.xhtml#n1" gives "/a/b.xhtml"; a URI
		// without '#' comes back whole as element 0.
		String[] element = mSUri.split( "#", 0 );
		if( element == null )
		{
			mSPreLoadUri = mSUri;
		}
		else
		{
			mSPreLoadUri = element[0].toString();
		}

		// Every message code ends up in AnalyzeMsg on the thread that created this Handler, which
		// is the UI thread here.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				AnalyzeMsg( msg );
			}
		};

		mEpubUtil = new EpubUtil();

		// EpubUtil is pointed at the current book's archive in the EPUB directory before the
		// preload client or the image task receives it.
		mEpubUtil.setZipName( mGL.getEPubDir() + "/" + mVGL.getCurrentName() );

		mTextSize = mVGL.getTextSize();


		{
			DB_Config config = mDb.sel_Config02( db, ComHimawari.PARAM_ID_HWRENDER );

			// A config value of 1 enables hardware acceleration for this window.
			if( config.getParamInt() == 1 )
			{
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
			}
		}

		mPreViewClient = new ExtDummyViewClientExView( mAct, mHandler, mEpubUtil, true );

		mPreWebView = ( WebView )findViewById( R.id.Dialog_note_WV01 );

		// クライアントを登録する
		mPreWebView.setWebViewClient( mPreViewClient );


		mPreWebView.setVisibility( View.GONE );

		mMainView = ( LinearLayout )findViewById( R.id.Dialog_note_LL111 );
		mMainView.setVisibility( View.VISIBLE );

		//WebView生成
		createWebView();

		/**
		 * 全画面共通部分の設定
		 */

		//画面上部を囲むレイアウトを取得
		//背景となるレイアウト
		mPopupNoteView = ( ( LayoutInflater )getSystemService( LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.dialog_note, null );
		// The popup inflates dialog_note a second time, so its widgets are separate objects that
		// share ids with the activity's own widgets.
		mPopupNoteView.setLayoutParams( new ViewGroup.LayoutParams( WP, WP ) );

		mPopupViewN = mPopupNoteView.findViewById( R.id.Dialog_note_LL001 );

		mNoteLinear = ( LinearLayout )mPopupNoteView.findViewById( R.id.Dialog_note_LL011 );
		//ポップアップウィンドウを生成
		mPopupNoteWindow = new PopupWindow( mPopupViewN );

		//背景となるレイアウトをセット
		mPopupNoteWindow.setContentView( mPopupNoteView );
		//サイズを再指定
		mPopupNoteWindow.setWidth( FP );
		mPopupNoteWindow.setHeight( FP );

		mNoteWebView = ( WebView )mPopupNoteView.findViewById( R.id.Dialog_note_WV01 );
		mNoteCloseButton = ( ImageButton )mPopupNoteView.findViewById( R.id.Dialog_note_BT01 );
		mNoteTitleText = ( TextView )mPopupNoteView.findViewById( R.id.Dialog_note_TX01 );

		//クローズボタンにリスナーを登録
		//リスナー(View.OnClickListener)は下部に記載
		mNoteCloseButton.setOnClickListener( this );



		{
			DB_Config config = mDb.sel_Config02( db, ComHimawari.PARAM_ID_BRIGHTNESS );

			if( config.getParamInt() > 0 )
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Stored values run from 1 upward, and value-1 is read as a percentage: 51 gives
				// 0.5. A stored 1 would give 0, so it is raised to 0.01.
				float value = ( float )( ( config.getParamInt() - 1 ) / 100.0 );
				if( value == 0 )
				{
					value = ( float )0.01;
				}
				lp.screenBrightness = value;
				getWindow().setAttributes( lp );
			}
			else
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// -1 hands brightness back to the system setting.
				lp.screenBrightness = -1;
				getWindow().setAttributes( lp );
			}
		}

		db.close();

		/**
		 * 近い見出しをクリックすると閉じる。
		 */
		mCloseButton = ( ImageButton )findViewById( R.id.Dialog_note_BT01 );

		//クローズボタンにリスナーを登録
		//リスナー(View.OnClickListener)は下部に記載
		mCloseButton.setOnClickListener( this );
		mTitleText = ( TextView )findViewById( R.id.Dialog_note_TX01 );

		mTitleText.setText( "ExtraView" );

		// Result code 10700 reaches the caller whenever this activity finishes, since nothing
		// later changes it.
		setResult( 10700 );


		/*ページ読み込み*/
		Message msg = new Message();
		// Starts the load chain with 4010, which runs the image cache task. Later steps depend on
		// codes posted by the task and the clients.
		msg.obj = 4010;
		mHandler.sendMessage( msg );
	}

	@Override
	public void onRestart()
	{
		super.onRestart();


		// Recreates the dispatcher only if the field was cleared, keeping the same AnalyzeMsg
		// routing.
		if( mHandler == null )
		{
			mHandler = new Handler()
			{
				@Override
				public void handleMessage( Message msg )
				{
					AnalyzeMsg( msg );
				}
			};
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only a return for request code ExViewId closes this view; players started below with
		// code 0 come back here without closing it.
		if( requestCode == ExViewId )
		{
			finish();
		}
	}


	private RelativeLayout.LayoutParams createParam( final int width, final int height )
	{
		return( new RelativeLayout.LayoutParams( width, height ) );
	}

	// JavaScript文字列リテラル用に変換
	private static String jsString( final String value )
	{
		String text = String.valueOf( value );
		StringBuilder sb = new StringBuilder( text.length() );
		for( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			if( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) || c == '_' || c == '-' || c == '.' )
			{
				sb.append( c );
			}
			else
			{
				sb.append( "\\u" ).append( Integer.toHexString( 0x10000 | c ).substring( 1 ) );
			}
		}
		return( sb.toString() );
	}

	@Override
	protected void onDestroy()
	{
		if( mMainWebView != null )
		{
			// Stops page media by script, replaces the page with a blank asset page, then releases
			// the native player.
			mMainWebView.loadUrl( "javascript:Himawari_StopAllMedia()" );
			mMainWebView.loadUrl( "file:///android_asset/dummy.html" );
		}

		if( mMediaPlayer != null )
		{
			if( mMediaPlayer.isPlaying() )
			{
				mMediaPlayer.stop();
			}

			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if( mMainWebView != null )
		{
			mMainWebView.loadUrl( "javascript:Himawari_StopAllMedia()" );
		}

		if( mMediaPlayer != null )
		{
			// Resets the page control for the current item to its play icon and to time 0, to
			// match the player that is released next.
			String id = jsString( mMainViewClient.getMime() );
			mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Play(\"" + id + "\" )" );
			mMainWebView.loadUrl( "javascript:Himawari_MpSetTime(\"" + id + "\", \"" + 0 + "\" )" );

			if( mMediaPlayer.isPlaying() )
			{
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		super.onPause();
	}

	@Override
	public void onUserLeaveHint()
	{

	}

	// タッチイベント取得
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		// Detects a two-finger pinch. The spread on each axis is compared with the baseline only
		// when pointer ids 0 and 1 both have nonzero coordinates.
		int action = event.getAction();
		int tmpX, tmpY;
		boolean ret = false;
		Message msg;
		int pid = 0;

		switch( action )
		{
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// Lifting pointer id 0 or 1 clears all positions and the baseline, so the next
				// pinch starts fresh.
				pid = event.findPointerIndex( 0 );
				if( pid != -1 )
				{
					mTouchX1 = 0;
					mTouchY1 = 0;
					mTouchX2 = 0;
					mTouchY2 = 0;
					mMTouchX = 0;
					mMTouchY = 0;
				}
				pid = event.findPointerIndex( 1 );
				if( pid != -1 )
				{
					mTouchX1 = 0;
					mTouchY1 = 0;
					mTouchX2 = 0;
					mTouchY2 = 0;
					mMTouchX = 0;
					mMTouchY = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				pid = event.findPointerIndex( 0 );
				if( pid != -1 )
				{
					tmpX = ( int )event.getX( pid );
					tmpY = ( int )event.getY( pid );

					mTouchX1 = tmpX;
					mTouchY1 = tmpY;
				}
				pid = event.findPointerIndex( 1 );
				if( pid != -1 )
				{
					tmpX = ( int )event.getX( pid );
					tmpY = ( int )event.getY( pid );

					mTouchX2 = tmpX;
					mTouchY2 = tmpY;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				pid = event.findPointerIndex( 0 );
				if( pid != -1 )
				{
					tmpX = ( int )event.getX( pid );
					tmpY = ( int )event.getY( pid );

					mTouchX1 = tmpX;
					mTouchY1 = tmpY;
				}
				else
				{
					mTouchX1 = 0;
					mTouchY1 = 0;
				}

				pid = event.findPointerIndex( 1 );
				if( pid != -1 )
				{
					tmpX = ( int )event.getX( pid );
					tmpY = ( int )event.getY( pid );

					mTouchX2 = tmpX;
					mTouchY2 = tmpY;
				}
				else
				{
					mTouchX2 = 0;
					mTouchY2 = 0;
				}

				// A coordinate of exactly 0 counts as missing, so a finger on the very edge also
				// resets the gesture.
				if( mTouchX1 != 0 && mTouchX2 != 0 && mTouchY1 != 0 && mTouchY2 != 0 )
				{
					int tmpMoveX = 0;
					int tmpMoveY = 0;

					if( mTouchX1 > mTouchX2 )
					{
						tmpMoveX = mTouchX1 - mTouchX2;
					}
					else
					{
						tmpMoveX = mTouchX2 - mTouchX1;
					}

					if( mTouchY1 > mTouchY2 )
					{
						tmpMoveY = mTouchY1 - mTouchY2;
					}
					else
					{
						tmpMoveY = mTouchY2 - mTouchY1;
					}

					// The first two-finger move only records the baseline spread and consumes the
					// event.
					if( mMTouchX != 0 && mMTouchY != 0 )
					{
						int MX = 0;
						int MY = 0;
						MX = tmpMoveX - mMTouchX;
						MY = tmpMoveY - mMTouchY;

						// A spread growing by more than 60 px on either axis posts 4032 (text up)
						// and moves the baseline: baseline 100 and spread 170 give MX 70.
						// Shrinking by more than 60 posts 4033. Smaller changes keep the old
						// baseline, so slow motion adds up.
						if( MX > 60 || MY > 60 )
						{
							msg = new Message();
							msg.obj = 4032;
							mHandler.sendMessage( msg );
							mMTouchX = tmpMoveX;
							mMTouchY = tmpMoveY;

							// Returning true consumes the move, so the web view's own touch
							// handling does not run during the pinch.
							ret = true;
						}
						else if( MX < -60 || MY < -60 )
						{
							msg = new Message();
							msg.obj = 4033;
							mHandler.sendMessage( msg );
							mMTouchX = tmpMoveX;
							mMTouchY = tmpMoveY;

							ret = true;
						}
						else
						{
							ret = true;
						}
					}
					else
					{
						mMTouchX = tmpMoveX;
						mMTouchY = tmpMoveY;

						ret = true;
					}
				}
				else
				{
					mTouchX1 = 0;
					mTouchY1 = 0;
					mTouchX2 = 0;
					mTouchY2 = 0;
					mMTouchX = 0;
					mMTouchY = 0;
				}
				break;
		}

		return( ret );
	}


	// メッセージアナライズ
	private void AnalyzeMsg( Message msg )
	{
		int MsgCode = 0;

		try
		{
			// Codes arrive as Integers in obj; a value that fails to parse, or a null obj, drops
			// the message.
			MsgCode = Integer.parseInt( msg.obj.toString() );
		}
		catch( Exception e )
		{
			return;
		}

		// Until the client's touch-event flag is set, any code other than 1031 or 1032 only sets
		// the flag and is discarded. The media codes 1031 and 1032 always pass.
		if( MsgCode == 1031 || MsgCode == 1032 || mMainViewClient.getTouchEventFlg() )
		{

		}
		else
		{
			// 最初のイベントはフラグを立てるだけで処理しない
			mMainViewClient.setTouchEventFlg( true );
			return;
		}


		switch( MsgCode )
		{
			case 4003:
				processPageDraw();
				break;
			case 4004://初期ロード
				processLoadMainPage();
				break;
			case 4007:
				processPageDrawEnd();
				break;
			case 4008:
				processPreLoadUrl();
				break;
			case 4010:
				processLoadImage();
				break;

			case 1031:
				processIntentMedia();

				break;

			case 1032:
				{
					// A video that still has another intent to try is passed on by sendNextIntent;
					// otherwise, and for non-video media, an error dialog is shown.
					if( mMainViewClient.getMediaType() == ComHimawari.MEDIA_VIDEO )
					{
						if( mMainViewClient.sendNextIntent() == false )
						{
							processAlertDialog( getString( R.string.ActEpubView_9002 ) );
						}
					}
					else
					{
						processAlertDialog( getString( R.string.ActEpubView_9002 ) );
					}
				}
				break;

			case 4032:
				processTextSizeUp();
				break;
			case 4033:
				processTextSizeDown();
				break;
			case 4090://アラートダイアログ表示
				processErrCloseDialog();
				break;
			case 4091://Activity終了
				processCloseWindow();
				break;

			case 10110:
				ProcessOpenFootNote();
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
		}
	}


	/**
	 * Runs TaskMakeImageCache on the result of deletePatternString for the current directory and
	 * the preload path; exceptions from starting the task are ignored.
	 */
	public void processLoadImage()
	{
		try
		{
			TaskMakeImageCache task = new TaskMakeImageCache( mHandler, mEpubUtil );
			task.execute( ComUtil.deletePatternString( mVGL.getCurrentDir(), mSPreLoadUri ) );
		}
		catch( Exception e )
		{

		}
	}

	public void processPreLoadUrl()
	{
		try
		{
			// Loads the page without its fragment into the hidden preload view.
			mPreWebView.loadUrl( "file://" + mSPreLoadUri );
		}
		catch( Exception e )
		{

		}
	}

	public void processLoadMainPage()
	{
		try
		{
			// If adding the view fails, for instance because it already has a parent from an
			// earlier 4004, nothing is loaded.
			mMainWebView.setLayoutParams( mMainLp );
			mMainView.addView( mMainWebView, createParam( FP, FP ) );
		}
		catch( Exception e )
		{
			return;
		}
		mMainWebView.initLoad();


		// The client receives the full URI, fragment included, and a flag marking this load as
		// requested before loadUrl starts it.
		mMainViewClient.setUrl( "file://" + mSUri );
		mMainViewClient.setLoadUrlFlg( true );
		mMainWebView.loadUrl( "file://" + mSUri );

	}


	private void processPageDrawEnd()
	{
		if( mResizeFlg )
		{
			mResizeFlg = false;

			// Applies the ratio saved by setTxtSize to the new height: ratio 0.25 and new height
			// 3000 scroll to 750.
			int afterHeight = mMainWebView.getContentHeight();
			int after = ( int )( mResizePosition * afterHeight );

			mMainWebView.scrollTo( 0, after );

		}
	}

	private void processPageDraw()
	{

	}

	/**
	 * Acts on the media item the client last recorded. Mime "video/html" opens getPlayFile() in an
	 * external player as video/mp4. A mime containing "Himawari_" is played as in-page audio, and
	 * any other mime opens the file in an external viewer with that mime.
	 */
	private void processIntentMedia()
	{
		if( mMainViewClient.getMime() != null )
		{
			if( mMainViewClient.getMime().equals( "video/html" ) )
			{
				Intent callApp = new Intent();
				callApp.setAction( Intent.ACTION_VIEW );

				callApp.setDataAndType( Uri.parse( mMainViewClient.getPlayFile() ), "video/mp4" );

				try
				{
					startActivityForResult( callApp, 0 );
				}
				catch( ActivityNotFoundException e )
				{
					if( mMainViewClient.sendNextIntent() == false )
					{
						AlertDialog.Builder alert = new AlertDialog.Builder( this );
						alert.setTitle( R.string.app_name );
						alert.setMessage( getString( R.string.ActEpubView_9001 ) );
						alert.setPositiveButton( "OK", null );
						alert.show();
					}
				}
			}
			else
			{
				Pattern p = Pattern.compile( "Himawari_" );
				Matcher m = p.matcher( mMainViewClient.getMime() );
				boolean res = m.find();

				if( res )
				{
					String uri = mMainViewClient.getMime();
					try
					{
						// The value is URL-encoded for the page script; if UTF-8 were unsupported,
						// the raw value would be used.
						uri = URLEncoder.encode( uri, "UTF-8" );
					}
					catch( UnsupportedEncodingException e1 )
					{
						// do nothing
					}

					// A setting of 1 lets the page's own script play the audio; otherwise a native
					// MediaPlayer plays it and its state is mirrored into the page by script.
					if( mGL.getFuncMediaIntAudio() == 1 )
					{ // Webkit再生
						mMainWebView.loadUrl( "javascript:Himawari_MPlay(\"" + uri + "\")" );
					}
					else
					{
						// Created before the player checks but executed only at the end, after a
						// newly prepared player starts.
						mTaskControlM = new TaskControlMedia( mHandler );
						mTaskControlM.setStopFlg( false );

						String playPath = mMainViewClient.getPlayFile();

						// Tapping a playing item pauses it. Tapping the same item while paused
						// (its mime equal to the control mime) resumes it. Any other item releases
						// the old player first.
						if( mMediaPlayer != null )
						{
							if( mMediaPlayer.isPlaying() )
							{// 再生中は一時停止
								mMediaPlayer.pause();

								String id = jsString( mMainViewClient.getMime() );
								mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Play(\"" + id + "\" )" );
								return;
							}
							else if( mMainViewClient.getMime() != null && mMainViewClient.getControlMime() != null && mMainViewClient.getMime().equals( mMainViewClient.getControlMime().toString() ) )
							{// 同じファイルを選択した場合はリジューム
								// 一時停止中は再開

								mMediaPlayer.start();

								String id = jsString( mMainViewClient.getMime() );
								mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Pause(\"" + id + "\" )" );
								return;
							}
							else
							{
								mMediaPlayer.release();
								mMediaPlayer = null;
							}
						}

						mMediaPlayer = new MediaPlayer();
						// Completion posts 10404, which releases the player and resets the page
						// control.
						mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion( MediaPlayer mp )
							{
								Message msg2 = new Message();
								msg2.obj = 10404;	//MediaPlayer STOP
								mHandler.sendMessage( msg2 );
							}
						} );

						try
						{
							mMediaPlayer.setDataSource( playPath );
							// prepare() is synchronous, so the duration read below is available.
							// Any failure releases the player and leaves it null, and the method
							// then returns.
							mMediaPlayer.prepare();
						}
						catch( IllegalArgumentException e )
						{
							e.printStackTrace();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						catch( IllegalStateException e )
						{
							e.printStackTrace();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						catch( java.io.IOException e )
						{
							e.printStackTrace();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}

						if( mMediaPlayer == null )
						{
							return;
						}

						// Duration in whole seconds: 215400 ms gives 215.
						int dTime = mMediaPlayer.getDuration() / 1000;

						String id = jsString( mMainViewClient.getMime() );
						mMainWebView.loadUrl( "javascript:Himawari_MpSetDouration(\"" + id + "\", \"" + dTime + "\" )" );

						mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Pause(\"" + id + "\" )" );

						mMediaPlayer.start();
						mTaskControlM.execute();
					}

				}
				else
				{
					Intent callApp = new Intent();
					callApp.setAction( Intent.ACTION_VIEW );

					// External viewers receive a file URI built from the play path together with
					// the recorded mime.
					File file = new File( mMainViewClient.getPlayFile() );

					callApp.setDataAndType( Uri.fromFile( file ), mMainViewClient.getMime() );

					try
					{
						startActivityForResult( callApp, 0 );
					}
					catch( ActivityNotFoundException e )
					{
						// For video, the client's next intent is tried first, and the error dialog
						// appears only when no intent remains.
						if( mMainViewClient.getMediaType() == ComHimawari.MEDIA_VIDEO )
						{
							if( mMainViewClient.sendNextIntent() == false )
							{
								AlertDialog.Builder alert = new AlertDialog.Builder( this );
								alert.setTitle( R.string.app_name );
								alert.setMessage( getString( R.string.ActEpubView_9001 ) );
								alert.setPositiveButton( "OK", null );
								alert.show();
							}
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder( this );
							alert.setTitle( R.string.app_name );
							alert.setMessage( getString( R.string.ActEpubView_9001 ) );
							alert.setPositiveButton( "OK", null );
							alert.show();
						}
					}
				}
			}
		}
	}

	private void processTextSizeUp()
	{
		// Capped at 5 here and floored at 1 below, so repeated pinches past the end only re-apply
		// the same size.
		if( mTextSize < 5 )
		{
			mTextSize++;
		}
		setTxtSize();
	}


	private void processTextSizeDown()
	{
		if( mTextSize > 1 )
		{
			mTextSize--;
		}
		setTxtSize();
	}

	private void processAlertDialog( final String errmsg )
	{
		AlertDialog.Builder alert = new AlertDialog.Builder( this );
		alert.setTitle( R.string.app_name );
		alert.setMessage( errmsg );
		alert.setPositiveButton( "OK", null );

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Shows an error dialog that can only be closed with OK, which posts 4091 and so finishes the
	 * activity.
	 */
	private void processErrCloseDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder( this );
		alert.setTitle( R.string.app_name );
		alert.setMessage( getString( R.string.ActEpubView_9005 ) );
		alert.setPositiveButton( "OK", null );


		// Not cancelable, and the search key is swallowed. The later setPositiveButton replaces
		// the plain OK set above.
		alert.setCancelable( false );
		alert.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int whichButton )
			{
				Message msg = new Message();
				msg.obj = 4091;
				mHandler.sendMessage( msg );
			}
		} );
		alert.setOnKeyListener( new DialogInterface.OnKeyListener()
		{
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_SEARCH )
				{

					return( true );
				}
				else
				{
					return( false );
				}
			}
		} );
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	private void processCloseWindow()
	{
		finish();
	}


	/**
	 *  メディア再生時間の表示更新
	 */

	private void ProcessUpdMediaTime()
	{
		int time;

		if( mMediaPlayer != null )
		{
			// Position in whole seconds for the page timer: 65400 ms gives 65.
			time = mMediaPlayer.getCurrentPosition() / 1000;

			String id = jsString( mMainViewClient.getMime() );
			mMainWebView.loadUrl( "javascript:Himawari_MpSetTime(\"" + id + "\", \"" + time + "\" )" );
		}
	}

	/**
	 *  動画再生一時停止
	 */
	private void ProcessMediaPause()
	{
		if( mMediaPlayer != null )
		{
			if( mMediaPlayer.isPlaying() )
			{
				try
				{
					mMediaPlayer.pause();

					String id = jsString( mMainViewClient.getMime() );
					mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Play(\"" + id + "\" )" );
				}
				catch( Exception e )
				{

				}
			}

		}
	}

	/**
	 *  動画再生停止
	 */
	private void ProcessMediaStop()
	{
		if( mMediaPlayer != null )
		{
			try
			{
				// Flags the control task to stop before the player is released. The page control
				// is found through the control mime, not the current mime, and is reset to play at
				// time 0.
				mTaskControlM.setStopFlg( true );
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;

				String id = jsString( mMainViewClient.getControlMime() );
				mMainWebView.loadUrl( "javascript:Himawari_MpIcon_Play(\"" + id + "\" )" );
				mMainWebView.loadUrl( "javascript:Himawari_MpSetTime(\"" + id + "\", \"" + 0 + "\" )" );
			}
			catch( Exception e )
			{

			}
		}
	}

	/**
	 *  動画再生10秒戻し（RWD）
	 */
	private void ProcessMediaRwd()
	{
		if( mMediaPlayer != null )
		{
			// Steps back 10 s, clamped at 0: a position of 4000 ms gives -6000, which becomes 0.
			int newPos = mMediaPlayer.getCurrentPosition() - 10000;
			if( newPos < 0 )
			{
				newPos = 0;
			}
			try
			{
				mMediaPlayer.seekTo( newPos );
			}
			catch( Exception e )
			{

			}
		}
	}

	/**
	 * 動画再生10秒送り（FWD）
	 */
	private void ProcessMediaFwd()
	{
		if( mMediaPlayer != null )
		{
			int newPos = mMediaPlayer.getCurrentPosition() + 10000;
			// Steps forward 10 s, clamped at the duration in ms.
			if( newPos > mMediaPlayer.getDuration() )
			{
				newPos = mMediaPlayer.getDuration();
			}
			try
			{
				mMediaPlayer.seekTo( newPos );
			}
			catch( Exception e )
			{

			}

		}
	}

	// 脚注表示
	private void ProcessOpenFootNote()
	{
		String footNoteTitle = "";
		String footNoteXhtml = "";
		String html = "";

		mNoteOn = true;

		int dpiW = mGL.getDpiW() + 30;
		int dpiH = mGL.getDpiH();

		Configuration dispConfig = getResources().getConfiguration();

		// Landscape swaps the axes, so the 30 extra units go to height and width takes the stored
		// height.
		if( dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			dpiW = mGL.getDpiH();
			dpiH = mGL.getDpiW() + 30;
		}
		else
		{
			dpiW = mGL.getDpiW() + 30;
			dpiH = mGL.getDpiH();
		}


		// Each side is capped in unscaled units (400 wide, 250 high) and then multiplied by scaled
		// density: 390 at density 2 gives 780, while 500 gives 800.
		if( dpiW > 400 )
		{
			dpiW = ( int )( 400 * mGL.getScaledDensity() );
		}
		else
		{
			dpiW = ( int )( dpiW * mGL.getScaledDensity() );
		}

		if( dpiH > 250 )
		{
			dpiH = ( int )( 250 * mGL.getScaledDensity() );
		}
		else
		{
			dpiH = ( int )( dpiH * mGL.getScaledDensity() );
		}

		ViewGroup.LayoutParams param = mNoteLinear.getLayoutParams();
		param.height = dpiH;
		param.width = dpiW;
		mNoteLinear.setLayoutParams( param );


		String url;
		String[] element = this.mSUri.split( "#", 0 );
		if( element == null )
		{
			url = this.mSUri;
		}
		else
		{
			if( mVGL.getScrollY() > 0 )
			{
				url = element[0].toString();
			}
			else
			{
				url = this.mSUri;
				if( element.length > 1 )
				{
					mVGL.setInternalLinkFlg( true );
				}
			}

			// Whatever the branch, url ends as the part before '#'. The branch above only decides
			// whether to set the internal-link flag, which happens when the scroll position is not
			// positive and a fragment exists.
			url = element[0].toString();
		}


		final EpubUtil uEpub = new EpubUtil();
		try
		{
			// On a zip or IO failure the trace is printed, and the popup still opens with an empty
			// title and body.
			footNoteXhtml = uEpub.getFootNote( url, mVGL.getFootNoteId() );
			footNoteTitle = uEpub.getFootNoteTitle();
		}
		catch( ZipException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		mNoteViewSettings = mNoteWebView.getSettings();
		mNoteViewSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );

		html = "<html><head></head><body><p>" + footNoteXhtml + "</p></body></html>";

		// Wraps the note in a single paragraph; the asset base URL makes relative references
		// resolve against the app assets.
		mNoteWebView.loadDataWithBaseURL( "file:///android_asset/", html, "text/html", "UTF-8", null );

		mNoteTitleText.setText( footNoteTitle );
		// Anchored to the bottom of the window; mNoteOn was set earlier, so the shared close id
		// dismisses this popup instead of finishing.
		mPopupNoteWindow.showAtLocation( mPopupViewN, Gravity.BOTTOM, 0, 0 );
		mPopupNoteWindow.setFocusable( true );
	}

	//リスナーが受け取るクリックイベントの取得
	@Override
	public void onClick( View view )
	{
		// Both close buttons share this id. While the note is open it closes the popup; otherwise
		// it closes the activity.
		switch( view.getId() )
		{
			case R.id.Dialog_note_BT01:

				if( mNoteOn )
				{
					mPopupNoteWindow.dismiss();
					mNoteOn = false;
				}
				else
				{
					finish();
				}
				break;
		}
	}


	/*Web表示設定*/
	public void createWebView()
	{
		// Runs in onCreate before the first message is posted, since AnalyzeMsg reads
		// mMainViewClient on every message.
		mMainWebView = new ExtEpubView( this, mHandler );
		mMainViewClient = new ExtEpubViewClientExView( mAct, mHandler );
		mMainWebView.setWebViewClient( mMainViewClient );
		mMainViewSettings = mMainWebView.getSettings();
		//JavaScript有効
		mMainViewSettings.setJavaScriptEnabled( true );//JavaScript有効
		mMainViewSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
		mMainWebView.setHorizontalScrollBarEnabled( false );
		mMainWebView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
		mMainWebView.setVerticalScrollbarOverlay( true );
		// Exposes the client's extJsHandler to page scripts under the name himawari_function.
		mMainWebView.addJavascriptInterface( mMainViewClient.extJsHandler, "himawari_function" );
		// Routes touches to onTouch first, which is what makes pinch resizing possible.
		mMainWebView.setOnTouchListener( this );

	}

	// 文字サイズ設定
	private void setTxtSize()
	{
		// Saves the scroll position as a fraction of content height: scrollY 500 of 2000 gives
		// 0.25, which processPageDrawEnd reapplies.
		int beforeY = mMainWebView.getScrollY();
		int beforeHeight = mMainWebView.getContentHeight();
		double before = ( double )beforeY / ( double )beforeHeight;

		mResizePosition = before;

		// Mode 1 scales the ViewGlobal default font by the step: default 16 gives 11 at step 1
		// (11.2 truncated), 16 at step 3 and 19 at step 4.
		if( mVGL.getFontSizeMode() == 1 )
		{// フォントサイズ設定
			mMainViewSettings.setTextSize( TextSize.NORMAL );

			switch( mTextSize )
			{
				case 1:
					mMainViewSettings.setDefaultFontSize( ( int )( mVGL.getDefaultFontSize() * 0.7 ) );
					mMainViewSettings.setDefaultFixedFontSize( ( int )( mVGL.getDefaultFontSize() * 0.7 ) );
					break;
				case 2:
					mMainViewSettings.setDefaultFontSize( ( int )( mVGL.getDefaultFontSize() * 0.85 ) );
					mMainViewSettings.setDefaultFixedFontSize( ( int )( mVGL.getDefaultFontSize() * 0.85 ) );
					break;
				case 3:
					mMainViewSettings.setDefaultFontSize( mVGL.getDefaultFontSize() );
					mMainViewSettings.setDefaultFixedFontSize( mVGL.getDefaultFontSize() );
					break;
				case 4:
					mMainViewSettings.setDefaultFontSize( ( int )( mVGL.getDefaultFontSize() * 1.2 ) );
					mMainViewSettings.setDefaultFixedFontSize( ( int )( mVGL.getDefaultFontSize() * 1.2 ) );
					break;
				case 5:
					mMainViewSettings.setDefaultFontSize( ( int )( mVGL.getDefaultFontSize() * 1.4 ) );
					mMainViewSettings.setDefaultFixedFontSize( ( int )( mVGL.getDefaultFontSize() * 1.4 ) );
					break;
				case 6:
					mMainViewSettings.setDefaultFontSize( ( int )( mVGL.getDefaultFontSize() * 1.7 ) );
					mMainViewSettings.setDefaultFixedFontSize( ( int )( mVGL.getDefaultFontSize() * 1.7 ) );
					break;
				case 7:
					mMainViewSettings.setDefaultFontSize( mVGL.getDefaultFontSize() * 2 );
					mMainViewSettings.setDefaultFixedFontSize( mVGL.getDefaultFontSize() * 2 );
					break;
				// An out-of-range step uses the default size and resets the stored ViewGlobal step
				// to 3, but mTextSize itself is left unchanged.
				default:
					mMainViewSettings.setDefaultFontSize( mVGL.getDefaultFontSize() );
					mMainViewSettings.setDefaultFixedFontSize( mVGL.getDefaultFontSize() );
					mVGL.setTextSize( 3 );
					break;
			}
		}
		else
		{
			// In the other mode the base font is fixed at 16 and WebView's TextSize presets
			// express the step.
			mMainViewSettings.setDefaultFontSize( 16 );
			mMainViewSettings.setDefaultFixedFontSize( 16 );

			switch( mTextSize )
			{
				case 1:
					mMainViewSettings.setTextSize( TextSize.SMALLEST );
					break;
				case 2:
					mMainViewSettings.setTextSize( TextSize.SMALLER );
					break;
				case 3:
					mMainViewSettings.setTextSize( TextSize.NORMAL );
					break;
				case 4:
					mMainViewSettings.setTextSize( TextSize.LARGER );
					break;
				case 5:
					mMainViewSettings.setTextSize( TextSize.LARGEST );
					break;
				default:
					mMainViewSettings.setTextSize( TextSize.NORMAL );
					mVGL.setTextSize( 3 );
					break;
			}
		}

		// The re-layout arrives later, so only the flag is set here; the scroll is restored when
		// 4007 is handled.
		mResizeFlg = true;
	}
}
