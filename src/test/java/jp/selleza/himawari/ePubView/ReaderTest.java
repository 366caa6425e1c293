/*
 * Drives the EPUB reader activity under Robolectric, starting from the book list. Each test builds
 * a sample book and opens it through the list. It then acts through buttons, menu items, touch
 * events, the back key or a configuration change, and checks the loaded page, the WebView
 * settings, the window and the values written to the config store and cache files. A step that
 * moves to another spine item produces a new reader instance. The test takes that instance up
 * again with follow and waits with pageLoaded before it reads any views. The nested shadow
 * supplies the layout measurements that a drawn WebView would report, which the rotation test
 * needs.
 */
package jp.selleza.himawari.ePubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.function.Consumer;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** The reader: open a book, turn pages, keep the place, text size, brightness, view settings, back key, rotation. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppTestBase {

    @Test
    public void openBookShowsItsFirstPage() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);

        // The first spine item is unpacked into the book's cache folder, and its file URL is what
        // the page recorded. The container that this test checks is hidden once reading starts.
        assertTrue(new File(cache(), "c1.xhtml").exists());
        assertEquals("file://" + cache() + "/c1.xhtml", pageUrl);
        assertEquals(View.GONE, reader.findViewById(R.id.EpubView_LL123).getVisibility());
    }

    @Test
    public void pagesTurnWithinTheFileThenToTheNextAndBack() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();
        config(5030, 1118481); // page mode
        ActEpubView reader = openBook(list, 0);
        WebView page = pageView(reader);
        // Page mode wraps the chapter in CSS multi-column styling, which is what lets the WebView
        // scroll sideways one column page at a time.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("-webkit-columns"));

        int w = page.getWidth() + 10; // a column page and the gap
        // Guards against a WebView that layout left at zero width; the page arithmetic below needs
        // a real width.
        assertTrue(w > 10);
        // Example: scrolling to 3 * w puts the view at the start of page index 3. The up button
        // should then ask the page script for the previous page, which gives ScrollX(2, 10): page
        // index 2 with the 10 px gap.
        page.scrollTo(3 * w, 0);
        reader.findViewById(R.id.bt_up).performClick();
        assertEquals("javascript:Himawari_ScrollX(2, 10)", shadowOf(page).getLastLoadedUrl());

        swipe(page, 300, 200); // past the end of the file: the next spine item
        // Lets the posted work that switches spine items run before the new reader instance is
        // taken.
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("Night fell."));

        // Going back one spine item restores the first file, identified by its text rather than
        // its URL.
        shadowOf(reader).clickMenuItem(ActEpubViewBase.MENU_PREV);
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("bright day"));
    }

    @Test
    public void thePlaceIsKeptWhenTheReaderIsLeft() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();
        ActEpubView reader = openBook(list, 0);
        reader.findViewById(R.id.Dialog_close_BT02).performClick(); // end of c1: on to c2
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader);
        // The vertical offset of 120 px is the place that must survive. onUserLeaveHint is the
        // trigger that writes config.txt here.
        pageView(reader).scrollTo(0, 120);
        reader.onUserLeaveHint();
        assertTrue(new File(cache(), "config.txt").exists());

        // Reopening the same row from the same list must restore both the spine item and the
        // scroll offset.
        reader = openBook(list, 0);
        assertEquals("file://" + cache() + "/c2.xhtml", pageUrl);
        assertEquals(120, pageView(reader).getScrollY());
    }

    @Test
    public void textSizeFollowsTheMenuAndPinchAndIsStored() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        WebSettings settings = pageView(reader).getSettings();
        for (int i = 0; i < 3; i++) shadowOf(reader).clickMenuItem(ActEpubViewBase.MENU_SIZEUP);
        // The size change is applied through posted work, so the looper runs before the WebView
        // setting is read.
        run(100);
        assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize()); // old mode stops at 5

        pinch(pageView(reader), 300, 300, 200); // fingers closing: one step smaller
        run(100);
        // A pinch with the fingers closing lowers the size by one step from the cap.
        assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
        reader.onUserLeaveHint();
        // Leaving the reader stores the size index, one below the cap after the single pinch step.
        assertEquals(4, config(1010));
    }

    @Test
    public void brightnessPopupSetsTheWindowAndStoresIt() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        // Opens the brightness popup from the reader's own popup menu.
        menu(reader, R.id.EpubView_bt_Brightness);
        run(100);
        popup(R.id.Dialog_brightness_CB01).performClick(); // auto off
        run(100);
        // Turning auto off starts the window at half brightness.
        assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001);
        SeekBar bar = popup(R.id.Dialog_brightness_SB01);
        bar.setProgress(30);
        // setProgress alone does not apply the value. The reader acts only when tracking stops, so
        // the listener is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001);
        // Example: progress 30 gives a window brightness of 0.3, and the stored value is one above
        // the progress, 31.
        assertEquals(31, config(5010));

        popup(R.id.Dialog_brightness_CB01).performClick(); // auto on
        run(100);
        assertEquals(-1, config(5010));
        // -1 is both the stored value and the window value. It is the platform's setting for
        // following the system brightness.
        assertEquals(-1f, reader.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void viewSettingsAreAppliedOnReturn() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        // The choices run inside the settings activity; viewSettings returns only after the result
        // has reached the reader.
        viewSettings(reader, settings -> {
            ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(1); // night
            run(100);
            settings.findViewById(R.id.ViewConfig_BT016).performClick(); // page mode
        });
        // The night theme is stored as 1, written into the shared CSS file as black and applied to
        // the reader's background. The page mode choice made in the same visit is stored and
        // applied as well.
        assertEquals(1, config(1020));
        assertTrue(read(new File(root(), "himawarireader_param.css")).contains("#000000"));
        assertEquals(ComHimawari.COLOR_BLACK, ((ColorDrawable) reader.findViewById(R.id.EpubView_LL12).getBackground()).getColor());
        assertEquals(1118481, config(5030));
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("-webkit-columns"));
    }

    @Test
    public void aThemeChosenAfterPageModeKeepsPageMode() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        // The order matters: page mode is chosen first, and the later theme choice must not undo
        // it.
        viewSettings(reader, settings -> {
            settings.findViewById(R.id.ViewConfig_BT016).performClick(); // page mode
            ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(3); // then sepia
        });
        assertTrue(read(new File(root(), "himawarireader_param.css")).contains("#E6E6C8"));
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("-webkit-columns"));
    }

    @Test
    public void backKeyAsksFirstAndYesKeepsThePlaceAndCloses() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();
        ActEpubView reader = openBook(list, 0);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(100);
        // The first back press only asks the question; the reader stays open.
        assertFalse(reader.isFinishing());
        assertEquals(app.getString(R.string.ActEpubView_7001), ((TextView) popup(R.id.Dialog_check_TX01)).getText().toString());
        popup(R.id.Dialog_close_CB01).performClick(); // don't ask again
        popup(R.id.Dialog_close_BT01).performClick(); // yes
        run(100);
        assertTrue(reader.isFinishing());
        assertTrue(new File(cache(), "config.txt").exists());
        // The don't-ask-again box is stored as 1, and closing also saves the reading place.
        assertEquals(1, config(5060));

        reader = openBook(list, 0);
        // With the question turned off, a single back press closes the reader at once.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(100);
        assertTrue(reader.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp", shadows = ReaderTest.ShadowDrawnPage.class)
    public void rotationLaysThePageOutAgainAtTheSamePlace() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();
        config(5030, 1118481); // page mode: the reader is made again for the new size
        screens = 3; // c1 fills three column pages
        ListView rows = list.findViewById(android.R.id.list);
        // The reader is built by hand with an ActivityController instead of openBook, so that the
        // configuration change can be applied to this same instance.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityController<ActEpubView> c = Robolectric.buildActivity(ActEpubView.class, shadowOf(app).getNextStartedActivity()).setup();
        pageLoaded(c.get());
        WebView page = pageView(c.get());
        // Scrolls to the start of page index 1, at one page width plus the gap.
        page.scrollTo(page.getWidth() + 10, 0); // the second page

        RuntimeEnvironment.setQualifiers("+land");
        // Switching to landscape makes the reader again, so the new instance is taken up and
        // waited on below.
        c.configurationChange(app.getResources().getConfiguration());
        ActEpubView reader = follow(ActEpubView.class);
        pageLoaded(reader);
        // The landscape page at index 1 is the one that holds the place saved in portrait.
        assertEquals(pageView(reader).getWidth() + 10, pageView(reader).getScrollX()); // the landscape page that holds the place
        View up = reader.findViewById(R.id.EpubView_RL122), down = reader.findViewById(R.id.Dialog_close_RL02);
        // The two side areas must not share one LayoutParams object; if they did, setting the
        // width of one would change the other.
        assertNotSame(up.getLayoutParams(), down.getLayoutParams());
        assertEquals(110, down.getLayoutParams().width);
    }

    @Test
    public void aVerticalPageDoesNotLeaveItsColumnLayoutToTheNext() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();
        config(5030, 1118481); // page mode
        ActEpubView reader = openBook(list, 0, "horizontal"); // c1 is vertical text
        // The "px auto;" rule belongs to the column layout used for vertical text.
        assertTrue(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("px auto;"));

        shadowOf(reader).clickMenuItem(ActEpubViewBase.MENU_NEXT);
        run(300);
        reader = follow(ActEpubView.class);
        pageLoaded(reader); // c2 is horizontal text
        // The next spine item is horizontal text, so the vertical column rule must not carry over
        // to it.
        assertFalse(shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data.contains("px auto;"));
    }

    /** Opens the view settings from the reader's popup menu, makes the choices there and goes back to the reader. */
    private void viewSettings(ActEpubView reader, Consumer<ActEpubViewConfig> choices) {
        menu(reader, R.id.EpubView_bt_setViewMode);
        // Keeps the request so that the result can be matched to it when it is handed back.
        Intent request = shadowOf(reader).peekNextStartedActivityForResult().intent;
        ActEpubViewConfig settings = follow(ActEpubViewConfig.class);
        choices.accept(settings);
        run(100);
        // The settings screen has set its result by now; finishing it lets the shadow report that
        // code.
        settings.finish();
        // Robolectric does not route the result between the two activities itself, so
        // receiveResult delivers the code to the reader with no data.
        shadowOf(reader).receiveResult(request, shadowOf(settings).getResultCode(), null);
        // Gives the reader time to apply the returned settings before the caller checks them.
        run(200);
    }

    /** A page that a real WebView has drawn: its content's height, and across it the width that its script reported. */
    @Implements(WebView.class)
    public static class ShadowDrawnPage extends ShadowWebView {
        /**
         * The WebView that this shadow stands behind, injected by Robolectric.
         */
        @RealObject private WebView page;

        @Implementation
        protected int getContentHeight() {
            // The content is as tall as the view, so a vertical layout fits exactly one screen.
            return page.getHeight();
        }

        @Implementation
        protected int computeHorizontalScrollRange() {
            // Returns whatever ViewGlobal holds at the moment of the call, so the range follows
            // the value the reader last stored there rather than a fixed number.
            return ViewGlobal.getInstance().getScale();
        }
    }

    private File cache() {
        // Fixed to the book named sun, which every test in this class opens.
        return new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.epub/sun/OEBPS");
    }

    private File root() {
        // The app's data folder, where the shared CSS parameter file is written.
        return new File(tmp.getRoot(), "Android/data/jp.selleza.himawari");
    }

    private static void swipe(View v, float fromX, float toX) {
        // One pointer at y = 100: down, a move to toX after 50 ms, then up at 100 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** Two fingers, the second at gap px from the first on both axes, moved apart or together in steps. */
    private static void pinch(View v, int... gaps) {
        // Every event reuses the same down time, so all the moves belong to one gesture.
        long t = SystemClock.uptimeMillis();
        // Only the first finger goes down; the move events that follow carry two pointers.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int gap : gaps) {
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            pp[0].id = 0;
            pp[1].id = 1;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = pc[0].y = 100;
            // Example: gaps of 300, 300 and 200 put the second finger at 400, 400 and then 300 on
            // both axes, so the fingers close and the text shrinks.
            pc[1].x = pc[1].y = 100 + gap;
            // pointerCount is 2, with the property and coordinate arrays built above, from the
            // touchscreen source.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }
}
