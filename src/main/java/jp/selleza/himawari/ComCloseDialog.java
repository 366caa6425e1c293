/*
 * Shows a confirmation popup built once in the constructor from the dialog_close layout, with a
 * message, OK and optional cancel buttons, and an optional checkbox. OK sends message object 10600
 * to the handler and cancel sends 10610, and both dismiss the popup. Checkbox clicks write the
 * configured checked or unchecked value into a Config row straight away. dialogOpen must be called
 * to show the popup. It applies the mode bits, loads the checkbox state from the database and
 * sizes the message area to the screen.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;

/**
 * クローズダイアログ
 *
 */
public class ComCloseDialog {

	// ---------------------------------------------------------------------
	// クラス変数
	// ---------------------------------------------------------------------

	//本棚アプリ情報
	private Activity mAct;									//呼び出し元
	/**
	 * Receives 10600 from OK and 10610 from cancel as boxed Integers in msg.obj.
	 */
	private Handler mHandler;								//メインハンドラ
	private UtilDatabase mDb;								//データベース管理クラス
	private ComGlobal mGL;									//グローバルクラス

	//ダイアログ関連
	private LinearLayout mCheckLinear;						//ダイアログ表示エリア
	private LinearLayout mCheckboxLinear;			//チェックボックスレイアウト
	private PopupWindow mPopupCheckWindow;					//コメントポップアップウィンドウ
	private View mPopupCloseView;							//コメントポップアップ
	private View mPopupViewH;								//コメントポップアップ

	//各種ボタン
	private TextView mCheckText;							//メッセージテキスト
	private CheckBox mCheckCheckBox;						//次回以降表示ＯＮ／ＯＦＦチェックボックス
	private Button mYesButton;								//ＯＫボタン
	private Button mNoButton;								//キャンセルボタン

	//各種フラグ
	private int mConfigId = 0;								//DB Config 識別情報
	/**
	 * These three hold values from the most recent dialogOpen call that enabled the checkbox. The
	 * checkbox listener writes with them, so they stay as they were when a later call hides the
	 * checkbox.
	 */
	private int mConfigChecked = 0;							//チェックON
	private int mConfigUnChecked = 0;						//チェックOFF

	// ---------------------------------------------------------------------
	// 初期化処理
	// ---------------------------------------------------------------------
	public ComCloseDialog(Activity act, Handler handl) {

		//変数の設定
		mAct = act;
		mHandler = handl;

		//データベースハンドラの取得
		mDb = new UtilDatabase(mAct.getApplicationContext());
		mGL = ComGlobal.getInstance();

		// 各種情報の設定
		//ダイアログの設定
		mPopupCloseView = ((LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_close, null);
		mPopupCloseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mPopupViewH = mPopupCloseView.findViewById(R.id.Dialog_close_LL001);
		mCheckLinear = (LinearLayout)mPopupCloseView.findViewById(R.id.Dialog_close_LL011);
		mCheckboxLinear = (LinearLayout)mPopupCloseView.findViewById(R.id.Dialog_help_LL012);
		// The window is created around the inner view, then its content is replaced with the whole
		// inflated layout, and both dimensions are set to fill the parent.
		mPopupCheckWindow = new PopupWindow(mPopupViewH);
		mPopupCheckWindow.setContentView(mPopupCloseView);
		mPopupCheckWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mPopupCheckWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		//各ボタンの取得
		mCheckText = (TextView)mPopupCloseView.findViewById(R.id.Dialog_check_TX01);
		mCheckCheckBox = (CheckBox)mPopupCloseView.findViewById(R.id.Dialog_close_CB01);
		mYesButton = (Button)mPopupCloseView.findViewById(R.id.Dialog_close_BT01);
		mNoButton = (Button)mPopupCloseView.findViewById(R.id.Dialog_close_BT02);

		//次回以降表示チェック
		mCheckCheckBox.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick(View view) {
					int configflg;
					// Each click saves immediately through this handle and closes it, so the
					// choice is stored even if the user then cancels.
					final SQLiteDatabase dbh = mDb.getReadableDatabase();
					DB_Config items = new DB_Config();
					items.setId(mConfigId);
					if (mCheckCheckBox.isChecked())
						configflg = mConfigChecked;
					else
						configflg = mConfigUnChecked;
					items.setParamInt(configflg);

					mDb.upd_Config01(dbh, items);
					dbh.close();
				}
			}
		);

