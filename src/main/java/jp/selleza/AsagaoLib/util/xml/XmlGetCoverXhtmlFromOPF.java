/*
 * Finds the cover page href in an OPF document. The package version is coded into mEpubVer with
 * the same rules as XmlGetCoverFromOPF, so "3.0.1" gives 4 and "2.0" gives 1. The first guide
 * reference with type cover fills mCover. For codes 3 and 4, an item whose properties attribute is
 * exactly cover overwrites it, so the manifest entry wins over the guide when both are present.
 */
package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * @fn class XmlGetCoverXhtmlFromOPF
 * @brief OPFから表紙xhtmlファイルを抽出する<BR>
 */

// このユーティリティでは、引数を持てないので、抜ける処理は行わない

public class XmlGetCoverXhtmlFromOPF extends XmlParserUtil {

	private String mCover;
	private int mEpubVer;


	/**
	 * The constructor is package-private, and mEpubVer starts at 1, so the manifest branch stays
	 * off until a 3.x package version has been seen.
	 */
	XmlGetCoverXhtmlFromOPF() {
		mCover = null;
		mEpubVer = 1;
	}

	
	public String getCoverFName() {
		return(mCover);
	}

	
	void parseStartTag(XmlPullParser parser) {
		String cover_name = parser.getName();
		if(cover_name.equals("package")) {
			String orgId;
			String[] orgId1;
			int ver_major;
			int ver_minor = 0;
			int ver_rev   = 0;

			/* バージョンを保持 */
			/* 3.0.0は3、それ以外の3.xは4、その他は1とする */
			orgId = parser.getAttributeValue(null, "version");
			if(orgId != null) {
				orgId1 = orgId.split("[.]");
				try {
					ver_major = Integer.valueOf(orgId1[0]);
				} catch (Exception e) {
					ver_major = 1;
				}
				if(orgId1.length > 1) {
					try {
						ver_minor = Integer.valueOf(orgId1[1]);
					} catch (Exception e) {
						ver_minor = 0;
					}
				}
				if(orgId1.length > 2) {
					try {
						ver_rev   = Integer.valueOf(orgId1[2]);
					} catch (Exception e) {
						ver_rev   = 0;
					}
				}
				switch(ver_major){
				case 3:
					if((ver_minor == 0) && (ver_rev == 0)) {
						mEpubVer  = 3;
					} else {
						mEpubVer  = 4;
					}
					break;
				case 1:
				case 2:
				default:
					mEpubVer  = 1;
					break;
				}
			}
		} else {
			// cover情報をreferenceから取得する
			if(mCover == null) {
				if(cover_name.equals("reference")) {
					/* タイプを取得 */
					String ref_type;
					ref_type = parser.getAttributeValue(null, "type");
					if(ref_type != null && ref_type.equals("cover")) {
						mCover = parser.getAttributeValue(null, "href");
					}
				}
			}
			
			// バージョン3と4の処理 
			// バージョンが取れている場合以外はスキップ
			if(mEpubVer >= 2) {
				if(cover_name.equals("item")) {
					// "cover" プロパティを持つitemを表紙ページとする
					String properties;
					properties = parser.getAttributeValue(null, "properties");
					if(properties != null && properties.equals("cover")) {
						mCover = parser.getAttributeValue(null, "href");
					}
				}
			}

		}
		

	}

	
	void parseEndTag(XmlPullParser parser) {
		
	}


}
