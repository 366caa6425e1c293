/*
 * A common AsyncTask type for the MediaPlayer overlay tasks, so a caller can hold either one. Its
 * constructor discards every argument, its callbacks do nothing, and its doInBackground returns 0,
 * leaving all real work to the subclasses.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import jp.selleza.himawari.ePubView.ItemTtsData;

public class TaskTtsMediaOverlayAudio_Base extends AsyncTask<String, Integer, Integer>
{
    public TaskTtsMediaOverlayAudio_Base( Activity activity
                                         ,Handler  handler
                                         ,Object   obj
                                         ,String   epubFileDir
                                         ,ArrayList<ItemTtsData> ttsData ){
    }

    protected void onPreExecute() {

    }

    protected Integer doInBackground( String... params )
    {
        return 0;
    }

    protected void onPostExecute( Integer result )
    {

    }

}
