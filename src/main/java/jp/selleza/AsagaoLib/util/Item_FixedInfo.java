/*
 * Holds one fixed-layout page entry: title, file, list number, page number and a spread flag.
 * Strings start empty and their setters ignore null.
 */
package jp.selleza.AsagaoLib.util;

public class Item_FixedInfo {
    private String    mTitle;
    private String    mFile;
    private int       mListNo;
    private int       mPageNo;
    private int       mSpreadFlg;

    public Item_FixedInfo(){
    	mTitle        = new String();
    	mFile         = new String();
    	mListNo       = 0;
    	mPageNo       = 0;
    	// Same default of 273 as Item_Contents, so both classes start from identical spread bits.
    	mSpreadFlg    = 273;
    }
    public void setTitle(String title) {
    	if( title != null )
    		mTitle = title;
    }
    public void setFile(String file) {
    	if( file != null )
    		mFile = file;
    }
    public void setListNo(int no) {
    	mListNo = no;
    }
    public void setPageNo(int no) {
    	mPageNo = no;
    }
	public void setSpreadFlg( int value ){
		mSpreadFlg = value;
	}
	/**
	 * OR only adds bits, for example 273 | 2 = 275; only setSpreadFlg can remove a bit.
	 */
	public void addSpreadFlg( int value ){
		mSpreadFlg = mSpreadFlg | value;
	}
    public String getTitle() {
    	return mTitle;
    }
    public String getFile() {
    	return mFile;
    }
    public int getListNo() {
    	return mListNo;
    }
    public int getPageNo() {
    	return mPageNo;
    }
	public int getSpreadFlg(){
		return mSpreadFlg;
	}

}
