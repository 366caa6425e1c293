/*
 * Merges the XHTML entries of an EPUB package manifest into the table of contents list given to
 * the constructor. An item start tag with media type application/xhtml+xml becomes a pending
 * Item_Contents titled with its id and pointing to its href; its end tag puts that item in place
 * of the list entry with the same title.
 */
package jp.selleza.himawari.ePubView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParser;

public class ParseOpfManifestXml extends ParseEpubXml
{
//----------------------------------------------------------------------------
	/**
	* コンストラクタ
	* @param	items 目次情報リスト
	*/
	ParseOpfManifestXml(ArrayList<Item_Contents> items){
		super(items);
		this.mVGL = ViewGlobal.getInstance();
	}

	//------------------------------------------------
	/**
	 * 開始タグから内部使用関数を使用する
	 * @param	parser パーサー
	 */
	void parseStartTag(XmlPullParser parser){

		final String strTagName = parser.getName();	// タグ名

		// itemエレメントの場合状態を登録する
		if ( strTagName.equals("item") ){
			// media-typeがapplication/xhtml+xmlのものだけ処理する
			String str_attr;
			try{
				// An item without a media-type attribute ends in the catch and is skipped;
				// toLowerCase makes the comparison below case-insensitive.
				str_attr = parser.getAttributeValue(null, "media-type").toLowerCase();
			}catch(Exception e){
				this.mCurrentItem = null;
				return;
			}

			if (!str_attr.equals("application/xhtml+xml")) {
				this.mCurrentItem = null;
			}
			else{
				this.mCurrentItem = new Item_Contents();
				this.mCurrentItem.setTitle(parser.getAttributeValue(null, "id"));
				this.mCurrentItem.setFile(parser.getAttributeValue(null, "href"));
			}
		}
	}
	
	//------------------------------------------------
	/**
	 * 終了タグから内部使用関数を使用する
	 * @param	parser パーサー
	 */
	void parseEndTag(XmlPullParser parser)
	{
		final String strTagName = parser.getName();	// タグ名

		if (this.mItemContents != null) {
		// itemエレメントの場合状態を更新する
			if ( strTagName.equals("item") && (this.mCurrentItem != null)) {
				//既にSpineで登録済みのファイルはオフセット-1として上書きして
				// タイトルからコントロールに合わせる
				for (int i=0; i<this.mItemContents.size(); i++) {
					final Item_Contents item = this.mItemContents.get(i);
					if (this.mCurrentItem.getTitle().equals(item.getTitle())) {

						//タイトルの余分な拡張子を省略
						Pattern p = Pattern.compile("[.]x?html");
						Matcher m = p.matcher(this.mCurrentItem.getTitle());
						this.mCurrentItem.setTitle(m.replaceAll(""));

						this.mCurrentItem.setLevel(-1);
						this.mCurrentItem.setSpreadFlg(item.getSpreadFlg());
						this.mCurrentItem.setSpreadNo(item.getSpreadNo());

						this.mItemContents.set(i, this.mCurrentItem);
						return;
					}
				}
				return;
			}
		}
	}
	
}
