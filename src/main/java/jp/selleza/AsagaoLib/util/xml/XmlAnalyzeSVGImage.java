/*
 * Reads the height and width attributes of the first svg start tag into public strings, then
 * raises the inherited end flag; other tags are ignored.
 */
package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlAnalyzeSVGImage extends XmlParserUtil {

	public String mHeight = "";
	public String mWidth = "";
	
	/**
	 * Both values stay "100%" when the svg element lacks that attribute.
	 */
	public XmlAnalyzeSVGImage(){
		// 指定がない場合のデフォルト値
		mHeight = "100%";
		mWidth = "100%";
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド svg要素のサイズを取得する
	 * 
	 * @param mPullParser
	 */
	@Override
	public void parseStartTag(XmlPullParser mPullParser) {
		String name = mPullParser.getName();
		if(!name.equals("svg")){
			return;
		}
		// 属性値を取り出す
		for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
			String attributeName = mPullParser.getAttributeName(i);
			String attributeValue = mPullParser.getAttributeValue(i);
			if (attributeName != null) {
				if (attributeName.equals("height")){ 
					mHeight = attributeValue;
				}
				else if (attributeName.equals("width")){
					mWidth = attributeValue;
				}
			}
		}
		//抜ける
		mEndFlg = true;
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド
	 * 
	 * @param mPullParser
	 */
	@Override
	public void parseEndTag(XmlPullParser mPullParser) {
	}
}
