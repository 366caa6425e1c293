/*
 * Mutable holder for one command: its id, verb, command text, and a font name and version used by
 * a check. The String fields start null and their setters store null as given. Every String getter
 * passes through editString, so readers see "" instead of null.
 */
package jp.selleza.AsagaoLib.IntentUtil;

/**
 * Holder for the command data carried by an Intent.
 */
public class Item_IntentData {


private int mId = 0;							        	// id
private String mCommand = null;

private String mCommandString = null;


private String mCheckFontName = null;
private int    mCheckFontVer = 0;

public int getId() {
    return mId;
}
public String getCommand() {
    return this.editString(mCommand);
}

public String getCommandString() {
    return this.editString(mCommandString);
}

public String getCheckFontName() {
    return this.editString(mCheckFontName);
}
public int getCheckFontVer() {
    return mCheckFontVer;
}

public void setId(int pId) {
    this.mId = pId;
}
public void setCommand(String pCommand) {
    this.mCommand = pCommand;
}

public void setCommandString(String pCommandString) {
    this.mCommandString = pCommandString;
}

public void setCheckFontName(String pCheckFontName) {
    this.mCheckFontName = pCheckFontName;
}
public void setCheckFontVer(int pCheckFontVer) {
    this.mCheckFontVer = pCheckFontVer;
}

/****
 * Returns an empty string instead of null.
 * */
private String editString(String pString) {

    String rtnString = pString;

    // Only null is replaced; an existing empty or blank string is returned unchanged.
    if( rtnString == null)  {
        rtnString = "";
    }

    return rtnString;

}
}
