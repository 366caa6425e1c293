/*
 * Platform ListFragment version of the table of contents. The adapter's first flag comes from the
 * is_tablet resource, and the list scrolls to the current entry when created. Unlike
 * FragEpubDesc_TOC, a tap sends code 10120 to the handler held by FlagmentGlobal itself rather
 * than ListGlobal, and it sets no tab id.
 */
package jp.selleza.himawari.manager;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.FlagmentGlobal;

public class FragEpubDesc_TOCF extends ListFragment {

    protected FlagmentGlobal mFGL;

    /**
     * Info list
     */
    private ArrayList<Item_Contents>    mInfoList;
    private ListTocAdapter              mAdapter;

    private WorkDbUtil mWDb;

    private Activity mAct;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept so onActivityCreated can read R.bool.is_tablet through it.
        mAct = activity;
        mFGL = FlagmentGlobal.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.flagment_list_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mInfoList = mFGL.getTOC();
        // The second flag comes from is_tablet, and the last flag is true, as in FragEpubDesc_TOC.
        mAdapter = new ListTocAdapter(getActivity(),mInfoList, mAct.getResources().getBoolean(R.bool.is_tablet),true);
        setListAdapter(mAdapter);
        // getListNo is treated as 1-based. For example, a list number of 5 selects row index 4.
        // This runs after setListAdapter so the rows exist when selecting.
        getListView().setSelection(mFGL.getListNo()-1);

    }

    /*******************************************************************
    * リストクリック時の処理メソッド
    *******************************************************************/
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position is stored before the message is sent, so the handler can read it when the
        // message is dispatched.
        mFGL.setPosition(position);

        Message msg = new Message();
        // The boxed code 10120 goes to FlagmentGlobal's handler, which must already be set.
        msg.obj = 10120;
        mFGL.getHandle().sendMessage(msg);
    }

    @Override
    public void onDestroyView() {
        setListAdapter(null);
        super.onDestroyView();
    }
}
