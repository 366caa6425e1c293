/*
 * Plays a media overlay stretch with MediaPlayer at a user-set speed read from the configuration
 * database. onPreExecute takes the first item's begin and the last item's end, then loads the
 * speed. doInBackground applies the speed before prepare, seeks and starts. It then polls every 75
 * ms, scaling wall-clock elapsed time by the speed to compare against item ends. Each time an end
 * is passed it pops the next item and sends 10516. The database opened in the constructor is
 * closed in onPostExecute or onCancelled, whichever runs. @SuppressLint("NewApi") silences lint's
 * API-level check for the PlaybackParams calls.
 */
package jp.selleza.himawari.ePubView.sub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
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
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ItemTtsData;
import jp.selleza.himawari.ComHimawari;

/** Media overlay audio playback AsyncTask with configurable playback speed **/
  @SuppressLint("NewApi")
public class TaskTtsMediaOverlayAudioPlayBack extends TaskTtsMediaOverlayAudio_Base
  {
      private MediaPlayer mMediaPlayer          = null;
      /**
       * This is the caller's own list, shortened from the head as items are announced.
       */
      private ArrayList<ItemTtsData> mTtsListData    = null;
      private ItemTtsData mTtsData              = null;
      private int mStartTime                = 0;
      private int mStopTime                 = Integer.MAX_VALUE;
      private String mErrMsg                = "";
      private boolean mElapsedFlg           = false; // more than one item to play
      /**
       * Speed in thousandths, so 1000 is normal. It keeps the default unless the list is non-empty
       * and onPreExecute loads the stored value.
       */
      private int mPlaybackSpeedInt         = 1000;


      private Activity mAct;
      private Handler  mHandler;
      private Object   mObjLock;
      private String   mSmileFilePath;
      private UtilDatabase mDb;


       /**
       * Constructor
       *
       * @param activity    calling activity
       * @param handler     handler that receives the playback messages
       * @param obj         lock object
       * @param epubFileDir base path of the audio files
       * @param ttsData     items to play
      **/
      public TaskTtsMediaOverlayAudioPlayBack( Activity activity
                                     , Handler  handler
                                     , Object   obj
                                     , String   epubFileDir
                                     , ArrayList<ItemTtsData> ttsData )
     {
        super( activity, handler, obj, epubFileDir, ttsData );
        mAct              = activity;
        mHandler          = handler;
        mObjLock          = obj;
        mSmileFilePath    = epubFileDir;
        mTtsListData      = ttsData;
        // The database stays open until onPostExecute or onCancelled closes it.
        mDb               = new UtilDatabase( mAct );
     }

     /**
      * Runs on the UI thread, so the configuration query happens there. With an empty list neither
      * bounds nor speed are loaded, and doInBackground returns -1.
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
             // read the configured playback speed (1000 = normal)
             SQLiteDatabase db = mDb.getWritableDatabase();
             DB_Config config = mDb.sel_Config02( db, ComHimawari.PARAM_ID_TTSPLAYBACK );
             mPlaybackSpeedInt = config.getParamInt();
             // Any stored value below 500 falls back to 1000. A value such as 1500 is kept and
             // later becomes 1.5x.
             if( mPlaybackSpeedInt < 500 ) {
                 mPlaybackSpeedInt = 1000;
             }
         }
     }

      protected Integer doInBackground( String... params )
      {
         synchronized ( mObjLock )
         {
             if( mTtsData == null ) {
                 return -1;
             }
             boolean   ele_chk_flg = true;
             // The cast applies before the division, so 750 gives 0.75f rather than integer 0.
             float playbackSpeedFloat = (float)mPlaybackSpeedInt/1000;

             String audioFile = mTtsData.getMoAudioSrc();

             // check that the audio file exists
             String audioFileDir = mSmileFilePath;
             File fl = new File( audioFileDir + audioFile );
             String s = null;
             try {
                 String fileName   = fl.getCanonicalPath();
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
                 // Unlike the check just above, an open failure here is reported as "play failed".
                 mErrMsg = "\n play failed " + audioFile;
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
                 PlaybackParams pbParam = new PlaybackParams();
                 pbParam.setSpeed( playbackSpeedFloat );
                 // The speed is set while the player is still unprepared. An exception from this
                 // call is caught below like any preparation failure.
                 mMediaPlayer.setPlaybackParams( pbParam );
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
                 } catch( IOException e ) {
                     e.printStackTrace();
                 }
             }

             // clamp the start and stop times to the audio length
             int audioLength = mMediaPlayer.getDuration();
             if( mStartTime > audioLength ) {
                 mStartTime = audioLength;
             }
             if( mStopTime > audioLength ) {
                 mStopTime = audioLength;
             }
             // Example: an audio length of 4800 with stop 5000 clamps stop to 4800. Then 4800 +
             // 300 >= 4800 clears ele_chk_flg.
             if( mStopTime + 300 >= audioLength ) {
                 ele_chk_flg = false; // near the end of the audio: wait for playback to finish instead
             }

             mMediaPlayer.seekTo( mStartTime );
             mMediaPlayer.start();

             // mStopTime stays in audio milliseconds. Start 1000 and stop 5000 give 4000, and at
             // 1.5x the countdown below becomes 2666 wall milliseconds.
             mStopTime -= mStartTime;
             // time counts wall-clock ticks: the audio length divided by the speed.
             int time = (int)(mStopTime / playbackSpeedFloat);
             long startTime = System.currentTimeMillis();
             mTtsData = mTtsListData.get( 0 );
             mTtsListData.remove( 0 );
             // The item end stays in audio time relative to the start, e.g. 2500 - 1000 = 1500.
             int nextTime = mTtsData.getMoEnd() - mStartTime;
             int  waitTime    = 75;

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

                 // Cancellation is checked once per sleep. The player is freed here because a
                 // cancelled task gets onCancelled, not onPostExecute.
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
                 iSrcLength     = (int)(iSrcLength * playbackSpeedFloat); // scaled to audio time

                 // Both sides are in audio time. For example, 1000 wall ms at 1.5x counts as 1500,
                 // which reaches an item ending 1500 ms after the start.
                 if( iSrcLength > mStopTime ) {
                     if( ele_chk_flg ) break;
                 }
                 if( mElapsedFlg ) { // more than one item to play
                     // Advances at most one item per pass, sends 10516 and moves nextTime to the
                     // new item's end.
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

             // This is the normal exit, stopping and releasing the player while the lock is still
             // held.
             if( mMediaPlayer.isPlaying() ){
                 mMediaPlayer.stop();
             }
             mMediaPlayer.release();
             mMediaPlayer = null;
         }

         return 1;
      }

      protected void onPostExecute( Integer result )
      {
          // Closed before the cancel check; a cancelled task closes it in onCancelled.
          mDb.close();
          if( !isCancelled() ) {
                // Result -1 shows a long toast and sends 10502. Result 1 sends 10505.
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

      /**
       * Runs on the UI thread in place of onPostExecute after cancel(). This is where a cancelled
       * task closes the database.
       */
      protected void onCancelled( Integer result )
      {
          super.onCancelled( result );
          mDb.close();
      }
  }
