/*
 * Builds the book list for the selected shelf on a background thread while a progress dialog that
 * ignores the back and search keys is shown and the screen orientation is fixed. First it collects
 * candidate files: every .epub in the EPUB directory for the root shelf, or the existing files
 * registered to a non-root shelf. Files that chk_cacheEpub01 does not match have their metadata
 * parsed and inserted into the cache table. The displayed items are then read back from the cache,
 * not from the parsed files, and appended to the adapter unless the global message id is 10103.
 * onPostExecute reports 10103 or installs the adapter and sends 2102.
 */
package jp.selleza.himawari.manager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_CacheEpub;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;

import org.xmlpull.v1.XmlPullParserException;

public class TaskEpubList extends AsyncTask<String, Integer, ListEpubAdapter> {
	private ComGlobal mGL;
	private ListGlobal mLGL;

	private ArrayList<ItemEpubList> mEpub;
	private ActEpubList mActivity;
	private ListEpubAdapter mAdapter;
	/**
	 * Null means there is nothing to process. getEpubListRoot and getEpubListShelf turn an empty
	 * result into null, so doInBackground checks only one case.
	 */
	private ArrayList<File> mFileListAL = null;
	private Handler mHandler;

	private EpubUtil mEpubUtil;

	private String mTitle;
	private UtilDatabase mDb;

	private ArrayList<DB_CacheEpub> mCache;

    private ProgressDialog   mProgressDialog;

	/**
	 * The UtilDatabase opened here is closed at the end of doInBackground, so each instance serves
	 * a single run.
	 */
	public TaskEpubList(ActEpubList activity, ListEpubAdapter adapter , Handler handler){
		this.mActivity = activity;
		this.mAdapter = adapter;
		this.mHandler = handler;

		this.mGL = ComGlobal.getInstance();
		this.mLGL = ListGlobal.getInstance();

		this.mEpub = new ArrayList<ItemEpubList>();
        this.mDb = new UtilDatabase(activity);

        this.mEpubUtil = new EpubUtil();
	}

	/**
	 * Returns the live list. It stays empty until doInBackground has read the cache.
	 */
	public ArrayList<ItemEpubList> getEpubItems(){
		return mEpub;
	}

