/*
 * Builds the fixed support-function list shown in the settings screen. Type 0 rows are section
 * headers, the type 2 row shows the platform release string, and type 1 rows show one feature
 * each, enabled from ComGlobal flags. The order is a header, the OS version, a rendering header,
 * seven rendering features, a media header and three media features, 14 rows in all.
 */
package jp.selleza.himawari.manager;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.R;

public class TaskSupportFunctionList extends AsyncTask<String, Integer, ListSupportFunctionAdapter> {
	protected ComGlobal mGL;
	private ArrayList<ItemSupportFunctionList> mFuncList;
	private ActSupportFunctionList mActivity;
	private ListSupportFunctionAdapter mAdapter;
	private Handler mHandler;

	public TaskSupportFunctionList(ActSupportFunctionList activity, ListSupportFunctionAdapter adapter , Handler hand){
        mActivity = activity;
        mAdapter = adapter;
        mHandler = hand;
        // Each task starts with an empty list. Rows are appended in display order, then copied
        // into the adapter.
        mFuncList = new ArrayList<ItemSupportFunctionList>();

		mGL = ComGlobal.getInstance();
	}

	@Override
	protected void onPreExecute(){
	}

	@Override
	protected ListSupportFunctionAdapter doInBackground(String... params) {
        ItemSupportFunctionList item;
        
        item = new ItemSupportFunctionList();
        item.setType(0);
        item.setTitle(mActivity.getString(R.string.ActSupportFunctionList_1001));
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(2);
        // Build.VERSION.RELEASE is the user-visible Android version string of the device.
        item.setTitle(Build.VERSION.RELEASE);
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(0);
        item.setTitle(mActivity.getString(R.string.ActSupportFunctionList_1002));
        mFuncList.add(item);

        String[] funcList;

        // Indices 0 to 6 are read, so this array needs at least seven entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        funcList = mActivity.getResources().getStringArray(R.array.function_rendering);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[0]);
        item.setEnabled(mGL.getFuncRendExtFont());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[1]);
        item.setEnabled(mGL.getFuncRendChangeFont());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[2]);
        item.setEnabled(mGL.getFuncRendSVG());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[3]);
        item.setEnabled(mGL.getFuncRendRuby());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[4]);
        item.setEnabled(mGL.getFuncRendVertical());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[5]);
        item.setEnabled(mGL.getFuncRendVerticalF());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[6]);
        item.setEnabled(mGL.getFuncRendInsVFont());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(0);
        item.setTitle(mActivity.getString(R.string.ActSupportFunctionList_1003));
        mFuncList.add(item);

        // Indices 0 to 2 are read, so at least three entries are needed.
        funcList = mActivity.getResources().getStringArray(R.array.function_media); 

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[0]);
        item.setEnabled(mGL.getFuncMediaExtAudio());
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[1]);
        // This flag is an int rather than a boolean: 0 shows the feature as disabled, and any
        // other value, for example 2, shows it as enabled.
        if(mGL.getFuncMediaIntAudio() == 0)  {
        	item.setEnabled(false);
        } else  {
        	item.setEnabled(true);
        }
        mFuncList.add(item);

        item = new ItemSupportFunctionList();
        item.setType(1);
        item.setTitle(funcList[2]);
        item.setEnabled(mGL.getFuncMediaExtVideo());
        mFuncList.add(item);
        
        // Copies all 14 rows into the adapter passed to the constructor without clearing it first.
        int leng = mFuncList.size();
        for(int i = 0; i < leng; i++){
    		mAdapter.add(mFuncList.get(i));
    	}
    	return mAdapter;
	 }

    @Override
    protected void onPostExecute(ListSupportFunctionAdapter result) {
		Message msg = new Message();

        // Runs on the UI thread, so the adapter is set before message 2102 reaches the handler.
        mActivity.setListAdapter(result);
        msg.obj = 2102;
        mHandler.sendMessage(msg);
    }
}
