/*
 * Extracts the images named in one or more list files from the current ePUB into the book's cache
 * folder, then posts a fixed message code to the Handler. Each parameter is a base name.
 * doInBackground opens "<current dir>/<name>.list", parses it into image paths and extracts each
 * one. An image is skipped when a cache file of the same size as its archive entry already exists.
 * Each path is tried URL-decoded first and then as given. mSvgFlg is set when an .svg or .svgz
 * image is seen and SVG rendering is enabled; callers read it through getSvgFlg.
 */
package jp.selleza.himawari.ePubView;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 画像のキャッシュ展開を行うタスク
 */
public class TaskMakeImageCache extends AsyncTask<String, Integer, Integer> {
	private Handler mHandler;
	private ComGlobal mGL;
	private ViewGlobal mVGL;
	private boolean mSvgFlg;
	private ArrayList<String> img_list;
	private EpubUtil mEpubUtil;
	private static final String TAG = "TaskMakeImageCache";

	public boolean getSvgFlg(){
		return mSvgFlg;
	}

	public TaskMakeImageCache(Handler handler, EpubUtil epubUtil){

		mHandler = handler;
		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();
		mEpubUtil = epubUtil;

		return;
	}

	@Override
    protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(String... params) {
		final int BUFFER_SIZE = 1024;

		for(int i=0;i<params.length;i++){

			// Null or empty names are skipped, so a call with no usable names still reaches
			// onPostExecute.
			if(params[i] == null || params[i].equals("")){
				continue;
			}

			File xmlFile = new File(mVGL.getCurrentDir()+"/" +params[i] + ".list");

			InputStream is = null;
			try{
				// 画像リストファイルを開いて解析する
				is = new FileInputStream(xmlFile);
				BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
				ParseImageListXml pase = new ParseImageListXml();
				img_list = pase.parse(bis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				img_list = null;
			} catch (IOException e) {
				e.printStackTrace();
				img_list = null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				img_list = null;
			} finally {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// A list that cannot be opened or parsed ends the whole loop, and later names are not
			// processed.
			if(img_list == null){
				return 1;
			}

			for(int j=0;j< img_list.size();j++){
				decompImage(img_list.get(j));
			}
		}
		return 1;
	}

	private void decompImage(String url){
		// The raw path is retried whenever the decoded attempt returns false, including when a
		// cache file of matching size already exists; for example, "a%20b.png" is first tried as
		// "a b.png".
		if(!decompImage(url,true)){
			decompImage(url,false);
		}
		return;
	}

	private boolean decompImage(String url, boolean decodeFlg){

		String decompFile;
		String decompDir;
		String[] element;

		if(decodeFlg){
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		// The extension is the text after the last dot: "img/cover.svg" gives "svg", and a path
		// with no dot uses the whole path.
		element = url.split("[.]");
		String extension;
		if(element.length == 0){
			extension = "";
		}else{
			extension = element[element.length-1];
		}
		if(extension.equals("svg") ||
			extension.equals("svgz")){
			if(mGL.getFuncRendSVG() == true){
				mSvgFlg = true;
			}
		}

		// The cache folder is named after the current book file without its extension, so
		// "book.epub" gives ".../book/".
		String filename = mVGL.getCurrentName();
		int point = filename.lastIndexOf(".");
		if(point != -1){
			filename = filename.substring(0, point);
		}

		String s = mGL.getRootDir()+mGL.getEPubCacheDir()+filename+"/";

		// Paths whose canonical form falls outside the book's cache folder are refused before
		// anything is written.
		if(!isInsideDir(s, url)){
			Log.e(TAG, "invalid image path: " + url);
			return false;
		}

		// The cache folder prefix is passed as the pattern to remove, which gives the entry name
		// set on EpubUtil.
		String entryUri =ComUtil.deletePatternString(
			mGL.getRootDir()+mGL.getEPubCacheDir()+filename+"/",url);

		mEpubUtil.setEntryName(entryUri);
		element = url.split("[/]");
		decompFile = element[element.length-1];

		File fl = new File(url);
		decompDir = fl.getParent();

		boolean rtnFlg = false;
		try {
			if(FileUtil.ChkFile(url) == false){
				// キャッシュファイルが存在しない場合
				rtnFlg = mEpubUtil.unzip(decompDir, decompFile);
			} else {
				// キャッシュファイルが存在する場合はサイズを比較
				File unzipfile = new File(url);
				// An existing file is rewritten only when its length differs from the entry's
				// length; equal lengths leave rtnFlg false.
				if(unzipfile.length() != mEpubUtil.length()){
					rtnFlg = mEpubUtil.unzip(decompDir, decompFile);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return rtnFlg;
	}

	private static boolean isInsideDir(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling folder such as ".../book2" from matching the
			// base ".../book".
			if(!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Integer result){
		// The result is not inspected; the same code is posted in every case.
		Message msg = new Message();
		msg.obj = 4008;
		mHandler.sendMessage(msg);

		return;
	}
}
