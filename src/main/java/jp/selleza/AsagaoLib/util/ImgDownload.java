/*
 * Image variant of FileDownload: it sets the inherited timeout to 50, shows no progress, and sends
 * the handler 1011 on success, 1013 on timeout and 1012 on any other failure.
 */
package jp.selleza.AsagaoLib.util;

import android.os.Message;

public class ImgDownload extends FileDownload
{
	private static final int IMGDL_TIMEOUT_LENGTH = 50;

	public ImgDownload() {
		super();
		mTimeout = IMGDL_TIMEOUT_LENGTH;
	}

	@Override
	protected void RunningNotice(){

	}

	@Override
	protected void DlFinished( int rtncd, boolean timeout ){
		mMsg = new Message();

		if (rtncd == 1)
			mMsg.obj = 1011;
		else if( !timeout )
			mMsg.obj = 1012;
		else
			mMsg.obj = 1013;
		mHandler.sendMessage(mMsg);
	}

}
