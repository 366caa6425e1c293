package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * @fn XmlParserUtilWt
 * @brief テキスト付きプルパーサによるXML解析の基底クラス
 * As XmlParserUtil, and each text event, whitespace included, goes to parseText.
 */
public abstract class XmlParserUtilWt extends XmlParserUtil {

	abstract void parseText(XmlPullParser parser);

}
