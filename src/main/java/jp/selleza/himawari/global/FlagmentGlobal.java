/*
 * Keeps state shared between fragments in one eagerly created object that every caller reaches
 * through getInstance, so a value set in one place is read back unchanged in another. It holds
 * bibliographic header rows, table-of-contents and landmark lists, a handler, the EPUB item list
 * with its adapter, and list mode flags and indexes. Most setters store the given reference as is,
 * so later changes the caller makes to a passed list show through the getters. The two _Bridge
 * setters instead build fresh lists of new Item_Contents objects copied field by field.
 */
package jp.selleza.himawari.global;

import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.manager.ItemEpubList;
import jp.selleza.himawari.manager.ListEpubAdapter;

/*
 * フラグメント間のデータ共有用のインスタンス
 */
public class FlagmentGlobal implements Serializable {
    /**
     * Created when the class is initialized; because the constructor is private, this is the only
     * instance and getInstance returns it on every call.
     */
    private static FlagmentGlobal instance = new FlagmentGlobal();

    // header情報
    private ArrayList<DB_BiblioInfo> mBiblioInfoList;
    
    /**
     * Never null: the constructor creates it, setTOC swaps a null argument for an empty list, and
     * setTOC_Bridge ignores null.
     */
    private ArrayList<Item_Contents> mTOC;
    /**
     * Kept non-null in the same way as mTOC, through setLandmarks and setLandmarks_Bridge.
     */
    private ArrayList<Item_Contents> mLandmarks;
    
    private int mPosition;
    private boolean mPhoneMode = false;
    private Handler mHandle;
    /**
     * Unlike mTOC and mLandmarks, this list and mBiblioInfoList are stored exactly as given, so a
     * null passed to their setters is what their getters return.
     */
    private ArrayList<ItemEpubList> mEpubs;
    private boolean mDelMode;
    private boolean mMoveMode;
    private ListEpubAdapter mListAdapter;
    /**
     * Starts at the int default of 0 because neither an initializer nor the constructor sets it.
     */
    private int mSortMode;
    private int mTocNo = 0;
    private int mListNo = 0;
    private int mTabId = 0;

    /**
     * コンストラクタ
     */
    private FlagmentGlobal(){
        mDelMode = false;
        mMoveMode = false;
        // The four lists start empty, so their getters return usable lists before any setter has
        // run.
        mBiblioInfoList = new ArrayList<DB_BiblioInfo> ();
        mTOC = new ArrayList<Item_Contents>();
        mLandmarks = new ArrayList<Item_Contents>();
        mEpubs = new ArrayList<ItemEpubList>();
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static FlagmentGlobal getInstance(){
        return instance;
    }

    public ArrayList<DB_BiblioInfo> getBiblioInfoList(){
        return mBiblioInfoList;
    }
    
    public ArrayList<Item_Contents> getTOC(){
        return mTOC;
    }
    
    public ArrayList<Item_Contents> getLandmarks(){
        return mLandmarks;
    }
    
    public int getPosition(){
        return mPosition;
    }

    public Handler getHandle(){
        return mHandle;
    }
    
    public boolean getPhoneMode(){
        return mPhoneMode;
    }
    
    public ArrayList<ItemEpubList> getEpubList(){
        return mEpubs;
    }
    
    public boolean getDelMode(){
        return mDelMode;
    }
    
    public boolean getMoveMode(){
        return mMoveMode;
    }
    
    public int getSortMode(){
        return mSortMode;
    }
    
    public ListEpubAdapter getListAdapter(){
        return mListAdapter;
    }
    
    public int getTocNo(){
        return mTocNo;
    }
    
    public int getListNo(){
        return mListNo;
    }
    
    public int getTabId(){
        return mTabId;
    }

    public void setBiblioInfoList(ArrayList<DB_BiblioInfo> item){
        mBiblioInfoList = item;
    }
    
    public void setTOC(ArrayList<Item_Contents> item){
        // A null argument resets the TOC to an empty list instead of storing null, which keeps
        // getTOC from ever returning null.
        mTOC = (item == null) ? (new ArrayList<Item_Contents>()) : item;
    }
    
    public void setLandmarks(ArrayList<Item_Contents> item){
        mLandmarks = (item == null) ? (new ArrayList<Item_Contents>()) : item;
    }
    
    public void setPosition(int value){
        mPosition = value;
    }

    public void setHandler(Handler value){
        mHandle = value;
    }

    public void setPhoneMode(boolean value){
        mPhoneMode = value;
    }
    
    public void setEpubList(ArrayList<ItemEpubList> value){
        mEpubs = value;
    }

    public void setDelMode(boolean value){
        mDelMode = value;
    }
    
    public void setMoveMode(boolean value){
        mMoveMode = value;
    }
    
    public void setSortMode(int value){
        mSortMode = value;
    }
    
    public void setListAdapter(ListEpubAdapter value){
        mListAdapter = value;
    }
    
    public void setTocNo(int value){
        mTocNo = value;
    }
    
    public void setListNo(int value){
        mListNo = value;
    }
    
    public void setTabId(int value){
        mTabId = value;
    }

    /**
     * Replaces mTOC with a new list of new Item_Contents objects. Each one copies the title, file,
     * level, list number, spread number and spread flag of its source item, so adding, removing or
     * replacing items in the caller's list afterwards leaves mTOC alone. A null argument keeps the
     * current mTOC, whereas setTOC would empty it. An empty argument gives an empty list.
     */
    public void setTOC_Bridge(ArrayList<Item_Contents> item){
        if (item != null){
            mTOC = new ArrayList<Item_Contents>();
            for (int i = 0; i < item.size(); i ++){
                Item_Contents newitem = new Item_Contents();
                newitem.setTitle(item.get(i).getTitle());
                newitem.setFile(item.get(i).getFile());
                newitem.setLevel(item.get(i).getLevel());
                newitem.setListNo(item.get(i).getListNo());
                newitem.setSpreadNo(item.get(i).getSpreadNo());
                newitem.setSpreadFlg(item.get(i).getSpreadFlg());
                mTOC.add(newitem);
            }

        }
    }
    
    /**
     * Same copy as setTOC_Bridge, except that it also copies the landmark number. Any field that
     * neither method lists keeps the value a new Item_Contents starts with.
     */
    public void setLandmarks_Bridge(ArrayList<Item_Contents> item){
        if (item != null){
            mLandmarks = new ArrayList<Item_Contents>();
            for (int i = 0; i < item.size(); i ++){
                Item_Contents newitem = new Item_Contents();
                newitem.setTitle(item.get(i).getTitle());
                newitem.setFile(item.get(i).getFile());
                newitem.setLevel(item.get(i).getLevel());
                newitem.setListNo(item.get(i).getListNo());
                newitem.setSpreadNo(item.get(i).getSpreadNo());
                newitem.setSpreadFlg(item.get(i).getSpreadFlg());
                newitem.setLandmarkNo(item.get(i).getLandmarkNo());
                mLandmarks.add(newitem);
            }
        }
    }
}
