/*
 * Reads the feed-level title, author, image href and summary from a podcast feed. At the first
 * item start tag it sets the inherited mEndFlg and stores nothing from that tag. Text is read with
 * nextText; a read failure leaves the field as it was, and a repeated tag overwrites it, so an
 * image element without an href resets mImage to null.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @fn class XmlGetPodcastFeed 
 * @brief Podcastフィードからタイトル・作者・画像・概要を抽出 <BR>
 */
public class XmlGetPodcastFeed extends XmlParserUtil {

	private String mTitle;
	private String mAuthor;
	private String mImage;
	private String mSummary;
	
	
	public XmlGetPodcastFeed() {
		mTitle = null;
		mAuthor = null;
		mImage = null;
		mSummary = null;
	}

	
	public String getTitle() {
		return(mTitle);
	}

	public String getAuthor() {
		return(mAuthor);
	}

	public String getImage() {
		return(mImage);
	}
	
	public String getSummary() {
		return(mSummary);
	}
	
	@Override
	void parseStartTag(XmlPullParser parser) {
		String wStr;

		// itemの次は処理しない
		wStr = parser.getName();
		if(wStr.equals("item")) {
			mEndFlg = true;
		} else {
			if(wStr.equals("title")) {
				try {
					mTitle = parser.nextText();
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			}
			if(wStr.equals("author")) {
				try {
					mAuthor = parser.nextText();
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			}
			
			if(wStr.equals("image")) {
				mImage = parser.getAttributeValue(null, "href");
			} else if (wStr.equals("summary")) {
				try {
					mSummary = parser.nextText();
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			}
		}
		
	}

	@Override
	void parseEndTag(XmlPullParser parser) {
		
	}
	
}
