/*
 * Data for one row of a shelf list: title, file name, record count, a root flag and an id.
 */
package jp.selleza.himawari.manager;

public class ItemShelfList {

	/** 書籍のタイトル */
	private String	    mTitle;			// ユーザ入力文字列
	/** ファイル名 */
	private String	    mFName;
	/** ＤＢレコード数 */
	private    int      mCnt;
	/** 包含フラグ */
	private boolean     mRootFlg;
	/** 再利用ＩＤ */
	private int			mId;
	
	// 初期化メソッド
	public ItemShelfList() {
		 // mId is not set here, so it keeps the Java default of 0 until setId is called.
		 mTitle = "";
		 mFName = "";
		 mCnt = 0;
		 mRootFlg = false;
	}

	public String getTitle(){
		return mTitle;
	}
	public String getFName(){
		return mFName;
	}
	public int getCnt(){
		return mCnt;
	}
	public int getId(){
		return mId;
	}
	public boolean getRootFlg() {
		return mRootFlg;
	}

	public void setTitle(String value) {
		mTitle = value;
	}
	public void setFName(String value) {
		mFName = value;
	}
	public void setCnt(int value) {
		mCnt = value;
	}
	public void setId(int value){
		mId = value;
	}
	public void setRootFlg(boolean value){
		mRootFlg = value;
	}

}
