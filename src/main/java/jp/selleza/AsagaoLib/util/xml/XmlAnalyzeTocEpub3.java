/*
 * Builds table of contents entries from an EPUB 3 navigation document. Links in the nav of type
 * toc become entries in document order, and landmarks links of cover or backmatter type are added
 * too. Each href is resolved against the navigation document's directory, decoded, cut down to a
 * path relative to the current directory held by EpubGlobal, and matched to an index in the spine
 * list. Section flags set by nav start tags decide which handler an <a> goes to, and any nav end
 * tag clears both flags.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.EpubGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnalyzeTocEpub3 extends XmlParserUtil {

	private ArrayList<Item_Contents> mSpineItems;
	private ArrayList<Item_Contents> mItemContents;
	private Item_Contents mCurrentItem;

	private String mNcxPath;
	private boolean mNavSection;
	private boolean mLandmarksSection;
	private boolean mSetCover;
	private int mLandmarkVal;
	private EpubGlobal mEGL;

	private int mActListNo;

	/**
	 *
	 * @return mSetCover 表紙セットフラグ
	 */
	public boolean getSetCoverFlg() {
		return mSetCover;
	}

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
	 * @param ncx
	 *
	 */
	public XmlAnalyzeTocEpub3(ArrayList<Item_Contents> items, String ncx) {
		File fl = new File(ncx);
		mEGL = EpubGlobal.getInstance();
		mSpineItems = items;
		mItemContents = new ArrayList<Item_Contents>();
		// The file name is stripped literally from the end of the path, leaving its directory, e.g.
		// "OEBPS/nav.xhtml" gives "OEBPS/".
		Pattern pattern = Pattern.compile(Pattern.quote(fl.getName()) + "$");
		mNcxPath = pattern.matcher(ncx).replaceAll("");
		mNavSection = false;
		mLandmarksSection = false;
		mSetCover = false;
		mLandmarkVal = 0;
		mActListNo = 0;
	}

	@Override
	void parseStartTag(XmlPullParser parser) {
		String tag = parser.getName();
		if (tag.equals("nav")) {
			for(int i=0;i<parser.getAttributeCount();i++){
				String name = parser.getAttributeName(i);
				String text = parser.getAttributeValue(i);
				// The first type attribute whose value is toc or landmarks sets its flag. A nav of
				// any other type sets no flag, so its links are skipped.
				if(name != null && name.equals("type")){
					if(text.equals("toc")){
						mNavSection = true;
						return;
					}else if(text.equals("landmarks")){
						mLandmarksSection = true;
						return;
					}
				}
			}
		}
		//目次項目の開始
		if (tag.equals("a") && mNavSection) {
			mCurrentItem = new Item_Contents();

			String text = parser.getAttributeValue(null, "href");
			if(text != null){
				// hrefを目次ファイルの場所を基準に解決する。
				try {
					URI newFileUri;
					newFileUri = new URI(mNcxPath.toString());
					// If the first resolve fails, a second try appends "/" to the base and
					// prefixes the href with "/". If that also fails, the href stays as written.
					text = newFileUri.resolve(new URI(text.toString()))
							.toASCIIString();
				} catch (URISyntaxException e) {
					e.printStackTrace();
					try {
						URI newFileUri = new URI(mNcxPath.toString() + "/");
						text = newFileUri.resolve(new URI("/" + text.toString()))
								.toASCIIString();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
				//テキストファイルがある場所のURLを取得する。
				String currentDir;
				try {
					currentDir = URLDecoder.decode(
							mEGL.getCurrentDir(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					currentDir = mEGL.getCurrentDir();
				}
				try {
					// toASCIIString percent-encodes characters such as non-ASCII letters, so
					// decoding here restores them before the path is compared. URLDecoder also
					// turns '+' into a space.
					text = URLDecoder.decode(
							text, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (currentDir != null) {
					if (!currentDir.equals("")) {
						//テキストファイルのUrlより文字列が多い場合は/を削除し除外する。
						Pattern pattern = Pattern.compile(Pattern.quote(currentDir
								+ "/"));
						// For example, navigation document "/data/book/OEBPS/nav.xhtml", href
						// "text/ch1.xhtml#s1" and current directory "/data/book" resolve to
						// "/data/book/OEBPS/text/ch1.xhtml#s1", which becomes
						// "OEBPS/text/ch1.xhtml#s1". Every occurrence of the prefix is removed,
						// not only a leading one.
						text = pattern.matcher(text).replaceAll("");

					} else {
						if(text.length() > 0 && text.substring(0, 1).equals("/")){
							text = text.substring(1);
						}
					}
				} else {
					if(text.length() > 0 && text.substring(0, 1).equals("/")){
						text = text.substring(1);
					}
				}

				mCurrentItem.setFile(text);
				// The spine is matched on the part before '#'. An unmatched file takes the last
				// matched index, or 0 before any match.
				String[] uri = text.split("[#]");
				boolean roopFlg = true;
				for (int i = 0; i < mSpineItems.size(); i++) {
					if (mSpineItems.get(i).getFile().equals(uri[0])) {
						roopFlg = false;
						mCurrentItem.setListNo(i);
						mActListNo = i;
						break;
					}
				}
				if(roopFlg){
					mCurrentItem.setListNo(mActListNo);
				}

				// getTitle moves the parser on to the closing a tag, and it also gathers the text
				// of any nested elements.
				text = getTitle(parser);
				if(text != null){
					mCurrentItem.setTitle(text);
				}
				// Every entry here gets the fixed level -2, unlike the depth-based levels of the
				// NCX reader.
				mCurrentItem.setLevel(-2);
				mItemContents.add(mCurrentItem);
			}
		}else if (tag.equals("a") && mLandmarksSection) {
			mCurrentItem = new Item_Contents();
			mLandmarkVal = 0;
			String text = parser.getAttributeValue(null, "type");
			// A type containing "cover" wins over "backmatter". Any other landmark, or one without
			// a type, is skipped.
			if(text != null){
				Pattern pattern = Pattern.compile("cover");
				Matcher matcher = pattern.matcher(text);
				boolean result = matcher.find();
				if(result){
					mLandmarkVal = 1;
				}else{
					pattern = Pattern.compile("backmatter");
					result = pattern.matcher(text).find();
					if(result){
						mLandmarkVal = 3;
					}else{
						return;
					}
				}
				text = parser.getAttributeValue(null, "href");
				if(text != null){
					// hrefを目次ファイルの場所を基準に解決する。
					try {
						URI newFileUri;
						newFileUri = new URI(mNcxPath.toString());
						text = newFileUri.resolve(new URI(text.toString()))
								.toASCIIString();
					} catch (URISyntaxException e) {
						e.printStackTrace();
						try {
							URI newFileUri = new URI(mNcxPath.toString() + "/");
							text = newFileUri.resolve(new URI("/" + text.toString()))
									.toASCIIString();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
					//テキストファイルがある場所のURLを取得する。
					String currentDir;
					try {
						currentDir = URLDecoder.decode(
								mEGL.getCurrentDir(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						currentDir = mEGL.getCurrentDir();
					}
					try {
						text = URLDecoder.decode(
								text, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					//テキストファイルのUrlより文字列が多い場合は/を削除し除外する。
					pattern = Pattern.compile(Pattern.quote(currentDir));
					text = pattern.matcher(text).replaceAll("");
					if(text.length() > 0 && text.substring(0, 1).equals("/")){
						text = text.substring(1);
					}

					mCurrentItem.setFile(text);

					try {
						// nextText reads only plain text. If the link holds child elements it
						// throws, and the title stays unset.
						text = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						text = null;
					} catch (IOException e) {
						e.printStackTrace();
						text = null;
					}
					if(text != null){
						mCurrentItem.setTitle(text);
					}
					mCurrentItem.setLevel(-2);
					switch(mLandmarkVal){
					case 1:
						// The cover entry goes to the front of the list and gets no spine index
						// here.
						mItemContents.add(0,mCurrentItem);
						mSetCover = true;
						break;
					case 3:
						// Backmatter takes the spine index of its file, or the last matched index
						// when the file is not in the spine.
						mCurrentItem.setListNo(mActListNo);
						String[] uri = mCurrentItem.getFile().split("[#]");
						for (int i = 0; i < mSpineItems.size(); i++) {
							if (mSpineItems.get(i).getFile().equals(uri[0])) {
								mCurrentItem.setListNo(i);
								break;
							}
						}
						mItemContents.add(mCurrentItem);
						break;
					}
				}
			}
		}
	}

	@Override
	void parseEndTag(XmlPullParser parser) {

		// navタグの終了でセクションを抜ける
		if (parser.getName().equals("nav")) {
			mNavSection = false;
			mLandmarksSection = false;
		}
	}
	/**
	 * Starts from the parser's current event and appends every TEXT event up to the end tag named
	 * a. If an exception breaks the loop, it returns what was gathered so far. The result is never
	 * null.
	 */
	String getTitle(XmlPullParser parser){
		String title = "";
		int eventType = XmlPullParser.END_DOCUMENT;
		boolean loopFlg = true;
		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e) {
			loopFlg = false;
		}
		while (loopFlg) {
			try {
				if (eventType == XmlPullParser.TEXT) {
					title = title + parser.getText();
				}
				// aタグの終了まで読み込む
				if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equals("a")) {
					break;
				}
				eventType = parser.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return title;
	}
}
