package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;

public class ExtEpubViewClient extends ExtEpubViewClientBase
{
	/**
	 * One handler is created per client; being an inner class, it reads and writes the outer
	 * client's playback fields directly.
	 */
	public ExtJSHandler extJsHandler = new ExtJSHandler();

	ExtEpubViewClient(Activity activity, Handler handler)
	{
		// The base constructor reads the TITLE extra from the activity's intent, so the activity
		// must already have its intent set.
		super(activity, handler);
		
	}
	
	public class ExtJSHandler extends ExtJSHandlerBase
	{
		public ExtJSHandler()
		{
			super();
		}
		
		@JavascriptInterface
		public void jsStartMedia(String mime,String fname){
		    
			// Clearing this flag is visible to the owner through getTouchEventFlg(); it stays
			// false until setTouchEventFlg(true) is called.
			mTouchEventFlg = false;
		    String wMediaFile = fname;
		    wMediaFile = ComUtil.deletePatternString("file://",wMediaFile);
		    // Himawari_Aquamarine1_media\Aquamarine01.m4vがファイル名で
		    // Himawari_で圧縮ファイルと区別できる
        	Pattern 	wP = Pattern.compile("Himawari_");
        	Matcher		wM = wP.matcher(mime);

        	// When the mime argument contains "Himawari_", the path is kept undecoded; otherwise
        	// percent escapes are decoded, e.g. "a%20b.m4v" becomes "a b.m4v".
        	if(!wM.find()){
        		try {
		        	wMediaFile = URLDecoder.decode(wMediaFile,"UTF-8");
				}
				catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this catch is not
					// expected to run.
					e.printStackTrace();
				}
        	}

		    // Both values are stored before any message is sent, because the handler reads them
		    // back through getPlayFile() and getMime().
		    mPlayFile = wMediaFile;
		    mMime = mime;
		    if(FileUtil.ChkFile(mPlayFile)== true){
				// 該当ファイルが直ちに見つかった
				Message msg =new Message();
				msg.obj = 1031;
				mHandler.sendMessage(msg);
			}else{
					// 該当ファイルが多分圧縮ファイル内と思われるなのでcacheを作る
					TaskMakePlayCache task = new TaskMakePlayCache(mActivity,wMediaFile,mHandler);
					task.execute();
			}

		}

		@JavascriptInterface
		public void jsStartVideo(String mime,String fname){

		    mTouchEventFlg = false;
		    String wMediaFile = fname;
		    wMediaFile = ComUtil.deletePatternString("file://",wMediaFile);
        	// Unlike jsStartMedia, this method decodes the path whatever the MIME is.
        	try {
        		wMediaFile = URLDecoder.decode(wMediaFile,"UTF-8");
        	}
        	catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        	}

