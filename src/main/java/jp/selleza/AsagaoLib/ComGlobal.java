/*
 * Holds process-wide reader settings in one instance, created when the class loads and returned by
 * getInstance, so every caller reads and writes the same fields. UpdateParam builds storage and
 * cache paths from the selected site and the package and ePub directory parameters, clears the
 * stylesheet and script names, and sets renderer and media capability flags from the running
 * Android API level. It reads mSite, mParamPkgName and mParamEpubDir, so setSite and the parameter
 * setters must run first for the paths to use them. updateVerticalMode later overwrites the
 * vertical-writing flags that UpdateParam chose, and checkJBVertical reports which of the two
 * would apply. No method synchronizes access.
 */
package jp.selleza.AsagaoLib;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import java.io.Serializable;

import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.nortarex.AsagaoLib.jni.JniParamUtil;

// 各種グローバル変数格納クラス
public class ComGlobal implements Serializable {
	// 情報保持変数
	private static ComGlobal instance = new ComGlobal();
	
	
	/**
	 * A null or empty site makes UpdateParam use an empty feed subdirectory, so the ePub and cache
	 * paths end at their base directories.
	 */
	private String mSite;	// 対象(選択)サイト取得用
	private long   mSiteId = 0;	
	private long   mActId = 0;		// 対象 大区切り ID
	private long   mMsgId = 0;		// 対象 記事ID
	private long   mPosition = 0;

	/**
	 * The directory fields are null until UpdateParam runs, apart from the two cache directories,
	 * which also have setters.
	 */
	private String mRootDir;
	private String mEPubDir;
	private String mCacheDir;
	private String mRssCacheDir;
	private String mEPubCacheDir;
	private String mEPubMiscDir;
	
	private String mRssCacheName;
	private String mContentRoot;
	private String mContentOPF;
	private String mTocNCX;
	private String mDownloadUrl;
	private String mSearchKey;
	
	/**
	 * UpdateParam resets both sizes to -1; real values only arrive through setDisplayH and
	 * setDisplayW.
	 */
	private int 	mDisplay_H;
	private int 	mDisplay_W;
	private int 	mDpi_H = 0;
	private int 	mDpi_W = 0;
	private float   mScaledDensity = 1.0f;
	
	private boolean mUseSdcard = true;
	private String	mLockKey = "";
	
	private String mCssFile;
	private String mDefaultFontCssFile;
	private String mDefaultParamCssFile;
	private String mResetVCssFile;
	private String mVerticalFCssFile;
	private String mForceCssFile;
	private String mTtsPlayCssFile;
	private String mJSFile;
	private String mSubJSFile;
	private String mFontsDir;
			
	private int   mEpubVer;
	/**
	 * Treated as a bit set: setFixedFlg replaces the value, while addFixedFlg ORs bits in, so 1
	 * followed by addFixedFlg(2) gives 3.
	 */
	private int   mFixedFlg	= 0;
	private int   mSpreadFlg = 0;		// 0:自動, 1:見開き, 2:見開きではない
	private int   mEpubFlowFlg = 0;	// 0:通常(横,右→左),1:横左→右,2:縦
	private boolean mEpub301Use = true; // 0:ePubV2使用時も固定レイアウトが有効,1:無効
	
	private String  mCreator;
	private String  mPubDate;
	private boolean mUpdateFlg;
	private int     mUpdateVer;
	
	// ****************************************
	// Webrenderで有効な機能情報
	// ****************************************
	
	private boolean mFuncRendExtFont;
	private boolean mFuncRendChangeFont;
	private boolean mFuncRendSVG;
	private boolean mFuncRendRuby;
	private boolean mFuncRendVertical;
	private boolean mFuncRendVerticalF;
	private boolean mFuncRendInsVFont;
	/**
	 * Takes 0 to 3, chosen in UpdateParam from the API level and from which vertical flag is set.
	 */
	private int     mFuncRendTCY;
	/**
	 * Takes 0, 1 or 2 in UpdateParam depending on the API level.
	 */
	private int		mFuncRendHWRendering;
	private boolean mFuncRendColumnMode;
	private boolean mFuncRendJBCompatible;
	
