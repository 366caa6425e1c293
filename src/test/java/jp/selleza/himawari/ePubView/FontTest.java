/*
 * Drives the font screen ActSelectFont_Tab under Robolectric, opened either from the book list's
 * tool dialog or from the reader's popup menu. A font is chosen by tapping its row. back() then
 * checks that the screen finished and hands its result code to the screen that started it, after
 * which the tests read config rows and the CSS files in the app's external data folder.
 * openFontTab returns the controller, so tests can pause and resume the tab to make it show files
 * added meanwhile. The font and pack lists are the two ViewPager pages, and each is found through
 * its fragment tag.
 */
package jp.selleza.himawari.ePubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reading font, user fonts, the default fonts, font packs and the font list's help. */
@RunWith(RobolectricTestRunner.class)
public class FontTest extends AppTestBase {
    /**
     * The package name the store link and the pack app's activity name are built from, and the key
     * of its row in fongpack.
     */
    private static final String PACK = "jp.selleza.himawari.fontpack";

    @Test
    public void fontChosenFromTheBookListIsWrittenIntoTheFontCss() throws Exception {
        ActEpubList list = startApp();
        ActSelectFont_Tab tab = openFontTab(list).get();
        tapFont(fonts(tab), "serif");
        back(tab, list);
        // Config row 1030's paramstr is expected to hold the chosen family name.
        assertEquals("serif", configString(1030));
        assertTrue(css("himawarireader_font.css").contains("font-family: 'serif';"));
    }

