/*
 * Reads an XML stream with the Android pull parser and collects the text of each File element, in
 * document order, into the list of image file names that parse returns.
 */
package jp.selleza.himawari.ePubView;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseImageListXml {
	
	//1ページ内の画像のファイル名を格納する配列
	private ArrayList<String> img_list = new ArrayList<String>();
	
	public ArrayList<String> getImageList() {
		return img_list;
	}
	
	ParseImageListXml(){
		
	}
	
	public ArrayList<String> parse(InputStream in_s) throws IOException, XmlPullParserException {
		
	    final XmlPullParser parser = Xml.newPullParser();   //パーサー
		parser.setInput(in_s, null);

		int eventType = parser.getEventType();

		try {
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A handler exception is printed and the walk goes on; a failure in next() reaches
				// the outer catch, which ends the walk and returns the names found so far.
				try {
					if (eventType == XmlPullParser.START_TAG) {
						parseStartTag(parser);
					}
					if (eventType == XmlPullParser.END_TAG) {
						parseEndTag(parser);
					}
				}
				catch(Exception e) {e.printStackTrace();}

				eventType = parser.next();
			}

		}
		catch(Exception e) {e.printStackTrace();}
		
		
	     return img_list;
	}
	
	//------------------------------------------------
	/**
	 * 開始タグから内部使用関数を使用する
	 * @param	parser パーサー
	 */
	void parseStartTag(XmlPullParser parser) {

		final String strTagName = parser.getName();

		if (strTagName.equals("File")) {
			try {
				String img = new String();
				// nextText leaves the parser on the File end tag, which the following call to
				// next() moves past, so parseEndTag never sees it.
				img = parser.nextText();
				img_list.add(img);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//------------------------------------------------
	/**
	 * 終了タグから内部使用関数を使用する
	 * @param	parser パーサー
	 */
	void parseEndTag(XmlPullParser parser) {
	}
}
