/*
 * Collects media overlay entries from a SMIL document as pull-parser events arrive: each par
 * element yields one ItemTtsData holding the text reference of its text child and the audio file
 * and clip range of its audio child. parseStartTag opens an item at each par and passes deeper
 * tags to editParXml; parseEndTag stores the item with a speak number in the list that
 * getListSmile returns. Clips from the same audio file that follow each other within a second
 * share one speak number.
 */
package jp.selleza.himawari.ePubView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * SMIL XMLのpar要素からメディアオーバーレイ情報（text,audio）をListに保持する解析処理
 */
public class ParseGetTtsSmilXml extends XmlParserUtilWt {

	protected ArrayList<ItemTtsData> mListSmile = new ArrayList<ItemTtsData>();	//TTS情報保持用リスト
	/**
	 * Item for the open par; set to null once stored, and recreated by editParXml if a child tag
	 * arrives while none is open.
	 */
	private ItemTtsData	mItemSmile = new ItemTtsData();		//解析中のpar情報

	private Boolean mBodyFlg = false;			//bodyタグ解析フラグ
	private Boolean mSmileFlg = false;		//SmileXMLヘッダーデータフラグ
	private Boolean mParFlg = false;			//text,audioタグフラグ
	/**
	 * Integer.MAX_VALUE while no par is open, so the depth test in parseStartTag cannot pass.
	 */
	private int mParDepth = Integer.MAX_VALUE;		//text,audioタグflag用parタグデプス
	/**
	 * Previously stored item, compared with each new one; it starts blank so the first par has
	 * something to compare against.
	 */
	private ItemTtsData mOldItem = new ItemTtsData();
	private int mSpeakNo = 0;

//---------------------------------------------------------------------
	/**
	* 解析対象Listの取得
	* @return	TtsData
	*/
	public ArrayList<ItemTtsData> getListSmile() {
		return mListSmile;
	}

//---------------------------------------------------------------------
	/**
	* コンストラクタ
	*/
	public ParseGetTtsSmilXml() {
	}

//---------------------------------------------------------------------
	/**
	 * 開始タグから内部使用関数を使用する
	 * @param parser パーサー
	 */
	void parseStartTag(XmlPullParser parser) {
		String strTagName = parser.getName();

		if (strTagName != null) {

			if (strTagName.equals("smile")) {
				String sattr = null;
				try {
					sattr = parser.getAttributeValue(null, "version");
				}catch(Exception e) {}

				if (sattr != null) {
					if (sattr.equals("3.0")){
						mSmileFlg = true;
					}
				}
			}
			else if (strTagName.equals("body")) {
				mBodyFlg = true;
			}
			else {
				// Children are recognised by depth alone: any tag deeper than the open par goes to
				// editParXml, which acts only on text and audio.
				if (mParFlg) {
					if (mParDepth < parser.getDepth()) {
						editParXml(parser);
					}
				}
				// Because this test follows the child handling, a par nested in another par
				// replaces the enclosing item.
				if (strTagName.equals("par")) {
					mItemSmile = new ItemTtsData();
					mParFlg = true;
					mParDepth = parser.getDepth();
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
	}

//---------------------------------------------------------------------
	/**
	 * 終了タグから内部使用関数を使用する
	 * @param parser パーサー
	 */
	void parseEndTag(XmlPullParser parser) {

		String strTagName = parser.getName();
		if (strTagName.equals("smile")) {
			mSmileFlg = false;
		}
		else if (strTagName.equals("body")) {
			mBodyFlg = false;
		}
		else if (strTagName.equals("par")) {
			if (mItemSmile != null) {

				//mediaOverlay用テキストは連続して同じ
				//ファイルから取得する場合があるため
				//同じファイル名が続く場合かつ音声クリップが極端に
				//短い場合は一回にまとめて読み上げるようにする
				final String newFileName = mItemSmile.getMoAudioSrc();
				final String oldFileName = mOldItem.getMoAudioSrc();

				if (!newFileName.equals(oldFileName)) {
					mSpeakNo++;
				}
				else {
					// Gap in milliseconds from the previous clip's end to this clip's begin: end
					// 5000 and begin 5400 give 400 and keep the number, while begin 7000 (gap
					// 2000) or an overlapping begin 4800 (gap -200) start a new one.
					int gapTime = mItemSmile.getMoBegin() - mOldItem.getMoEnd();
					if (gapTime<0 || gapTime>1000) {
						mSpeakNo++;
					}
				}


				mItemSmile.setSpeakNo(mSpeakNo);
				mListSmile.add(mItemSmile);
				mOldItem = mItemSmile;

				mItemSmile=null;
			}
			// Reset so no later tag counts as a par child until the next par start.
			mParFlg = false;
			mParDepth = Integer.MAX_VALUE;
		}
	}

//---------------------------------------------------------------------
	/**
	* par-XML内部
	* text,audioXML情報の保存
	* @param parser パーサー
	*
	*/
	void editParXml(XmlPullParser parser) {

		String strTagName = parser.getName();

		if (mItemSmile==null) {
			mItemSmile = new ItemTtsData();
		}

		//----------------------------------
		if (strTagName.equals("text")) {
			String strAttr = null;
			try {
				strAttr = parser.getAttributeValue(null, "src");
			}catch(Exception e){}

			if (strAttr != null) {
				mItemSmile.setMoId(strAttr);
			}
		}
		//----------------------------------
		else if (strTagName.equals("audio")) {
			String strAttr = null;
			try {
				strAttr = parser.getAttributeValue(null, "src");
			}catch(Exception e){}
			if (strAttr != null) {
				mItemSmile.setMoAudioSrc(strAttr);
			}
			strAttr = null;
			try {
				strAttr = parser.getAttributeValue(null, "clipBegin");
			}catch(Exception e){}
			if (strAttr != null) {
				// Both clip times are stored as whole milliseconds; a missing attribute leaves
				// that field unset.
				mItemSmile.setMoBegin(analizeTimeString(strAttr));
			}
			strAttr = null;
			try {
				strAttr = parser.getAttributeValue(null, "clipEnd");
			}catch(Exception e){}
			if (strAttr != null) {
				mItemSmile.setMoEnd(analizeTimeString(strAttr));
			}
		}
	}

	//------------------------------------
	private int analizeTimeString(String timeSt){
		// Converts a SMIL clock value to milliseconds, trying the suffixes h, min, s and ms in
		// that order and otherwise reading a colon-separated clock value; a part that fails to
		// parse counts as 0.
		int timeMSec = 0;	//お返し用ミリ秒

		if (timeSt == null) {
			return 0;
		}

		if (timeSt.equals("")) {
			return 0;
		}

		int timeHour = 0;
		int timeMin = 0;
		int timeSec = 0;
		int timeMSecint = 0;

		String[] element = null;
		Pattern p;
		Matcher m;

		final String split_h = "h";
		final String sp_h = "[0-9]h";

		double ptA;

		// A digit followed by h marks hours; only the text before the first h is read and its
		// decimal part becomes milliseconds, so "1.5h" gives 3,600,000 + 1,800,000 = 5,400,000.
		p = Pattern.compile(sp_h);
		m = p.matcher(timeSt);

		if (m.find()) {
			//時間-h処理
			element = timeSt.split(split_h, 2);

			if (element.length < 1) {
				return 0;
			}

			timeSt = element[0];

			String[] ch;
			ch = timeSt.split("\\.");
			try {
				timeHour = Integer.parseInt(ch[0]);
			}
			catch(Exception e) {}
			double xx = 0;
			if (ch.length > 1) {
				try {
					ptA = Double.parseDouble("0." + ch[1]);
					xx = ptA * 1000 * 60 * 60;
					timeMSecint = (int)xx;
				}
				catch(Exception e) {}
			}

			timeMSec = (timeHour * 60 * 60 * 1000) +
							 timeMSecint;

			return timeMSec;
		}

		final String split_m = "min";
		final String sp_m = "[0-9]min";

		p = Pattern.compile(sp_m);
		m = p.matcher(timeSt);

		if (m.find()) {
			//時間-min処理
			element = timeSt.split(split_m, 2);

			if (element.length < 1) {
				return 0;
			}

			timeSt = element[0];

			String[] ch;
			ch = timeSt.split("\\.");
			try {
				timeMin = Integer.parseInt(ch[0]);
			}
			catch(Exception e) {}
			double xx = 0;
			if (ch.length > 1) {
				try {
					ptA = Double.parseDouble("0." + ch[1]);
					xx = ptA * 1000 * 60;
					timeMSecint = (int)xx;
				}
				catch(Exception e) {}
			}

			timeMSec = (timeMin * 60 * 1000) +
							 timeMSecint;

			return timeMSec;
		}

		final String split_s = "s";
		final String sp_s = "[0-9]s";

		// The pattern needs a digit right before the s, so "250ms" falls through to the ms branch
		// below; "1.25s" gives 1,000 + 250 = 1,250.
		p = Pattern.compile(sp_s);
		m = p.matcher(timeSt);

		if (m.find()) {
			//時間-s処理
			element = timeSt.split(split_s, 2);
			if (element.length < 1) {
				return 0;
			}
			timeSt = element[0];

			String[] ch;
			ch = timeSt.split("\\.");
			try {
				timeSec = Integer.parseInt(ch[0]);
			}
			catch(Exception e) {}
			double xx = 0;
			if (ch.length > 1) {
				try {
					ptA = Double.parseDouble("0." + ch[1]);
					xx = ptA * 1000;
					timeMSecint = (int)xx;
				}
				catch(Exception e) {}
			}

			timeMSec = (timeSec * 1000) + timeMSecint;

			return timeMSec;
		}

		final String split_ms = "ms";
		final String sp_ms = "[0-9]ms";
		p = Pattern.compile(sp_ms);
		m = p.matcher(timeSt);
		if (m.find()) {
			//時間-ms処理
			element = timeSt.split(split_ms, 2);
			if (element.length < 1) {
				return 0;
			}

			timeSt = element[0];
			String[] ch;
			ch = timeSt.split("\\.");

			try {
				// Any fraction is dropped: "250.7ms" gives 250.
				timeMSec = Integer.parseInt(ch[0]);
			}
			catch(Exception e) {}

			return timeMSec;
		}

		//ここまで来たら数値処理
		double ddd = 0;
		final String split = "\\.";
		final String split_tarbl = ":";
		// The part after the first dot becomes milliseconds before the colon fields are read:
		// "00:01:02.5" gives 500 + 60,000 + 2,000 = 62,500.
		element = timeSt.split(split);
		double dbl=0;

		if (element.length > 1) {
			try{
				dbl = Double.parseDouble("0." + element[1]);
			}
			catch(Exception e){}
			ddd = dbl * 1000;	//ミリ秒調整
		}
		//小数点部分をミリ秒として処理済み

		//時間処理
		try{
			timeSt = element[0];
		}
		catch(Exception e){
		}
		element = timeSt.split(split_tarbl);

		// Three or more fields are hours, minutes and seconds with extras ignored, two are minutes
		// and seconds, one is seconds, so "12.25" gives 12,250.
		if (element.length > 2) {

			try {
				timeHour = Integer.parseInt(element[0]);
			}
			catch(Exception e) {}
			try {
				timeMin	= Integer.parseInt(element[1]);
			}
			catch(Exception e) {}
			try {
				timeSec	= Integer.parseInt(element[2]);
			}
			catch(Exception e) {}
		}

		if (element.length == 2) {
			try {
				timeMin	= Integer.parseInt(element[0]);
			}
			catch(Exception e) {}
			try {
				timeSec	= Integer.parseInt(element[1]);
			}
			catch(Exception e) {}
		}

		if (element.length == 1) {
			try {
				timeSec	= Integer.parseInt(element[0]);
			}
			catch(Exception e) {}
		}

		timeMSec = (timeHour * 60 * 60 * 1000) +
						 (timeMin * 60 * 1000) +
						 (timeSec * 1000) + (int)ddd;

		return timeMSec;
	}


}
