/*
 * Finds the cover image href in an OPF document as start tags stream in, with the package version
 * coded into mEpubVer. The EPUB 2 path remembers the content of meta name="cover" and takes the
 * href of the later item whose id equals that value. The EPUB 3 path takes the href of an item
 * whose properties attribute is exactly cover-image. The meta must come before its item, and a
 * later EPUB 3 match overwrites an earlier result.
 */
package jp.selleza.AsagaoLib.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * @fn class XmlGetCoverFromOPF
 * @brief OPFから表紙ファイルを抽出する<BR>
 */

// このユーティリティでは、引数を持てないので、抜ける処理は行わない

public class XmlGetCoverFromOPF extends XmlParserUtil {

	/**
	 * mFile holds the manifest id named by the cover meta, and mCoverFlg says that this id is
	 * known and still being looked for.
	 */
	private String mCover;
	private String mFile;
	private boolean mCoverFlg;
	private int mEpubVer;


	public XmlGetCoverFromOPF() {
		mCover = null;
		mFile = null;
		mCoverFlg = false;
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
				// Version examples: "3.0" or "3.0.0" give 3, "3.1" or "3.0.1" give 4, and "2.0"
				// gives 1. A non-numeric major part also ends as 1, and a missing attribute keeps
				// the constructor's 1.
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
			
			// バージョン2対応　メタ情報との対応を調べる
			if(cover_name.equals("meta")) {
				/* <meta name="cover" content="cover-page" /> */
				String meta_name;
				meta_name = parser.getAttributeValue(null, "name");
				if(meta_name != null) {
					if(meta_name.equals("cover")) {
						mFile = parser.getAttributeValue(null, "content");
						mCoverFlg = true;
					}
				}
			}
			
			if((mCoverFlg == true) && (mCover == null)) {
				if(cover_name.equals("item")) {
					/* metaで指定されたidのitemのhrefをとる */
					String id_name;
					id_name = parser.getAttributeValue(null, "id");
					if(id_name != null) {
						if(id_name.equals(mFile)) {
							mCover = parser.getAttributeValue(null, "href");
						}
					}
				}
			}
						
			// バージョン3と4の処理 
			// バージョンが取れている場合以外はスキップ
			if(mEpubVer >= 2) {
				if(cover_name.equals("item")) {
					// "cover-image" プロパティを持つitemを表紙とする
					String properties;
					properties = parser.getAttributeValue(null, "properties");
					if(properties != null) {
						if(properties.equals("cover-image")) {
							mCover = parser.getAttributeValue(null, "href");
							mCoverFlg = false;
						}
					}
				}
			}



			
			
		}
		

	}

	
	void parseEndTag(XmlPullParser parser) {
		
	}


}
