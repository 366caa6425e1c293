/*
 * Plays one continuous stretch of a media overlay audio file with MediaPlayer on a background
 * thread. The stretch runs from the first queued item's begin to the last item's end. onPreExecute
 * reads those bounds from the list. doInBackground then resolves the file, seeks, starts playback
 * and polls every 75 ms, popping the next item and sending a 10516 message each time elapsed time
 * passes the current item's end. onPostExecute turns the result code into a 10502 message with a
 * toast on failure, or a 10505 message otherwise.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.ePubView.ItemTtsData;

/** Media overlay audio playback AsyncTask **/
  public class TaskTtsMediaOverlayAudio extends TaskTtsMediaOverlayAudio_Base
  {
      private MediaPlayer mMediaPlayer          = null;
      /**
       * This is the same list object the constructor received. doInBackground removes items from
       * its head as playback advances, so the caller's list shrinks too.
       */
      private ArrayList<ItemTtsData> mTtsListData    = null;
      /**
       * Holds the item currently being voiced. A null value here makes doInBackground return -1 at
       * once.
       */
      private ItemTtsData mTtsData              = null;
      private int mStartTime                = 0;
      /**
       * The last item's end in milliseconds. It is later clamped to the audio length and then
       * reused as the stretch length relative to mStartTime.
       */
      private int mStopTime                 = Integer.MAX_VALUE;
      /**
       * Appended to the resource string in the failure toast. It stays empty when the canonical
       * path cannot be resolved.
       */
      private String mErrMsg                = "";
      private boolean mElapsedFlg           = false; // more than one item to play


      private Activity mAct;
      private Handler  mHandler;
      /**
       * Tasks given the same lock object run their doInBackground one after another, never
       * overlapping.
       */
      private Object   mObjLock;
      private String   mSmileFilePath;


       /**
       * Constructor
       *
       * @param activity    calling activity
       * @param handler     handler that receives the playback messages
       * @param obj         lock object
       * @param epubFileDir base path of the audio files
       * @param ttsData     items to play
      **/
      public TaskTtsMediaOverlayAudio( Activity activity
                                     , Handler  handler
                                     , Object   obj
                                     , String   epubFileDir
                                     , ArrayList<ItemTtsData> ttsData )
     {
        // The base constructor does not store its arguments, so this class keeps its own copies
        // below.
        super( activity, handler, obj, epubFileDir, ttsData );
        mAct             = activity;
        mHandler         = handler;
        mObjLock         = obj;
        mSmileFilePath   = epubFileDir;
        mTtsListData     = ttsData;
     }

     /**
      * Runs on the UI thread before doInBackground. An empty list leaves mTtsData null, so the
      * task fails with -1. Example: items 1000–2500 and 2500–5000 give start 1000, stop 5000 and
      * the multi-item flag set.
      */
     protected void onPreExecute()
     {
         if( !mTtsListData.isEmpty() ) {
            mTtsData = mTtsListData.get( 0 );
            ItemTtsData itemTo = mTtsListData.get( mTtsListData.size() - 1 );
             mStartTime   = mTtsData.getMoBegin();
             mStopTime    = itemTo.getMoEnd();
             if( mTtsListData.size() > 1 ) {
                 mElapsedFlg = true; // more than one item to play
             }
         }
     }

      /**
       * Returns -1 on any failure before playback, 0 when cancelled during playback, and 1 when
       * the stretch ends or the player stops by itself.
       */
      protected Integer doInBackground( String... params )
      {
         synchronized ( mObjLock )
         {
             if( mTtsData == null ) {
                 return -1;
             }
             boolean   ele_chk_flg = true;
             // Only the first item's audio source is opened. Later items are tracked purely by
             // their end times.
             String audioFile = mTtsData.getMoAudioSrc();

             // check that the audio file exists
             String audioFileDir = mSmileFilePath;
             File fl = new File( audioFileDir + audioFile );
             String s = null;
             try {
                 String fileName   = fl.getCanonicalPath();
                 // '+' is escaped first because URLDecoder turns a bare '+' into a space. Escapes
                 // such as %20 become the real characters, giving the on-disk path.
                 s = URLDecoder.decode( fileName.replace( "+", "%2B" ), "UTF-8" );
             } catch( IOException e) {
                 return -1;
             }
             boolean chk_file = FileUtil.ChkFile( s );
             if( !chk_file ) {
                 mErrMsg = "\n not file " + audioFile;
                 return -1;
             }

             FileInputStream fs = null;
             FileDescriptor  fd = null;
             try {
                 fs = new FileInputStream( s );
             } catch( FileNotFoundException e1 ) {
                 e1.printStackTrace();
                 mErrMsg = "\n not file " + audioFile;
                 return -1;
             }
             try {
                 fd = fs.getFD();
             } catch( IOException e1 ) {
                 e1.printStackTrace();
             }

             mMediaPlayer = new MediaPlayer();

             try {
                 mMediaPlayer.setDataSource( fd );
                 mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
                 // prepare() is synchronous, so getDuration below is valid once it returns. Each
                 // failure releases the player, and the finally block closes the stream either
                 // way.
                 mMediaPlayer.prepare();
             } catch( IllegalArgumentException e ) {
                 e.printStackTrace();
                 mErrMsg = "\n play failed " + audioFile;
                 mMediaPlayer.release();
                 mMediaPlayer = null;
                 return -1;
             } catch(IllegalStateException e ) {
                 e.printStackTrace();
                 mErrMsg = "\n play failed " + audioFile;
                 mMediaPlayer.release();
                 mMediaPlayer = null;
                 return -1;
             } catch(IOException e ) {
                 e.printStackTrace();
                 mErrMsg = "\n play failed " + audioFile;
                 mMediaPlayer.release();
                 mMediaPlayer = null;
                 return -1;
             } finally {
                 try {
                     fs.close();
                 } catch( IOException e1 ) {
                     e1.printStackTrace();
                 }
             }

             // clamp the start and stop times to the audio length
             int audioLength = mMediaPlayer.getDuration();
             if( mStartTime > audioLength ) {
                 mStartTime = audioLength;
             }
             // Example: a 4800 ms file with stop 5000 clamps stop to 4800. Then 4800 + 300 >= 4800
             // clears ele_chk_flg.
             if( mStopTime > audioLength ) {
                 mStopTime = audioLength;
             }
             if( mStopTime + 300 >= audioLength ) {
                 ele_chk_flg = false; // near the end of the audio: wait for playback to finish instead
             }

             mMediaPlayer.seekTo( mStartTime );
             mMediaPlayer.start();

             // From here mStopTime is a length, not a position: 5000 - 1000 = 4000 ms.
             mStopTime -= mStartTime;
             int time = mStopTime;
             long startTime = System.currentTimeMillis();
             // Pops the first item so the list only holds items not yet announced. nextTime is
             // that item's end relative to the start, e.g. 2500 - 1000 = 1500 ms.
             mTtsData = mTtsListData.get( 0 );
             mTtsListData.remove( 0 );
             int nextTime = mTtsData.getMoEnd() - mStartTime;
             int  waitTime    = 75;

             // The countdown drops by 75 per pass whatever the real sleep was, so it caps the
             // number of passes. When ele_chk_flg is set, the wall-clock check below usually ends
             // the loop first.
             while( time > 0 ) {
                 try {
                     if( time > waitTime ) {
                         Thread.sleep( waitTime );
                     } else {
                         Thread.sleep( time );
                     }
                 } catch( InterruptedException e1 ) {
                     e1.printStackTrace();
                 }

                 // Cancellation is seen only between sleeps, up to 75 ms late. The player is
                 // released here because onPostExecute does not run for a cancelled task.
                 if( isCancelled() ) {
                     if( mMediaPlayer.isPlaying() ) {
                         mMediaPlayer.stop();
                     }
                     mMediaPlayer.release();
                     mMediaPlayer = null;
                     return 0;
                 }

                 if( !mMediaPlayer.isPlaying() ) {
                     break;
                 }

                 int iSrcLength = (int)(System.currentTimeMillis() - startTime); // elapsed time

                 if( iSrcLength > mStopTime ) {
                     if( ele_chk_flg ) break;
                 }

                 if( mElapsedFlg ) { // more than one item to play
                     int play_time = mMediaPlayer.getCurrentPosition() - mStartTime;
                     // At most one item advances per pass. Example: at about 1575 ms elapsed with
                     // nextTime 1500, the second item becomes current and nextTime becomes 4000.
                     if( iSrcLength > nextTime ) {
                         if( !mTtsListData.isEmpty() ) {
                             // move on to the next item
                             Message msg = new Message();
                             msg.obj     = 10516;
                             mHandler.sendMessage(msg);
                             mTtsData = mTtsListData.get( 0 );
                             mTtsListData.remove( 0 );
                             nextTime = mTtsData.getMoEnd() - mStartTime;
                             time -= waitTime;
                         }
                         else {
                             time -= waitTime;
                         }
                     } else {
                         time -= waitTime;
                     }
                 } else {
                     time -= waitTime;
                 }
             }

             // This is the normal exit. The player is stopped if still running and released while
             // the lock is still held.
             if( mMediaPlayer.isPlaying() ){
                 mMediaPlayer.stop();
             }
             mMediaPlayer.release();
             mMediaPlayer = null;
         }

         return 1;
      }

      /**
       * A -1 result shows a long toast and sends 10502. Result 1 sends 10505.
       */
      protected void onPostExecute( Integer result )
      {
         if( !isCancelled() ) {
                if( result == -1 ) {
                    String errmsg = mAct.getString(R.string.ActEpubView_9101) + mErrMsg;
                    Toast.makeText( mAct, errmsg, Toast.LENGTH_LONG ).show();
                    Message msg = new Message();
                    msg.obj = 10502;
                    mHandler.sendMessage( msg );

                } else{
                    Message msg = new Message();
                    msg.obj = 10505;
                    mHandler.sendMessage( msg );
                }
         }
      }
  }
