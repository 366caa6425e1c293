/*
 * Reads an HTML head with a pull parser and records the width and height given in a meta viewport
 * tag's content. Only meta tags whose name attribute is exactly "viewport" are looked at, and the
 * inherited mEndFlg is set when the head end tag arrives. Both values stay 0 until a positive
 * number is found.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/*
 * HTMLファイルのviewport指定からサイズを取得する。
 */
public class XmlAnalyzeSpreadDoc extends XmlParserUtil {
	private int mWidth;
	private int mHeight;

	public int getHeight() {
		return mHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public XmlAnalyzeSpreadDoc() {
		mWidth = 0;
		mHeight = 0;
	}

	@Override
	void parseStartTag(XmlPullParser parser) {
		String tag = parser.getName();
		try {
			tag = tag.toLowerCase();
		} catch (Exception e) {
		}
		// metaタグかどうか
		if (tag.equals("meta")) {
			// nameがあるかどうか
			String valueName = parser.getAttributeValue(null, "name");
			if (valueName != null && valueName.equals("viewport")) {
				// contentがあるかどうか
				String valueContent = parser.getAttributeValue(null, "content");
				if (valueContent != null) {
					int img_w = 0;
					int img_h = 0;
					// Entries are split on commas or semicolons, and an entry containing "width"
					// is never also checked for height. For "width=600px; height=800", width
					// becomes 600 and height 800. For "width=device-width" no digits are left,
					// Integer.valueOf("") throws, and the width keeps its earlier value.
					String[] elementContent = valueContent.split(",|;");
					for (int i = 0; i < elementContent.length; i++) {
						Pattern pattern = Pattern.compile("width");
						Matcher matcher = pattern.matcher(elementContent[i]);
						boolean result = matcher.find();
						if (result) {
							String element[] = elementContent[i].split("=");
							if (element.length >= 2) {
								pattern = Pattern.compile("px|dpi");
								element[1] = pattern.matcher(element[1]).replaceAll("");
								try {
									img_w = Integer.valueOf(element[1].replaceAll("[^0-9]", ""));
								} catch (Exception e) {
								}
								if (img_w > 0) {
									mWidth = img_w;
								}
							}
						} else {
							pattern = Pattern.compile("height");
							result = pattern.matcher(elementContent[i]).find();
							if (result) {
								String element[] = elementContent[i].split("=");
								if (element.length >= 2) {
									pattern = Pattern.compile("px|dpi");
									element[1] = pattern.matcher(element[1]).replaceAll("");
									try {
										img_h = Integer.valueOf(element[1].replaceAll("[^0-9]", ""));
									} catch (Exception e) {
									}
									if (img_h > 0) {
										mHeight = img_h;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	void parseEndTag(XmlPullParser parser) {
		// The end tag name is compared case-sensitively, unlike the lowercased start tag.
		if (parser.getName().equals("head")) {
			mEndFlg = true;
		}
	}
}
