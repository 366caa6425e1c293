package jp.selleza.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the app's tests share: storage mounted on a temporary folder, the start from the launcher, small books. */
public abstract class AppTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    /** The books folder (Books/himawari on external storage). */
    protected File books;

    protected static final String XH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\""
            + " xmlns:epub=\"http://www.idpf.org/2007/ops\">";

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        books = new File(tmp.getRoot(), "Books/himawari");
        books.mkdirs();
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for the given time, letting background tasks run beside it. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the app last started, which must be of the given class. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, next).setup().get();
        run(500);
        return act;
    }

    /** Starts from the launcher with storage allowed, through the splash, to the book list. */
    protected ActEpubList startApp() {
        grantStorage();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ActSplash.class, launch).setup();
        run(2000);
        return follow(ActEpubList.class);
    }

    protected SQLiteDatabase db() {
        return new UtilDatabase(app).getReadableDatabase();
    }

    /** Writes a small EPUB 3 book: two chapters and a nav, with pages given as name, content pairs replacing them. */
    protected File epub(String name, String title, String creator, String... pages) throws Exception {
        File f = new File(books, name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            entry(z, "mimetype", "application/epub+zip");
            entry(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(z, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\""
                    + " unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:" + name
                    + "</dc:identifier><dc:title>" + title + "</dc:title><dc:creator>" + creator + "</dc:creator><dc:language>en</dc:language>"
                    + "<dc:date>2015-03-01</dc:date></metadata><manifest>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            entry(z, "OEBPS/nav.xhtml", XH + "<head><title>nav</title></head><body><nav epub:type=\"toc\"><ol>"
                    + "<li><a href=\"c1.xhtml\">Chapter One</a></li><li><a href=\"c2.xhtml\">Chapter Two</a></li></ol></nav></body></html>");
            String c1 = XH + "<head><title>One</title></head><body><h1>Chapter One</h1><p>It was a bright day.</p></body></html>";
            String c2 = XH + "<head><title>Two</title></head><body><h1>Chapter Two</h1><p>Night fell.</p></body></html>";
            for (int i = 0; i + 1 < pages.length; i += 2) {
                if (pages[i].equals("OEBPS/c1.xhtml")) c1 = pages[i + 1];
                else if (pages[i].equals("OEBPS/c2.xhtml")) c2 = pages[i + 1];
                else entry(z, pages[i], pages[i + 1]);
            }
            entry(z, "OEBPS/c1.xhtml", c1);
            entry(z, "OEBPS/c2.xhtml", c2);
        }
        return f;
    }

    private static void entry(ZipOutputStream z, String name, String text) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }
}
