/*
 * Hosts the font selection screen as tabs, with a TabLayout bound to a ViewPager fed by
 * FragSelectFont_PagerAdapter. Its Handler is published through ListGlobal, so other code can post
 * integer message codes that are routed through AnalyzeMsg. ComHelp sees each code first, and
 * codes 4009 and 10210 set that code as the result and close the screen. Activity results are
 * forwarded to the fragment in the pager container.
 */
package jp.selleza.himawari.ePubView;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComHelp;
import jp.selleza.himawari.ItemHelpData;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;
import jp.selleza.himawari.ComHimawari;

public class ActSelectFont_Tab extends AppCompatActivity {
    private ComGlobal mGL;
	private ListGlobal mLGL;
	private UtilDatabase mDb;
	// Handler
	public Handler mHandler;
	protected ImageButton mButtonHelp;
	// ヘルプ関連
	private ComHelp mHelp;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // グローバル変数へのアクセス
        mGL   = ComGlobal.getInstance();
        mLGL    = ListGlobal.getInstance();
        mDb     = new UtilDatabase(getApplicationContext());

		if ( Build.VERSION.SDK_INT < 11  ) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Fullscreen is used only when ComGlobal's activity id is 500.
		if ( mGL.getActId() == 500L)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getSupportActionBar().hide();
		setContentView(R.layout.config_font);

		// Handlerの作成(本処理内のHandlerをgloabalへ)
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Msg解析
				AnalyzeMsg(msg);
			}
		};
		mLGL.setHandler(mHandler);

		// ヘルプボタンを取得
		mButtonHelp = (ImageButton)findViewById(R.id.btn_help);
		// The listener reads mHelp when clicked, so assigning mHelp below, after the listener is
		// set, still works.
		mButtonHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mHelp.setHelpId(9001);
				mHelp.setHelpBranch(1);

				// ヘルプ画面起動
				Message tmsg = new Message();
				// Posting 10114 through the handler instead of calling help directly lets
				// AnalyzeMsg hand it to ComHelp.addHelpHandler.
				tmsg.obj = 10114;
				mHandler.sendMessage(tmsg);
			}
		});
		// ヘルプ初期化処理
        mHelp = new ComHelp(this, this, mHandler);

		// Helpの(呼び出し)ステータスを取得
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config item = mDb.sel_Config02(db, ComHimawari.PARAM_ID_H_FONTLIST);
		// The database is closed right after this single read.
		db.close();
		int work = (item.getParamInt() & 0x01);
		// ヘルプ用データがある場合のみ有効化
		ItemHelpData lh = mHelp.getHelpData(9001, 1);
		// The help button is hidden when the help entry for id 9001, branch 1 has an empty file
		// name.
		if ( lh.getFileName().equals("") ) {
			mButtonHelp.setVisibility(View.GONE);
		}

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragSelectFont_PagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // another fonts screen (from the default fonts) may have taken the shared handler meanwhile
        mLGL.setHandler(mHandler);
    }

    @Override
    protected void  onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // listFragmentに通知（ViewPager内で最後に追加されたフォントパックタブが受け取る）
        Fragment f =getSupportFragmentManager().findFragmentById(R.id.viewpager);
        // The result is forwarded only when a fragment occupies the viewpager container.
        if (null !=f ) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

	// ***********************************************
	// メッセージ解析
	// ***********************************************
	private void AnalyzeMsg(Message msg)
	{
		int MsgCode;
		try{
			// obj is converted through toString, so an Integer or a numeric String both work; a
			// null or non-numeric obj is caught and the message is dropped.
			MsgCode = Integer.parseInt(msg.obj.toString());
		}catch (Exception e){
			return;
		}

		// ComHelp gets the first chance at every code, and only codes it does not handle reach the
		// switch.
		if ( mHelp.addHelpHandler(msg) ) {
			// ヘルプ側で処理済み
		}else{
			// 自身のhandle
			switch ( MsgCode )
			{
			// e.g. obj 4009 becomes "4009", then 4009, which is returned as the result before
			// finishing; codes other than 4009 and 10210 are ignored.
			case 4009:
				setResult(4009);
				// 自身を終了
				finish();
				break;
			case 10210:
				setResult(10210);
				// 自身を終了
				finish();
				break;
			}
		}
		return;
	}
}