	// ******************************************
	// Mediarenderで有効な機能情報
	// ******************************************
	private boolean mFuncMediaExtAudio;
	private int     mFuncMediaIntAudio;
	
	private boolean mFuncMediaExtVideo;
	private boolean mFuncMediaIntVideo;
	private boolean mFuncMediaPlayback;
	
	// ******************************************
	// 拡張パラメータ(オプション機能とも言う)
	// ******************************************
	private String mParamPkgName = "jp.selleza.asagao";
	/**
	 * Appended directly to the external storage path, so it needs its leading slash.
	 */
	private String mParamEpubDir = "/Books/asagao";
	
	// ***********************************************
	// DB(Workfile使用)関連
	// ***********************************************
	public WorkDbUtil  mDbUtil;
	public SQLiteDatabase mSqlDb;
	
	// コンストラクタ(private)
	private ComGlobal() {
		mSearchKey = null;
	}
	
	// インスタンス取得
	public static ComGlobal getInstance() {
		return instance;
	}
	
	// getter
	public String getSite() { return mSite; };
	public long   getSiteId() { return mSiteId; }
	public long   getActId() { return mActId; }
	public long   getMsgId() { return mMsgId; }
	public long   getPosition(){ return mPosition; }
	
	public String getRootDir() { return mRootDir; }
	public String getEPubDir() { return mEPubDir; }
	public String getCacheDir() { return mCacheDir; }
	public String getRssCacheDir() { return mRssCacheDir; }
	public String getEPubCacheDir() { return mEPubCacheDir; }
	public String getEPubMiscDir() { return mEPubMiscDir; }
	
	public String getRssCacheName() { return mRssCacheName; }
	public String getContentRoot() { return mContentRoot; }
	public String getContentOPF() { return mContentOPF; }
	public String getTocNCX() { return mTocNCX; } 
	public String getDownloadUrl() { return mDownloadUrl; }
	public String getSearchKey() { return mSearchKey; }
	
	public int getDisplayH() { return mDisplay_H; }
	public int getDisplayW() { return mDisplay_W; }
	public int   getDpiH() { return mDpi_H;}
	public int   getDpiW() { return mDpi_W;}
	
	public float getScaledDensity() { return mScaledDensity; }
	
	public String getLockKey() { return mLockKey; }
			
	public String getCssFile() { return mCssFile; }
	public String getDefaultFontCssFile() { return mDefaultFontCssFile; }
	public String getDefaultParamCssFile() { return mDefaultParamCssFile; }
	public String getResetVCssFile() { return mResetVCssFile; }
	public String getVerticalFCssFile() { return mVerticalFCssFile; }
	public String getForceCssFile() { return mForceCssFile; }
	public String getTtsPlayCssFile() { return mTtsPlayCssFile; }
	public String getJSFile() { return mJSFile; }
	public String getSubJSFile() { return mSubJSFile; }
	public String getFontsDir() { return mFontsDir; }
	
	public boolean getUseSdcard() { return mUseSdcard;}
	
	public int getEpubVer() { return mEpubVer; }
	public int getFixedFlg() { return mFixedFlg; }
	public int getSpreadFlg() { return mSpreadFlg; }
	public int getEpubFlowFlg() { return mEpubFlowFlg; }
	public boolean getEpub301Use() { return mEpub301Use; }
	
	public String getCreator() { return mCreator; }
	public boolean getJBCompatible() { return mFuncRendJBCompatible; }
	
	public String getPubDate() { return mPubDate; }
	public boolean getUpdateFlg() { return mUpdateFlg; }
	public int     getUpdateVer() { return mUpdateVer; }

