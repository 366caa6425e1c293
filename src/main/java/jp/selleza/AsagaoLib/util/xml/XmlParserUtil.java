/*
 * Drives a namespace-aware pull parse of an XML stream, sending each start tag, end tag and text
 * event to subclass handlers until the document ends or a handler sets mEndFlg. A runtime
 * exception in a handler is printed and the parse moves on, while parser and I/O errors reach the
 * caller.
 */
package jp.selleza.AsagaoLib.util.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @fn XmlParserUtil
 * @brief プルパーサによるXML解析の基底クラス
 * Subclasses handle start and end tags; a handler sets mEndFlg to stop the parse.
 */
public abstract class XmlParserUtil {

	// trueで解析終了（サブクラスが設定）
	protected boolean mEndFlg = false;

	abstract void parseStartTag(XmlPullParser parser);

	abstract void parseEndTag(XmlPullParser parser);

	// テキストは読み捨て（XmlParserUtilWtが抽象化）
	void parseText(XmlPullParser parser) {
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {

		XmlPullParser parser = Xml.newPullParser();
		// dc:title, epub:typeなどはローカル名で判定するため名前空間を処理
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser detect it from the stream.
		parser.setInput(in, null);
		// 同じインスタンスで複数の文書を解析できるよう終了フラグを戻す
		mEndFlg = false;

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
				e.printStackTrace();
			}
			// Checked before next(), so the parser stays on the event whose handler stopped it.
			if (mEndFlg) break;

			eventType = parser.next();
		}
	}

}
