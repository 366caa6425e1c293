/*
 * Row object for the biblio_info table. WorkDbUtil select methods fill it column by column, and
 * ins_BiblioInfo01 reads it back through the getters, leaving id to the database. String fields
 * start as "" and their setters ignore null, so passing null keeps the previous value rather than
 * clearing it.
 */
package jp.selleza.AsagaoLib.TableIO;

public class DB_BiblioInfo {
	public int mId = 0; 							// id
    public int mElementId = 0;
    public int mElementOrder = 0;
    public String mElementName = "";
    public String mElementSubName = "";
    public String mMetaId = "";
    public int mMetaFlg = 0;
    public String mData = "";
    /**
     * The default 99 is not 0, so a row inserted without setting a category is still returned by
     * sel_BiblioInfo04, sorted after lower categories.
     */
    public int mCategory = 99;

    public int getId() {
        return this.mId;
    }
    public int getElementId() {
        return this.mElementId;
    }
    public int getElementOrder() {
        return this.mElementOrder;
    }
    public String getElementName() {
        return this.mElementName;
    }
    public String getElementSubName() {
        return this.mElementSubName;
    }
    public String getMetaId() {
        return this.mMetaId;
    }
    public int getMetaFlg() {
        return this.mMetaFlg;
    }
    public String getData() {
        return this.mData;
    }
    public int getCategory() {
        return this.mCategory;
    }


    public void setId(int pId) {
        this.mId = pId;
    }
    public void setElementId(int pElementId) {
        this.mElementId = pElementId;
    }
    public void setElementOrder(int pElementOrder) {
        this.mElementOrder = pElementOrder;
    }
    public void setElementName(String pElementName) {
        // The null check keeps the field non-null; for example, a null element_name read from a
        // cursor leaves "" in place.
        if (pElementName != null) {
        	this.mElementName = pElementName;
        }
    }
    public void setElementSubName(String pElementSubName) {
        if (pElementSubName != null) {
        	this.mElementSubName = pElementSubName;
        }
    }
    public void setMetaId(String pMetaId) {
        if (pMetaId != null) {
        	this.mMetaId = pMetaId;
        }
    }
    public void setMetaFlg(int pMetaFlg) {
        this.mMetaFlg = pMetaFlg;
    }
    public void setData(String pData) {
        if (pData != null) {
        	this.mData = pData;
        }
    }
    public void setCategory(int pCategory) {
        this.mCategory = pCategory;
    }


}
