/*
 * Thin public subclass that only passes the Context and Handler to ExtEpubViewBase and adds no
 * behavior of its own.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.os.Handler;

public class ExtEpubView extends ExtEpubViewBase {

	/********************************************************************
	 * Method ...: ExtEpubView
	 * Description:Constructor
	 ********************************************************************/
	public ExtEpubView(Context context, Handler handler) {
		super(context, handler);
	}

}
