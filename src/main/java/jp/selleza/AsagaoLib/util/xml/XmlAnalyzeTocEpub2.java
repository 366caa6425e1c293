/*
 * Builds a flat, ordered table of contents from an NCX navMap, and only navPoints whose content
 * file was set are added. Levels are measured from the depth of the first navPoint, and each entry
 * gets the index of its file in the spine list passed in. An entry is added when a nested navPoint
 * opens inside it or at its own end tag, whichever comes first, and mNavPointClose stops it from
 * being added twice.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.IOException;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_Contents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnalyzeTocEpub2 extends XmlParserUtil {

	private ArrayList<Item_Contents> mSpineItems;
	private ArrayList<Item_Contents> mItemContents;

	private Item_Contents mCurrentItem;
	private int mOrgLevel;
	private boolean mNavPointClose;
	private int mActListNo;

	/**
	 *
	 * @return mItemContents Item_Contents info
	 */
	public ArrayList<Item_Contents> getItemContents() {
		return mItemContents;
	}

	/**
	 * コンストラクタ
	 *
	 * @param items
	 *
	 */
	public XmlAnalyzeTocEpub2(ArrayList<Item_Contents> items) {
		mSpineItems = items;
		mItemContents = new ArrayList<Item_Contents>();
		mOrgLevel = -1;
		mNavPointClose = false;
		mActListNo = 0;
	}

	@Override
	void parseStartTag(XmlPullParser parser) {
		String tag = parser.getName();
		if (tag.equals("docTitle")) {

		} else if (tag.equals("navPoint")) {

			if (mOrgLevel == -1) {
				mOrgLevel = parser.getDepth();
			}

			if(mOrgLevel != parser.getDepth() && mCurrentItem != null){
				if(mCurrentItem.getFile() == null){
					mCurrentItem.setLevel(parser.getDepth() - mOrgLevel);
					mNavPointClose = false;
				}else{
					if(!mNavPointClose){
						mActListNo = getListNo(mCurrentItem.getFile());
						mCurrentItem.setListNo(mActListNo);
						mItemContents.add(mCurrentItem);
						mCurrentItem = new Item_Contents();
						mCurrentItem.setLevel(parser.getDepth() - mOrgLevel);
					}
					mNavPointClose = false;
				}
			}else{
				mCurrentItem = new Item_Contents();
				mCurrentItem.setLevel(parser.getDepth() - mOrgLevel);
				mNavPointClose = false;
			}
		} else if (tag.equals("text") && mCurrentItem != null) {
			String text = "";
			int depth = parser.getDepth() - mOrgLevel;
			// The text tag sits two levels below its navPoint (navLabel, then text). A top-level
			// title therefore has depth 2 and no indent, and a child at depth 3 gets one
			// full-width space.
			for (int i = 2; i < depth; i++) {
				text = "　" + text;
			}
			try {
				mCurrentItem.setTitle(text + parser.nextText());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (tag.equals("content") && mCurrentItem != null) {
			// The first attribute is taken as the file path, whatever its name.
			mCurrentItem.setFile(parser.getAttributeValue(0));
		}
	}

	@Override
	void parseEndTag(XmlPullParser parser) {

		// 解析終了タグがnavPointだった場合、contentの書き込みを終了
		if (parser.getName().equals("navPoint")) {
			if(mCurrentItem != null && !mNavPointClose ){
				mNavPointClose = true;
				if(mCurrentItem.getFile() != null){
					mActListNo = getListNo(mCurrentItem.getFile());
					mCurrentItem.setListNo(mActListNo);
					mItemContents.add(mCurrentItem);
					mCurrentItem = null;
				}
			}

		}
	}

	/**
	 * The fragment after '#' is ignored when matching spine files. With no match, the previous
	 * entry's index is reused, so an unknown file lands beside its predecessor.
	 */
	private int getListNo(String uriText) {
		String[] uri = uriText.split("[#]");
		for (int i = 0; i < mSpineItems.size(); i++) {
			if (mSpineItems.get(i).getFile().equals(uri[0])) {
				return i;
			}
		}
		return mActListNo;
	}
}