		    mPlayFile = wMediaFile;
		    mMime = mime;
		    if(FileUtil.ChkFile(mPlayFile)== true){
				// 該当ファイルが直ちに見つかった
				Message msg =new Message();
				msg.obj = 1031;
				mHandler.sendMessage(msg);
			}else{
					// 該当ファイルが多分圧縮ファイル内と思われるなのでcacheを作る
					TaskMakePlayCache task = new TaskMakePlayCache(mActivity,wMediaFile,mHandler);
					task.execute();
			}

		}
		@JavascriptInterface
		public void jsIntentAudio(String fname){
		    String wMediaFile = fname;
		    wMediaFile = ComUtil.deletePatternString("file://",wMediaFile);
			try {
		        wMediaFile = URLDecoder.decode(wMediaFile,"UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    // The file's existence is not checked and no cache is built; 1031 is posted at once,
		    // with the MIME fixed to audio/mp3 and the touch flag left unchanged.
		    mPlayFile = wMediaFile;
    		mMime = "audio/mp3";
			Message msg =new Message();
			msg.obj = 1031;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jsIntentVideo(String fname){
		    String wMediaFile = fname;
		    wMediaFile = ComUtil.deletePatternString("file://",wMediaFile);
			try {
		        wMediaFile = URLDecoder.decode(wMediaFile,"UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    // Same as jsIntentAudio, but with the MIME fixed to video/mp4.
		    mPlayFile = wMediaFile;
		    mMime = "video/mp4";
			Message msg =new Message();
			msg.obj = 1031;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jsStopTouchMenu(){
		}

		@JavascriptInterface
		public void jsUpdateButton(){

			Message msg =new Message();
			msg.obj = 4058;
        	// Sent with a delay of 1000 ms rather than immediately.
        	mHandler.sendMessageDelayed(msg,1000);

		}

		@JavascriptInterface
		public void jsWritingMode(String mode,String scale){
			// If either argument is null, the method returns before touching the writing mode or
			// the scale.
			if(mode==null||scale==null){
				return;
			}
			// Reset to 0 first, so that any mode other than "horizontal" ends up as 0.
			mVGL.setWritingMode(0);
			if(mode.equals("vertical")){
				mVGL.setWritingMode(0);
			}
			if(mode.equals("horizontal")){
				// 固定レイアウトモードの場合setWritingModeで固定にしたのをむやみに変えない
				if(!((mGL.getFixedFlg() & 1)>0)){
					mVGL.setWritingMode(1);
					Message msg =new Message();
					msg.obj=4058;
					mHandler.sendMessage(msg);
				}
			}

			// A non-numeric scale throws NumberFormatException here, after the writing mode has
			// already been changed.
			int	wScale = Integer.parseInt(scale);
			
			// The cast truncates, e.g. scale "7" at density 1.5 gives 10.5, stored as 10.
			mVGL.setScale((int)(wScale * mGL.getScaledDensity()));

		}

		@JavascriptInterface
		public void jsDisplayData(String height,String width){
			if(height==null||width==null){
				return;
			}
			// Both strings must be decimal integers, or parseInt throws.
			mVGL.setDispHeight(Integer.parseInt(height));
			mVGL.setDispWidth(Integer.parseInt(width));
		}

		@JavascriptInterface
		public void jsUseVerticalCSS(){
			mVGL.setUseVerticalCSS(true);
		}

		@JavascriptInterface
		public void jsTest(String text){
			Log.d("test",text);

			int wI = 0;

			wI++;
		}
		@JavascriptInterface
		public void jsMpPlay(String mime,String fname){
		mTouchEventFlg = false;
		    String wMediaFile = fname;
		    wMediaFile = ComUtil.deletePatternString("file://",wMediaFile);
			 // Himawari_Aquamarine1_media\Aquamarine01.m4vがファイル名で
		    // Himawari_で圧縮ファイルと区別できる
        	Pattern 	wP = Pattern.compile("Himawari_");
        	Matcher		wM = wP.matcher(mime);

        	if(!wM.find()){
        		try {
		        	wMediaFile = URLDecoder.decode(wMediaFile,"UTF-8");
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	}

		    mPlayFile = wMediaFile;
        	// The previous MIME is saved before it is overwritten. If it differs from the new one,
        	// 10404 (the same code jsMpStop sends) is posted before the new file is started, e.g.
        	// "video/mp4" followed by "audio/mp3".
        	mControlMime = mMime;
		    mMime = mime;
		    if(mControlMime != null){
		    	if(!mControlMime.equals(mMime)){
					Message msg =new Message();
					msg.obj=10404;
					mHandler.sendMessage(msg);
		    	}
		    }

		    if(FileUtil.ChkFile(mPlayFile)== true){
				// 該当ファイルが直ちに見つかった
				Message msg =new Message();
				msg.obj = 1031;
				mHandler.sendMessage(msg);
		    }else{		
					// 該当ファイルが多分圧縮ファイル内と思われるなのでcacheを作る
					TaskMakePlayCache task = new TaskMakePlayCache(mActivity,wMediaFile,mHandler);
					task.execute();
			}
		}
		@JavascriptInterface
		public void jsMpPause(String mime){

			// The MIME is kept so the handler can tell which player the command targets through
			// getControlMime().
			mControlMime = mime;
			
			Message msg = new Message();
			msg.obj = 10403;
			mHandler.sendMessage(msg);

		}
		@JavascriptInterface
		public void jsMpStop(String mime){

			mControlMime = mime;

			Message msg = new Message();
			msg.obj = 10404;
			mHandler.sendMessage(msg);

		}
		@JavascriptInterface
		public void jsMpRwd(String mime){

			mControlMime = mime;

			Message msg = new Message();
			msg.obj = 10405;
			mHandler.sendMessage(msg);
		}
		@JavascriptInterface
		public void jsMpfwd(String mime){

			mControlMime = mime;

			Message msg = new Message();
			msg.obj = 10406;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jsWindowData(String height, String width){

			// A null height or width resets both page dimensions to 0.
			if(height!=null&&width!=null){
				mVGL.setPageHeight(Integer.parseInt(height));
				mVGL.setPageWidth(Integer.parseInt(width));
			}else{
				mVGL.setPageHeight(0);
				mVGL.setPageWidth(0);
			}
		}
		
		@JavascriptInterface
		public void jsAnchorAlert(String uri){
			// The message is posted only in paginated or multi-column mode, and only on API level
			// 11 or later.
			if((mVGL.getPagenationStyle() || mVGL.getMultiColumnMode()) && Build.VERSION.SDK_INT >=11){
				Message msg =new Message();
				msg.obj=10606;
				mHandler.sendMessage(msg);
			}
		}
		
				@JavascriptInterface
			public void jsScrollLastX(){
				// Posted unconditionally on every call.
				Message msg =new Message();
				msg.obj=10605;
				mHandler.sendMessage(msg);
			}

		
	}
}
