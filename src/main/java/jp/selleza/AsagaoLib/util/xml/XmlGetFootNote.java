package jp.selleza.AsagaoLib.util.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * @fn XmlGetFootNote XTHML内脚注登録用ユーティリティ
 * @brief EPUB3をサポート対応 <BR>
 */

public class XmlGetFootNote extends XmlParserUtilWt {

	/**
	 * For ids longer than two characters, or ids starting with a hash, this is the footnote id without
	 * its first character, for example "#fn1" becomes "fn1". Other ids and null are used as they are.
	 */
	private String mNoteId;
	private String mTitle;
	private String mTitleId;
	private String mEditXhtml;
	private boolean mTitleFlg;
	private boolean mGetFlg;
	private boolean mAFlg;
	/**
	 * mTagType is 0, LOCAL_DIV or LOCAL_ASIDE and records which kind of element is being captured.
	 * mDivDepth counts divs opened inside a captured div, so that only the captured div's own
	 * closing tag ends capture.
	 */
	private int     mTagType;
	private int     mDivDepth;

	private static int LOCAL_DIV = 1;
	private static int LOCAL_ASIDE = 2;
		
	public XmlGetFootNote(String footnoteId) {
		mTitleId = "footnote://" + footnoteId;
		if(footnoteId == null) {
			mNoteId = footnoteId;
		} else if(footnoteId.length() > 2 || footnoteId.startsWith("#")) {
			mNoteId = footnoteId.substring(1);
		} else {
			mNoteId = footnoteId;
		}
		mTitle = "";
		mEditXhtml = "";
		mTitleFlg = false;
		mGetFlg = false;
		mTagType = 0;
		mAFlg = false;
	}

	public String getTitle() {
		return(mTitle);
	}

	public String getFootNote() {
		return(mEditXhtml);
	}
	
	@Override
	void parseStartTag(XmlPullParser parser) {
		String strName;
		String strStr;
		String strStr1;
		
		strName = parser.getName();
		if(strName != null) {
			if(strName.equals("a")) {
				// 外部リンクを再登録する場合の処理
				strStr =parser.getAttributeValue(null, "href");
				if(strStr != null) {
					if(mGetFlg == true) {
						Pattern pat = Pattern.compile("http://|https://");
						Matcher mat = pat.matcher(strStr);
						if(mat.lookingAt() == true) {
							mEditXhtml += "<a href=\"" + escapeXhtml(strStr) + "\">";
							mAFlg = true;
						} else {
							// 内部リンクはここでは無視
							// TODO 内部参照も処理すべき？
							mAFlg = false;
						}
					}
					// This match does not depend on mGetFlg, so the title anchor is recognised
					// anywhere in the document.
					if(strStr.equals(mTitleId) == true) {
						mTitleFlg = true;
					}
				}
			} else if(mGetFlg == false) {
				// 脚注のdiv, aside以外を無視
				// また、すでに腳注開始していたら無視
				if(strName.equals("div")) {
					strStr = parser.getAttributeValue("http://www.idpf.org/2007/ops", "type");
					if(strStr != null) {
						if(strStr.equals("footnote") == true) {
							strStr1 = parser.getAttributeValue(null, "id");
							if(strStr1 != null) {
								if(strStr1.equals(mNoteId) == true) {
									// 注釈の元IDと一致したらgetの開始
									mTagType = LOCAL_DIV;
									mGetFlg = true;
								}
							}
						}
					}
				} else if(strName.equals("aside")) {
					strStr = parser.getAttributeValue("http://www.idpf.org/2007/ops", "type");
					if(strStr != null) {
						if(strStr.equals("footnote") == true) {
							strStr1 = parser.getAttributeValue(null, "id");
							if(strStr1 != null) {
								if(strStr1.equals(mNoteId) == true) {
									// 注釈の元IDと一致したらgetの開始
									mTagType = LOCAL_ASIDE;
									mGetFlg = true;
								}
							}
						}
					}
				} else {
					// div, asideでもないので無視
				}
			} else if(strName.equals("div") && (mTagType == LOCAL_DIV)) {
				mDivDepth++;
			}
		}
	}

	@Override
	void parseText(XmlPullParser parser) {
		if((mGetFlg == true) || (mTitleFlg == true)) {
			// Title text takes priority: while inside the title anchor, text goes only to mTitle,
			// unescaped, even during capture.
			if(mTitleFlg == true) {
				mTitle += parser.getText();
			} else {
				mEditXhtml += escapeXhtml(parser.getText());
			}
		}
	}

	/**
	 * Escapes the five XML-special characters; for example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;, and null yields an empty string.
	 */
	private static String escapeXhtml(String str) {
		if(str == null) {
			return("");
		}
		StringBuilder sb = new StringBuilder(str.length());
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch(c) {
			case '&':  sb.append("&amp;");  break;
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(c);        break;
			}
		}
		return(sb.toString());
	}

	@Override
	void parseEndTag(XmlPullParser parser) {
		String strName;
		
		strName = parser.getName();
		if((mGetFlg == true) || (mTitleFlg == true)) {
			if(strName != null) {
				if(strName.equals("a")) {
					// タイトルの一部の場合
					if(mTitleFlg == true) {
						mTitleFlg = false;
					} else {
						if(mGetFlg == true) {
							if(mAFlg == true) {
								mEditXhtml += "</a>";
							}
						}
						mAFlg = false;
					}
				} 
				
				// ここではaのendは無視
				if(!strName.equals("a")) {
					if(strName.equals("div")) {
						// Depth example: a nested div start raises mDivDepth to 1, its end lowers
						// it back to 0, and the next div end, with depth 0, closes the footnote.
						if((mTagType == LOCAL_DIV) && (mDivDepth > 0)) {
							mDivDepth--;
						} else if(mTagType == LOCAL_DIV) {
							// EPUBの仕様
							// A footnote may not be embedded within another footnote.
							// つまり、divの最初に開始したものだけチェックすれば良い
							// 終わった時点でdivが発行されないものは見なくても良い
							mTagType = 0;
							mEndFlg = true;
						}
					} else if(strName.equals("aside")) {
						if(mTagType == LOCAL_ASIDE) {
							mTagType = 0;
							mEndFlg = true;
						}
					}
				}
			}
		} else {
			// 脚注もタイトルも取得中でなければ無視
		}
		
	}


}
