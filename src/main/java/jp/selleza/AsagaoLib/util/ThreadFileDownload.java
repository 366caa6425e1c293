/*
 * Runnable that performs one download with HttpUtil: an optional authenticated request, then a
 * size query, then the file write, keeping the size and result for polling. Each step reuses the
 * response cached for the same URL, so a run normally sends one request. An authenticated run that
 * got 401 passes that same response on, and FileDownload then returns -401.
 */
package jp.selleza.AsagaoLib.util;

class ThreadFileDownload implements Runnable{

	private String mUrl;
	private String mPath;
	private String mFName;
	private String mId;
	private String mPass;
	private int    mRtncd;
	private boolean mAuthMode;
	private long mFileSize;
	private HttpUtil mHUtil;

	public ThreadFileDownload( String url, String path, String filename ){
		super();

		this.mUrl = url;
		this.mPath = path;
		this.mFName = filename;
		// HttpUtil never returns 0, so 0 means run has not finished yet.
		this.mRtncd = 0;
		this.mId = null;
		this.mPass = null;
		this.mAuthMode = false;
		this.mHUtil = new HttpUtil();
	}

	public ThreadFileDownload( String url, String path, String filename, String id, String pass ){
		super();

		this.mUrl = url;
		this.mPath = path;
		this.mFName = filename;
		this.mRtncd = 0;
		this.mId = id;
		this.mPass = pass;
		this.mAuthMode = true;
		this.mHUtil = new HttpUtil();
	}

	@Override
	public void run()
	{
		if( mAuthMode )
			mHUtil.httpAuth( mUrl, mId, mPass );

		this.mFileSize = mHUtil.getFileSize( mUrl );

		this.mRtncd = mHUtil.FileDownload( mUrl, mPath, mFName );
	}

	public long getDlSize(){
		long getdlsize = 0;

		try {
			getdlsize = mHUtil.getDlSize();
		} catch (Exception e) {
			getdlsize = 0;
		}

		return( getdlsize );
	}

	public int getRtncd(){
		return( this.mRtncd );
	}

	/**
	 * -1 (unknown length), -999 (failed request) and the value before run has set it are all
	 * reported as 0.
	 */
	public long getFileSize(){
		if( mFileSize < 0 )
			return 0;
		else
			return( mFileSize );
	}

}
