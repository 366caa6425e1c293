/*
 * Lists the three default font slots kept in config and lets the user change each one. Rows 0, 2
 * and 4 are caption rows with id -1; rows 1, 3 and 5 hold the font record named by the
 * PARAM_ID_FONTDEFAULT, PARAM_ID_FONTSANSSERIF and PARAM_ID_FONTSERIF entries. Clicking a
 * menu_config row remembers its position and opens ActSelectFont_Tab for a result. A result code
 * of 10210 stores ViewGlobal's selected font name under that position's key, then relaunches this
 * screen so the list is rebuilt. ComGlobal's act id is saved on entry, set to 2 while the list is
 * shown, and restored before each hand-off.
 */
package jp.selleza.himawari.ePubView;

import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.ComHimawari;

public class ActViewDefaultFont extends ListActivity {
	/**
	 * グローバル保存域
	 */
	private ComGlobal mGL;
	/** ＤＢ関係 */
	private UtilDatabase mDb;
	/**	ViewGlobal */
	private ViewGlobal	mVGL;
	/** カレントLisｔViewポジション */
	private int mPosition;
	/**	Intent保存用		*/
	private long mActId = 0L;

/**
 * 内部クラス
 */
	/** リスト部分アダプター */
	private ListViewDefaultFontAdapter mAdapter;
	
/**
 * 定数群
 */
	private final int  DAT_DEFAULT  =   1;
	/**
	 * List positions of the three font rows; each sits just after its caption row.
	 */
	private final int  DAT_SANSERIF =   3;
	private final int  DAT_SERIF    =   5;

	/** DB */
	private ArrayList<DB_Fonts> mFonts;
	/** リスト部文字 */
	private TextView mTitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menulist_base);
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();

		mDb = new UtilDatabase(this);
		SQLiteDatabase db = mDb.getWritableDatabase();

		// Fullscreen is used only when the screen is entered with act id 19004 and getKindleMode()
		// is false.
		mActId = mGL.getActId();
		//リスト部フォントより標準(kindle対応用)
		if (mActId == 19004L && 
			!mVGL.getKindleMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// ComGlobal holds 2 while this list is shown; both hand-offs below put mActId back first.
		mGL.setActId(2L);
		mTitleText = (TextView) findViewById(R.id.ViewConfig_TX1);
		mTitleText.setText(getString(R.string.ActViewDefaultFont_1001));

		mFonts = new ArrayList<DB_Fonts>();
		
		//デフォルトフォント表記
		DB_Fonts rec = new DB_Fonts();
		// Caption rows carry id -1 and only a name, taken from string resources.
		rec.setId(-1);
		rec.setFontName(getString(R.string.ListViewDefaultFontAdapter_0001));
		mFonts.add(rec);
		//デフォルトフォント
		DB_Config config01;
		config01 = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTDEFAULT);

		// The config entry's string is the font name looked up by sel_Fonts02; an empty font file
		// marks the row as the system font, named "default".
		rec = mDb.sel_Fonts02(db,config01.getParamStr());
		if (rec.getFontFile().equals("")) {
			rec.setFlg(ComHimawari.COM_FONTS_SYSTEM);
			rec.setFontName("default");
		}
		
		mFonts.add(rec);

		//sanserif
		rec = new DB_Fonts();
		rec.setId(-1);
		rec.setFontName(getString(R.string.ListViewDefaultFontAdapter_0002));
		mFonts.add(rec);
		//ゴシック体
		config01 = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSANSSERIF);
		rec = mDb.sel_Fonts02(db,config01.getParamStr());
		if (rec.getFontFile().equals("")) {
			rec.setFlg(ComHimawari.COM_FONTS_SYSTEM);
			rec.setFontName("default");
		}
		
		mFonts.add(rec);

		//serif
		rec = new DB_Fonts();
		rec.setId(-1);
		rec.setFontName(getString(R.string.ListViewDefaultFontAdapter_0003));
		mFonts.add(rec);
		//明朝体
		config01 = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSERIF);
		rec = mDb.sel_Fonts02(db,config01.getParamStr());
		if (rec.getFontFile().equals("")) {
			rec.setFlg(ComHimawari.COM_FONTS_SYSTEM);
			rec.setFontName("default");
		}
		mFonts.add(rec);

		// アダプターを設定します
		mAdapter = new ListViewDefaultFontAdapter(this,mFonts);
		// Six rows in order: caption, font, caption, font, caption, font.
		setListAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Unlike the TTS screens, this one stays open when its state is saved.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mDb.close();
		super.onDestroy();
	}
	/**
	 * サブアクティビティからの返事
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config config = new DB_Config();
		// Only result code 10210 is handled; any other code leaves both the config and the screen
		// unchanged.
		switch (resultCode) {
			case 10210:						//フォント情報
			{
				// mPosition comes from the last onListItemClick; a position outside the three font
				// rows writes nothing but still relaunches.
				switch (mPosition) {
					case DAT_DEFAULT:
					{
						config.setId(ComHimawari.PARAM_ID_FONTDEFAULT);
						config.setParamStr(mVGL.getSelectFontName());
						mDb.upd_Config01(db,config);
					}
						break;
					case DAT_SANSERIF: {
						config.setId(ComHimawari.PARAM_ID_FONTSANSSERIF);
						config.setParamStr(mVGL.getSelectFontName());
						mDb.upd_Config01(db,config);
					}
						break;
					case DAT_SERIF:
					{
						config.setId(ComHimawari.PARAM_ID_FONTSERIF);
						config.setParamStr(mVGL.getSelectFontName());
						mDb.upd_Config01(db,config);
					}
						break;
				}

				mGL.setActId(mActId);
				// Starting a fresh instance rebuilds the list from the updated config, and finish
				// removes the old one.
				Intent intent = new Intent(getApplication(),ActViewDefaultFont.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	/**
	 * リスト部クリック
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		// Only rows whose view id is menu_config open the picker.
		if (v.getId() == R.id.menu_config) {
			mPosition = position;
			mGL.setActId(mActId);
			intent = new Intent(this, ActSelectFont_Tab.class);
			// The FontSelect extra carries the caption for the slot; any other position opens the
			// picker without it.
			switch (position) {
				case DAT_DEFAULT:
				{
					intent.putExtra("FontSelect",getString(R.string.ActSelectFont_1005));
				}
				break;
				case DAT_SANSERIF:
				{
					intent.putExtra("FontSelect",getString(R.string.ActSelectFont_1006));
				}
				break;
				case DAT_SERIF:
				{
					intent.putExtra("FontSelect",getString(R.string.ActSelectFont_1007));
				}
				break;
			}
			// Request code 0 is never checked; onActivityResult branches only on the result code.
			startActivityForResult(intent, 0);
				
		}
	}

}
