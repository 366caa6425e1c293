/*
 * Shows the table of contents held in ViewGlobal as a list and reports the user's choice back
 * through ViewGlobal. onCreate appends the TITLE extra to the window title, builds a
 * ListTocAdapter over the TOC and scrolls near the current entry. A click moves the current list
 * number into the old slot, stores the chosen entry's list number and row index, returns result
 * 9000 and closes.
 */
package jp.selleza.himawari.ePubView;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.manager.ListTocAdapter;

public class EpubContentsTab extends ListActivity 
{
	private ViewGlobal mVGL;
	
	//tocリスト
	private ArrayList<Item_Contents> mItemContents;
	private String mSTitle;	//選択された書籍名
	private ListTocAdapter mAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_contents_base);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mVGL = ViewGlobal.getInstance();
		
		//選択された書籍名を取得
		Intent intent =this.getIntent();
		mSTitle = intent.getStringExtra("TITLE");
		setTitle(getTitle() + " / " + mSTitle );			
		
		mItemContents = mVGL.getTOC();
		
		// With no TOC in ViewGlobal, no adapter is set and the list stays empty.
		if (mItemContents != null)
		{
			int select;
			select = (int)mVGL.getCurrentListNo();
			// The row selected is the current list number minus one when that number is positive:
			// 5 scrolls to row 4, and 0 stays at row 0.
			if (select > 0) select--;			
			mAdapter = new ListTocAdapter(this, mItemContents, true, false);
			setListAdapter(mAdapter);
			setSelection(select);
		}
	}
	
	//画面回転等　Saveが呼ばれたら閉じる
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		finish();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		//コンテンツのカレントを以前のポジションに退避
		long oldno = mVGL.getCurrentListNo();
		mVGL.setOldListNo(oldno);
		
		//カレントのリストNoをグローバルへ登録
		Item_Contents  rec = mItemContents.get(position);
		mVGL.setCurrentListNo(rec.getListNo());
		// The row index is stored as the current TOC number, separately from the entry's list
		// number stored above.
		mVGL.setCurrentTocNo(position);
		
		
		setResult( 9000 );
		finish();
	}
}
