/*
 * Reads the metadata section of an OPF package document and writes one DB_BiblioInfo row per
 * recognised element into the given SQLite database through WorkDbUtil. parseStartTag matches each
 * start tag by name, builds a fresh record in mItem, reads the element's text with nextText and
 * inserts the record with ins_BiblioInfo01. meta tags go to parserMetaData. There,
 * dcterms:modified is stored directly, and a meta with a refines attribute is resolved through
 * sel_BiblioInfo03 against rows inserted earlier. It is then passed to checkProperty, which either
 * updates that row's display order or inserts a companion row with meta flag 1. A refining meta
 * whose lookup returns null stores nothing.
 */
package jp.selleza.AsagaoLib.util.xml;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComBiblioElementId;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.code.CodeUtil_OnixCodeList5;
import jp.selleza.AsagaoLib.util.code.CodeUtil_Relators;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @fn class XmlGetBiblioInfo 
 * @brief OPFファイル内の書誌情報部分を解析しsqliteに登録
 */
public class XmlGetBiblioInfo extends XmlParserUtilWt {

	/**
	 * The database helper and the open connection are used for every insert, update and lookup;
	 * both come from the caller and are neither opened nor closed here.
	 */
	private WorkDbUtil mDbUtil;
	private SQLiteDatabase mSqldb;
	/**
	 * Holds the record most recently built by parseStartTag or a modified branch; it is replaced
	 * for each element, so it carries no state from one element to the next.
	 */
	private DB_BiblioInfo mItem;


