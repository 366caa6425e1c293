/*
 * Shows the list of shelves and lets the user add, rename and delete them, or pick a row either as
 * the current shelf or as the shelf for an epub. onCreate reads the shelf list from the shared
 * ListGlobal, wires the buttons, and posts code 2001 to its own handler, which chains to 2101 to
 * run TaskShelfList and fill the adapter. A shelf mode kept in ListGlobal (10200 normal, 10201
 * delete, 10204 rename, 10203 shelf selection) decides what a row tap does in onListItemClick.
 * Database changes go through UtilDatabase, a handler message then redraws the list, and setResult
 * tells the caller what happened.
 */
package jp.selleza.himawari.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Shelf;
import jp.selleza.himawari.TableIO.DB_ShelfList;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;

public class ActShelfList extends ListActivity {
  /**
   * Row data indexed by list position; onListItemClick reads the tapped row from it, and code 2102
   * reloads it from ListGlobal.
   */
  private ArrayList<ItemShelfList> mShelf;

  private ListShelfAdapter mAdapter;
  private ComGlobal mGL;
  private ListGlobal mLGL;
  private Activity mActivity;
  private UtilDatabase mDb;
  /**
   * Holds the last shelf added through the add dialog.
   */
  private ItemShelfList mItem = null;
  /**
   * Set once a delete has set result 9000, so that a later rename in the same visit does not
   * replace it with 10104.
   */
  private boolean mSetResultFlg;
  /**
   * Each send below assigns a fresh Message first, because a Message already handed to a Handler
   * must not be sent again.
   */
  private Message mMsg;
  private Handler mHandler;
  private ImageButton mButtonAdd;
  private ImageButton mButtonDel;
  private ImageButton mButtonRename;
  private Button mButtonEditEnd;

  //表示モード管理
  public static final int MODE_NORMAL = 0;    //通常モード
  public static final int MODE_DELETE = 1;    //削除モード
  public static final int MODE_MOVE = 2;      //並べ替えモード
  public static final int MODE_SELECT = 3;    //本棚選択モード

  public static final int MENU_ADD = 1;
  public static final int MENU_RENAME = 2;
  public static final int MENU_DELETE = 3;

  @SuppressLint("HandlerLeak")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //レイアウトのセット
    setContentView(R.layout.shelf);
    mActivity = this;
    // This helper is closed in onDestroy; every handler below opens its database through it.
    mDb = new UtilDatabase(getApplicationContext());
    //本棚リストの作成
    mShelf = new ArrayList<ItemShelfList>();
    //アダプタの設定
    mAdapter = new ListShelfAdapter(this, R.layout.shelf_row, mShelf);

    //ボタンアイコンの情報取得
    mButtonAdd = (ImageButton)findViewById(R.id.btn_add);
    mButtonDel = (ImageButton)findViewById(R.id.btn_del);
    mButtonRename = (ImageButton)findViewById(R.id.btn_rename);
    mButtonEditEnd = (Button)findViewById(R.id.btn_cancel);
    
