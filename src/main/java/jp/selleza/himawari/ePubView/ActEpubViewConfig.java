/*
 * Shows the reader's display settings and saves each change to the database as soon as it is made.
 * The settings are a colour theme spinner, page-layout and column buttons, a column checkbox, the
 * font-size scale and step, and a shared-font-size checkbox. onCreate reads the stored values with
 * UtilDatabase.sel_Config02 and sets each widget from them. Each change handler then writes one
 * DB_Config row through upd_Config01. The layout, column, font and share handlers also add a flag
 * to ViewGlobal with addConfigUpdateFlg and set result 10501, while the theme handler sets result
 * 10202. mColumnFlg and mFontSize keep the stored column and font values between events.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;

/***************************************** 
* EpubView表示設定アクティビティクラス
*****************************************/
public class ActEpubViewConfig extends Activity  implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	// Global変数群
	private ComGlobal mGL;		// Global変数(動的)
	private ViewGlobal mVGL;		// Global変数(動的)
	private UtilDatabase mDb;
	private LinearLayout mThemeLL;
	private LinearLayout mViewStyleLL;
	private ImageButton mViewStyleBT1;
	private ImageButton mViewStyleBT2;
	private LinearLayout mColumnLL;
	private ImageButton mColumnBT1;
	private ImageButton mColumnBT2;
	private CheckBox mColumnCB;
	private CheckBox mOldCheckBox;
	private CheckBox mNewCheckBox;
	private TextView mFontSizeTX;
	private ImageButton mFontSizeBT1;
	private ImageButton mFontSizeBT2;
	private CheckBox mShareCheckBox;

	/**
	 * Stored column value: 1118481 after BT016, 0 after BT015 or BT020, 17 after BT021, with bit
	 * 1114112 added or removed by the column checkbox; e.g. 17 with the box checked becomes 17 |
	 * 1114112 = 1114129.
	 */
	private int mColumnFlg;
	/**
	 * Step index into mOldFontSizes (1..5) or mNewFontSizes (1..8), matching the scale chosen by
	 * ViewGlobal's font size mode.
	 */
	private int mFontSize;
	
	/**
	 * The order gives spinner positions 0 to 3, which are stored as the view-mode value and
	 * restored with setSelection, and the labels must match the strings compared in setDispConfig.
	 */
	private String[] mThemes = {"Normal", "Night Mode", "Glay", "Sepia"};
	/**
	 * Element 0 is blank so that the index equals the step number; the new scale has 8 steps.
	 */
	private String[] mNewFontSizes = { "", "70%", "85%", "100%", "120%", "140%", "165%", "190%", "220%"  };
	/**
	 * The old scale has 5 steps; onClick and updateFontSize keep mFontSize within 5 while this
	 * scale is active.
	 */
	private String[] mOldFontSizes = {"", "50%", "75%", "100%", "150%", "200%"};
	private int	mRenditionFlow = 0;	// 0以外の場合はレイアウト・列設定を表示しない

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // グローバル変数へのアクセス
        mGL = ComGlobal.getInstance();
        mVGL = ViewGlobal.getInstance();
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kindleモード以外はフルスクリーンとする
		if (!mVGL.getKindleMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setContentView(R.layout.epub_view_config);

        // When the extra is absent this is 0, which leaves the layout and column rows available.
        mRenditionFlow = getIntent().getIntExtra("rendition:flow", 0);
        // 各コンポーネント生成
        mDb 		= new UtilDatabase(this);
        ArrayList<HashMap<String,Object>> items = makeThemeList();
        // テーマ毎の表示色を設定する
        SimpleAdapter.ViewBinder savb = new SimpleAdapter.ViewBinder() {
                                                            
            public boolean setViewValue(View view, Object data, String textRepresentation) { 
            	setDispConfig((TextView)view, data, textRepresentation);
                // Returning false lets SimpleAdapter still set the row text itself, so the binder
                // only adds the colours.
                return false;                               
            }
        };
		mThemeLL = (LinearLayout)findViewById(R.id.ViewConfig_LL010);
		mViewStyleLL 	= (LinearLayout)findViewById(R.id.ViewConfig_LL015);
		mColumnLL 	= (LinearLayout)findViewById(R.id.ViewConfig_LL020);

		mViewStyleBT1 		= (ImageButton)findViewById(R.id.ViewConfig_BT015);
        mViewStyleBT2 		= (ImageButton)findViewById(R.id.ViewConfig_BT016);
        mViewStyleBT1.setOnClickListener(this);
        mViewStyleBT2.setOnClickListener(this);

        mColumnBT1 		= (ImageButton)findViewById(R.id.ViewConfig_BT020);
        mColumnBT2 		= (ImageButton)findViewById(R.id.ViewConfig_BT021);
        mColumnCB 		= (CheckBox)findViewById(R.id.ViewConfig_CB020);
		mColumnBT1.setOnClickListener(this);
		mColumnBT2.setOnClickListener(this);
		// The listener is attached before the setChecked calls below, so checking the box in
		// onCreate runs onCheckedChanged, which stores the same column value again, adds flag 256
		// and sets result 10501.
		mColumnCB.setOnCheckedChangeListener(this);

		mOldCheckBox = (CheckBox)findViewById(R.id.ViewConfig_CB031);
		mNewCheckBox = (CheckBox)findViewById(R.id.ViewConfig_CB032);
		// These use click listeners, not checked-change listeners, so setChecked on these two
		// boxes never re-enters onClick.
		mOldCheckBox.setOnClickListener(this);
		mNewCheckBox.setOnClickListener(this);
        mFontSizeTX 		= (TextView)findViewById(R.id.ViewConfig_TX31);
        mFontSizeBT1 		= (ImageButton)findViewById(R.id.ViewConfig_BT031);
		mFontSizeBT2 		= (ImageButton)findViewById(R.id.ViewConfig_BT032);
        mShareCheckBox 		= (CheckBox)findViewById(R.id.ViewConfig_CB035);
        mFontSizeBT1.setOnClickListener(this);
        mFontSizeBT2.setOnClickListener(this);
        mShareCheckBox.setOnCheckedChangeListener(this);

        SimpleAdapter adapter
        = new SimpleAdapter(this, items,
                            R.layout.epub_view_config_row,
                            new String[] { "epubview_config_TX1" },   // from
                            new int[]    { R.id.ViewConfig_TX1 });   // to
        adapter.setDropDownViewResource(R.layout.epub_view_config_dropdown_bak);
        Spinner spinner = (Spinner)this.findViewById(R.id.spinner1);
        adapter.setViewBinder(savb);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config item = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEWMODE);
		spinner.setSelection(item.getParamInt());
		// 列表示設定
		mColumnFlg = mDb.sel_Config02(db, ComHimawari.PARAM_ID_COLUMN).getParamInt();
		// This test comes before the bit tests because 1118481 & 17 is also nonzero and would
		// otherwise take the column branch.
		if ( mColumnFlg == 1118481 ) {
			mViewStyleBT1.setEnabled(true);
			mViewStyleBT2.setEnabled(false);
			mColumnLL.setVisibility(View.GONE);
		}else{
			mViewStyleBT1.setEnabled(false);
			mViewStyleBT2.setEnabled(true);
			// e.g. 17 & 17 = 17 > 0 enables BT020 and the checkbox, while 0 leaves BT021 as the
			// only active column button and clears the box.
			if ( ( mColumnFlg & 17 ) > 0 ) {
				mColumnBT1.setEnabled(true);
				mColumnBT2.setEnabled(false);
				mColumnCB.setEnabled(true);
				if ( ( mColumnFlg & 1114112 )  > 0 ) {
					mColumnCB.setChecked(true);
				}else{
					mColumnCB.setChecked(false);
				}
			}else{
				mColumnBT1.setEnabled(false);
				mColumnBT2.setEnabled(true);
				mColumnCB.setChecked(false);
				mColumnCB.setEnabled(false);
			}
		}
		// 列表示機能が無効の場合は表示しない
		if ( ! mGL.getFuncRendColumnMode() ) {
			mViewStyleLL.setVisibility(View.GONE);
			mColumnLL.setVisibility(View.GONE);
		}
		if ( mRenditionFlow != 0 ) {
			mViewStyleLL.setVisibility(View.GONE);
			mColumnLL.setVisibility(View.GONE);
		}
		if ( mVGL.getFontSizeMode() == 0 ) {
			mOldCheckBox.setChecked(true);
			mNewCheckBox.setChecked(false);
		}else{
			mOldCheckBox.setChecked(false);
			mNewCheckBox.setChecked(true);
		}
		// フォントサイズ
		mFontSize = (mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSIZE)).getParamInt();
		// A stored 0 counts as unset and becomes step 3, which is "100%" in both scales.
		if ( mFontSize == 0 ) mFontSize = 3;
		// 共有状況
		int shareFlg = (mDb.sel_Config02(db, ComHimawari.PARAM_ID_SHAREDFONTSIZE)).getParamInt();
		if ( shareFlg == 1) {
			mShareCheckBox.setChecked(true);
		}else{
			mShareCheckBox.setChecked(false);
		}
		// フォントサイズのテキスト
		if ( mVGL.getFontSizeMode() == 0 ) {
			mFontSizeTX.setText(mOldFontSizes[mFontSize]);
		}else{
			mFontSizeTX.setText(mNewFontSizes[mFontSize]);
		}
    }
    
	@Override
	protected void onDestroy() {
		// The handlers never close the database they obtain; it is closed once here on teardown.
		mDb.getWritableDatabase().close();
		super.onDestroy();
	}

	// データソースの作成
	private ArrayList<HashMap<String,Object>> makeThemeList(){
        ArrayList<HashMap<String,Object>> items
        = new ArrayList<HashMap<String,Object>>();

        HashMap<String,Object> item = new HashMap<String,Object>();
		item.put("epubview_config_TX1", mThemes[0]);
		items.add(item);
		item = new HashMap<String,Object>();
		item.put("epubview_config_TX1", mThemes[1]);
		items.add(item);
		item = new HashMap<String,Object>();
		item.put("epubview_config_TX1", mThemes[2]);
		items.add(item);
		item = new HashMap<String,Object>();
		item.put("epubview_config_TX1", mThemes[3]);
		items.add(item);

        return items;
	}

	// setViewValue()メソッド
    private void setDispConfig(TextView view, Object data, String textRepresentation ){
    	if (view.getId() == R.id.ViewConfig_TX1) {
	    	String st = (String)data;
	    	// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(1);
	    	if (st != null) {
	    		if (st.equals("Normal")) {
	    			view.setTextColor(ComHimawari.COLOR_BLACK);
	    			view.setBackgroundColor(ComHimawari.COLOR_NORMAL);
	    		}else if (st.equals("Night Mode")) {
	    			view.setTextColor(ComHimawari.COLOR_NORMAL);
	    			view.setBackgroundColor(ComHimawari.COLOR_BLACK);
	    		}else if(st.equals("Glay")){
	    			view.setTextColor(ComHimawari.COLOR_BLACK);
	    			view.setBackgroundColor(ComHimawari.COLOR_GLAY);
	    		}else if(st.equals("Sepia")){
	    			view.setTextColor(ComHimawari.COLOR_BLACK);
	    		view.setBackgroundColor(ComHimawari.COLOR_SEPIA);
	    		}
		    }
    	}
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		// DBを更新
		DB_Config item = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VIEWMODE);
		// A loaded row whose id is not 1020 has its id set to PARAM_ID_VIEWMODE, so the update
		// always targets the view-mode key.
		if ( item.getId() != 1020 ) {
			item.setId(ComHimawari.PARAM_ID_VIEWMODE);
		}
		item.setParamInt(position);
		mDb.upd_Config01(db, item);

		// MakeDefaultParamCSS runs only after the new position has been written.
		ComHimawari.MakeDefaultParamCSS(this);
		setResult(10202);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config item = new DB_Config();
		
		switch( v.getId() ) {
		case R.id.ViewConfig_BT016:
			// BT016 stores 1118481 and hides the column row, adding flags 256 and 65536.
			mColumnFlg = 1118481;
			item.setId(ComHimawari.PARAM_ID_COLUMN);
			item.setParamInt(mColumnFlg);
			mDb.upd_Config01(db, item);
			mViewStyleBT1.setEnabled(true);
			mViewStyleBT2.setEnabled(false);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(256);
			mVGL.addConfigUpdateFlg(65536);
			mColumnLL.setVisibility(View.GONE);
			setResult(10501);
			break;
		case R.id.ViewConfig_BT015:
		    // mColumnFlg is set to 0 before setChecked(false), because that call can run
		    // onCheckedChanged, which then reads 0 and writes it back.
		    mColumnFlg = 0;
		    item.setId(ComHimawari.PARAM_ID_COLUMN);
		    item.setParamInt(mColumnFlg);
		    mDb.upd_Config01(db, item);
		    // 列表示変更
		    mViewStyleBT1.setEnabled(false);
			mViewStyleBT2.setEnabled(true);
			mColumnBT1.setEnabled(false);
			mColumnBT2.setEnabled(true);
			mColumnCB.setChecked(false);
			mColumnCB.setEnabled(false);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(256);
			mVGL.addConfigUpdateFlg(65536);
			mColumnLL.setVisibility(View.VISIBLE);
			setResult(10501);
			break;
		case R.id.ViewConfig_BT020:
			// As with BT015, the value is cleared before the checkbox so that a nested
			// onCheckedChanged stores 0.
			mColumnFlg = 0;
			item.setId(ComHimawari.PARAM_ID_COLUMN);
			item.setParamInt(mColumnFlg);
			mDb.upd_Config01(db, item);
			// 列表示変更
			mColumnBT1.setEnabled(false);
			mColumnBT2.setEnabled(true);
			mColumnCB.setChecked(false);
			mColumnCB.setEnabled(false);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(16);
			setResult(10501);
			break;
		case R.id.ViewConfig_BT021:
			// Stores a flat 17; the checkbox bit starts cleared because BT020, the only way to
			// reach this button, unchecks the box.
			mColumnFlg = 17;
			item.setId(ComHimawari.PARAM_ID_COLUMN);
			item.setParamInt(mColumnFlg);
			mDb.upd_Config01(db, item);
			// 列表示変更
			mColumnBT1.setEnabled(true);
			mColumnBT2.setEnabled(false);
			mColumnCB.setEnabled(true);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(16);
			setResult(10501);
			break;
		case R.id.ViewConfig_BT031:
			// フォントダウン
			if (mFontSize > 1) {
				mFontSize--;
				updateFontSize();
				mVGL.addConfigUpdateFlg(4096);
				setResult(10501);
			}
			break;		
		case R.id.ViewConfig_BT032:
			// 従来モードは5まで、それ以外は8まで
			if ( mFontSize < 8 && ( mVGL.getFontSizeMode() != 0 || mFontSize < 5 ) ) {
				// フォントアップ
				mFontSize++;
				updateFontSize();
				// EpubView設定変更フラグを更新
				mVGL.addConfigUpdateFlg(4096);
				setResult(10501);
			}
			break;
		// 	フォントサイズ設定のチェックボックス1(従来) : clickを処理
		case R.id.ViewConfig_CB031:
			// The click has already toggled the box, so both states are forced here, and the
			// selected box is made unclickable so the pair works like radio buttons.
			mOldCheckBox.setChecked(true);
			mNewCheckBox.setChecked(false);
			mOldCheckBox.setClickable(false);
			mNewCheckBox.setClickable(true);
			mVGL.setFontSizeMode(0);
			if ( ( item.getParamInt() == 0 ) && FileUtil.ChkFile(mGL.getRootDir()+mGL.getForceCssFile()) ) {
				FileUtil.DelFile(mGL.getRootDir()+mGL.getForceCssFile());
			}

			item.setId(ComHimawari.PARAM_ID_FONTSIZEMODE);
			item.setParamInt(mVGL.getFontSizeMode());
			mDb.upd_Config01(db, item);
			// Switching to the old scale while on a high step is clamped here, e.g. step 7
			// ("190%") becomes 5 ("200%") and is stored as 5.
			updateFontSize();
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(4096);
			setResult(10501);
			break;
		// 	フォントサイズ設定のチェックボックス2 : clickを処理
		case R.id.ViewConfig_CB032:
			mOldCheckBox.setChecked(false);
			mNewCheckBox.setChecked(true);
			mOldCheckBox.setClickable(true);
			mNewCheckBox.setClickable(false);
			mVGL.setFontSizeMode(1);
			ComHimawari.MakeForceCSS(this);
			item.setId(ComHimawari.PARAM_ID_FONTSIZEMODE);
			item.setParamInt(mVGL.getFontSizeMode());
			mDb.upd_Config01(db, item);
			updateFontSize();
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(4096);
			setResult(10501);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean bool) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config item = new DB_Config();
		switch (cb.getId()) {
		case R.id.ViewConfig_CB020:
			if ( bool ) {
				mColumnFlg = mColumnFlg | 1114112;
			}else{
				if ( ( mColumnFlg & 1114112 )  > 0 )  {
					mColumnFlg = mColumnFlg - 1114112;
				}
			}
			item.setId(ComHimawari.PARAM_ID_COLUMN);
			item.setParamInt(mColumnFlg);
			mDb.upd_Config01(db, item);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(256);
			setResult(10501);
			break;
		case R.id.ViewConfig_CB035:
			// 共有設定
			int shareFlg = ( bool ) ? 1 : 0;
			item.setId(ComHimawari.PARAM_ID_SHAREDFONTSIZE);
			item.setParamInt(shareFlg);
			mDb.upd_Config01(db, item);
			// EpubView設定変更フラグを更新
			mVGL.addConfigUpdateFlg(4096);
			setResult(10501);
			break;
		}
	}

	/**
	 * Callers change mFontSize or the scale mode first; this clamps to 5 on the old scale, shows
	 * the label for the step and stores it under PARAM_ID_FONTSIZE.
	 */
	private void updateFontSize() {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config item = new DB_Config();
		if ( mVGL.getFontSizeMode() == 0) {
			if ( mFontSize >= 5 ) mFontSize = 5;
			mFontSizeTX.setText(mOldFontSizes[mFontSize]);
		}else{
			mFontSizeTX.setText(mNewFontSizes[mFontSize]);
		}
		item.setId(ComHimawari.PARAM_ID_FONTSIZE);
		item.setParamInt(mFontSize);
		mDb.upd_Config01(db, item);				
	}
}
