/*
 * Pairs a file name with a long date value. Unlike most other item classes, the name starts as
 * null and the setter stores null as given.
 */
package jp.selleza.AsagaoLib.util;

public class Item_File {
    private String  mFileName;
    private long    mDate;

    public Item_File(){
    	mFileName = null;
    	mDate = 0;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileDate() {
        return mDate;
    }

    public void setFileName(String filename) {
    	mFileName = filename;
    }

    public void setFileDate(long date) {
    	mDate = date;
    }

}
