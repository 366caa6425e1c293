/*
 * Fills the shelf adapter in the background with each shelf from the shared ListGlobal. Each
 * shelf's book count comes from the cache queries: sel_cacheEpub02 for the root and
 * sel_cacheEpub03 by id otherwise. With no shelf list, the adapter is returned unchanged.
 * onPostExecute installs the adapter and sends 2102.
 */
package jp.selleza.himawari.manager;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;

public class TaskShelfList extends AsyncTask<String, Integer, ListShelfAdapter>{
	private ListGlobal mLGL;
	private ArrayList<ItemShelfList> mList;

	private ActShelfList					mActivity;
	private ListShelfAdapter			mAdapter;
	private Handler						mHandler;

	public TaskShelfList(ActShelfList activity, ListShelfAdapter adapter, Handler handl){
		mActivity = activity;
		mAdapter = adapter;
		mHandler = handl;

		mLGL = ListGlobal.getInstance();
	}

	@Override
	protected void onPreExecute(){
	}

	@Override
	protected ListShelfAdapter doInBackground(String... params) {
        mList = mLGL.getShelfList();
        if(mList == null){
            return mAdapter;
        }else{
        	//冊数: TaskEpubList と同じ抽出 (ルートは本棚登録なしの本)
        	UtilDatabase udb = new UtilDatabase(mActivity);
        	SQLiteDatabase db = udb.getWritableDatabase();
        	// The finally block closes the database and helper even if a count query throws.
        	try{
        	int leng = mList.size();
        	for(int i = 0; i < leng; i++){
        		ItemShelfList item = mList.get(i);
        		// The count is set before the item is added, so the adapter receives finished
        		// items.
        		item.setCnt(item.getRootFlg() ? udb.sel_cacheEpub02(db).size() : udb.sel_cacheEpub03(db, item.getId()).size());
        		mAdapter.add(item);
        	}
        	}finally{
        		db.close();
        		udb.close();
        	}
        	return mAdapter;
        }
	}

    @Override
    protected void onPostExecute(ListShelfAdapter result) {
		Message msg = new Message();
		
        mActivity.setListAdapter(result);

        msg.obj = 2102;
        mHandler.sendMessage(msg);
    }
}
