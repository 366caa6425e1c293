/*
 * Holds one font record: a version number, a flag int, and a file name, font name and parameter
 * string. The strings start as "" and their setters ignore null, so the getters never return null.
 */
package jp.selleza.AsagaoLib.util;

public class Item_FontInfo
{
	private int mVersion;
	private int mFlg;
	private String mFontFile;
	private String mFontName;
	private String mFontParam;
	public Item_FontInfo(){
		mVersion = 0;
		mFlg = 0;
		mFontFile = "";
		mFontName = "";
		mFontParam = "";
	}
	public int getVersion(){
		return mVersion;
	}
	public int getFlg(){
		return mFlg;
	}
	public String getFontFile(){
		return mFontFile;
	}
	public String getFontName(){
		return mFontName;
	}
	public String getFontParam(){
		return mFontParam;
	}
	public void setVersion(int value){
		mVersion = value;
	}
	public void setFlg(int flg){
		mFlg = flg;
	}
	public void setFontFile(String file){
		if( file != null )
			mFontFile = file;
	}
	public void setFontName(String file){
		if( file != null )
			mFontName = file;
	}
	public void setFontParam(String param){
		if( param != null )
			mFontParam = param;
	}

}
