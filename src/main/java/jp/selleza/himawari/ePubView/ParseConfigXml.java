/*
 * Loads a saved reading position from XML into fields that the getters return. parse walks all
 * events and gives each start tag to parseStartTag. That method matches the tag name and stores
 * the element's text, parsed as a number where the field is numeric. Unknown tags are ignored, and
 * a field whose tag is absent keeps its value.
 */
package jp.selleza.himawari.ePubView;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 読書位置情報（config.txt）を解析するクラス。
 * ActEpubViewBase.saveParam が書く Reading 要素（AnalyzeSDK, doc, line/lineX, linePer, size,
 * TTSdoc, TTSId）を読み込む。doc が無ければ getDoc は null。
 */
public class ParseConfigXml {

	/**
	 * Values used when a tag is missing: 0 for numbers, null for the document, "" and -1 for the
	 * read-aloud position.
	 */
	private int mSDK_INT = 0;			// 解析時ＳＤＫ
	private String mDoc = null;			// 最終表示ドキュメント
	private int mLineY = 0;				// 縦スクロール位置（横書き）
	private int mLineX = 0;				// 横スクロール位置（縦書き）
	private float mLinePer = 0;			// 表示位置の割合
	private int mSize = 0;				// 文字サイズ
	private String mTTSDoc = "";		// 読み上げドキュメント名
	private int mTTSId = -1;			// 読み上げID

	public ParseConfigXml() {
	}

	public int getSDK_INT() {
		return mSDK_INT;
	}

	public String getDoc() {
		return mDoc;
	}

	public int getLineY() {
		return mLineY;
	}

	public int getLineX() {
		return mLineX;
	}

	public float getLinePer() {
		return mLinePer;
	}

	public int getSize() {
		return mSize;
	}

	public String getTTSDoc() {
		return mTTSDoc;
	}

	public int getTTSId() {
		return mTTSId;
	}

	/*--------------*/
	/* XML解析処理	*/
	/*--------------*/
	public void parse(InputStream is) throws IOException, XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);

		// Fields are not reset here, so a second parse on the same instance keeps any value the
		// second document lacks.
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			// タグ処理の例外は記録して次のイベントへ進む
			try {
				if (eventType == XmlPullParser.START_TAG) {
					parseStartTag(parser);
				}
			} catch (Exception e) {
				// For example, line text "abc" throws NumberFormatException; mLineY keeps its
				// earlier value and the next event is read.
				e.printStackTrace();
			}
			eventType = parser.next();
		}
	}

	/*-----------------------*/
	/* 開始タグ部の解析処理	 */
	/*-----------------------*/
	void parseStartTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		String tag = parser.getName();

		if (tag.equals("AnalyzeSDK")) {
			mSDK_INT = Integer.parseInt(parser.nextText());
		} else if (tag.equals("doc")) {
			// nextText consumes the text and the end tag; an empty doc element gives "" rather
			// than null.
			mDoc = parser.nextText();
		} else if (tag.equals("line")) {
			mLineY = Integer.parseInt(parser.nextText());
		} else if (tag.equals("lineX")) {
			mLineX = Integer.parseInt(parser.nextText());
		} else if (tag.equals("linePer")) {
			// NaN, Infinity もそのまま読み込む
			mLinePer = Float.parseFloat(parser.nextText());
		} else if (tag.equals("size")) {
			mSize = Integer.parseInt(parser.nextText());
		} else if (tag.equals("TTSdoc")) {
			mTTSDoc = parser.nextText();
		} else if (tag.equals("TTSId")) {
			mTTSId = Integer.parseInt(parser.nextText());
		}
	}
}
