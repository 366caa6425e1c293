/*
 * Support-library list fragment that lists the bibliographic entries held by FlagmentGlobal
 * through a ListPublicationAdapter. Rows have no click handling. newInstance stores the page
 * number in the arguments under ARG_PAGE.
 */
package jp.selleza.himawari.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ViewGlobal;

/**
* 概　　要：書誌情報フラグメント
**/
public class FragEpubDesc_Publication extends ListFragment{

    public static final String ARG_PAGE = "ARG_PAGE";
    protected FlagmentGlobal mFGL;
    protected ViewGlobal mVGL;

    /**
     * Info list
     */
    private ArrayList<DB_BiblioInfo> mInfoList;
    private ListPublicationAdapter mAdapter;

    public static FragEpubDesc_Publication newInstance(int page){
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragEpubDesc_Publication frag = new FragEpubDesc_Publication();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // FlagmentGlobal is fetched at attach time so it is set before onActivityCreated reads the
        // list.
        mFGL = FlagmentGlobal.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // A ListFragment with its own layout needs a ListView with id android.R.id.list inside
        // that layout for setListAdapter to work.
        final View view = inflater.inflate(R.layout.epub_contents_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInfoList = mFGL.getBiblioInfoList();
        // The third adapter argument is fixed at true, where FragEpubDesc_PublicationF reads
        // R.bool.is_tablet instead.
        mAdapter = new ListPublicationAdapter(getActivity(),mInfoList, true);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached when the view is destroyed and rebuilt in onActivityCreated.
        setListAdapter(null);
        super.onDestroyView();
    }
}
