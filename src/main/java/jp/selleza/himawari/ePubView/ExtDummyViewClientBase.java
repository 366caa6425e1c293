/*
 * Reports page completion to a Handler and, as images load, extracts the matching entry through
 * EpubUtil into the EPUB cache directory. onReceivedError sets mIsFailure, which onPageFinished
 * reads to decide whether to send message 4004. onLoadResource sets mSvgFlg when SVG loads on
 * pre-Honeycomb devices. Subclasses supply the JavaScript handler, which shares these flags.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;

abstract class ExtDummyViewClientBase extends WebViewClient {

	protected Activity mActivity;
	protected Handler mHandler;
	protected ViewGlobal mVGL;
	protected ComGlobal mGL;
	protected boolean mSvgFlg;
	protected boolean mClearFlg;
	protected boolean mSndMsgFlg;
	protected boolean mIsFailure;
	protected UtilDatabase mDb;
	protected EpubUtil mEpubUtil;
	protected boolean mCompatibleMode = false;

	/*
	 * Constructor
	 */
	ExtDummyViewClientBase(Activity actArg, Handler hdlArg,
			EpubUtil epubUtilArg, boolean modeArg){
		mActivity = actArg;
		mEpubUtil = epubUtilArg;
		mHandler = hdlArg;

		// Get Global Value
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();

		mSvgFlg = false;
		mClearFlg = false;
		// Lets a subclass's jsWritingMode act only once for each client.
		mSndMsgFlg = false;
		mIsFailure = false;

		mDb = new UtilDatabase(actArg.getApplicationContext());

		mCompatibleMode = modeArg;

	}

	abstract class DummyJSHandlerBase{
		DummyJSHandlerBase(){}
	}

	public boolean getSvgFlg(){
		return(mSvgFlg);
	}

	public boolean getClearFlg(){
		return(mClearFlg);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Message 4004 is sent unless column rendering is on, compatible mode is off and no load
		// error was reported.
		if(mGL.getFuncRendColumnMode() && mCompatibleMode == false &&
			mIsFailure == false ){
			// NOP
		}else{
			Message msg = new Message();
			msg.obj = 4004;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		String temp3;
		try {
			// URLエンコード対応
			temp3 = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			temp3 = url;
		}

		// The suffix is the text after the last dot, so "img/a.png" gives "png". A URL with no dot
		// yields the whole URL, which matches no extension.
		String[] temp2 = temp3.split("[.]");
		String suffix;
		if(temp2.length == 0){
			suffix = "";
		}else{
			suffix = temp2[temp2.length - 1];
		}
		if((suffix.equals("svg") ||	suffix.equals("svgz")) &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			// 旧バージョンでSVG画像を読み込む場合にフラグをセット
			mSvgFlg = true;
		}
		if(suffix.equals("jpg") || suffix.equals("jpeg") ||
				suffix.equals("png") || suffix.equals("gif")){
			String temp4;
			temp4 = ComUtil.deletePatternString("file:///", temp3);

			// ファイル名から拡張子を除去する
			String contFile = mVGL.getCurrentName();
			// Strips the extension from the current content name to name its cache subdirectory,
			// so "book.epub" becomes "book".
			int end = contFile.lastIndexOf(".");
			if(end != -1 && contFile.length() > end){
				contFile = contFile.substring(0, end);
			}
			// 対象ファイルのCacheDirからのパスをエントリ名とする
			String contDir = mGL.getRootDir() + mGL.getEPubCacheDir() + contFile;
			String entryName = ComUtil.deletePatternString("file://" + contDir + "/",temp3);
			mEpubUtil.setEntryName(entryName);

			// 対象データ存在チェック
			if(temp3.startsWith("file://" + contDir + "/") &&
					isEntryInDir(contDir, entryName) && mEpubUtil.exists()){

				// Filename取得
				String filename;
				temp2 = temp3.split("[/]");
				if(temp2.length == 0){
					filename = temp3;
				}else{
					filename = temp2[temp2.length - 1];
				}

				Pattern pat = Pattern.compile(Pattern.quote(filename));
				// Removes the file name from temp4, which leaves the directory to extract into.
				String extractDir = pat.matcher(temp4).replaceAll("");	// 展開先取得
				try {
					// Extracts when the file is not yet on disk or its size differs from
					// mEpubUtil.length(). Failures are only printed, so resource loading carries
					// on.
					if(FileUtil.ChkFile(temp4) == false){
						mEpubUtil.unzip(extractDir, filename);
					}else{
						File tempF =
								new File(temp4);
						if(tempF.length() != mEpubUtil.length()){
							mEpubUtil.unzip(extractDir, filename);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths so that "../" segments are resolved. Appending the separator keeps
	 * a sibling such as "book2" from matching the base "book". An I/O error counts as outside.
	 */
	private static boolean isEntryInDir(String baseDir, String entryName) {
		try {
			File base = new File(baseDir);
			String basePath = base.getCanonicalPath();
			String targetPath = new File(base, entryName).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		mIsFailure = true;
	}

}