		//OKボタンリスナー生成
		mYesButton.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick(View view) {
	            	//クローズイベント送付
					Message myMessage = new Message();
	    			Message msg = new Message();
	        		msg.obj = 10600;
	        		mHandler.sendMessage(msg);

	        		//ダイアログを閉じる
					mPopupCheckWindow.dismiss();
				}
			}
		);

		//キャンセルボタンリスナー生成
		mNoButton.setOnClickListener(
			new Button.OnClickListener() {
				public void onClick(View view) {
	            	//キャンセルイベント送付
					Message myMessage = new Message();
	    			Message msg = new Message();
	        		msg.obj = 10610;
	        		mHandler.sendMessage(msg);

	        		//ダイアログを閉じる
					mPopupCheckWindow.dismiss();
				}
			}
		);
	}

	/**
	 * ダイアログオープン
	 *
	 * @param messageText :表示文字列
	 * @param mode :ダイアログモード(16:OK/Cancel,
	 * 				256:Checkbox有効)
	 * @param configId :Configレコード識別情報
	 * @param configChecked :ONの時の、configの値
	 * @param configUnChecked :OFFの時の、configの値
	 */
	// ---------------------------------------------------------------------
	// ダイアログオープン
	// ---------------------------------------------------------------------
	public void dialogOpen(
			String messageText,
			int mode,
			int configId,
			int configChecked,
			int configUnChecked
			) {

		//すでにダイアログが開かれている場合は処理を抜ける
		if (mPopupCheckWindow.isShowing()) return;

		//表示データを設定
		if (messageText != null)
			mCheckText.setText(messageText);

		//キャンセルボタンの使用有無
		if ((mode & 0x10) == 0) {
			// Views hidden by one mode are shown again when a later call on the same
			// instance needs them.
			mNoButton.setVisibility(View.GONE);
		}
		else {
			mNoButton.setVisibility(View.VISIBLE);
		}

		//チェックボックスの使用有無
		if ((mode & 0x100) > 0) {
			// Mode bit 0x10 shows cancel and bit 0x100 shows the checkbox. For example, mode 272
			// (0x110) shows both, 16 shows only cancel, and 0 leaves just OK.
			mCheckboxLinear.setVisibility(View.VISIBLE);

			//パラメータの設定
			mConfigId = configId;
			mConfigChecked = configChecked;
			mConfigUnChecked = configUnChecked;

			//DBの値に応じてチェックボックス設定
			final SQLiteDatabase dbh = mDb.getWritableDatabase();
			DB_Config items = mDb.sel_Config02(dbh, mConfigId);
			int configflg = items.getParamInt();
			dbh.close();
			// The checkbox is checked only when the stored value equals configChecked exactly. Any
			// other value, including configUnChecked, leaves it unchecked.
			if (configflg == mConfigChecked) {
				mCheckCheckBox.setChecked(true);
			}
			else {
				mCheckCheckBox.setChecked(false);
			}
		}
		else {
			mCheckboxLinear.setVisibility(View.GONE);
		}

		//コメント表示エリアのサイズ設定
		int dlgWidth = mGL.getDpiW() + 30;
		int dlgHeight = mGL.getDpiH();
		int maxDlgWidth = 400;
		int maxDlgHeight = 180;

		//画面サイズを考慮した設定
		Configuration mConfig = mAct.getResources().getConfiguration();
		// In landscape the screen values swap roles, so width comes from getDpiH and height from
		// getDpiW minus 50.
		if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dlgWidth = mGL.getDpiH();
			dlgHeight = mGL.getDpiW() - 50;
		}
		else {
			dlgWidth = mGL.getDpiW() + 30;
			dlgHeight = mGL.getDpiH() - 80;
		}

		//画面サイズが大きすぎないかチェック、サイズの設定
		if (dlgWidth > maxDlgWidth)
			dlgWidth = (int)(maxDlgWidth * mGL.getScaledDensity());
		else
			dlgWidth = (int)(dlgWidth * mGL.getScaledDensity());
		if (dlgHeight > maxDlgHeight)
			dlgHeight = (int)(maxDlgHeight * mGL.getScaledDensity());
		else
			dlgHeight = (int)(dlgHeight * mGL.getScaledDensity());
		// Only the message area's layout params are resized, while the popup itself keeps filling
		// its parent.
		ViewGroup.LayoutParams params = mCheckLinear.getLayoutParams();
		params.height = dlgHeight;
		params.width = dlgWidth;
		mCheckLinear.setLayoutParams(params);

		//ダイアログの表示
		mPopupCheckWindow.showAtLocation(mPopupViewH, Gravity.BOTTOM, 0, 0);
		mPopupCheckWindow.setFocusable(true);
	}
}
