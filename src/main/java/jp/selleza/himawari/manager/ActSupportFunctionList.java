/*
 * Shows a headline and a list of support functions, filled in the background by a
 * TaskSupportFunctionList. onCreate does not start the task directly. It posts a message with code
 * 2001 to its own handler, and AnalyzeMsg starts the task when that message is dispatched. The
 * same handler and the adapter are passed to the task. Messages carry an integer code in obj: 2001
 * starts the task, 2102 is ignored, and any other parseable code shows an unexpected-error dialog.
 * Tapping a row does nothing.
 */
package jp.selleza.himawari.manager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;

public class ActSupportFunctionList extends ListActivity {

    private TextView                                mHeaderText;
    private ArrayList<ItemSupportFunctionList>      mFuncList;
    private ListSupportFunctionAdapter              mAdapter;

    private Handler mHandler;
    private Message mMsg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menulist_base);

        mFuncList = new ArrayList<>();
        // The adapter is built over the still empty mFuncList, and this adapter is what the task
        // receives in AnalyzeMsg.
        mAdapter  = new ListSupportFunctionAdapter(this, R.layout.menulist_row_type2, mFuncList);

        mMsg = new Message();

        if (savedInstanceState != null) {
            // Runs only when the activity is recreated from a saved Bundle, so
            // ComHimawari.SetGlobalParam is called with this activity before the handler and views
            // are set up.
            ComHimawari.SetGlobalParam(this);
        }

        /****************************************************************************
         * Handlerからメッセージを受け取るとここを通過する。
         ****************************************************************************/
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AnalyzeMsg(msg);
            }
        };

        /****************************************************************************
         * View名を設定
         ****************************************************************************/
        mHeaderText = (TextView)findViewById(R.id.ViewConfig_TX1);
        // header - headline
        mHeaderText.setText(getString(R.string.ActSupportFunctionList_1004));
        // message 生成
        mMsg = new Message();
        // The code is boxed to an Integer in obj. Going through sendMessage queues it, so the task
        // starts only after onCreate has returned and the message is dispatched.
        mMsg.obj = 2001;
        mHandler.sendMessage(mMsg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        return;
    }

    /****************************************************************************
     * Handlerより受け取るメッセージを解析
     ****************************************************************************/
    private void AnalyzeMsg(Message msg){
        /** MESSAGEから取得した値 */
        int     MsgCode;

        try {
            // Converting obj with toString and then parseInt accepts both an Integer such as 2001
            // and a numeric String. A null obj or non-numeric text throws, the exception is
            // caught, and the message is dropped with no dialog.
            MsgCode = Integer.parseInt(msg.obj.toString());
        } catch (Exception e) {
            return;
        }

        switch (MsgCode) {
            case 2001:
                TaskSupportFunctionList task = new TaskSupportFunctionList(this,mAdapter,mHandler);
                task.execute();
                break;

            // Code 2102 is accepted and does nothing.
            case 2102:
                break;

            //エラーメッセージ（想定外）表示
            default:
                // Reached for any parsed code other than 2001 and 2102. It shows a one-button
                // dialog with the app name as title and the Com_9001 text.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.app_name);
                alert.setMessage(getString(R.string.Com_9001));
                alert.setPositiveButton("OK", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                break;
        }
        return;
    }
}
