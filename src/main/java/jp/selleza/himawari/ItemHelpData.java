/*
 * Describes one help entry: its id, its branch bit, its asset file name and title, plus a read
 * flag and two database-related ints. Every field starts at zero, false or empty, and the string
 * setters ignore null, so getFileName and getTitle never return null. ComHelp treats an empty file
 * name as no help to show.
 */
package jp.selleza.himawari;

////////////////////////////////////////////////////////////
// クラス：ヘルプデータ
////////////////////////////////////////////////////////////
public class ItemHelpData {
	private int			mId;				// ヘルプデータID
	/**
	 * One bit from FlgHimawari, matching the bit ComHelp sets or clears in the config row for mId.
	 */
	private int			mBranchId;			// ヘルプデータ枝ID
	/**
	 * Relative to the assets help folder; ComHelp appends it to the asset URL before loading.
	 */
	private String		mFileName;			// ヘルプデータファイル名
	private String		mHelpTitle;			// ヘルプタイトル
	private boolean		mReadFlg;			// 既読フラグ
	private int			mDBId;				// DBID
	private int			mDBIntFlg;			// DB内フラグ値
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public ItemHelpData() {
		mId = 0;
		mBranchId = 0;
		mFileName = "";
		mHelpTitle = "";
		mReadFlg = false;
		mDBId = 0;
		mDBIntFlg = 0;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 設置
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void setId(int value) {
		mId = value;
	}
	public void setBranchId(int value) {
		mBranchId = value;
	}
	public void setFileName(String file) {
		if(file != null) {
			mFileName = file;
		}
	}
	public void setTitle(String file) {
		if(file != null) {
			mHelpTitle = file;
		}
	}
	public void setReadFlg(boolean value) {
		mReadFlg = value;
	}
	public void setDBId(int value) {
		mDBId = value;
	}
	public void setDBIntFlg(int value) {
		mDBIntFlg = value;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 取得
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getId() {
		return mId;
	}
	public int getBranchId() {
		return mBranchId;
	}
	public String getFileName() {
		return mFileName;
	}
	public String getTitle() {
		return mHelpTitle;
	}
	public boolean getReadFlg() {
		return mReadFlg;
	}
	public int getDBId() {
		return mDBId;
	}
	public int getDBIntFlg() {
		return mDBIntFlg;
	}
}
