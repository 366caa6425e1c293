/*
 * Shows a list of contents entries as rows from epub_contents_row, with one text per entry and an
 * optional bookmark icon. The bookmark flag and tablet mode are fixed when the adapter is built.
 * When the flag is on, the icon appears only on the row whose 1-based position equals
 * FlagmentGlobal's list number. Every other row keeps the icon's space empty, and with the flag
 * off the icon takes no space. getView builds rows in the same way as ListTocAdapter.
 */
package jp.selleza.himawari.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.FlagmentGlobal;

/**************************************************************************/
/**
 * 【クラスの説明】 ブックマーク/しおり一覧(ListView)表示処理関連アダプタークラス。
 */
/**************************************************************************/
public class ListLandmarksAdapter extends ArrayAdapter<Item_Contents> {
	private View mView;
	private LayoutInflater mInflater;
	/**
	 * Fetched once when the adapter is created; the list number is read again on every getView
	 * call.
	 */
	private FlagmentGlobal mFGL = FlagmentGlobal.getInstance();
	private boolean mBookMarkFlg;
	private boolean mTabletMode;
	private TextView mData;
	private ImageView mBookMark;

	/**************************************************************************/
	/**
	 * 【本処理の説明】 プログラム引数の定義 第1引数: Context 反映先のUIが在籍する親 第2引数: オブジェクトリスト
	 * 第3引数: タブレット判定 タブレットの場合はテキストサイズを変更しない
	 * 第4引数: しおり表示要否
	 */
	/**************************************************************************/
	public ListLandmarksAdapter(Context context, List<Item_Contents> objects,
			boolean tabletMode, boolean bookMarkFlg) {

		// Resource id 0 is passed because getView inflates epub_contents_row itself.
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引数の保存
		mTabletMode = tabletMode;
		mBookMarkFlg = bookMarkFlg;
	}

	/**************************************************************************/
	/**
	 * 【本処理の説明】 プログラム引数の定義 第1引数: pos 表示したいListView上位置 第2引数: convertView
	 * 表示したいView 第3引数: parent このViewを配置するViewGroup
	 */
	/**************************************************************************/
	public View getView(int position, View convertView, ViewGroup parent) {

		// Stored in a field, so it only refers to the row built last.
		mView = convertView;
		if (convertView == null) {
			// リストをまだ表示していない場合はレイアウトを読み込む
			mView = mInflater.inflate(R.layout.epub_contents_row, null);
		}
		// 部品を変数に格納
		mData = (TextView) mView.findViewById(R.id.contents_text);
		mBookMark = (ImageView) mView.findViewById(R.id.contents_IM01);

		// 上位置からリスト項目を取得
		Item_Contents item = getItem(position);
		// 読み込むデータがリスト内になければ何もしない
		if (item == null)
			return (mView);

		String data = item.getTitle();

		mData.setText(data);

		// タブレット以外の場合、フォントサイズを変更
		if (mTabletMode == false)
			mData.setTextSize(14);

		// しおり表示要の場合、選択している項目にしおりを設置
		if (mBookMarkFlg == true) {
			// Positions start at 0 and the list number at 1. With getListNo() returning 3, only
			// position 2 shows the icon. INVISIBLE keeps the icon's space so all rows stay
			// aligned.
			if (position + 1 == mFGL.getListNo())
				// しおり表示
				mBookMark.setVisibility(View.VISIBLE);
			else
				// しおり非表示
				mBookMark.setVisibility(View.INVISIBLE);
		} else {
			// しおりは設置しない
			mBookMark.setVisibility(View.GONE);
		}

		// レイアウトを返す
		return (mView);
	}

}
