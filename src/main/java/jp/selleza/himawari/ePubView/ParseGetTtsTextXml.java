/*
 * Prepares an XHTML page for text-to-speech in two parallel ways. The page source given to the
 * constructor is rewritten event by event so that each h1 to h6 and p element sits inside a span
 * whose id carries a running number, which getTTSHtml then completes. Meanwhile text inside body
 * is gathered, and each h1, h2, h3 or p end tag splits it at the Japanese full stop into
 * ItemTtsData entries with that same number, linking spoken sentences to their span.
 */
package jp.selleza.himawari.ePubView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * targetText情報から、Json形式変換作成用のテキストをListに保持する解析処理
 * XHTML内、h、p直下のテキスト限定
 */
public class ParseGetTtsTextXml extends XmlParserUtilWt {

	private boolean test=true;

	public boolean mTitleSpeakFlg = true;
	protected ArrayList<ItemTtsData> mItemTTS = new ArrayList<ItemTtsData>();	//TTS情報保持用リスト
	private Boolean	mTextGetFlg = false;		//テキストタグ直下解析フラグ
	private Boolean mRubyFlg = false;			//ルビタグフラグ
	private Boolean mRubyGetFlg = false;		//ルビテキスト取得フラグ
	private Boolean mTitleFlg = false;			//タイトルフラグ（読み仮名の変わりに使用テキスト）
	/**
	 * Text gathered since the last stored block. Text outside h1, h2, h3 and p, such as whitespace
	 * between elements, also lands here and joins the next block.
	 */
	private String mText =	null;			//テキスト保持用
	/**
	 * Start-tag depth of the element whose title is read; a pull parser reports the same depth at
	 * its end tag, which is how that end is found.
	 */
	private int mTitleDepth = 0;				//可変タイトルタグのdepth保持用

	private String mTTSHtml;

	/**
	 * Running block number, used both in span ids and as the speak number of stored sentences.
	 */
	private int mId = 1;

//---------------------------------------------------------------------
	/**
	* TTS情報リストの取得
	* @return mItemTTS
	*/
	public ArrayList<ItemTtsData> getItemTTS() {
		return mItemTTS;
	}

