/*
 * Data record for one EPUB entry in a list. The constructor sets every String to "" and the
 * numbers to 0, so getters return non-null strings unless a setter is given null.
 */
package jp.selleza.himawari.manager;

public class ItemEpubList {

	/**
	 * The fields are public as well as having getters and setters, so code can read or write them
	 * either way.
	 */
	public String mTitle;
	public String mFName;
	public String mCreator;
	/**
	 * mDate is a long that starts at 0, while mPubDate is kept separately as a String.
	 */
	public long   mDate;
	public String mContentRoot;
	public String mContentOPF;
	/**
	 * mFixedFlg is an int that starts at 0 until a setter changes it.
	 */
	public int    mFixedFlg;
	public String mPubDate;
	
	// 初期化メソッド
	public ItemEpubList() {
		 mTitle = "";
		 mFName = "";
		 mCreator = "";
		 mDate = 0L;
		 mContentRoot = "";
		 mContentOPF = "";
		 mFixedFlg = 0;
		 mPubDate = "";
	}

	public String getTitle(){
		return mTitle;
	}
	public String getFName(){
		return mFName;
	}
	public String getCreator(){
		return mCreator;
	}
	public long getDate(){
		return mDate;
	}
	public String getContentRoot(){
		return mContentRoot;
	}
	public String getContentOPF() {
		return mContentOPF;
	}
	public int getFixedFlg() {
		return mFixedFlg;
	}
	public String getPubDate() {
		return mPubDate;
	}

	public void setTitle(String value) {
		mTitle = value;
	}
	public void setFName(String value) {
		mFName = value;
	}
	public void setCreator(String value) {
		mCreator = value;
	}
	public void setDate(long value) {
		mDate = value;
	}
	public void setContentRoot(String  value) {
		mContentRoot = value;
	}
	public void setContentOPF(String value) {
		mContentOPF = value;
	}
	public void setFixedFlg(int value){
		mFixedFlg = value;
	}
	public void setPubDate(String value){
		mPubDate = value;
	}
}
