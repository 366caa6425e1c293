/*
 * Lists font-pack apps, one row per entry of the himawari_fp_apps resource array, each row's state
 * coming from ComAddFonts.checkFontPack and merged with names, details and file names from three
 * parallel arrays. Tapping a row's menu button opens a store page, the pack app's update screen,
 * its manual screen or an older pack activity, chosen by the row's cd and package version. The
 * tapped position is kept in mPosition so that onActivityResult can save that row with
 * upd_FontPack01 when a pack returns one of three result codes. On later resumes the fonts are
 * checked again and the list is rebuilt.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.ComAddFonts;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;

public class FragSelectFont_FontPkg extends ListFragment {

    public static final String ARG_PAGE = "ARG_PAGE";

    private Activity mAct;
    private ListFontPkgAdapter mAdapter;
    private ComAddFonts mAddFonts;

    // フォントパックのアイテムリスト
    private static ArrayList<ItemFontPkg> mFontPkg;

    private UtilDatabase  mDb;
    private ComGlobal mGL;
    /**
     * Row last tapped; reset to 0 in onActivityCreated and read by onActivityResult.
     */
    private int mPosition = 0;
    private boolean updateFlg = false;

    public static FragSelectFont_FontPkg newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragSelectFont_FontPkg fragment = new FragSelectFont_FontPkg();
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

    //************************************************************************************************
    // 初期化
    //************************************************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // グローバル変数の取得
        mGL = ComGlobal.getInstance();

        // DB準備
        mDb = new UtilDatabase( getActivity() );

        mFontPkg = new ArrayList<ItemFontPkg>();

        // フォント関連
        ListGlobal lgl = ListGlobal.getInstance();
        mAddFonts = new ComAddFonts(mAct,lgl.getHandle());

        // パックリスト作成
        makePkgList();

        // リストアイテム選択部
        mPosition = 0;
        // Sets the global activity id to 2 without keeping the previous value, unlike
        // FragSelectFont_FontList.
        mGL.setActId( 2 );

        // アダプタ設定
        mAdapter = new ListFontPkgAdapter( getActivity() , mFontPkg , true );
        setListAdapter( mAdapter );
    }

    //************************************************************************************************
    // onResume
    //************************************************************************************************
    @Override
    public void onResume() {
        super.onResume();
        if(updateFlg){
            // フォント登録
            mAddFonts.checkFonts();
            // フォント登録
            mAddFonts.checkXmlDefFonts();
            // パックリスト再作成
            mFontPkg = new ArrayList<ItemFontPkg>();
            // makePkgList adds into mFontPkg, so the new list has to be assigned first; the
            // adapter is then cleared and refilled from it.
            makePkgList();
            mAdapter.clear();
            for (int i = 0; i < mFontPkg.size(); i++)
                mAdapter.add(mFontPkg.get(i));
            mAdapter.notifyDataSetChanged();

        }else{
            updateFlg = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDb != null) {
            mDb.close();
        }
    }

    //************************************************************************************************
    // 行選択
    //************************************************************************************************
    @Override
    public void onListItemClick( ListView l, View v, int position, long id) {

        // 選択行を保存
        mPosition = position;

        // Only taps on the menu button act, though mPosition is updated for any row tap.
        if( v.getId() == R.id.menu_btn ) {

            // 選択行の情報を取得
            ItemFontPkg item = mFontPkg.get(position);
            Intent intent = null;

            // 未インストールアプリの選択時
            if (item.getCd() == -3){
                // 未インストール処理
                Uri uri = Uri.parse("market://details?id=" + item.getPackageId());
                // cd -3 opens the store details page for the row's package id through the market:
                // URI scheme.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(intent);
            }
            // アップデートの必要があるアプリの処理
            else if( item.getCd()  > -1 ){
                // アップデート画面へ飛ぶよ
                intent = new Intent();
                intent.setAction( Intent.ACTION_MAIN );
                // Any cd of 0 or more starts Act_FontPack inside the pack's own package with PARAM
                // update, expecting a result; the package version that makePkgList copies into cd
                // lands here.
                intent.setClassName(item.getPackageId(), item.getPackageId()+ ".Act_FontPack");
                intent.putExtra( "PARAM"  , "update" );
                mAct.startActivityForResult(intent , 0 );

            }else{
                // 手動アップデートするあぷり以外はマニュアルへ飛ぶ！
                intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);

                // Remaining negative cds: version 10 or above opens Act_FontPack with PARAM manual
                // for a result, lower versions open the older HimawariReader_FontPackActivity with
                // no result expected.
                if(item.getPackageVer() >= 10 ){
                    // 次世代のフォントパック選択時
                    intent.setClassName( item.getPackageId(), item.getPackageId()+".Act_FontPack" );
                    intent.putExtra( "PARAM"  , "manual" );
                    mAct.startActivityForResult( intent, 0 );
                }else{
                    // 従来のフォントパック選択時
                    intent.setClassName( item.getPackageId(), item.getPackageId()+".HimawariReader_FontPackActivity" );
                    mAct.startActivity( intent );
                }
            }
        }
    }

    //************************************************************************************************
    // フォント更新を反映
    //************************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result codes 10013, 10015 and 11012 save anything; requestCode is not checked, and
        // the row written is the one at mPosition.
        switch( resultCode )
        {
            case 10013:
            case 10015:
            case 11012:

                // フォントパックアイテムの取得
                ItemFontPkg newItem = mFontPkg.get(mPosition);

                // 存在したらレコードをUPDATE
                if( mFontPkg.size() > mPosition ){
                    SQLiteDatabase db = mDb.getWritableDatabase();
                    mDb.upd_FontPack01( db , newItem.getDB_FontPack() );
                }
                break;

            default:
                break;
        }
    }

    //************************************************************************************************
    // パックリスト作成
    //************************************************************************************************
    private void makePkgList(){

        // 【定数】
        final String[] packageList = mAct.getResources().getStringArray(R.array.himawari_fp_apps);

        // 【固定文字列】
        final String[] nameList    = mAct.getResources().getStringArray(R.array.himawari_fp_appname);
        // These arrays are read with the same index as packageList, so all four must share one
        // order and hold at least pkgCnt entries.
        final String[] detailList  = mAct.getResources().getStringArray(R.array.himawari_fp_appdetail);
        final String[] fileList    = mAct.getResources().getStringArray(R.array.himawari_fp_filename);
        int pkgCnt = 0;
        SQLiteDatabase db = mDb.getWritableDatabase();

        if( packageList!=null ){
            // 対象フォント数
            pkgCnt = packageList.length;
        }else{
            pkgCnt = 0;
        }

        // 縦書き機能が無効の時は最後のパックを対象外にする
        if( !mGL.getFuncRendVerticalF() ){
            // With vertical rendering off, the last pack in the array is left out, e.g. 5 packages
            // give pkgCnt 4.
            pkgCnt = pkgCnt - 1;
        }

        // すべてのパックをListItemへ変換
        for( int i=0;i<pkgCnt;i++ ) {
            ItemFontPkg item = mAddFonts.checkFontPack( mDb , db , mAct.getPackageManager() , packageList[i] );

            if (item.getCd() == -1) {
                // A pack with cd -1 whose font file is absent from the fonts directory and whose
                // version is 10 or more gets cd = version, e.g. version 12 gives cd 12, which
                // makes a tap open the update screen.
                if(!FileUtil.ChkFile( mGL.getFontsDir() + '/' + fileList[i] ) ){
                    if(item.getPackageVer() >= 10){
                        // フォントファイルが無い場合は cd を packageVersionにする
                        item.setCd(item.getPackageVer());
                    }
                }
            }

            item.setPackageName( nameList[i] );
            item.setPackageDetail( detailList[i] );
            item.setFontFile( fileList[i] );

            // パッケージリストに登録
            mFontPkg.add(item);
        }
    }
}