	/**
	 * Inserts a link to the TTS stylesheet before the first </head>, then strips every
	 * EditHimawariTag marker so the renamed tags become h1 to h6 and p again inside their spans.
	 * It changes mTTSHtml itself, so a second call adds a second link.
	 */
	public String getTTSHtml(){
		Pattern p = Pattern.compile("</head>");
		Matcher m = p.matcher(mTTSHtml);
		this.mTTSHtml=m.replaceFirst("<link rel=\"stylesheet\" type=\"text/css\" " +
									  "href=\"file:///android_asset/himawarireader_tts.css\">" +
									  "</head>");

		p = Pattern.compile("EditHimawariTag");
		m = p.matcher(mTTSHtml);
		this.mTTSHtml=m.replaceAll("");

		return this.mTTSHtml;
	}

//---------------------------------------------------------------------
	/**
	* コンストラクタ
	*/
	public ParseGetTtsTextXml(String navtext) {
		this.mTTSHtml = navtext;
	}
//---------------------------------------------------------------------
	/**
	 * 開始タグから内部使用関数を使用する
	 * @param parser パーサー
	 */
	void parseStartTag(XmlPullParser parser) {

		final String strTagName = parser.getName();

		if (strTagName != null) {
			if (strTagName.equals("body")) {
				this.mTextGetFlg = true;
			}

			// Inside a ruby, text is kept only while an rt is open; see parseText.
			if (strTagName.equals("ruby")) {
				this.mRubyFlg = true;
			}

			if (strTagName.equals("rt")) {
				this.mRubyGetFlg = true;
			}

			//title属性を読み仮名として使用するタグ
			if (checkTitleRead(strTagName)) {
				if (mTitleFlg){
					return;
				}
				String str_attr = null;
				try {
					//title属性があればその値を読み上げテキストに使う
					str_attr = parser.getAttributeValue(null, "title");
				}catch(Exception e) {}
				if (str_attr != null) {
					if (this.mText == null) {
						this.mText = "";
					}
					this.mText += str_attr;
					mTitleFlg = true;
					mTitleDepth = parser.getDepth();
				}
			}

			if(this.test) {
				//H1～H6、pタグ
				if (strTagName.equals("h1")) {
					// The first "<h1" left in the source is the next unwrapped one, since the
					// renamed EditHimawariTagh1 no longer matches; the n-th h1 event therefore
					// wraps the n-th h1 in the text, as long as the parser sees the same elements
					// in the same order.
					Pattern p = Pattern.compile("<h1");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh1");
				}
				if (strTagName.equals("h2")) {
					Pattern p = Pattern.compile("<h2");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh2");
				}
				if (strTagName.equals("h3")) {
					Pattern p = Pattern.compile("<h3");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh3");
				}
				if (strTagName.equals("h4")) {
					Pattern p = Pattern.compile("<h4");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh4");
				}
				if (strTagName.equals("h5")) {
					Pattern p = Pattern.compile("<h5");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh5");
				}
				if (strTagName.equals("h6")) {
					Pattern p = Pattern.compile("<h6");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagh6");
				}
				if (strTagName.equals("p")) {
					// The lookahead needs whitespace, > or / after <p, so tags such as <pre> or
					// <param> are not taken for p.
					Pattern p = Pattern.compile("<p(?=[\\s>/])");
					Matcher m = p.matcher(mTTSHtml);
					this.mTTSHtml =m.replaceFirst("<span id=\"HimawariTTSId"+mId+"\"><EditHimawariTagp");
				}
			}
		}
	}

//---------------------------------------------------------------------
	/**
	 * テキストタグからの文字処理
	 * @param parser パーサー
	 */
	void parseText(XmlPullParser parser) {

		// Text counts only inside body, and inside a ruby only within its rt, so the reading
		// replaces the base text; nothing is added while a title value stands in for the content.
		if (this.mTextGetFlg) {
			if ((!this.mRubyFlg) || (this.mRubyGetFlg)) {
				if (this.mTitleFlg) {
					return;
				}
				if (this.mText == null) {
					this.mText = "";
				}

				final String paeseText = parser.getText();
				if (paeseText != null) {
					this.mText += paeseText;
				}
			}
		}
	}

//---------------------------------------------------------------------
	/**
	 * 終了タグから内部使用関数を使用する
	 * @param parser パーサー
	 */
	void parseEndTag(XmlPullParser parser) {

		String strTagName = parser.getName();

		if(this.test) {
			//H1タグ
			if (strTagName.equals("h1")) {
				// The renamed close plus </span> closes the span opened at the start tag.
				Pattern p = Pattern.compile("</h1>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh1></span>");
			}
			//H2タグ
			if (strTagName.equals("h2")) {
				Pattern p = Pattern.compile("</h2>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh2></span>");
			}
			//H3タグ
			if (strTagName.equals("h3")) {
				Pattern p = Pattern.compile("</h3>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh3></span>");
			}
			//H4タグ
			if (strTagName.equals("h4")) {
				Pattern p = Pattern.compile("</h4>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh4></span>");
			}
			//H5タグ
			if (strTagName.equals("h5")) {
				Pattern p = Pattern.compile("</h5>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh5></span>");
			}
			//H6タグ
			if (strTagName.equals("h6")) {
				Pattern p = Pattern.compile("</h6>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagh6></span>");
			}
			//pタグ
			if (strTagName.equals("p")) {
				Pattern p = Pattern.compile("</p>");
				Matcher m = p.matcher(mTTSHtml);
				this.mTTSHtml =m.replaceFirst("</EditHimawariTagp></span>");
			}
		}

		if (strTagName.equals("body")) {
			this.mTextGetFlg=false;
		}

		// Only these four close a spoken block; h4 to h6 get a span with the current number, but
		// their text joins the next block or the body remainder.
		if ((strTagName.equals("h1"))||
				(strTagName.equals("h2"))||
				(strTagName.equals("h3"))||
				(strTagName.equals("p"))) {
			// An empty block returns without raising mId, so the next span reuses the same number.
			if (this.mText == null)
				return;
			if (this.mText.length()==0)
				return;

			// Splitting drops the 。 marks and any trailing empty piece: "晴れ。雨。" gives two entries,
			// both numbered mId.
			String[] test = this.mText.split("。");
			for(int i=0;i<test.length;i++) {
				ItemTtsData item = new ItemTtsData();
				item.setSpeakNo(this.mId);
				item.setTtsText(test[i]);
				this.mItemTTS.add(item);
			}
			this.mText=null;
			this.mId++;
		}

		if (strTagName.equals("ruby")) {
			this.mRubyFlg = false;
		}

		if (strTagName.equals("rt")) {
			this.mRubyGetFlg = false;
		}

		// Title mode ends only at the end tag at its start depth, not at a nested listed tag.
		if (checkTitleRead(strTagName)) {
			if (this.mTitleFlg) {
				if (this.mTitleDepth == parser.getDepth()) {
					this.mTitleFlg = false;
					mTitleDepth = 0;
				}
			}
		}
		// Text left when body closes is stored as one entry under the current number unless it is
		// empty or a lone newline.
		if (strTagName.equals("body")) {
			if ((this.mText != null)&&(!this.mText.equals(""))&&(!this.mText.equals("\n"))) {
				ItemTtsData item = new ItemTtsData();
				item.setTtsText(this.mText);
				item.setSpeakNo(this.mId);
				this.mItemTTS.add(item);
				this.mText=null;
			}
		}
	}

