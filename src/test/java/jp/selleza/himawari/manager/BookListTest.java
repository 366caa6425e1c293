/*
 * Exercises the book list activity and its tool menu under Robolectric. Tests place sample EPUB
 * files in the books folder and start the app. They then tap rows, the config button's dialog
 * items, the sort dialog or popup buttons, and check list rows, dialogs, popups, started
 * activities, database rows, shared globals and files on disk. The list field holds the current
 * ActEpubList and is reassigned whenever a test starts the app again, so the row, pane and menu
 * helpers act on the latest instance. The menu and sort helpers choose dialog items by position,
 * so their numbers follow the item order of those dialogs.
 */
package jp.selleza.himawari.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.HttpUtil;
import jp.selleza.himawari.ActAbout;
import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Shelf;
import jp.selleza.himawari.TableIO.DB_ShelfList;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.global.FlagmentGlobal;
import jp.selleza.himawari.global.ViewGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The book list (ActEpubList) and its tool menu, driven from the list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest extends AppTestBase {
    /**
     * The list activity under test; the helpers read it, and it is replaced each time a test
     * restarts the app.
     */
    private ActEpubList list;

    @Test
    public void listShowsBooksWithCoverOrTitledDummyAndTheEmptyText() throws Exception {
        coverBook("sea.epub");
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        list = startApp();
        // Gives the list time to extract covers and make the dummy covers before the files are
        // checked.
        run(1000);
        assertEquals(2, rows().getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.text_empty).getVisibility());
        File covers = new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.cover");
        // The book with a cover gets its JPEG extracted and no dummy file. The coverless book gets
        // the bundled dummy asset copied byte for byte as its _d.jpg.
        assertTrue(new File(covers, "sea.jpg").length() > 0);
        assertFalse(new File(covers, "sea_d.jpg").exists());
        try (InputStream in = app.getAssets().open("a003_dummy_cover.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(covers, "sun_d.jpg").toPath()));
        }
        View sun = rowTitled("Sunflower Days");
        // The creator text is the label string followed by the name.
        assertEquals(app.getString(R.string.ListEpubAdapter_0001) + "Hana Sato", text(sun, R.id.text_creator));
        assertEquals("Sunflower Days", text(sun, R.id.text_dummy_bookname));
        assertEquals(View.VISIBLE, sun.findViewById(R.id.text_dummy_bookname).getVisibility());
        // The title is drawn over the dummy cover only when the book has no cover of its own.
        assertEquals(View.GONE, rowTitled("Sea Tales").findViewById(R.id.text_dummy_bookname).getVisibility());

        // With both files gone, a fresh start shows no rows and makes the empty text visible.
        new File(books, "sea.epub").delete();
        new File(books, "sun.epub").delete();
        list = startApp();
        assertEquals(0, rows().getAdapter().getCount());
        TextView empty = list.findViewById(R.id.text_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith(app.getString(R.string.ActEpubList_9001)));
    }

    @Test
    public void sortDialogStoresTheOrderAndAppliesIt() throws Exception {
        epub("a.epub", "Apple Hill", "Bo Abe");
        epub("z.epub", "Zebra Road", "Al Zen");
        list = startApp();
        // Order 3 puts Zebra Road first and order 2 puts Apple Hill first. Each choice is stored
        // at once.
        sort(3);
        assertEquals(3, config(1060));
        assertEquals("Zebra Road", title(0));
        sort(2);
        assertEquals(2, config(1060));
        assertEquals("Apple Hill", title(0));
        list = startApp();
        sort(-1); // OK with the checked order untouched keeps it
        assertEquals(2, config(1060));
    }

    @Test
    public void deleteModeRemovesTheFileItsCoversAndItsRow() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        epub("moon.epub", "Moon Nights", "Kei Mori");
        list = startApp();
        run(1000);
        // The file name and title are read from the adapter first, so the checks do not depend on
        // the sort order.
        String file = ((ItemEpubList) rows().getAdapter().getItem(0)).getFName();
        String title = title(0);
        File dummy = new File(tmp.getRoot(), "Android/data/jp.selleza.himawari/cache/.cover/" + file.replace(".epub", "_d.jpg"));
        assertTrue(dummy.exists());
        // Item 1 turns on delete mode, after which a row tap asks for confirmation instead of
        // opening the book.
        menu(1);
        rows().performItemClick(rows().getChildAt(0), 0, 0);
        confirm(title + app.getString(R.string.Com_7001));
        assertEquals(title + app.getString(R.string.ActEpubList_0001), message());
        // Deleting removes the EPUB, its dummy cover, its cache row in the database and its row in
        // the list.
        assertFalse(new File(books, file).exists());
        assertFalse(dummy.exists());
        assertNull(new UtilDatabase(app).sel_cacheEpub01(db(), file));
        assertEquals(1, rows().getAdapter().getCount());
        // The one row left must be the other book.
        assertFalse(title.equals(title(0)));
    }

    @Test
    public void backupWritesShelfAndBookFiles() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        // shelf returns the new shelf's id, which is then used to link the book to that shelf.
        long sea = shelf("Sea");
        link(sea, "sun.epub");
        list = startApp();
        // Item 3 writes the backup files next to the books.
        menu(3);
        assertEquals(app.getString(R.string.ActEpubList_9009), message());
        String shelves = read(new File(books, "shelf.xml"));
        assertTrue(shelves, shelves.contains("<item><id>" + sea + "</id><shelfName>Sea</shelfName></item>"));
        // Only user shelves are written; the default BookShelf does not appear in the backup.
        assertFalse(shelves, shelves.contains("BookShelf"));
        assertTrue(read(new File(books, "books.xml")).contains("<item><id>" + sea + "</id><epubFile>sun.epub</epubFile></item>"));

        // A directory in place of shelf.xml makes the write fail, which must report the error
        // message instead of success.
        new File(books, "shelf.xml").delete();
        new File(books, "shelf.xml").mkdir();
        menu(3);
        assertEquals(app.getString(R.string.ActEpubList_9010), message());
    }

    @Test
    public void restoreRebuildsShelvesAndTheirBooksFromTheBackup() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        shelf("Old");
        list = startApp();
        assertEquals(1, rows().getAdapter().getCount());
        // Item 8 is restore. With no backup files present, it ends with the same message as a
        // failed restore.
        menu(8);
        confirm(app.getString(R.string.ActEpubList_7001));
        assertEquals(app.getString(R.string.ActEpubList_9012), message());

        write(new File(books, "shelf.xml"), "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Shelf version=\"1\">"
                + "<item><id>7</id><shelfName>Sea</shelfName></item></Shelf>");
        write(new File(books, "books.xml"), "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Books version=\"1\">"
                + "<item><id>7</id><epubFile>sun.epub</epubFile></item></Books>");
        menu(8);
        confirm(app.getString(R.string.ActEpubList_7001));
        // A readable backup asks a second question before it rebuilds the shelves, and the list is
        // then started again.
        confirm(app.getString(R.string.ActEpubList_9011));
        list = follow(ActEpubList.class);
        UtilDatabase u = new UtilDatabase(app);
        SQLiteDatabase db = u.getWritableDatabase();
        List<String> names = new ArrayList<>();
        for (DB_ShelfList s : u.sel_ShelfList01(db)) names.add(s.getShelfName());
        // The restored shelves replace the old ones: the default shelf plus Sea, with Old gone.
        assertEquals("[BookShelf, Sea]", names.toString());
        // The book is linked to the id that Sea received, not to the id 7 written in the backup.
        assertEquals(u.sel_ShelfList02(db, "Sea"), u.sel_shelf02(db, "sun.epub"));
        // The list that starts again after the restore shows no rows.
        assertEquals(0, rows().getAdapter().getCount());
    }

    @Test
    public void restoreFromAnUnreadableBackupKeepsTheShelves() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        long old = shelf("Old");
        link(old, "sun.epub");
        list = startApp();
        write(new File(books, "shelf.xml"), "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Shelf version=\"1\">"
                + "<item><id>7</id><shelfName>Sea</shelfName></item></Shelf>");
        write(new File(books, "books.xml/sun.xml"), "x"); // a folder: found, but can't be opened
        menu(8);
        confirm(app.getString(R.string.ActEpubList_7001));
        // An unreadable books.xml gives the same message as a missing backup.
        assertEquals(app.getString(R.string.ActEpubList_9012), message());
        UtilDatabase u = new UtilDatabase(app);
        SQLiteDatabase db = u.getWritableDatabase();
        // Nothing is changed: Old keeps its id and its book, and Sea is never created.
        assertEquals(old, u.sel_ShelfList02(db, "Old"));
        assertEquals(-1, u.sel_ShelfList02(db, "Sea"));
        assertEquals(old, u.sel_shelf02(db, "sun.epub"));
    }

    @Test
    public void supportedFunctionsListsVersionRenderingAndMedia() {
        list = startApp();
        // Item 9 opens the list of supported functions.
        menu(9);
        ActSupportFunctionList f = follow(ActSupportFunctionList.class);
        assertEquals(app.getString(R.string.ActSupportFunctionList_1004), ((TextView) f.findViewById(R.id.ViewConfig_TX1)).getText().toString());
        ListAdapter a = f.getListView().getAdapter();
        // The 14 entries include the OS release at 1, the rendering entry at 4 (enabled, with its
        // icon shown) and the media entry at 13.
        assertEquals(14, a.getCount());
        assertEquals(Build.VERSION.RELEASE, ((ItemSupportFunctionList) a.getItem(1)).getTitle());
        ItemSupportFunctionList font = (ItemSupportFunctionList) a.getItem(4);
        assertEquals(app.getResources().getStringArray(R.array.function_rendering)[1], font.getTitle());
        assertTrue(font.getEnabled());
        assertEquals(View.VISIBLE, a.getView(4, null, f.getListView()).findViewById(R.id.menu_image).getVisibility());
        assertEquals(app.getResources().getStringArray(R.array.function_media)[2], ((ItemSupportFunctionList) a.getItem(13)).getTitle());
    }

    @Test
    public void noticeAndTermsOpenInThePopup() throws Exception {
        list = startApp();
        // Item 5 shows the notice popup, which loads the asset named by a string resource.
        menu(5);
        PopupWindow note = shadowOf(app).getLatestPopupWindow();
        assertTrue(note.isShowing());
        assertEquals(app.getString(R.string.ActEpubList_1100), text(note.getContentView(), R.id.Dialog_note_TX01));
        String body;
        try (InputStream in = app.getAssets().open(app.getString(R.string.ActEpubList_1101))) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(loaded(note).contains(body));
        // Showing the notice stores the app's current versionCode as config row 10.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, config(10));
        note.getContentView().findViewById(R.id.Dialog_note_BT01).performClick();
        assertFalse(note.isShowing());

        // Item 6 reuses the same popup window for the terms, with its own title and text.
        menu(6);
        assertEquals(app.getString(R.string.License_0002), text(note.getContentView(), R.id.Dialog_note_TX01));
        assertTrue(note.isShowing());
        assertTrue(loaded(note).contains("Terms of use<br/>\n"));
    }

    @Test
    public void versionScreenShowsTheManifestVersionAndOpensSupport() throws Exception {
        list = startApp();
        // Item 7 opens the about screen, which shows the version name and code from the package
        // info.
        menu(7);
        ActAbout about = follow(ActAbout.class);
        android.content.pm.PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals("version " + pi.versionName, text(about.getWindow().getDecorView(), R.id.about_txt_ver));
        assertEquals("build(" + pi.versionCode + ")", text(about.getWindow().getDecorView(), R.id.about_txt_build));
        about.findViewById(R.id.button_support).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The support button starts an ACTION_VIEW intent with an http URL.
        assertEquals("http", web.getData().getScheme());
    }

    @Test
    public void settingsCheckboxesWriteTheirConfigRowsAtOnce() {
        list = startApp();
        menu(4);
        ActViewConfig c = follow(ActViewConfig.class);
        // Three parallel arrays give, for each box, the checkbox, its config row and the value
        // stored when it is checked.
        int[] boxes = {R.id.ConfigView_CB01, R.id.ConfigView_CB05, R.id.ConfigView_CB10, R.id.ConfigView_CB21, R.id.ConfigView_CB99};
        int[] ids = {5000, 5050, 5060, 8000, 100};
        int[] on = {1, 1, 0, 1, 16};
        for (int i = 0; i < boxes.length; i++) {
            android.widget.CheckBox box = c.findViewById(boxes[i]);
            box.performClick();
            // Example: when CB99 is checked, 16 is expected and 0 otherwise. CB10 is inverted:
            // checked expects 0 and unchecked expects 1. Each value must be written on the click,
            // with no separate save step.
            assertEquals("config " + ids[i], box.isChecked() ? on[i] : (on[i] == 0 ? 1 : 0), config(ids[i]));
        }
    }

    @Test
    public void helpShowsTheTwoPagesAndStoresDontShowAgain() throws Exception {
        list = startApp();
        // On the first start the help popup opens by itself.
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue("first-run help", help.isShowing());
        help.getContentView().findViewById(R.id.Dialog_help_BT01).performClick();
        run(100);
        assertFalse(help.isShowing());

        // The help button shows the same popup window again, starting on the first help page.
        list.findViewById(R.id.btn_help).performClick();
        run(100);
        assertTrue(help.isShowing());
        WebView page = help.getContentView().findViewById(R.id.Dialog_help_WV01);
        assertEquals("file:///android_asset/help/" + app.getString(R.string.HELP_9000_001), shadowOf(page).getLastLoadedUrl());
        // BT12 moves to the second page, which changes both the loaded asset and the title.
        help.getContentView().findViewById(R.id.Dialog_help_BT12).performClick();
        run(100);
        assertEquals("file:///android_asset/help/" + app.getString(R.string.HELP_9000_002), shadowOf(page).getLastLoadedUrl());
        assertEquals(app.getString(R.string.HELP_TITLE_9000_002), text(help.getContentView(), R.id.Dialog_check_TX01));
        // Opening each asset proves that the help pages named by the string resources exist.
        app.getAssets().open("help/" + app.getString(R.string.HELP_9000_001)).close();
        app.getAssets().open("help/" + app.getString(R.string.HELP_9000_002)).close();
        help.getContentView().findViewById(R.id.Dialog_close_CB01).performClick();
        // The don't-show-again box sets bit 0x10 of config row 9000; the other bits are not
        // checked.
        assertEquals(0x10, config(9000) & 0x10);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void landscapePaneShowsContentsAndPublicationAndOpensTheReader() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        list = startApp();
        // The landscape layout shows the side pane, so a row tap fills the pane instead of
        // starting the reader.
        assertEquals(View.VISIBLE, list.findViewById(R.id.EpubListFragment).getVisibility());
        rows().performItemClick(rows().getChildAt(0), 0, 0);
        run(200);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Sunflower Days", text(list.getWindow().getDecorView(), R.id.site_fragTxt));
        // With no saved place, the third button shows the start label.
        assertEquals(app.getString(R.string.ActEpubList_1007), text(list.getWindow().getDecorView(), R.id.site_fragBtn3));
        ListView toc = pane();
        assertEquals(2, toc.getAdapter().getCount());
        assertEquals(FlagmentGlobal.getInstance().getTOC().get(1).getTitle(), text(toc.getAdapter().getView(1, null, toc), R.id.contents_text));

        // the reader saved its place in chapter two: the pane marks it and offers to continue
        write(new File(ViewGlobal.getInstance().getCurrentDir(), "config.txt"),
                "<Reading><doc>" + FlagmentGlobal.getInstance().getTOC().get(1).getFile() + "</doc></Reading>");
        rows().performItemClick(rows().getChildAt(0), 0, 0);
        run(200);
        // With a saved place, the label changes, and only the contents row for that file is
        // marked.
        assertEquals(app.getString(R.string.ActEpubList_1008), text(list.getWindow().getDecorView(), R.id.site_fragBtn3));
        toc = pane();
        assertEquals(View.VISIBLE, toc.getAdapter().getView(1, null, toc).findViewById(R.id.contents_IM01).getVisibility());
        assertEquals(View.INVISIBLE, toc.getAdapter().getView(0, null, toc).findViewById(R.id.contents_IM01).getVisibility());

        // The second button swaps the pane to the publication details.
        list.findViewById(R.id.site_fragBtn2).performClick();
        run(200);
        ListView pub = pane();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pub.getAdapter().getCount(); i++) sb.append(text(pub.getAdapter().getView(i, null, pub), R.id.Biblio_TX01_Data)).append('|');
        // Each value is joined with a '|' after it, so a match must end at the field's end.
        assertTrue(sb.toString(), sb.toString().contains("Hana Sato|") && sb.toString().contains("2015-03-01|"));

        // The third button starts the reader without force start; picking a contents row starts it
        // with force start at that row's position.
        list.findViewById(R.id.site_fragBtn3).performClick();
        assertReader(false);
        list.findViewById(R.id.site_fragBtn1).performClick();
        run(200);
        pane().performItemClick(null, 1, 1);
        run(100);
        assertReader(true);
        assertEquals(1, FlagmentGlobal.getInstance().getPosition());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void landscapePaneShowsTheContentsOfEachBooksOwnKind() throws Exception {
        ncxBook("ledger.epub");
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        list = startApp();
        // Alternating between the books checks that the pane does not keep the contents of the
        // book shown before.
        for (String book : new String[] {"Ledger", "Sunflower Days", "Ledger"}) {
            // The row is picked by its title because the sort order is not fixed here.
            int row = title(0).equals(book) ? 0 : 1;
            rows().performItemClick(rows().getChildAt(row), row, row);
            run(200);
            List<String> toc = new ArrayList<>();
            for (int i = 0; i < pane().getAdapter().getCount(); i++) toc.add(text(pane().getAdapter().getView(i, null, pane()), R.id.contents_text));
            // The NCX book must show its navLabel texts, and the other book its own chapter
            // titles.
            assertEquals(book, book.equals("Ledger") ? "[Arrivals, Departures]" : "[Chapter One, Chapter Two]", toc.toString());
        }
    }

    @Test
    public void rowOpensTheReaderOrTellsTheFileIsGone() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        epub("moon.epub", "Moon Nights", "Kei Mori");
        list = startApp();
        // Found by title, because the row order is not fixed.
        int sun = title(0).equals("Sunflower Days") ? 0 : 1;
        rows().performItemClick(rows().getChildAt(sun), sun, sun);
        assertReader(false);
        ComGlobal gl = ComGlobal.getInstance();
        // A row tap fills the shared globals that the reader reads: message id, content root,
        // current file name, cache folder and list position.
        assertEquals(4001, gl.getMsgId());
        assertEquals("OEBPS/", gl.getContentRoot());
        assertEquals("sun.epub", ViewGlobal.getInstance().getCurrentName());
        assertEquals(gl.getRootDir() + gl.getEPubCacheDir() + "sun/OEBPS/", ViewGlobal.getInstance().getCurrentDir());
        assertEquals(0, ViewGlobal.getInstance().getCurrentListNo());

        // A row whose file has been deleted gives the not-found message and starts nothing.
        new File(books, "moon.epub").delete();
        rows().performItemClick(rows().getChildAt(1 - sun), 1 - sun, 1 - sun);
        assertEquals(app.getString(R.string.ActEpubList_9001), message());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadFromAWebLinkSavesTheBookOrTellsWhatWentWrong() throws Exception {
        // The book is built, read into memory and deleted, so only the download can bring it back.
        File made = epub("rain.epub", "Rain Songs", "Mio Aoki");
        byte[] book = Files.readAllBytes(made.toPath());
        made.delete();
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Compared against the exact Basic Authorization header.
            boolean loggedIn = ("Basic " + Base64.getEncoder().encodeToString("mio:secret".getBytes()))
                    .equals(ex.getRequestHeaders().getFirst("Authorization"));
            // A locked path without credentials gets 401 with a Basic challenge; a length of -1
            // means no body.
            if (path.startsWith("/locked/") && !loggedIn) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"books\"");
                ex.sendResponseHeaders(401, -1);
            } else if (path.endsWith("/rain.epub")) {
                // Any path ending in /rain.epub gets the full book; every other path gets 404.
                ex.sendResponseHeaders(200, book.length);
                ex.getResponseBody().write(book);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        srv.start();
        try {
            startApp();
            String base = "http://127.0.0.1:" + srv.getAddress().getPort();
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/books/rain.epub"));
            // The manifest must route an http ACTION_VIEW link to the list activity.
            assertEquals(ActEpubList.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // The class name is set so that Robolectric builds exactly the list activity with the
            // link intent.
            list = Robolectric.buildActivity(ActEpubList.class, view.setClassName(app, ActEpubList.class.getName())).setup().get();
            waitFor(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == 1);
            assertArrayEquals(book, Files.readAllBytes(new File(books, "rain.epub").toPath()));
            assertEquals("Rain Songs", title(0));
            HttpUtil http = new HttpUtil();
            // Two calls in a row must each return 1 and write identical bytes, so a repeat
            // download also works.
            for (String copy : new String[] {"copy1.epub", "copy2.epub"}) {
                assertEquals(1, http.FileDownload(base + "/books/rain.epub", tmp.getRoot().getPath(), copy));
                assertArrayEquals(book, Files.readAllBytes(new File(tmp.getRoot(), copy).toPath()));
            }

            // A missing file must give the download error and leave no partial file behind.
            launch(base + "/books/none.epub");
            waitFor(() -> app.getString(R.string.ActEpubList_9007).equals(message()));
            assertFalse(new File(books, "none.epub").exists());

            // Deleting the first copy means the wait below can pass only after the authenticated
            // download.
            new File(books, "rain.epub").delete();
            launch(base + "/locked/rain.epub");
            // The login dialog appears only after the server has answered 401.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Login_EditTextID) != null);
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) login.findViewById(R.id.Login_EditTextID)).setText("mio");
            ((EditText) login.findViewById(R.id.Login_EditTextPass)).setText("secret");
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> new File(books, "rain.epub").length() == book.length);
        } finally {
            // Stops the server even when an assertion has failed.
            srv.stop(0);
        }
    }

    private void launch(String url) {
        // The class name is set, as in the first launch, so the same activity handles the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(app, ActEpubList.class.getName());
        list = Robolectric.buildActivity(ActEpubList.class, view).setup().get();
    }

    private static void waitFor(BooleanSupplier cond) {
        // Polls up to 200 times with run(50) between checks, then fails if the condition still
        // does not hold.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) run(50);
        assertTrue("timed out", cond.getAsBoolean());
    }

    private void assertReader(boolean forceStart) {
        // The reader must be started for a result with request code 400.
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ActEpubView.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(400, next.requestCode);
        // Takes the app-level started-activity record, so a later check of the app's next started
        // activity does not see this one.
        shadowOf(app).getNextStartedActivity();
        assertEquals("Sunflower Days", next.intent.getStringExtra("TITLE"));
        assertEquals(400, ComGlobal.getInstance().getActId());
        // forceStart is set only when the reader is opened from a contents row.
        assertEquals(forceStart, ViewGlobal.getInstance().getForceStart());
    }

    private ListView pane() {
        // The side pane is the ListFragment that was added with the tag "himawari".
        return ((ListFragment) list.getFragmentManager().findFragmentByTag("himawari")).getListView();
    }

    private String loaded(PopupWindow note) {
        return shadowOf((WebView) note.getContentView().findViewById(R.id.Dialog_note_WV01)).getLastLoadDataWithBaseURL().data;
    }

    private ListView rows() {
        return list.findViewById(android.R.id.list);
    }

    private View rowTitled(String title) {
        // Searches only the row views that exist as children, and throws if none has the title.
        for (int i = 0; i < rows().getChildCount(); i++) {
            if (title.equals(text(rows().getChildAt(i), R.id.text_sitename))) return rows().getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private String title(int i) {
        return ((ItemEpubList) rows().getAdapter().getItem(i)).getTitle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        // Opens the tool dialog and clicks an item by its position, then lets the action run.
        list.findViewById(R.id.btn_config).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        run(300);
    }

    private void sort(int order) {
        list.findViewById(R.id.btn_sort).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A negative order leaves the checked item as it is before OK is pressed.
        if (order >= 0) shadowOf(d).clickOnItem(order);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
    }

    private static void confirm(String question) {
        // Checks the question text before it accepts, so an unexpected dialog fails here.
        assertEquals(question, message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog has been shown or the dialog has no message.
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? null : m.toString();
    }

    private void link(long shelf, String file) {
        DB_Shelf link = new DB_Shelf();
        link.setId(shelf);
        link.setEpubFile(file);
        // Adds a shelf row that links the book file to the shelf id.
        new UtilDatabase(app).ins_Shelf01(db(), link);
    }

    private static void write(File f, String text) throws Exception {
        // Parent folders are created first; this also makes a name such as books.xml become a
        // folder.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A book "Sea Tales" whose OPF, at the archive's root, names a JPEG cover. */
    private void coverBook(String name) throws Exception {
        // The cover is a 60 by 80 blank RGB image encoded as JPEG.
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", img);
        rootBook(name, "3.0", "Sea Tales", "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"cov\" href=\"cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/></manifest><spine><itemref idref=\"c1\"/>",
                "c1.xhtml", (XH + "<head><title>Sea</title></head><body><p>Waves.</p></body></html>").getBytes(StandardCharsets.UTF_8),
                "cover.jpg", img.toByteArray());
    }

    /** An EPUB 2 book "Ledger", its OPF at the archive's root, whose NCX titles are not its spine ids. */
    private void ncxBook(String name) throws Exception {
        // Each nav point's id is "n" plus the spine id, and its label differs from that id, so
        // only the NCX can supply the titles.
        String nav = "";
        for (String[] p : new String[][] {{"a", "Arrivals"}, {"b", "Departures"}}) {
            nav += "<navPoint id=\"n" + p[0] + "\"><navLabel><text>" + p[1] + "</text></navLabel><content src=\"" + p[0] + ".xhtml\"/></navPoint>";
        }
        byte[] page = (XH + "<head><title>L</title></head><body><p>Rows.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        rootBook(name, "2.0", "Ledger", "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/>",
                "toc.ncx", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                        + "<docTitle><text>Ledger</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes(StandardCharsets.UTF_8),
                "a.xhtml", page, "b.xhtml", page);
    }

    /** Writes a book whose OPF is at the archive's root: the manifest's items and spine, then name, bytes pairs. */
    private void rootBook(String name, String version, String title, String items, Object... entries) throws Exception {
        // mimetype is the first entry, and the container points to content.opf at the archive's
        // root.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(books, name)))) {
            put(z, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
            put(z, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
            // The items string closes the manifest and opens the spine; this template closes the
            // spine and the package.
            put(z, "content.opf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + version
                    + "\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:" + name
                    + "</dc:identifier><dc:title>" + title + "</dc:title><dc:creator>Umi Kai</dc:creator><dc:language>en</dc:language></metadata><manifest>"
                    + items + "</spine></package>").getBytes(StandardCharsets.UTF_8));
            // The entries are read in name and bytes pairs, so an odd count or a wrong type fails
            // here.
            for (int i = 0; i < entries.length; i += 2) put(z, (String) entries[i], (byte[]) entries[i + 1]);
        }
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws Exception {
        // Each entry is opened, written and closed before the next one starts.
        z.putNextEntry(new ZipEntry(name));
        z.write(data);
        z.closeEntry();
    }
}
