/*
 * Plays a media overlay stretch through a native JniAudioUtil player, with the same item timing as
 * the MediaPlayer task but as a direct AsyncTask subclass. onPreExecute takes the begin of the
 * first item and the end of the last item. doInBackground checks the file, hands its decoded path
 * to the native player, polls until a duration is known, then loops in 75 ms steps. In that loop
 * it pops list items and sends 10516 messages as each item's end passes. onPostExecute reports
 * failure with a toast and 10502, or completion with 10505.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.ePubView.ItemTtsData;
import jp.nortarex.AsagaoLib.jni.JniAudioUtil;

/** Media overlay audio playback AsyncTask using the native audio player **/
  public class TaskTtsMediaOverlayAudioNDK extends AsyncTask<String, Integer, Integer>
  {
      /**
       * This is the caller's own list object, which doInBackground shortens from the head as items
       * are announced.
       */
      private ArrayList<ItemTtsData> mTtsListData    = null;
      /**
       * Created only after the file checks pass. Every return after creation releases it and sets
       * it back to null.
       */
      private JniAudioUtil jau                  = null;
      private ItemTtsData mTtsData              = null;
      private int mStartTime                = 0;
      private int mStopTime                 = Integer.MAX_VALUE;
      private String mErrMsg                = "";
      /**
       * Only set when more than one item is queued. Without it the loop never pops items or sends
       * 10516.
       */
      private boolean mElapsedFlg           = false; // more than one item to play


      private Activity mAct;
      private Handler  mHandler;
      /**
       * Tasks sharing this object run their doInBackground strictly one after another.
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
      public TaskTtsMediaOverlayAudioNDK( Activity activity
                                     , Handler  handler
                                     , Object   obj
                                     , String   epubFileDir
                                     , ArrayList<ItemTtsData> ttsData )
     {
        mAct             = activity;
        mHandler         = handler;
        mObjLock         = obj;
        mSmileFilePath   = epubFileDir;
        mTtsListData     = ttsData;
     }

     /**
      * Runs on the UI thread. An empty list leaves mTtsData null, which makes doInBackground
      * return -1.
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

      protected Integer doInBackground( String... params )
      {
          // Checked before each 200 ms sleep and decremented after it. This allows 11 polls, about
          // 2.2 s, before giving up.
          int loop_cnt = 10;

         synchronized ( mObjLock )
         {
             if( mTtsData == null ) {
                 return -1;
             }
             boolean   ele_chk_flg = true;
             String audioFile = mTtsData.getMoAudioSrc();

             // check that the audio file exists
             String audioFileDir = mSmileFilePath;
             File fl = new File( audioFileDir + audioFile );
             String s = null;
             try {
                 String fileName   = fl.getCanonicalPath();
                 // '+' is escaped so URLDecoder keeps it instead of turning it into a space.
                 // Escapes like %20 are decoded to the real characters.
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
             try {
                 // Opening the stream makes a missing or unreadable path fail with the "not file"
                 // message before the native player is touched.
                 fs = new FileInputStream( s );
             } catch( FileNotFoundException e1 ) {
                 e1.printStackTrace();
                 mErrMsg = "\n not file " + audioFile;
                 return -1;
             }
             try {
                 // The stream is only used for that check and is closed right away. The native
                 // player gets the path, not a descriptor.
                 fs.getFD();
                 fs.close();
             } catch( IOException e1 ) {
                 e1.printStackTrace();
             }

             jau = new JniAudioUtil();

             try {
                 jau.init();
                 // Any exception from init or prepare releases the player and fails the task with
                 // "play failed".
                 jau.prepare( s );
             } catch( Exception e ) {
                 e.printStackTrace();
                 mErrMsg = "\n play failed " + audioFile;
                 jau.release();
                 jau = null;
                 return -1;
             }

             // wait until the native player reports the duration
             int audioLength = jau.getDuration();
             // A -1 duration means it is not yet known, so the task sleeps and asks again.
             while( audioLength == -1 ) {
                 if( loop_cnt < 0 ) {
                     // Releases jau and returns when the duration never arrives.
                     jau.release();
                     jau = null;
                     return -1;
                 }
                 try {
                     Thread.sleep( 200 );
                 } catch( InterruptedException e1 ) {
                     e1.printStackTrace();
                 }
                 audioLength = jau.getDuration();
                 loop_cnt--;
             }
             // clamp the start and stop times to the audio length
             if( mStartTime > audioLength ) {
                 mStartTime = audioLength;
             }
             if( mStopTime > audioLength ) {
                 mStopTime = audioLength;
             }
             // Example: a 4800 ms file with stop 5000 clamps to 4800. Then 4800 + 300 >= 4800
             // clears ele_chk_flg, so elapsed time alone no longer ends playback.
             if( mStopTime + 300 >= audioLength ) {
                 ele_chk_flg = false; // near the end of the audio: wait for playback to finish instead
             }

             jau.seekTo( mStartTime );
             jau.play();

             // Turns the stop position into a length. For example, start 1000 and stop 5000 give
             // 4000 ms.
             mStopTime -= mStartTime;
             int time = mStopTime;
             long startTime = System.currentTimeMillis();
             // Pops the first item. Its end relative to the start, e.g. 2500 - 1000 = 1500, is the
             // first point at which the next item is announced.
             mTtsData = mTtsListData.get( 0 );
             mTtsListData.remove( 0 );
             int nextTime = mTtsData.getMoEnd() - mStartTime;
             int  waitTime    = 75;

             // time falls by 75 per pass regardless of the real sleep length. The loop can also
             // end early when the player stops or, with ele_chk_flg set, when wall time passes the
             // stretch length.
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

                 // Cancellation is noticed within one sleep. The player is freed here because a
                 // cancelled task skips onPostExecute.
                 if( isCancelled() ) {
                     if( jau.isPlaying() ) {
                         jau.stop();
                     }
                     jau.release();
                     jau = null;
                     return 0;
                 }

                 if( !jau.isPlaying() ) {
                     break;
                 }

                 int iSrcLength = (int)(System.currentTimeMillis() - startTime); // elapsed time

                 if( iSrcLength > mStopTime ) {
                     if( ele_chk_flg ) break;
                 }

                 if( mElapsedFlg ) { // more than one item to play
                     int play_time = jau.getCurrentPosition() - mStartTime;
                     // Only one item can advance per pass. Once the list is empty, later passes
                     // just count down.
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

             // This is the normal exit, releasing the native player while the lock is still held.
             if( jau.isPlaying() ){
                 jau.stop();
             }
             jau.release();
             jau = null;
         }

         return 1;
      }

      /**
       * Result -1 shows a long toast built from the resource string plus mErrMsg and sends 10502.
       * Result 1 sends 10505.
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
