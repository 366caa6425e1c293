/*
 * Stand-in for the Adlantis ad SDK (jp.adlantis.android), which is not available to this project.
 * It shows a plain placeholder banner (a grey bar with the word "Ad") and loads no ads.
 */
package jp.adlantis.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdlantisView extends TextView {

	private String mPublisherID;

	public AdlantisView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void setPublisherID(String publisherID) {
		mPublisherID = publisherID;
	}
}
