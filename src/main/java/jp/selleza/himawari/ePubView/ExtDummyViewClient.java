/*
 * Sets up a WebViewClient whose JavaScript bridge ignores layout reports. On the first
 * writing-mode report it records whether the text is horizontal in bit 0 of the shared document
 * type, then notifies the Handler with message 4015.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import jp.selleza.AsagaoLib.util.EpubUtil;

public class ExtDummyViewClient extends ExtDummyViewClientBase {

	/*
	 * Constructor
	 */
	ExtDummyViewClient(Activity actArg, Handler hdlArg,
			EpubUtil epubUtilArg, boolean modeArg) {

		super(actArg, hdlArg, epubUtilArg, modeArg);

	}

	/*
	 * JavascriptInterface
	 * for DummyViewClient
	 */
	public DummyJSHandler extJsHandler = new DummyJSHandler();
	public class DummyJSHandler extends DummyJSHandlerBase{

		@JavascriptInterface
		public void jsUseVerticalCSS(){
			// Dummy
		}
		@JavascriptInterface
		public void jsWindowData(String ArgHeight, String ArgWidth){
			// Dummy
		}
		@JavascriptInterface
		public void jsDisplayData(String ArgHeight, String ArgWidth){
			// Dummy
		}
		@JavascriptInterface
		public void jsWritingMode(String ArgMode, String ArgScale){
			if(mSndMsgFlg == false){
				mSndMsgFlg = true;
				if(ArgMode != null && ArgScale != null){
					// 最下位ビットをクリアし、横書きの場合のみ立てる
					int mode = mVGL.getDocType();
					// Clears bit 0 and keeps the other bits: 6 gives 7-1 = 6, and 5 gives 5-1 = 4.
					mode = (mode | 1) - 1;
					if(ArgMode.equals("horizontal")){
						mode |= 1;
					}
					mVGL.setDocType(mode);
					Message msg = new Message();
					msg.obj = 4015;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.obj = 4015;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
