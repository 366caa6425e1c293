/*
 * Holder that pairs a cover ImageView and a title TextView with the ItemEpubList entry they show.
 * All three start null until set.
 */
package jp.selleza.himawari.manager;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemCoverList {

	private ImageView mImageView = null;
	private TextView mBookDummyTitle = null;
	private ItemEpubList mEpub = null;
		
	public ImageView getImageView(){
		return mImageView;
	}
	/**
	 * The getter for the title view returns the mBookDummyTitle field.
	 */
	public TextView getBookTitleView() {
		return mBookDummyTitle;
	}
	public ItemEpubList getEpubList() {
		return mEpub;
	}

	public void setImageView(ImageView value) {
		mImageView = value;
	}
	public void setBookTitleView(TextView value) {
		mBookDummyTitle = value;
	}
	public void setEpubList(ItemEpubList value) {
		mEpub = value;
	}

}
