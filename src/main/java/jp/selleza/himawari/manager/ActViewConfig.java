/*
 * Settings screen whose checkboxes mirror values in the config table. onCreate reads each value
 * with UtilDatabase.sel_Config02 and sets the box states. onClick writes the new state with
 * upd_Config01 the moment a box is tapped, so there is no separate save step. The vertical and
 * beta boxes also update the ComGlobal singleton, so other code that reads it sees the change
 * without reloading the table. The database helper opened in onCreate is closed in onDestroy.
 */
package jp.selleza.himawari.manager;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ComHimawari;

public class ActViewConfig extends Activity implements View.OnClickListener {

    private UtilDatabase    mDb;

    private CheckBox mCheckBox01_HWR;               // 手書きレンダリング
    private CheckBox mCheckBox05_GPS;               // GPS
    private CheckBox mCheckBox10_BACKKEY;           // BackKey
    private CheckBox mCheckBox21_VERTICAL;          // 縦書き
    private CheckBox mCheckBox99_BETA;

    private LinearLayout mLL21_VERTIVAL;
    private LinearLayout mLL99_BETA;

    private TextView mText011_HWR;

    /** 全体制御 */
    private ComGlobal   mGL;

    private boolean columntest = true;

    /****************************************************************************
     * onCreate
     ****************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.config_view);

        /****************************************************************************
         *  Initialize
         ****************************************************************************/
        mGL = ComGlobal.getInstance();
        // One UtilDatabase lives as long as the activity. Both onCreate and onClick take their
        // SQLiteDatabase from it, and onDestroy closes it.
        mDb = new UtilDatabase(this);

        // VIEW　CHECK BOX
        mCheckBox01_HWR         = (CheckBox) findViewById(R.id.ConfigView_CB01);
        mCheckBox05_GPS         = (CheckBox) findViewById(R.id.ConfigView_CB05);
        mCheckBox10_BACKKEY     = (CheckBox) findViewById(R.id.ConfigView_CB10);
        mCheckBox21_VERTICAL    = (CheckBox) findViewById(R.id.ConfigView_CB21);
        mCheckBox99_BETA        = (CheckBox) findViewById(R.id.ConfigView_CB99);
        mLL21_VERTIVAL          = (LinearLayout) findViewById(R.id.ConfigView_LL21);
        mLL99_BETA = (LinearLayout) findViewById(R.id.ConfigView_LL99);

        // 文字列表示
        mText011_HWR = (TextView)findViewById(R.id.ConfigView_TX012);

        // ONCLICK
        mCheckBox01_HWR.setOnClickListener(this);
        mCheckBox05_GPS.setOnClickListener(this);
        mCheckBox10_BACKKEY.setOnClickListener(this);
        mCheckBox21_VERTICAL.setOnClickListener(this);
        mCheckBox99_BETA.setOnClickListener(this);

        // A single writable handle serves every read in onCreate.
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config config;

        /****************************************************************************
         * (1) 手書きレンダリングの有無
         ****************************************************************************/
        if (mGL.getFuncHWRendering() == 0) {
            // When ComGlobal reports the HWR function as 0, the box can't be clicked and is shown
            // disabled. Its stored value is never read, so its checked state stays at the layout
            // default, and the label shows string 1103 instead of 1102.
            mCheckBox01_HWR.setClickable(false);
            mCheckBox01_HWR.setEnabled(false);
            mText011_HWR.setText(getString(R.string.ActConfigView_1103));
        }else{
            mText011_HWR.setText(getString(R.string.ActConfigView_1102));
            // Preference読込
            config = mDb.sel_Config02(db,ComHimawari.PARAM_ID_HWRENDER);
            // A stored 1 means checked; any other value leaves the box unchecked. GPS uses the
            // same mapping.
            if (config.getParamInt() == 1) mCheckBox01_HWR.setChecked(true);
            else mCheckBox01_HWR.setChecked(false);
        }

