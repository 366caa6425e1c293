/*
 * Runs a pull-parser loop over an EPUB XML stream and passes each start and end tag to subclass
 * hooks, which fill mCurrentItem and mItemContents. The list given to the constructor is the one
 * filled and returned, so results add to the caller's list; a null list is replaced with a new
 * one. An exception inside a hook is printed and that tag is skipped. An exception while advancing
 * the parser ends the loop, and the items collected so far are returned.
 */
package jp.selleza.himawari.ePubView;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class ParseEpubXml {
	// パース中の情報を格納
	protected Item_Contents mCurrentItem;
	
	// まとめて格納するリスト
	protected ArrayList<Item_Contents> mItemContents;

	/**
	 * Shared singletons that subclasses can read while handling tags.
	 */
	protected ComGlobal mGL = ComGlobal.getInstance();
	protected ViewGlobal mVGL = ViewGlobal.getInstance();
	// コンストラクタ
	ParseEpubXml(ArrayList<Item_Contents> itemContents) {
		if (null == itemContents) {
			mItemContents = new ArrayList<Item_Contents>();
		} else {
			mItemContents = itemContents;
		}
	}

	abstract void parseEndTag(final XmlPullParser xpp);

	abstract void parseStartTag(final XmlPullParser xpp);

	public ArrayList<Item_Contents> parse(InputStream in) throws IOException,
			XmlPullParserException {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		// With a null encoding, the parser detects the encoding from the stream itself.
		xmlPullParser.setInput(in, null);

		int eventType = xmlPullParser.getEventType();
		// A new current item is created on each parse call before any hook runs, so the hooks can
		// rely on it not being null.
		mCurrentItem = new Item_Contents();

		// 終了まで解析
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				// タグ処理の例外は記録して解析を続行
				try {
					// Events other than start and end tags, such as text, pass through without a
					// hook being called.
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						parseStartTag(xmlPullParser);
						break;
					case XmlPullParser.END_TAG:
						parseEndTag(xmlPullParser);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The parser is advanced outside the inner try, so a read or syntax error falls
				// through to the outer catch and stops parsing.
				eventType = xmlPullParser.next();

			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		// This is the same list instance held since construction, and it may be only partly filled
		// if parsing stopped early.
		return mItemContents;
	}


}
