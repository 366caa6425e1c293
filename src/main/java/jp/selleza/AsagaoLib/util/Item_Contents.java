/*
 * Holds one contents entry: a title and file name, a nesting level, list, spread and landmark
 * numbers, two flag ints and two extra id and source strings. All strings start empty and their
 * setters ignore null, so the string getters never return null.
 */
package jp.selleza.AsagaoLib.util;

public class Item_Contents {
    private String    mTitle;
    private String    mFile;
    private int       mLevel;
    private int       mListNo;
    private int       mSpreadNo;
    private int       mSpreadFlg;
    private int       mEpubFlowFlg;
    private int       mLandmarkNo;
    private String    mSmileId;
    private String    mSmileSrc;

    public Item_Contents(){
    	mTitle        = new String();
    	mFile         = new String();
    	mLevel        = 0;
    	mListNo       = 0;
    	mSpreadNo     = 0;
    	// The default spread flag is 273 rather than 0, so an entry that is never configured still
    	// reports 273.
    	mSpreadFlg    = 273;
    	mEpubFlowFlg  = 0;
    	mLandmarkNo   = 0;
    	mSmileId      = new String();
    	mSmileSrc     = new String();
    }
    public void setTitle(String title) {
    	// A null argument keeps the previous value instead of clearing it.
    	if( title != null )
    		mTitle = title;
    }
    public void setFile(String file) {
    	if( file != null )
    		mFile = file;
    }
    public void setLevel(int level) {
    	mLevel = level;
    }
    public void setListNo(int no) {
    	mListNo = no;
    }
    public void setSpreadNo(int no) {
    	mSpreadNo = no;
    }
	public void setSpreadFlg( int value ){
		mSpreadFlg = value;
	}
	/**
	 * Bitwise OR only adds bits: on the default value, addSpreadFlg(2) gives 273 | 2 = 275.
	 * Clearing a bit needs setSpreadFlg.
	 */
	public void addSpreadFlg( int value ){
		mSpreadFlg = mSpreadFlg | value;
	}
	/**
	 * Stored as given; unlike the spread flag it has no OR helper and starts at 0.
	 */
	public void setEpubFlowFlg( int value ){
		mEpubFlowFlg = value;
	}
    public void setLandmarkNo(int no) {
    	mLandmarkNo = no;
    }
    public void setSmileId(String value) {
    	if( value != null )
    		mSmileId = value;
    }
    public void setSmileSrc(String value) {
    	if( value != null )
    		mSmileSrc = value;
    }
    public String getTitle() {
    	return mTitle;
    }
    public String getFile() {
    	return mFile;
    }
    public int getLevel() {
    	return mLevel;
    }
    public int getListNo() {
    	return mListNo;
    }
    public int getSpreadNo() {
    	return mSpreadNo;
    }
	public int getSpreadFlg(){
		return mSpreadFlg;
	}
	public int getEpubFlowFlg(){
		return mEpubFlowFlg;
	}
    public int getLandmarkNo() {
    	return mLandmarkNo;
    }
    public String getSmileId() {
    	return mSmileId;
    }
    public String getSmileSrc() {
    	return mSmileSrc;
    }
}
