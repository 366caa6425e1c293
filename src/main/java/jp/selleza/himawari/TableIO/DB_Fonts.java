/*
 * Holds one font record: id, flag, font file, font name and a parameter string. The three String
 * setters skip null, so those fields never become null.
 */
package jp.selleza.himawari.TableIO;

public class DB_Fonts {
	private int		mId			= 0;
	private int		mFlg		= 0;
	private String	mFontFile	= "";
	private String	mFontName	= "";
	private String	mFontParam	= "";
	
	public int		getId(){ return mId; }
	public int		getFlg(){ return mFlg; }
	public String	getFontFile(){ return mFontFile; }
	public String	getFontName(){ return mFontName; }
	public String	getFontParam(){ return mFontParam; }
	
	public void		setId(int id){ mId = id; }
	public void		setFlg(int flg){ mFlg = flg; }
	public void		setFontFile(String file){ if(file != null) mFontFile = file; }
	public void		setFontName(String file){ if(file != null) mFontName = file; }
	public void		setFontParam(String param){ if(param != null) mFontParam = param; }
}
