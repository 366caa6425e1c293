/*
 * Media-overlay settings screen that reuses the TTS layout and its flag scheme. Its flag word is
 * stored under PARAM_ID_TTS_MO1, and the spinner sets a playback speed in thousandths under
 * PARAM_ID_TTSPLAYBACK. onCreate hides the rows ConfigTts_LL01 and ConfigTts_LL21 and loads both
 * values, so onClick edits only the SYNC (0x10) and FEEDBACK (0x100) bits. The speed row is shown
 * only when ComGlobal's getFuncMediaPlayback() is true. After loading, each click rewrites the
 * flag word and each spinner choice rewrites the speed, and FEEDBACK can be on only while SYNC is.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;

public class ActTtsConfigMediaOverlays extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
/**
 * グローバル保存域
 */
	private ComGlobal mGL;

/** ＤＢ関係 */
	private UtilDatabase mDb;
/**
 * Viewのコントロール
 */
	private LinearLayout mLL01_TTSCONFIG;
	private LinearLayout mLL21_HIGHLIGHT;
	private LinearLayout mLL22_SYNC;
	
	private ImageButton mButton01_TTSCONFIG;
	
	private CheckBox mCheckBox21_HIGHLIGHT;
	private CheckBox mCheckBox22_SYNC;
	private CheckBox mCheckBox23_FEEDBACK;
	private LinearLayout mLayoutPlayback;	
	/**
	 * Bit set copied from PARAM_ID_TTS_MO1: 0x10 follows SYNC and 0x100 FEEDBACK; bit 0x1 is never
	 * changed here and keeps whatever value was stored.
	 */
	private int mTTSConfigFlg;
	
	private ViewGlobal mVGL;
	
	/**
	 * Spinner entries in display order; the spinner position indexes this array, and each entry
	 * times 1000 is the speed stored.
	 */
	private String[] mPlaybackSpeed = new String[] {"0.5","0.8","1.0","1.2","1.5","2.0"};
	/**
	 * Speed in thousandths, so 1000 means 1.0x.
	 */
	private int mPlaybackSpeedInt = 1000; //TODO　定数化
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same layout as ActTtsConfig, so the rows this screen does not use are hidden below
		// rather than left out.
		setContentView(R.layout.config_tts);
		
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();
		if (!mVGL.getKindleMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mDb = new UtilDatabase(this);
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec;

		mLL01_TTSCONFIG = (LinearLayout)findViewById(R.id.ConfigTts_LL01);
		mLL21_HIGHLIGHT = (LinearLayout)findViewById(R.id.ConfigTts_LL21);
		mLL22_SYNC = (LinearLayout)findViewById(R.id.ConfigTts_LL22);
		mButton01_TTSCONFIG = (ImageButton)findViewById(R.id.ConfigTts_BT01);
		mCheckBox21_HIGHLIGHT = (CheckBox)findViewById(R.id.ConfigTts_CB21);
		mCheckBox22_SYNC = (CheckBox)findViewById(R.id.ConfigTts_CB22);
		mCheckBox23_FEEDBACK = (CheckBox)findViewById(R.id.ConfigTts_CB23);
		mLayoutPlayback = (LinearLayout)findViewById(R.id.ConfigTts_LL11);

		// The button and HIGHLIGHT box also report here, but onClick has no case for their ids and
		// writes nothing for them.
		mButton01_TTSCONFIG.setOnClickListener(this);
		mCheckBox21_HIGHLIGHT.setOnClickListener(this);
		mCheckBox22_SYNC.setOnClickListener(this);
		mCheckBox23_FEEDBACK.setOnClickListener(this);

		//ﾁｪｯｸﾎﾞｯｸｽ/ｸﾘｯｸｲﾍﾞﾝﾄ有効化/無効化
		mLL01_TTSCONFIG.setVisibility(View.GONE);
		
		mLL21_HIGHLIGHT.setVisibility(View.GONE);

		//スピン
		ArrayList<HashMap<String,Object>> list = makePlaybackSpeedList();
		
		// Only recolours the row text; returning false keeps SimpleAdapter's default text binding.
		SimpleAdapter.ViewBinder savb = new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View v, Object data, String textRepresentation) {
				TextView w = (TextView)v;
				// テキスト色
				if (w.getId() == R.id.ViewConfig_TX1) {
					w.setTextColor(ComHimawari.COLOR_NORMAL);
				}
				
				return false;
			}
		};
		
	    SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.epub_view_config_row, 
				new String[] {"epubview_config_TX1"},
				new int[] {R.id.ViewConfig_TX1});
	    adapter.setDropDownViewResource(R.layout.config_tts_dropdown);
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
	    adapter.setViewBinder(savb);
	    spinner.setAdapter(adapter);
	    // The listener is registered before setSelection below, so an initial selection that
	    // Spinner reports can reach onItemSelected and store the chosen entry.
	    spinner.setOnItemSelectedListener(this);

		
		// 設定思案値設定
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS_MO1);
		mTTSConfigFlg = rec.getParamInt();
		
		// Bit 0x1 is loaded into mTTSConfigFlg but has no box on this screen.
		if ((mTTSConfigFlg & 0x10) > 0) {
			mCheckBox22_SYNC.setChecked(true);
		} else {
			mCheckBox22_SYNC.setChecked(false);
		}
		if ((mTTSConfigFlg & 0x100) > 0) {
			mCheckBox23_FEEDBACK.setChecked(true);
		} else {
			mCheckBox23_FEEDBACK.setChecked(false);
		}		
		
		// Without bit 0x10, FEEDBACK is greyed out and unchecked; only the box changes, not the
		// stored word.
		if ((mTTSConfigFlg & 0x10) > 0) {
			mCheckBox23_FEEDBACK.setEnabled(true);
		} else {
			mCheckBox23_FEEDBACK.setEnabled(false);
			mCheckBox23_FEEDBACK.setChecked(false);
		}
		
		// ﾒﾃﾞｨｱｵｰﾊﾞｰﾚｲ再生速度の表示設定
		if (mGL.getFuncMediaPlayback()) {
			mLayoutPlayback.setVisibility(View.VISIBLE);		//表示有効化
		} else {
			mLayoutPlayback.setVisibility(View.GONE);		//表示無効化
		}
		
		//再生速度
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPLAYBACK);
		mPlaybackSpeedInt = rec.getParamInt();
		// Snaps to the largest entry not above the stored value: below 500 falls back to 1000
		// (1.0x), 1300 shows 1.2x, and 2000 or more is capped at 2000 (2.0x).
		if (mPlaybackSpeedInt <500) {
			mPlaybackSpeedInt = 1000;
			spinner.setSelection(2);
		} else if (mPlaybackSpeedInt <800) {
			spinner.setSelection(0);
		} else if (mPlaybackSpeedInt <1000) {
			spinner.setSelection(1);
		} else if (mPlaybackSpeedInt <1200) {
			spinner.setSelection(2);
		} else if (mPlaybackSpeedInt <1500) {
			spinner.setSelection(3);
		} else if (mPlaybackSpeedInt <2000) {
			spinner.setSelection(4);
		} else {
			mPlaybackSpeedInt = 2000;
			spinner.setSelection(5);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Closes whenever state is saved, for example on rotation.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mDb != null) {
			mDb.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every handled click builds a record keyed PARAM_ID_TTS_MO1 and writes the full flag
		// word.
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec = new DB_Config();

		rec.setId(ComHimawari.PARAM_ID_TTS_MO1);
		// A SYNC change sets result code 10542 and a FEEDBACK change sets 10541.
		switch (v.getId()) {
			case R.id.ConfigTts_CB22:
			{
				if (mCheckBox22_SYNC.isChecked()) {
					mTTSConfigFlg |= 0x10;
					mCheckBox23_FEEDBACK.setEnabled(true);
				} else {
					// Subtracting the masked value clears just that bit; turning SYNC off clears
					// FEEDBACK too, so 0x110 becomes 0x000.
					mTTSConfigFlg -= mTTSConfigFlg & 0x10;
					mTTSConfigFlg -= mTTSConfigFlg & 0x100;
					mCheckBox23_FEEDBACK.setChecked(false);
					mCheckBox23_FEEDBACK.setEnabled(false); 
				}
				rec.setParamInt(mTTSConfigFlg);
				mDb.upd_Config01(db,  rec);
				setResult(10542);				
			}			
				break;
			case R.id.ConfigTts_CB23:
			{
				if (mCheckBox23_FEEDBACK.isChecked()) {
					mTTSConfigFlg |= 0x100;
				} else {
					mTTSConfigFlg -= mTTSConfigFlg & 0x100;
				}
				rec.setParamInt(mTTSConfigFlg);
				mDb.upd_Config01(db,  rec);
				setResult(10541);				
			}
				break;
			default:
				break;
		}
	}
	/**
	 * スピニーよりコントロール選択
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec;
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPLAYBACK);
		// Any loaded record whose id is not 5028 is given the playback parameter id, so
		// upd_Config01 writes that key.
		if (rec.getId() != 5028) {
			rec.setId(ComHimawari.PARAM_ID_TTSPLAYBACK);
		}
		// position indexes mPlaybackSpeed, so position 0 picks "0.5" and stores 500.
		mPlaybackSpeedInt = (int)(Double.parseDouble(mPlaybackSpeed[position]) * 1000.0);
		rec.setParamInt(mPlaybackSpeedInt);
		mDb.upd_Config01(db,  rec);
	}
	/**
	 * スピニーよりコントロール非選択
	 */	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * One map per mPlaybackSpeed entry in the same order, so list positions match array indexes;
	 * each label adds an x, as in "2.0x".
	 */
	private ArrayList<HashMap<String, Object>> makePlaybackSpeedList()
	{		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		for(int i=0; i<mPlaybackSpeed.length; i++)
		{
			map = new HashMap<String, Object>();
			map.put("epubview_config_TX1", mPlaybackSpeed[i]+"x");
			list.add(map);
		}
		
		
		return list;
	}
	
}
