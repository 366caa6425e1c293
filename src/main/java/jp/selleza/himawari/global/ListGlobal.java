/*
 * Holds library-wide state in one eagerly created object returned by getInstance: the shelf list
 * with the selected shelf index, the shelf mode, the current EPUB item, a context, a handler and
 * two work queues. The add methods append cover image entries and font pack entries. getCoverItem
 * and getFontPackUpdatePkg take them back first-in first-out and remove what they return.
 * UpdateParam rebuilds the shelf list from the database through SetLists and then points mPos at
 * the shelf whose id matches the stored shelf setting.
 */
package jp.selleza.himawari.global;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_FontPack;
import jp.selleza.himawari.TableIO.DB_ShelfList;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.manager.ItemCoverList;
import jp.selleza.himawari.manager.ItemEpubList;
import jp.selleza.himawari.manager.ItemShelfList;
import jp.selleza.himawari.ComHimawari;

/*
 * フレームワーク全体のデータ共有用のインスタンス
 */
public class ListGlobal implements Serializable {
    private static ListGlobal instance = new ListGlobal();

    private int mShelfMode = 10200;
    private int mPos=0;
    /**
     * Null until setShelfList or UpdateParam runs. After UpdateParam it is always a list, though
     * it may be empty.
     */
    private ArrayList<ItemShelfList> mShelfList;
    private ItemEpubList mEpub=null;

    /**
     * Queue of cover entries with its head at index 0; it is only reachable through the add, get,
     * remove and check methods below.
     */
    private ArrayList<ItemCoverList> mCoverList = new ArrayList<ItemCoverList>();
    private ArrayList<DB_FontPack> mFontPackUpdatePkg = new ArrayList<DB_FontPack>();
    private Context mCont;
    private Handler mHandle;

    /**
     * コンストラクタ
     */
    private ListGlobal(){

    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static ListGlobal getInstance(){
        return instance;
    }

    public ArrayList<ItemShelfList> getShelfList(){
        return mShelfList;
    }

    public int getShelfMode(){
        return mShelfMode;
    }
    
    public int getPosition(){
        return mPos;
    }

    public ItemEpubList getEpubInfo(){
        return mEpub;
    }

    /**
     * Returns the queue list itself and removes nothing, unlike getFontPackUpdatePkg.
     */
    public ArrayList<DB_FontPack> getFongPackUpdatePkg(){
        return mFontPackUpdatePkg;
    }

    public Context getContext(){
        return mCont;
    }

    public Handler getHandle(){
        return mHandle;
    }

    public void setShelfList(ArrayList<ItemShelfList> item){
        mShelfList = item;
    }

    public void setShelfMode(int mode){
        mShelfMode = mode;
    }

    public void setPosition(int pos){
        mPos = pos;
    }

    public void setEpubInfo(ItemEpubList item){
        mEpub = item;
    }

    /**
     * Replaces the whole queue by reference. A null value here makes later addFontPackUpdatePkg
     * and getFontPackUpdatePkg calls throw NullPointerException.
     */
    public void setFontPackUpdatePkg(ArrayList<DB_FontPack> value){
        mFontPackUpdatePkg = value;
    }

    public void setContext(Context value){
        mCont = value;
    }

    public void setHandler(Handler value){
        mHandle = value;
    }

    public void addCoverListItem(ItemCoverList item){
        mCoverList.add(item);
    }
    
    /**
     * 表紙イメージ情報の取得
     * @return ItemCoverList
     */
    public ItemCoverList getCoverItem(){
        // Dequeues the oldest entry. After adding A and then B, successive calls return A, then B,
        // then null once the queue is empty. remove(item) drops the head because the first element
        // equal to item is item itself.
        ItemCoverList item;
        
        if (mCoverList.isEmpty()){
            item = null; 
        } else {
            item = mCoverList.get(0);
            mCoverList.remove(item);
        }
        return item;
    }
    
    /**
     * 表紙イメージ情報を管理する配列を空にする
     */
    public void removeCoverListItem(){
        mCoverList.clear();
    }
    
    /**
     * 表紙イメージ情報の有無を判定
     * @return boolean  true:あり false:なし
     */
    public boolean chkCoverListItem(){
        return !mCoverList.isEmpty();
    }
    
    /**
     * フォントパッケージ情報を管理する配列の追加
     * @param item フォントパッケージ情報
     */
    public void addFontPackUpdatePkg(DB_FontPack item){
        mFontPackUpdatePkg.add(item);
    }
    
    /**
     * フォントパッケージ情報の取得
     * @return DB_FontPack
     */
    public DB_FontPack getFontPackUpdatePkg(){
        // Uses the same first-in first-out removal as getCoverItem and returns null when the queue
        // is empty.
        DB_FontPack item;
        
        if(mFontPackUpdatePkg.isEmpty()){
            item = null;
        } else {
            item = mFontPackUpdatePkg.get(0);
            mFontPackUpdatePkg.remove(item);
        }
        return item;
    }
    
    public void UpdateParam(UtilDatabase udb){
        // The shelf list is rebuilt first so that the index found below refers to the fresh list.
        SetLists(udb);//本棚一覧

        SQLiteDatabase db = udb.getWritableDatabase();
        DB_Config config = udb.sel_Config02(db, ComHimawari.PARAM_ID_SHELF);

        // The stored parameter is a shelf id, matched against each shelf's id, not a list
        // position.
        int sf = config.getParamInt();//set parameter

        if (mShelfList!=null)
        {
            // Example: with shelf ids 3, 7 and 9 and a stored value of 7, mPos becomes 1. The
            // break keeps the first match when ids repeat, and when nothing matches mPos keeps its
            // previous value.
            for (int i=0;i<mShelfList.size();i++){
                if (mShelfList.get(i).getId()==sf){
                    mPos=i;
                    break;
                }
            }
        }
    }

    /**
     * Always replaces mShelfList with a new list, left empty when the query returns null, and
     * converts each DB_ShelfList row into an ItemShelfList.
     */
    private void SetLists(UtilDatabase udb){
        //本棚一覧の取得
        SQLiteDatabase db = udb.getWritableDatabase();
        ArrayList<DB_ShelfList> dbList = udb.sel_ShelfList01(db);
        mShelfList = new ArrayList<ItemShelfList>();
        if (dbList != null){
            int leng = dbList.size();
            for (int i = 0; i < leng; i ++){
                DB_ShelfList item = dbList.get(i);
                ItemShelfList currentItem = new ItemShelfList();
                // The id is narrowed to int by the cast, and the shelf name fills both the title
                // and FName.
                currentItem.setId((int)item.getId());
                currentItem.setTitle(item.getShelfName());
                currentItem.setFName(item.getShelfName());
                currentItem.setRootFlg(item.getRootFlg());

                mShelfList.add(currentItem);
            }
        }
    }
}
