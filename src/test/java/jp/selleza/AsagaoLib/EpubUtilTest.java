/*
 * Builds small EPUB files in a temporary external storage folder and runs the library's EpubUtil
 * on them under Robolectric. setUp points storage at that folder, sets the ComGlobal singleton's
 * paths and display sizes, and writes two books. Each test then reads the container, metadata,
 * table of contents, bibliography, cover or cache output. ComGlobal is shared state:
 * getContainerInfo and getEpubMetadata set values such as the content root and the fixed-layout
 * flag, which later calls and assertions read, so the order of calls within a test matters.
 */
package jp.selleza.AsagaoLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.Item_FixedInfo;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfManifest;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfSpine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The library's jobs on two small books: sun.epub (EPUB 3, OPF in OEBPS/), moon.epub (EPUB 2, OPF at the root). */
@RunWith(RobolectricTestRunner.class)
public class EpubUtilTest {
	/**
	 * A fresh folder per test becomes the storage root, so books written by one test are not seen
	 * by another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ComGlobal gl;
	private EpubUtil eu;
	private String sunOpf;

	/**
	 * Shared XHTML prefix; it declares the epub namespace so the epub:type attributes in pages and
	 * nav documents resolve.
	 */
	private static final String XH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\""
			+ " xmlns:epub=\"http://www.idpf.org/2007/ops\">";

	@Before
	public void setUp() throws Exception {
		// Storage must point at the temporary folder before any book is written, since book()
		// writes under gl.getEPubDir().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		// as ComHimawari.SetGlobalParam, then the viewer's display size (ActEpubViewBase.onCreate)
		gl = ComGlobal.getInstance();
		gl.setSite("");
		gl.setParamPkgName("jp.selleza.himawari");
		gl.setParamEpubDir("/Books/himawari");
		gl.UpdateParam();
		gl.setCacheDir("/cache");
		gl.setRssCacheDir("/cache/.cover");
		gl.setCssFile("/himawarireader.css");
		gl.setDefaultFontCssFile("/himawarireader_font.css");
		gl.setDefaultParamCssFile("/himawarireader_param.css");
		gl.setVerticalFCssFile("/himawarireader_vertical.css");
		gl.setForceCssFile("/himawarireader_force.css");
		gl.setJSFile("himawari_common.js");
		// The secondary script is set only when column rendering is on; the cache test checks for
		// its link.
		if (gl.getFuncRendColumnMode()) gl.setSubJSFile("himawari_ics.js");
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Sizes are in scaled pixels: for example, 480 px at density 1.5 gives 320, and the width
		// then loses 30, giving 290.
		gl.setDpiH((int) (dm.heightPixels / dm.scaledDensity));
		gl.setDpiW((int) (dm.widthPixels / dm.scaledDensity) - 30);
		gl.setScaledDensity(dm.scaledDensity);
		gl.setDisplayW(dm.widthPixels);
		gl.setDisplayH(dm.heightPixels);

		// sun.epub has a nav document, a footnote, a creator refined by a role meta, pre-paginated
		// layout and two spine pages with left and right spreads; its OPF text is kept in sunOpf
		// for later tests.
		book("sun.epub", "OEBPS/content.opf",
				"OEBPS/content.opf", sunOpf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier>"
				+ "<dc:title>Sunflower Days</dc:title><dc:creator id=\"c1\">Hana Sato</dc:creator>"
				+ "<meta refines=\"#c1\" property=\"role\" scheme=\"marc:relators\">ill</meta>"
				+ "<dc:date>2014-05-01</dc:date><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
				+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"p1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"p2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
				+ "<item id=\"cov\" href=\"images/cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/></manifest>"
				+ "<spine><itemref idref=\"p1\" properties=\"page-spread-left\"/><itemref idref=\"p2\" properties=\"page-spread-right\"/></spine></package>",
				"OEBPS/nav.xhtml", XH + "<head><title>nav</title></head><body><nav epub:type=\"toc\"><ol>"
				+ "<li><a href=\"ch1.xhtml\">One <span>Sun</span></a></li><li><a href=\"ch2.xhtml#p\">Two</a></li></ol></nav></body></html>",
				"OEBPS/ch1.xhtml", XH + "<head><title>One</title><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head>"
				+ "<body><p>Sun<a epub:type=\"noteref\" href=\"#fn1\">*1</a></p><aside epub:type=\"footnote\" id=\"fn1\">"
				+ "Note &amp; <a href=\"http://example.org/\">link</a> body</aside></body></html>",
				"OEBPS/ch2.xhtml", XH + "<head><title>Two</title></head><body><p id=\"p\">Two</p></body></html>",
				"OEBPS/style.css", "p { font-family: serif; }",
				"OEBPS/images/cover.jpg", jpeg());
		// moon.epub has an NCX with one nested navPoint, and a cover named by a meta element
		// rather than a manifest property.
		book("moon.epub", "content.opf",
				"content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Moon</dc:title>"
				+ "<meta name=\"cover\" content=\"cov\"/></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"a\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"b\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"cov\" href=\"cover.jpg\" media-type=\"image/jpeg\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
				"toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><docTitle><text>Moon</text></docTitle><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>Chapter 1</text></navLabel><content src=\"c1.xhtml\"/>"
				+ "<navPoint id=\"n2\"><navLabel><text>Section 1.1</text></navLabel><content src=\"c1.xhtml#s1\"/></navPoint></navPoint>"
				+ "<navPoint id=\"n3\"><navLabel><text>Chapter 2</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>",
				"cover.jpg", jpeg());
		eu = new EpubUtil();
	}

