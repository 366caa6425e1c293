/*
 * Shows the fonts returned by UtilDatabase.sel_Fonts01 and turns a row tap into a font choice sent
 * to the ListGlobal handler. The kind of choice depends on the ComGlobal activity id saved at
 * setup: ids 19003 and 19004 only record a selected name in ViewGlobal, while any other id writes
 * the font to the config table and ViewGlobal. The menu button opens ActViewDefaultFont, and on
 * later resumes the ComAddFonts checks run again and the list is reloaded from the database.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComAddFonts;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.ComHimawari;

public class FragSelectFont_FontList extends ListFragment {

    public static final String ARG_PAGE = "ARG_PAGE";

    private Activity mAct;
    private ListFontAdapter mAdapter;

    private ArrayList<DB_Fonts> mFonts;
    private UtilDatabase  mDb;
    /**
     * Activity id that was current before this fragment set its own id 2; it picks the branch
     * taken in onListItemClick.
     */
    private long  mActId = 0;
    /**
     * False until the first onResume, so the list just built in onActivityCreated is not reloaded
     * straight away.
     */
    private boolean updateFlg = false;
    private ComGlobal mGL;
    private ViewGlobal mVGL;
    private ComAddFonts mAddFonts;

    public static FragSelectFont_FontList newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragSelectFont_FontList fragment = new FragSelectFont_FontList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flagment_list_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // グローバル変数の取得
        mGL = ComGlobal.getInstance();
        mVGL = ViewGlobal.getInstance();

        // DB準備
        mDb = new UtilDatabase( getActivity() );
        SQLiteDatabase db = mDb.getWritableDatabase();

        // フォント関連
        ListGlobal lgl = ListGlobal.getInstance();
        mAddFonts = new ComAddFonts(mAct,lgl.getHandle());

        // 呼び出し元を保持
        mActId = mGL.getActId();
        // The caller's id is read before being overwritten with 2; swapping these lines would
        // store this fragment's own id instead.
        mGL.setActId(2);

        mFonts = new ArrayList<DB_Fonts>();
        mFonts = mDb.sel_Fonts01(db);

        // アダプタ設定
        mAdapter = new ListFontAdapter( getActivity() , mFonts , true );
        setListAdapter( mAdapter );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes, such as returning from ActViewDefaultFont, register fonts again and
        // refill the same adapter: it is cleared, each row of a fresh sel_Fonts01 query is added,
        // and the view is notified.
        if(updateFlg){
            // フォント登録
            mAddFonts.checkFonts();
            // フォント登録
            mAddFonts.checkXmlDefFonts();
            // リスト更新
            mAdapter.clear();
            SQLiteDatabase db = mDb.getWritableDatabase();
            mFonts = new ArrayList<DB_Fonts>();
            mFonts = mDb.sel_Fonts01(db);
            for (int i = 0; i < mFonts.size(); i++)
                mAdapter.add(mFonts.get(i));
            mAdapter.notifyDataSetChanged();

        }else{
            updateFlg = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database helper created in onActivityCreated.
        if (mDb != null) {
            mDb.close();
        }
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id) {
        ListGlobal lgl = ListGlobal.getInstance();

        if( v.getId() == R.id.menu_button ) {

            // Callers 500 and 19004 map to 19004 and every other caller to 19003; the global id is
            // set before ActViewDefaultFont starts, while mActId itself stays unchanged.
            if( mActId == 500 || mActId == 19004 ){
                mGL.setActId( 19004 );
            }else{
                mGL.setActId( 19003 );
            }

            // 設定画面の表示
            Intent intent = new Intent( mAct, ActViewDefaultFont.class );
            startActivityForResult( intent , 0 );
        }
        else{

            SQLiteDatabase db = mDb.getWritableDatabase();
            DB_Config conf = new DB_Config();
            int resultCd = 0;

            // mActId is a long, so it is narrowed to int for the switch.
            switch( (int)mActId ){
                case 19003:
                case 19004:
                    // In 19003 and 19004 mode only the selected name is stored and result 10210 is
                    // posted; no config row is written.
                    mVGL.setSelectFontName( mFonts.get(position).getFontName());
                    resultCd = 10210;
                    break;
                default:
                    // フォント適用
                    conf.setId(ComHimawari.PARAM_ID_FONTMODE);
                    conf.setParamStr( mFonts.get(position).getFontName() );
                    // Other callers persist the name in the config row PARAM_ID_FONTMODE, keep it
                    // in ViewGlobal as the applied font, and post 4009.
                    mDb.upd_Config01(db,conf);

                    // ViewGlobalに適用されたフォント名を保持しておく
                    mVGL.setFontName( mFonts.get(position).getFontName() );
                    resultCd = 4009;
                    break;
            }

            Message msg = new Message();
            msg.obj = resultCd;
            // The result code goes in obj as a boxed Integer to the ListGlobal handler, the same
            // handler passed to ComAddFonts.
            lgl.getHandle().sendMessage(msg);
        }
    }
}
