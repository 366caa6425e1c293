/*
 * Checks what an open book offers beyond plain reading: the contents tabs, link taps, the footnote
 * popup, in-book audio and video, and fixed-layout spreads. Most tests build one book with book(),
 * whose first chapter holds one of each kind of content, and open it. They then hand URLs straight
 * to the page's WebViewClient through click(), as the WebView would on a tap. Screen changes are
 * followed with follow(), and results are passed back by hand with receiveResult. The helpers
 * reach private fields by reflection, find list views by their adapter class, and build a
 * two-finger pinch.
 */
package jp.selleza.himawari.ePubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.R;
import jp.selleza.himawari.manager.ListPublicationAdapter;
import jp.selleza.himawari.manager.ListTocAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** From an open book: contents, links, footnotes, images, in-book audio and video, fixed-layout books. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExtrasTest extends AppTestBase {

    @Test
    public void contentsShowsTocAndPublicationAndOpensTheChosenEntry() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        menu(reader, R.id.EpubView_bt_toc);
        run(100);
        // The request is kept so the contents screen's result can be handed back against it.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        ActEpubContents_Tab contents = follow(ActEpubContents_Tab.class);
        TabLayout tabs = contents.findViewById(R.id.sliding_tabs);
        assertEquals(app.getString(R.string.PublicationTab_0002), tabs.getTabAt(1).getText().toString());
        // Both tabs' lists live under one decor view. Each is found by its adapter class.
        ListView toc = list(contents.getWindow().getDecorView(), ListTocAdapter.class), pub = list(contents.getWindow().getDecorView(), ListPublicationAdapter.class);
        assertEquals("Chapter Two", ((ListTocAdapter) toc.getAdapter()).getItem(1).getTitle());
        boolean author = false;
        // The position of the author row isn't fixed, so every publication row is scanned.
        for (int i = 0; i < pub.getAdapter().getCount(); i++) author |= "Hana Sato".equals(((ListPublicationAdapter) pub.getAdapter()).getItem(i).getData());
        assertTrue(author);

        toc.performItemClick(toc.getChildAt(1), 1, 1);
        run(100);
        assertTrue(contents.isFinishing());
        shadowOf(reader).receiveResult(asked, shadowOf(contents).getResultCode(), null);
        run(100);
        // The contents screen finishes with result code 9000. The reader then starts a new reader
        // on the chosen chapter.
        assertEquals(9000, shadowOf(contents).getResultCode());
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertEquals("file://" + cache() + "/c2.xhtml", pageUrl);

        menu(reader, R.id.EpubView_bt_toc); // contents again: the entry of the page shown is marked
        run(100);
        toc = list(follow(ActEpubContents_Tab.class).getWindow().getDecorView(), ListTocAdapter.class);
        assertEquals(View.VISIBLE, toc.getChildAt(1).findViewById(R.id.contents_IM01).getVisibility());
        assertEquals(View.INVISIBLE, toc.getChildAt(0).findViewById(R.id.contents_IM01).getVisibility());
    }

    @Test
    public void linksOpenSpineFilesTheBrowserAndImages() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        // A web link is handed to another app as a view intent.
        click(pageView(reader), "http://example.com/");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/", web.getDataString());

        // This scheme carries the image's file path after its host. The image viewer receives that
        // path as the FILE extra.
        click(pageView(reader), "http://hogehoge.image" + cache() + "/pic.png");
        ActEpubImageView image = follow(ActEpubImageView.class);
        assertEquals(new File(cache(), "pic.png"), new File(image.getIntent().getStringExtra("FILE")).getAbsoluteFile()); // relative to "/"

        // A link into another spine file finishes this reader and opens a new one at the same
        // fragment.
        click(pageView(reader), "file://" + cache() + "/c2.xhtml#s2");
        assertTrue(reader.isFinishing());
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertEquals("file://" + cache() + "/c2.xhtml#s2", shadowOf(pageView(reader)).getLastLoadedUrl());
    }

    @Test
    public void extraViewShowsANonSpineFileWithItsImagesAndOwnTextSize() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        // extra.xhtml is not in the spine, so its link opens the extra view instead of a new
        // reader.
        click(pageView(reader), "file://" + cache() + "/extra.xhtml");
        ActExtraView extra = follow(ActExtraView.class);
        assertTrue(new File(cache(), "pic2.png").exists()); // the page's images are taken out of the EPUB
        WebView pre = extra.findViewById(R.id.Dialog_note_WV01);
        assertEquals("file://" + cache() + "/extra.xhtml", shadowOf(pre).getLastLoadedUrl());
        // The extra view first loads the page into a preload WebView. Firing that view's finish
        // callback by hand is what loads the visible page.
        shadowOf(pre).getWebViewClient().onPageFinished(pre, shadowOf(pre).getLastLoadedUrl());
        run(300);
        WebView page = pageView(extra);
        assertEquals("file://" + cache() + "/extra.xhtml", shadowOf(page).getLastLoadedUrl());

        pinch(page, 100, 300); // fingers opening: larger
        run(100);
        assertEquals(WebSettings.TextSize.LARGER, page.getSettings().getTextSize());
        // The pinch changes only the extra view's text size; the reader's stays normal.
        assertEquals(WebSettings.TextSize.NORMAL, pageView(reader).getSettings().getTextSize());
    }

    @Test
    public void aNoterefOpensTheNoteInThePopup() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        WebView page = pageView(reader);
        // This asks for the aside whose id is n1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "footnote://#n1");
        send(reader, 4052); // the page redraws on the tap (ExtEpubView.onDraw)
        run(400);
        // The popup shows the noteref's text as its title and the aside's content in its WebView.
        assertEquals("1", ((TextView) popup(R.id.Dialog_note_TX01)).getText().toString());
        WebView note = popup(R.id.Dialog_note_WV01);
        assertTrue(shadowOf(note).getLastLoadDataWithBaseURL().data.contains("The note text."));
    }

    @Test
    public void inBookAudioPlaysFromTheEpubWithTimePauseStopAndSkips() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        WebView page = pageView(reader);
        String mp3 = cache() + "/a.mp3";
        // The shadow player must know the cached path before it can prepare it. 60 000 ms is the
        // duration it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // This is the page's bridge call to play an audio element by id. The reader takes the file
        // out of the EPUB into the cache before playing it.
        js(page, "jsMpPlay", "Himawari_Audio1", "file://" + mp3);
        run(500);
        Thread.sleep(3000); // the ticker runs in real time
        run(100);
        assertTrue(new File(mp3).exists());
        MediaPlayer mp = field(reader, "mMediaPlayer");
        assertTrue(mp.isPlaying());
        // The ticker pushes the playing position back to the page through Himawari_MpSetTime.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:Himawari_MpSetTime(\"Himawari_Audio1\", \""));

        js(page, "jsMpPause", "Himawari_Audio1");
        run(100);
        assertFalse(mp.isPlaying());
        int at = mp.getCurrentPosition();
        js(page, "jsMpfwd", "Himawari_Audio1");
        run(100);
        // Forward and rewind each move the position 10 000 ms from the paused spot.
        assertEquals(at + 10000, mp.getCurrentPosition());
        js(page, "jsMpRwd", "Himawari_Audio1");
        run(100);
        assertEquals(at, mp.getCurrentPosition());
        js(page, "jsMpStop", "Himawari_Audio1");
        run(300);
        // Stop resets the time the page shows to 0.
        assertEquals("javascript:Himawari_MpSetTime(\"Himawari_Audio1\", \"0\" )", shadowOf(page).getLastLoadedUrl());

        // none.mp3 is not in the book, so playing it brings up the error dialog.
        js(page, "jsMpPlay", "Himawari_Audio2", "file://" + cache() + "/none.mp3");
        run(500);
        assertEquals(app.getString(R.string.ActEpubView_9002), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void inBookAudioPausedWithItsButtonThenStoppedLetsTheNextChapterLoad() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        String mp3 = cache() + "/a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (int i = 0; i < 2; i++) { // play, then pause with the page's play/pause button
            js(pageView(reader), "jsMpPlay", "Himawari_Audio1", "file://" + mp3);
            run(500);
            Thread.sleep(1000); // a tick of the ticker (real time): the message the reader skips after a play
            run(100);
        }
        js(pageView(reader), "jsMpStop", "Himawari_Audio1");
        run(300);
        // After the audio has been paused and stopped, the next-chapter menu item must still load
        // the next chapter.
        shadowOf(reader).clickMenuItem(ActEpubViewBase.MENU_NEXT);
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertEquals("file://" + cache() + "/c2.xhtml", pageUrl);
    }

    @Test
    public void aVideoGoesToAnotherAppAfterItsThumbnailOrWarnsWithNone() throws Exception {
        book();
        ActEpubView reader = openBook(startApp(), 0);
        // The video link carries the file's path after the fixed marker.
        String mp4 = cache() + "/v.mp4", link = "http://hogehoge.video/+himawari++int+" + mp4;
        // The size, the duration and a frame at 1 000 000 µs, which is 1 s, let the reader make a
        // thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(mp4, 1000000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // With this check on, starting an activity that no app resolves fails. So the first tap
        // takes the warning path.
        shadowOf(app).checkActivities(true);
        click(pageView(reader), link);
        run(500);
        assertEquals(app.getString(R.string.ActEpubView_9001), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The thumbnail is written beside the video with .jpg appended, even when no player
        // exists.
        assertTrue(new File(mp4 + ".jpg").exists());

        // A player is registered for video/mp4 views of this file, so the second tap is handed to
        // it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(new File(mp4)), "video/mp4");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "Player";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, player);
        click(pageView(reader), link);
        run(300);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("video/mp4", sent.getType());
        assertEquals(view.getData(), sent.getData());
    }

    @Test
    public void aFixedLayoutBookIsZoomedToItsPagesAndTurnsThroughTheSpine() throws Exception {
        String vp = XH + "<head><title>P</title><meta name=\"viewport\" content=\"width=600, height=800\"/></head><body><p>";
        File f = epub("fix.epub", "Fixed", "Hana Sato", "OEBPS/c1.xhtml", vp + "Page one</p></body></html>", "OEBPS/c2.xhtml", vp + "Page two</p></body></html>");
        // Marks the book as pre-paginated and its first page as a right-hand spread page.
        rewrite(f, "OEBPS/content.opf", "</metadata>", "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>");
        rewrite(f, "OEBPS/content.opf", "\"c1\"/>", "\"c1\" properties=\"page-spread-right\"/>");
        // The German locale writes decimals with a comma. The check below needs a point in
        // minimum-scale, so the scale must not follow the default locale. The original locale is
        // restored whatever happens.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        ActEpubView reader;
        try {
            reader = openBook(startApp(), 0);
        } finally {
            Locale.setDefault(locale);
        }
        File dir = new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.epub/fix/OEBPS");
        // The reader writes a spread file for the first page into the book's cache folder.
        String spread = new String(Files.readAllBytes(new File(dir, "fix_spread1.xhtml").toPath()), StandardCharsets.UTF_8);
        assertTrue(spread, spread.matches("(?s).*minimum-scale=\\d+\\.\\d\\d,.*"));
        assertTrue(pageView(reader).getSettings().getBuiltInZoomControls());
        // The spread width is taken from the viewport's 600 px.
        assertEquals(600, (int) (Integer) field(reader, "mSpreadWidth"));

        // Pressing this button opens the next spine file in a new reader.
        reader.findViewById(R.id.Dialog_close_BT02).performClick();
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertTrue(pageUrl.endsWith("/c2.xhtml"));
    }

    /** A book whose first page holds links, an image, a noteref, audio and video; extra.xhtml is not in the spine. */
    private File book() throws Exception {
        // The aside n1 is the noteref's target. pic2.png is referenced only from extra.xhtml, so
        // it reaches the cache only when that page is opened.
        return epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml", XH + "<head><title>One</title></head><body>"
                + "<p><a href=\"c2.xhtml#s2\">next</a> <a href=\"extra.xhtml\">extra</a> <a href=\"http://example.com/\">web</a>"
                + " <a epub:type=\"noteref\" href=\"#n1\">1</a></p><p><img src=\"pic.png\" alt=\"p\"/></p>"
                + "<audio src=\"a.mp3\" controls=\"controls\"></audio><video src=\"v.mp4\" controls=\"controls\"></video>"
                + "<aside epub:type=\"footnote\" id=\"n1\"><p>The note text.</p></aside></body></html>",
                "OEBPS/extra.xhtml", XH + "<head><title>Extra</title></head><body><p><img src=\"pic2.png\" alt=\"q\"/></p></body></html>",
                "OEBPS/pic.png", "PNG1", "OEBPS/pic2.png", "PNG2", "OEBPS/a.mp3", "MP3", "OEBPS/v.mp4", "MP4");
    }

    private static void rewrite(File zip, String entry, String from, String to) throws Exception {
        // Mounts the zip as a file system and replaces every occurrence of from in one entry. The
        // null ClassLoader cast picks the Path overload, and the zip is written back when the file
        // system closes.
        try (FileSystem fs = FileSystems.newFileSystem(zip.toPath(), (ClassLoader) null)) {
            Path p = fs.getPath(entry);
            Files.write(p, new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
        }
    }

    private File cache() {
        // This is where the reader unpacks the book built by book().
        return new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.epub/sun/OEBPS");
    }

    /** A link tap in a page, as the WebView hands it to its client. */
    private static void click(WebView page, String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        run(300);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses until one of them declares a
        // field with that name.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** The list of the screen whose adapter is of the given class. */
    private static ListView list(View v, Class<?> adapter) {
        // A depth-first search: the first ListView whose adapter is an instance of the class is
        // returned, or null if there is none.
        if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i), adapter);
            if (l != null) return l;
        }
        return null;
    }

    /** Two fingers at 100 and fromGap+100, moved to toGap+100. */
    private static void pinch(View v, int fromGap, int toGap) {
        long t = SystemClock.uptimeMillis();
        // Three moves: two at the starting gap give a baseline, and the last is at the new gap.
        // With 100 and 300, the fingers go from 100 px to 300 px apart on each axis.
        for (int gap : new int[] {fromGap, fromGap, toGap}) {
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            pp[0].id = 0;
            pp[1].id = 1;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = pc[0].y = 100;
            pc[1].x = pc[1].y = 100 + gap;
            // Every event uses the same down time and event time, with two pointers and no meta
            // state.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
