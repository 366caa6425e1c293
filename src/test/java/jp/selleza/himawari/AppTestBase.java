package jp.selleza.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_ShelfList;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActEpubView;
import jp.selleza.himawari.ePubView.ExtEpubView;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** What the app's tests share: storage mounted on a temporary folder, the start from the launcher, small books. */
public abstract class AppTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    /** The books folder (Books/himawari on external storage). */
    protected File books;

    protected static final String XH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\""
            + " xmlns:epub=\"http://www.idpf.org/2007/ops\">";

    @Before
    public void mountStorage() throws Exception {
        // a new process: the app's singletons start afresh
        for (Class<?> c : new Class<?>[] {jp.selleza.AsagaoLib.ComGlobal.class, jp.selleza.AsagaoLib.EpubGlobal.class,
                jp.selleza.himawari.global.ViewGlobal.class, jp.selleza.himawari.global.ListGlobal.class,
                jp.selleza.himawari.global.FlagmentGlobal.class}) {
            java.lang.reflect.Constructor<?> make = c.getDeclaredConstructor();
            make.setAccessible(true);
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, make.newInstance());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        books = new File(tmp.getRoot(), "Books/himawari");
        books.mkdirs();
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for the given time, letting the app's background tasks finish beside it. */
    protected static void run(long millis) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // a task that never ends (a media ticker) is waited for no longer than this
            long end = System.currentTimeMillis() + 100;
            do {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The URL last loaded into the page view when pageLoaded began (scripts the app runs later come after it). */
    protected String pageUrl;

    /** Clicks a book row of the list, follows to the reader and does the host's part until the first page is shown. */
    protected ActEpubView openBook(ActEpubList list, int row) {
        return openBook(list, row, "vertical");
    }

    /** The same, for a book whose raw pages the preload view's script reports as mode ("horizontal": vertical text). */
    protected ActEpubView openBook(ActEpubList list, int row, String mode) {
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        ActEpubView reader = follow(ActEpubView.class);
        pageLoaded(reader, mode);
        return reader;
    }

    /** How many screens the page in the reading view fills, side by side in column pages: its script reports that width. */
    protected int screens = 1;

    /**
     * The host's part of a page load in a reader: once the app has loaded the hidden preload view, its page script
     * reports the writing mode; once the page is loaded into the reading view, the page-finished callback, the
     * script's jsWritingMode and the end of drawing (4007, which a real WebView's onDraw sends). The script reports
     * the raw page's mode for a raw page, and the other for a column page: horizontal text in columns overflows
     * sideways, vertical text in a column page flows downward (PageScriptTest shows both in Chromium).
     */
    protected void pageLoaded(ActEpubView reader) {
        pageLoaded(reader, "vertical");
    }

    /** The same, for a page whose raw layout the preload view's script reports as mode ("horizontal": vertical text). */
    protected void pageLoaded(ActEpubView reader, String mode) {
        WebView pre = reader.findViewById(R.id.webview);
        for (int t = 0; t < 100 && shadowOf(pre).getLastLoadedUrl() == null; t++) run(100);
        assertNotNull("no page in the preload view", shadowOf(pre).getLastLoadedUrl());
        if (shadowOf(pre).getJavascriptInterface("himawari_function") != null) {
            fit(pre);
            js(pre, "jsWritingMode", mode, "360");
        }
        run(300);
        WebView page = pageView(reader);
        assertNotNull("no page view", page);
        fit(page);
        pageUrl = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
        ShadowWebView.LoadDataWithBaseURL columns = shadowOf(page).getLastLoadDataWithBaseURL();
        if (columns != null && columns.data.contains("-webkit-columns")) mode = mode.equals("vertical") ? "horizontal" : "vertical";
        float css = page.getResources().getDisplayMetrics().scaledDensity;
        js(page, "jsWritingMode", mode, String.valueOf(Math.round(screens * (page.getWidth() / css + 10) - 10)));
        send(reader, 4007);
        run(300);
        fit(page);
    }

    /** A real WebView measures to its parent's size; Robolectric's stays 0 x 0, so the host lays it out so. */
    protected static void fit(View v) {
        View parent = (View) v.getParent();
        v.setRight(parent.getWidth()); // WebView.layout goes to the engine, which Robolectric lacks
        v.setBottom(parent.getHeight());
    }

    /** The view that shows the book's page (ExtEpubView), or null before the app adds it. */
    protected static WebView pageView(Activity act) {
        return find(act.getWindow().getDecorView(), ExtEpubView.class);
    }

    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Calls a method of a view's bridge object himawari_function with string arguments, as the page script does. */
    protected static void js(WebView view, String method, String... args) {
        Object bridge = shadowOf(view).getJavascriptInterface("himawari_function");
        assertNotNull("no bridge", bridge);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, (Object[]) args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("bridge has no " + method);
    }

    /** Posts a message code to an activity's handler (mHandler), as the app's views and tasks do. */
    protected static void send(Activity act, int code) {
        for (Class<?> c = act.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("mHandler");
                f.setAccessible(true);
                Message msg = new Message();
                msg.obj = code;
                ((Handler) f.get(act)).sendMessage(msg);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no mHandler");
    }

    /** A shown view in one of the app's popup windows, the newest first. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T popup(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = wm.getRootView(names[i]).findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        throw new AssertionError("no popup view " + id);
    }

    protected int config(int id) {
        return new UtilDatabase(app).sel_Config02(db(), id).getParamInt();
    }

    protected void config(int id, int value) {
        DB_Config c = new DB_Config();
        c.setId(id);
        c.setParamInt(value);
        new UtilDatabase(app).upd_Config01(db(), c);
    }

    /** Adds a shelf as the shelf screen does; its id. */
    protected long shelf(String name) {
        UtilDatabase u = new UtilDatabase(app);
        DB_ShelfList item = new DB_ShelfList();
        item.setShelfName(name);
        u.ins_ShelfList01(u.getWritableDatabase(), item);
        return u.sel_ShelfList02(u.getWritableDatabase(), name);
    }

    protected static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Taps a button of the reader's popup menu, which its title icon opens. */
    protected static void menu(Activity reader, int button) {
        reader.findViewById(R.id.EpubView_IM001).performClick();
        run(100);
        AppTestBase.<View>popup(button).performClick();
    }
}
