/*
 * Pairs a long id with an EPUB file name. setEpubFile stores null as given.
 */
package jp.selleza.himawari.TableIO;

public class DB_Shelf {
	private long	mId			= 0;
	private String	mEpubFile	= "";
	
	public long		getId(){ return mId; }
	public String	getEpubFile(){ return mEpubFile; }
	
	public void		setId(long id){ mId = id; }
	public void		setEpubFile(String name){ mEpubFile = name; }
}
