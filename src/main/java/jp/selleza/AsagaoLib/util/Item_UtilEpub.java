/*
 * Names one file to extract from an EPUB: the file name, its directory inside the archive, and a
 * status flag.
 */
package jp.selleza.AsagaoLib.util;

public class Item_UtilEpub {
    private String  mFileName;
    private String  mFileDir;
    private int     mDLFlg;

    public Item_UtilEpub(){
    	mFileName = null;
    	mFileDir = null;
    	// Starts at 1002; ThreadEpubDecomp sets 1001 only after a successful unzip, so skipped or
    	// failed entries keep their earlier value.
    	mDLFlg = 1002;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileDir() {
        return mFileDir;
    }
    
    public int getDLFlg() {
        return mDLFlg;
    }


    public void setFileName(String filename) {
    	mFileName = filename;
    }

    public void setFileDir(String filedir) {
    	mFileDir = filedir;
    }

    public void setDLFlg(int dlflg) {
    	mDLFlg = dlflg;
    }


}
