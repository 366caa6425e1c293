/*
 * Wraps one ItemEpubList record together with a storage flag for the EPUB and the time the record
 * was saved. Most accessors read and write fields of the wrapped item directly, so setting a value
 * here changes whichever item was last passed to setItemEpubList.
 */
package jp.selleza.himawari.TableIO;

import jp.selleza.himawari.manager.ItemEpubList;

public class DB_CacheEpub {
	/**
	 * This is never null: it starts as a new item, and setItemEpubList skips null, so the
	 * accessors that delegate to it cannot fail.
	 */
	private ItemEpubList	mEpubList	= new ItemEpubList();	// EPUB一覧のデータ
	private int 			mEpubDir	= 0;			// 0:内部 1:外部
	private long			mDate		= 0L;			// レコードの保存日時 unixtime(ms)
	
	public ItemEpubList getItemEpubList(){ return mEpubList; }
	public String 	getFileName(){ return mEpubList.mFName; }
	public Long 	getFileDate(){ return mEpubList.mDate; }
	public String	getTitle(){ return mEpubList.mTitle; }
	public String	getCreator(){ return mEpubList.mCreator; }
	public String	getContentRoot(){ return mEpubList.mContentRoot; }
	public String	getContentOPF(){ return mEpubList.mContentOPF; }
	public int		getFixedFlg(){ return mEpubList.mFixedFlg; }
	public int		getEpubDir(){ return mEpubDir; }
	public Long getDate(){ return mDate; }
	public String	getPubDate(){ return mEpubList.mPubDate; }
	
	public void setItemEpubList(ItemEpubList item){ if(item != null) mEpubList = item; }
	/**
	 * Each String setter here skips null and keeps the previous value. The int and long setters
	 * always assign.
	 */
	public void setFileName(String fName){ if(fName != null) mEpubList.mFName = fName; }
	public void setFileDate(long date){ mEpubList.mDate = date; }
	public void setTitle(String title){ if(title != null) mEpubList.mTitle = title; }
	public void setCreator(String creator){ if(creator != null) mEpubList.mCreator = creator; }
	public void setContentRoot(String root){ if(root != null) mEpubList.mContentRoot = root; }
	public void setContentOPF(String content){ if(content != null) mEpubList.mContentOPF = content; }
	public void setFixedFlg(int fixed){ mEpubList.mFixedFlg = fixed; }
	public void setEpubDir(int epubDir){ mEpubDir = epubDir; }
	public void setDate(long date){ mDate = date; }
	public void setPubDate(String pubDate){ if(pubDate != null) mEpubList.mPubDate = pubDate; }
}
