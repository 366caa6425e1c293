/*
 * Runs a background timer that posts a message to the given handler about every 800 ms until
 * setStopFlg(true); cancelling or interrupting it ends it too.
 */
package jp.selleza.himawari.ePubView;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class TaskControlMedia extends AsyncTask<String,Integer,Integer> {

	private volatile boolean mStopFlg = false;
	private Handler mHandler;
	private static int SLEEPTIME = 700;

	public void setStopFlg(boolean flg) {
		mStopFlg = flg;
	}

	public TaskControlMedia(Handler handler) {
		mHandler = handler;
	}

	protected void onPreExecute(){
	}

	protected Integer doInBackground(String... param) {

		final int SLEEP=100;
		int sleepcnt;
		Message msg = new Message();

		sleepcnt = SLEEPTIME;

		while(!mStopFlg) {
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				return 0;
			}

			if (isCancelled()) {
				return 0;
			}

			// sleepcnt falls by 100 per tick from 700, and the message goes out on the tick after
			// it reaches 0, so on the 8th, 16th and later ticks.
			if (sleepcnt <=0) {
				msg = new Message();
				msg.obj = 10401;
				mHandler.sendMessage(msg);
				sleepcnt = SLEEPTIME;
			}
			else {
				sleepcnt -=SLEEP;
			}
		}
		return 1;
	}//end-doInBackground

	protected void onPostExecute(Integer params) {
	}
}
