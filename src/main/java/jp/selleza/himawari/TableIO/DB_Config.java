/*
 * Holds one configuration record as an int id plus an int and a String parameter. setParamStr
 * stores null as given.
 */
package jp.selleza.himawari.TableIO;

public class DB_Config {
	private int mId			= 0;
	private int mParamInt	= 0;
	private String mParamStr	= "";
	
	public DB_Config(){
	}
	
	public int		getId(){ return mId; }
	public int		getParamInt(){ return mParamInt; }
	public String getParamStr(){ return mParamStr;}
	
	public void	setId(int id){ mId = id; }
	public void setParamInt(int value){ mParamInt = value; }
	public void setParamStr(String str){ mParamStr = str; }
}
