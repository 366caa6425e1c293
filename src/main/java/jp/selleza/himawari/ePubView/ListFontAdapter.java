/*
 * Binds DB_Fonts rows to list rows that show the font name and two sample texts, each drawn in a
 * typeface chosen from the row's flag. For the COM_FONTS_FONTSET row, the configured sans-serif
 * and serif fonts are looked up in the database and used for sample1 and sample2, and the button
 * layout is shown. Other flags choose a built-in family by name, a file under /system/fonts, or a
 * file in the app fonts directory, and hide the layout. Taps on the config button reach the parent
 * ListView as item clicks carrying R.id.menu_button.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ComHimawari;

public class ListFontAdapter extends ArrayAdapter<DB_Fonts> {

	private LayoutInflater mInflater;
	private Context mCont;
	private View mView;				//外部設定
	private ComGlobal mGL;
	private UtilDatabase mDb;

	//内部設定
	private TextView mTitle;
	private TextView mSample1;
	private TextView mSample2;
	private ImageView mBtnConfig;
	private LinearLayout mLayoutButtom;

	public ListFontAdapter(Context context, List<DB_Fonts> objects, boolean configEnabled) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mGL = ComGlobal.getInstance();

		// Opened once per adapter and used only for the COM_FONTS_FONTSET row's config and font
		// lookups.
		mDb = new UtilDatabase(context);

		mCont = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		mView = convertView;

		// The layout's default sample2 text is saved in its tag only when the row is inflated. A
		// recycled view keeps that tag, so the text can be restored on each later bind.
		if (null == convertView) {
			mView = mInflater.inflate(R.layout.menulist_row_type1, null);
			// 初期のサンプル文字列を保持
			TextView sample2 = (TextView) mView.findViewById(R.id.menu_sample2);
			sample2.setTag(sample2.getText());
		}

		mBtnConfig = (ImageView) mView.findViewById(R.id.menu_button);
		mLayoutButtom = (LinearLayout) mView.findViewById(R.id.menu_infoLayout);

		// The listener is replaced on every bind so the captured position matches the row the
		// recycled view now shows. The parent must be a ListView for the cast in onClick.
		mBtnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView)parent).performItemClick(v, position, R.id.menu_button);
			}
		});

		DB_Fonts item = getItem(position);
		// When the item is null, the row is returned without its title, samples or typefaces being
		// updated.
		if (null != item) {

			String MenuName = item.getFontName();

			mTitle = (TextView) mView.findViewById(R.id.ViewConfig_TX1);
			mTitle.setText(MenuName);

			Typeface f1= null;
			Typeface f2= null;

			mSample1 = (TextView) mView.findViewById(R.id.menu_sample1);
			mSample2 = (TextView) mView.findViewById(R.id.menu_sample2);
			// This restore is needed because the COM_FONTS_USER_VERTICAL branch replaces sample2's
			// text. Without it, a recycled view would keep that message for a different font.
			mSample2.setText((CharSequence) mSample2.getTag());

			String fontPath;

			if(item.getFlg() == ComHimawari.COM_FONTS_FONTSET){
				// 標準設定なのでユーザーが設定したフォント名を表示
				DB_Config ConfigT = new DB_Config();
				DB_Config ConfigS = new DB_Config();
				// Each config lookup returns a param string that is used as the key for
				// sel_Fonts02. For example, the PARAM_ID_FONTSANSSERIF entry gives FontS and the
				// PARAM_ID_FONTSERIF entry gives FontT.
				SQLiteDatabase db = mDb.getWritableDatabase();
				ConfigS = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSANSSERIF);
				DB_Fonts FontS = mDb.sel_Fonts02(db,ConfigS.getParamStr());
				ConfigT = mDb.sel_Config02(db, ComHimawari.PARAM_ID_FONTSERIF);
				DB_Fonts FontT = mDb.sel_Fonts02(db,ConfigT.getParamStr());

				// A system font or flag 0 is picked by family name, and any name other than the
				// three listed maps to DEFAULT. For example, "monospace" gives MONOSPACE and
				// "Roboto" gives DEFAULT.
				if ((FontS.getFlg() == ComHimawari.COM_FONTS_SYSTEM)
						|| (FontS.getFlg() == 0)) {
					if (FontS.getFontName().equals("serif")) {
						f1 = Typeface.create(Typeface.SERIF, 0);
					} else if (FontS.getFontName().equals("sans-serif")) {
						f1 = Typeface.create(Typeface.SANS_SERIF, 0);
					} else if (FontS.getFontName().equals("monospace")) {
						f1 = Typeface.create(Typeface.MONOSPACE, 0);
					} else {
						f1 = Typeface.create(Typeface.DEFAULT, 0);
					}
				} else {
					fontPath = mGL.getFontsDir() + "/" + FontS.getFontFile();
					// If the configured file is not present in the fonts directory, DEFAULT is
					// used and createFromFile is not called.
					if (FileUtil.ChkFile(fontPath)) {
						f1 = Typeface.createFromFile(fontPath);
					} else {
						f1 = Typeface.create(Typeface.DEFAULT, 0);
					}
				}

				if ((FontT.getFlg() == ComHimawari.COM_FONTS_SYSTEM)
						|| (FontT.getFlg() == 0)) {
					if (FontT.getFontName().equals("serif")) {
						f2 = Typeface.create(Typeface.SERIF, 0);
					} else if (FontT.getFontName().equals("sans-serif")) {
						f2 = Typeface.create(Typeface.SANS_SERIF, 0);
					} else if (FontT.getFontName().equals("monospace")) {
						f2 = Typeface.create(Typeface.MONOSPACE, 0);
					} else {
						f2 = Typeface.create(Typeface.DEFAULT, 0);
					}
				} else {
					fontPath = mGL.getFontsDir() + "/" + FontT.getFontFile();
					if (FileUtil.ChkFile(fontPath)) {
						f2 = Typeface.createFromFile(fontPath);
					} else {
						f2 = Typeface.create(Typeface.DEFAULT, 0);
					}
				}

				// ボタンレイアウトを表示
				mLayoutButtom.setVisibility(View.VISIBLE);

			} else if ((item.getFlg() == ComHimawari.COM_FONTS_SYSTEM)
					|| (item.getFlg() == 0)) {
				//フォント名を表示

				if (item.getFontName().equals("serif")) {
					f1 = Typeface.create(Typeface.SERIF, 0);
				} else if (item.getFontName().equals("sans-serif")) {
					f1 = Typeface.create(Typeface.SANS_SERIF, 0);
				} else if (item.getFontName().equals("monospace")) {
					f1 = Typeface.create(Typeface.MONOSPACE, 0);
				} else {
					f1 = Typeface.create(Typeface.DEFAULT, 0);
				}

				// ボタンレイアウトを非表示
				mLayoutButtom.setVisibility(View.GONE);

			} else if (item.getFlg() == ComHimawari.COM_FONTS_SYSTEM_USER) {
				//フォント名を表示

				fontPath = "/system/fonts/" + item.getFontFile();
				// The path is the item's file name under /system/fonts.
				f1 = Typeface.createFromFile(fontPath);

				// ボタンレイアウトを非表示
				mLayoutButtom.setVisibility(View.GONE);

			} else if (item.getFlg() == ComHimawari.COM_FONTS_USER_VERTICAL) {
				// 未設定状態の表示

				// ボタンレイアウトを非表示
				mLayoutButtom.setVisibility(View.GONE);
				mSample2.setText(mCont.getString(R.string.Font_1003));

				// Returns before the typeface block, so no typeface is applied to this row.
				return mView;
			} else {
				//フォント名を表示

				fontPath = mGL.getFontsDir() + "/" + item.getFontFile();
				f1 = Typeface.createFromFile(fontPath);

				// ボタンレイアウトを非表示
				mLayoutButtom.setVisibility(View.GONE);
			}
			mTitle.setTypeface(f1);
			mSample1.setTypeface(f1);
			// f2 is only assigned in the COM_FONTS_FONTSET branch. For every other row, sample2
			// shares the typeface of the title and sample1.
			if(null == f2){
				mSample2.setTypeface(f1);
			} else {
				mSample2.setTypeface(f2);
			}
		}
		return mView;
	}
}
