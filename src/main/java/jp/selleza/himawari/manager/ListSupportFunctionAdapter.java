/*
 * Shows support-function entries as rows from menulist_row_type2, whose layout is chosen by each
 * item's type. Type 0 shows only the header block with the title. Any other type shows the data
 * block with the title. Type 1 also shows a checkbox image on or off by getEnabled, and other
 * types hide the image. isEnabled returns false for every position, so no row can be selected.
 */
package jp.selleza.himawari.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.selleza.himawari.R;

/**************************************************************************/
/** 【クラスの説明】
 * ・リスト画面にサポート機能等の情報をリスト表示する対象のアダプタークラス
 */
/**************************************************************************/
public class  ListSupportFunctionAdapter extends ArrayAdapter<ItemSupportFunctionList> {
	private	 LayoutInflater					mInflater;							//リスト要素レイアウトの取得に使用
	/**
	 * Overwritten on every getView call; it holds the item of the row built last.
	 */
	private ItemSupportFunctionList 		mSupportFunc;						//各機能リスト
	private TextView						mHeaderText;						//ヘッダー項目
	private TextView						mDataText;							//データ項目
	private ImageView						mDataImage;							//データ項目(ON/OFF表示)
	private LinearLayout					mLayoutHeader;						//ヘッダレイアウト
	private LinearLayout					mLayoutData;						//データレイアウト

	/**************************************************************************/
	/** 【本処理の説明】
 	*  プログラム引数の定義
 	*    第1引数:  Context		、反映先のUIが在籍する親
	*    第2引数:  ResourceId	リソースID
 	*    第3引数:  オブジェクトリスト	
 	*/
	/**************************************************************************/
	public ListSupportFunctionAdapter(Context context, int ResourceId, List<ItemSupportFunctionList> objects) {
		// The layout passed here is not used for rows, because getView inflates menulist_row_type2
		// itself.
		super(context, 	ResourceId, objects);
		
		/*LayoutInflaterを取得し、mInflaterに代入*/
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	/**************************************************************************/
	/** 【本処理の説明】
 	*  プログラム引数の定義
 	*    第1引数:  pos				表示したいListView上位置
 	*    第2引数:  convertView	表示したいView
 	*    第3引数:  parent		
 	*/
	/**************************************************************************/
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			/*リストをまだ表示してないならレイアウトを読み込む*/
			view = mInflater.inflate(R.layout.menulist_row_type2, null);
		}
	
		/*指定位置の項目を取得*/
		mSupportFunc =  getItem(pos);
		if (mSupportFunc != null) {
			/*部品を変数に格納*/
			mLayoutHeader 	= (LinearLayout)view.findViewById(R.id.menu_listLayout1);
			mLayoutData 	= (LinearLayout)view.findViewById(R.id.menu_listLayout2);
			mHeaderText 	= (TextView)view.findViewById(R.id.menu_header);
			mDataText 	 	= (TextView)view.findViewById(R.id.ViewConfig_TX1);
			mDataImage 	 	= (ImageView)view.findViewById(R.id.menu_image);

			/*画面表示(項目構成の確認)*/
			if (mSupportFunc.getType() == 0){	//機能ヘッダの表示
				/*画面表示*/
				mLayoutHeader.setVisibility(View.VISIBLE);
				mHeaderText.setText(mSupportFunc.getTitle());
				
				/*ヘッダのみ*/
				mLayoutData.setVisibility(View.GONE);
			} else {							//データ項目の表示
				/*ヘッダ項目を不可視化*/
				mLayoutHeader.setVisibility(View.GONE);
				// Every non-zero type uses the data block, including types other than 1.
				mLayoutData.setVisibility(View.VISIBLE);

				/*機能名を変数にセットし、リスト表示*/
				mDataText.setText(mSupportFunc.getTitle());

				/*ON/OFF選択できるものはボタン表示処理*/
				if (mSupportFunc.getType() == 1){	//on/off表示
					mDataImage.setVisibility(View.VISIBLE);
					if (mSupportFunc.getEnabled()){
						/*onマークを表示*/
						mDataImage.setImageResource(android.R.drawable.checkbox_on_background);
					} else {
						/*offマークを表示*/
						mDataImage.setImageResource(android.R.drawable.checkbox_off_background);
					}
				} else {							//機能の説明用(ボタンなど無し)
					/*ボタン項目を不可視化*/
					mDataImage.setVisibility(View.GONE);				
				}
			}
		}
		/*レイアウトを返す*/
		return(view);
	}

	/*-------------------*/
	/* 項目選択の無効化  */
	/*-------------------*/
	@Override
	public boolean isEnabled(int position) {
		//無効化する
		return false; 
	}
}
