/*
 * Stand-in for the Adlantis ad SDK (jp.adlantis.android), which is not available to this project.
 * It gives the height of the placeholder banner: 50dp in pixels.
 */
package jp.adlantis.android.utils;

import android.content.Context;

public class AdlantisUtils {

	public static int adHeightPixels(Context context) {
		return (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
