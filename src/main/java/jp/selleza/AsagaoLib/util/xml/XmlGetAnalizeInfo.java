package jp.selleza.AsagaoLib.util.xml;

import java.io.IOException;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_File;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlGetAnalizeInfo extends XmlParserUtil {

	//解析バージョン
	private int mAnalizeVer;
	//オリジナルXHTMLファイル情報
	private ArrayList<Item_File> mXhtmlInfo;
	//ファイル情報
	private Item_File mItem;
	//HFModeが1かどうか
	private boolean mHFRendMode;
	//HFModeが2かどうか
	private boolean mHFJBCompatible;

	public XmlGetAnalizeInfo(){
		mAnalizeVer = 0;
		mXhtmlInfo = new ArrayList<Item_File>();
		mItem = null;
		mHFRendMode = false;
		mHFJBCompatible = false;
	}

	/**
	 *
	 * @return mAnalizeVer 解析バージョン情報
	 */
	public int getAnalizeVer() {
		return mAnalizeVer;
	}

	/**
	 *
	 * @return mXhtmlInfo XHTMLファイル情報
	 */
	public ArrayList<Item_File> getXhtmlInfo() {
		return mXhtmlInfo;
	}

	/**
	 *
	 * @return HFModeが1かどうか
	 */
	public boolean getHFRendMode() {
		return mHFRendMode;
	}

	/**
	 *
	 * @return HFModeが2かどうか
	 */
	public boolean getHFJBCompatible() {
		return mHFJBCompatible;
	}

	/*
	 * 解析開始タグ
	 */
	@Override
	void parseStartTag(XmlPullParser parser) {
		String tag = parser.getName();

		//解析バージョン
		if(tag.equals("version")){
			try {
				// A non-numeric or unreadable version leaves the earlier value, 0 by default.
				mAnalizeVer = Integer.valueOf(parser.nextText());
			} catch (NumberFormatException | XmlPullParserException | IOException e) {}
		}
		//HFModeの値
		if(tag.equals("HFMode")){
			int mode = 0;
			try {
				mode = Integer.valueOf(parser.nextText());
			} catch (NumberFormatException | XmlPullParserException | IOException e) {}
			// Flags are only set, never cleared, so once HFMode 1 or 2 appears its flag stays
			// true.
			if(mode == 1){
				mHFRendMode = true;
			}
			if(mode == 2){
				mHFJBCompatible = true;
			}
		}
		//ドキュメント情報（ファイル名, 更新日時）
		if(tag.equals("doc")){
			mItem = new Item_File();
			try {
				String name = parser.getAttributeValue(null, "src");
				// A doc with no src leaves mItem null, and nothing is added at its end tag.
				if(name == null){
					mItem = null;
					return;
				}
				mItem.setFileName(name);
			} catch (Exception e) {}

			try {
				String str = parser.getAttributeValue(null, "date");
				if(str == null){
					return;
				}
				// date must be a whole number; when parsing fails the name is kept without a date.
				mItem.setFileDate(Long.valueOf(str));
			} catch (Exception e) {}
		}
	}

	/*
	 * 解析終了タグ
	 */
	@Override
	void parseEndTag(XmlPullParser parser) {

		//ドキュメント情報の終了タグでファイル情報を取得する.
		if(parser.getName().equals("doc")){
			// Each doc end tag adds mItem, unless the doc opened without a src attribute.
			if(mItem != null){
				mXhtmlInfo.add(mItem);
			}
		}
	}
}
