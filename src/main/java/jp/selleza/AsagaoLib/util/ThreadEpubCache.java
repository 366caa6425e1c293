/*
 * Background thread that prunes EPUB cache directories. For each subdirectory except Misc, it
 * takes the modification time of its read-log file, or of the directory itself if there is no log.
 * It deletes the directory if that time is at least EPUB_CACHING_DAY days old, or if its position
 * in the list is EPUB_CACHING_COUNT or beyond. The Context constructor shows a progress dialog
 * that run dismisses on both exit paths; DeleteStop ends the loop early.
 */
package jp.selleza.AsagaoLib.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.selleza.AsagaoLib.Com;
import jp.selleza.AsagaoLib.ComGlobal;

public class ThreadEpubCache extends Thread{

	private ComGlobal mGL = ComGlobal.getInstance();
	private boolean  mProgress;
	private Context  mAct;
	private ProgressDialog mProgressDialog;
	/**
	 * volatile so a DeleteStop call from another thread is seen by the loop in run.
	 */
	private volatile boolean mLoopFlg = true;

	public ThreadEpubCache(){
		mProgress = false;
	}

	public ThreadEpubCache( Context act ){

		this.mAct = act;
		this.mProgress = true;

		mProgressDialog = new ProgressDialog( this.mAct );
		mProgressDialog.setMessage( "Deleting cache files..." );
		mProgressDialog.show();
	}

	@Override
	public void run(){


		String nowtime = ComUtil.SysDate();
	    DateFormat output = new SimpleDateFormat(Com.DATE_FORMAT);
		String[] dirs = FileUtil.GetDirList(mGL.getRootDir() + mGL.getEPubCacheDir(), 0);
		if( dirs == null ){
			// A null list means there is nothing to prune, but the dialog must still be closed.
			if( mProgress )
				mProgressDialog.dismiss();
			return;
		}
		// The loop checks the flag before each directory, so a DelDirs call already under way is
		// not cut short by it.
		for( int i=0; i<dirs.length && mLoopFlg; i++ ) {
			if( dirs[i].equals( mGL.getRootDir() + mGL.getEPubCacheDir() + "Misc" ) )
				continue;

			String fnm;
			File fl;

			fnm = dirs[i] + "/" + Com.COM_READLOG_FILE;
			fl = new File(fnm);
			// The read-log time is preferred because opening a book updates it even when the
			// directory entry itself does not change.
			if( !fl.exists() )
				fl = new File(dirs[i]);
		    Date date = new Date(fl.lastModified());
			if ( ComUtil.DifferenceDay(output.format(date), nowtime)>= Com.EPUB_CACHING_DAY ){
				FileUtil.DelDirs( dirs[i] );
			} else if( i >= Com.EPUB_CACHING_COUNT ) {
				FileUtil.DelDirs( dirs[i] );
			}
		}
		if( mProgress )
			mProgressDialog.dismiss();
	}

	public void DeleteStop(){
		mLoopFlg = false;
		this.interrupt();
	}

}
