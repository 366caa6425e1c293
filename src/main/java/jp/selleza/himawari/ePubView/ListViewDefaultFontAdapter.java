package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

import jp.selleza.himawari.TableIO.DB_Fonts;

/**
 * Variant of the default font list where the per-row config button is shown; ActViewDefaultFont
 * acts only on that button's clicks.
 */
public class ListViewDefaultFontAdapter extends ListViewDefaultFontAdapterBase {

	public ListViewDefaultFontAdapter(Context context, List<DB_Fonts> objects) {
		super(context, objects);
	}

	// 設定ボタンを表示
	@Override
	void SetConfigButton(ImageButton button){
		
		button.setVisibility(View.VISIBLE);
	}
}
