/*
 * Value object passed to ins_ImgInfo01 and returned by sel_ImgInfo01. Unlike the null-skipping
 * setters of DB_BiblioInfo, setFileName stores null as given.
 */
package jp.selleza.AsagaoLib.TableIO;

/**
 * Image file name and its size, as stored in img_list.
 */
public class DB_ImgInfo {
	private String mFileName = "";
    /**
     * Height and width stay 0 until set.
     */
    private int mHeight = 0;
    private int mWidth = 0;

    public String getFileName() {
        return this.mFileName;
    }
    public int getHeight() {
        return this.mHeight;
    }
    public int getWidth() {
        return this.mWidth;
    }

    public void setFileName(String pFileName) {
        this.mFileName = pFileName;
    }
    public void setHeight(int pHeight) {
        this.mHeight = pHeight;
    }
    public void setWidth(int pWidth) {
        this.mWidth = pWidth;
    }
}
