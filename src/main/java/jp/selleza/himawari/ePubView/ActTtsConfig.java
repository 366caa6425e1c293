/*
 * Text-to-speech settings screen. Three check boxes edit bits of one integer flag word stored
 * under PARAM_ID_TTS1, and a spinner picks a pitch stored in thousandths under PARAM_ID_TTSPITCH.
 * onCreate reads both values once, sets the widgets from them and registers this activity as the
 * listener. After that, each click or spinner choice writes the whole value back through
 * upd_Config01. mTTSConfigFlg is the in-memory copy that every click edits, so it must be loaded
 * before any click arrives. The FEEDBACK box can be used only while the SYNC bit is set.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ViewGlobal;

public class ActTtsConfig extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

/** ＤＢ関係 */
	private UtilDatabase mDb;
/**
 * Viewのコントロール
 */
	private ImageButton mButton01_TTSCONFIG;
	
	private CheckBox mCheckBox21_HIGHLIGHT;
	private CheckBox mCheckBox22_SYNC;
	private CheckBox mCheckBox23_FEEDBACK;
	private LinearLayout mLayoutPitch;

	/**
	 * Bit set copied from the PARAM_ID_TTS1 record: bit 0x1 follows the HIGHLIGHT box, 0x10 the
	 * SYNC box and 0x100 the FEEDBACK box.
	 */
	private int mTTSConfigFlg;
	/**
	 * Pitch in thousandths, so 1000 means 1.0x; onCreate replaces it with the stored value, and
	 * each spinner choice replaces it again.
	 */
	private int mPitchInt = 1000; //TODO　定数化
	
	private ViewGlobal mVGL;

	/**
	 * Spinner entries in display order; the spinner position indexes this array, and each entry
	 * times 1000 is the value stored.
	 */
	private String[] mPichSpeed = new String[] {"0.5","0.8","1.0","1.2","1.5","2.0"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_tts);
		mVGL = ViewGlobal.getInstance();
		// Fullscreen is requested only when getKindleMode() returns false.
		if (!mVGL.getKindleMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// This helper is closed in onDestroy; onClick and onItemSelected reuse it for their
		// writes.
		mDb = new UtilDatabase(this);
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec;

		mButton01_TTSCONFIG = (ImageButton)findViewById(R.id.ConfigTts_BT01);
		mCheckBox21_HIGHLIGHT = (CheckBox)findViewById(R.id.ConfigTts_CB21);
		mCheckBox22_SYNC = (CheckBox)findViewById(R.id.ConfigTts_CB22);
		mCheckBox23_FEEDBACK = (CheckBox)findViewById(R.id.ConfigTts_CB23);
		mLayoutPitch = (LinearLayout)findViewById(R.id.ConfigTts_LL11);
		
		
		mButton01_TTSCONFIG.setOnClickListener(this);
		mCheckBox21_HIGHLIGHT.setOnClickListener(this);
		mCheckBox22_SYNC.setOnClickListener(this);
		mCheckBox23_FEEDBACK.setOnClickListener(this);
		
		
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS1);
		mTTSConfigFlg = rec.getParamInt();
		// Each box shows whether its bit is set; for example, a stored 0x11 checks HIGHLIGHT and
		// SYNC and leaves FEEDBACK clear.
		if ((mTTSConfigFlg & 0x1) > 0) {
			mCheckBox21_HIGHLIGHT.setChecked(true);
		} else {
			mCheckBox21_HIGHLIGHT.setChecked(false);
		}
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
		
		// Without bit 0x10, FEEDBACK is greyed out and unchecked; this changes only the box, not
		// mTTSConfigFlg.
		if ((mTTSConfigFlg & 0x10) > 0) {
			mCheckBox23_FEEDBACK.setEnabled(true);
		} else {
			mCheckBox23_FEEDBACK.setEnabled(false);
			mCheckBox23_FEEDBACK.setChecked(false);
		}

		//スピン
		ArrayList<HashMap<String,Object>> list = makePitchList();
		
		// Only recolours the row text; returning false lets SimpleAdapter still do its default
		// binding, which sets the label.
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
		
	    // Each map's epubview_config_TX1 value, such as "1.5x", is bound to the ViewConfig_TX1
	    // text view of its row.
	    SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.epub_view_config_row, 
				new String[] {"epubview_config_TX1"},
				new int[] {R.id.ViewConfig_TX1});
	    adapter.setDropDownViewResource(R.layout.config_tts_dropdown);
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
	    adapter.setViewBinder(savb);
	    spinner.setAdapter(adapter);
	    // The listener is registered before setSelection below, so an initial selection that
	    // Spinner reports can reach onItemSelected and write the chosen entry's value back.
	    spinner.setOnItemSelectedListener(this);
	    
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPITCH);
		mPitchInt = rec.getParamInt();
		// Snaps the stored pitch to the largest entry not above it: below 500 falls back to 1000
		// (1.0x), 1100 shows 1.0x, 1999 shows 1.5x, and 2000 or more is capped at 2000 (2.0x).
		// Only the two outer cases change mPitchInt itself.
		if (mPitchInt <500) {
			mPitchInt = 1000;
			spinner.setSelection(2);
		} else if (mPitchInt <800) {
			spinner.setSelection(0);
		} else if (mPitchInt <1000) {
			spinner.setSelection(1);
		} else if (mPitchInt <1200) {
			spinner.setSelection(2);
		} else if (mPitchInt <1500) {
			spinner.setSelection(3);
		} else if (mPitchInt <2000) {
			spinner.setSelection(4);
		} else {
			mPitchInt = 2000;
			spinner.setSelection(5);
		}

		
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The screen closes whenever its state is saved, for example on rotation, so it is never
		// rebuilt from saved state.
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
		// Each case builds a fresh record keyed PARAM_ID_TTS1 and writes the whole flag word, not
		// just the changed bit.
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec = new DB_Config();
		rec.setId(ComHimawari.PARAM_ID_TTS1);
		
		switch (v.getId()) {
			case R.id.ConfigTts_BT01:
			{
				// 音声合成エンジンの設定画面を表示
				Intent intent = new Intent();
				// Implicit intent for the system TTS settings; if no activity handles that action,
				// the general settings screen opens instead.
				intent.setAction("com.android.settings.TTS_SETTINGS");
				try {
					startActivity(intent);
				// 設定アプリのランチャー画面を起動
				} catch (ActivityNotFoundException e) {
					Intent intent2 = new Intent("android.settings.SETTINGS");
					startActivity(intent2);
				}
				
				// Every case sets result code 10541 for the activity that started this one.
				setResult(10541);				
			}
			break;
			case R.id.ConfigTts_CB21:
			{
				if (mCheckBox21_HIGHLIGHT.isChecked()) {
					mTTSConfigFlg |= 0x1;
				} else {
					// Subtracting the masked value clears the bit: 0x111 minus 0x1 gives 0x110,
					// and if the bit is already clear nothing is subtracted.
					mTTSConfigFlg -= mTTSConfigFlg & 0x1;
				}
				rec.setParamInt(mTTSConfigFlg);
				mDb.upd_Config01(db,  rec);
				setResult(10541);				
			}
			break;
			case R.id.ConfigTts_CB22:
			{
				if (mCheckBox22_SYNC.isChecked()) {
					mTTSConfigFlg |= 0x10;
					mCheckBox23_FEEDBACK.setEnabled(true);
				} else {
					// Clearing SYNC also clears FEEDBACK's bit and disables its box, so 0x100
					// stays set only alongside 0x10; for example, 0x111 becomes 0x001.
					mTTSConfigFlg -= mTTSConfigFlg & 0x10;
					mTTSConfigFlg -= mTTSConfigFlg & 0x100;
					mCheckBox23_FEEDBACK.setChecked(false);
					mCheckBox23_FEEDBACK.setEnabled(false); 
				}
				rec.setParamInt(mTTSConfigFlg);
				mDb.upd_Config01(db,  rec);
				setResult(10541);				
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
		}
	}
	/**
	 * スピニーよりコントロール選択
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config rec;
		rec = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPITCH);
		// Any loaded record whose id is not 5023 is given the pitch parameter id, so upd_Config01
		// writes that key.
		if (rec.getId() != 5023) {
			rec.setId(ComHimawari.PARAM_ID_TTSPITCH);
		}
		// position indexes mPichSpeed, so position 4 picks "1.5" and stores 1500.
		mPitchInt = (int)(Double.parseDouble(mPichSpeed[position]) * 1000.0);
		rec.setParamInt(mPitchInt);
		mDb.upd_Config01(db,  rec);
		setResult(10541);				
	}
	/**
	 * スピニーよりコントロール非選択
	 */	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Builds one map per mPichSpeed entry in the same order, so list positions match array
	 * indexes; each label adds an x, as in "0.8x".
	 */
	private ArrayList<HashMap<String, Object>> makePitchList()
	{		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		for(int i=0; i<mPichSpeed.length; i++)
		{
			map = new HashMap<String, Object>();
			map.put("epubview_config_TX1", mPichSpeed[i]+"x");
			list.add(map);
		}
		
		
		return list;
	}
}
