/*
 * Loads one book's cover into a list cell's ImageView. The background step copies the book's OPF
 * and content root into the shared ComGlobal, then asks EpubUtil to extract the cover, returning 1
 * on success or -1 on any exception. On the UI thread the result is used only if the view's tag
 * still equals the book's file name. A cached cover file is shown, or a placeholder is copied from
 * assets and shown with the book title over it. Every path sends message 10119 to the handler.
 */
package jp.selleza.himawari.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;

public class TaskGetCover extends AsyncTask<String, Integer, Integer> {
	private ComGlobal mGL;
	private ItemEpubList mEpub;

	private Handler				mHandler;
	private ImageView			mImageView;
	private TextView 				mBookDummyTitle;
	private Context				mCont;

	private String              mTag;

	/**
	 * A null item leaves both views null. onPostExecute then only sends the completion message.
	 */
	public TaskGetCover(Context cont, Handler handl, ItemCoverList item){
		mGL = ComGlobal.getInstance();
		mCont = cont;

		if(item != null){
			mEpub = item.getEpubList();
			mImageView = item.getImageView();
			mBookDummyTitle = item.getBookTitleView();	
		} else  {
			mEpub = new ItemEpubList();
			mImageView = null;
			mBookDummyTitle = null;	
		}
		mHandler = handl;
	}

	@Override
	protected void onPreExecute(){
		if(mBookDummyTitle != null) {
			mBookDummyTitle.setVisibility(TextView.GONE);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		EpubUtil epubUtil = new EpubUtil();

		// getCover runs after these two values are set on the shared ComGlobal.
		mGL.setContentOPF(mEpub.getContentOPF());
		mGL.setContentRoot(mEpub.getContentRoot());

		try {
			epubUtil.getCover(mGL.getEPubDir() + "/" +  mEpub.getFName());
		} catch(Exception e) {
			return -1;
		}
		return 1;
	}

    @Override
    protected void onPostExecute(Integer result) {
		// Without both views there is nothing to draw into, so only the completion message is
		// sent.
		if(mImageView == null || mBookDummyTitle == null) {
	    	Message msg = new Message();
	    	msg.obj = 10119;
	    	mHandler.sendMessage(msg);
			return;
		}

    	// A recycled view now showing another book must not be overwritten; only the completion
    	// message is sent. The tag is read when the task ends, so a recycle during the task is seen.
    	mTag = mImageView.getTag().toString();
    	if(mTag.equals(mEpub.getFName())) {
        	// On failure the title is hidden and the image cleared, so no stale cover remains.
        	if(result != 1){
        		mBookDummyTitle.setVisibility(TextView.GONE);
        		mImageView.setImageBitmap(null);

            	Message msg = new Message();
            	msg.obj = 10119;
            	mHandler.sendMessage(msg);
        	} else {
				Bitmap bitmap = null;
        		// If getPreffix returns p, the extracted cover is expected at rootDir +
        		// rssCacheDir + "/p.jpg" and the placeholder at ".../p_d.jpg".
        		String filePreffix = FileUtil.getPreffix(mEpub.getFName());
                String coverFile = mGL.getRootDir() + mGL.getRssCacheDir()+ "/" + filePreffix +".jpg";
        		File f = new File(coverFile);
        		if (f.exists()) {
        			mBookDummyTitle.setVisibility(TextView.GONE);
        		}else{
        			makeDummyCover();

        			mBookDummyTitle.setText(mEpub.getTitle());
        			mBookDummyTitle.setVisibility(TextView.VISIBLE);
        	        coverFile = mGL.getRootDir() + mGL.getRssCacheDir() + "/" + filePreffix +"_d.jpg";
        			f = new File(coverFile);
        		}
        		// Files over 100 * 1000 = 100000 bytes are deleted and the image cleared. The
        		// decode below then fails on the removed file, and its catch clears the image
        		// again.
        		if (f.length() > (100 * 1000)) {
        			f.delete();
        			mImageView.setImageBitmap(null);
        		}

        		Uri imageFile = Uri.fromFile(f);
				ContentResolver conReslv = mCont.getContentResolver();
				if (imageFile != null) {
	        		try {
						// Decoding happens here on the UI thread. Any exception leaves the view
						// with no bitmap.
						bitmap = MediaStore.Images.Media.getBitmap(conReslv, imageFile);
	    				mImageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						mImageView.setImageBitmap(null);
						e.printStackTrace();
					} catch (IOException e) {
						mImageView.setImageBitmap(null);
						e.printStackTrace();
					} catch (Exception e) {
						mImageView.setImageBitmap(null);
						e.printStackTrace();
					}
            	}else{
            		mImageView.setImageBitmap(null);
            	}
            	Message msg = new Message();
            	msg.obj = 10119;
            	mHandler.sendMessage(msg);
        	}
    	}else{
        	Message msg = new Message();
        	msg.obj = 10119;
        	mHandler.sendMessage(msg);
    	}
    }

    /**
     * Copies the asset a003_dummy_cover.png to the p_d.jpg placeholder path, overwriting any
     * earlier copy.
     */
    private void makeDummyCover(){
    	String filePreffix = FileUtil.getPreffix(mEpub.getFName());
        String coverFile = mGL.getRootDir() + mGL.getRssCacheDir() + "/" + filePreffix +"_d.jpg";

        // カバー用フォルダー(起動時には作られない)を作成
        ComUtil.MakeSiteDir();
        AssetManager assets = mCont.getResources().getAssets();
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = assets.open("a003_dummy_cover.png");
			File fl = new File(coverFile);
		    output = new FileOutputStream(fl);
		    int DEFAULT_BUFFER_SIZE = 1024 * 4;
		    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		    int n = 0;
		    // read returns -1 at end of stream; otherwise exactly n bytes from the 4096-byte
		    // buffer are written.
		    while (-1 != (n = input.read(buffer))) {
		        output.write(buffer, 0, n);
		    }
		    output.close();
		    input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the streams again on every path, including when the copy
			// threw before the explicit closes.
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (input != null) input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
