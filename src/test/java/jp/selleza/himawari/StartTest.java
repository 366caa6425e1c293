/*
 * Drives the app under Robolectric through AppTestBase's mounted storage and helpers, covering
 * four paths. The first is the launcher start, which should create the database tables, the reader
 * stylesheet and the fonts folder, and list the one book written. The second is the splash screen,
 * which should move on only after a granted permission result. The third is font files added
 * between two starts. The fourth is EPUB files handed in by ACTION_VIEW intents, which are copied
 * into the books folder and opened, or refused with an alert when the file is not a zip.
 */
package jp.selleza.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: launcher, storage permission, fonts at start, and opening an EPUB from another app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensBookListWithTheBooks() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        ActEpubList list = startApp();

        SQLiteDatabase db = db();
        // A missing table would make rawQuery throw, so each SELECT only has to run; the cursor is
        // closed at once because its rows are not needed.
        for (String table : new String[] {"shelf_list", "shelf", "config", "fonts", "cache_epub", "fongpack"}) {
            db.rawQuery("SELECT * FROM " + table, null).close();
        }
        assertTrue(count(db, "config") > 0);
        assertTrue(count(db, "fonts") > 0);
        // External storage is the temporary folder set in mountStorage, so the app's own data
        // folder lands under it.
        File root = new File(tmp.getRoot(), "Android/data/jp.selleza.himawari");
        assertTrue(new File(root, "himawarireader.css").length() > 0);
        assertTrue(new File(books, "fonts").isDirectory());

        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // texts joins every TextView in the row, so the title and creator pass whichever child
        // views hold them.
        String texts = texts(rows.getChildAt(0));
        assertTrue(texts, texts.contains("Sunflower Days") && texts.contains("Hana Sato"));
    }

    @Test
    public void splashGoesOnOnlyWhenStorageIsAllowed() {
        Activity splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        run(200);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions are denied first; startedAny drains the queue of started activities, so
        // the later check sees only starts after the grant.
        splash.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        run(2000);
        assertFalse(startedAny(ActEpubList.class));

        grantStorage();
        splash.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        run(2000);
        assertTrue(startedAny(ActEpubList.class));
    }

    @Test
    public void fontsDroppedInTheFontsFolderJoinTheTableAtTheNextStart() throws Exception {
        startApp();
        File fonts = new File(books, "fonts");
        // Empty files are enough. Kaku has no XML and is expected under its file name without
        // ".ttf", while mincho.xml supplies the name "Fine Mincho".
        new File(fonts, "Kaku.ttf").createNewFile();
        new File(fonts, "mincho.ttf").createNewFile();
        try (FileWriter w = new FileWriter(new File(fonts, "mincho.xml"))) {
            w.write("<font><flg>21</flg><fontFile>mincho.ttf</fontFile><fontName>Fine Mincho</fontName><fontParam></fontParam></font>");
        }
        // A second launch runs the splash again, and the test expects it to add the new files to
        // the fonts table.
        startApp();
        List<String> names = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM fonts", null)) {
            while (c.moveToNext()) {
                // Every column of every row is collected as a string, so the names match without
                // depending on which column holds them.
                for (int i = 0; i < c.getColumnCount(); i++) names.add(c.getString(i));
            }
        }
        assertTrue(names.toString(), names.contains("Kaku") && names.contains("Fine Mincho"));
    }

    @Test
    public void epubFromAnotherAppIsCopiedAndOpened() throws Exception {
        grantStorage();
        File in = new File(tmp.newFolder("mail"), "moon.epub");
        // epub always writes into the books folder; moving the file out means books/moon.epub can
        // exist afterwards only if ActIntent copied it back.
        epub("moon.epub", "Moon River", "Ken Mori").renameTo(in);
        Robolectric.buildActivity(ActIntent.class, view(in)).setup();
        run(2000);
        assertTrue(new File(books, "moon.epub").exists());
        // The reader's intent is read without starting the reader, and its TITLE extra should
        // carry the book's dc:title.
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ActEpubView.class.getName(), reader.getComponent().getClassName());
        assertEquals("Moon River", reader.getStringExtra("TITLE"));

        // This is plain text under an .epub name. The expected alert message starts with the
        // ActIntent_9002 string, and no activity may start.
        File bad = tmp.newFile("notes.epub");
        new FileWriter(bad).append("not a zip").close();
        Robolectric.buildActivity(ActIntent.class, view(bad)).setup();
        run(500);
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.startsWith(app.getString(R.string.ActIntent_9002)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void epubWithAPlusInItsNameFromAnotherAppIsCopiedAndOpened() throws Exception {
        grantStorage();
        File in = new File(tmp.newFolder("mail"), "moon+sun.epub");
        epub("moon+sun.epub", "Moon and Sun", "Ken Mori").renameTo(in);
        // Read as a form value, the + would turn into a space and name a file that does not exist;
        // the copy must keep the exact name.
        Uri raw = Uri.parse("file://" + in.getPath()); // as some apps send it: the + left as is
        Robolectric.buildActivity(ActIntent.class, new Intent(Intent.ACTION_VIEW).setDataAndType(raw, "application/epub+zip")).setup();
        run(2000);
        assertTrue(new File(books, "moon+sun.epub").exists());
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ActEpubView.class.getName(), reader.getComponent().getClassName());
        assertEquals("Moon and Sun", reader.getStringExtra("TITLE"));
    }

    private Intent view(File f) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "application/epub+zip");
    }

    private boolean startedAny(Class<?> cls) {
        // Each call removes intents from the queue until it is empty or a match is found; intents
        // without a component are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
        }
        return false;
    }

    private static int count(SQLiteDatabase db, String table) {
        // count(*) always returns one row, even for an empty table, so moveToFirst needs no check.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * A TextView gives its text, a group gives each child's texts followed by a newline, and any
     * other view gives an empty string.
     */
    static String texts(android.view.View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }
}
