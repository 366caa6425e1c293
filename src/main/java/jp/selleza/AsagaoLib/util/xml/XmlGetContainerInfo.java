/*
 * Pulls the package document path out of a container file: each rootfile start tag overwrites
 * mContentFile with its full-path attribute, so the last rootfile wins, and getContentFile returns
 * null when there is none.
 */
package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * @fn XmlGetContainerInfo
 * @brief OPFのファイル名をContainer.xmlから抽出
 */
public class XmlGetContainerInfo extends XmlParserUtil {
	private String mContentFile;

	public XmlGetContainerInfo() {
		mContentFile = null;
	}

	public String getContentFile() {
		return(mContentFile);
	}

	void parseStartTag(XmlPullParser parser) {
		if (parser.getName().equals("rootfile")) {
			/* 正式にはこの値を使う */
			mContentFile = parser.getAttributeValue(null, "full-path");
		} else {
			/* 他の処理は無し */
		}
	}

	
	void parseEndTag(XmlPullParser parser) {
	}
	
}
