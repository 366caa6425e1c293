/*
 * Extracts each listed audio file from the current EPUB archive into a cache location, behind a
 * progress dialog. When it finishes, it posts message 10512 to the handler after 100 ms. The
 * dialog is dismissed and the message is posted whatever the result, including -1 for a null list.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.ZipUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ViewGlobal;

/*
    タスク：
    音声ファイル用のキャッシュを作成する
 */
public class TaskTtsCacheAudio extends AsyncTask<String, Integer, Integer> {

    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private Handler mHandler;
    private ArrayList<String> mAudioSrc;


    private ComGlobal mGL;
    private ViewGlobal mVGL;

    public TaskTtsCacheAudio(Activity activity,
                                  ArrayList<String> audioSrc,
                                  Handler handler){

        mActivity = activity;
        mHandler = handler;
        mAudioSrc = audioSrc;

        // 共有変数の取得
        mGL = ComGlobal.getInstance();
        mVGL = ViewGlobal.getInstance();
    }


    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.TaskMakePlayCache_0001));
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {

        // A null list yields -1 before any extraction.
        if(mAudioSrc == null){
            return -1;
        }

        // すべての音声ファイルを展開する
        for(int i = 0; i < mAudioSrc.size(); i++){
            // 配置先の算出
            File fl = new File(mAudioSrc.get(i));
            String fileFullName = fl.getAbsolutePath();
            String fileName = fl.getName();
            String fileDir = fl.getParent();
            // The cache root is the global root dir, the EPUB cache dir and the current book
            // name's prefix. The extraction target comes from passing it and the file's absolute
            // path to deletePatternString.
            String outputDir = mGL.getRootDir() +
                                mGL.getEPubCacheDir() +
                                FileUtil.getPreffix(mVGL.getCurrentName()) + "/";
            fileDir = ComUtil.deletePatternString(outputDir, fileFullName);

            // 展開
            ZipUtil zip = null;
            try {
                // A new ZipUtil is opened on the current book for each file. Errors are printed
                // and the loop moves on, so one failed entry does not stop the rest.
                zip = new ZipUtil(mGL.getEPubDir() + mVGL.getCurrentName(), fileDir);
                zip.unzip(fl.getParent(), fileName);
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 1 is returned even when some extractions failed.
        return 1;
    }


    @Override
    protected void onPostExecute(Integer result) {
        // 読み込み画面終了
        mProgressDialog.dismiss();

        // Activityに戻す
        Message msg = new Message();
        msg.obj = 10512;
        mHandler.sendMessageDelayed(msg, 100);
    }

}
