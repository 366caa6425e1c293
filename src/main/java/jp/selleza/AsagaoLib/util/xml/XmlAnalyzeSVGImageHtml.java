/*
 * Scans meta elements for name="analyze" and clears mAnalayze when that meta's version equals
 * mVersion ("40"); no end flag is set, so every start tag in the document is examined.
 */
package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

public class XmlAnalyzeSVGImageHtml extends XmlParserUtil {

	public int mAnalyzeVer = -1;
	public boolean mAnalayze = true;
	private String mVersion = "40";
	
	public XmlAnalyzeSVGImageHtml(){
		mAnalyzeVer = -1;
		mAnalayze = true;
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド meta要素を取得する
	 * 
	 * @param mPullParser
	 */
	@Override
	public void parseStartTag(XmlPullParser mPullParser) {
		String name = mPullParser.getName();
		if(name.equals("meta")){
			String meta = mPullParser.getAttributeValue(null, "name");
			if(meta == null){
				return;
			}
			// analyze 判定
			if(meta.equals("analyze")){
				meta = mPullParser.getAttributeValue(null, "version");
				if(meta == null){
					return;
				}
				// A different version, or no version attribute, leaves mAnalayze at true.
				if(meta.equals(mVersion)){
					mAnalayze = false;
				}
			}
		}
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
