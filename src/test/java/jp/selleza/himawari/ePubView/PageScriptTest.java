package jp.selleza.himawari.ePubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.manager.ActEpubList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page script (src/main/assets) in a real browser engine, on a page as the app writes and loads it. */
@RunWith(RobolectricTestRunner.class)
public class PageScriptTest extends AppTestBase {

    /** Stands in for the app's bridge: records each call into the page's title. */
    private static final String BRIDGE = "<script>var himawari_log = [];"
            + "function himawari_rec(name) { return function () { himawari_log.push(name + '(' + [].slice.call(arguments).join(',') + ')');"
            + " document.title = himawari_log.join(' '); }; }"
            + "window.himawari_function = {}; ['jsWritingMode', 'jsWindowData', 'jsUpdateButton', 'jsUseVerticalCSS', 'jsDisplayData']"
            + ".forEach(function (n) { himawari_function[n] = himawari_rec(n); });"
            + "window.addEventListener('load', function () { setTimeout(function () { %s; Himawari_GetWindowData();"
            + " himawari_rec('page')(window.scrollX, window.innerWidth, window.innerHeight); himawari_rec('scrollY')(window.scrollY); }, 100); });</script>";

    @Test
    public void scriptReportsTheWritingModeAndTurnsColumnPages() throws Exception {
        String log = chromium("", "vertical", "Himawari_ScrollX(1, 10)");
        Matcher m = Pattern.compile("jsWritingMode\\(horizontal,\\d+\\).*jsUpdateButton\\(\\) jsWindowData\\((\\d+),(\\d+)\\) page\\((\\d+),(\\d+),(\\d+)\\)").matcher(log);
        assertTrue(log, m.find());
        int width = Integer.parseInt(m.group(4));
        assertEquals(log, width + 10, Integer.parseInt(m.group(3))); // column page 1 starts one window width and a gap in
        assertEquals(m.group(5) + "," + m.group(4), m.group(1) + "," + m.group(2)); // innerHeight, innerWidth
    }

    @Test
    public void aVerticalColumnPageIsPagedDownward() throws Exception {
        String log = chromium("<style>html { writing-mode: vertical-rl; }</style>", "horizontal", "Himawari_ScrollY(1)");
        Matcher m = Pattern.compile("jsWritingMode\\(vertical,\\d+\\).* page\\(0,\\d+,(\\d+)\\) scrollY\\((\\d+)\\)").matcher(log);
        assertTrue(log, m.find());
        assertEquals(log, m.group(1), m.group(2)); // page 1 starts one window height down
    }

    /**
     * Opens a long chapter with the given head markup in page mode, the preload view reporting the given mode, and
     * runs the page the reader loads in Chromium (a portrait window), turning it with the given call; the bridge calls it made.
     */
    private String chromium(String head, String preload, String turn) throws Exception {
        File chromium = new File("/usr/bin/chromium");
        assertTrue("Debian's chromium is needed (apt-get install chromium)", chromium.canExecute());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("<p>It was a bright day and the sunflowers turned to the sun.</p>");
        epub("sun.epub", "Sunflower Days", "Hana Sato", "OEBPS/c1.xhtml",
                XH + "<head><title>One</title>" + head + "</head><body><h1>Chapter One</h1>" + text + "</body></html>");
        ActEpubList list = startApp();
        config(5030, 1118481); // page mode
        ActEpubView reader = openBook(list, 0, preload);

        // The page as the reader loads it (cache step + column style), its assets taken from the source tree
        String html = shadowOf(pageView(reader)).getLastLoadDataWithBaseURL().data
                .replace("file:///android_asset/", new File(System.getProperty("basedir"), "src/main/assets").toURI().toString())
                .replaceFirst("<head>", "<head>" + String.format(BRIDGE, turn));
        File page = tmp.newFile("page.html");
        Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));

        Process p = new ProcessBuilder(chromium.getPath(), "--headless", "--no-sandbox", "--disable-gpu",
                "--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
                "--user-data-dir=" + tmp.newFolder("chromium"), "--window-size=500,800", "--virtual-time-budget=3000",
                "--dump-dom", page.toURI().toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String dom = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));

        Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(dom);
        assertTrue(dom, title.find());
        return title.group(1);
    }
}
