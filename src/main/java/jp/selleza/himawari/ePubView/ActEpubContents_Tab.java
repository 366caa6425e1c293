/*
 * Shows an EPUB book's contents in tabs of a ViewPager and moves the reader to a picked entry.
 * onCreate fills the shared FlagmentGlobal with the table of contents from ViewGlobal, a
 * bibliographic list from EpubUtil and a starting item number. It then gives ListGlobal a Handler
 * whose messages are passed to AnalyzeMsg. AnalyzeMsg copies the picked position from
 * FlagmentGlobal into ViewGlobal's current list and TOC numbers, sets result 9000 and finishes, so
 * the caller resumes at the new place. None of this is set up when ViewGlobal has no table of
 * contents.
 */
package jp.selleza.himawari.ePubView;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ListGlobal;
import jp.selleza.himawari.global.ViewGlobal;

public class ActEpubContents_Tab extends AppCompatActivity
{
    private ComGlobal                     mGL;
    private ListGlobal                 mLGL;
    private ViewGlobal                 mVGL;
    private FlagmentGlobal             mFGL;
    private UtilDatabase              mDb;

    /*********************************************************************
    *   目次情報のリスト
    *********************************************************************/
    private ArrayList<Item_Contents> mItemContents;

    /*********************************************************************
    *   ｍ＿ｔｉｔｌｅ
    *********************************************************************/
    private String mSTitle;

    /**
     * Created only when a table of contents exists, and bound to the thread that runs onCreate, so
     * messages sent to it run AnalyzeMsg there.
     */
    public Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 最大まで引き伸ばし
        if ( Build.VERSION.SDK_INT >= 11 ) {
            /*********************************************************
            *   ステータスバーを消す　
            *********************************************************/
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mGL                   = ComGlobal.getInstance();
        mLGL               = ListGlobal.getInstance();
        mVGL               = ViewGlobal.getInstance();
        mFGL                   = FlagmentGlobal.getInstance();
        mDb                   = new UtilDatabase( getApplicationContext() );
        
        getSupportActionBar().hide();

        setContentView(R.layout.epub_contents_tab);

         mSTitle = getIntent().getStringExtra("TITLE");
         // The title becomes the existing activity title, then " / ", then the TITLE extra from
         // the starting intent.
         this.setTitle(getTitle()                  + " "  +
                      "/"                         + " "  +
                      mSTitle);

        /*********************************************************
        *   目次情報があるか確認
        *********************************************************/
        mItemContents = mVGL.getTOC();
        // Without a table of contents no handler, pager or tabs are created, and only the bare
        // layout is shown.
        if ( mItemContents != null ) { 

            mHandler = new Handler(){
                @Override
                public void handleMessage( Message msg ) {
                    //     スレッドからのメッセージを解析
                    AnalyzeMsg( msg );
                }
            };
            /*********************************************************
            *   モードレスダイヤログの受信ハンドラ設定
            *********************************************************/
            mLGL.setHandler( mHandler );

            EpubUtil epub   = new EpubUtil();

            ArrayList<DB_BiblioInfo> mInfoList = 
                    epub.makeBiblioList( mVGL.getCurrentName(), this );

            mFGL.setBiblioInfoList( mInfoList );
            mFGL.setTOC_Bridge(mVGL.getTOC());
            // The starting item is found by taking the file of the item at the current list number
            // and asking EpubUtil for that file's index in the TOC list; the long list number is
            // cast to int for the lookup.
            mFGL.setListNo(epub.getTocListItem(mVGL.getItemContents().get((int) mVGL.getCurrentListNo()).getFile()));

            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            // The adapter receives the fragment manager and this activity, and setupWithViewPager
            // then builds the tabs from the pager's pages.
            viewPager.setAdapter(
                    new FragEpubContents_PagerAdapter(getSupportFragmentManager(), this));

            TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // Finishing whenever state is saved closes this screen rather than keeping it for
        // restoration, for example when the user switches to another app.
        finish();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data ) ;
        
        // Results are passed on to the fragment in R.id.EpubList, if that container holds one,
        // because the activity does nothing with them itself.
        Fragment f = getSupportFragmentManager().findFragmentById( R.id.EpubList );
        if ( f != null ) {
            f.onActivityResult(requestCode, resultCode, data);
        }

    }
    /*********************************************************************
    *
    *   スレッドからのメッセージを解析
    *
    *********************************************************************/
    private void AnalyzeMsg( Message msg ) {

        long oldno = 0;

        try {
            // Only a message whose obj text parses as an integer is acted on, and the parsed value
            // is discarded; anything else, including a null obj, returns here.
            Integer.parseInt( msg.obj.toString() );
        }catch( Exception e ) {
            return;
        }
        
        // The current list number is saved as the old one before it is replaced, so the previous
        // position survives the jump.
        oldno = mVGL.getCurrentListNo();
        mVGL.setOldListNo( oldno );

        switch( mFGL.getTabId() ) {        // タブIDで分岐
            // Tab 1: the position indexes the table of contents; that entry's list number becomes
            // current, and the position itself becomes the TOC number.
            case 1:                    
                mVGL.setCurrentListNo( mItemContents.get( mFGL.getPosition() ).getListNo() );  
                mVGL.setCurrentTocNo( mFGL.getPosition() );
                break;
            case 3:
                // Tab 3: the position indexes the landmarks list, and the landmark's list number
                // is used for both the list number and the TOC number.
                Item_Contents landItem = mVGL.getLandmarks().get( mFGL.getPosition() );
                mVGL.setCurrentListNo( landItem.getListNo() );
                mVGL.setCurrentTocNo( landItem.getListNo() );  
                break;
            default:
                // Any other tab leaves the current numbers unchanged and keeps the screen open,
                // although the old number has already been written.
                return;
        }
        // The caller receives 9000 only after a jump from tab 1 or tab 3.
        setResult( 9000 );
        
        finish();
    }
}