	//---------------------------------------------------------------------
	/*!
	 *　可変タイトルタグのテストメソッド
	 *　問題なければtrue
	 *　本来のタイトルを使うタグ以外はfalseとする
	 */
	private boolean checkTitleRead(String sttag) {

		// Tags in this list have their title attribute read aloud in place of their content; null
		// and all other names give false.
		boolean bflg = false;
		if (sttag==null) {
			return bflg;
		}

		if (sttag.equals("abbr")) {
			bflg = true;
		}
		else if (sttag.equals("b")) {
			bflg = true;
		}
		else if (sttag.equals("address")) {
			bflg = true;
		}
		else if (sttag.equals("caption")) {
			bflg = true;
		}
		else if (sttag.equals("code")) {
			bflg = true;
		}
		else if (sttag.equals("cite")) {
			bflg = true;
		}
		else if (sttag.equals("dfn")) {
			bflg = true;
		}
		else if (sttag.equals("dt")) {
			bflg = true;
		}
		else if (sttag.equals("dd")) {
			bflg = true;
		}
		else if (sttag.equals("em")) {
			bflg = true;
		}
		else if (sttag.equals("figcaption")) {
			bflg = true;
		}
		else if (sttag.equals("i")) {
			bflg = true;
		}
		else if (sttag.equals("kbd")) {
			bflg = true;
		}
		else if (sttag.equals("q")) {
			bflg = true;
		}
		else if (sttag.equals("mark")) {
			bflg = true;
		}
		else if (sttag.equals("meter")) {
			bflg = true;
		}
		else if (sttag.equals("span")) {
			bflg = true;
		}
		else if (sttag.equals("strong")) {
			bflg = true;
		}
		else if (sttag.equals("samp")) {
			bflg = true;
		}
		else if (sttag.equals("sub")) {
			bflg = true;
		}
		else if (sttag.equals("sup")) {
			bflg = true;
		}
		else if (sttag.equals("time")) {
			bflg = true;
		}
		else if (sttag.equals("th")) {
			bflg = true;
		}
		else if (sttag.equals("td")) {
			bflg = true;
		}
		else if (sttag.equals("u")) {
			bflg = true;
		}
		else if (sttag.equals("var")) {
			bflg = true;
		}


		return bflg;
	}


}
