package jp.selleza.himawari.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selleza.himawari.global.ListGlobal;

/**
 * Copies the global shelf list into the adapter and hands it to the activity.
 */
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
        // With no shelf list the adapter is returned unchanged, so an empty list is shown.
        if(mList == null){
            return mAdapter;
        }else{
        	int leng = mList.size();
        	for(int i = 0; i < leng; i++){
        		mAdapter.add(mList.get(i));
        	}
        	return mAdapter;
        }
	}

    @Override
    protected void onPostExecute(ListShelfAdapter result) {
		Message msg = new Message();
		
        mActivity.setListAdapter(result);

        // 2102 tells the handler the list is ready, as the other list tasks do.
        msg.obj = 2102;
        mHandler.sendMessage(msg);
    }
}