    mMsg = new Message();
    //グローバルオブジェクトの取得
    mGL = ComGlobal.getInstance();
    mLGL = ListGlobal.getInstance();
    // The shared list parameters are refreshed from the database before the shelf list is read
    // from them.
    mLGL.UpdateParam(mDb);
    mShelf = mLGL.getShelfList();
    //通常モード
    mLGL.setShelfMode(10200);
    mSetResultFlg = false;
    //分岐作成
    if(savedInstanceState != null){
      // When the activity is recreated with saved state, the global parameters are set again from
      // this activity.
      ComHimawari.SetGlobalParam(mActivity);
    }
    //Sub Thread用ハンドラ
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        //コールバック参照
        AnalyzeMsg(msg);
      }
    };
    mAdapter.setHandler(mHandler);
    //epub選択からの場合の処理
    if(mGL.getMsgId() == 10102L){
      mButtonAdd.setVisibility(View.GONE);
      mButtonDel.setVisibility(View.GONE);
      mButtonRename.setVisibility(View.GONE);
      mButtonEditEnd.setVisibility(View.VISIBLE);
      //本棚選択モード
      mLGL.setShelfMode(10203);
    }
    mButtonAdd.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        // Adding is refused once cnt_ShelfList01 counts three or more; e.g. with 3 counted, the
        // limit alert shows and no input dialog opens.
        if(mDb.cnt_ShelfList01(db) >= 3){
          //alertの設定
          AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
          alert.setTitle(R.string.app_name);
          alert.setMessage(getString(R.string.ActShelfList_9005));
          alert.setPositiveButton("OK", null);
          AlertDialog alertDialog = alert.create();
          alertDialog.show();
        }else{
          //新規本棚名入力ダイアログ作成
          LayoutInflater factory = LayoutInflater.from(mActivity);
          final View inputView = factory.inflate(R.layout.input_dialog, null);
          TextView title = (TextView)inputView.findViewById(R.id.dialog_textview);
          final TextView text = (EditText)inputView.findViewById(R.id.dialog_edittext);
          title.setText(R.string.ActShelfList_7003);

          AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
          alert.setIcon(android.R.drawable.ic_dialog_alert);
          alert.setTitle(R.string.app_name);
          alert.setView(inputView);
          alert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              SQLiteDatabase db = mDb.getWritableDatabase();
              //alertの設定
              AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
              // Names containing <, >, a comma or # are refused; e.g. "Novels#1" matches on # and
              // only the error alert is shown.
              Pattern p = Pattern.compile("[<>,#]");
              Matcher m = p.matcher(text.getText().toString());
              if(m.find()){
                alert.setTitle(R.string.app_name);
                alert.setMessage(getString(R.string.ActShelfList_9004));
                alert.setPositiveButton("OK", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
              }
              else{
                //重複チェック
                DB_ShelfList item = new DB_ShelfList();
                item.setShelfName(text.getText().toString());
                // An existing name stops the insert, which keeps names unique for the read-back of
                // the id below.
                if(mDb.chk_ShelfList01(db, text.getText().toString())){
                  //alertの設定
                  alert.setTitle(R.string.app_name);
                  alert.setMessage(getString(R.string.ActShelfList_9003));
                  alert.setPositiveButton("OK", null);
                  AlertDialog alertDialog = alert.create();
                  alertDialog.show();
                }
                else{
                  //データ登録
                  if(mDb.ins_ShelfList01(db, item)){
                    //リストに追加
                    mItem = new ItemShelfList();
                    mItem.setTitle(text.getText().toString());
                    // The row's file path is built from the root directory and the name; e.g. the
                    // name Novels gives <root>/shelf/Novels.xml.
                    mItem.setFName(mGL.getRootDir() + "/shelf/" + text.getText().toString() + ".xml");
                    // The new row's id is read back by name after the insert, which works because
                    // the duplicate check above keeps names unique.
                    mItem.setId((int)mDb.sel_ShelfList02(db, text.getText().toString()));
                    // The new shelf is added to both the adapter and mShelf, and code 9000 then
                    // redraws the list.
                    mAdapter.add(mItem);
                    mShelf.add(mItem);
                    mMsg = new Message();
                    mMsg.obj = 9000;
                    mHandler.sendMessage(mMsg);
                  }
                  else{
                    //設定
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(getString(R.string.ActShelfList_9001));
                    alert.setPositiveButton("OK", null);

                    //Alert表示
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                  }
                }
              }
            }
          });
          alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
          });
          alert.show();
        }
      }
    });

    // Delete mode hides the other buttons and relabels the end button; the next row tap then asks
    // to delete that row.
    mButtonDel.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        mButtonAdd.setVisibility(View.GONE);
        mButtonDel.setVisibility(View.GONE);
        mButtonRename.setVisibility(View.GONE);
        mButtonEditEnd.setText(R.string.ActShelfList_1001);
        mButtonEditEnd.setVisibility(View.VISIBLE);
        //削除モード
        mLGL.setShelfMode(10201);
        mMsg = new Message();
        mMsg.obj = 9000;
        mHandler.sendMessage(mMsg);
      }
    });
    
    // Unlike delete, entering rename mode posts no redraw; the next row tap opens the rename
    // dialog.
    mButtonRename.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        mButtonAdd.setVisibility(View.GONE);
        mButtonDel.setVisibility(View.GONE);
        mButtonRename.setVisibility(View.GONE);
        mButtonEditEnd.setText(R.string.ActShelfList_1002);
        mButtonEditEnd.setVisibility(View.VISIBLE);
        //名前変更モード
        mLGL.setShelfMode(10204);
      }
    });
    
    // In shelf-selection visits the end button just closes the screen without setting a result
    // here; otherwise it restores the normal buttons and mode and redraws.
    mButtonEditEnd.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        if(mGL.getMsgId() == 10102L){
          mActivity.finish();
        }
        else{
          mButtonAdd.setVisibility(View.VISIBLE);
          mButtonDel.setVisibility(View.VISIBLE);
          mButtonRename.setVisibility(View.VISIBLE);
          mButtonEditEnd.setVisibility(View.GONE);
          mLGL.setShelfMode(10200);
          mMsg = new Message();
          mMsg.obj = 9000;
          mHandler.sendMessage(mMsg);          
        }
      }
    });    
        
    //リスト更新のメッセージ送信
    mMsg = new Message();
    // Starts the first load: 2001 forwards to 2101, which runs TaskShelfList.
    mMsg.obj = 2001;
    mHandler.sendMessage(mMsg);
  }

  @Override  
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    // The database helper is closed before the superclass teardown, once no dialog callback can
    // use it.
    mDb.close();
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(ListView l, View v, final int position, long id) {
    // shelf and pos are final copies because the dialog callbacks below run after this method has
    // returned.
    final ItemShelfList shelf = mShelf.get(position);
    final int pos = position;
    //編集中であれば動作変更
    if(mLGL.getShelfMode() == 10204){
      AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
      // Row 0 can be neither renamed nor deleted; either mode shows only an alert for it.
      if(position == 0){
        //alertの設定
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(getString(R.string.ActShelfList_9002));
        alert.setPositiveButton("OK", null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
      }
      else{
        //本棚名変更ダイアログ作成
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View inputView = factory.inflate(R.layout.input_dialog, null);
        TextView title = (TextView)inputView.findViewById(R.id.dialog_textview);
        final TextView text = (EditText)inputView.findViewById(R.id.dialog_edittext);
        title.setText(R.string.ActShelfList_7002);
        // The input starts with the current title, so the user edits the existing name.
        text.setText(shelf.getTitle());
  
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(R.string.app_name);
        alert.setView(inputView);
        alert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            //alertの設定
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            Pattern p = Pattern.compile("[<>,#]");
            Matcher m = p.matcher(text.getText().toString());
            if(m.find()){
              alert.setTitle(R.string.app_name);
              alert.setMessage(getString(R.string.ActShelfList_9004));
              alert.setPositiveButton("OK", null);
              AlertDialog alertDialog = alert.create();
              alertDialog.show();
            }
            //重複チェック
            else if(mDb.chk_ShelfList01(db, text.getText().toString())){
              //alertの設定
              alert.setTitle(R.string.app_name);
              alert.setMessage(getString(R.string.ActShelfList_9003));
              alert.setPositiveButton("OK", null);
              AlertDialog alertDialog = alert.create();
              alertDialog.show();
            }
            else{
              //データ更新
              DB_ShelfList item = new DB_ShelfList();
              // The file name is built from the new name the same way as the add path does.
              shelf.setFName(mGL.getRootDir() + "/shelf/" + text.getText().toString() + ".xml");
              shelf.setTitle(text.getText().toString());
              item.setId(shelf.getId());
              item.setShelfName(text.getText().toString());
              // The database row is updated by id, and the in-memory row is changed too so the
              // list shows the new name.
              mDb.upd_ShelfList01(db, item);
              mShelf.set(pos, shelf);
              // 10104 is set only when no delete has already set 9000 during this visit.
              if(!mSetResultFlg){
                setResult(10104);
              }
              mMsg = new Message();
              mMsg.obj = 2102;
              mHandler.sendMessage(mMsg);
            }
          }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
        alert.show();
      }
    }
    //編集中であれば動作変更
    else if(mLGL.getShelfMode() == 10201){
      AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
      if(position == 0){
        //alertの設定
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(getString(R.string.ActShelfList_9001));
        alert.setPositiveButton("OK", null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
      }
      else{
        //alertの設定
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(getString(R.string.ActShelfList_7001));
        alert.setPositiveButton(getString(R.string.Com_0001),  new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            //データ削除
            DB_ShelfList item = new DB_ShelfList();
            
            item.setId(shelf.getId());
            item.setShelfName(shelf.getFName());
            // Two deletes run, del_ShelfList01 with the item and del_Shelf02 with its id, and then
            // the row leaves both mShelf and the adapter.
            mDb.del_ShelfList01(db, item);
            mDb.del_Shelf02(db, item.getId());
            mShelf.remove(pos);
            mAdapter.remove(shelf);
            // A completed delete ends delete mode and brings back the normal buttons.
            mLGL.setShelfMode(10200);
            mButtonAdd.setVisibility(View.VISIBLE);
            mButtonDel.setVisibility(View.VISIBLE);
            mButtonRename.setVisibility(View.VISIBLE);
            mButtonEditEnd.setVisibility(View.GONE);
            // If the selected shelf is deleted, the selection falls back to row 0; a row deleted
            // above it moves it up one.
            if(position == mLGL.getPosition()){
              mLGL.setPosition(0);
            }
            else if(position < mLGL.getPosition()){
              mLGL.setPosition(mLGL.getPosition() - 1);
            }
            // Result 9000 tells the caller a shelf was removed, and the flag keeps a later rename
            // from replacing it.
            setResult(9000);
            mSetResultFlg = true;
            mMsg = new Message();
            mMsg.obj = 2102;
            mHandler.sendMessage(mMsg);
          } 
        });
        alert.setNegativeButton(getString(R.string.Com_0002),  new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Cancelling also leaves delete mode, so one delete attempt ends the mode either way.
            mLGL.setShelfMode(10200);
            mButtonAdd.setVisibility(View.VISIBLE);
            mButtonDel.setVisibility(View.VISIBLE);
            mButtonRename.setVisibility(View.VISIBLE);
            mButtonEditEnd.setVisibility(View.GONE);
          } 
        });
        alert.show();
      }      
    }
    //epub選択
    else if(mGL.getMsgId() == 10102L){
      // Tapping the row at the position held in ListGlobal finishes with result 2 and writes
      // nothing to the database.
      if(pos == mLGL.getPosition()){
        setResult(2);
        finish();
      }
      else{
        SQLiteDatabase db = mDb.getWritableDatabase();
        DB_Shelf item = new DB_Shelf();
        // The epub is identified by the file name in ListGlobal's epub info, and the target shelf
        // by the tapped row's id.
        item.setEpubFile(mLGL.getEpubInfo().getFName());
        item.setId(shelf.getId());
        // The root shelf lists the epubs with no shelf row, so moving there deletes the row. -1 means
        // the epub has no shelf row yet, so it is inserted. Otherwise its existing row is moved.
        if(shelf.getRootFlg()){
          mDb.del_Shelf01(db, item);
        }
        else if(mDb.sel_shelf02(db, item.getEpubFile()) == -1){
          //登録済でなければデータ追加
          mDb.ins_Shelf01(db, item);          
        }
        else{
          //登録済であればデータ更新
          mDb.upd_Shelf01(db, item);
        }
        // Result 10102 tells the caller that the epub's shelf was written.
        setResult(10102);
        finish();
      }
    }
    else{
      //選択されたアイテムのインデックスを保持する
      int shelfId = 0;
      // shelfId stays 0 if pos lies past the end of mShelf, so a value is still saved.
      if(mShelf.size() > pos){
        shelfId = mShelf.get(pos).getId();
      }
      SQLiteDatabase db = mDb.getWritableDatabase();
      DB_Config config = new DB_Config();
      config = new DB_Config();
      config.setId(ComHimawari.PARAM_ID_SHELF);
      config.setParamInt(shelfId);
      // The chosen shelf id is stored in the config row PARAM_ID_SHELF and the position in
      // ListGlobal before the screen returns 9000.
      mDb.upd_Config01(db, config);
      mLGL.setPosition(pos);
      setResult(9000);
      finish();
    }
  }
  
  /**
   * Routes each posted message by the integer code in msg.obj; the code is read back from its
   * string form, so any object whose text is a number works.
   */
  private void AnalyzeMsg(Message msg) {
    int MsgCode;
    
    try{
      // A null obj throws in toString and a non-numeric one in parseInt; both are caught and the
      // message is dropped without effect.
      MsgCode = Integer.parseInt(msg.obj.toString());
    }catch(Exception e) {
      return;
    }
    switch(MsgCode){
      case 2001:
        //本棚情報を取得前にリフレッシュ
        mMsg = new Message();
        mMsg.obj = 2101;
        mHandler.sendMessage(mMsg);
        break;
      case 2101:
        //本棚情報をデータベースから取得
        TaskShelfList task = new TaskShelfList(this, mAdapter, mHandler);
        task.execute();
        break;      
      case 9000:
        mAdapter.notifyDataSetChanged();
        break;      
      case 9002:
        //行の削除アイコン: 削除モードでその行を選んだときと同じ
        mButtonDel.performClick();
        onListItemClick(getListView(), null, msg.arg1, 0);
        break;
      case 2102:
        mAdapter.notifyDataSetChanged();
        // After a rename or delete the list is redrawn and mShelf is taken again from ListGlobal
        // so positions follow the shared list.
        mShelf = mLGL.getShelfList();
        if(mShelf.size() == 0){
        }
        break;
      default:
        //alertの設定
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(getString(R.string.Com_9001));
        alert.setPositiveButton("OK", null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        break;
    }
  }
}