	@Test
	public void readsContainerAndMetadata() {
		// getContainerInfo records the OPF path and its folder, with a trailing slash; the moon
		// assertions below show that an OPF at the root gives "".
		assertTrue(eu.getContainerInfo("sun.epub"));
		assertEquals("OEBPS/content.opf", gl.getContentOPF());
		assertEquals("OEBPS/", gl.getContentRoot());
		assertEquals("Sunflower Days", eu.getEpubMetadata("sun.epub"));
		assertEquals("Hana Sato", gl.getCreator());
		assertEquals("2014-05-01", gl.getPubDate());
		// The flag is 1 from rendition:layout pre-paginated; after moon, which has no such meta,
		// it is back to 0, so each metadata read sets it anew.
		assertEquals(1, gl.getFixedFlg());
		assertEquals("Moon", eu.getEpubMetadata("moon.epub"));
		assertEquals("", gl.getContentRoot());
		assertEquals(0, gl.getFixedFlg());
	}

	@Test
	public void makesTocFromNcxAndNav() throws Exception {
		// spine() sets up the container info for this book before makeTocList; the second spine
		// entry "b" has list number 1, so list numbers count spine positions from 0.
		assertEquals(1, spine("moon.epub").get(1).getListNo());
		ArrayList<Item_Contents> toc = eu.makeTocList(gl.getEPubDir() + "moon.epub");
		assertEquals(3, toc.size());
		assertEquals("Chapter 1", toc.get(0).getTitle());
		// The nested navPoint, one level down, is indented with one ideographic space (U+3000).
		assertEquals("\u3000Section 1.1", toc.get(1).getTitle());
		assertEquals("c1.xhtml#s1", toc.get(1).getFile());
		assertEquals("Chapter 2", toc.get(2).getTitle());
		// Chapter 2 points at c2.xhtml, the second spine page, hence list number 1.
		assertEquals(1, toc.get(2).getListNo());

		// Called again so that the container info in gl belongs to sun before its nav document is
		// read.
		spine("sun.epub");
		toc = eu.makeTocList(gl.getEPubDir() + "sun.epub");
		assertEquals(2, toc.size());
		// Text inside nested inline elements of a nav link is joined: "One " plus the span's "Sun"
		// gives "One Sun".
		assertEquals("One Sun", toc.get(0).getTitle());
		assertEquals("ch2.xhtml#p", toc.get(1).getFile());
		// The fragment #p stays in the file name, yet the list number still comes from ch2.xhtml's
		// spine position 1.
		assertEquals(1, toc.get(1).getListNo());
	}

	@Test
	public void biblioListShowsRelatorTerm() {
		// Rows with element id 110 hold the creator (meta flag 0) and its refining meta; the role
		// "ill" comes back as the relator term, prefixed by its scheme.
		ArrayList<DB_BiblioInfo> list = eu.makeBiblioList("sun.epub", app);
		String creator = null, role = null;
		for (DB_BiblioInfo row : list) {
			if (row.getElementId() != 110) continue;
			if (row.getMetaFlg() == 0) creator = row.getData(); else role = row.getData();
		}
		assertEquals("Hana Sato", creator);
		assertEquals("marc:relators:Illustrator", role);

		// After one row named "title" is inserted, chk_BiblioInfo01 finds that name and not
		// another.
		WorkDbUtil work = new WorkDbUtil(app);
		SQLiteDatabase db = work.getWritableDatabase();
		DB_BiblioInfo title = new DB_BiblioInfo();
		title.setElementName("title");
		work.ins_BiblioInfo01(db, title);
		assertTrue(work.chk_BiblioInfo01(db, "title"));
		assertFalse(work.chk_BiblioInfo01(db, "creator"));
		work.close();
	}

