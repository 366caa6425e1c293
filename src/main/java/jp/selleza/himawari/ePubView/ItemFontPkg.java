/*
 * Holds one font package entry for a list: the name, detail and status code live in this object's
 * own fields, while the package id, font file and version are read from and written to a
 * DB_FontPack. Name and detail start as empty strings, and their setters ignore null, so their
 * getters never return null.
 */
package jp.selleza.himawari.ePubView;

import jp.selleza.himawari.TableIO.DB_FontPack;

public class ItemFontPkg {

	/**
	 * Backing record for the id, file and version. Replacing it with setDB_FontPack drops any
	 * values set earlier through setPackageId, setFontFile and setPackageVer.
	 */
	private DB_FontPack mDbFontPack = new DB_FontPack();

	private String mPackageName = new String();		// フォントパッケージの名前
	private String mPackageDetail = new String();	// フォントパッケージの詳細情報
	private int mCd = 0;

	// フォントパッケージの名前
	public void setPackageName(final String value) {
		// A null argument keeps the previous value, so the name stays non-null.
		if (null != value) {
			mPackageName = value;
		}
	}

	// フォントパッケージの詳細情報
	public void setPackageDetail(final String value) {
		if (null != value) {
			mPackageDetail = value;
		}
	}

	/**
	 * From ComAddFonts.checkFontPack: -1 installed and up to date, -3 not installed, any other
	 * value the version to update to.
	 */
	public void setCd(final int value) {
		mCd = value;
	}

	public void setPackageId(final String value) {
		if (null != value) {
			mDbFontPack.setPackageId(value);
		}
	}

	public void setFontFile(final String value) {
		if (null != value) {
			mDbFontPack.setFontFile(value);
		}
	}
	
	public void setPackageVer(final int value) {
		mDbFontPack.setVersion(value);
	}
	
	/**
	 * Stores the given instance itself, so later calls to this item's setters write into that same
	 * object.
	 */
	public void setDB_FontPack(final DB_FontPack value) {
		mDbFontPack = value;
	}

	// フォントパッケージの名前
	public String getPackageName() {
		return mPackageName;
	}

	// フォントパッケージの詳細情報
	public String getPackageDetail() {
		return mPackageDetail;
	}
	
	public int getCd() {
		return mCd;
	}

	public String getPackageId() {
		return mDbFontPack.getPackageId();
	}

	public String getFontFile() {
		return mDbFontPack.getFontFile();
	}

	public int getPackageVer() {
		return mDbFontPack.getVersion();
	}

	public DB_FontPack getDB_FontPack() {
		return mDbFontPack;
	}
}
