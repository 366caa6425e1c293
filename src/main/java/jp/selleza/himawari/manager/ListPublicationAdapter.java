/*
 * Shows bibliographic entries as rows from menulist_row_type4, each with an element name, a
 * sub-name and a value. The sub-name view is hidden when the sub-name is empty. On non-tablet
 * devices all three texts are set to 14sp. isEnabled returns false for every position, so the rows
 * are for display only.
 */
package jp.selleza.himawari.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.himawari.R;

/**************************************************************************/
/** 【クラスの説明】
 * ・個別書誌情報をリスト表示する対象のアダプタークラス
 */
/**************************************************************************/
public class  ListPublicationAdapter extends ArrayAdapter<DB_BiblioInfo> {
	private	 View					mView;
	private LayoutInflater			mInflater;							//リスト要素レイアウトの取得に使用
	private ComGlobal				mGL;
	
	private Context					mCont;								//親UIコンテキストの保護
	private TextView				mTitle;
	private TextView				mTitleSub;
	private TextView				mData;
	
	/**
	 * Fixed at construction; decides whether getView shrinks the texts.
	 */
	private boolean					mTabletMode;						//文字サイズの設定に使用
	
	
	/**************************************************************************/
	/** 【本処理の説明】
 	*  プログラム引数の定義
 	*    第1引数:  Context		、反映先のUIが在籍する親
 	*    第2引数:  オブジェクトリスト	
 	*    第3引数:  booleanタブレットモード
 	*/
	/**************************************************************************/
	public ListPublicationAdapter(Context context, List<DB_BiblioInfo> objects, boolean tabletmode) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 	0, objects);
		
		/*LayoutInflaterを取得し、mInflaterに代入*/
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//グローバル情報の取得
		mGL = ComGlobal.getInstance();
		mCont = context;

		/*タブレットモードの保存*/
		mTabletMode = tabletmode;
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
		
		// A recycled row is refilled in place; the field only refers to the row built last.
		mView = convertView;
		String	data;
		if (convertView == null) {
			/*リストをまだ表示してないならレイアウトを読み込む*/
			mView = mInflater.inflate(R.layout.menulist_row_type4, null);
		}
		
		/*部品を変数に格納*/
		mTitle = (TextView) mView.findViewById(R.id.Biblio_TX01_Title);
		mTitleSub = (TextView) mView.findViewById(R.id.EpubView_TX105);
		mData = (TextView) mView.findViewById(R.id.Biblio_TX01_Data);
		
		/*上位置からリスト項目を取得*/
		DB_BiblioInfo item =  getItem(pos);
		
		/*読み込むデータがリスト内になければ何もしない*/
		if (item == null) return(mView);
		
		// The values are set as returned, so a null value shows as empty text.
		String title 	= item.getElementName();			// 項目名
		String subTitle = item.getElementSubName();
		data 			= item.getData();					// 項目値
		
		mTitle.setText(title);
		mTitleSub.setText(subTitle);
		mData.setText(data);
		
		//タブレット以外の場合、フォントサイズを変更
		if (mTabletMode == false) {
			mTitle.setTextSize(14);
			mTitleSub.setTextSize(14);
			mData.setTextSize(14);
		}
		
		//subTitleが""ならTitleSubを非表示にする
		if (subTitle.equals("")==true){
			// Both branches set the visibility, because a recycled row may have had its sub-name
			// hidden for another entry.
			mTitleSub.setVisibility(View.GONE);
		}else{
			mTitleSub.setVisibility(View.VISIBLE);
		}

		/*レイアウトを返す*/
		return(mView);
	}
	
	/**************************************************************************/
	/** 【本処理の説明】
 	*  プログラム引数の定義
 	*    第1引数:  pos				表示したいListView上位置
 	*/
	/**************************************************************************/
	@Override
	public boolean isEnabled(int position) {
		//無効化する
		return false;
	}
}