	public boolean getFuncRendExtFont() { return mFuncRendExtFont; }
	public boolean getFuncRendChangeFont() { return mFuncRendChangeFont; }
	public boolean getFuncRendSVG() { return mFuncRendSVG; }
	public boolean getFuncRendRuby() { return mFuncRendRuby; }
	public int     getFuncRendEditTCY() { return mFuncRendTCY; }
	public boolean getFuncRendVertical() { return mFuncRendVertical; }
	public boolean getFuncRendVerticalF() { return mFuncRendVerticalF; }
	public boolean getFuncRendInsVFont() { return mFuncRendInsVFont; }
	public boolean getFuncRendColumnMode() { return mFuncRendColumnMode; }
	public int     getFuncHWRendering() { return mFuncRendHWRendering; }
	
	public boolean getFuncMediaExtAudio() { return mFuncMediaExtAudio; }
	public int     getFuncMediaIntAudio() { return mFuncMediaIntAudio; }
	public boolean getFuncMediaExtVideo() { return mFuncMediaExtVideo; }
	public boolean getFuncMediaIntVideo() { return mFuncMediaIntVideo; }
	public boolean getFuncMediaPlayback() { return mFuncMediaPlayback; }
	 
	
	// setter
	public void setSite(String site) { this.mSite = site; };
	public void setSiteId(long id) { this.mSiteId = id; };
	public void setActId(long actid) { this.mActId = actid; }
	public void setMsgId(long msgid) { this.mMsgId = msgid; }
	public void setPosition(long position){ this.mPosition = position; }
	
	public void setCacheDir(String dir) { this.mCacheDir = dir; }	
	public void setRssCacheDir(String dir) { this.mRssCacheDir = dir; }	
	public void setContentRoot(String root) { this.mContentRoot = root; }
	public void setContentOPF(String opf){this.mContentOPF = opf; }
	public void setTocNCX(String ncx){this.mTocNCX = ncx; } 
	public void setDownloadUrl(String url){this.mDownloadUrl= url;}
	public void setSearchKey(String key){this.mSearchKey = key; }
		
	public void setDisplayH(int h) { this.mDisplay_H = h; }
	public void setDisplayW(int w) { this.mDisplay_W = w; }
	public void setDpiH(int h) {this.mDpi_H = h;}
	public void setDpiW(int w) {this.mDpi_W = w;}
	
	public void setScaledDensity(float value) { this.mScaledDensity = value; }
	
	public void setLockKey(String key) { this.mLockKey = key; }
	
	public void setCssFile(String file) { this.mCssFile = file; }
	public void setDefaultFontCssFile(String file) { this.mDefaultFontCssFile = file; }
	public void setDefaultParamCssFile(String param){ this.mDefaultParamCssFile = param; }
	public void setVerticalFCssFile(String file) { this.mVerticalFCssFile = file; }
	public void setResetVCssFile(String file) { this.mResetVCssFile = file; }
	public void setForceCssFile(String file) { this.mForceCssFile = file; }
	public void setTtsPlayCssFile(String file) { this.mTtsPlayCssFile = file; }
	public void setJSFile(String file) { this.mJSFile = file; }
	public void setSubJSFile(String file) { this.mSubJSFile = file; }
	
	public void setFontsDir(String dir) {this.mFontsDir = dir; }
	
	public void setEpubVer(int ver) { this.mEpubVer = ver; }
	public void setFixedFlg(int flg) { this.mFixedFlg = flg; }
	public void setSpreadFlg(int flg) { this.mSpreadFlg = flg; }
	public void setEpubFlowFlg(int flg) { this.mEpubFlowFlg = flg; }
	public void setEpub301Use(boolean flg) { this.mEpub301Use = flg; };
	
	public void setCreator(String value) {this.mCreator = value; }
	public void setPubDate(String value) { this.mPubDate = value; }
	public void setUpdateFlg(boolean flg) { this.mUpdateFlg = flg; }
	public void setUpdateVer(int ver) { this.mUpdateVer = ver; }
	
