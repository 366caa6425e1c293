/*
 * Drives the reader's read-aloud bar under Robolectric, with the text-to-speech engine stepped by
 * hand. Each test builds an EPUB, opens it, and presses the popup menu's read button through
 * readAloud(), which fires the engine's init and captures the utterance listener the app installs.
 * From then on done() feeds that listener a completion, so a sentence advances only when the test
 * says so, and click() and touch() give the looper time after each input. Media overlay books come
 * from moBook(), which edits the package document inside the zip to bind a SMIL file. Their tests
 * poll the looper, because the clips play against real time. readAloud() must run before done(),
 * since done() uses the listener it captures.
 */
package jp.selleza.himawari.ePubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Read aloud: text-to-speech and media overlays, their settings, the sync gestures and the help. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest extends AppTestBase {
    /**
     * There are three units with text: the heading and two paragraphs. That is why the counter
     * reads n/3. The ids h, p1 and p2 are what the SMIL pars in the media overlay tests point at.
     */
    private static final String C1 = XH + "<head><title>One</title></head><body><h1 id=\"h\">Chapter One</h1>"
            + "<p id=\"p1\">It was a bright day.</p><p id=\"p2\">Birds sang.</p></body></html>";
    /**
     * Each test sets this field. It stays null when no book was opened, and the After hook then
     * skips the close button.
     */
    private ActEpubView reader;
    /** The app's utterance listener: the test reports "done" through it, as the engine would. */
    private UtteranceProgressListener engine;

    /** Closes the bar: its timer (3 minutes) would hold the app's background task queue for the next test. */
    @After
    public void closeReadAloud() {
        if (reader != null) click(R.id.EpubView_BT505);
    }

    @Test
    public void readAloudSpeaksEachSentenceInTurnAndGoesOnToTheNextChapter() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml", C1);
        reader = openBook(startApp(), 0);
        readAloud();
        popup(R.id.Dialog_close_CB01).performClick(); // help 9110: don't show again
        // This closes the help popup that opening the bar shows, so the bar's buttons can be
        // reached.
        popup(R.id.Dialog_help_BT01).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.EpubView_LL122).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.EpubView_LL121).getVisibility());
        // Before anything is spoken, the counter stands at the first of the three units.
        assertEquals("1/3", info());
        // The loaded page wraps each unit in a numbered span. The third span wraps the second
        // paragraph, and the highlight calls address these spans by id.
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("<span id=\"HimawariTTSId3\"><p id=\"p2\">Birds"));

        click(R.id.EpubView_BT501); // play
        assertEquals("Chapter One", spoken());
        // The reader tells the page to highlight the first span through a javascript: URL, so the
        // last loaded URL carries that span's id.
        assertTrue(js().contains("(\"HimawariTTSId1\""));
        // Reporting the heading as finished makes the reader speak the next sentence and move the
        // counter to 2/3.
        done();
        assertEquals("It was a bright day.", spoken());
        assertEquals("2/3", info());
        click(R.id.EpubView_BT501); // pause
        // A completion that arrives while paused must not start the next utterance. So only two
        // texts have been spoken.
        done();
        assertEquals(2, tts().getSpokenTextList().size());
        click(R.id.EpubView_BT504); // forward
        assertEquals("3/3", info());
        assertTrue(js().contains("(\"HimawariTTSId3\""));
        click(R.id.EpubView_BT503); // back
        assertEquals("2/3", info());
        // Stop goes back to the first unit rather than only halting.
        click(R.id.EpubView_BT502); // stop
        assertEquals("1/3", info());

        // The test moves ahead before closing, so reopening has a kept place to offer.
        click(R.id.EpubView_BT504);
        click(R.id.EpubView_BT505); // close keeps the place
        assertEquals(View.GONE, reader.findViewById(R.id.EpubView_LL122).getVisibility());
        readAloud();
        // Reopening asks whether to resume. The positive button resumes at the kept second
        // sentence.
        assertEquals(app.getString(R.string.ActEpubView_7101), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertEquals("It was a bright day.", spoken());
        done();
        // These two completions finish the second and third sentences. After the last one, the
        // reader starts a new reader for the next chapter, with the auto-start extra set.
        done(); // the last sentence: on to the next chapter, reading on
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("TTSAutoStart", false));
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        // The new reader starts speaking by itself once its page has loaded, with no play click.
        run(1500);
        assertEquals("Chapter Two", spoken());
    }

    @Test
    public void settingsAreStoredAndAppliedOnReturn() throws Exception {
        // This book is built without custom chapters. The later assertions expect its second
        // chapter to open with the heading Chapter Two.
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        reader = openBook(startApp(), 0);
        readAloud();
        popup(R.id.Dialog_close_CB01).performClick();
        popup(R.id.Dialog_help_BT01).performClick();
        // The test moves forward before playing, so the single completion below finishes the
        // chapter.
        click(R.id.EpubView_BT504);
        click(R.id.EpubView_BT501);
        done(); // on to the next chapter, where reading goes on
        // The reader is built through a controller rather than follow(), so the test can pause and
        // resume it around the settings screen.
        ActivityController<ActEpubView> c = Robolectric.buildActivity(ActEpubView.class, shadowOf(app).getNextStartedActivity()).setup();
        reader = c.get();
        pageLoaded(reader);
        run(1500);
        // This engine is kept to show that returning from settings creates a fresh engine.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(R.id.EpubView_BT510);
        // The request is kept so that the settings result can be delivered back against it.
        Intent request = shadowOf(app).peekNextStartedActivity();
        c.pause(); // the settings screen covers the reader
        ActTtsConfig settings = follow(ActTtsConfig.class);
        settings.findViewById(R.id.ConfigTts_CB21).performClick(); // highlight off
        settings.findViewById(R.id.ConfigTts_CB22).performClick(); // sync off: feedback off too
        assertFalse(settings.findViewById(R.id.ConfigTts_CB23).isEnabled());
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(4); // 1.5x
        run(100);
        settings.finish();
        // Robolectric does not route results between activities, so the settings screen's result
        // code is handed to the reader by hand before it resumes.
        shadowOf(reader).receiveResult(request, shadowOf(settings).getResultCode(), null);
        c.resume();
        run(300);

        assertEquals(0, config(5020));
        // The 1.5x spinner choice is stored as 1500.
        assertEquals(1500, config(5023));
        TextToSpeech now = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(before, now);
        // The rate sits in the engine's private parameter bundle, which is read by reflection. On
        // that scale 100 is normal speed, so 1.5x is 150.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(now, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // With highlight and sync off, playing loads no javascript: URL, so the last loaded URL
        // must stay unchanged.
        String page = js();
        click(R.id.EpubView_BT501);
        assertEquals("Chapter Two", spoken());
        assertEquals(page, js()); // neither highlight nor page move
    }

    @Test
    public void syncGesturesPlayPauseStepAndStop() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml", C1);
        reader = openBook(startApp(), 0);
        readAloud();
        WebView page = pageView(reader);
        // The gestures are placed around the centre of the screen. A tap lands 100 px below it.
        // The drag runs from there to a point 70 px left of and 70 px below the centre.
        int cx = page.getRootView().getWidth() / 2, cy = page.getRootView().getHeight() / 2;
        touch(page, MotionEvent.ACTION_DOWN, cx, cy + 100);
        touch(page, MotionEvent.ACTION_UP, cx, cy + 100); // tap: play
        assertEquals("Chapter One", spoken());
        touch(page, MotionEvent.ACTION_DOWN, cx, cy + 100);
        touch(page, MotionEvent.ACTION_UP, cx, cy + 100); // tap: pause
        // A pause shows in the shared view state's play flag, not in the counter.
        assertFalse(ViewGlobal.getInstance().getTTSPlayFlg());
        touch(page, MotionEvent.ACTION_DOWN, cx, cy + 100);
        touch(page, MotionEvent.ACTION_MOVE, cx - 70, cy + 70); // clockwise: forward
        touch(page, MotionEvent.ACTION_UP, cx - 70, cy + 70);
        assertEquals("2/3", info());
        touch(page, MotionEvent.ACTION_DOWN, cx - 70, cy + 70);
        touch(page, MotionEvent.ACTION_MOVE, cx, cy + 100); // anticlockwise: back
        touch(page, MotionEvent.ACTION_UP, cx, cy + 100);
        assertEquals("1/3", info());
        // The test moves ahead to 2/3 so that the long press below shows up as a return to 1/3.
        click(R.id.EpubView_BT504);
        touch(page, MotionEvent.ACTION_DOWN, cx, cy + 100);
        // Holding for a second of looper time counts as a long press. It stops playback and asks
        // the vibrator for a 150 ms buzz.
        run(1000); // long press: stop, with a buzz
        touch(page, MotionEvent.ACTION_UP, cx, cy + 100);
        assertEquals("1/3", info());
        assertEquals(150, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void aPageWithNoTextLeavesReadAloudOffAndTapsDoWhatTheyDoWithoutIt() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml", XH + "<head><title>P</title></head><body><img src=\"p.png\"/></body></html>");
        reader = openBook(startApp(), 0);
        readAloud();
        // The page holds only an image, so there is no text to read and the bar stays hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.EpubView_LL122).getVisibility());
        WebView page = pageView(reader);
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page, MotionEvent.ACTION_UP, 100, 100); // was: the read-aloud tap, which crashed
        // With read-aloud off, a tap on the page must not start playback.
        assertFalse(ViewGlobal.getInstance().getTTSPlayFlg());
    }

    @Test
    public void helpButtonOpensTheReadAloudHelp() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml", C1);
        reader = openBook(startApp(), 0);
        readAloud();
        // The help that opens with the bar is closed first, then the bar's own help button is
        // pressed.
        popup(R.id.Dialog_help_BT01).performClick();
        click(R.id.EpubView_BT511);
        assertHelp("Reading aloud");
    }

    @Test
    public void mediaOverlayPlaysEachClipWithItsTextThenTheNextPage() throws Exception {
        // Three pars: the first two cut consecutive clips out of a1.mp3, and the third comes from
        // a2.mp3.
        moBook("<par><text src=\"c1.xhtml#h\"/><audio src=\"a1.mp3\" clipBegin=\"0s\" clipEnd=\"0.4s\"/></par>"
                + "<par><text src=\"c1.xhtml#p1\"/><audio src=\"a1.mp3\" clipBegin=\"0.4s\" clipEnd=\"0.8s\"/></par>"
                + "<par><text src=\"c1.xhtml#p2\"/><audio src=\"a2.mp3\" clipBegin=\"0s\" clipEnd=\"0.4s\"/></par>");
        // Every source the shadow player opens reports a 600 000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActEpubList list = startApp();
        config(5025, 0x1); // media overlay settings: sync off (no page moves)
        reader = openBook(list, 0);
        readAloud();
        run(500);
        // Opening the overlay copies the audio out of the EPUB into the cache's voices folder,
        // keeping its OEBPS path.
        assertTrue(new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.epub/voices/OEBPS/a2.mp3").exists());
        assertEquals("1/3", info());
        // The media overlay help is shown instead of the text-to-speech help.
        assertHelp("Media overlay playback");
        popup(R.id.Dialog_help_BT01).performClick();

        List<String> highlights = new ArrayList<>();
        reader.findViewById(R.id.EpubView_BT501).performClick(); // no wait: the first clip's highlight lasts 0.4 s
        // The loop polls in 50 ms steps until the next chapter's reader is started, for at most
        // 1000 rounds. It collects each distinct highlight call along the way.
        for (int t = 0; t < 1000 && shadowOf(app).peekNextStartedActivity() == null; t++) { // the audio task keeps wall-clock time
            run(50);
            if (js().contains("SetElementCss") && !highlights.contains(js())) highlights.add(js());
        }
        // There is one highlight per par, in order: h, then p1, then p2.
        assertEquals(3, highlights.size());
        assertEquals("javascript:Himawari_SetElementCss(\"p1\", \"himawarihighlight\")", highlights.get(1));
        assertTrue(highlights.get(2).contains("\"p2\""));
        // After the last clip, the reader moves on by starting a new reader.
        assertEquals(ActEpubView.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAudioFileWithASpaceInItsNameIsCachedAndPlayed() throws Exception {
        // The src is percent-encoded. The cached copy is expected under the decoded name, which
        // contains a space.
        moBook("<par><text src=\"c1.xhtml#h\"/><audio src=\"a%201.mp3\" clipBegin=\"0s\" clipEnd=\"0.4s\"/></par>"
                + "<par><text src=\"c1.xhtml#p1\"/><audio src=\"a%201.mp3\" clipBegin=\"0.4s\" clipEnd=\"0.8s\"/></par>");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActEpubList list = startApp();
        config(5025, 0x1); // sync off (no page moves)
        reader = openBook(list, 0);
        readAloud();
        run(500);
        assertTrue(new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.epub/voices/OEBPS/a 1.mp3").exists());
        popup(R.id.Dialog_help_BT01).performClick();
        reader.findViewById(R.id.EpubView_BT501).performClick();
        boolean p1 = false;
        // The loop stops when the next reader starts, or after 200 rounds of 50 ms.
        for (int t = 0; t < 200 && shadowOf(app).peekNextStartedActivity() == null; t++) {
            run(50);
            p1 |= js().contains("\"p1\"");
        }
        assertTrue(p1); // the second clip's highlight
        assertEquals(ActEpubView.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClipWithoutAudioFallsBackToTextToSpeech() throws Exception {
        // This par has text but no audio. The chapter is therefore read by text-to-speech: the
        // page gets the numbered spans and the counter counts three units.
        moBook("<par><text src=\"c1.xhtml#h\"/></par>");
        reader = openBook(startApp(), 0);
        readAloud();
        assertEquals("1/3", info());
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("HimawariTTSId1"));
    }

    @Test
    public void mediaOverlaySettingsAreStored() throws Exception {
        moBook("<par><text src=\"c1.xhtml#h\"/><audio src=\"a1.mp3\" clipBegin=\"0s\" clipEnd=\"0.4s\"/></par>");
        // The book is opened through open() so that the controller is at hand for pausing and
        // resuming.
        ActivityController<ActEpubView> c = open();
        readAloud();
        run(500);
        click(R.id.EpubView_BT510);
        Intent request = shadowOf(app).peekNextStartedActivity();
        c.pause();
        ActTtsConfigMediaOverlays settings = follow(ActTtsConfigMediaOverlays.class);
        assertEquals(View.GONE, settings.findViewById(R.id.ConfigTts_LL21).getVisibility()); // no highlight box
        settings.findViewById(R.id.ConfigTts_CB22).performClick(); // sync off
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(0); // 0.5x
        run(100);
        settings.finish();
        shadowOf(reader).receiveResult(request, shadowOf(settings).getResultCode(), null);
        c.resume();
        run(300);
        // Media overlay settings have their own keys, apart from the text-to-speech ones. Sync off
        // is stored as 0x1 and 0.5x as 500, and the shared highlight-sync flag turns false.
        assertEquals(0x1, config(5025));
        assertEquals(500, config(5028));
        assertFalse(ViewGlobal.getInstance().getHighLightSync());
    }

    @Test
    public void clipsAtHalfSpeedArePlayedWholeOnce() throws Exception {
        moBook("<par><text src=\"c1.xhtml#h\"/><audio src=\"a1.mp3\" clipBegin=\"0s\" clipEnd=\"0.3s\"/></par>"
                + "<par><text src=\"c1.xhtml#p1\"/><audio src=\"a1.mp3\" clipBegin=\"0.3s\" clipEnd=\"0.6s\"/></par>");
        // The one-element array lets the lambda count the calls made to the info provider.
        int[] plays = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            plays[0]++;
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        ActEpubList list = startApp();
        config(5028, 500); // media overlay settings: 0.5x
        reader = openBook(list, 0);
        readAloud();
        run(500);
        popup(R.id.Dialog_help_BT01).performClick();
        // This is a wall-clock start. At 0.5x, the 0.6 s of clips must take at least 1.2 s of real
        // time.
        long start = System.currentTimeMillis();
        click(R.id.EpubView_BT501);
        for (int t = 0; t < 1000 && shadowOf(app).peekNextStartedActivity() == null; t++) run(50);
        assertEquals(1, plays[0]); // one play of a1 for both clips
        assertTrue(System.currentTimeMillis() - start >= 1200); // 0.6 s of audio at 0.5x
    }

    @Test
    public void clipsOfAnotherAudioFileStartANewGroup() throws Exception {
        // The SMIL parser is used directly here, with no reader.
        ParseGetTtsSmilXml smil = new ParseGetTtsSmilXml();
        smil.parse(new ByteArrayInputStream(smil("<par><text src=\"c.xhtml#a\"/><audio src=\"1.mp3\" clipBegin=\"6.5s\" clipEnd=\"7s\"/></par>"
                + "<par><text src=\"c.xhtml#b\"/><audio src=\"1.mp3\" clipBegin=\"7s\" clipEnd=\"7.5s\"/></par>"
                + "<par><text src=\"c.xhtml#c\"/><audio src=\"2.mp3\" clipBegin=\"0:00:07.600\" clipEnd=\"8s\"/></par>").getBytes(StandardCharsets.UTF_8)));
        List<ItemTtsData> clips = smil.getListSmile();
        // The second clip, still from 1.mp3, is in group 1. The third clip, from 2.mp3, starts
        // group 2.
        assertEquals(1, clips.get(1).getSpeakNo());
        assertEquals(2, clips.get(2).getSpeakNo());
        assertEquals(7600, clips.get(2).getMoBegin());
    }

    /** A book whose first chapter has a media overlay (c1.smil with the given pars) and three audio files. */
    private void moBook(String pars) throws Exception {
        // epub() adds the SMIL and audio entries. The package document still has to be edited to
        // bind them to the chapter.
        File f = epub("voices.epub", "Voices", "Aki Mori", "OEBPS/c1.xhtml", C1, "OEBPS/c1.smil", smil(pars),
                "OEBPS/a1.mp3", "ID3", "OEBPS/a2.mp3", "ID3", "OEBPS/a 1.mp3", "ID3");
        // Every entry is copied into a new zip, which then replaces the built file.
        File g = new File(tmp.getRoot(), "voices.epub");
        try (ZipFile in = new ZipFile(f); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(g))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] b = in.getInputStream(e).readAllBytes();
                // Only the package document changes. The chapter's manifest item gains
                // media-overlay s1, and a SMIL item with that id is added.
                if (e.getName().endsWith(".opf")) {
                    b = new String(b, StandardCharsets.UTF_8).replace("href=\"c1.xhtml\"", "href=\"c1.xhtml\" media-overlay=\"s1\"")
                            .replace("</manifest>", "<item id=\"s1\" href=\"c1.smil\" media-type=\"application/smil+xml\"/></manifest>")
                            .getBytes(StandardCharsets.UTF_8);
                }
                // A fresh ZipEntry is used so that sizes recorded for the source entry don't clash
                // with the rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
            }
        }
        // renameTo reports failure by returning false instead of throwing, so the result is
        // asserted.
        assertTrue(g.renameTo(f));
    }

    /**
     * The pars are wrapped in a SMIL 3.0 document with a single seq in its body.
     */
    private static String smil(String pars) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>"
                + pars + "</seq></body></smil>";
    }

    /** Opens the first book keeping the reader's controller (to pause and resume it as Android does). */
    private ActivityController<ActEpubView> open() {
        // This taps the first book row in the list screen.
        ListView rows = startApp().findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityController<ActEpubView> c = Robolectric.buildActivity(ActEpubView.class, shadowOf(app).getNextStartedActivity()).setup();
        reader = c.get();
        pageLoaded(reader);
        return c;
    }

    /** The popup menu's read button; the engine then reports that it is ready. */
    private void readAloud() {
        menu(reader, R.id.EpubView_bt_TTSPlay);
        run(300);
        TextToSpeech t = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // t is null when the reader created no engine. Otherwise init success is fired by hand,
        // and the listener the app sets in response is captured before it is detached.
        if (t != null && shadowOf(t).getUtteranceProgressListener() == null) {
            shadowOf(t).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            engine = shadowOf(t).getUtteranceProgressListener();
            t.setOnUtteranceProgressListener(null); // "done" comes when the test says so
        }
    }

    private void assertHelp(String title) throws Exception {
        assertEquals(title, ((TextView) popup(R.id.Dialog_check_TX01)).getText().toString());
        // The help page must come from the app's assets. Opening the path after the asset prefix
        // throws if that file is absent.
        String url = shadowOf((WebView) popup(R.id.Dialog_help_WV01)).getLastLoadedUrl();
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static String spoken() {
        return tts().getLastSpokenText();
    }

    /**
     * The last spoken text is reported as finished, then the looper runs so the reader can react.
     */
    private void done() {
        engine.onDone(spoken());
        run(300);
    }

    private void click(int id) {
        reader.findViewById(id).performClick();
        run(200);
    }

    /**
     * Down time and event time are the same. Each event is followed by 100 ms of looper time, so
     * holds are timed through run().
     */
    private static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        run(100);
    }

    /**
     * The bar's position counter, shown as current/total.
     */
    private String info() {
        return ((TextView) reader.findViewById(R.id.EpubView_TX501)).getText().toString();
    }

    /**
     * The reader's javascript: calls to the page end up here as the last loaded URL.
     */
    private String js() {
        return shadowOf(pageView(reader)).getLastLoadedUrl();
    }
}
