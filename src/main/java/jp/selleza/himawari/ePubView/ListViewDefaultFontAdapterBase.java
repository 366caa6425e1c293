/*
 * Shared row binding for the default font lists. A DB_Fonts entry with id -1 is shown as a section
 * header, titled by its position; any other entry is a data row that shows the font name in that
 * font's typeface. Each bind sets the config button's click forwarding, which reaches the parent
 * ListView as an item click carrying R.id.menu_config, and then calls the subclass's
 * SetConfigButton to decide the button's visibility.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Fonts;

abstract class ListViewDefaultFontAdapterBase extends ArrayAdapter<DB_Fonts> {

	private LayoutInflater mInflater;
	private Context mCont;
	private ComGlobal mGL;

	protected View mView;
	private LinearLayout mLayoutHeader;
	private LinearLayout mLayoutData;
	private TextView mHeader;
	private TextView mData;
	protected ImageButton mBtnConfig;

	public ListViewDefaultFontAdapterBase(Context context, List<DB_Fonts> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mGL = ComGlobal.getInstance();

		mCont = context;
	}

	/**
	 * Runs on every bind, after the listener is attached, so a recycled button always gets the
	 * subclass's visibility.
	 */
	abstract void SetConfigButton(ImageButton button);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		mView = convertView;

		if (null == convertView) {
			mView = mInflater.inflate(R.layout.menulist_row_type3, null);
		}

		mLayoutHeader = (LinearLayout) mView.findViewById(R.id.menu_listLayout1);
		mLayoutData = (LinearLayout) mView.findViewById(R.id.menu_listLayout2);

		mHeader = (TextView) mView.findViewById(R.id.menu_header);
		mData = (TextView) mView.findViewById(R.id.ViewConfig_TX1);

		mBtnConfig = (ImageButton) mView.findViewById(R.id.menu_config);
		
		mBtnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView)parent).performItemClick(v, position, R.id.menu_config);
			}
		});

		SetConfigButton(mBtnConfig);

		DB_Fonts item = getItem(position);
		// The item is dereferenced without a null check, so the list must contain no null entries.
		if(item.getId() == -1 ){
			// ヘッダーを表示
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutData.setVisibility(View.GONE);

			// ヘッダー名を取得
			switch (position) {
			case 0:
				mHeader.setText(mCont.getString(R.string.ListViewDefaultFontAdapter_0001));
				break;
			case 2:
				mHeader.setText(mCont.getString(R.string.ListViewDefaultFontAdapter_0002));
				break;
			case 4:
				mHeader.setText(mCont.getString(R.string.ListViewDefaultFontAdapter_0003));
				break;
			
			}	
		} else {
			// データ部の表示
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutData.setVisibility(View.VISIBLE);

			String MenuName = item.getFontName();


			// Any failure loading a font is logged and the row falls back to the default typeface,
			// while the name below is still set.
			try{
				Typeface f1 = null;
				String fontPath;
				// Flag 10 or 0 selects a built-in family by name, flag 12 a file under /system/fonts,
				// others a file in the app fonts directory.
				if (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM || item.getFlg() == 0) {
					// フォントファイルなし
					if (item.getFontName().equals("serif")) {
						f1 = Typeface.create(Typeface.SERIF, 0);
					} else if (item.getFontName().equals("sans-serif")) {
						f1 = Typeface.create(Typeface.SANS_SERIF, 0);
					} else if (item.getFontName().equals("monospace")) {
						f1 = Typeface.create(Typeface.MONOSPACE, 0);
					} else {
						f1 = Typeface.create(Typeface.DEFAULT, 0);
					}
				} else if (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
					fontPath = "/system/fonts/" +  item.getFontFile();
					// Typeface.createFromFile throws a RuntimeException when the file cannot be
					// loaded. The catch below then applies DEFAULT.
					f1 = Typeface.createFromFile(fontPath);
				} else {
					fontPath = mGL.getFontsDir() + "/" + item.getFontFile();
					f1 = Typeface.createFromFile(fontPath);
				}

				mData.setTypeface(f1);
			} catch (Exception e) {
				Log.w("ListViewDefaultFontAdapter", "Font load failed: " + item.getFontFile(), e);
				mData.setTypeface(Typeface.DEFAULT);
			}		
		
			mData.setText(MenuName);	
		}
		return mView;
	}
}
