/*
 * Holds the state of the currently opened ePub in one instance, created when the class loads and
 * shared by every caller through getInstance. It covers the current directory and title, content
 * items, table of contents, landmarks, metadata, page direction and language. Setters fill it, and
 * UpdateParam resets only page direction and language, leaving the lists and metadata of the
 * previous book in place.
 */
package jp.selleza.AsagaoLib;

import java.io.Serializable;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.Item_EpubMetaData;

// ePub用各種グローバル変数格納クラス
public class EpubGlobal implements Serializable {
	
	// 情報保持変数
	private static EpubGlobal instance = new EpubGlobal();
	
	private String mCurrentDir = "";
	private String mCurrentTitle = "";
	
	private ArrayList<Item_Contents> mItemContents;
	
	private ArrayList<Item_Contents> mTOC;
	
	private int mPageDirection;
	
	
	private String mLanguage = "";
	
	private ArrayList<Item_Contents> mLandmarks;
	
	private Item_EpubMetaData mMetaData;
	
	// インスタンス取得
	public static EpubGlobal getInstance() {
		return instance;
	}
	
	// getter
	
	public String getCurrentDir() { return mCurrentDir; }
	public String getCurrentTitle() {return mCurrentTitle; }
	
	public ArrayList<Item_Contents> getItemContents() {
		return mItemContents;
	}
	
	public int getPageDirection(){ return mPageDirection; }
	public String getLanguage() {
		return mLanguage;
	}
	
	public ArrayList<Item_Contents> getLandmarks() {
		return mLandmarks;
	}
	
	public Item_EpubMetaData getEpubMetaData() {
		return mMetaData;
	}
	
	public ArrayList<Item_Contents> getTOC() {
		return mTOC;
	}
	/**
	 * Returns null when the index is negative, not below the list size, or when no list was set;
	 * for example, with three entries num 3 gives null.
	 */
	public Item_Contents getTOC(int num) {
		if ((num >= 0) && (mTOC != null)){
			if (num < mTOC.size()) {
				return mTOC.get(num);
			} else return null;
		} else return null;
	}
	
	/**
	 * Turns null into an empty string and returns every other value unchanged.
	 */
	public String checkString(String value) {
		if (value == null) return "";
		else return value;
	}
	
	// setter
	
	public void setCurrentDir(String dir) { mCurrentDir = dir; }
	public void setCurrentTitle(String title){ mCurrentTitle = title; }
	/**
	 * A null argument stores a new empty list, so after any call getItemContents never returns
	 * null; before the first call it does.
	 */
	public void setItemContents(ArrayList<Item_Contents> item) { 
		if (item == null) {
			mItemContents = new ArrayList<Item_Contents>();
		} else {
			mItemContents = item;
		}
	}
	
	/**
	 * Stores null as given; getTOC(int) copes with that, but getTOC() passes it on to the caller.
	 */
	public void setTOC(ArrayList<Item_Contents> item) {
		mTOC = item;
	}
	
	public void setPageDirection(int value) {
		mPageDirection = value;
	}
	
	public void setLanguage(String value) {
		mLanguage = value;
	}
	
	public void setLandmarks(ArrayList<Item_Contents> item) {
		mLandmarks = item;
	}
	
	public void setEpubMetaData(Item_EpubMetaData item) {
		mMetaData = item;
	}
	
	
	
	public void UpdateParam() {
		mPageDirection = 0;
		mLanguage = "";
	}
}
