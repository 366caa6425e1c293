/*
 * The same two-tab pager scheme for font selection: position 0 gives the database font list
 * FragSelectFont_FontList, position 1 the pack list FragSelectFont_FontPkg, with titles read from
 * string resources.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import jp.selleza.himawari.R;

public class FragSelectFont_PagerAdapter extends FragmentPagerAdapter {

    // フォント選択用タブを保持
    private int PAGE_COUNT = 0;
    private String tabTitles[] = null;

    // コンストラクタ
    public FragSelectFont_PagerAdapter(FragmentManager fm , Context context) {
        super(fm);

        // Fixed at 2, so pager positions stay within the two entries of tabTitles.
        PAGE_COUNT = 2;
        tabTitles  = new String[]{
                context.getResources().getString(R.string.FragSelectFont_1001),
                context.getResources().getString(R.string.FragSelectFont_1002)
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
                // newInstance receives position + 1, the 1-based page; any other position falls
                // back to the font list.
                fragment = FragSelectFont_FontList.newInstance( position + 1 );
                break;
            case 1:
                fragment = FragSelectFont_FontPkg.newInstance( position + 1 );
                break;
            default:
                fragment = FragSelectFont_FontList.newInstance( position + 1 );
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
