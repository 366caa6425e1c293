/*
 * A WebViewClient variant whose JavaScript handler ignores layout reports and leaves the document
 * type untouched. It only sends message 4015 on the first writing-mode report.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import jp.selleza.AsagaoLib.util.EpubUtil;

public class ExtDummyViewClientExView extends ExtDummyViewClientBase {

	/*
	 * Constructor
	 */
	ExtDummyViewClientExView(Activity actArg, Handler hdlArg,
			EpubUtil epubUtilArg, boolean modeArg) {
		super(actArg, hdlArg, epubUtilArg, modeArg);
	}

	/*
	 * JavascriptInterface for DummyViewClient
	 */
	public class DummyJSHandler extends DummyJSHandlerBase {

		@JavascriptInterface
		public void jsUseVerticalCSS() {
			// Dummy
		}

		@JavascriptInterface
		public void jsWindowData(String argHeight, String argWidth) {
			// Dummy
		}

		@JavascriptInterface
		public void jsDisplayData(String argHeight, String argWidth) {
			// Dummy
		}

		@JavascriptInterface
		public void jsWritingMode(String argMode, String argScale) {
			// Only the first call acts, because mSndMsgFlg lives in the shared base. Both branches
			// send the same message, so null arguments still produce the notification.
			if (!mSndMsgFlg) {
				mSndMsgFlg = true;
				if (argMode != null && argScale != null) {
					Message msg = new Message();
					msg.obj = 4015;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = 4015;
					mHandler.sendMessage(msg);
				}
			}
		}

	}
}