	public void setFuncRendInsVFont(boolean flg) { this.mFuncRendInsVFont = flg; }
	
	// オプション機能用
	public void setParamPkgName(String pkgname) { this.mParamPkgName = pkgname; }
	public void setParamEpubDir(String epubdir) { this.mParamEpubDir = epubdir; }
	
	// addFunction
	public void addFixedFlg(int flg) { this.mFixedFlg |= flg; }
	

	/**
	 * Recomputes every derived path and capability flag, so values set earlier through setters
	 * such as setCssFile or setDisplayW are lost; call this before applying per-book or per-screen
	 * values.
	 */
	public void UpdateParam() {
		String FeedUrl = "";

		if (mSite != null && !mSite.equals("")) {
			// The converted site directory gets a trailing slash, so the ePub and cache paths
			// below end in that directory followed by a slash.
			FeedUrl = ComUtil.ChangeSiteUrlToDir(mSite) + "/";
		}
		
		mRssCacheName = "rsscache.xml";

		// 外部ストレージが使用可能か
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts as usable, so read-only or removed storage sends the
		// paths to the internal data directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mUseSdcard = true;
		} else {
			mUseSdcard = false;
		}
		// ディレクトリ準備
		if (mUseSdcard == true) {
			// External storage places the root under Android/data plus the package name, while
			// internal storage uses the data directory plus /data/ and the package name.
			mRootDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + mParamPkgName;
		} else {
			mRootDir = Environment.getDataDirectory().getPath() + "/data/" + mParamPkgName;
		}
		if (mUseSdcard == true) {
			mEPubDir = Environment.getExternalStorageDirectory().getPath() + mParamEpubDir + "/" + FeedUrl;
		} else {
			mEPubDir = mRootDir + "/epub/" + FeedUrl;
		}
				
		// These cache paths start with /cache and no root directory is prepended here.
		mCacheDir = "/cache/.rss";
		mRssCacheDir = "/cache/.rss/" + FeedUrl;
		mEPubCacheDir = "/cache/.epub/" + FeedUrl;
		mEPubMiscDir = mEPubCacheDir + "/Misc";
		
		mDisplay_H = -1;
		mDisplay_W = -1;

		mLockKey = "";
		mContentOPF = ""; 			
		mCssFile = "";
		mDefaultFontCssFile = "";
		mDefaultParamCssFile = "";
		mVerticalFCssFile = "";
		mResetVCssFile = "";
		mForceCssFile = "";
		// These two are reset to null, not to an empty string like the rest, so callers must check
		// them for null.
		mTtsPlayCssFile = null;
		mJSFile = "";
		mSubJSFile = null;
		mFontsDir = "/Books/asagao/fonts";
		
