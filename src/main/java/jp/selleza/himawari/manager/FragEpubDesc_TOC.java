/*
 * Support-library list fragment that shows the table of contents from FlagmentGlobal through a
 * ListTocAdapter. Clicks follow the same protocol as the landmarks fragment. Tapping a row stores
 * the position and tab id 1 in FlagmentGlobal, then sends obj -1 to ListGlobal's handler.
 */
package jp.selleza.himawari.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ListGlobal;

/**
* 概　　要：目次フラグメント
**/
public class FragEpubDesc_TOC extends ListFragment{

    public static final String ARG_PAGE = "ARG_PAGE";
    protected FlagmentGlobal mFGL;

    /**
     * Info list
     */
    private ArrayList<Item_Contents>    mInfoList;
    private ListTocAdapter              mAdapter;

    public static FragEpubDesc_TOC newInstance(int page){
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragEpubDesc_TOC frag = new FragEpubDesc_TOC();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // FlagmentGlobal is fetched at attach time, ahead of both onActivityCreated and clicks.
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
        // Both adapter flags are true here, where the landmarks list passes false as the last one.
        mAdapter = new ListTocAdapter(getActivity(),mInfoList,true,true);

        setListAdapter(mAdapter);
    }

    /*******************************************************************
    * リストクリック時の処理メソッド
    *******************************************************************/
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final int resultCd = -1;
        ListGlobal lgl = ListGlobal.getInstance();
        mFGL.setPosition(position);
        // Tab id 0+1 = 1 marks the TOC tab. Position is stored first, so the receiver of the
        // message reads the tapped row.
        mFGL.setTabId(0+1);
        Message msg = new Message();
        msg.obj = resultCd;
        // ListGlobal must already hold a handler; the message code is the boxed Integer -1.
        lgl.getHandle().sendMessage(msg);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached with the view.
        setListAdapter(null);
        super.onDestroyView();
    }
}
