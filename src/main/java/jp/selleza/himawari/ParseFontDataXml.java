/*
 * Reads a font definition XML into one DB_Fonts record. parse creates a fresh record and walks
 * every event, handing each start tag to parseStartTag. That method copies the text of the
 * matching element into the record, and getFont returns the record afterwards.
 */
package jp.selleza.himawari;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import jp.selleza.himawari.TableIO.DB_Fonts;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*****************************************************************************/
/** 【クラスの説明】
 * ・フォントフォルダ内のフォント定義XMLを解析するためのオブジェクトクラス。
 *   <flg>フォント種別（12, 20, 21）</flg>
 *   <fontFile>フォントファイル名</fontFile>
 *   <fontName>フォント名</fontName>
 *   <fontParam>フォントパラメータ（CSS）</fontParam>
 * ・解析できなかった場合もgetFont()はファイル名が空のフォント情報を返す。
 */
/*****************************************************************************/
public class ParseFontDataXml {

	/*--------------*/
	/* 変数宣言部	*/
	/*--------------*/
	private DB_Fonts mFont = new DB_Fonts();

	public ParseFontDataXml() {
	}

	public DB_Fonts getFont() {
		return mFont;
	}

	/*--------------*/
	/* XML解析処理	*/
	/*--------------*/
	public void parse(InputStream is) throws IOException, XmlPullParserException {

		/*XMLの解析開始*/
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);

		/*イベントタイプ変数に変数取得*/
		int eventType = parser.getEventType();

		// A new record on each call, so values from an earlier document never carry over.
		mFont = new DB_Fonts();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			/*タグ解析エラー時は次のイベントへ進む*/
			try {
				if (eventType == XmlPullParser.START_TAG) {
					parseStartTag(parser);
				}
			} catch (Exception e) {
				// For example, flg text "abc" throws NumberFormatException here; the flag keeps
				// its default while the other tags are still read.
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

		/*タグ名がXML定義しているものと一致したらば、その要素を取得*/
		if (tag.equals("flg")) {
			// nextText leaves the parser on the end tag, so the loop's next() carries on after the
			// element.
			mFont.setFlg(Integer.parseInt(parser.nextText()));
		} else if (tag.equals("fontFile")) {
			mFont.setFontFile(parser.nextText());
		} else if (tag.equals("fontName")) {
			mFont.setFontName(parser.nextText());
		} else if (tag.equals("fontParam")) {
			mFont.setFontParam(parser.nextText());
		}
	}
}
