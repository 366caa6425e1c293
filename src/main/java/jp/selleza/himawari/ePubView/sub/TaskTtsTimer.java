/*
 * Counts down three minutes on a background thread in 100 ms sleeps. If the countdown finishes
 * uncancelled, it posts a 10508 message to the handler after a further 100 ms. An interrupt or
 * cancel ends the countdown with -1, and onPostExecute then sends nothing.
 */
package jp.selleza.himawari.ePubView.sub;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

/** TTS timer AsyncTask **/
  public class TaskTtsTimer extends AsyncTask<String, Integer, Integer>
  {
      private Handler  mHandler;


       /**
       * Constructor
       *
       * @param handler     handler notified when the timer expires
      **/
      public TaskTtsTimer( Handler  handler )
     {
        mHandler         = handler;
     }

     protected void onPreExecute()
     {

     }

      protected Integer doInBackground( String... params )
      {
          int  waitTime    = 100;
          long time        = 3 * (60 * 1000);  // 3 minutes

         // 180000 ms at 100 per pass gives 1800 passes. Each pass subtracts the full 100 ms
         // whatever the real sleep took, and cancellation is seen within one sleep.
         while( time > 0 ) {
             try {
                 if( time > waitTime ) {
                     Thread.sleep( waitTime );
                 } else {
                     Thread.sleep( time );
                 }
             } catch( InterruptedException e1 ) {
                 e1.printStackTrace();
                 return -1;
             }
             if( isCancelled() ) {
                 return -1;
             }
           time -= waitTime;
         }
         return 1;
      }

      protected void onPostExecute( Integer result )
      {
         if( !isCancelled() ) {
             if( result == -1 ) {
             } else {
                 Message msg = new Message();
                 msg.obj     = 10508;
                mHandler.sendMessageDelayed(msg, 100);
             }
         }
      }
  }
