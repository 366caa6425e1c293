/*
 * Feeds a two-tab pager: position 0 builds a FragEpubDesc_TOC list and position 1 a
 * FragEpubDesc_Publication list, with both tab titles read from string resources once, in the
 * constructor.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import jp.selleza.himawari.R;
import jp.selleza.himawari.manager.FragEpubDesc_Publication;
import jp.selleza.himawari.manager.FragEpubDesc_TOC;

public class FragEpubContents_PagerAdapter extends FragmentPagerAdapter {

    // 目次・出版情報用タブを保持
    private int PAGE_COUNT = 0;
    private String tabTitles[] = null;
    private Context context;

    // コンストラクタ
    public FragEpubContents_PagerAdapter(FragmentManager fm , Context context) {
        super(fm);
        this.context = context;
        // getCount returns this fixed 2, so the pager only asks for positions 0 and 1, which are
        // also the valid indexes of tabTitles.
        PAGE_COUNT = 2;
        tabTitles  = new String[]{
                    context.getResources().getString(R.string.PublicationTab_0001),
                    context.getResources().getString(R.string.PublicationTab_0002)
                };
    }

    // タブページ数を返すメソッド
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // ページ表示用のフラグメントを返すメソッド
    @Override
    public Fragment getItem(int position) {

        ListFragment fragment;

        switch( position ) {
            case 0:
                // Each fragment gets the 1-based page number, e.g. position 0 passes 1.
                fragment = FragEpubDesc_TOC.newInstance( position + 1 );
                break;
            case 1:
                fragment = FragEpubDesc_Publication.newInstance( position + 1 );
                break;
            default:
                // Any other position falls back to the TOC list.
                fragment = FragEpubDesc_TOC.newInstance( position + 1 );
                break;
        }

        return fragment;
    }

    // タブのタイトルを返すメソッド
    @Override
    public CharSequence getPageTitle( int position ) {
        return tabTitles[ position ];
    }
}
