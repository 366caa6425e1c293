/*
 * Shows one image file full screen on a black background, with no title bar. The path comes from
 * the "FILE" extra, and the bitmap is decoded once and scaled to fit, keeping its aspect ratio.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 画像表示画面。ページ内の画像リンク（http://hogehoge.image/）から渡された
 * 書籍キャッシュ内の画像ファイル（extra "FILE"）を全画面に表示する。Backで閉じる。
 */
public class ActEpubImageView extends Activity {

	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 画像ファイル名を取得
		Intent intent = getIntent();
		String file = intent.getStringExtra("FILE");

		mImageView = new ImageView(this);
		mImageView.setBackgroundColor(Color.BLACK);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// decodeFile returns null for an unreadable file, which leaves the view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		mImageView.setImageBitmap(bitmap);

		setContentView(mImageView);
	}
}
