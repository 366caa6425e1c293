/*
 * Drives a namespace-aware pull parse and sends each start tag, end tag and text event to the
 * abstract handlers. A handler can set mEndFlg to stop the parse once the current event is done.
 * An exception thrown by a handler stops only the handling of that event.
 */
package jp.selleza.himawari.ePubView;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlPullParserによる解析の基底クラス（開始タグ・終了タグ・テキスト）。
 * jp.selleza.AsagaoLib.util.xml.XmlParserUtilWt と同じ処理を、このパッケージの解析クラス
 * （ParseGetTtsTextXml, ParseGetTtsSmilXml）がパッケージ内のメソッドを上書きできるようにここに置く。
 */
public abstract class XmlParserUtilWt {

	// 解析終了フラグ（サブクラスがtrueにすると解析を打ち切る）
	protected boolean mEndFlg = false;

	abstract void parseStartTag(XmlPullParser parser);

	abstract void parseEndTag(XmlPullParser parser);

	abstract void parseText(XmlPullParser parser);

	public void parse(InputStream is) throws XmlPullParserException, IOException {

		// Cleared at the start of each parse, so an instance stopped earlier can read another
		// stream.
		mEndFlg = false;

		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(is, null);

		int eventType = parser.getEventType();

		// 終了まで解析
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// タグ処理の例外は記録して解析を続行
			try {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parseStartTag(parser);
					break;
				case XmlPullParser.END_TAG:
					parseEndTag(parser);
					break;
				case XmlPullParser.TEXT:
					parseText(parser);
					break;
				}
			} catch (RuntimeException e) {
				// Only RuntimeException is caught here; errors from next() still propagate to the
				// caller.
				e.printStackTrace();
			}

			// Checked after the handler, so the event that set the flag is the last one handled
			// and next() is not called again.
			if (mEndFlg) break;

			eventType = parser.next();
		}
	}
}
