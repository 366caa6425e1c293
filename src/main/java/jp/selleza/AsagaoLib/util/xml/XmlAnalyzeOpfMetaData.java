/*
 * Copies the book-level values of an OPF metadata block into one Item_EpubMetaData. It reads the
 * text of title, creator and date, and for meta elements with a property it reads layout,
 * orientation and spread (added through addFixedFlg), the active class and the flow value (set
 * through setFlowFlg). Each value is read with nextText, which consumes the element's text and
 * leaves the parser on its end tag. The closing metadata tag raises the inherited end flag.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.IOException;

import jp.selleza.AsagaoLib.Com;
import jp.selleza.AsagaoLib.util.Item_EpubMetaData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnalyzeOpfMetaData extends XmlParserUtil {

	/**
	 * Never null once constructed, because the constructor falls back to a new instance, so
	 * getEpubMetaData always returns an object.
	 */
	private Item_EpubMetaData mMetaData;

	/**
	 * アクセスするためのメソッド
	 * 
	 * @return mMetaData
	 */
	public Item_EpubMetaData getEpubMetaData() {
		return mMetaData;
	}

	public XmlAnalyzeOpfMetaData(Item_EpubMetaData metaData) {
		// A caller may pass an existing object to add values to it; null starts from an empty one.
		if(metaData == null){
			mMetaData = new Item_EpubMetaData();
		}
		else{
			mMetaData = metaData;
		}
	}
	
	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド
	 * metadata要素中のtitle, creator, date, meta要素を取り出す
	 * @param mPullParser
	 */
	@Override
	void parseStartTag(XmlPullParser mPullParser) {
		
		String name = mPullParser.getName(); 

		// タイトル取得
		if(name.equals("title")){
			String text;
			// If the element holds child elements or reading fails, nextText throws; the stack
			// trace is printed and the stored title is left untouched.
			try {
				text = mPullParser.nextText();
				mMetaData.setTitle(text);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// 著作者登録
		else if((name.equals("creator"))){
			String text;
			try {
				text = mPullParser.nextText();
				mMetaData.setCreator(text);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// 出版年月登録
		else if((name.equals("date"))){
			String text;
			try {
				text = mPullParser.nextText();
				mMetaData.setPubDate(text);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		else if((name.equals("meta"))){
			String prop = mPullParser.getAttributeValue(null, "property");
			// Only meta elements carrying a property attribute are read; any other meta returns
			// here.
			if(prop == null){
				return;
			}
			else{
				// text取得
				String text;
				// Layout values other than reflowable and pre-paginated add no flag.
				if(prop.equals("rendition:layout")){
					try {
						text = mPullParser.nextText();
						if(text == null){
							return;
						}
						else{
							if(text.equals("reflowable")){
								// Reflowable passes 0 and so adds no bit; it goes through
								// addFixedFlg like the other branches.
								mMetaData.addFixedFlg(Com.FIXED_FALSE);
							}
							else if(text.equals("pre-paginated")){
								mMetaData.addFixedFlg(Com.FIXED_TRUE);
							}
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				else if(prop.equals("rendition:orientation")){
					try {
						text = mPullParser.nextText();
						if(text == null){
							return;
						}
						else{
							// Any orientation other than landscape or portrait, including auto or
							// an unknown word, adds the auto orientation flag.
							if(text.equals("landscape")){
								mMetaData.addFixedFlg(Com.FIXED_ORIENTATION_LANDSCAPE);
							}
							else if(text.equals("portrait")){
								mMetaData.addFixedFlg(Com.FIXED_ORIENTATION_PORTRAIT);
							}
							else{
								mMetaData.addFixedFlg(Com.FIXED_ORIENTATION_AUTO);
							}
						}
					} catch (XmlPullParserException e) {
						// Unlike the title, creator and date branches, a parse failure in these
						// meta branches returns silently with nothing recorded.
						return;
					} catch (IOException e) {
						return;
					} 

				}
				else if(prop.equals("rendition:spread")){
					try {
						text = mPullParser.nextText();
						if(text == null){
							return;
						}
						else{
							// Spread values that match none of the four named words fall back to
							// the auto spread flag.
							if(text.equals("none")){
								mMetaData.addFixedFlg(Com.FIXED_SPREAD_NONE);
							}
							else if(text.equals("landscape")){
								mMetaData.addFixedFlg(Com.FIXED_SPREAD_LANDSCAPE);
							}
							else if(text.equals("portrait")){
								mMetaData.addFixedFlg(Com.FIXED_SPREAD_PORTRAIT);
							}
							else if(text.equals("both")){
								mMetaData.addFixedFlg(Com.FIXED_SPREAD_BOTH);
							}
							else{
								mMetaData.addFixedFlg(Com.FIXED_SPREAD_AUTO);
							}
						}
					} catch (XmlPullParserException e) {
						return;
					} catch (IOException e) {
						return;
					} 
				}
				else if(prop.equals("media:active-class")){
					try {
						text = mPullParser.nextText();
						if(text == null){
							return;
						}
						else{
							// The active class text is stored exactly as read, with no check of
							// its form.
							mMetaData.setActiveClass(text);
						}
					} catch (XmlPullParserException e) {
						return;
					} catch (IOException e) {
						return;
					} 
				}
				else if(prop.equals("rendition:flow")){
					try {
						text = mPullParser.nextText();
						if(text == null){
							return;
						}
						else{
							// Flow goes through setFlowFlg rather than addFixedFlg; anything other
							// than the three named values, auto included, maps to the auto flow.
							if(text.equals("paginated")){
								mMetaData.setFlowFlg(Com.REND_FLOW_PAGINATED);
							}
							else if(text.equals("scrolled-continuous")){
								mMetaData.setFlowFlg(Com.REND_FLOW_SCROLLED_CONTINUOUS);
							}
							else if(text.equals("scrolled-doc")){
								mMetaData.setFlowFlg(Com.REND_FLOW_SCROLLED_DOC);
							}
							// "auto"
							else{
								mMetaData.setFlowFlg(Com.REND_FLOW_AUTO);
							}
						}
					} catch (XmlPullParserException e) {
						return;
					} catch (IOException e) {
						return;
					} 
				}
			}
		}
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド
	 * metadata要素の終了位置検出で終わる
	 * 
	 * @param mPullParser
	 */
	@Override
	void parseEndTag(XmlPullParser mPullParser) {
		
		String name = mPullParser.getName(); 
		// Only the closing metadata tag raises mEndFlg; end events without a name and all other
		// end tags are ignored.
		if(name != null && name.equals("metadata")){
			mEndFlg = true;
		}
	}
}
