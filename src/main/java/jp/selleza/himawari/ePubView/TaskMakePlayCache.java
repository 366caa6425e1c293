/*
 * Extracts a single file of the current ePUB into the cache while a progress dialog is shown, and
 * tells the Handler whether it worked using one of two message codes. The archive entry name comes
 * from the URL-decoded absolute path, with the cache folder passed as the pattern to remove.
 * Output goes to the decoded parent folder under the original file name.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.ZipUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ViewGlobal;

public class TaskMakePlayCache extends AsyncTask<String, Integer, Integer>{

	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private String mFile;
	private ComGlobal mGL;
	private ViewGlobal mVGL;
	private Handler mHandler;

	public TaskMakePlayCache(Activity activity,
		String file, Handler handler){

		mActivity  = activity;
		mFile = file;
		mHandler = handler;
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();

		return;
	}

	@Override
    protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(mActivity.getString(R.string.TaskMakePlayCache_0001));
		mProgressDialog.show();
		return;
	}

	@Override
	protected Integer doInBackground(String... params) {

		File fl = new File(mFile);
		String fileFullName = fl.getAbsolutePath();
		// fileName is taken before decoding, so it keeps any percent escapes, while the folder
		// path is decoded below.
		String fileName = fl.getName();
		String fileDir = fl.getParent();
		String outputDir = mGL.getRootDir() + mGL.getEPubCacheDir() +
			FileUtil.getPreffix(mVGL.getCurrentName()) + "/";

		// A decoding failure is only logged, and the undecoded path is used instead.
		try {
			fileFullName = URLDecoder.decode(fileFullName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			fileDir = URLDecoder.decode(fileDir, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String entryName =ComUtil.deletePatternString(outputDir, fileFullName);

		ZipUtil zip;
		try {
			zip = new ZipUtil(mGL.getEPubDir()+mVGL.getCurrentName(), entryName);
			if(zip.unzip(fileDir, fileName) == false){
				return -1;
			}
		} catch (ZipException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 1;
	}

	@Override
	protected void onPostExecute(Integer result){
		mProgressDialog.dismiss();

		Message msg = new Message();
		// Only 1 counts as success; the -1 returned by any failure selects the other code.
		if(result.intValue() == 1){
			msg.obj = 1031;
		} else {
			msg.obj = 1032;
		}
		mHandler.sendMessage(msg);

		return;
	}
}
