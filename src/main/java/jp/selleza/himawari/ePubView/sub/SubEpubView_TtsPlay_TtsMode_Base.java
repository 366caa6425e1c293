/*
 * Reads the current document aloud with the platform TextToSpeech engine. init loads the chapter's
 * HTML, parses it into numbered speech segments (mItemTts) and reloads the web view with the
 * tagged HTML. It then shows the TTS controls. The play controls move a 1-based cursor (TTSCnt in
 * the shared ViewGlobal) through mItemTts and store the current segment's speak number as TTSId.
 * While the play flag is set, the engine's utterance-completed callback posts message 10505 to
 * mHandler. Highlighting and page following run JavaScript functions against elements whose id is
 * "HimawariTTSId" plus a speak number.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActTtsConfig;
import jp.selleza.himawari.ePubView.ExtEpubView;
import jp.selleza.himawari.ePubView.ItemTtsData;
import jp.selleza.himawari.ePubView.ParseGetTtsTextXml;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParserException;
import jp.selleza.himawari.ComHimawari;

public class SubEpubView_TtsPlay_TtsMode_Base extends SubEpubView_TtsPlay_Base {

    protected Activity mAct;
    protected UtilDatabase mDb;
    protected ExtEpubView webView;
    protected Handler mHandler;
    protected Item_Contents mCurrentItem;
    protected String mPagenationHtml;
    protected LinearLayout mControlLayout;
    protected LinearLayout mControlDummyLayout;
    private ImageView mTTSPlayButtonLabel;
    protected TextView mTTSInfoText;
    protected LinearLayout mTTSControlLayout;
    protected TextToSpeech mTTS;

    /**
     * Speech segments in document order; the speak number of the last entry is used as the total
     * shown to the user (mTTSSize).
     */
    protected ArrayList<ItemTtsData> mItemTts;
    protected String mTTSText;
    protected String mTTSHtml;
    protected int mTTSSize;
    protected ComGlobal mGL = ComGlobal.getInstance();
    protected ViewGlobal mVGL = ViewGlobal.getInstance();
    /**
     * Parameter map reused for every speak call; start puts the utterance id into it each time.
     */
    private HashMap<String, String> mTTSParam;
    /**
     * Speak number last highlighted by setHighLight; -1 after construction and -99 after init or
     * setHighLightClear, and any negative value means there is no old highlight to clear.
     */
    protected int mTTSOldId;

    private TaskTtsTimer mTTSTimerTask;

    /**
     * Copies the shared references from the interface object; init and update stop, shut down and
     * replace the engine copied here.
     */
    public SubEpubView_TtsPlay_TtsMode_Base(SubEpubView_TtsPlay_IF Pif) {
        super(Pif);
        mAct = Pif.mAct;
        mDb = Pif.mDb;
        webView = Pif.mWebView;
        mHandler = Pif.mHandler;
        mCurrentItem = Pif.mCurrentItem;
        mPagenationHtml = Pif.mPagenationHtml;
        mControlLayout = Pif.mControlLayout;
        mControlDummyLayout = Pif.mControlDummyLayout;
        mTTSPlayButtonLabel = Pif.mTTSPlayButtonLabel;
        mTTSInfoText = Pif.mTTSInfoText;
        mTTSControlLayout = Pif.mTTSControlLayout;
        mTTS = Pif.mTTS;
        mTTSParam = new HashMap<String, String>();
        mTTSOldId = -1;
    }

    @Override
    public void init() {

        int scrollY = 0;
        int scrollX = 0;

        // One writable database handle serves both config reads in this method: the TTS settings
        // and the help-shown flag.
        SQLiteDatabase rdb = mDb.getWritableDatabase();
        // The previous engine is stopped and shut down before a new one is built, so only the
        // newest engine's callback can post 10505.
        if(mTTS != null){
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }

        mVGL.setTTSPlayFlg(false);
        mTTSOldId = -99;
        // The completion listener is attached only inside onInit. It posts 10505 after 100 ms only
        // while the play flag is true, so pause, stop and close, which clear the flag, break the
        // chain.
        mTTS = new TextToSpeech(mAct.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener(){
                    @Override
                    public void onUtteranceCompleted(String utteranceId){
                        if (mVGL.getTTSPlayFlg() == true) {
                            Message msg = new Message();
                            msg.obj = 10505;
                            mHandler.sendMessageDelayed(msg, 100);
                        }
                    }
                });
            }
        });

        // 設定読み込み
        DB_Config item = mDb.sel_Config02(rdb, ComHimawari.PARAM_ID_TTS1);
        // The loaded row gets its id set explicitly before it is handed to updateTTSConfig.
        item.setId(ComHimawari.PARAM_ID_TTS1);
        mVGL.updateTTSConfig(item);

        // ドキュメント番号を合わせる
        String file = mCurrentItem.getFile();
        // When the list position differs from the TOC position, the TOC entry's file is read
        // instead of the current item's file.
        if (mVGL.getCurrentListNo() != mVGL.getCurrentTocNo()) {
            Item_Contents item2 = mVGL.getTOC().get((int) mVGL.getCurrentTocNo());
            file = item2.getFile();
        }

        // Text after '#' is an internal anchor. For example, "ch1.xhtml#sec2" opens "ch1.xhtml",
        // and the internal-link flag is set only when no saved vertical scroll position exists.
        String[] s = file.split("#");
        if (s != null) {
            if (mVGL.getScrollY() > 0) {
                // 位置を保持する場合は、内部リンクによる移動を行わない
                file = s[0];
            } else {
                if (s.length > 1) {
                    // 内部リンクを持つ場合は、内部リンクレベルで移動させる
                    mVGL.setInternalLinkFlg(true);
                }
                file = s[0];
            }
        } else {
            file = mCurrentItem.getFile();
        }

        String string = "";
        // In pagination style the prepared paginated HTML is the parse source. Otherwise the whole
        // file is read with the platform default charset into a buffer sized by available(). Read
        // errors leave the string empty.
        if (mVGL.getPagenationStyle() && mPagenationHtml != null) {
            string = mPagenationHtml;
        } else {
            File fl = new File(mVGL.getCurrentDir() + file);
            try {
                FileInputStream fis = new FileInputStream(fl);

                byte[] buf = new byte[fis.available()];

                fis.read(buf);
                string = new String(buf);
                fis.close();
            } catch (FileNotFoundException e) {
                // ファイルが見つからない場合の例外処理
            } catch (IOException e) {
                // IO処理の例外処理
            }
        }

        // テキストの取得
        ParseGetTtsTextXml xmlParse = new ParseGetTtsTextXml(string);

        // The parser is built from the HTML string and also fed a stream of the file. Parse or IO
        // errors are swallowed, and mItemTts then keeps whatever value it held before.
        File fl = new File(mVGL.getCurrentDir() + file);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fl);
            xmlParse.parse(fis);
            mItemTts = xmlParse.getItemTTS();
        } catch (IOException e) {
            // IO処理の例外処理
        } catch (XmlPullParserException e) {
            // XML解析の例外処理
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // With no segments, init returns before the controls are shown, the page is reloaded or
        // any help or resume message is posted.
        if (mItemTts == null || mItemTts.isEmpty()) {
            return;
        }
        mTTSHtml = xmlParse.getTTSHtml();
        ItemTtsData item2 = mItemTts.get(0);
        mTTSText = item2.getTtsText();
        // The cursor starts at 1 with the first segment's text loaded. The display total is the
        // last segment's speak number, not the list size, so the display reads for example "1/42"
        // when the last speak number is 42.
        mVGL.setTTSCnt(1);
        mVGL.setTTSId(1);
        mTTSSize = mItemTts.get(mItemTts.size() - 1).getSpeakNo();
        mTTSInfoText.setText(String.valueOf(mVGL.getTTSId()) + "/" + String.valueOf(mTTSSize));
        mTTSControlLayout.setVisibility(View.VISIBLE);
        mControlLayout.setVisibility(View.GONE);

        // Outside portrait orientation a dummy layout is also shown; close hides it again under
        // the same orientation check.
        Configuration dispconfig = mAct.getResources().getConfiguration();
        if (dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            mControlDummyLayout.setVisibility(View.VISIBLE);
        }

        // The scroll offset is read before the reload: Y when writing mode is 0, otherwise X. A
        // base URL of "file:" plus the document path lets relative resources in the tagged HTML
        // resolve.
        webView.mReloadFlg = true;
        // ドキュメント再ロード
        if (mVGL.getWritingMode() == 0) {
            scrollY = webView.getScrollY();
        } else {
            scrollX = webView.getScrollX();
        }

        webView.loadDataWithBaseURL("file:" + mVGL.getCurrentDir() + file, mTTSHtml, "text/html", "UTF-8", null);
        // The vertical restore uses the saved ViewGlobal scroll Y, while the horizontal restore
        // reuses the offset measured just before the reload.
        if (scrollY > 0) {
            // 縦方向のスクロール位置を復元
            webView.scrollTo(0, mVGL.getScrollY());
        } else if (scrollX > 0) {
            // 横方向のスクロール位置を復元
            webView.scrollTo(scrollX, 0);
        }

        // Bit 0 of this config value records that the TTS help has been shown; while it is clear,
        // help 9110 is requested with message 10114 and playback is not started.
        DB_Config item3 = mDb.sel_Config02(rdb, ComHimawari.PARAM_ID_H_VIEW_TTS);
        // 表示指定のないとき、ヘルプ表示
        if ((item3.getParamInt() & 0x01) == 0x00) {
            mVGL.setHelpId(9110);
            mVGL.setHelpBranch(0x01);
            Message msg = new Message();
            msg.obj = 10114;
            mHandler.sendMessage(msg);
        } else {
            // During continuous play, message 10515 follows after 1000 ms. Otherwise 10510 offers
            // to resume only when the saved document equals the current item's file and the saved
            // id is positive.
            if (mVGL.getTTSContinue() == true) {
                // 連続再生の場合
                Message msg = new Message();
                msg = new Message();
                msg.obj = 10515;
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                // 読み上げ途中の場合、復帰するか尋ねる
                if (mVGL.getTTSSaveDoc().equals(mCurrentItem.getFile()) == true && mVGL.getTTSSaveId() > 0) {
                    Message msg = new Message();
                    msg.obj = 10510;
                    mHandler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * Recreates the engine and its completion callback the same way init does, without reloading
     * the document or touching the cursor.
     */
    @Override
    public void update(){

        if(mTTS != null){
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }
        mTTS = new TextToSpeech(mAct.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener(){
                    @Override
                    public void onUtteranceCompleted(String utteranceId){
                        if (mVGL.getTTSPlayFlg() == true) {
                            Message msg = new Message();
                            msg.obj = 10505;
                            mHandler.sendMessageDelayed(msg, 100);
                        }
                    }
                });
            }
        });

    }

    /**
     * Asks whether to resume a saved position. Yes calls setResume; No sets the saved id to -1, so
     * init's resume check (saved id > 0) fails next time.
     */
    @Override
    public void resume() {

        AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
        alert.setTitle(R.string.app_name);
        alert.setMessage(mAct.getString(R.string.ActEpubView_7101));
        alert.setPositiveButton(mAct.getString(R.string.Com_0001), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setResume();
            }
        });
        alert.setNegativeButton(mAct.getString(R.string.Com_0002), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mVGL.setTTSSaveId(-1);
            }
        });
        alert.show();

    }

    @Override
    public void err() {

    }

    @Override
    public void start() {

        // A cursor past the list means playback has finished. For example, with 10 segments and
        // TTSCnt 11, the button is reset, both flags are cleared and the info shows "---/total".
        if (mItemTts.size() < mVGL.getTTSCnt()) {
            mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
            mVGL.setTTSPlayFlg(false);
            mVGL.setTTSContinue(false);
            setTtsInfo();
            setHighLightClear();
            return;
        }

        // The timer task is started only on the transition into playing; any earlier task is
        // cancelled first, so at most one runs.
        if (mVGL.getTTSPlayFlg() == false) {
            if (mTTSTimerTask != null) {
                mTTSTimerTask.cancel(true);
            }
            mTTSTimerTask = new TaskTtsTimer(mHandler);
            mTTSTimerTask.execute();
        }
        // The cursor is clamped to at least 1 before it is used as a 1-based index.
        if (mVGL.getTTSCnt() < 1) {
            mVGL.setTTSCnt(1);
        }
        mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
        setTtsInfo();
        setHighLight();
        mVGL.setTTSPlayFlg(true);
        mVGL.setTTSContinue(true);
        // The utterance id is set to the text because the old completion listener fires only for
        // utterances that carry KEY_PARAM_UTTERANCE_ID. QUEUE_FLUSH drops anything still queued.
        mTTSParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mTTSText);
        mTTS.speak(mTTSText, TextToSpeech.QUEUE_FLUSH, mTTSParam);

    }

    /**
     * Unlike pause, stop rewinds the cursor to the first segment and reloads its text, so the next
     * start begins at the top.
     */
    @Override
    public void stop() {

        setHighLightClear();
        mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
        mVGL.setTTSPlayFlg(false);
        mVGL.setTTSContinue(false);
        ItemTtsData item = mItemTts.get(0);
        mTTSText = item.getTtsText();
        mVGL.setTTSCnt(1);
        mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
        setTtsInfo();
        if (mTTS.isSpeaking()) {
            mTTS.stop();
        }
        try {
            if (mTTSTimerTask != null) {
                mTTSTimerTask.cancel(true);
            }
        } catch (Exception e) {
        }
        mTTSTimerTask = null;

    }

    /**
     * Advances after a segment. For example, with 5 segments and TTSCnt 3, index 3 (the fourth
     * segment) is loaded, TTSCnt becomes 4 and 10503 is posted; TTSId is left for start to set.
     */
    @Override
    public void end() {
        setHighLightClear();
        mVGL.setTTSPlayFlg(false);
        if (mTTSTimerTask != null) {
            mTTSTimerTask.cancel(true);
            mTTSTimerTask = null;
        }
        if (mItemTts == null) {
            mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
        } else if (mItemTts.isEmpty()) {
            mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
        } else if (mVGL.getTTSCnt() >= mItemTts.size()) {
            mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
            mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
            setTtsInfo();
            Message msg = new Message();
            msg = new Message();
            msg.obj = 4022;
            mHandler.sendMessage(msg);
            return;
        } else {
            ItemTtsData item2 = mItemTts.get(mVGL.getTTSCnt());
            mTTSText = item2.getTtsText();
            mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
            mTTS.stop();
            Message msg = new Message();
            msg = new Message();
            msg.obj = 10503;
            mHandler.sendMessage(msg);

        }

    }

    @Override
    public void fwd() {

        // While speaking, this only stops the engine. When idle, it moves the cursor one ahead and
        // updates the highlight without speaking. At the last segment it shows "---" and clears
        // the highlight.
        if (mTTS.isSpeaking()) {
            mTTS.stop();
        } else if (mVGL.getTTSCnt() >= mItemTts.size()) {
            mTTSInfoText.setText("---/" + String.valueOf(mTTSSize));
            setHighLightClear();
            return;
        } else {
            ItemTtsData item2 = mItemTts.get(mVGL.getTTSCnt());
            mTTSText = item2.getTtsText();
            mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
            mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
            setTtsInfo();
            setHighLight();
        }

    }

    @Override
    public void rwd() {

        // While speaking, the cursor drops by two, floored at 0 (for example 5 becomes 3), and the
        // engine is stopped.
        if (mTTS.isSpeaking()) {
            mVGL.setTTSCnt(mVGL.getTTSCnt() - 2);
            if (mVGL.getTTSCnt() < 0) {
                mVGL.setTTSCnt(0);
            }
            mTTS.stop();
        } else {
            // When idle, the cursor steps back one, floored at 1. For example, 3 becomes 2, and
            // the text and TTSId come from index 1.
            mVGL.setTTSCnt(mVGL.getTTSCnt() - 1);
            if (mVGL.getTTSCnt() < 1) {
                mVGL.setTTSCnt(1);
                ItemTtsData item2 = mItemTts.get(0);
                mTTSText = item2.getTtsText();
            } else {
                ItemTtsData item2 = mItemTts.get(mVGL.getTTSCnt() - 1);
                mTTSText = item2.getTtsText();
            }
            mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
            setTtsInfo();
            setHighLight();
        }

    }

    /**
     * Opens the TTS settings screen with request code 10540, then halts the timer and speech but
     * keeps the cursor.
     */
    @Override
    public void config(){
        Intent intent = new Intent(mAct, ActTtsConfig.class);
        mAct.startActivityForResult(intent, 10540);
        try {
            if (mTTSTimerTask != null) {
                mTTSTimerTask.cancel(true);
                mTTSTimerTask = null;
            }
        } catch (Exception e) {
        }
        mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
        mVGL.setTTSPlayFlg(false);
        if (mTTS!= null && mTTS.isSpeaking()) {
            mTTS.stop();
        }
    }

    @Override
    public void help(){
        mVGL.setHelpId(9110);
        mVGL.setHelpBranch(0x01);
        Message msg = new Message();
        msg.obj = 10114;
        mHandler.sendMessage(msg);
    }

    @Override
    public void close() {
        mControlLayout.setVisibility(View.VISIBLE);
        mTTSControlLayout.setVisibility(View.GONE);
        mVGL.setTTSPlayFlg(false);
        mVGL.setTTSContinue(false);
        mItemTts = null;

        // The current TTSId is saved so a later init can offer to resume. The highlight is cleared
        // after this because setHighLightClear targets the current TTSId.
        mVGL.setTTSSaveId(mVGL.getTTSId());
        setHighLightClear();

        Configuration dispconfig = mAct.getResources().getConfiguration();
        if (dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            mControlDummyLayout.setVisibility(View.GONE);
        }

        try {
            if (mTTSTimerTask != null) {
                mTTSTimerTask.cancel(true);
                mTTSTimerTask = null;
            }
        } catch (Exception e) {
        }
        if (mTTS.isSpeaking()) {
            mTTS.stop();
        }
    }

    /**
     * Keeps the cursor and the current highlight and clears both play flags, so a later start
     * continues from the same segment.
     */
    @Override
    public void pause() {

        mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
        setHighLight();
        try {
            if (mTTSTimerTask != null) {
                mTTSTimerTask.cancel(true);
                mTTSTimerTask = null;
            }
        } catch (Exception e) {
        }
        mVGL.setTTSPlayFlg(false);
        mVGL.setTTSContinue(false);
        if (mTTS.isSpeaking()) {
            mTTS.stop();
        }

    }

    @Override
    public void EngineStop() {
        if(mTTS != null) { mTTS.stop(); }
    }

    @Override
    public void EngineShutdown() {
        if(mTTS != null) { mTTS.shutdown(); }
    }

    /**
     * Does nothing when TTSId equals mTTSOldId, so repeated calls for one segment do not re-run
     * the scripts.
     */
    protected void setHighLight() {
        // ハイライト処理
        if(mVGL.getTTSId() != mTTSOldId) {
            // decId is a neighbour id passed to the scroll scripts. When doc type bit 0 is clear
            // it is the next id, capped to TTSId at the total (id 42 of 42 stays 42). Otherwise it
            // is the previous id, kept at TTSId below 0.
            int decId = 0;
            if((mVGL.getDocType() & 0x01) == 0) {
                decId = mVGL.getTTSId()+1;
                if(mTTSSize < decId) {
                    decId = mVGL.getTTSId();
                }
            }else{
                decId = mVGL.getTTSId()-1;
                if(decId < 0) {
                    decId = mVGL.getTTSId();
                }
            }
            String id = "HimawariTTSId" + mVGL.getTTSId();
            String decttsid = "HimawariTTSId" + decId;
            if (mVGL.getHighLight()) {
                // The old highlight is cleared only when mTTSOldId is a real id (0 or more).
                if (mTTSOldId >= 0) {
                    String oldId = "HimawariTTSId" + mTTSOldId;
                    webView.loadUrl("javascript:Himawari_HightLightClearColor(\"" + oldId + "\")");
                }
                webView.loadUrl("javascript:Himawari_HightLightSetColor(\"" + id + "\")");
            }
            // With highlight sync on, the page follows the segment: page-move scripts in
            // pagination style, otherwise scroll scripts given the current and neighbour ids.
            if (mVGL.getHighLightSync()) {
                // ページ送り
                if (mVGL.getPagenationStyle()) {
                    if((mVGL.getDocType() & 0x01) == 0) {
                        webView.loadUrl("javascript:Himawari_MoveTTSPageH(\"" + id + "\", " + webView.getHolizontalGap() + ", " + mVGL.getTTSId() + ")");
                    }else{
                        webView.loadUrl("javascript:Himawari_MoveTTSPageV(\"" + id + "\")");
                    }
                    // スクロール
                } else {
                    if((mVGL.getDocType() & 0x01) == 0) {
                        webView.loadUrl("javascript:Himawari_MoveTTSPageV_Scroll(\"" + id + "\", \"" + decttsid + "\")");
                    }else{
                        webView.loadUrl("javascript:Himawari_MoveTTSPageH_Scroll(\"" + id + "\", \"" + decttsid + "\")");
                    }
                }
            }
            // Recording the id here is what makes the guard at the top skip duplicates.
            mTTSOldId = mVGL.getTTSId();
        }
    }

    /**
     * Only when highlighting is enabled, this clears the current id's colour and resets mTTSOldId
     * to -99 so the next setHighLight redraws even the same id.
     */
    protected void setHighLightClear(){
        if (mVGL.getHighLight()) {
            String id = "HimawariTTSId" + mVGL.getTTSId();
            webView.loadUrl("javascript:Himawari_HightLightClearColor(\"" + id + "\")");
            mTTSOldId = -99;
        }
    }

    private void setTtsInfo(){

            // Shows "---/total" once the cursor is beyond the segment count, otherwise "id/total".
            if(mVGL.getTTSCnt() > mItemTts.size()){
                mTTSInfoText.setText("---/" + String.valueOf(mTTSSize));
            }else{
                mTTSInfoText.setText(String.valueOf(mVGL.getTTSId()) + "/" + String.valueOf(mTTSSize));
            }

    }

    public void setResume(){

        // Finds the index whose speak number matches the saved id; with duplicates the last match
        // wins. The cursor is set to that 0-based index, which is then read and incremented,
        // leaving it 1-based on that segment. For example, saved id 7 at index 6 gives text from
        // index 6 and TTSCnt 7.
        for(int i = 0; i < mItemTts.size(); i++){
            ItemTtsData item = mItemTts.get(i);
            if(item.getSpeakNo() == mVGL.getTTSSaveId()){
                mVGL.setTTSCnt(i);
                mVGL.setTTSId(mVGL.getTTSSaveId());
            }
        }
        mTTSInfoText.setText(String.valueOf(mVGL.getTTSId()) + "/" + String.valueOf(mTTSSize));
        ItemTtsData item = mItemTts.get(mVGL.getTTSCnt());
        mTTSText = item.getTtsText();
        mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
        // The saved id is cleared so the resume prompt is not offered again, then 10515 is posted.
        mVGL.setTTSSaveId(-1);
        setHighLight();
        Message msg = new Message();
        msg = new Message();
        msg.obj = 10515;
        mHandler.sendMessage(msg);
    }

}
