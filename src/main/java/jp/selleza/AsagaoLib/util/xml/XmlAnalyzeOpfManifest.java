/*
 * Fills in manifest details for the entries a spine pass put in the shared list. Each item start
 * tag with a supported media type builds a candidate, and its end tag swaps that candidate into
 * the list slot whose title equals the item id. SMIL items are kept aside, and getItemContents
 * links them to content items by the media-overlay id, so it must be called after parsing ends.
 * Deferring the link lets SMIL items appear before or after the items that point to them.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.util.Item_Contents;

import org.xmlpull.v1.XmlPullParser;

public class XmlAnalyzeOpfManifest extends XmlParserUtil {

	// この解析対象となっているxmlのタグの中に値が格納される配列
	private ArrayList<Item_Contents> mItemContents;
	// 現在読み込み中のitem要素を保持する
	private Item_Contents mCurrentItem;
	// smilファイルの有無
	private boolean mSmileFlg;
	// smile
	private ArrayList<Item_Contents> mSmileList;

	/**
	 * The caller's list is kept and changed in place, while the SMIL list and flag start empty.
	 */
	public XmlAnalyzeOpfManifest(ArrayList<Item_Contents> itemContents) {
		mItemContents = itemContents;
		mSmileList = new ArrayList<Item_Contents>();
		mSmileFlg = false;
	}

	/**
	 * アクセスするためのメソッド
	 * 
	 * @return mItemContents
	 */
	public ArrayList<Item_Contents> getItemContents() {
		// Without any SMIL item the list is returned as parsed, with no linking pass.
		if(mSmileFlg==false){
			return mItemContents;
		}
		
		// Each SMIL item gives its href only to the first content item whose media-overlay value
		// equals its id: a SMIL id "s1" with href "c1.smil" sets that src on the first item
		// carrying media-overlay "s1", and later such items are not changed.
		for (int i = 0; i < mSmileList.size(); i++){
			Item_Contents smilItem = mSmileList.get(i);
			String smileId = smilItem.getSmileId();
			
			for (int j = 0; j < mItemContents.size(); j++){
				Item_Contents currentItem = mItemContents.get(j);
				String mediaOverlay = currentItem.getSmileId();
				if (smileId.equals(mediaOverlay)){
					currentItem.setSmileSrc(smilItem.getSmileSrc());
					mItemContents.set(j, currentItem);
					break;
				} 
			}
		}
		return mItemContents;
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド item要素の中に格納したい値が
	 * 属性として存在するため、開始タグで属性を取り出す
	 * 
	 * @param mPullParser
	 */
	@Override
	void parseStartTag(XmlPullParser mPullParser) {
		String name = mPullParser.getName(); 
		if(name.equals("item")){
			// itemタグの場合
			String mediatype = null;
			// A missing media-type makes getAttributeValue return null, so toLowerCase throws; the
			// catch clears the candidate so the matching end tag changes nothing.
			try{
				mediatype = mPullParser.getAttributeValue(null, "media-type").toLowerCase();
			}catch(Exception e){
				mCurrentItem = null;
				return;
			}
			//check media type
			if(mediatype.equals("application/smil+xml")){
				mSmileFlg = true;
				Item_Contents tItem = new Item_Contents();
				tItem.setSmileId(mPullParser.getAttributeValue(null, "id"));
				tItem.setSmileSrc(mPullParser.getAttributeValue(null, "href"));
				mSmileList.add(tItem);
			}
			else if(mediatype.equals("application/xhtml+xml")
				|| mediatype.equals("image/jpeg")
				|| mediatype.equals("image/png")
				|| mediatype.equals("image/svg+xml")){
				mCurrentItem = new Item_Contents();

				// id属性をtitleとして取り出す
				String titleText = mPullParser.getAttributeValue(null, "id");
				mCurrentItem.setTitle(titleText);
				// href属性をファイル名として取り出す
				String fileText = mPullParser.getAttributeValue(null, "href");
				mCurrentItem.setFile(fileText);
				// epub3のmedia-overlay属性
				mCurrentItem.setSmileId(mPullParser.getAttributeValue(null, "media-overlay"));
			}
			else{
				mCurrentItem = null;
			}
		}
	}

	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド 開始タグから作成されたmCurrentItemを
	 * 閉じタグ時点でmItemContentsと比較し、タイトルが一致する要素を置き換える
	 * 
	 * @param mPullParser
	 */
	@Override
	void parseEndTag(XmlPullParser mPullParser) {
		String name = mPullParser.getName(); 
		// Tags other than item and items with no candidate are skipped here, and so is everything
		// when the list is null.
		if (mItemContents == null || !name.equals("item")
				|| mCurrentItem == null){
			return;
		}
		// 現在読み込み対象となっているitemを取り出す
		// 一致するものが見つかったら見開き情報を引き継いで置き換える
		for (int i = 0; i < mItemContents.size(); i++) {
			Item_Contents item = mItemContents.get(i);
			// Matching uses the id before any stripping, and only the first slot with that title
			// is replaced.
			if (mCurrentItem.getTitle().equals(item.getTitle())) {
				// タイトルの.html, .xhtmlを削除
				Pattern mPattern = Pattern.compile("[.]x?html");
				Matcher mMatcher = mPattern.matcher(mCurrentItem.getTitle());
				mCurrentItem.setTitle(mMatcher.replaceAll(""));
				mCurrentItem.setLevel(-1);
				// The list number, spread and flow values were computed by the spine pass and
				// would be lost when the entry is replaced, so they are copied over first.
				mCurrentItem.setListNo(item.getListNo());
				mCurrentItem.setSpreadFlg(item.getSpreadFlg());
				mCurrentItem.setSpreadNo(item.getSpreadNo());
				mCurrentItem.setEpubFlowFlg(item.getEpubFlowFlg());
				mItemContents.set(i, mCurrentItem);
				break;
			}
		}
	}
}
