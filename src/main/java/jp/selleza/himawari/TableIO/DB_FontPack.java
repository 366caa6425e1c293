/*
 * Holds data about one font package: its ID, font file, version and last-update value. It is not
 * tied to any table. Only setFontFile skips null and keeps the earlier file name.
 */
package jp.selleza.himawari.TableIO;

/**
 * フォントパックに関するクラス
 * テーブルとは関係ない
 *
 */
public class DB_FontPack {
	private String  mPackageId		= "";	// パッケージID
	private String  mFontFile		= "";	// フォント
	private int		mVersion		= 0;	// バージョン
	private int		mLastUpdate		= 0;	// 最終更新日
	
	public String 	getPackageId(){ return mPackageId; }
	public String 	getFontFile(){ return mFontFile; }
	public int		getVersion(){ return mVersion; }
	public int		getLastUpdate(){ return mLastUpdate; }
	
	public void		setPackageId(String value){ mPackageId = value; }
	public void		setFontFile(String value){ if(value != null) mFontFile = value; }
	public void		setVersion(int value){ mVersion = value; }
	public void		setLastUpdate(int value){ mLastUpdate = value; }
}
