/*
 * Expands an ePUB archive into the cache on a background thread while a progress dialog is shown,
 * then reports the result to the caller's Handler. Before expanding, it reads the package OPF into
 * memory and parses it twice, first for the spine and then for the manifest. Every item with a
 * nonzero spread flag is handed to EpubUtil as fixed-layout info. doInBackground sets mFlg and
 * mResetCSS, and onPostExecute reads both fields afterwards on the UI thread.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.Item_FixedInfo;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfSpine;
import jp.selleza.himawari.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ePUBのキャッシュ展開を行うタスク
 */
public class TaskMakeEpubCache extends AsyncTask<String, Integer, Integer>{

	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private String mPath;
	private String mFName;
	/**
	 * Result code: stays 0 on success and becomes -1 when expansion throws; onPostExecute treats
	 * any nonzero value as failure.
	 */
	private int mFlg;
	private ComGlobal mGL;
	private EpubUtil uEpub;
	private Handler mHandler;
	/**
	 * Copied from EpubUtil after expansion; decides which of two message codes onPostExecute
	 * sends.
	 */
	private boolean mResetCSS = false;
	private final boolean debugMode = false;
	private ArrayList<Item_Contents> mItemContents;

	public TaskMakeEpubCache(Activity activity,
		String path, String filename, Handler handler){
		mActivity  = activity;
		mPath = path;
		mFName = filename;
		mFlg = 0;
		mHandler = handler;
		mGL = ComGlobal.getInstance();
		uEpub = new EpubUtil();

		uEpub.mDebugMode = false;
		uEpub.mDebugModeCSS = false;
		return;
	}

	@Override
    protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(mActivity.getText(R.string.TaskMakeEpubCache_0001));
		mProgressDialog.show();
		return;
	}

	@Override
	protected Integer doInBackground(String... params) {

		Item_Contents itemContents;
		ArrayList<Item_FixedInfo> fixedInfo = new ArrayList<Item_FixedInfo>();

		// 見開き情報の取得
		getEpubMetadata(mFName);

		// The null check is needed because the parsers in getEpubMetadata may return null; an
		// empty list simply produces no fixed info.
		for(int idx = 0;mItemContents != null && idx < mItemContents.size();idx++){
			itemContents = mItemContents.get(idx);
			// Only items with a nonzero spread flag are passed on, and their spread number becomes
			// the page number.
			if(itemContents.getSpreadFlg() != 0){
				Item_FixedInfo item = new Item_FixedInfo();
				item.setFile(itemContents.getFile());
				item.setTitle(itemContents.getTitle());
				item.setSpreadFlg(itemContents.getSpreadFlg());
				item.setPageNo(itemContents.getSpreadNo());
				fixedInfo.add(item);
			}
		}

		try {
			uEpub.setFixedInfo(fixedInfo);
			uEpub.DecompEpub(mPath + "/" + mFName, mActivity);
		} catch (ZipException e) {
			e.printStackTrace();
			mFlg = -1;
		} catch (IOException e) {
			e.printStackTrace();
			mFlg = -1;
		}
		mResetCSS = uEpub.getResetCSSFlg();
		return mFlg;
	}

	@Override
	protected void onPostExecute(Integer result){
		mProgressDialog.dismiss();
		// The error dialog cannot be cancelled, and its OK button finishes the whole Activity.
		if(result != 0){
			// 展開できない場合はメッセージを出して閉じる
			new AlertDialog.Builder(mActivity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.ActEpubView_9005)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				})
				.show();
			return;
		}
		if(mResetCSS == true){
			Message msg = new Message();
			msg.obj = 10108;
			mHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.obj = 4002;
			mHandler.sendMessage(msg);
		}
		return;
	}

	private void getEpubMetadata(String epub)
	{
		InputStream is_opf;
		// Starts as an empty list so that the early returns below leave the caller with no items
		// rather than stale ones.
		mItemContents = new ArrayList<Item_Contents>();

		if(uEpub.getContainerInfo(epub) == true){
			uEpub.setZipName(mGL.getEPubDir() + "/" + epub);
			uEpub.setEntryName(mGL.getContentOPF());
			byte[] unzipData;

			try
			{
				unzipData = uEpub.unzipOnMemory(3);
				// A null buffer, or any exception while reading the entry, leaves the list empty
				// and skips parsing.
				if(unzipData == null){
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
				return;
			}

			try
			{
				is_opf = new ByteArrayInputStream(unzipData);
				is_opf.mark(0);
				// The spine parser fills the list first. The manifest parser then receives that
				// list and returns the list used from here on.
				XmlAnalyzeOpfSpine pase = new XmlAnalyzeOpfSpine(mItemContents);
				pase.parse(is_opf);
				mItemContents = pase.getItemContents();
				if(mItemContents == null) {
					is_opf.close();
					return;
				}
				is_opf.reset();

				// OPFを解析する
				is_opf = new ByteArrayInputStream(unzipData);
				ParseOpfManifestXml pasec = new ParseOpfManifestXml(mItemContents);
				mItemContents = pasec.parse(is_opf);
				is_opf.close();
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}
}
