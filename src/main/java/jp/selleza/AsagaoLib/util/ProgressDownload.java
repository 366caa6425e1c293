/*
 * Shows a horizontal progress dialog while the inherited FileDownload machinery runs the transfer,
 * with sizes shown in units of 1000 bytes. The dialog maximum comes from the constructor's size,
 * or from the background download's size when that was 0. RunningNotice updates the maximum
 * whenever the reported size changes and moves the bar to mCnt. DlFinished closes the dialog and
 * maps the result code to a handler message.
 */
package jp.selleza.AsagaoLib.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class ProgressDownload extends FileDownload{

	private ProgressDialog mProgDiag;
	private Activity mActivity;
	long mMaxsize;
	long mMaxsizeOrg = 0;

	public ProgressDownload( Activity activity, long maxsize, int appid ){
		super();

		mActivity = activity;
		mMaxsize = maxsize;

		mProgDiag = new ProgressDialog( mActivity );
		mProgDiag.setMessage("Downloading...");
		mProgDiag.setIndeterminate(false);
		mProgDiag.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Bytes are divided by 1000 and cast to int, so 2,500,000 bytes gives a maximum of 2500,
		// and anything under 1000 bytes gives 0.
		mProgDiag.setMax((int) (mMaxsize/1000L));
		mProgDiag.incrementProgressBy(0);
		mProgDiag.incrementSecondaryProgressBy(0);
		// This blocks dismissal with the back key only; the Cancel button below still calls
		// dialog.cancel(), which runs the cancel listener.
		mProgDiag.setCancelable(false);
		mProgDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Drops the inherited thread references and deletes the partly written target file
				// at mPath/mFilename.
				mThread = null;
				mBgDownload = null;
				FileUtil.DelFile(mPath + "/" + mFilename);
			}
		});
		mProgDiag.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}
		);
	}

	public ProgressDownload( Activity activity, long maxsize ){
		this( activity, maxsize, 0 );
	}

	@Override
	public void Download( String url, String path, String filename, Handler h) {

		mProgDiag.show();
		super.Download( url, path, filename, h);

		// The background size may still read 0 right after start; RunningNotice corrects the
		// maximum once a size arrives.
		if( mMaxsize == 0 ) {
			mMaxsize = mBgDownload.getFileSize();
			mProgDiag.setMax((int) (mMaxsize/1000L));
		}
	}

	@Override
	public void Download( String url, String path, String filename, Handler h, String id, String pass )
	{
		mProgDiag.show();
		super.Download( url, path, filename, h , id, pass );
		if( mMaxsize == 0 ) {
			mMaxsize = mBgDownload.getFileSize();
			mProgDiag.setMax((int) (mMaxsize/1000L));
		}
	}

	@Override
	protected void RunningNotice(){

		mMaxsize = mBgDownload.getFileSize();
		// setMax is called only when the size changes, and mMaxsizeOrg remembers the last value
		// applied.
		if( mMaxsize != mMaxsizeOrg ) {
			mProgDiag.setMax((int) (mMaxsize/1000L));
			mMaxsizeOrg = mMaxsize;
		}

		// A count outside 0 to max is ignored instead of being clamped.
		if( mCnt >= 0 && mCnt <= mProgDiag.getMax() )
			mProgDiag.setProgress(mCnt);

	}

	@Override
	protected void DlFinished( int rtncd, boolean timeout ){
		if( mProgDiag != null && mProgDiag.isShowing() )
			mProgDiag.dismiss();

		mMsg = new Message();

		// 1 becomes 1001, -404 becomes 1002 and -401 becomes 1200. Every other code becomes 1003
		// on timeout and 1002 otherwise, so a not-found and an ordinary failure look the same to
		// the handler.
		switch( rtncd ){
		case 1:
			mMsg.obj = 1001;
			break;
		case -404:
			mMsg.obj = 1002;
			break;
		case -401:
			mMsg.obj = 1200;
			break;
		default:
			if( !timeout )
				mMsg.obj = 1002;
			else
				mMsg.obj = 1003;
			break;
		}
		mHandler.sendMessage(mMsg);

	}

}