	@Test
	public void makesCoverThumbnailForOpfInFolderAndAtRoot() {
		// Each cover is written as name.jpg in the cover cache: sun's comes from
		// properties="cover-image", moon's from meta name="cover".
		for (String name : new String[] {"sun", "moon"}) {
			eu.getEpubMetadata(name + ".epub");
			assertEquals(name + ".jpg", eu.getCover(gl.getEPubDir() + "/" + name + ".epub"));
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the image size, without decoding the pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(gl.getRootDir() + gl.getRssCacheDir() + "/" + name + ".jpg", o);
			// The 60×200 source is scaled to a thumbnail 100 px high, give or take 1, so 200
			// becomes 100.
			assertEquals(100, o.outHeight, 1);
		}
	}

	@Test
	public void cacheHoldsXhtmlWithCssAndJsLinks() throws Exception {
		// Checks the links the cache adds to a page: the CSS files under the storage root with ids
		// maincss, fontcss and paramcss, the force CSS, and two scripts from the app's assets.
		String dir = decomp();
		String x = new String(Files.readAllBytes(new File(dir + "/OEBPS/ch1.xhtml").toPath()), StandardCharsets.UTF_8);
		String root = "file://" + gl.getRootDir();
		assertTrue(x.contains("href=\"" + root + "/himawarireader.css\" id=\"maincss\""));
		assertTrue(x.contains("src=\"file:///android_asset/himawari_common.js\""));
		assertTrue(x.contains("href=\"" + root + "/himawarireader_font.css\" id=\"fontcss\""));
		assertTrue(x.contains("href=\"" + root + "/himawarireader_param.css\" id=\"paramcss\""));
		assertTrue(x.contains("href=\"" + root + "/himawarireader_force.css\""));
		assertTrue(x.contains("src=\"file:///android_asset/himawari_ics.js\""));
		// a spread page of this fixed-layout book (setFixedInfo) gets a viewport as wide as the screen
		assertTrue(x.contains("content=\"width=" + gl.getDpiW() + "px\""));
		// The note reference "#fn1" is rewritten to the footnote: scheme.
		assertTrue(x.contains("href=\"footnote://#fn1\""));
		// Resources other than pages, such as the stylesheet, are copied into the cache too.
		assertTrue(new File(dir + "/OEBPS/style.css").exists());
	}

	@Test
	public void readsFootnoteText() throws Exception {
		String page = decomp() + "/OEBPS/ch1.xhtml";
		// The aside's inner markup comes back as is, entity and link kept; getFootNoteTitle
		// afterwards gives the text of the link that points to the note.
		assertEquals("Note &amp; <a href=\"http://example.org/\">link</a> body", eu.getFootNote(page, "#fn1"));
		assertEquals("*1", eu.getFootNoteTitle());
	}

	@Test
	public void cacheKeepsHeadBeforeViewportAndPageNameWithParentheses() throws Exception {
		// star.epub reuses sun's OPF with ch2 renamed to p(1).xhtml. Its ch1 has a head with a
		// charset, a title, a stylesheet and its own viewport meta.
		book("star.epub", "OEBPS/content.opf", "OEBPS/content.opf", sunOpf.replace("ch2.xhtml", "p(1).xhtml"),
				"OEBPS/ch1.xhtml", XH + "<head><meta charset=\"UTF-8\"/><title>Star</title><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/>"
				+ "<meta name=\"viewport\" content=\"width=600, height=800\"/></head><body><p>Star</p></body></html>",
				"OEBPS/p(1).xhtml", XH + "<head><title>P1</title></head><body><p>P1</p></body></html>",
				"OEBPS/style.css", "p { font-family: serif; }");
		String dir = decomp("star");
		String x = new String(Files.readAllBytes(new File(dir + "/OEBPS/ch1.xhtml").toPath()), StandardCharsets.UTF_8);
		// The page's own head content survives the added viewport; passing the page as the message
		// prints it on failure.
		assertTrue(x, x.contains("<title>Star</title>"));
		assertTrue(x, x.contains("style.css\""));
		// A file name with parentheses still becomes a file in the cache.
		assertTrue(new File(dir + "/OEBPS/p(1).xhtml").isFile());
	}

