/*
 * Shows shelves as rows from shelf_row, each with a title, a "books:" count and a delete button.
 * The title falls back to the file name when null. Pressing the delete button sends a message
 * carrying the row position in arg1 and 9002 in obj to the handler given by setHandler. mHandler
 * is null after construction, so setHandler has to be called before any delete button is pressed.
 */
package jp.selleza.himawari.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ListGlobal;

/*****************************************************************************/
/** 【クラスの説明】
 * ・本棚の情報(ItemShelfList)を表示するためのListViewのアダプタークラス。
 */
/*****************************************************************************/
public class  ListShelfAdapter extends ArrayAdapter<ItemShelfList> {
	private LayoutInflater	mInflater;							//リスト要素レイアウトの取得に使用

	private TextView		mTitle;
	private TextView		mBookCnt;
	private ImageButton		mButtonDel;
	private ItemShelfList 	mEpub;
	private ListGlobal		mLGL;
	/**
	 * Stays null until setHandler is called, and the delete click sends its message through it.
	 */
	private Handler			mHandler;
	
    /*****************************************************************************/
    /** 【本処理の説明】
     * プログラム引数の定義
     *    第1引数:  Context		親のアクティビティ
     *    第2引数:  ResourceId  リスト表示レイアウトのID
     *    第3引数:  オブジェクトリスト
     */
    /*****************************************************************************/
	public ListShelfAdapter(Context context, int ResourceId, List<ItemShelfList> objects) {
		// The layout passed here is not used for rows, because getView inflates shelf_row itself.
		super(context, ResourceId, objects);
		
		/*LayoutInflaterを取得し、mInflaterに代入*/
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/*global領域オブジェクト取得*/
		mLGL = ListGlobal.getInstance();
		
		//ハンドラーの初期化
		mHandler = null;
	}

	/*****************************************************************************/
	/** 【本処理の説明】
	 * プログラム引数の定義
   	 *    第1引数:  handl		削除要求の送信先ハンドラ
	 */
	/*****************************************************************************/
	public void setHandler(Handler handl){
		// Can be called at any time; a click reads mHandler when it happens, not when the row was
		// built.
		mHandler = handl;
	}

	/*****************************************************************************/
	/** 【本処理の説明】
	 * オーバーライドしたgetView()
	 * プログラム引数の定義
 	 *    第1引数:  pos				表示したいListView上位置
 	 *    第2引数:  convertView	表示したいView
 	 *    第3引数:  parent		
 	 */
	/*****************************************************************************/
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A recycled row is refilled, including a new click listener on its button.
		View view = convertView;
		if (convertView == null) {
			/*リストをまだ表示してないならレイアウトを読み込む*/
			view = mInflater.inflate(R.layout.shelf_row, null);
		}
		/*指定位置の項目を取得*/
		mEpub = getItem(pos);
		if (mEpub != null) {
			/*部品を変数に格納*/
			mTitle = (TextView)view.findViewById(R.id.text_sitename);
			mBookCnt = (TextView)view.findViewById(R.id.text_creator);
			mButtonDel = (ImageButton)view.findViewById(R.id.btn_del);

			/*画面表示*/
		    if (mEpub.getTitle() != null) {
			    // Only a null title falls back to the file name; an empty title is shown as empty.
			    String title = mEpub.getTitle().toString();
			    mTitle.setText(title);
		    }else{
				String title = mEpub.getFName().toString();
			    mTitle.setText(title);
		    }
			
			// A count of 5 is shown as "books:5".
			mBookCnt.setText("books:"+mEpub.getCnt());
			
			/*ボタンOnclick処理*/
			/*削除ボタンを押したら位置を保存し、ハンドラへ削除要求を送る*/
			mButtonDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//削除する本棚の位置情報を渡す
					Message msg = new Message();
					// pos is final and captured by the listener, so the message carries the
					// position as it was when the row was built.
					msg.arg1 = pos;
					msg.obj = 9002;
					mHandler.sendMessage(msg);				
				}
			});
		}
		return(view);
	}
}