	public XmlGetBiblioInfo(WorkDbUtil db, SQLiteDatabase sqldb) {
		this.mDbUtil = db;
		this.mSqldb = sqldb;
	}

	
	@Override
	void parseStartTag(XmlPullParser parser) {
	
		// Names are compared exactly. Unmatched tags write nothing, and neither does a null name.
		String name = parser.getName();

		if(name == null) {
			return;
		} else if(name.equals("meta")) {
			parserMetaData(parser);
		} else if(name.equals("package")) {
			// The package tag yields the EPUB version row from its version attribute, with
			// category 1; if the attribute is missing, null data is passed to the insert.
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.VERSION);
			mItem.setElementName("EPUB");
			mItem.setData(parser.getAttributeValue(null, "version"));
			mItem.setCategory(1);
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("identifier")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.IDENTIFIER);
			mItem.setElementName("identifier");
			// The id attribute is stored as the row's meta id, which is the key a later refines
			// attribute names.
			String wstr = parser.getAttributeValue(null, "id");
			if(wstr != null) {
				mItem.setMetaId(wstr);
			}
			// nextText reads the element's text and leaves the parser on its end tag. On a parse
			// or I/O failure the data becomes the four-letter string "null", not a null reference,
			// and the row is still inserted; every branch below does the same.
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("title")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.TITLE);
			mItem.setElementName("title");
			// Categories set in this method are 0 for title, 1 for package, creator and publisher,
			// and 2 for description; every other element leaves the category unset.
			mItem.setCategory(0);
			String wstr = parser.getAttributeValue(null, "id");
			if(wstr != null) {
				mItem.setMetaId(wstr);
			}
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("language")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.LANGUAGE);
			mItem.setElementName("language");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("creator")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.CREATOR);
			mItem.setElementName("creator");
			mItem.setCategory(1);
			String wstr = parser.getAttributeValue(null, "id");
			if(wstr != null) {
				mItem.setMetaId(wstr);
			}
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("contributor")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.CONTRIBUTOR);
			mItem.setElementName("contributor");
			String wstr = parser.getAttributeValue(null, "id");
			if(wstr != null) {
				mItem.setMetaId(wstr);
			}
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("publisher")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.PUBLISHER);
			mItem.setElementName("publisher");
			mItem.setCategory(1);
			String wstr = parser.getAttributeValue(null, "id");
			if(wstr != null) {
				mItem.setMetaId(wstr);
			}
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("rights")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.RIGHTS);
			mItem.setElementName("rights");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("date")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.DATE);
			mItem.setElementName("date");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("subject")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.SUBJECT);
			mItem.setElementName("subject");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("coverage")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.COVERAGE);
			mItem.setElementName("coverage");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("description")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.DESCRIPTION);
			mItem.setElementName("description");
			mItem.setCategory(2);
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("format")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.FORMAT);
			mItem.setElementName("format");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("relation")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.RELATION);
			mItem.setElementName("relation");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("source")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.SOURCE);
			mItem.setElementName("source");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(name.equals("type")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.TYPE);
			mItem.setElementName("type");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		}

	}

	
	/**
	 * Text events need no handling, because every branch above has already consumed its element's
	 * text with nextText.
	 */
	@Override
	void parseText(XmlPullParser parser) {
	}

	
	/**
	 * Nothing happens at end tags; each record is inserted as soon as its start tag has been read.
	 */
	@Override
	void parseEndTag(XmlPullParser parser) {
	}

	
	/**
	 * Handles a meta start tag. Without a property attribute nothing is stored, and
	 * dcterms:modified is inserted on its own. Any other property is processed only when refines
	 * is present; for example, refines="#creator01" becomes the lookup key creator01.
	 */
	private void parserMetaData(XmlPullParser parser) {

		DB_BiblioInfo orgItem;
		
		/* まず、sqliteへのログ無しで処理出来るものを拾う */
		// modified(最終更新日)
		String property = parser.getAttributeValue(null, "property");
		if(property == null) {

		} else if(property.equals("dcterms:modified")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.MODIFIED);
			mItem.setElementName("modified");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else {

			/* refineの属性を持つものは例外 */
			/* refaineが付くものは、ElementOrder/MetaIDをもとに
			 * sqliteから情報を取得 */
			String strRef =parser.getAttributeValue(null, "refines");
			if(strRef != null) {
				// Only the first # is removed, so "#a#b" becomes "a#b", and a value without # is
				// used unchanged.
				Pattern pat = Pattern.compile("#");
				Matcher mat = pat.matcher(strRef);
				strRef = mat.replaceFirst("");
				// When the lookup returns null no stored row matched, and the meta is ignored; the
				// boolean returned by checkProperty is not used here.
				orgItem = mDbUtil.sel_BiblioInfo03(mSqldb, strRef);
				if(orgItem != null) {
					checkProperty(parser, orgItem, property);
				} //orgItem != null
			} // strRef != null
			
		}
		
	}

	
	/**
	 * Applies one refining property to the row behind orgBiblioInfo. It returns true when the
	 * property was recognised and handled, and false when the property is null or unknown, or when
	 * a display-seq value is not an integer.
	 */
	private boolean checkProperty(XmlPullParser parser, 
							DB_BiblioInfo orgBiblioInfo, String property) {

		String scheme;
		int seq;
		boolean judeg = true;
		String wStr;

		/* まず、sqliteへのログ無しで処理出来るものを拾う */
		// modified(最終更新日)
		if(property == null) {
			judeg = false;

		} else if(property.equals("dcterms:modified")) {
			mItem = new DB_BiblioInfo();
			mItem.setElementId(ComBiblioElementId.MODIFIED);
			mItem.setElementName("modified");
			try {
				mItem.setData(parser.nextText());
			} catch (XmlPullParserException e) {
				mItem.setData("null");
			} catch (IOException e) {
				mItem.setData("null");
			}
			mDbUtil.ins_BiblioInfo01(mSqldb, mItem);
		} else if(property.equals("display-seq")) {
			// The display-seq text must parse as an int; "2" gives 2, which upd_BiblioInfo02
			// writes to the row with the original's meta id. Text such as "two" returns false and
			// nothing is updated.
			try {
				wStr = parser.nextText();
				if(wStr == null) return(false);
				seq = Integer.valueOf(wStr);
			}catch (Exception e) {
				return(false);
			}
			mDbUtil.upd_BiblioInfo02(mSqldb, orgBiblioInfo.getMetaId(), seq);
			
		} else if(property.equals("identifier-type")) {
			// The companion row copies the original's element id and element order, which ties it
			// to that element, and sets meta flag 1, as the title-type and role branches also do.
			DB_BiblioInfo item;
			String wStr2;
			item = new DB_BiblioInfo();
			item.setElementId(orgBiblioInfo.getElementId());
			item.setElementOrder(orgBiblioInfo.getElementOrder());
			item.setElementName("identifier-type");
			item.setMetaFlg(1);
			scheme = parser.getAttributeValue(null, "scheme");
			// With no scheme, or with scheme onix:codelist5, the text is read as a numeric code
			// and turned into a string by CodeUtil_OnixCodeList5; non-numeric or unreadable text
			// is passed on as -1.
			if(scheme == null) {
				CodeUtil_OnixCodeList5 code5 
									= new CodeUtil_OnixCodeList5();
				int codeNum;
				try {
					wStr = parser.nextText();
					codeNum = Integer.valueOf(wStr); 
				} catch (Exception e){
					codeNum = -1;
				}
				wStr2 =	code5.changeCodeToString(codeNum);
			} else if(scheme.equals("onix:codelist5")) {
				CodeUtil_OnixCodeList5 code5 
									= new CodeUtil_OnixCodeList5();
				int codeNum;
				try {
					wStr = parser.nextText();
					codeNum = Integer.valueOf(wStr); 
				} catch (Exception e){
					codeNum = -1;
				}
				wStr2 = code5.changeCodeToString(codeNum);
			} else {
				// Any other scheme stores the text unchanged, and a null text or a read failure
				// becomes an empty string.
				try {
					wStr2 = parser.nextText();
					if(wStr2 == null) {
						wStr2 = "";
					}
				} catch (Exception e1) {
					wStr2 = "";
				}
			}
			item.setData(wStr2);
			mDbUtil.ins_BiblioInfo01(mSqldb, item);
		} else if(property.equals("title-type")) {
			DB_BiblioInfo item;
			// The data is the prefix title-type: followed by the text, for example
			// title-type:main; if reading fails, the prefix alone is stored. This row sets no
			// element name.
			String wStr2 = "title-type:";
			item = new DB_BiblioInfo();
			item.setElementId(orgBiblioInfo.getElementId());
			item.setElementOrder(orgBiblioInfo.getElementOrder());
			item.setMetaFlg(1);
			try {
				wStr2 += parser.nextText();
			} catch (Exception e){
				// 無視
			}
			item.setData(wStr2);
			mDbUtil.ins_BiblioInfo01(mSqldb, item);
		} else if(property.equals("role")) {
			DB_BiblioInfo item;
			String wStr2 = "role:";
			item = new DB_BiblioInfo();
			item.setElementId(orgBiblioInfo.getElementId());
			item.setElementOrder(orgBiblioInfo.getElementOrder());
			item.setMetaFlg(1);
			// With no scheme, or with scheme marc:relators, the role: prefix is replaced by
			// marc:relators: plus the relator code converted by CodeUtil_Relators. Any other
			// scheme is stored as the element sub name and the raw text follows role:, so scheme
			// foo with text aut gives the data role:aut.
			scheme = parser.getAttributeValue(null, "scheme");
			if(scheme == null) {
				wStr2 = "marc:relators:";
				CodeUtil_Relators rel = new CodeUtil_Relators();
				String rel_str;
				try {
					rel_str = parser.nextText();
				} catch (Exception e){
					rel_str = "";
				}
				wStr2 += rel.changeCodeToString(rel_str);
			} else if(scheme.equals("marc:relators")) {
				wStr2 = "marc:relators:";
				CodeUtil_Relators rel = new CodeUtil_Relators();
				String rel_str;
				try {
					rel_str = parser.nextText();
				} catch (Exception e){
					rel_str = "";
				}
				wStr2 += rel.changeCodeToString(rel_str);
			} else {
				item.setElementSubName(scheme);
				try {
					wStr = parser.nextText();
					if(wStr == null) {
						wStr = "";
					}
				} catch (Exception e) {
					wStr = "";
				}
				wStr2 += wStr;
			}
			item.setData(wStr2);
			mDbUtil.ins_BiblioInfo01(mSqldb, item);
		} else {
			judeg = false;
		}

		return(judeg);
	}



}
