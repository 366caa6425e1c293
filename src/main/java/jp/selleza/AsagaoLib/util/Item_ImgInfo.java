/*
 * Holds an image file name with its height and width. The name starts null and the setter accepts
 * null; both sizes start at 0 until they are set.
 */
package jp.selleza.AsagaoLib.util;

public class Item_ImgInfo {
    private String  mFileName;
    private int     mHeight;
    private int     mWidth;

    public Item_ImgInfo(){
    	mFileName = null;
    	mHeight = 0;
    	mWidth = 0;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setFileName(String filename) {
    	mFileName = filename;
    }

    public void setHeight(int h) {
    	mHeight = h;
    }

    public void setWidth(int w) {
    	mWidth = w;
    }

}
