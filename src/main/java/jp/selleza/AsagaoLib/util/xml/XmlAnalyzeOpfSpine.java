/*
 * Walks a whole OPF document and turns its spine into a numbered page plan. The package version
 * picks the EPUB version code stored in ComGlobal, which later branches read. Metadata gives
 * language and title to EpubGlobal, manifest items give the nav or NCX href, and the spine tag
 * sets the page direction. Each linear itemref becomes an Item_Contents appended to the shared
 * list with a list number, a spread flag and a spread page number. mPageNo, mBreakFlg and
 * mSpreadFlg carry over from one itemref to the next, so itemrefs must be handled in spine order
 * after the spine tag.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.Com;
import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.EpubGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnalyzeOpfSpine extends XmlParserUtil {

	// 読み取り対象となっているxmlの内容が格納される領域
	private ArrayList<Item_Contents> mItemContents;
	// 現在読み込み中のitemref要素を保持する
	private Item_Contents mCurrentItem;
	// mCurrentItem.setListNo()で使用
	private int mNcxInt;
	// ncxファイルの名前を保持する
	private String ncxFile;
	// nav文書があるか否か
	private boolean mNavFlg;
	// metadata要素内を解析中か否か
	private boolean mMetadataFlg;
	private ComGlobal mGL;
	private EpubGlobal mEGL;
	// 現在のページ番号、パース中表示位置設定に必要
	private int mPageNo;
	// 改ページ制御フラグ
	private boolean mBreakFlg;
	// 見開きフラグ
	private int mSpreadFlg;

	public ArrayList<Item_Contents> getItemContents() {
		return mItemContents;
	}
	
	public XmlAnalyzeOpfSpine(ArrayList<Item_Contents> itemContents) {
		mItemContents = itemContents;
		ncxFile = null;
		mNcxInt = 0;
		mMetadataFlg = false;
		mGL = ComGlobal.getInstance();
		mEGL = EpubGlobal.getInstance();
		mPageNo = 0;
		// mBreakFlg starts true, so a first single-page itemref is numbered 1, while a first
		// unplaced itemref in left-to-right order takes number 0 as a right page.
		mBreakFlg = true;
		mSpreadFlg = 0;
		mNavFlg = false;
	}
	
	public String getNcxFile(){
		return ncxFile;
	}
	
	@Override
	void parseStartTag(XmlPullParser mPullParser) {
		String name = mPullParser.getName(); 
		String text;
		if(name.equals("package")){
			// The version is split as major.minor.release, and parts that are missing or not
			// numbers keep 1, 0 and 0: "3.0.1" gives 3, 0, 1 and "3" gives 3, 0, 0. A missing
			// version attribute leaves the stored code unchanged.
			String verStr = mPullParser.getAttributeValue(null, "version");
			if(verStr != null){
				String verno[] = verStr.split("[.]");
				int majorVer = 1;
				int minorVer = 0;
				int releaseVer = 0;
				try{
					majorVer = Integer.valueOf(verno[0]);
				}catch(Exception e){}
				if(verno.length > 1){
					try{
						minorVer = Integer.valueOf(verno[1]);
					}catch(Exception e){}
				}
				if(verno.length > 2){
					try{
						releaseVer = Integer.valueOf(verno[2]);
					}catch(Exception e){}
				}
				// Major 3 gives code 3, or 4 when minor or release is non-zero and getEpub301Use
				// is on, so "3.0.1" and "3.1" give 4 and "3.0" gives 3. Major 2 and every other
				// major give 1.
				switch(majorVer){
					case 3:
						if((minorVer != 0 || releaseVer != 0) && mGL.getEpub301Use()){
							mGL.setEpubVer(4);
						}
						else{
							mGL.setEpubVer(3);
						}
						break;
					case 2:
					default:
						mGL.setEpubVer(1);
						break;
				}
			}
		}
		else{
			// The flag is cleared by the metadata end tag, so language is only read inside
			// metadata.
			if(name.equals("metadata")){
				mMetadataFlg = true;
			}
			if(mMetadataFlg){
				// metaタグ
				if((name.equals("meta"))){
					String prop = mPullParser.getAttributeValue(null, "property");
					if(prop == null){
						return;
					}
				}
				// language 
				if((name.equals("language"))){
					// On a parse error the text stays the new empty String and is still passed to
					// setLanguage.
					text = new String();
					try {
						text = mPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mEGL.setLanguage(text);
					return;
				}
			}
			// 開始タグからタイトルを取得する
			if(name.equals("title")){
				text = new String();
				try {
					text = mPullParser.nextText();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mEGL.setCurrentTitle(text);
				return;
			}
			
			/* item 目次取得 */
			else if(name.equals("item")){
				// For code 1 an NCX media type is taken, with an item whose id is "ncx" as the
				// fallback. For codes 3 and 4 the nav item wins, and NCX lookups run only until a
				// nav item has been seen; a nav item found later overwrites an NCX href already
				// stored.
				switch(mGL.getEpubVer()){
				case 1:
					text = mPullParser.getAttributeValue(null, "media-type");
					// 各種項目を取得する
					if((text != null) && text.equals("application/x-dtbncx+xml")){
						ncxFile = mPullParser.getAttributeValue(null, "href");
						return;
					}
					// ncxファイルが取得できて無い場合の処理
					text = mPullParser.getAttributeValue(null, "id");
					if((text != null) && text.equals("ncx")){
						ncxFile = mPullParser.getAttributeValue(null, "href");
						return;
					}
					break;
				case 2:
				case 3:
				case 4:
					text = mPullParser.getAttributeValue(null, "properties");
					// epub3目次取得
					if((text != null) && text.equals("nav")){
						ncxFile = mPullParser.getAttributeValue(null, "href");
						mNavFlg = true;
						return;
					}
					// nav文書が無い場合を考慮
					text = mPullParser.getAttributeValue(null, "media-type");
					// 各種項目を取得する
					if((text != null) && mNavFlg == false && text.equals("application/x-dtbncx+xml")){
						ncxFile = mPullParser.getAttributeValue(null, "href");
						return;
					}
					// ncxファイルが取得できて無い場合の処理
					text = mPullParser.getAttributeValue(null, "id");
					if((text != null) 
							&& mNavFlg == false
							&& text.equals("ncx")
							&& ncxFile == null){
						ncxFile = mPullParser.getAttributeValue(null, "href");
						return;
					}
					break;
				default:
					break;
				}
			}
			// spineのページ送り方向を取得する
			else if(name.equals("spine") && (mGL.getEpubVer() >= 2)){
				// Direction becomes 1 only for "rtl" when the lowest bit of getFixedFlg is set or
				// vertical mode is on; every other case, a missing attribute included, stores 0.
				// For version code 1 this tag is skipped and the direction is left as it was.
				String ppdStr = mPullParser.getAttributeValue(null, "page-progression-direction");
				// 固定レイアウトまたは縦書きの場合
				if((ppdStr != null) && (((mGL.getFixedFlg() & 1) != 0) || checkVerticalMode())){
					if(ppdStr.equals("rtl")){
						mEGL.setPageDirection(1);
					}
					else{
						mEGL.setPageDirection(0);
					}
				}
				else{
					mEGL.setPageDirection(0);
				}
			}
			// itemrefタグ
			else if(name.equals("itemref")){
				parseSpineItemref(mPullParser);
			}
		}
	}
	
	
	/**
	 * XmlParserUtilから継承されたメソッドのオーバーライド
	 * @param mPullParser
	 */
	@Override
	void parseEndTag(XmlPullParser mPullParser) {
		
		String name = mPullParser.getName();
		// Leaving metadata stops the language capture in parseStartTag.
		if(name.equals("metadata")){
			mMetadataFlg = false;
		}
		
		// itemrefタグの終了位置検出
		if(name.equals("itemref")){
			// A null item means the itemref was non-linear or had no idref; it is dropped without
			// using a list number, so the kept items are numbered consecutively 0, 1, 2.
			if(mCurrentItem == null){
				return;
			}
			mCurrentItem.setListNo(mNcxInt); 
			// 見開きなし、強制単一化の場合
			if(((mGL.getFixedFlg() & 1) == 0 && (mSpreadFlg & 0x100000) == 0)
				|| (((mGL.getFixedFlg() & 1) > 0) && (mSpreadFlg & 0x10000) > 0)){
				// A pending spread is stepped past first: with mPageNo 3 and mBreakFlg true, the
				// item gets 4 and mPageNo becomes 5.
				if(mBreakFlg){
					mPageNo++;
					mBreakFlg = false;
				}
				mSpreadFlg = 0;
				mCurrentItem.setSpreadFlg(mSpreadFlg);
				mCurrentItem.setSpreadNo(mPageNo);
				mPageNo++;
			}
			else{
				setPageNatedParam();
			}
			// Clearing mSpreadFlg keeps one itemref's properties from reaching the next.
			mSpreadFlg = 0;
			mItemContents.add(mCurrentItem);
			++mNcxInt;
		}
	}

	/**
	 * spine内のitemref要素を解析する
	 * @param mPullParser
	 */
	private void parseSpineItemref(XmlPullParser mPullParser) {
		// Linear is checked only for version codes 2 and up; any value other than exactly "yes",
		// such as "no", drops the itemref.
		if(mGL.getEpubVer() >= 2){
			// linear属性が存在しない場合はyesとして扱う
			String linearStr = mPullParser.getAttributeValue(null, "linear");
			// 目次に載せない判定の場合nullをセット
			if((linearStr != null) && (linearStr.equals("yes") == false)){
				mCurrentItem = null;
				return;
			}
		}
		// idref属性取得
		String idrefStr = mPullParser.getAttributeValue(null, "idref");
		if(idrefStr == null){
			mCurrentItem = null;
		}
		else if(idrefStr.length() == 0){
			mCurrentItem = null;
		}
		else{
			// Only one leading slash is removed, so "/p01" becomes "p01".
			if(idrefStr.substring(0, 1).equals("/")){
				idrefStr = idrefStr.substring(1);
			}
			mCurrentItem = new Item_Contents();
			// idref属性をtitleとして設定する
			mCurrentItem.setTitle(idrefStr);
			// idref属性をファイル名として設定する
			mCurrentItem.setFile(idrefStr);
			mCurrentItem.setLevel(-1);
			// epub3のmetadataから設定する
			if(mGL.getEpubVer() >= 4){
				mCurrentItem.setEpubFlowFlg(mEGL.getEpubMetaData().getFlowFlg());
			}
			else{
				mCurrentItem.setEpubFlowFlg(0);
			}
			// epub2以下の場合、properties属性なし。
			if(mGL.getEpubVer() > 1){
				String prop = mPullParser.getAttributeValue(null, "properties");
				if(prop != null){
					// epub3表示設定
					if(mGL.getEpubVer() >= 4){
						parseSpineItemrefProperties301(prop);
					}
					else{
						parseSpineItemrefProperties(prop);
					}
				}
			}
		}
	}


	/**
	 * Tests the properties string by substring search, so tokens may sit anywhere in it. The
	 * spread checks run left, right, center, so when several appear the last match wins and center
	 * beats both. Center also sets mBreakFlg, so the center page starts on a new number, and the
	 * layout bits are ORed onto whichever spread value was chosen.
	 */
	private void parseSpineItemrefProperties(String prop) {
		Pattern mPattern1 = Pattern.compile("page-spread-left");
		Matcher mMatcher1 = mPattern1.matcher(prop);
		if(mMatcher1.find()){
			mSpreadFlg = Com.PAGESPREAD_LEFT;
		}
		Pattern mPattern2 = Pattern.compile("page-spread-right");
		Matcher mMatcher2 = mPattern2.matcher(prop);
		if(mMatcher2.find()){
			mSpreadFlg = Com.PAGESPREAD_RIGHT;
		}
		Pattern mPattern3 = Pattern.compile("page-spread-center");
		Matcher mMatcher3 = mPattern3.matcher(prop);
		if(mMatcher3.find()){
			mSpreadFlg = Com.PAGESPREAD_CENTER;
			mBreakFlg = true;
		}
		// EPUB3, rendition:layoutプロパティによる描画形態取得
		Pattern mPattern4 = Pattern.compile("rendition:layout-reflowable");
		Matcher mMatcher4 = mPattern4.matcher(prop);
		if(mMatcher4.find()){
			mSpreadFlg |= Com.PAGESPREAD_REFLOWABLE;
		}
		Pattern mPattern5 = Pattern.compile("rendition:layout-pre-paginated");
		Matcher mMatcher5 = mPattern5.matcher(prop);
		if(mMatcher5.find()){
			mSpreadFlg |= Com.PAGESPREAD_PAGENATED;
		}
	}
	
	/**
	 * Runs the shared spread and layout checks, then the flow tokens in the order paginated,
	 * scrolled-continuous, scrolled-doc, auto, so the last token present sets the item's flow.
	 */
	private void parseSpineItemrefProperties301(String prop) {
		// properties属性の解析
		parseSpineItemrefProperties(prop);
		
		// EPUB3, rendition:flowプロパティによるスクロールモード抽出
		Pattern mPattern10 = Pattern.compile("rendition:flow-paginated");
		Matcher mMatcher10 = mPattern10.matcher(prop);
		if(mMatcher10.find()){
			mCurrentItem.setEpubFlowFlg(Com.REND_FLOW_PAGINATED);
		}
		Pattern mPattern11 = Pattern.compile("rendition:flow-scrolled-continuous");
		Matcher mMatcher11 = mPattern11.matcher(prop);
		if(mMatcher11.find()){
			mCurrentItem.setEpubFlowFlg(Com.REND_FLOW_SCROLLED_CONTINUOUS);
		}
		Pattern mPattern12 = Pattern.compile("rendition:flow-scrolled-doc");
		Matcher mMatcher12 = mPattern12.matcher(prop);
		if(mMatcher12.find()){
			mCurrentItem.setEpubFlowFlg(Com.REND_FLOW_SCROLLED_DOC);
		}
		Pattern mPattern13 = Pattern.compile("rendition:flow-auto");
		Matcher mMatcher13 = mPattern13.matcher(prop);
		if(mMatcher13.find()){
			// auto
			mCurrentItem.setEpubFlowFlg(Com.REND_FLOW_AUTO);
		}
	}

	/**
	 * Picks the spread slot for an item that may share a spread. The first three checks give the
	 * item a spread number of its own with flag 0x111; the rest place it as a left page (0x01) or
	 * a right page (0x08) on mPageNo.
	 */
	private void setPageNatedParam() {
		// リフロー本でpre-paginated指定の場合
		if(mGL.getFixedFlg() == 0 && (mSpreadFlg & 0x100000) > 0){
			mCurrentItem.setSpreadFlg(0x111);
			mCurrentItem.setSpreadNo(mPageNo);
			++mPageNo;
		}
		// orientation:landscape指定の場合
		else if((mGL.getFixedFlg() & 0x10) > 0){
			mCurrentItem.setSpreadFlg(0x111);
			mCurrentItem.setSpreadNo(mPageNo);
			++mPageNo;
		}
		// spread:none指定の場合
		else if((mGL.getFixedFlg() & 0x1000000) > 0){
			mCurrentItem.setSpreadFlg(0x111);
			mCurrentItem.setSpreadNo(mPageNo);
			++mPageNo;
		}
		// center これ前までに使ったか否か
		else if((mSpreadFlg & 0x111) == 0x111){
			if(mBreakFlg){
				++mPageNo;
				mBreakFlg = false;
			}
			mCurrentItem.setSpreadFlg(0x111);
			mCurrentItem.setSpreadNo(mPageNo);
			++mPageNo;
		}
		// left しかしbreakFlgは関係ない単独ページ
		else if((mSpreadFlg & 0x01) > 0){
			mCurrentItem.setSpreadFlg(0x01);
			if(mEGL.getPageDirection() == 0){
				if(mBreakFlg){
					++mPageNo;
				}
				mCurrentItem.setSpreadNo(mPageNo);
				mBreakFlg = true;
			}
			else{
				mCurrentItem.setSpreadNo(mPageNo);
				mBreakFlg = false;
				++mPageNo;
			}
		}
		// right しかしbreakFlgは関係ない単独ページ
		else if((mSpreadFlg & 0x08) >0){
			mCurrentItem.setSpreadFlg(0x08);
			if(mEGL.getPageDirection() == 1){
				if(mBreakFlg){
					++mPageNo;
				}
				mCurrentItem.setSpreadNo(mPageNo);
				mBreakFlg = true;
			}
			else{
				mCurrentItem.setSpreadNo(mPageNo);
				mBreakFlg = false;
				++mPageNo;
			}
		}
		// 指定なし
		else{
			// 左から右へ送る場合
			if(mEGL.getPageDirection() == 0){
				// 見開きが継続していないなら、左ページとして使う
				if(!mBreakFlg){
					mCurrentItem.setSpreadFlg(0x01);
					mCurrentItem.setSpreadNo(mPageNo);
					mBreakFlg = true;
				}
				else{
					mCurrentItem.setSpreadFlg(0x08);
					mCurrentItem.setSpreadNo(mPageNo);
					mBreakFlg = false;
					++mPageNo;
				}
			}
			// 右から左へ送る場合
			else{
				// 見開きが継続していないなら、右ページとして使う
				if(!mBreakFlg){
					mCurrentItem.setSpreadFlg(0x08);
					mCurrentItem.setSpreadNo(mPageNo);
					mBreakFlg = true;
				}
				else{
					mCurrentItem.setSpreadFlg(0x01);
					mCurrentItem.setSpreadNo(mPageNo);
					mBreakFlg = false;
					++mPageNo;
				}
			}
		}
	}

	/**
	 * 縦モード有効判定
	 * @return boolean
	 */
	public  static boolean checkVerticalMode(){
		// True when getFuncRendVertical is on, or when both getFuncRendVerticalF and
		// getFuncRendInsVFont are on; the values come from the ComGlobal singleton, so the result
		// follows its current settings.
		ComGlobal globalParam = ComGlobal.getInstance();
		return (globalParam.getFuncRendVertical() 
				|| (globalParam. getFuncRendVerticalF() 
				&& globalParam. getFuncRendInsVFont()));
	}

	
}
