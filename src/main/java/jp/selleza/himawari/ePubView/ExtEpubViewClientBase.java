/*
 * A WebViewClient base for the ePub viewer that intercepts link navigation and holds the playback
 * state shared with the JavaScript handler subclass. shouldOverrideUrlLoading sends each clicked
 * URL one of several ways. Special hogehoge hosts go to the media senders, and matching TOC or
 * spine entries restart ActEpubView. Other file URLs open ActExtraView, footnote links post a
 * delayed message, and anything else goes to an external ACTION_VIEW. CheckSpecialTag fills a
 * video playlist (mMovieFile, mMovieMime, mMovieCnt), which sendNextIntent walks through
 * setNextMedia. Media senders report through handler message 1031 or a TaskMakePlayCache, and a
 * finished page load posts 4003.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.global.ViewGlobal;

abstract class ExtEpubViewClientBase extends WebViewClient {
protected Activity mActivity;
protected Item_Contents	mCurrentItem;
protected Handler	mHandler;
protected String mSTitle;
protected int		mIntentMediaType;

protected ArrayList<Item_Contents>	mItemContents;
protected ArrayList<Item_Contents>	mTocContents;

public int	mTest;


/**
 * Starts true and is cleared by navigation and media starts; the owner reads it to decide whether
 * touches are handled.
 */
protected boolean mTouchEventFlg;

protected String mControlMime = null;

protected String	mPlayFile;
protected String	mMime;

/**
 * Parallel playlist arrays indexed by split segment; index 0 is never filled, and mMovieCnt holds
 * the index currently playing.
 */
protected String[]	mMovieFile;
protected String[]	mMovieMime;
protected int		mMovieCnt;

/**
 * Together with mUrl, decides which URL onPageStarted reports to the superclass.
 */
protected boolean mLoadUrlFlg = true;
protected	String mUrl =("file:///android_asset/dummy.html");

