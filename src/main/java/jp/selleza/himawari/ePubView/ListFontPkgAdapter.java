/*
 * Binds ItemFontPkg entries to rows that show the package name, its detail and an action button
 * whose label depends on the item's cd status. Taps on the button reach the parent ListView as
 * item clicks carrying R.id.menu_btn, which lets the list's handler tell them apart from taps on
 * the row itself.
 */
package jp.selleza.himawari.ePubView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.selleza.himawari.R;

public class ListFontPkgAdapter extends ArrayAdapter<ItemFontPkg> {

	private LayoutInflater mInflater;
	private Context mCont;
	private View mView;

	private TextView mTxName;
	private TextView mTxDetail;
	private Button mBtAction;

	@SuppressWarnings("unused")
	public ListFontPkgAdapter(Context context, List<ItemFontPkg> objects, boolean configEnabled) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mCont = context;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		mView = convertView;

		// A new row is inflated only when there is no recycled view to reuse.
		if (null == convertView) {
			mView = mInflater.inflate(R.layout.menulist_row_type5, null);
		}

		mTxName = (TextView) mView.findViewById(R.id.ViewConfig_TX1);
		mTxDetail = (TextView) mView.findViewById(R.id.menu_detail);
		mBtAction = (Button) mView.findViewById(R.id.menu_btn);	

		// The listener is set again on each bind so the captured position follows the recycled
		// view.
		mBtAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView)parent).performItemClick(v, position, R.id.menu_btn);
			}
		});

		ItemFontPkg item = getItem(position);
		// For a null item the view is returned without new text, so a recycled row keeps its
		// earlier name and detail.
		if (null == item) {
			return mView;
		}
	
		mTxName.setText(item.getPackageName());
		mTxDetail.setText(item.getPackageDetail());
		
		// The text color is set on every bind, before a label is chosen. All three cases below
		// also use text size 10.
		mBtAction.setTextColor(mCont.getResources().getColor(R.color.Com_0001));
		// cd follows ComAddFonts.checkFontPack: -1 installed and up to date (manual label), -3 not
		// installed (install label), and every other value a version to update (update label).
		switch (item.getCd()) {
		case -1:
			// 最新（マニュアル）
			mBtAction.setText(mCont.getResources().getString(R.string.FragSelectFont_0002));
			mBtAction.setTextSize(10);
			break;
		case -3:
			// 未インストール
			mBtAction.setText(mCont.getResources().getString(R.string.FragSelectFont_0001));
			mBtAction.setTextSize(10);
			break;
		// Any cd other than -1 or -3 is treated as a version to update to. For example, cd 4 shows
		// the update label.
		default:
			// アップデートあり
			mBtAction.setText(mCont.getResources().getString(R.string.FragSelectFont_0003));
			mBtAction.setTextSize(10);
			break;
		}

		return mView;
	}
}