	@Test
	public void tocLandmarkBackmatterPointsToItsSpinePage() throws Exception {
		// rain.epub has sun's OPF but only a nav file, whose landmarks nav adds a backmatter entry
		// after the single toc entry.
		book("rain.epub", "OEBPS/content.opf", "OEBPS/content.opf", sunOpf,
				"OEBPS/nav.xhtml", XH + "<head><title>nav</title></head><body><nav epub:type=\"toc\"><ol>"
				+ "<li><a href=\"ch1.xhtml\">One</a></li></ol></nav><nav epub:type=\"landmarks\"><ol>"
				+ "<li><a epub:type=\"backmatter\" href=\"ch2.xhtml\">Notes</a></li></ol></nav></body></html>");
		spine("rain.epub");
		ArrayList<Item_Contents> toc = eu.makeTocList(gl.getEPubDir() + "rain.epub");
		// The backmatter landmark becomes the second entry and maps to ch2.xhtml at spine position
		// 1.
		assertEquals("ch2.xhtml", toc.get(1).getFile());
		assertEquals(1, toc.get(1).getListNo());
	}

	private String decomp() throws Exception {
		return decomp("sun");
	}

	/** As the viewer: metadata, then TaskMakeEpubCache's spine read, setFixedInfo and DecompEpub. */
	private String decomp(String name) throws Exception {
		// Metadata comes first so that gl holds this book's content root and fixed-layout flag
		// before the cache is built.
		eu.getEpubMetadata(name + ".epub");
		ArrayList<Item_FixedInfo> fixed = new ArrayList<Item_FixedInfo>();
		for (Item_Contents c : spine(name + ".epub")) {
			// Only spine items with a spread flag become fixed entries; both of sun's pages carry
			// one, hence two.
			if (c.getSpreadFlg() == 0) continue;
			Item_FixedInfo f = new Item_FixedInfo();
			f.setFile(c.getFile());
			f.setSpreadFlg(c.getSpreadFlg());
			f.setPageNo(c.getSpreadNo());
			fixed.add(f);
		}
		assertEquals(2, fixed.size());
		eu.setFixedInfo(fixed);
		eu.DecompEpub(gl.getEPubDir() + "/" + name + ".epub", app);
		// The cache folder for the book: the storage root, then the EPUB cache directory, then the
		// book name.
		return gl.getRootDir() + gl.getEPubCacheDir() + name;
	}

	/** The OPF's spine and manifest, read as TaskMakeEpubCache.getEpubMetadata reads them. */
	private ArrayList<Item_Contents> spine(String name) throws Exception {
		// Fixes gl.getContentOPF for this book, which names the zip entry read below.
		assertTrue(eu.getContainerInfo(name));
		eu.setZipName(gl.getEPubDir() + "/" + name);
		eu.setEntryName(gl.getContentOPF());
		byte[] opf = eu.unzipOnMemory(3);
		// The spine pass builds the item list in reading order and the manifest pass is handed
		// that list. Each pass reads its own stream over the same bytes, because a parse consumes
		// its stream.
		XmlAnalyzeOpfSpine s = new XmlAnalyzeOpfSpine(new ArrayList<Item_Contents>());
		s.parse(new ByteArrayInputStream(opf));
		XmlAnalyzeOpfManifest m = new XmlAnalyzeOpfManifest(s.getItemContents());
		m.parse(new ByteArrayInputStream(opf));
		return m.getItemContents();
	}

	/** Writes an EPUB into the books folder: mimetype, container.xml naming the OPF, then name/content pairs. */
	private void book(String name, String opf, Object... entries) throws Exception {
		// Creates the books folder under the temporary storage before the zip is opened.
		File f = new File(gl.getEPubDir(), name);
		f.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// mimetype goes first, then container.xml, whose rootfile names the given OPF path.
			put(z, "mimetype", "application/epub+zip");
			put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"" + opf + "\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// Entries are read in pairs: a name at each even index and its content at the next.
			for (int i = 0; i < entries.length; i += 2) put(z, (String) entries[i], entries[i + 1]);
		}
	}

	private static void put(ZipOutputStream z, String name, Object content) throws Exception {
		z.putNextEntry(new ZipEntry(name));
		// Content is either a byte array, as for images, or a String written as UTF-8.
		z.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
		z.closeEntry();
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 60×200 RGB JPEG serves as each cover; being taller than wide, it lets the
		// thumbnail test check scaling by height.
		ImageIO.write(new BufferedImage(60, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
