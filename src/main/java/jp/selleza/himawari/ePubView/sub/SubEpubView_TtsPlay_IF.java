/*
 * Plain holder of public fields that the read-aloud playback code shares. It holds the viewer
 * Activity, the database helper, the web view, the Handler, the TextToSpeech engine, the current
 * content item, the paginated HTML, and the control layouts, buttons and info text. Nothing here
 * sets any field beyond its null default.
 */
package jp.selleza.himawari.ePubView.sub;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.ePubView.ExtEpubView;

public class SubEpubView_TtsPlay_IF {
	// 読み上げ再生で共有する項目
	public ActEpubView mAct = null;
	public UtilDatabase mDb = null;
	public ExtEpubView mWebView = null;
	public Handler mHandler = null;
	public TextToSpeech mTTS;
	public Item_Contents mCurrentItem = null;
	public String mPagenationHtml = null;
	public LinearLayout mControlLayout = null;
	public LinearLayout mControlDummyLayout = null;
	public ImageView mTTSPlayButtonLabel = null;
	public TextView mTTSInfoText = null;
	public LinearLayout mTTSControlLayout = null;
	public ImageButton mTTSConfigButton = null;
	public ImageButton mTTSHelpButton = null;
}
