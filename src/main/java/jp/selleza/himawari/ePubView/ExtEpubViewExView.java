/*
 * Adds nothing to ExtEpubViewBase; its constructor only passes context and handler up.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.os.Handler;

public class ExtEpubViewExView extends ExtEpubViewBase {
    public ExtEpubViewExView(Context context , Handler handler ){
        super(context, handler);
    }
}