		// WebViewのバージョンチェック
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mFuncRendExtFont = true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mFuncRendExtFont = true;
		} else {
			mFuncRendExtFont = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mFuncRendChangeFont = true;
		} else {
			mFuncRendChangeFont = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mFuncRendSVG = true;
		} else {
			mFuncRendSVG = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mFuncRendRuby = true;
		} else {
			mFuncRendRuby = false;
		}
		// API 17 and above always use the plain vertical mode; API 15 and 16 decide from the
		// native library property; API 14 uses the VerticalF mode; below 14 the VerticalF flag is
		// left at its earlier value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mFuncRendVertical = true;
			mFuncRendVerticalF = false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			// libemoji.soの設定値で縦書き方式を切り替える
			boolean jbflg = true;
			// If the native library file is missing, jbflg stays true and the plain vertical mode
			// is used.
			if (FileUtil.ChkFile(Environment.getDataDirectory().getPath() +
					"/data/" + mParamPkgName + "/lib/" + "libasagao-jni" + ".so") == true) {
				JniParamUtil prop = new JniParamUtil();
				String param = prop.getPropLibemoji();
				// For example, a property of "libemoji.so" or "" keeps jbflg true, while null or
				// any other value switches to the VerticalF mode.
				if (param == null || (!param.equals("libemoji.so") && !param.equals(""))) {
					jbflg = false;
				}
			}
			if (jbflg) {
				mFuncRendVertical = true;
				mFuncRendVerticalF = false;
			} else {
				mFuncRendVertical = false;
				mFuncRendVerticalF = true;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mFuncRendVertical = false;
			mFuncRendVerticalF = true;
		} else {
			mFuncRendVertical = false;
		}
		// 縦中横(TCY)の処理方式
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mFuncRendTCY = 0;
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
			if (mFuncRendVertical == true) {
				mFuncRendTCY = 1;
			} else if (mFuncRendVerticalF == true) {
				mFuncRendTCY = 2;
			} else {
				mFuncRendTCY = 0;
			}
		} else {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				mFuncRendTCY = 3;
			} else {
				mFuncRendTCY = 3;
			}
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mFuncRendColumnMode = true;
		} else {
			mFuncRendColumnMode = false;
		}
		
		// HWRendering
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mFuncRendHWRendering = 0;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mFuncRendHWRendering = 2;
		} else {
			mFuncRendHWRendering = 1;
		}
		
		// Media関連
		// 外部リンクAudioの再生
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			mFuncMediaExtAudio = true;
		} else {
			mFuncMediaExtAudio = false;
		}
		
		// 内部リンクAudioの再生
		// 0:非サポート
		// 1:レベル1
		// 2:レベル2
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mFuncMediaIntAudio = 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mFuncMediaIntAudio = 2;
			}
		} else {
			mFuncMediaIntAudio = 0;
		}
		
		// 外部リンクVideoの再生
		mFuncMediaExtVideo = true;
		// 内部リンクVideoの再生
		mFuncMediaIntVideo = false;
		
		// Playback support requires API 23 or above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mFuncMediaPlayback = true;
		} else {
			mFuncMediaPlayback = false;
		}
		
	}
	
	/**
	 * Returns true when the VerticalF mode would be chosen, and only on API 15 or 16 with the
	 * native library present; for example, a null property gives true, "libemoji.so" gives false,
	 * and a missing library gives false.
	 */
	public boolean checkJBVertical() {
		boolean ret = false;
		
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN ||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (FileUtil.ChkFile(Environment.getDataDirectory().getPath() +
					"/data/" + mParamPkgName + "/lib/" + "libasagao-jni" + ".so") == true) {
				String param = null;
				JniParamUtil prop = new JniParamUtil();
				param = prop.getPropLibemoji();
				if (param == null) {
					// Prop未設定か参照失敗
					ret = true;
				} else if (param.equals("libemoji.so") || param.equals("")) {
					ret = false;
				} else {
					ret = true;
				}
			} else {
				// ライブラリ未導入
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * With compatibleMode true, the choice follows the same property test as UpdateParam, except
	 * that a missing library defaults here to the VerticalF mode; no API level is checked. With
	 * compatibleMode false, plain vertical mode is forced and the compatibility flag is cleared.
	 */
	public void updateVerticalMode(boolean compatibleMode) {
		if (compatibleMode == true) {
			mFuncRendJBCompatible = true;
			
			// libemoji.soの設定値で縦書き方式を切り替える
			boolean jbflg = false;
			if (FileUtil.ChkFile(Environment.getDataDirectory().getPath() +
					"/data/" + mParamPkgName + "/lib/" + "libasagao-jni" + ".so") == true) {
				JniParamUtil prop = new JniParamUtil();
				String param = prop.getPropLibemoji();
				if (param != null && (param.equals("libemoji.so") || param.equals(""))) {
					jbflg = true;
				}
			}
			if (jbflg) {
				mFuncRendVertical = true;
				mFuncRendVerticalF = false;
			} else {
				mFuncRendVertical = false;
				mFuncRendVerticalF = true;
			}
			
		} else {
			mFuncRendVertical = true;
			mFuncRendVerticalF = false;
			mFuncRendJBCompatible = false;
		}
	}
}
