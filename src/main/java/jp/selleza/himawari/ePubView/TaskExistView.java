/*
 * Waits up to a set number of seconds in the background and then, unless stopped, runs the page's
 * Himawari_Loadset script in whichever WebView was set last.
 */
package jp.selleza.himawari.ePubView;

import android.os.AsyncTask;
import android.webkit.WebView;

public class TaskExistView extends AsyncTask<String,Integer,Integer> {

	private volatile boolean mStopFlg = false;
	private int mCheckWaitCnt = 10;			//描画待ち時間（秒）
	private ExtEpubView webView;
	private WebView mPreWebView;
	private boolean	mPreMode = true;

	public void setStopFlg(boolean flg) {
		mStopFlg = flg;
	}
	public void setCheckWaitCnt(int m) {
		mCheckWaitCnt = m;
	}

	public void setPreWebView(WebView preWebView){
		this.mPreWebView = preWebView;
		this.mPreMode = true;
	}

	public void setWebView(ExtEpubView web) {
		this.webView = web;
		this.mPreMode = false;
	}

	protected void onPreExecute(){
		// Clearing here means a stop requested before execute is ignored.
		mStopFlg = false;
	}

	protected Integer doInBackground(String... param) {

		// The stop flag is checked once a second, so a stop takes effect within about a second; an
		// interrupted sleep is printed and the wait goes on.
		for(int i=0;i<mCheckWaitCnt;i++){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if(mStopFlg) {
				return 1;
			}
		}

		if(mStopFlg) {
			return 1;
		}

		return 1;
	}//end-doInBackground

	protected void onPostExecute(Integer params) {
		if(mStopFlg) {
			return;
		}

		if (mPreMode) {
			if (mPreWebView != null){
				// loadUrl is called from the UI thread.
				mPreWebView.loadUrl("javascript:Himawari_Loadset()");
			}
		}
		else {
			if (this.webView != null){
				webView.loadUrl("javascript:Himawari_Loadset()");
			}
		}
	}
}
