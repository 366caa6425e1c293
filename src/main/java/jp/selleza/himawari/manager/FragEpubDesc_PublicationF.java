/*
 * Shows the same bibliographic list as FragEpubDesc_Publication, but on the platform
 * android.app.ListFragment, which exists from API 11 and hence carries the HONEYCOMB target
 * annotations. Instead of a fixed true, the adapter receives the is_tablet boolean resource.
 */
package jp.selleza.himawari.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ViewGlobal;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragEpubDesc_PublicationF extends ListFragment {

    protected FlagmentGlobal mFGL;
    protected ViewGlobal mVGL;

    /**
     * Info list
     */
    private ArrayList<DB_BiblioInfo> mInfoList;
    private ListPublicationAdapter              mAdapter;

    private WorkDbUtil mWDb;
    private ListView mList;
    private Activity mAct;
    private View mView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity from onAttach is kept so onActivityCreated can read resources through it.
        mAct = activity;
        mFGL = FlagmentGlobal.getInstance();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.epub_contents_base, container, false);
        // The inflated root view is also kept in mView.
        mView = view;
        return view;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mInfoList = mFGL.getBiblioInfoList();
        // R.bool.is_tablet comes from resources, so each device configuration can supply its own
        // value without code changes.
        mAdapter = new ListPublicationAdapter(getActivity(),mInfoList, mAct.getResources().getBoolean(R.bool.is_tablet));
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached with the view and rebuilt in onActivityCreated if the view comes
        // back.
        setListAdapter(null);
        super.onDestroyView();
    }
}
