/*
 * Holds book-level values: the content root and package document paths, creator, publication date,
 * title, an active class name and three int flags. Strings start empty and their setters ignore
 * null. The fixed flag can be replaced whole, have bits added with OR, or be masked down with AND.
 */
package jp.selleza.AsagaoLib.util;

public class Item_EpubMetaData {
	private String mContentRoot;
	private String mContentOPF;
	private int mFixedFlg;
	private int mSpreadFlg;
	private String mCreator;
	private String mPubDate;
	private String mTitle;
	private String mActiveClass;
	private int    mFlowFlg = 0;

	public Item_EpubMetaData(){
		mContentRoot = new String();
		mContentOPF = new String();
		mFixedFlg = 0;
		mSpreadFlg = 0;
		mCreator = new String();
		mPubDate = new String();
		mTitle = new String();
		mActiveClass = new String();
		mFlowFlg = 0;
	}

	public void setContentRoot(String value){
		if( value != null )
			mContentRoot = value;
	}

	public void setContentOPF(String value){
		if( value != null )
			mContentOPF = value;
	}

	public void setFixedFlg(int flg){
		mFixedFlg = flg;
	}

	/**
	 * Unlike Item_Contents, this spread flag starts at 0 and has no OR helper.
	 */
	public void setSpreadFlg(int flg){
		mSpreadFlg = flg;
	}

	public void setCreator(String value){
		if( value != null )
			mCreator = value;
	}

	public void setPubDate(String value){
		if( value != null )
			mPubDate = value;
	}

	public void setTitle(String value){
		if( value != null )
			mTitle = value;
	}

	public void setActiveClass(String value){
		if( value != null )
			mActiveClass = value;
	}

	public void setFlowFlg(int value ){
		mFlowFlg = value;
	}

	/**
	 * OR only sets bits: flags 1 with addFixedFlg(4) gives 5.
	 */
	public void addFixedFlg(int flg){
		mFixedFlg = mFixedFlg | flg;
	}

	/**
	 * AND keeps only the bits present in the mask: flags 5 with andFixedFlg(4) gives 4, and
	 * andFixedFlg(0) clears every bit.
	 */
	public void andFixedFlg(int flg){
		mFixedFlg = mFixedFlg & flg;
	}

	public String getContentRoot(){
		return mContentRoot;
	}

	public String getContentOPF(){
		return mContentOPF;
	}

	public int getFixedFlg(){
		return mFixedFlg;
	}

	public int getSpreadFlg(){
		return mSpreadFlg;
	}

	public String getCreator(){
		return mCreator;
	}

	public String getPubDate(){
		return mPubDate;
	}

	public String getTitle(){
		return mTitle;
	}

	public String getActiveClass(){
		return mActiveClass;
	}

	public int getFlowFlg(){
		return mFlowFlg;
	}

}