	@Override
	protected void onPreExecute(){
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage( mActivity.getString(R.string.TaskEpubList_0001) );

        // Returning true consumes the back and search keys, so the dialog cannot be dismissed
        // while loading. Any other key returns false and is handled normally.
        mProgressDialog.setOnKeyListener(
                new ProgressDialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode){
                            return true;
                        }
                        return false;
                    }

        });

        // Orientation stays fixed until onPostExecute releases it with false.
        ComUtil.setFixedOrientation(mActivity, true);

        mProgressDialog.show();
	}

	@Override
	protected ListEpubAdapter doInBackground(String... params) {
		ListEpubAdapter result = null;

		getEpubList();

		if(mFileListAL == null){
		}else{
	        SQLiteDatabase db = mDb.getWritableDatabase();

	        // One timestamp is shared by every cache row inserted in this run.
	        long sysTime = System.currentTimeMillis();
	        // Exceptions from each insert are caught inside the loop, so one failed row does not
	        // stop the loop. The transaction is still marked successful.
	        db.beginTransaction();

			for (int i = 0; i < mFileListAL.size(); i++) {
				File listFile = mFileListAL.get(i);

				// The lookup uses both the file name and its lastModified. A changed file
				// therefore gets parsed again.
				if(mDb.chk_cacheEpub01(db,listFile.getName(), listFile.lastModified())){
					continue;
				}

	            mTitle = mEpubUtil.getEpubMetadata(listFile.getName());
	            // A file whose metadata cannot be read is not inserted, and the loop moves on to
	            // the next file.
	            if(mTitle == null){
	        		continue;
	            }else{
					ItemEpubList item = new ItemEpubList();
					item.setFName(listFile.getName());
					item.setTitle(mTitle);
					item.setDate(listFile.lastModified());
					// These fields are read from the shared ComGlobal right after getEpubMetadata,
					// not from the file itself.
					item.setCreator(mGL.getCreator());
					item.setContentRoot(mGL.getContentRoot());
					item.setContentOPF(mGL.getContentOPF());
					item.setFixedFlg(mGL.getFixedFlg());
					item.setPubDate(mGL.getPubDate());
					try {
						DB_CacheEpub cacheItem = new DB_CacheEpub();
						cacheItem.setItemEpubList(item);
	
						cacheItem.setDate(sysTime);
						cacheItem.setEpubDir(0);
	
		            	mDb.ins_cacheEpub01(db,cacheItem);
	            	} catch (Exception e) {
					}
				}
			}
	        db.setTransactionSuccessful();
	        db.endTransaction();

	        // With no shelf list, the root query is used and the id stays 0.
	        boolean rootFlg = true;
	        int id = 0;
	        if(mLGL.getShelfList() != null) {
	            ItemShelfList shelf = mLGL.getShelfList().get(mLGL.getPosition());
	            rootFlg = shelf.getRootFlg();
	            id = shelf.getId();
	        }
	        // TaskShelfList makes the same root or shelf-id choice when it counts books, so shelf
	        // counts match this list.
	        if(rootFlg){
	        	mCache = mDb.sel_cacheEpub02(db);
	        }else{
	        	mCache = mDb.sel_cacheEpub03(db,id);
	        }

	        for(int i = 0; i < mCache.size(); i++){
	        	DB_CacheEpub cacheItem = mCache.get(i);
	        	ItemEpubList item = cacheItem.getItemEpubList();
	        	mEpub.add(item);
	        }
	    }
		// This runs even when no files were found, so the helper is closed on every path.
		mDb.close();

		// When the id is 10103, the adapter is left unfilled and null is returned. onPostExecute
		// then does not touch the list view.
		if (mGL.getMsgId() != 10103){
	        try {
	            result = SetSites();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        }
		}
		return result;
	}

    @Override
    protected void onPostExecute(ListEpubAdapter result) {
		Message msg = new Message();

		mProgressDialog.dismiss();
		ComUtil.setFixedOrientation(mActivity, false);
		if (mGL.getMsgId() == 10103){
			msg.obj = 10103;
			mHandler.sendMessage(msg);
		}else{
	        mActivity.mBookListView.setAdapter(result);
	        
	        msg.obj = 2102;
	    	mHandler.sendMessage(msg);
		}
    }

    /**
     * Appends every item in mEpub to the adapter passed to the constructor without clearing what
     * it already holds, then returns that same adapter.
     */
    public ListEpubAdapter SetSites() throws IOException, XmlPullParserException {
        if (mEpub == null){
            return mAdapter; 
        } else {
        	for(int i = 0; i < mEpub.size(); i++){
        		mAdapter.add(mEpub.get(i));
        	}
            return mAdapter;
        }
    }

	/**
	 * The root listing is used when there is no shelf list, when the selected entry is null, or
	 * when its root flag is set.
	 */
	private void getEpubList() {
        ItemShelfList shelf = null;

        if(mLGL.getShelfList() != null)  {
            shelf = mLGL.getShelfList().get(mLGL.getPosition());
        }
        if(shelf == null || shelf.getRootFlg()){
            getEpubListRoot();
        }else{
            getEpubListShelf();
        }
	}
	
	private void getEpubListRoot(){
        //ePubディレクトリから表示対象ファイルリストを取得
        mFileListAL = FileUtil.GetFileListAL(mGL.getEPubDir(), ".epub");

        if(mFileListAL != null){
            //表示対象ファイルリストがない場合とサイズが「０」の場合
            if( mFileListAL.isEmpty() ){
                mFileListAL = null;
                return;
            }
            // Sorts newest first by comparing formatted timestamp strings. The year, month and day
            // lead the pattern, so a later day sorts before an earlier one. Both Date objects are
            // reused for every comparison.
            DateFormat DateYMD = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");
            final Date l1date = new Date();
            final Date l2date = new Date();
            Collections.sort(mFileListAL, new Comparator<File>() {
                //オーバーライド用メソッド「compare」を記述
                public int compare(File l1, File l2) {
                    l1date.setTime(l1.lastModified());
                    l2date.setTime(l2.lastModified());
                    return (DateYMD.format(l2date).compareTo(DateYMD.format(l1date)));
                }
            });
        }
	}
	
	/**
	 * Resolves the selected shelf's registered file names (shelf id 0 if none is selected) against
	 * the EPUB directory. Rows whose files no longer exist are deleted from the cache.
	 */
	private void getEpubListShelf(){
        int shelfId = 0;
		SQLiteDatabase db = mDb.getWritableDatabase();
		ArrayList<File> tmpListAL = new ArrayList<File>();
        if(mLGL.getShelfList() != null) {
            ItemShelfList shelf = mLGL.getShelfList().get(mLGL.getPosition());
            if(shelf != null)   {
                shelfId = shelf.getId();
            }
        }
        db.beginTransaction();
        // Rows naming files that no longer exist are removed from the cache inside this
        // transaction; it is marked successful after the loop, so those deletes are kept.
        String[] fileList = mDb.sel_shelf03(db, shelfId);
        // A null or empty name list ends the transaction without marking it successful, because
        // nothing was changed.
        if(fileList == null) {
        	mFileListAL = null;
            db.endTransaction();
            db.close();
        } else if( fileList.length <= 0 ) {
        	mFileListAL = null;
            db.endTransaction();
            db.close();
        } else {
    		for(int i = 0; i < fileList.length; i++){
    			File tempItem = new File(mGL.getEPubDir() + fileList[i]);
    			if (tempItem.exists()) {
    				tmpListAL.add(tempItem);
    			}else{
    				mDb.del_cacheEpub01(db, fileList[i]);
    			}
    		}
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
    		// If every registered file was missing, the result is null, the same as having no
    		// registrations.
    		if (tmpListAL.size() == 0){
    			mFileListAL = null;
    		} else {
            	mFileListAL = tmpListAL;
    		}
        }
	}
}
