package jp.selleza.himawari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;

/**
 * フォントの追加を行う処理
 *
 */
public class TaskCopyFontFiles extends AsyncTask<String, Integer, Integer> {
	
	/**
	 * Shared singleton; the fonts directory used as the extraction target comes from here.
	 */
	private ComGlobal gl = ComGlobal.getInstance();	// アプリケーション内で共通の変数群
	private Activity mAct;							// 親Activity
	private ProgressDialog mProgressDialog;			// プログレスダイアログ
	private Message msg;							// POST_EXECUTE通知用
	protected Handler mHandler;						// 終了通知用ハンドラ
	private ArrayList<ItemAddFonts> mFonts;			// 追加するフォントのデータ
	
	private String mFontZipDir;						// フォントZIPファイルのあるフォルダ名
	private String mFontFile;						// 解凍単位のファイル名
	
	protected ZipFile mZipFile;						// ZipFile用
	protected ZipInputStream mZipInputStream;		// ZipInputStream用
	protected ZipEntry mZipEntry;					// ZipEntry用
	protected InputStream mIs;						// InputStream用

	/**
	 * コンストラクタ
	 * @param act	親のActivity
	 * @param handl	終了処理をコールバックするためのハンドラ
	 * @param fonts フォントデータ
	 */
	public TaskCopyFontFiles(Activity act, Handler handl, ArrayList<ItemAddFonts> fonts) {
		mAct = act;
		mHandler = handl;
		mFonts = fonts;
		// Asset path of the single archive; every font and XML file is looked up inside it by
		// entry name.
		mFontZipDir = "font/tbfonts.zip";
	}
	
	/**
	 * プログレスダイアログの起動
	 */
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mAct);
		mProgressDialog.setMessage("ファイルコピー中です...");
		mProgressDialog.show();
	}

	/**
	 * フォント解凍処理
	 */
	protected Integer doInBackground(String... params) {

		// A null or empty list returns -1, so onPostExecute sends no completion message.
		if(mFonts == null){
			return -1;
		}
		
		if(mFonts.size() == 0){
			return -1;
		}
		
		for(int i = 0; i < mFonts.size(); i++){
			ItemAddFonts font;
			font = mFonts.get(i);
			
			// メインフォントファイルがある場合に解凍
			if(! font.getFileName().equals("")){
				try {
					// Failures are printed and skipped per file, so one bad entry does not stop
					// the rest; the task still returns 1.
					unzip(gl.getFontsDir(), font.getFileName(), 3);
				} catch (ZipException e) {
					// ZipExceptionは基本的に無視？
					e.printStackTrace();
				} catch (IOException e) {
					// ファイルが見つからない等
					e.printStackTrace();
				}
			}
			// 設定ファイルがある場合に解凍
			if(! font.getXmlName().equals("")){
				try {
					unzip(gl.getFontsDir(), font.getXmlName(), 3);
				} catch (ZipException e) {
					// ZipExceptionは基本的に無視？
					e.printStackTrace();
				} catch (IOException e) {
					// ファイルが見つからない等
					e.printStackTrace();
				}
			}
		}
		return 1;
	}

	/**
	 * プログレスダイアログを消すだけ
	 * 親のActivityには通知する
	 */
	@Override
	protected void onPostExecute(Integer result) {
		mProgressDialog.dismiss();
		
		// 成功だったら親へ通知
		if(result == 1){
			msg = new Message();
			// フォントコピー完了の通知コード
			msg.obj = 11002;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 指定されたZIPファイルを解凍する。<br>
	 * @param outputDir
	 * 解凍したファイルの保存先
	 * @param outputName
	 * 作成するファイルの名前 拡張子付き
	 * @param retryCnt
	 * ファイルが開けない等のエラーを感知した場合のリトライ回数
	 * @return
	 * 処理の成否を返す
	 * @throws ZipException
	 * ファイルが開けない等のエラーあり
	 * @throws IOException
	 * ストリームの動作エラー
	 */
	public boolean unzip(
			String outputDir, String outputName, int retryCnt)
			throws ZipException, IOException {
		final int BUFFER_SIZE = 3*1024;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		byte data[] = new byte[BUFFER_SIZE];
		
		// フォントファイルの格納ディレクトリを作成しておく
		if(!FileUtil.ChkDir(outputDir)){
			FileUtil.MakeDir(outputDir);
		}
	
		// setZipEntry reads this field to pick the entry, so it must be set before that call.
		mFontFile = outputName;
		/*
		 * 展開先のファイルを作成
		 */
		final File outFile =  new File(outputDir, outputName);

		try {
			/*
			 * ファイルを解凍する
			 */
			// zipEntry書き込み
			setZipEntry();
			// Reading from the ZipInputStream yields only the current entry's bytes; if no entry
			// matched, no file is written and false is returned.
			bufferedInputStream =
					new BufferedInputStream(mZipInputStream, BUFFER_SIZE);
			if (mZipEntry == null) {
				return false;
			}
			bufferedOutputStream =
					new BufferedOutputStream(new
							FileOutputStream(outFile), BUFFER_SIZE);
			while (true) {
				int size = bufferedInputStream.read(data);
				if (size == -1) {
					break;
				}
				bufferedOutputStream.write(data, 0, size);
			}
			// Flush before close so buffered bytes reach the file; a failure is handled below
			// like any other stream error.
			bufferedOutputStream.flush();
		} catch (FileNotFoundException e) {
			// ファイルが開けない、ディスクフル等のエラー
			// 作成したファイルを削除しておく
			FileUtil.DelFile(outputDir+"/"+outputName);
			// Rethrown without retry, since the output file could not be created.
			throw e;
		} catch (IOException e) {
			// ストリームの動作異常
			// 作成したファイルを削除しておく
			FileUtil.DelFile(outputDir+"/"+outputName);
			// The retry recurses with one fewer attempt, so retryCnt 3 allows up to four tries in
			// all; the retry's result is not returned.
			if(retryCnt > 0){
				// リトライ
				unzip(outputDir, outputName, retryCnt - 1);
			}else{
				// リトライ失敗
				throw e;
			}
		} finally {
			// 後始末
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException ignore) {
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
		
		return true;
	}	
	
	/**
     * アセットファイルからzipのエントリを手に入れる
     */
    public void setZipEntry(){
    	// Opens a fresh stream each call; earlier streams held in mIs and mZipInputStream are
    	// replaced, not closed.
    	AssetManager mngr = mAct.getResources().getAssets();
 		mZipEntry = null;
		
		try {
			mIs = mngr.open(mFontZipDir);
			mZipInputStream = new java.util.zip.ZipInputStream(mIs);

			mZipEntry = mZipInputStream.getNextEntry();
			while (mZipEntry != null) {
				// Compares only the last path segment, so "a/b/font.ttf" matches "font.ttf"; the
				// first entry with that name wins.
				String[] tmp = mZipEntry.getName().split("/");
				String
					fName = tmp[tmp.length-1].toString();
				if(fName.equals(mFontFile)){
					break;
				}
				mZipEntry = mZipInputStream.getNextEntry();
			}
		} catch (Exception e) {
			// 読み込めない場合は無視する
		}
    }
}
