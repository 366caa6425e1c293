/*
 * Collects EPUB3 landmarks from a navigation document as the pull parser reports start and end
 * tags. A nav start tag with type "landmarks" opens a section that the next nav end tag closes.
 * Each a inside it with a known epub:type becomes an Item_Contents entry with level -2. The entry
 * gets the landmark number, the link text as title, the href made relative to the current
 * directory, and the index of the spine item with that file. getLandmarks returns the entries in
 * document order.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.Com;
import jp.selleza.AsagaoLib.EpubGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnalyzeLandmarksEpub3 extends XmlParserUtil {
	
	private EpubGlobal				mEGL = EpubGlobal.getInstance();
	
	public	ArrayList<Item_Contents>getLandmarks(){return mItemLandmarks;};
	
	private Item_Contents		mCurrentItem;

	private ArrayList<Item_Contents> 		mSpineItems;		// spineにより抽出した情報 
	private ArrayList<Item_Contents> 		mItemLandmarks;		// Buffer用
	
	/**
	 * True only between a landmarks nav start tag and the next nav end tag of any kind.
	 */
	private boolean					mLandmarksSection;
	
	/*
	 * ・基本ルール
	 * landmarkキーワードでも、前処理(getLandmarkInt(String wk)参照)で以下となったものは破棄する。
	 * 0 	nodeなし
	 * 999	該当なし
	 */
	private int						mActListNo;
	
	/**
	 * The spine list is kept by reference, and its order supplies the list numbers given to
	 * landmarks.
	 */
	public XmlAnalyzeLandmarksEpub3(ArrayList<Item_Contents> list, String fileDir){

		mSpineItems = list;
		mItemLandmarks = new ArrayList<Item_Contents>();
		mLandmarksSection = false; 	// landmarkの解析中でもある
		mActListNo = 0;
	}
	
	
	/**
	 * Returning early on the landmarks nav keeps its own start tag out of the a check below.
	 */
	@Override
	public void parseStartTag(XmlPullParser parser) {
		
		boolean fndFlg = false;

		String tag = parser.getName();
		if(tag.equals("nav")) {
			
	    	for (int i = 0; i < parser.getAttributeCount(); i++) {
	    		String name = parser.getAttributeName(i);
	    		String value = parser.getAttributeValue(i);   
	    		if (name == null) continue;   
	    		if(name.equals("type") && value.equals("landmarks")){
	    			mLandmarksSection = true;
	    			fndFlg = true;
	    			break;
	    		}
	    	}
			if (fndFlg)return;
		}
		
		if(tag.equals("a") && mLandmarksSection) {
			
			mCurrentItem = new Item_Contents();
			
			String ns = parser.getNamespace("epub");
			
			String type = parser.getAttributeValue( ns, "type");

			if(type != null){
				int landmarks = getLandmarkInt(type);

				// 前処理により0のものは破棄。(0はnodeなし)
				if( landmarks != Com.LM3_NONE && landmarks != Com.LM3_OTHER){

					mCurrentItem.setLandmarkNo(landmarks);

					String val = parser.getAttributeValue(null, "href"); 
					
				    if(val != null){

				    	// getText moves the parser on to the matching a end tag and joins every
				    	// text event in between. For example, "Table <b>of</b> Contents" becomes
				    	// "Table of Contents". Text made only of whitespace is not empty and is
				    	// kept as the title.
				    	String title = getText(parser);
				    	if(title == null){
							title = type;
						}else{
							if(title.length() == 0){
								title = type;	// 応急処理
							}
						}
						mCurrentItem.setTitle(title);

						// fileネームはsrcの処理と合わせる。
						String dirName;
						try {
							// Both the directory and the href are percent-decoded so they can be
							// compared as plain text. Example: directory "OEBPS" and href
							// "OEBPS/text/ch1.xhtml#p" give "text/ch1.xhtml#p". With a null or
							// empty directory, only a leading slash is removed.
							dirName = URLDecoder.decode(mEGL.getCurrentDir(), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
							dirName = mEGL.getCurrentDir();
						}						
						String wkName;
						try {
							wkName = URLDecoder.decode(val.toString(), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							wkName = val.toString();
							e1.printStackTrace();
						}
						// 相対パスによる処理
						if(dirName != null){
							if(!dirName.equals("")){
								// The directory is quoted so that it is matched literally.
								Pattern pattern1 = Pattern.compile(Pattern.quote(dirName + "/"));
								Matcher matcher1 = pattern1.matcher(wkName);
								wkName = matcher1.replaceAll("");
							}else{
								if(
									wkName.length() > 0 && 
										wkName.substring(0,1).equals("/")){
									wkName = wkName.substring(1);
								}
							}
						}else{
							if(
								wkName.length() > 0 && 
										wkName.substring(0,1).equals("/")){
								wkName = wkName.substring(1);
							}
						}
						mCurrentItem.setFile(wkName);
						// The part before "#" is compared with spine file names, and the first
						// match gives the list number. mActListNo remembers the last match,
						// starting at 0. With spine files a, b, c, a link to b gives 1, and a
						// later link to an unlisted file also gets 1.
						String[] fName = wkName.split("[#]");

						// fndFlg stays true unless a spine item matches, so an unmatched file
						// falls back to mActListNo.
						fndFlg = true;
						for(int loop = 0; loop < mSpineItems.size(); loop++){
							if(mSpineItems.get(loop).getFile().equals(fName[0])){
								mCurrentItem.setListNo(loop);
								mActListNo = loop;
								fndFlg = false;
								break;
							}
						}
						if(fndFlg){
							mCurrentItem.setListNo(mActListNo);
						}
						
						// ランドマーク用のレベル
						mCurrentItem.setLevel(-2);
						
						mItemLandmarks.add(mCurrentItem);

					}
				}
			}
		}
	}
	
	// epub3 パーサー
	@Override
	public void parseEndTag(XmlPullParser parser) {
		// Any nav end tag ends the landmarks section, including one from a nav nested inside it.
		String tag = parser.getName();
		
		if(tag.equals("nav")) {
			mLandmarksSection = false;
		}
	}
	
	/**
	 * Joins all text up to the next </a>. An exception from next() is printed and the loop ends
	 * with the text read so far.
	 */
	private String getText(XmlPullParser parser){
		
		// Returns an empty string when the link has no text, and the caller then uses the type
		// instead. If the current event cannot be read, the loop is skipped entirely.
		boolean loopFlg = true;
		String str = "";
		int eventType = 1;
		
		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
			loopFlg = false;
		}
		
        while(loopFlg){
        	try{
	            if(eventType == XmlPullParser.TEXT) {
	            	str += parser.getText();		// text をすべて連結する
	            }
	            if(eventType == XmlPullParser.END_TAG && parser.getName().equals("a")) {
	            	break;
	            }
	            eventType = parser.next();
            } catch (Exception ex) {
            	ex.printStackTrace();
            	break;
            }
        }
		return str;
	}
	
	
	/*!
	 * landmarkNoを返す
	 * (書籍で定義されているものとする)
	 * @note  landmarkはこの段階ではStringであるため変換する
	 * @param wk：landmarks文字
	 * @return int： landmark中の番号
	 */
	private int getLandmarkInt(String wk){
		
		// Matching is exact and case-sensitive, so "Cover" gives LM3_OTHER. "title-page" and
		// "titlepage" both give LM3_TITLE, while null or empty input gives LM3_NONE.
		if(wk != null){	
			if(wk.length() != 0){
				if(wk.equals("cover")){
					return Com.LM3_COVER;
				}else if(wk.equals("title-page") || wk.equals("titlepage")){
					return Com.LM3_TITLE;
				}else if(wk.equals("frontmatter")){
					return Com.LM3_FRONTMATTER;
				}else if(wk.equals("bodymatter")){
					return Com.LM3_BODYMATTER;
				}else if(wk.equals("backmatter")){					
					return Com.LM3_BACKMATTER;
				}else if(wk.equals("toc")){
					return Com.LM3_TOC;
				}else if(wk.equals("loi")){
					return Com.LM3_LOI;
				}else if(wk.equals("lot")){
					return Com.LM3_LOT;
				}else if(wk.equals("preface")){
					return Com.LM3_PREFACE;
				}else if(wk.equals("bibliography")){
					return Com.LM3_BIBLIOGRAPHY;
				}else if(wk.equals("index")){
					return Com.LM3_INDEX;
				}else if(wk.equals("glossary")){						
					return Com.LM3_GLOSSARY;
				}else if(wk.equals("acknowledgements")){
					return Com.LM3_ACKOWLEDGEMENTS;
				}
				return Com.LM3_OTHER;
			}	
		}
		return Com.LM3_NONE;	// typeが無いものは破棄とする
	}

}
