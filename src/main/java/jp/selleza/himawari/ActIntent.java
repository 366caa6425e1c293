/*
 * Receives an outside request to open an EPUB file, checks it, copies it into the app's EPUB
 * folder and opens it in ActEpubView. Control runs through a Handler: onCreate posts code 10003,
 * AnalyzeMsg runs the permission check, and when ComPermission's check returns true (directly,
 * after onRequestPermissionsResult, or after onActivityResult) code 10126 starts ProcessInit.
 * ProcessInit turns the intent into a file path, rejects missing files, non-.epub names and OPF
 * metadata without a title, then schedules initialHandler at 100 ms and splashHandler at 800 ms.
 * mUri holds the readable source path and mOutputUri the name used for the copy; both fields are
 * shared with the runnables.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParser;

public class ActIntent extends AppCompatActivity {

	/**
	 * Null on a fresh start; ProcessInit reads the intent only in that case.
	 */
	private Bundle mSavedInstanceState;
	private Handler mHandler;
	private Message mMsg;

	private Activity mAct;
	/**
	 * The intent's data with the file: prefix stripped; for content URIs it becomes a temp copy
	 * path or the _data column, and null when those fail.
	 */
	private String mUri = null;
	/**
	 * Name the copied file takes: the Gmail display name, the plain path, or a .bin path renamed
	 * to .epub by checkUri.
	 */
	private String mOutputUri = null;
	private String mTitle = null;
	private String mMimeType = null;
	/**
	 * Extra text appended to the metadata error dialog; reset at the start of each checkMetaData
	 * call.
	 */
	private String mErrDetail = "";
	EpubUtil mEpubUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 13 the title is removed with a window feature; the action bar is hidden in all
		// cases.
		if (Build.VERSION.SDK_INT < 13) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		getSupportActionBar().hide();
		setContentView(R.layout.splash);
		mAct = this;
		mEpubUtil = new EpubUtil();
		mMsg = new Message();
		mSavedInstanceState = savedInstanceState;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AnalyzeMsg(msg);
			}
		};
		// パーミッション確認から開始する
		mMsg.obj = 10003;
		mHandler.sendMessage(mMsg);
		}
	
	@Override
	protected void onActivityResult(int requestCode
									, int resultCode
									, Intent data){
		
			mMsg = new Message();
			switch( requestCode ){
			    // When the activity started with request code 19005 returns, the permission is
			    // checked again and code 10126 begins loading only if the check passes.
			    case 19005: 
			    	ComPermission verifyPerm = new ComPermission(this);
			    	if(verifyPerm.verifyPermission()){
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
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: 
		    	ComPermission verifyPerm = new ComPermission(this);
		    	// reRequestPermission judges the grant results; true advances to ProcessInit,
		    	// otherwise nothing is posted.
		    	if(verifyPerm.reRequestPermission(requestCode, permissions, grantResults)){
		    		mMsg = new Message();
		    		mMsg.obj = 10126;
		    		mHandler.sendMessage(mMsg);
		    	}
		        break;

			default:
			    break;
		}
	}
	
	// ハンドラの実装
	private void AnalyzeMsg(Message msg) {
		int MsgCode; 
		
		try {
			// A null or non-numeric msg.obj throws here and the message is dropped silently.
			MsgCode = Integer.parseInt(msg.obj.toString());
		} catch (Exception e) {
			return;
		}
		
		switch(MsgCode){
			case 10003:
				ProcessCheckPermission();
				break;
			case 10126:
				ProcessInit();
				break;
			// Any other numeric code shows a generic error dialog.
			default:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(getString(R.string.Com_9001));
				alert.setPositiveButton("OK",null);
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				break;
		}
	}

	private void ProcessCheckPermission(){
    	ComPermission verifyPerm = new ComPermission(this);
    	// If the check fails nothing is posted; loading resumes only through the two result
    	// callbacks.
    	if(verifyPerm.verifyPermission()) {
    		mMsg = new Message();
    		mMsg.obj = 10126;
    		mHandler.sendMessage(mMsg);
    	}
	}

	private void ProcessInit(){
		Handler sphdl;
		Handler inhdl;

		// Androidからintentを受け取る
		String tempMimeType;
		String tempUri;
		tempUri = "";
		tempMimeType = "";
		if (mSavedInstanceState == null) {
			try {
				// ACTION_MAIN launches carry no file, so mUri stays null; otherwise the data
				// string, then the data URI, then EXTRA_TEXT is tried in that order.
				if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
					if (getIntent().getDataString() != null) {
						mUri = getIntent().getDataString();
					} else if (getIntent().getData() != null) {
						mUri = getIntent().getData().toString();
					} else if (getIntent().getExtras().getString(
							Intent.EXTRA_TEXT) != null) {
						mUri = getIntent().getExtras().getString(
								Intent.EXTRA_TEXT);
					}
					if (getIntent().getType() != null) {
						mMimeType = getIntent().getType().toString();
					}
				}
			} catch (Exception e) {
				mUri = "";
				mMimeType = "";
			}
			tempUri = mUri;
			tempMimeType = mMimeType;
		}

		String attachFileName = null;
		// Checked before the path editing because editUriFromContent replaces mUri.
		boolean isContentUri = mUri != null && mUri.toString().startsWith("content://");
		if (isContentUri) {
			attachFileName = editUriFromContent();
		}

		//extraファイルパス編集
		if (mUri != null) {
			Pattern pattern = Pattern.compile("file:/{1,}"); 
			mUri = pattern.matcher(mUri).replaceAll(""); 
			if (!isContentUri)
				mUri = Uri.decode(mUri);
		}

		// Back and Search are swallowed in the dialog so only its button ends the activity; the
		// log keeps the original intent values.
		if (!FileUtil.ChkFile(mUri)) {
			//ファイルが無い場合
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(getString(R.string.ActIntent_9001));
			alert.setPositiveButton(getString(R.string.Com_0001),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				// キーを使用不可にする
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					return (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode);
				}
			});
			// ダイアログを表示
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
			Log.i("GetIntentMessage", "Mime=" + tempMimeType + ", Uri="
					+ tempUri);
		}else{
			//ファイルがある場合
			mOutputUri = mUri;
			// For Gmail attachments this is the display name, so the copy is named after the
			// attachment rather than the temp file.
			if(attachFileName != null)
				mOutputUri = attachFileName;

			// The extension check runs first; the metadata check only runs on names it accepts.
			if(!checkUri()) {
				//拡張子がepubでない場合
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(getString(R.string.ActIntent_9002) + mUri);
				alert.setPositiveButton(getString(R.string.Com_0001),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						finish();
					}
				});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// キーを使用不可にする
					@Override
					public boolean onKey(DialogInterface dialog,
										 int keyCode, KeyEvent event) {
						return (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode);
					}
				});
				// ダイアログを表示
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			} else if(!checkMetaData(mUri)){
				//OPFファイルが見つからない、OPFファイルにmetaデータが無い場合
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(getString(R.string.ActIntent_9002) + mUri + mErrDetail);
				alert.setPositiveButton(getString(R.string.Com_0001),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						finish();
					}
				});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// キーを使用不可にする
					@Override
					public boolean onKey(DialogInterface dialog,
										 int keyCode, KeyEvent event) {
						return (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode);
					}
				});
				// ダイアログを表示
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
			else
			{
				// Both delays run on this thread's looper, so initialHandler (folders, globals,
				// cache) always runs before splashHandler, which depends on that setup.
				inhdl = new Handler();
				sphdl = new Handler();
				inhdl.postDelayed(new initialHandler(), 100);
				sphdl.postDelayed(new splashHandler(), 800);
			}
		}
	}

	/**
	 * For Gmail URIs, reads _display_name, copies the stream to a HimawariAttach*.bin temp file,
	 * points mUri at it and returns the display name (mUri is null on IOException). Other content
	 * URIs read the _data column into both mUri and the return value, which is null when the
	 * column is absent.
	 */
	private String editUriFromContent(){
		String attachFileName = null;
		// Gmailの添付ファイル対応
		if (mUri.toString().startsWith("content://gmail")) {

			// コンテントのデータを直接ほじる
			Intent theIntent = getIntent();

			Cursor c = getContentResolver().query(theIntent.getData(),
					null, null, null, null);
			// Assumes the query returns at least one row.
			c.moveToFirst();
			int fileNameColumnId = c.getColumnIndex(
					"_display_name");
			if (fileNameColumnId >= 0) {
				attachFileName = c.getString(fileNameColumnId);
			}
			c.close();

			// 一時ファイルへコピーする
			Uri uri = Uri
					.parse(getIntent().getDataString().toString());

			InputStream istream = null;
			try {
				istream = getContentResolver().openInputStream(uri);
				// The .bin suffix means checkUri accepts the copy only when the intent's MIME type
				// is application/epub+zip.
				File tempFile = File.createTempFile(
						"HimawariAttach", ".bin");
				String attachPath = tempFile.getPath();
				OutputStream os = new FileOutputStream(tempFile);
				BufferedInputStream ibuffer = new BufferedInputStream(
						istream, 1024);
				BufferedOutputStream obuffer = new BufferedOutputStream(
						os, 1024);
				byte[] buffer = new byte[1024];
				int size;
				// Copies in 1 KB chunks until read returns -1.
				while ((size = ibuffer.read(buffer)) != -1) {
					obuffer.write(buffer, 0, size);
				}
				obuffer.flush();
				obuffer.close();
				ibuffer.close();

				mUri = attachPath;
			} catch (IOException e) {
				e.printStackTrace();
				mUri = null;
			}

		}
		else if (mUri.toString().startsWith("content://")) {
			// コンテントのデータを直接ほじる
			Intent theIntent = getIntent();

			Cursor c = getContentResolver().query(theIntent.getData(),
					null, null, null, null);
			c.moveToFirst();
			int fileNameColumnId = c.getColumnIndex(
					"_data");
			if (fileNameColumnId >= 0) {
				attachFileName = c.getString(fileNameColumnId);
			}
			c.close();
			mUri = attachFileName;
		}
		return attachFileName;
	}

	/**
	 * True for names ending in .epub; a .bin name with the EPUB MIME type also passes and rewrites
	 * mOutputUri, e.g. "/cache/HimawariAttach1.bin" splits into ["/cache/HimawariAttach1","bin"]
	 * and becomes "/cache/HimawariAttach1.epub", replacing any display name set earlier.
	 */
	private boolean checkUri(){
		if (mUri == null)
			return false;
		if (mUri.length()==0)
			return false;
		
		//URIの最後の拡張子がepubかを確認する
		String[] element;
		element = mUri.split("[.]");
		// A name made only of dots, like "...", splits into an empty array because trailing empty
		// strings are dropped.
		if (element.length<1)
			return false;
		if (element[element.length-1].equals("epub"))
			return true;
		if (element[element.length-1].equals("bin"))
			if (mMimeType != null && mMimeType.equals("application/epub+zip")){
				mOutputUri = "";
				for (int i=0;i<(element.length-1);i++)
					mOutputUri = mOutputUri + element[i] + ".";
				mOutputUri = mOutputUri + "epub";
				return true;
			}
		return false;
	}
	
	/**
	 * Verifies the container info, reads the OPF entry into memory, and pull-parses it up to the
	 * end of metadata; true only when a title element was found there.
	 */
	private boolean checkMetaData(String epub){
		//epub(zip)ファイルのmetadataチェック
		mErrDetail = "";
		ComGlobal gl = ComGlobal.getInstance();
		XmlPullParser xpp = Xml.newPullParser();
		boolean endflg = false;
		String title = null;
		if(!mEpubUtil.checkContainerInfo(epub)){
			return false;
		}
		mEpubUtil.setZipName(epub);
		mEpubUtil.setEntryName(gl.getContentOPF());

		byte[] fileByteArray;
		try {
			fileByteArray = mEpubUtil.unzipOnMemory(3);
			if(fileByteArray == null)
				return false;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}

		// OPF解析開始
		try {
			InputStream is = new ByteArrayInputStream(fileByteArray);
			xpp.setInput(is, null);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT
					&& endflg != true) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equals("title")) {
							// nextText leaves the parser on the title's end tag, so the following
							// next() moves past it.
							title = xpp.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						// Stopping at the end of metadata keeps title elements elsewhere in the
						// OPF from counting.
						if (xpp.getName().equals("metadata")) {
							endflg = true;
						}
						break;
				}
				eventType = xpp.next();
			}

			if (title != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached when parsing finished without finding a title.
		mErrDetail = getString(R.string.ActIntent_9010);
		return false;
	}

	class splashHandler implements Runnable {
		@Override
		public void run() {
			ComGlobal gl = ComGlobal.getInstance();
			ViewGlobal vgl = ViewGlobal.getInstance();
			//キャッシュ削除停止
			mEpubUtil.CacheDeleteStop();
			String [] element;
			// Takes the last path segment, e.g. "/cache/HimawariAttach1.epub" gives
			// "HimawariAttach1.epub"; a Gmail display name with no slash stays whole.
			element = mOutputUri.split("/");

			String output = element[element.length-1].toString();
			// The source is the readable mUri while the destination name comes from mOutputUri.
			boolean result = FileUtil.copyFile(mUri, gl.getEPubDir() + output);
			if(!result) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
				alert.setTitle(R.string.app_name);
				alert.setMessage(getString(R.string.ActIntent_9001));
				alert.setPositiveButton(getString(R.string.Com_0001),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						});
				// ダイアログを表示
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}else {
				mTitle = mEpubUtil.getEpubMetadata(output);
				// With no title, the dialog shows only the file name and closes the activity.
				if (mTitle == null){
					AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
					alert.setTitle(R.string.app_name);
					alert.setMessage(output);
					alert.setPositiveButton(getString(R.string.Com_0001),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									finish();
								}
							});
					// ダイアログを表示
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				}
				else {
					vgl.setAdCnt(2);

					String filePreffix = FileUtil.getPreffix(output);
					gl.setActId(400L);
					gl.setMsgId(4001L);
					// Points the view at the unpacked content in the EPUB cache folder under the
					// name's prefix, and the lines below reset the reading position to the start.
					vgl.setCurrentDir(gl.getRootDir() + gl.getEPubCacheDir() + filePreffix + "/" + gl.getContentRoot());
					vgl.setCurrentName(output);
					vgl.setCurrentListNo(0);
					vgl.setCurrentTocNo(0);
					vgl.setCurrentAnchorName(null);
					vgl.setPageDirection(0);
					vgl.setDocType(0);
					vgl.setBootIntentMode(true);
					vgl.setTTSContinue(false);

					Intent intent = new Intent(mAct, ActEpubView.class);
					intent.putExtra("TITLE", mTitle);
					startActivity(intent);
					// Finishing here keeps Back in the reader from returning to this splash
					// screen.
					ActIntent.this.finish();
				}
			}
		}
	}

	/**
	 * Sets the global parameters, creates the folders, runs ComUpdate once when the update flag is
	 * set (then clears it) and clears the caches; it must finish before splashHandler copies the
	 * file.
	 */
	class initialHandler implements Runnable {
		@Override
		public void run() {
		    ComGlobal gl = ComGlobal.getInstance();
			// グローバル変数初期化
			ComHimawari.SetGlobalParam(mAct);

			// フォルダを作成
			ComUtil.MakeDirs();
			ComHimawari.MakeDir();

			if (gl.getUpdateFlg()) {
				ComUpdate comupdate = new ComUpdate(mAct);
				comupdate.Update();

				gl.setUpdateFlg(false);
			}
			ComHimawari.ClearCache();
			
			mEpubUtil.CacheDelete();

		}
	}

	/**
	 * Back key presses are consumed so the splash screen cannot be left while loading; all other
	 * keys go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// イベント内容 = キーが押された ?
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// キーコード = 戻るキー ?
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}

		// 上記以外のキーは、システムにまかせる
		// (何もしない)
		return super.dispatchKeyEvent(event);
	}// dispatchKeyEvent

}