        // (2) ＧＰＳ取得
        config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_GPS);
        if (config.getParamInt() == 1)  mCheckBox05_GPS.setChecked(true);
        else  mCheckBox05_GPS.setChecked(false);

        // (3) ＢＡＣＫＫＥＹ
        config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_BACKKEY);
        // The back-key value is inverted. A stored 0 shows the box checked and 1 shows it
        // unchecked, and onClick writes the same inversion, so the two stay consistent.
        if (config.getParamInt() == 0)   mCheckBox10_BACKKEY.setChecked(true);
        else  mCheckBox10_BACKKEY.setChecked(false);

        // (4) ＶＥＲＴＩＣＡＬ
        if (mGL.checkJBVertical()) {
                // The vertical row is loaded and shown only when ComGlobal.checkJBVertical is
                // true. Otherwise the row is GONE and its value is not read.
                config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_VERTICAL_JB);
                if (config.getParamInt() == 1) mCheckBox21_VERTICAL.setChecked(true);
                else mCheckBox21_VERTICAL.setChecked(false);
                mLL21_VERTIVAL.setVisibility(View.VISIBLE);
        } else {
            mLL21_VERTIVAL.setVisibility(View.GONE);
        }

        // (+) Beta版は非表示
        mLL99_BETA.setVisibility(View.GONE);

        return;
    }

    /****************************************************************************
     * onSaveInstanceState
     ****************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // finish is called whenever the system saves this activity's state, for example before a
        // configuration change or when the activity goes to the background. The screen is
        // therefore closed instead of being restored.
        finish();
        return;
    }

    /****************************************************************************
     * onDestroy
     ****************************************************************************/
    @Override
    protected void onDestroy() {
        // The database helper is closed before super.onDestroy, once no more clicks can arrive.
        mDb.close();
        super.onDestroy();
    }

    /****************************************************************************
     * 以下はチェックボックスのクリック処理
     ****************************************************************************/
    @Override
    public void onClick(View v) {

        // Each click takes a writable handle. The DB_Config made on the next line is replaced
        // inside every case, so each write starts from a fresh object that holds only the id and
        // the int value.
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Config config = new DB_Config();

        switch (v.getId()){

        /****************************************************************************
         * (1) 手書きレンダリングの有無
         ****************************************************************************/
        case R.id.ConfigView_CB01:
            config = new DB_Config();
            config.setId(ComHimawari.PARAM_ID_HWRENDER);

            // When a CheckBox runs its click listener it has already toggled, so isChecked gives
            // the new state the user just chose.
            if (mCheckBox01_HWR.isChecked()) {
                // ON
                config.setParamInt(1);
            } else {
                // OFF
                config.setParamInt(0);
            }
            // The row is updated by id with the int just set. The checkbox and the table agree
            // after every tap.
            mDb.upd_Config01(db, config);
            break;

        /****************************************************************************
         * (2) ＧＰＳ取得有無
         ****************************************************************************/
        case R.id.ConfigView_CB05:
            config = new DB_Config();
            config.setId(ComHimawari.PARAM_ID_GPS);

            if (mCheckBox05_GPS.isChecked()) {
                // ON
                config.setParamInt(1);
            } else {
                // OFF
                config.setParamInt(0);
            }
            mDb.upd_Config01(db, config);
            break;

        /****************************************************************************
         * (3) ＢＡＣＫＫＥＹ
         ****************************************************************************/
        case R.id.ConfigView_CB10:
            config = new DB_Config();
            config.setId(ComHimawari.PARAM_ID_BACKKEY);

            // The inverted mapping matches onCreate: checked stores 0, unchecked stores 1.
            if (mCheckBox10_BACKKEY.isChecked()) {
                // ON : 0 を保存
                config.setParamInt(0);
            } else {
                // OFF : 1 を保存
                config.setParamInt(1);
            }
            mDb.upd_Config01(db, config);
            break;

        /****************************************************************************
         * (4) 縦書きホールドの読込
         ****************************************************************************/
        case R.id.ConfigView_CB21:
            config = new DB_Config();
            config.setId(ComHimawari.PARAM_ID_VERTICAL_JB);
            if (mCheckBox21_VERTICAL.isChecked()) {
                // ON
                config.setParamInt(1);

                // Vertical mode is switched in ComGlobal at the same time as the stored value, so
                // the running app follows the box without a restart.
                mGL.updateVerticalMode(true);

                // 縦書きフォントの有無を設定
                if (mDb.chk_Fonts04(db)){
                    mGL.setFuncRendInsVFont(true);
                } else {
                    mGL.setFuncRendInsVFont(false);
                }

            } else {
                // OFF
                config.setParamInt(0);

                mGL.updateVerticalMode(false);

                mGL.setFuncRendInsVFont(false);

            }

            // The config row is written after the ComGlobal updates, in both branches.
            mDb.upd_Config01(db, config);
            break;

        /****************************************************************************
         * (+) Beta版実装
         ****************************************************************************/
        case R.id.ConfigView_CB99:
            config = new DB_Config();
            config.setId(ComHimawari.PARAM_ID_BETAFLG1);
            if (mCheckBox99_BETA.isChecked()) {
                // ON
                config.setParamInt(16);
                mGL.setEpub301Use(true);
            } else {
                // OFF
                config.setParamInt(0);
                mGL.setEpub301Use(false);
            }
            mDb.upd_Config01(db, config);
            break;

        // Clicks from views other than the five boxes change nothing.
        default:
            break;
        }
        return;
    }
}
