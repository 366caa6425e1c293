/*
 * Holds one shelf's long id, its name and a boolean root flag. setShelfName stores null as given.
 */
package jp.selleza.himawari.TableIO;

public class DB_ShelfList {
	private long	mId			= 0;
	private String	mShelfName	= "";
	private boolean	mRootFlg	= false;
	
	public long		getId(){ return mId; }
	public String	getShelfName(){ return mShelfName; }
	public boolean	getRootFlg(){ return mRootFlg; }
	
	public void		setId(long id){ mId = id; }
	public void		setShelfName(String name){ mShelfName = name; }
	public void		setRootFlg(boolean flg){ mRootFlg = flg; }
	
}
