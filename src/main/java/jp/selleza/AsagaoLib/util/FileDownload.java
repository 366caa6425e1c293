/*
 * Abstract watchdog for a file download. Download records the target and starts two threads: a
 * ThreadFileDownload worker, and mThread, which runs this object's run loop. Every 100 ms the loop
 * reads the worker's return code and downloaded size, calls RunningNotice while the transfer runs,
 * and calls DlFinished once when the worker ends or progress stalls past the timeout. Subclasses
 * supply both callbacks.
 */
package jp.selleza.AsagaoLib.util;

import android.os.Handler;
import android.os.Message;

abstract class FileDownload extends Thread 
{
	protected String			mPath;
	protected String			mFilename;
	protected Handler 			mHandler;
	protected ThreadFileDownload  mBgDownload;
	protected Message 			mMsg;
	
	int mCnt = 0;
	/**
	 * The loop runs only while the current thread is mThread, so setting mThread to null ends it.
	 * Download calls start on this single thread, so each instance can download only once.
	 */
	protected Thread 			mThread =new Thread(this);
	long      mMaxsize;
	
	private  static final int TIMEOUT_LENGTH = 600;
	/**
	 * Measured in 100 ms ticks: 600 ticks is about 60 seconds without progress.
	 */
	long      mTimeout = (long)TIMEOUT_LENGTH;
	boolean   mChackTimeout = true;
	
	public FileDownload() {}
	
	public void Download(String url, 
						 String path, 
						 String filename, 
						 Handler handle) {
		mPath = path;
		mFilename = filename;
		mHandler = handle;
		
		mBgDownload = new ThreadFileDownload(url, path, filename);
		
		Thread threadB = new Thread(mBgDownload);
		
		mThread.start();
		threadB.start();
	}
	
	public void Download(String url, 
						 String path, 
						 String filename, 
						 Handler handle, 
						 String id, 
						 String pass) {
		mPath = path;
		mFilename = filename;
		mHandler = handle;
		
		mBgDownload = new ThreadFileDownload(url, path, filename, id, pass);
		
		Thread threadB = new Thread(mBgDownload);
		
		mThread.start();
		threadB.start();
	}

	@Override
	public void run() 
	{
		Thread thisThread = Thread.currentThread(); 
		
		long   passtime = 0;
		long   oldcnt   = 0;
		
		int rtncd   = 0;
		boolean timeout = false;
		
		
		while (thisThread == mThread) 
		{
			if (mBgDownload == null) {
				timeout = true;
				break;
			}
			
			rtncd = mBgDownload.getRtncd();
			// 0はダウンロード中・0以外は終了(与えたコードが帰る)
			if (rtncd != 0) {
				if (rtncd == -408) {
					timeout = true;
				}

				break;
			} else {
				if (mChackTimeout) {
					// Progress means a change in mCnt, the downloaded size in thousands of bytes;
					// growth under 1000 bytes does not reset the tick count. After mTimeout ticks
					// with no change, the partial file is deleted and the loop ends with timeout
					// set.
					if (oldcnt == mCnt) {
						if (passtime >= mTimeout) {
							mBgDownload = null;
							mThread = null;

							timeout = true;

							FileUtil.DelFile(mPath + "/" + mFilename);

							break;
						}
					} else {
						passtime = 0;
					}
				}

				oldcnt = mCnt;
				mCnt = (int) (mBgDownload.getDlSize() / 1000);

				RunningNotice();
			}

			try {
				Thread.sleep(100);
				passtime += 1;
			} catch (InterruptedException e) {
			}
		}
		
		DlFinished(rtncd, timeout);
	}

	abstract void DlFinished(int rtncd, boolean timeout);
	
	abstract void RunningNotice();
}
