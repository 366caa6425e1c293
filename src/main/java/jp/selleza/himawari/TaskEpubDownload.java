/*
 * Runs in two stages. In the background it asks the server for the file size and builds a local
 * file name from the URI. Then, on the UI thread, it passes both to a ProgressDownload, which
 * saves into the EPUB folder and reports to the handler. doInBackground returns 1 on every path,
 * and onPostExecute never checks the result.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.HttpUtil;
import jp.selleza.AsagaoLib.util.ProgressDownload;

/**
 * 指定されたEpubをプログレス付きで新規ダウンロードする。<br>
 *
 */
public class TaskEpubDownload extends AsyncTask<String, Integer, Integer> {

	private String mUri;	// epubのURI
	private String mFileName;	// URIから作成したファイル名
	private int mSize;		// Epubのサイズ、プログレスに使う
	private Activity mAct;	// 親となるメインActivity
	private ComGlobal mGL;	// グローバル変数群
	private Handler mHandler;	// 終了通知用ハンドラ
	private boolean mStopFlg = false;	// 処理中断かどうか
	
	/**
	 * コンストラクタ
	 * @param act	親Activity
	 * @param handl	非同期処理終了通知用ハンドラ
	 */
	public TaskEpubDownload(Activity act, Handler handl){
		mAct = act;
		mHandler = handl;
		mGL = ComGlobal.getInstance();
	}
	
	/**
	 * Epubダウンロードの処理中断フラグを上げる
	 * @param flg true:中止
	 */
	public void setStopFlg(boolean flg){
		mStopFlg = flg;
	}
	/**
	 * onPreExecute 処理前の準備。何もしない。<br>
	 */
	protected void onPreExecute() {
	}

	/**
	 * doInBackground ファイルサイズの問い合わせとファイル名の作成を行う。<br>
	 */
	protected Integer doInBackground( String... uri) {

		mUri = uri[0];
		
		/** サイズの取得 *****************************/
		String hSize = new String();
		HttpUtil http = new HttpUtil();
		// The size comes back as a long and is cast to int for the progress display, keeping only
		// its low 32 bits.
		mSize = (int) http.getFileSize(mUri);

		/** ファイル名の取得 *****************************************************/
		Pattern p = Pattern.compile("(.+?)/");
		// The lazy pattern strips every run ending in '/', leaving what follows the last slash.
		// For example, "books/a%20b.epub" becomes "a%20b.epub" and then decodes to "a b.epub". A
		// '+' also decodes to a space.
		mFileName = new File(URLDecoder.decode(p.matcher(mUri).replaceAll(""))).getName();
		
		return 1;
	}

	/**
	 * ここでダウンロードのプログレスを起動する。<br>
	 */
	protected void onPostExecute(Integer result) {

		// This runs after doInBackground, so mUri, mSize and mFileName are already set here.
		ProgressDownload progress = new ProgressDownload(mAct, mSize, R.string.app_name);
		progress.Download(mUri, mGL.getEPubDir(), mFileName, mHandler);
	}
}