    @Test
    public void fontChosenFromTheReadersPopupMenuSwapsThePageStyleSheets() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubView reader = openBook(startApp(), 0);
        tap(reader.findViewById(R.id.EpubView_IM001));
        run(100);
        tap(popup(R.id.EpubView_bt_setfont));
        ActSelectFont_Tab tab = follow(ActSelectFont_Tab.class);
        tapFont(fonts(tab), "serif");
        back(tab, reader);
        assertTrue(css("himawarireader_font.css").contains("font-family: 'serif';"));
        String root = new File(tmp.getRoot(), "Android/data/jp.selleza.himawari").getPath();
        // The reader should swap its font stylesheet by loading a javascript: URL into the page
        // view rather than reloading the page. The two spaces after the comma are part of the
        // expected text.
        assertEquals("javascript:Himawari_ChangeCSS(\"fontcss\",  \"" + root + "/himawarireader_font.css\")",
                shadowOf(pageView(reader)).getLastLoadedUrl());
    }

    @Test
    public void userFontsInTheFontsFolderShowWhenTheTabResumesAndCanBeChosen() throws Exception {
        ActEpubList list = startApp();
        ActivityController<ActSelectFont_Tab> c = openFontTab(list);
        File dir = new File(books, "fonts");
        new File(dir, "Kaku.ttf").createNewFile();
        new File(dir, "maru.ttf").createNewFile();
        try (FileWriter w = new FileWriter(new File(dir, "maru.xml"))) {
            w.write("<font><flg>20</flg><fontFile>maru.ttf</fontFile><fontName>Round Gothic</fontName>"
                    + "<fontParam>font-weight: bold;</fontParam></font>");
        }
        // Pausing and resuming the tab makes it list the files added after it opened.
        c.pause().resume();
        run(300);
        ListView fonts = fonts(c.get());
        assertTrue(position(fonts, "Kaku") >= 0);
        tapFont(fonts, "Round Gothic");
        back(c.get(), list);
        // The XML's name and the file's absolute path go into himawarireader.css, and its
        // fontParam goes into the rule in himawarireader_font.css.
        assertTrue(css("himawarireader.css").contains("font-family: 'Round Gothic'; src: url('" + dir + "/maru.ttf');"));
        assertTrue(css("himawarireader_font.css").contains("font-family: 'Round Gothic'; font-weight: bold;"));
    }

    @Test
    public void userFontWithParenthesesInItsNameCanBeChosen() throws Exception {
        ActEpubList list = startApp();
        ActivityController<ActSelectFont_Tab> c = openFontTab(list);
        File dir = new File(books, "fonts");
        new File(dir, "Maru(1).ttf").createNewFile();
        c.pause().resume();
        run(300);
        tapFont(fonts(c.get()), "Maru(1)");
        back(c.get(), list);
        // With parentheses in the file name, the family is expected as 'himawari-font', while src
        // keeps the file name unchanged.
        assertTrue(css("himawarireader.css").contains("font-family: 'himawari-font'; src: url('" + dir + "/Maru(1).ttf');"));
    }

    @Test
    public void eachDefaultFaceIsChosenFromTheStandardSetsButton() throws Exception {
        ActEpubList list = startApp();
        ActSelectFont_Tab tab = openFontTab(list).get();
        // The first row of the font list carries the button that opens the default fonts screen.
        tap(row(fonts(tab), 0).findViewById(R.id.menu_button));
        ActViewDefaultFont def = follow(ActViewDefaultFont.class);
        // The three arrays go together by index. For i = 0, the test taps row 1's config button,
        // picks monospace and expects config row 1031 to read monospace.
        int[] rows = {1, 3, 5};
        int[] ids = {1031, 1033, 1032};
        String[] picks = {"monospace", "serif", "sans-serif"};
        for (int i = 0; i < 3; i++) {
            tap(row(def.getListView(), rows[i]).findViewById(R.id.menu_config));
            ActSelectFont_Tab pick = follow(ActSelectFont_Tab.class);
            tapFont(fonts(pick), picks[i]);
            back(pick, def);
            assertEquals(picks[i], configString(ids[i]));
            // Each pick restarts the default fonts screen, so the next loop works on the new
            // instance that the app started.
            def = follow(ActViewDefaultFont.class);
        }
    }

    @Test
    public void fontsScreenTakesTapsAgainAfterTheDefaultFontsScreen() throws Exception {
        ActEpubList list = startApp();
        ActivityController<ActSelectFont_Tab> c = openFontTab(list);
        tap(row(fonts(c.get()), 0).findViewById(R.id.menu_button));
        // The tab is paused while the default fonts screen and its own font picker cover it, as it
        // would be on a device.
        c.pause();
        ActViewDefaultFont def = follow(ActViewDefaultFont.class);
        tap(row(def.getListView(), 1).findViewById(R.id.menu_config));
        ActSelectFont_Tab pick = follow(ActSelectFont_Tab.class);
        tapFont(fonts(pick), "monospace");
        back(pick, def);
        follow(ActViewDefaultFont.class).onBackPressed(); // the restarted default-fonts screen
        // After resuming, a tap on the tab must still store the choice in row 1030.
        c.resume();
        tapFont(fonts(c.get()), "serif");
        back(c.get(), list);
        assertEquals("serif", configString(1030));
    }

    @Test
    public void fontPackButtonGoesToTheStoreOrThePackAppWhoseResultIsStored() throws Exception {
        ActEpubList list = startApp();
        ActivityController<ActSelectFont_Tab> c = openFontTab(list);
        ListView packs = packs(c.get());
        // With no pack installed there is one row. Its button shows FragSelectFont_0001 and opens
        // the store page for PACK.
        assertEquals(1, packs.getAdapter().getCount());
        assertEquals(app.getString(R.string.FragSelectFont_0001), packButton(packs).getText().toString());
        tap(packButton(packs));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PACK, store.getDataString());

        PackageInfo pi = new PackageInfo();
        pi.packageName = PACK;
        // The version code 12 should be stored in the fongpack version column once the pack app
        // reports back.
        pi.versionCode = 12;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PACK;
        shadowOf(app.getPackageManager()).installPackage(pi);
        c.pause().resume();
        run(300);
        // Installed but not yet recorded, the button shows FragSelectFont_0003 and starts the
        // pack's Act_FontPack with PARAM "update".
        assertEquals(app.getString(R.string.FragSelectFont_0003), packButton(packs).getText().toString());
        tap(packButton(packs));
        Intent pack = shadowOf(app).getNextStartedActivity();
        assertEquals(PACK + ".Act_FontPack", pack.getComponent().getClassName());
        assertEquals("update", pack.getStringExtra("PARAM"));
        Files.write(new File(books, "fonts/fontpack.ttf").toPath(), new byte[] {1}); // what the pack app puts there
        // The result comes back with request code 10013 and no data, and the app is expected to
        // record the .ttf it finds in the fonts folder.
        shadowOf(c.get()).receiveResult(pack, 10013, null);
        try (Cursor q = db().rawQuery("SELECT version, fontfile FROM fongpack WHERE packageid = ?", new String[] {PACK})) {
            assertTrue(q.moveToFirst());
            assertEquals(12, q.getInt(0));
            assertEquals("fontpack.ttf", q.getString(1));
        }
        c.pause().resume();
        run(300);
        // Once recorded and the tab resumed, the button shows FragSelectFont_0002.
        assertEquals(app.getString(R.string.FragSelectFont_0002), packButton(packs).getText().toString());
    }

    @Test
    public void helpButtonShowsTheFontListHelpPage() throws Exception {
        ActSelectFont_Tab tab = openFontTab(startApp()).get();
        tap(tab.findViewById(R.id.btn_help));
        run(300);
        String page = app.getString(R.string.HELP_9001_001);
        WebView web = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Dialog_help_WV01);
        assertEquals("file:///android_asset/help/" + page, shadowOf(web).getLastLoadedUrl());
        // open throws if the help page named by the string resource is not among the assets, which
        // fails the test.
        app.getAssets().open("help/" + page).close();
    }

    /** The book list's tool menu, first item. */
    private ActivityController<ActSelectFont_Tab> openFontTab(ActEpubList list) {
        // The tool button opens a list dialog whose first item starts the font tab.
        tap(list.findViewById(R.id.btn_config));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActSelectFont_Tab.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume; the controller is returned so callers can pause and
        // resume the same instance.
        ActivityController<ActSelectFont_Tab> c = Robolectric.buildActivity(ActSelectFont_Tab.class, next).setup();
        run(300);
        return c;
    }

    private ListView fonts(ActSelectFont_Tab tab) {
        return tabList(tab, 0);
    }

    private ListView packs(ActSelectFont_Tab tab) {
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1);
        run(300);
        return tabList(tab, 1);
    }

    private static ListView tabList(ActSelectFont_Tab tab, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds a page's fragment without its adapter.
        Fragment f = tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return ((ListFragment) f).getListView();
    }

    /** Scrolls the row into view and returns it. */
    private static View row(ListView lv, int p) {
        lv.setSelection(p);
        run(100);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    private static int position(ListView lv, String name) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            // The font list's adapter items are DB_Fonts, matched on their display name.
            if (((DB_Fonts) lv.getAdapter().getItem(p)).getFontName().equals(name)) return p;
        }
        return -1;
    }

    private static void tapFont(ListView lv, String name) {
        int p = position(lv, name);
        // The position is also passed as the row id.
        lv.performItemClick(row(lv, p), p, p);
        run(300);
    }

    private static Button packButton(ListView packs) {
        return row(packs, 0).findViewById(R.id.menu_btn);
    }

    /** A user taps only what is shown. */
    private static void tap(View v) {
        assertTrue(v.isShown());
        v.performClick();
    }

    /** The child closed with a result, which goes back to the screen that started it. */
    private void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent stands in as the request, with the child's result code and no
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
        run(300);
    }

    private String configString(int id) {
        try (Cursor q = db().rawQuery("SELECT paramstr FROM config WHERE id = ?", new String[] {String.valueOf(id)})) {
            assertTrue(q.moveToFirst());
            return q.getString(0);
        }
    }

    private String css(String name) throws Exception {
        // The CSS files sit in the app's external data folder under the temporary storage root.
        return new String(Files.readAllBytes(new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/" + name).toPath()), "UTF-8");
    }
}