protected ComGlobal	mGL = ComGlobal.getInstance();
protected ViewGlobal mVGL = ViewGlobal.getInstance();

	ExtEpubViewClientBase(Activity activity,Handler handler)
	{
		mActivity = activity;
		mHandler		= handler;
		mPlayFile		= "";
		mMime			= "";
		mTouchEventFlg	= true;
		mCurrentItem	= null;
		// Read once and forwarded as the TITLE extra to every viewer activity launched from here.
		mSTitle = mActivity.getIntent().getStringExtra("TITLE");
		mMovieFile = null;
		mMovieMime = null;
		mMovieCnt = 0;
		mIntentMediaType = 0;
		mControlMime = null;

	}
	
	public void setTouchEventFlg(boolean flg){
		mTouchEventFlg = flg;
	}
	public void setUrl(String url){
		mUrl  = url;
	}
	public void setLoadUrlFlg(boolean flg){
		mLoadUrlFlg  = flg;;
	}
	public String getPlayFile(){
		return mPlayFile;
	}
	public String getControlMime(){
		return mControlMime;
	}
	public String getMime(){
		return mMime;
	}
	public boolean getTouchEventFlg(){
		return mTouchEventFlg;
	}
	public int getMediaCnt(){
		int wInt = mMovieCnt;
		return wInt;
	}
	public int getMediaType(){
		int wInt = mIntentMediaType;
		return wInt;
	}
	public void setNextMedia(){
		// Both values are cleared first, so if no later entry exists they stay null;
		// sendNextIntent relies on this to stop. For example, with files at indices 1 and 3 and
		// mMovieCnt 1, the first call picks index 3 and the next call leaves both null.
		mPlayFile = null;
		mMime = null;
		if(mMovieFile == null) return;
		for(int ii = mMovieCnt + 1; ii < mMovieFile.length; ii++){
			if(mMovieFile[ii] != null){
				mMovieCnt = ii;
				mPlayFile = mMovieFile[ii];
				mMime = mMovieMime[ii];
				break;
			}
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view,String url) {
		// Returning true stops the WebView from loading the URL itself.
		if((url != null) && (url.equals("about:blank"))){
			return true;
		}
		// In fixed layout and landscape orientation, URLs that contain the current left or right
		// page name load normally. Pattern.quote makes the names match literally, even if they
		// contain regex characters.
		if((mGL.getFixedFlg() & 1)>0){
			Configuration config = mActivity.getResources().getConfiguration();
			if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
				Pattern pattern = Pattern.compile(Pattern.quote(mVGL.getCurrentNameFixedL()));
				Matcher matcher = pattern.matcher(url);
				if(matcher.find()){
					return false;
				}
				pattern = Pattern.compile(Pattern.quote(mVGL.getCurrentNameFixedR()));
				matcher = pattern.matcher(url);
				if(matcher.find()){
					return false;
				}
			}
			
		}
		
	 	// Per-navigation state is reset before special tags are checked, so a fresh video playlist
	 	// starts at count 0.
	 	mTouchEventFlg = false;
	 	mMovieCnt =0;
	 	mIntentMediaType = 0;
	 	mItemContents 	= mVGL.getItemContents();
		mTocContents  	= mVGL.getTOC();
	 	 // Guards against an index past the end of the item list; mCurrentItem otherwise keeps its
	 	 // earlier value.
	 	 if(mItemContents.size() > (int)mVGL.getCurrentListNo())  { //throw対策
	        mCurrentItem = mItemContents.get((int)mVGL.getCurrentListNo());
	 	 }
	 	 // Any exception from CheckSpecialTag, e.g. from a URL with no host, is ignored and the
	 	 // URL falls through to the checks below.
	 	 try{
		 	if(CheckSpecialTag(url)== true){
			 	return true;
		 	}
	 	 }catch (Exception e){
	 		 
	 	 }

	     if (url == null) return true;

	     if (url.equals("")) return true;
 	     int tocMax = mTocContents == null ? 0 : mTocContents.size();
 	     // The undecoded form is kept for the external ACTION_VIEW intent at the end.
 	     String rawUrl = url;
 	     // URLデコード
     	try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

 	     // When a TOC entry's file matches the decoded URL, history and list numbers are updated
 	     // and ActEpubView is relaunched, finishing this activity.
 	     for(int ii=0; ii<tocMax; ii++){
 	     	 Item_Contents tempItem = mTocContents.get(ii);
	    	 if(ComUtil.findPatternString(tempItem.getFile(),url)){
	    	     mVGL.setHistory(mCurrentItem);
   	    	     mVGL.setOldListNo(mVGL.getCurrentListNo());
	    		 mVGL.setCurrentListNo(tempItem.getListNo());
	    		 mVGL.setCurrentTocNo(ii);
		    	 // リンク先のアンカーまで移動するためhtmlを記録
	    		 mVGL.setCurrentHtmlName(url);
		     	 Intent intent = new Intent(mActivity, ActEpubView.class);
		     	 intent.putExtra("TITLE",mSTitle);
		         mActivity.startActivity(intent);
		         mActivity.finish();
		         return true;
	     	 }
 	     }
 	     // The fragment is dropped for the spine comparison, e.g. "ch2.xhtml#s1" compares as
 	     // "ch2.xhtml", while the full URL is still stored as the html name.
 	     String[] temp = url.split("#");

 	     for(int ii=0; ii<mItemContents.size(); ii++){
 	     	 Item_Contents	tempItem = mItemContents.get(ii);
 	     	 String			tempFile = ComUtil.deletePatternString("file://",tempItem.getFile());
	    	 if(ComUtil.findPatternString(tempFile,temp[0])){
    	    	     mVGL.setHistory(mCurrentItem);
   	    	     mVGL.setOldListNo(mVGL.getCurrentListNo());
	    		 // A spine match uses the same index ii for both the list number and the TOC
	    		 // number.
	    		 mVGL.setCurrentListNo(ii);
	    		 mVGL.setCurrentTocNo(ii);
		    	 // 対応htmlを記録しておきます
	    		 mVGL.setCurrentHtmlName(url);
		     		 Intent intent = new Intent(mActivity, ActEpubView.class);
			     	 intent.putExtra("TITLE",mSTitle);
			         mActivity.startActivity(intent);
			         mActivity.finish();
		         return true;
		     }
 	     }
	     // Any other file URL opens ActExtraView with the scheme removed; the current activity is
	     // not finished.
	     if(ComUtil.findPatternString("file://",url)){
    	    	     mVGL.setHistory(mCurrentItem);

		     		Intent intent = new Intent(mActivity, ActExtraView.class);
			     	intent.putExtra("TITLE",mSTitle);
			     	intent.putExtra("URI",ComUtil.deletePatternString("file://",url));
			        mActivity.startActivity(intent);
		         return true;
		    }
	     if(ComUtil.findPatternString("http://hogehoge",url)){
 			return true;
	     }	     
	     if(ComUtil.findPatternString("footnote://",url)){
	    	 url = ComUtil.deletePatternString("footnote://",url);
		     mVGL.setFootNoteId(url);
		     Message msg = new Message();
		     msg.obj=10110;
		     mHandler.sendMessageDelayed(msg,(long)200);
		     return true;
	     }
	      Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(rawUrl));
	      try{
	    	  mActivity.startActivity(intent);
	      }catch(ActivityNotFoundException e){
	    	  e.printStackTrace();
	      }
		return true;
	}
	
	protected boolean CheckSpecialTag(String url)throws Exception{
	 	String		wHost = "";
	 	boolean		wRet = false;
	 	String[]	arrayData;

	 	// Matching is on the URL host. For any other host the method returns false so the caller
	 	// keeps routing.
	 	wHost = Uri.parse(url).getHost();
	 	if(wHost.equals("hogehoge.video")){
		    mIntentMediaType=ComHimawari.MEDIA_VIDEO;
		 	// Each segment after a "+himawari+" marker names one video; its first five characters
		 	// select the MIME and are then dropped. For example, "+int+a.mp4" becomes "a.mp4" with
		 	// video/mp4, while any other five-character prefix gives video/html. A non-empty
		 	// segment shorter than five characters throws here.
		 	arrayData = url.split("[+]himawari[+]");
		 	if(arrayData == null || arrayData.length <=1){
		 		return wRet;
		 	}
		 	mMovieFile = new String[arrayData.length];
		 	mMovieMime = new String[arrayData.length];
		 	for(int ii=1;ii<arrayData.length;ii++){
		 		wRet=false;
		 		if(!arrayData[ii].equals("")){
		 			if(arrayData[ii].substring(0,5).equals("+int+")){
		 				mMovieFile[ii] = arrayData[ii].substring(5);
		 				mMovieMime[ii] = "video/mp4";
		 			}else{
		 				mMovieFile[ii] = arrayData[ii].substring(5);
		 				mMovieMime[ii] = "video/html";
		 			}
		 		}
		 	}
		 	// The first non-empty segment is sent at once, and its index becomes mMovieCnt so that
		 	// setNextMedia continues after it.
		 	for(int ii=1;ii<arrayData.length;ii++){
		 		if(!arrayData[ii].equals("")){
		 			mMovieCnt = ii;
		 			sendIntent(mMovieFile[ii],"video",mMovieMime[ii]);
		 			break;
		 		}
		 	}
			wRet=true;
	 	}else if(Uri.parse(url).getHost().equals("hogehoge.audio")){
		 		// Only the part after the first marker is sent; the media type is set only after
		 		// sendIntent returns without throwing.
		 		arrayData = url.split("[+]himawari[+][+]int[+]");
			 	if(arrayData == null || arrayData.length <=1){
			 		return wRet;
			 	}
				sendIntent(arrayData[1],"audio","audio/mp3");
				mIntentMediaType= ComHimawari.MEDIA_AUDIO;
	 			wRet=true;
		}else if(Uri.parse(url).getHost().equals("hogehoge.pdf")){
			sendIntent(url,"pdf","application/pdf");
	 		wRet=true;
		}else if(Uri.parse(url).getHost().equals("hogehoge.image")){
			sendInternalIntent(url,"image");
	 		wRet=true;
		}
 return wRet;
}

	protected boolean sendIntent(String url,String wExt,String wMime)  throws Exception{
 		String		wS	=	"";
 	 	boolean		wRet = false;

	 	// An empty path leaves all state unchanged and returns false.
	 	if(!url.toString().equals("")){
	 		wS = Uri.parse(url).toString();
	 		mMime = wMime;
	 		Pattern	wP = Pattern.compile("http://hogehoge." + wExt);
	 		Matcher	wM = wP.matcher(wS);
	 		wS = wM.replaceAll("");
	 		wS = URLDecoder.decode(wS,"UTF-8");
	 		mPlayFile = wS;
	 		if(FileUtil.ChkFile(mPlayFile)== true){
			// 該当ファイルが直ちに見つかった
				Message msg =new Message();
				msg.obj = 1031;
				mHandler.sendMessage(msg);
	 			wRet =true;
	 		}else{
	 			if(Pattern.compile("http://").matcher(wS).find()== true){
					// 該当ファイルがネットワーク上と思われるため
					Message msg =new Message();
					msg.obj = 1031;
					mHandler.sendMessage(msg);
		 			wRet =true;
	 			}else{
						// 該当ファイルが多分圧縮ファイル内と思われるなのでcacheを作る
					TaskMakePlayCache task = new TaskMakePlayCache(mActivity,wS,mHandler);
					task.execute();
		 			wRet =true;
	 			}
	 		}
	 	}
	 	return wRet;
	}

	protected boolean sendInternalIntent(String url,String wExt) throws Exception{
 		String		wS	=	"";
		wS = Uri.parse(url).toString();
 		Pattern	wP = Pattern.compile("http://hogehoge." + wExt + "/");
 		Matcher	wM = wP.matcher(wS);
 		wS = wM.replaceAll("");
 		wS = URLDecoder.decode(wS,"UTF-8");
		// Intentクラスのインスタンス生成
    	Intent intent = new Intent(mActivity, ActEpubImageView.class);
        // 付加情報を付けます
        intent.putExtra("FILE",wS);

        mActivity.startActivity(intent);
  	 	return true;
}
	public boolean sendNextIntent(){
		boolean bRet = false;

        // Only video playlists advance. The result is false when the list is exhausted, no
        // playlist was built, or sendIntent throws.
        if(mIntentMediaType == ComHimawari.MEDIA_VIDEO){
        	setNextMedia();
        	if(mPlayFile != null && mMovieMime != null){
        		try {
        			bRet = sendIntent(mPlayFile,"video",mMime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(url == null){
			super.onPageStarted(view, url, favicon);
		}else if(url.equals("file:///android_asset/dummy.html")){
			// activity起動時
			super.onPageStarted(view, url, favicon);
		}else if(!mLoadUrlFlg){
		    // While the flag is false, the superclass is told about mUrl instead of the actual
		    // URL.
		    super.onPageStarted(view,mUrl, favicon);
		}else{
			// The first real page after the dummy clears the flag, so later loads report mUrl
			// until setLoadUrlFlg(true) re-arms it.
			mLoadUrlFlg = false;
		    super.onPageStarted(view,url, favicon);
		}
    }

	@Override
	public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
		Message msg =new Message();
		// Posted after every page load, including the dummy page.
		msg.obj = 4003;
        mHandler.sendMessage(msg);
	}

	/**
	 * Declares the bridge methods that ExtJSHandler must implement; the subclass also adds
	 * jsStopTouchMenu, jsTest and jsScrollLastX, which are not declared here.
	 */
	abstract class ExtJSHandlerBase
		{
		public abstract void jsStartVideo(String argId, String argUri);
		public abstract void jsStartMedia(String argId, String argUri);
		public abstract void jsIntentVideo(String arg);
		public abstract void jsIntentAudio(String arg);
		public abstract void jsMpPlay(String argId, String argUri);
		public abstract void jsMpPause(String argId);
		public abstract void jsMpStop(String argId);
		public abstract void jsMpRwd(String argId);
		public abstract void jsMpfwd(String argId);
		public abstract void jsWindowData(String ArgHeight, String ArgWidth);
		public abstract void jsDisplayData(String ArgHeight, String ArgWidth);
		public abstract void jsWritingMode(String ArgMode, String ArgScale);
		public abstract void jsUseVerticalCSS();
		public abstract void jsUpdateButton();
		public abstract void jsAnchorAlert(String uri);
		}
}
