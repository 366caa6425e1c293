/*
 * Data for one row of the support function list: a type, a title, an enabled flag and a document
 * text.
 */
package jp.selleza.himawari.manager;

public class ItemSupportFunctionList {

    private int     mType;
    private String  mTitle;			// ユーザ入力文字列
    private boolean mEnabled;
    private String  mDoc;

    // 初期化メソッド
    public ItemSupportFunctionList() {
        // New rows default to type 1, disabled, with empty title and document strings.
        mType = 1;
        mTitle = "";
        mEnabled = false;
        mDoc = "";
    }

    public int getType(){
        return mType;
    }
    public String getTitle(){
        return mTitle;
    }
    public String getDoc(){
        return mDoc;
    }
    public boolean getEnabled(){
        return mEnabled;
    }

    public void setType(int value) {
        this.mType = value;
    }
    public void setTitle(String value) {
        this.mTitle = value;
    }
    public void setDoc(String value) {
        this.mDoc = value;
    }
    public void setEnabled(boolean value){
        this.mEnabled = value;
    }
}
