/*
 * Unpacks an EPUB archive into a per-book cache folder and rewrites its pages so the app's viewer
 * can show them. DecompEpub drives one pass: decompFiles handles every non-page entry (image sizes
 * into the work databases, CSS re-extracted and analysed, other files refreshed by date), then
 * analyzeCheckHtml extracts each XHTML/HTML page and runs AnalyzeEpub, then analyzeinfo.txt is
 * rewritten. The per-file dates in mAnalyzeInfo and the vertical-font flag mVerticalFontSet carry
 * state between these steps. The inherited ZipUtil methods work on one current archive and entry,
 * so setZipName and setEntryName must be called before unzip, time, length or getZipInputStream.
 * Other methods read container.xml and the OPF to find the content root and a cover thumbnail,
 * patch fixed-layout spread pages, and delegate library and table-of-contents work to SubEpubUtil.
 */
package jp.selleza.AsagaoLib.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.TableIO.DB_ImgInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.sub.SubEpubUtil;
import jp.selleza.AsagaoLib.util.sub.SubEpubUtil_AnalyzeCSS;
import jp.selleza.AsagaoLib.util.sub.SubEpubUtil_FixedSpreadPage;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeEpubCover;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeEpubDoc;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeSpreadDoc;
import jp.selleza.AsagaoLib.util.xml.XmlGetAnalizeInfo;
import jp.selleza.AsagaoLib.util.xml.XmlGetContainerInfo;
import jp.selleza.AsagaoLib.util.xml.XmlGetCoverFromOPF;
import jp.selleza.AsagaoLib.util.xml.XmlGetFootNote;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/*
 * ePubファイルに対する一連の操作を行うユーティリティクラス
 *
 * ZipUtilクラスを継承
 *
 */

public class EpubUtil extends ZipUtil {

    // 抽出処理スレッド
    private Thread mThread;
    // キャッシュファイル削除コントロールスレッド
    private ThreadEpubCache mThEpubCache;
    // アプリケーション内共通データ
    private static ComGlobal mGL;
    // アプリ動作時の共通処理ユーティリティ
    private SubEpubUtil mEpubUtilSub;
    /**
     * Text of the page being rewritten. AnalyzeEpub and AnalyzeCover fill it from disk, replace it
     * with the parser's edited output, splice tags into it, and then write it back over the same
     * file.
     */
    private String mEditXhtml;

    // -- デバッグ用フラグ
    //  内部データを無視して、分析処理を繰り返し行う
    public boolean mDebugMode = false;
    /**
     * When true, analyzeCheckCSS re-extracts and re-analyses every stylesheet, whatever the stored
     * dates say.
     */
    public boolean mDebugModeCSS = false;

    // -- 構造分析情報
    private ArrayList<Item_File> mAnalyzeInfo = null;

    // 固定レイアウトのspread情報
    private ArrayList<Item_FixedInfo> mFixedInfo = null;

    // -- 作業用
    private BitmapFactory.Options mBfOptions = null;

    // -- ePubファイル事前解析結果保存用DB
    private WorkDbUtil mWorkDb = null;

    // 縦書き字形対応情報
    // CSSの処理時に使用、解析中にfalseからtrueに変化する。
    private boolean mVerticalFontSet = false;
    // 縦書きCSSの更新を行ったか否かのフラグを保持
    // trueは、更新を行った状態となる。
    private boolean mResetCSSFlg = false;
    // 注釈用のタイトル保存用変数
    private String mFootNoteTitle = "";


//////////////////////////////////////////////////////////////////////////////
/*
 * CONS
 */
//////////////////////////////////////////////////////////////////////////////

    public EpubUtil() {
        // Both the archive name and the entry name start empty. Each public entry point that
        // touches the archive calls setZipName first.
        super("", "");
        // mGL is static, so every instance points at the same ComGlobal singleton. Content root,
        // OPF path, display sizes, rendering switches and the shared work-DB handles are all read
        // from or written to it.
        mGL = ComGlobal.getInstance();
        // Library-list, table-of-contents and image-page calls are forwarded to this helper, which
        // is given this instance.
        mEpubUtilSub = new SubEpubUtil(this);
    }

//////////////////////////////////////////////////////////////////////////////
/*
 * OPERATION
 */
//////////////////////////////////////////////////////////////////////////////

    public void setFixedInfo(ArrayList<Item_FixedInfo> initInfo) {
        // The list is stored by reference. analyzeCheckHtml looks up spread flags in it,
        // makePageSpreadHtml replaces it, and updatePageFixedHtml iterates it, so that method
        // needs it non-null.
        mFixedInfo = initInfo;
    }

    // 縦書き字形差し替えフラグの受け渡し
    public boolean getVerticalFontSet(){
        // Becomes true when CSS analysis finds vertical text. Nothing in this class resets it to
        // false, so it stays set for the rest of the instance's work.
        return mVerticalFontSet;
    }

    public boolean getResetCSSFlg(){
        // Only ever set to true here, by DecompEpub, when the stored vertical mode no longer
        // matches the current settings.
        return mResetCSSFlg;
    }

    public String getFootNoteTitle(){
        // Title taken from the last successful getFootNote parse. It stays "" until then.
        return mFootNoteTitle;
    }



    /**
     *
     * ePubファイルに依らない小ファイル抽出
     * （同一種類ファイルだけを抽出）
     *
     */
    public int getMisc(String epub, String fType){

        String FName = new String();
        String DirName = new String();
        // Return codes: 2 means no entry matched fType. 1 means the last matching entry was
        // extracted. -1 means a matching entry failed to extract, and the loop stops there.
        int rtncd = 2; // 対象不存在 or エラー

        // ePubファイル名（格納ディレクトリ）の作成
        super.setZipName(epub);
        String outputDir = epub;
        Pattern p = Pattern.compile("(.+?)/");
        Matcher m = p.matcher(outputDir);
        // The lazy "(.+?)/" pattern, applied with replaceAll, removes every leading directory. For
        // example, "/sdcard/books/a.epub" becomes "a.epub". Its prefix then names a subfolder of
        // the misc directory.
        outputDir = m.replaceAll("");
        outputDir = mGL.getRootDir() + mGL.getEPubMiscDir() + "/" + FileUtil.getPreffix(outputDir);

        // 抽出
        String[] z_list = super.list();
        for(int i=0; i<z_list.length; i++){

            FName = z_list[i];

            // find() accepts ".fType" anywhere after the first character, so the extension does
            // not have to end the entry name.
            Pattern pf = Pattern.compile("(.+?)[.]" + fType);
            Matcher mf = pf.matcher(FName);
            if(mf.find()){    // 小ファイルを発見！

                // Matches are flattened to their base name. All hits land directly in outputDir,
                // and same-named files from different folders overwrite each other.
                FName = Pattern.compile("(.+?)/").matcher(FName).replaceAll("");
                rtncd = -1;

                try{
                    // unzip works on ZipUtil's current entry, so the entry must be selected before
                    // it is called.
                    super.setEntryName(z_list[i]);
                    super.unzip(outputDir, FName);
                    rtncd = 1;
                } catch (ZipException e) {
                    // A failed extraction ends the scan with rtncd still -1.
                    break;
                } catch (IOException e) {
                    break;
                }

            }

        }

        return rtncd;
    }



    /**
     *
     * 抜き出し処理の別スレッド処理
     *
     */
    public void UnzipEpub(Handler h, String volpath, Item_UtilEpub work){

        // ThreadEpubDecomp takes a list, so the single work item is wrapped in one. The handler
        // and the volume path are passed straight through to it.
        ArrayList<Item_UtilEpub> data = new ArrayList<Item_UtilEpub>();
        data.add(work);

        // 抽出開始
        mThread = new ThreadEpubDecomp(h, volpath, data);
        // Returns at once and the work runs on the new thread. mThread is overwritten on each
        // call, and this method does not stop an earlier thread.
        mThread.start();

    }



    /**
     *
     * ePubファイルの抽出（サブスレッドから呼び出し）
     *
     */
    public void DecompEpub(String ePubFile, Context cont) throws ZipException, IOException {

        // analyzeupdateflg means the whole book must be re-analysed. analyzeflg collects the
        // result of the extraction pass and is then handed to the page pass.
        boolean analyzeupdateflg = false;
        boolean analyzeflg = false;
        String unzipfname1;
        String unzipdir2;
        String coverFile;
        // Selects this archive in ZipUtil. Every later setEntryName or unzip in decompFiles and
        // analyzeCheckHtml depends on it.
        super.setZipName(ePubFile);
        unzipfname1 = new String();
        unzipdir2 = new String();

        // 変数初期化
        mAnalyzeInfo = new ArrayList<Item_File>();    // html以外解析用

        // workDB接続準備
        mGL.mDbUtil = new WorkDbUtil(cont);
        // The helper and its writable database go into the shared global, and SetImgInfo writes
        // image rows through them. They must exist before decompFiles runs.
        mGL.mSqlDb = mGL.mDbUtil.getWritableDatabase();

        // 展開ディレクトリ作成
        int exindex = ePubFile.lastIndexOf(".");
        // The cache folder comes from the file name without extension. For example,
        // "/sdcard/books/a.epub" becomes "/sdcard/books/a", then "a", giving root + cache dir +
        // "a". The path must contain a dot, otherwise substring(0, -1) throws.
        String baseDirName = ePubFile.substring(0, exindex);
        Pattern p = Pattern.compile("(.+?)/");
        Matcher m = p.matcher(baseDirName);
        baseDirName = m.replaceAll("");
        String unzipdir1 = mGL.getRootDir() + mGL.getEPubCacheDir() + baseDirName;
        if (!FileUtil.ChkDir(unzipdir1)) {
            FileUtil.MakeDir(unzipdir1);
        }

        // ログファイル作成
        // キャッシュファイル整理日付確認
        unzipfname1 = unzipdir1 + "/.readlog";
        // .readlog is created if missing, or truncated when its age is a positive number of days.
        // Opening a FileOutputStream empties the file and refreshes its modification time, so it
        // is touched at most about once a day.
        File cfl = new File(unzipfname1);
        if (cfl.exists()) {
            String nowtime = ComUtil.SysDate();
            DateFormat output = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");
            File fl = new File(unzipfname1);
            Date date = new Date(fl.lastModified());
            int pasttime = ComUtil.DifferenceDay(output.format(date), nowtime);
            if (pasttime > 0) {
                FileOutputStream outFile = new FileOutputStream(unzipfname1);
                outFile.flush();
                outFile.close();
            }
        } else {
            FileOutputStream outFile = new FileOutputStream(unzipfname1);
            outFile.flush();
            outFile.close();
        }

        // ePubファイルの抽出
        File fl = new File(ePubFile);
        // A separate ZipFile is opened only to enumerate entries. Extraction itself still goes
        // through ZipUtil, and this handle is closed after the page pass.
        ZipFile zipFile = new ZipFile(fl);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        // html以外の解析情報ファイルから再解析の要不要判断
        unzipfname1 = unzipdir1 + "/analyzeinfo.txt";
        if (FileUtil.ChkFile(unzipfname1)) {
            File analyzefile = new File(unzipfname1);
            XmlGetAnalizeInfo xmlAnalize = new XmlGetAnalizeInfo();
            FileInputStream is = null;
            try {
                is = new FileInputStream(analyzefile);
                xmlAnalize.parse(is);
                // The version written below is 40. Any other stored value, or debug mode, forces a
                // full re-analysis.
                if(xmlAnalize.getAnalizeVer()!=40 || mDebugMode) analyzeupdateflg = true;

                // 解析時の縦書きモードと現在の縦書きモード判定
                // 解析モードが変わった時はtrue
                if (mGL.getFuncRendVerticalF()) {
                    // 厳密レイアウトでの縦書き
                    if (xmlAnalize.getHFRendMode() == true) {
                        // 解析時点では縦書き漢字埋め込み解析を行ったか
                        if (mGL.getFuncRendInsVFont() == false) {
                            analyzeupdateflg = true;    // 全体更新
                            mResetCSSFlg = true;    // 縦書きCSS更新
                        }
                    // 柔軟レイアウトでの縦書き
                    } else {
                        // 解析時点で縦書き漢字埋め込みを伴う解析を行ったか
                        if (mGL.getFuncRendInsVFont() == true) {
                            analyzeupdateflg = true;    // 全体更新
                            mResetCSSFlg = true;    // 縦書きCSS更新
                        }
                        if (xmlAnalize.getHFJBCompatible() == false) {
                            analyzeupdateflg = true;    // 全体更新
                            mResetCSSFlg = true;    // 縦書きCSS更新
                        }
                    }
                } else {
                    // android4.1
                    if (android.os.Build.VERSION.SDK_INT == 16){
                        // 解析時点で縦書きを行っていた
                        if (xmlAnalize.getHFRendMode() == true || xmlAnalize.getHFJBCompatible()) {
                            analyzeupdateflg = true;    // 全体更新
                            mResetCSSFlg = true;    // 縦書きCSS更新
                        }
                    }
                }

                // The stored src/date pairs become the baseline that analyzeCheckCSS and
                // analyzeCheckHtml compare entry times against.
                mAnalyzeInfo = xmlAnalize.getXhtmlInfo();
            } catch (IOException e) {
                e.printStackTrace();
                // A corrupt or unreadable info file forces a full re-analysis, and mAnalyzeInfo
                // stays the empty list.
                analyzeupdateflg = true;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                analyzeupdateflg = true;
            } finally {
                if (is != null) {
                    try { is.close(); } catch (IOException e) {}
                }
            }
        } else {
            analyzeupdateflg = true;
        }

        // 抽出作業（必要なファイルのみ、最新化されたファイルのみ抽出する）
        entries = zipFile.entries();
        // A fresh enumeration is needed because decompFiles consumes it. decompFiles returns true
        // when an image size changed, a stylesheet was redone, or analyzeupdateflg was already
        // set.
        analyzeflg = decompFiles(ePubFile, cont, entries ,analyzeupdateflg);
        // coverFile stays null, so the four-argument AnalyzeEpub always takes the normal page path
        // here and never AnalyzeCover.
        coverFile = null;
        if (analyzeupdateflg) {
            analyzeflg = true;
        }

        // 抽出後のHTML解析作業
        boolean htmlflg = analyzeCheckHtml(cont, unzipdir1, zipFile, analyzeflg, coverFile);
        zipFile.close();
        // When no page was analysed and nothing was forced, the existing analyzeinfo.txt is kept
        // unchanged.
        if (!htmlflg) return;

        // html以外の解析情報ファイルの最新化
        try {
            // Writes <Analyze><version>40</version><HFMode>n</HFMode> followed by one <doc src
            // date/> per recorded stylesheet or page. The version must equal the one checked
            // above, or every open triggers a full re-analysis.
            XmlSerializer xml = Xml.newSerializer();

            // ファイル作成
            unzipfname1 = unzipdir1 + "/analyzeinfo.txt";
            FileOutputStream outFile = new FileOutputStream(unzipfname1);
            xml.setOutput(outFile, "UTF-8");

            xml.startDocument("UTF-8", true);
            xml.startTag("", "Analyze");

            // Version
            xml.startTag("", "version");
            xml.text("40");
            xml.endTag("", "version");

            // 縦書き設定　厳密レイアウト or 柔軟レイアウト
            xml.startTag("", "HFMode");
            // HFMode records the layout the book was analysed for. It is 1 for strict vertical
            // with an inserted font, 2 for JB-compatible, and 0 otherwise. The checks near the top
            // of this method compare against this value on the next open.
            if (mGL.getFuncRendVerticalF() && mGL.getFuncRendInsVFont()) {
                // 厳密レイアウト
                xml.text("1");
            } else if (mGL.getJBCompatible()) {
                // JB
                xml.text("2");
            } else {
                // JB以外
                xml.text("0");
            }
            xml.endTag("", "HFMode");

            if (mAnalyzeInfo != null) {
                for (int i = 0; i < mAnalyzeInfo.size(); i++) {
                    Item_File item = mAnalyzeInfo.get(i);
                    xml.startTag("", "doc");
                    xml.attribute("", "src", item.getFileName());
                    // The date is the archive entry's time from when the file was extracted. It is
                    // compared with time() on later opens to detect changed entries.
                    xml.attribute("", "date", "" + item.getFileDate());
                    xml.endTag("", "doc");
                }
            }

            xml.endTag("", "Analyze");
            xml.endDocument();
            xml.flush();
            // Any serializer or I/O error is swallowed, so a failed write only costs a re-analysis
            // on the next open.
            outFile.close();
        } catch (Exception e) {
        }

    }

    /**
     *
     * ePubファイルの抽出 （エントリーから）
     *
     */
    private boolean decompFiles(String ePubFile, Context cont, Enumeration<? extends ZipEntry> entries, boolean updateflg) {
        String unzipfname1;
        String unzipfname2;
        unzipfname1 = new String();
        unzipfname2 = new String();
        String unzipdir2;
        ZipEntry ze;
        String fname;
        String[] element;
        String[] tempFName;
        String extension;
        String unzipdir1;
        boolean analyzeflg = false;

        // A forced update makes every stylesheet take the full extract-and-analyse path.
        if(updateflg) analyzeflg = true;

        // 抽出から除外する拡張子リスト（音声や動画は抽出しない）
        String[] exclude;
        // Audio, video and PDF entries are never extracted. The list is the same for .ibooks
        // archives.
        if(FileUtil.getSuffix(ePubFile).equals("ibooks")) {
            exclude = new String[]{"mp3", "m4a", "mp4", "m4v", "pdf"};
        } else {
            exclude = new String[]{"mp3", "m4a", "mp4", "m4v", "pdf"};
        }

        // 展開ディレクトリ作成
        int exindex = ePubFile.lastIndexOf(".");
        // The cache folder is derived exactly as in DecompEpub, so both methods agree on the
        // target directory.
        String baseDirName = ePubFile.substring(0, exindex);
        Pattern p = Pattern.compile("(.+?)/");
        Matcher m = p.matcher(baseDirName);
        baseDirName = m.replaceAll("");
        unzipdir1 = mGL.getRootDir() + mGL.getEPubCacheDir() + baseDirName;

        // 抽出ディレクトリの作成確認
        // 既にフォルダがある場合は最新化日付を設定しなおす
        if (!FileUtil.ChkDir(unzipdir1)) {
            FileUtil.MakeDir(unzipdir1);
        } else {
            // ディレクトリ更新日付を設定すれば
            // キャッシュ削除作業で削除対象にならなくなる
            File dir = new File(unzipdir1);
            // An existing folder gets a new modification time, which keeps it out of the age-based
            // cache cleanup.
            dir.setLastModified(System.currentTimeMillis());
        }

        // 抽出処理
        while (entries.hasMoreElements()) {

            // zip中のファイル情報取得
            ze = entries.nextElement();
            unzipfname1 = ze.getName();
            // Entries whose resolved path would leave the cache folder, for example "../x", are
            // skipped entirely.
            if (!isInsideDir(unzipdir1, unzipfname1)) continue;
            if (ze.isDirectory()) {
                File dir = new File(unzipdir1, unzipfname1);
                dir.mkdirs();
            } else {

                // 除外ファイル判定
                boolean unzipflg = true;
                for (int i = 0; i < exclude.length; i++) {
                    Pattern pf = Pattern.compile("(.+?)[.]" + exclude[i]);
                    Matcher mf = pf.matcher(unzipfname1);
                    if (mf.find()) {
                        unzipflg = false;
                        break;
                    }
                }

                if (unzipflg) {

                    p = Pattern.compile("(.+?)/");
                    m = p.matcher(unzipfname1);
                    // Base name and target folder are built from the entry path. For example,
                    // "OEBPS/images/p1.jpg" gives fname "p1.jpg" and unzipdir2
                    // "<cache>/OEBPS/images".
                    fname = m.replaceAll("");

                    // ファイル展開先ディレクトリの構築
                    unzipdir2 = unzipdir1;
                    tempFName = unzipfname1.split("/");
                    for (int i = 0; i < tempFName.length - 1; i++) {
                        unzipdir2 = unzipdir2 + "/" + tempFName[i];
                    }

                    // 拡張子の確認
                    setEntryName(unzipfname1);
                    // The extension is the text after the last dot. A name with no dot yields the
                    // whole name, and an empty array appears only when the name is made of dots.
                    element = fname.split("[.]");
                    if (element.length == 0) {
                        extension = "";
                    } else {
                        extension = element[element.length - 1];
                    }
                    // Images are not written to disk in this branch. Their pixel size is read from
                    // the archive stream into the work databases. Only a size mismatch with an
                    // existing file (where -1 from getFileSize is not counted as a mismatch) marks
                    // the book for re-analysis.
                    if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("gif")) {

                        // ビットマップのサイズを取得して、DBに登録
                        long unzipFileSize = FileUtil.getFileSize(unzipdir2 + "/" + fname);
                        SetImgInfo(cont, unzipdir2 + "/" + fname);
                        if (unzipFileSize != -1 && unzipFileSize != length()) {
                            analyzeflg = true;
                        }
                    } else if (extension.equals("css")) {

                        // CSSの解析を行い、縦書き解析と各種情報のバックアップを行う
                        analyzeflg = analyzeCheckCSS(cont, unzipdir1, fname, unzipdir2, analyzeflg);

                    } else if (extension.equals("xhtml") || extension.equals("html") || extension.equals("htm")) {

                        // xhtmlは別途解析用の処理で抽出を行うので、ここでは下記処理は飛ばす
                    } else {

                        // 画像以外のファイルの日付を検査して、抽出可否を決める。
                        if (FileUtil.GetFileDate(unzipdir2 + "/" + fname) != time()) {
                            try {
                                unzip(unzipdir2, fname);
                            } catch (Exception e) {
                            }
                        }

                    }
                }
            }
        }


        return analyzeflg;
    }

    /**
     *
     * エントリーの展開先が展開ディレクトリ内に収まるか判定
     *
     */
    private static boolean isInsideDir(String baseDir, String entryName) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, entryName).getCanonicalPath();
            // Appending the separator stops a sibling with a longer name passing the test. For
            // example, base "/c/book" does not accept "/c/book2/x".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the entry is treated as outside and skipped.
            return false;
        }
    }

    /**
     *
     * ePubファイルの抽出時のCSS解析 （エントリーから）
     *
     */
    private boolean analyzeCheckCSS(Context cont, String unzipdir1, String fname,  String unzipdir2, boolean analyzeflg) {

        File f;
        Item_File item;
        boolean analyzeupdateflg = false;

        // 解析情報が無い場合は新規解析
        if (mAnalyzeInfo == null) {
            // mAnalyzeInfo is null when the stored info file yielded no list. In that case every
            // stylesheet is analysed afresh.
            mAnalyzeInfo = new ArrayList<Item_File>();
            analyzeflg = true;
        }

        // ファイルの存在有無
        if (!FileUtil.ChkFile(unzipdir2 + "/" + fname)) analyzeflg = true;

        // Full path: extract the file, record its path and entry time, then run the CSS analysis,
        // which may set mVerticalFontSet.
        if (analyzeflg || mDebugModeCSS) {
            // 新規解析
            try {
                unzip(unzipdir2, fname);
            } catch (ZipException e) {
                e.printStackTrace();
                // On a failed extraction nothing is recorded and the incoming flag is returned
                // unchanged.
                return analyzeflg;
            } catch (IOException e) {
                e.printStackTrace();
                return analyzeflg;
            }
            // f.getPath() is the lookup key. It must match exactly the src strings written to
            // analyzeinfo.txt.
            f = new File(unzipdir2 + "/" + fname);
            item = new Item_File();
            item.setFileName(f.getPath());
            item.setFileDate(time());
            mAnalyzeInfo.add(item);
            // 文字の縦書き表示有無(フォントchk)
            analyzeCSS(unzipdir2 + "/" + fname, cont);
        } else {

            // 最新化有無の確認（ファイル同名チェック）
            f = new File(unzipdir2 + "/" + fname);
            // An existing stylesheet is refreshed only when its recorded date differs from the
            // entry time. A file on disk with no record is neither extracted nor analysed here.
            for (int j = 0; j < mAnalyzeInfo.size(); j++) {

                // 解析情報ファイルと同じファイルなので同じ名前のはず
                // (別の名前だと見つからない)
                item = mAnalyzeInfo.get(j);

                if (item.getFileName().equals(f.getPath())) {

                    // 同じファイル同士で日付が違っていたら
                    if (item.getFileDate() != time()) {
                        try {
                            unzip(unzipdir2, fname);
                        } catch (ZipException e) {
                            e.printStackTrace();
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                        analyzeupdateflg = true;
                        // 最新化
                        item.setFileDate(time());
                        mAnalyzeInfo.set(j, item);
                        // CSS解析(縦書き字形差替等)
                        analyzeCSS(unzipdir2 + "/" + fname, cont);
                    }
                    break;
                }

            }

        }

        // Returns true when the call was forced or this stylesheet was refreshed. DecompEpub then
        // carries the value into the page pass.
        return analyzeflg || analyzeupdateflg;
    }


    /**
     *
     * ePubファイルの抽出時のhtml解析 （エントリーから）
     *
     */
    private boolean analyzeCheckHtml(Context cont, String unzipdir1, ZipFile zipFile, boolean analyzeflg, String coverFile) {

        String unzipfname1;
        unzipfname1 = new String();
        ZipEntry ze;
        String fname;
        String[] element;
        String extension;
        String internaldir = "";
        Item_File item;
        Item_FixedInfo fixedInfo;

        // -- zip中のhtmlの解析
        boolean analyzeupdateflg = false;

        // Only the second enumeration is used; the result of the first call is discarded.
        zipFile.entries();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {

            ze = entries.nextElement();

            // ファイルの種別判定
            element = ze.getName().split("[.]");
            if (element.length < 1) continue;
            extension = element[element.length - 1];
            // Only .xhtml, .html and .htm entries are handled in this pass.
            if (!extension.equals("xhtml") && !extension.equals("html") && !extension.equals("htm")) continue;

            unzipfname1 = ze.getName();
            if (!isInsideDir(unzipdir1, unzipfname1)) continue;

            // ファイル名部分と一致させ、ディレクトリ完成パスの構築
            Pattern p = Pattern.compile("(.+?)/");
            Matcher m = p.matcher(unzipfname1);
            fname = m.replaceAll("");
            p = Pattern.compile(Pattern.quote(fname) + "$");
            m = p.matcher(unzipfname1);
            // The directory part is kept by removing the quoted base name from the end. For
            // example, "OEBPS/text/ch1.xhtml" gives fname "ch1.xhtml" and internaldir
            // "<cache>/OEBPS/text/". Quoting is needed because names contain dots.
            internaldir = unzipdir1 + "/" + m.replaceAll("");
            setEntryName(unzipfname1);

            // 解析の要不要判定
            if (mAnalyzeInfo == null) {
                mAnalyzeInfo = new ArrayList<Item_File>();
                analyzeflg = true;
            }

            // ファイルの存在有無
            if (!FileUtil.ChkFile(new String(internaldir + "/" + fname))) analyzeflg = true;

            // Full path: extract the page, look up its spread flag, rewrite it with AnalyzeEpub,
            // and record its path and entry time.
            if (analyzeflg || mDebugMode) {
                // 新規解析
                try {
                    unzip(internaldir, fname);
                } catch (ZipException e) {
                    e.printStackTrace();
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                // The spread flag defaults to 0. Here entries are matched by base name only, so
                // "x/p1.xhtml" in mFixedInfo matches "OEBPS/p/p1.xhtml".
                int spreadFlg = 0;
                if(mFixedInfo != null){
                    for (int i = 0; i < mFixedInfo.size(); i++) {
                        fixedInfo = mFixedInfo.get(i);
                        String[] f1 = fixedInfo.getFile().split("/");
                        String[] f2 = unzipfname1.split("/");
                        if (f1[f1.length - 1].equals(f2[f2.length - 1])) {
                            spreadFlg = fixedInfo.getSpreadFlg();
                            break;
                        }

                    }
                }

                // 埋め込み画像解析、img-tagの変更、javascript-tagの追加、サブ情報作成
                AnalyzeEpub(unzipdir1 + "/" + unzipfname1, cont, coverFile, spreadFlg);

                File f;

                // 解析情報ファイルの日付を更新
                f = new File(unzipdir1 + "/" + unzipfname1);
                item = new Item_File();
                item.setFileName(f.getPath());
                item.setFileDate(time());
                mAnalyzeInfo.add(item);
            } else {
                // 最新化有無の確認（ファイル同名チェック）
                boolean passFlg = false;
                // Looks for the page's record. An equal date skips the page. A different date
                // drops the stale record so a new one can be added below. A page with no record is
                // also re-extracted.
                for (int j = 0; j < mAnalyzeInfo.size(); j++) {

                    item = mAnalyzeInfo.get(j);

                    final File f = new File(unzipdir1 + "/" + unzipfname1);
                    if (item.getFileName().equals(f.getPath())) {

                        // 同じファイルの、同じ日付は解析する必要なし
                        if (item.getFileDate() == time()) {
                            passFlg = true;
                        } else {
                            // Removing inside the loop is harmless because the loop breaks
                            // immediately afterwards.
                            mAnalyzeInfo.remove(item);
                        }
                        break;

                    }

                }

                if (!passFlg) {

                    try {
                        unzip(internaldir, fname);
                    } catch (ZipException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    analyzeupdateflg = true;

                    int spreadFlg = 0;
                    if(mFixedInfo != null){
                        for (int i = 0; i < mFixedInfo.size(); i++) {
                            fixedInfo = mFixedInfo.get(i);
                            // In this path the spread entry must equal the full entry name, unlike
                            // the base-name match used for new analyses.
                            if (fixedInfo.getFile().equals(unzipfname1)) {
                                spreadFlg = fixedInfo.getSpreadFlg();
                                break;
                            }
                        }
                    }

                    // 埋め込み画像解析、img-tagの変更、javascript-tag,css-tagの追加、サブ情報作成
                    AnalyzeEpub(unzipdir1 + "/" + unzipfname1, cont, coverFile, spreadFlg);

                    File fl = new File(unzipdir1 + "/" + unzipfname1);
                    item = new Item_File();
                    item.setFileName(fl.getPath());
                    item.setFileDate(time());
                    mAnalyzeInfo.add(item);
                }

            }

        }
        // True when the page pass was forced or any page was re-analysed. DecompEpub then rewrites
        // analyzeinfo.txt.
        return analyzeflg || analyzeupdateflg;
    }


    /**
     *
     * カバーページ画像の展開
     *
     */
    public String getCover(String epub) {

        String coverfile;
        String coverpagefile;
        XmlGetCoverFromOPF getCover = new XmlGetCoverFromOPF();
        byte memFile[];
        String coverFileName = new String();
        String fname = new String();
        ByteArrayInputStream is;

        coverfile = null;

        super.setZipName(epub);

        // 展開先
        coverpagefile = mGL.getRootDir() + mGL.getRssCacheDir();

        // coverファイル場所を確認
        if (mGL.getContentRoot() == null || mGL.getContentOPF() == null) {
            if (!getContainerInfo(epub)) return null;
        }

        // OPF中のmeta-tagのcoverファイル名を取り出す準備
        super.setEntryName(mGL.getContentOPF());
        try {
            // Reads the OPF document into memory for the cover lookup. A null result or any
            // exception returns null.
            memFile = super.unzipOnMemory(3);
            if (memFile == null) return null;
        } catch (ZipException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        // 展開先ファイル名
        fname = epub;
        Pattern p = Pattern.compile("(.+?)/");
        Matcher m = p.matcher(fname);
        fname = m.replaceAll("");
        String[] tempDirs = (FileUtil.getPreffix(fname) + ".jpg").split("/");
        // The thumbnail takes the book's base name with a .jpg extension. For example,
        // "/x/Book.epub" gives "Book.jpg".
        fname = tempDirs[tempDirs.length - 1].toString();

        mEditXhtml = new String();
        // cover画像のファイル名を準備
        try {

            is = new ByteArrayInputStream(memFile);
            getCover.parse(is);

            // cover画像のファイル名を取得
            coverfile = getCover.getCoverFName();
            is.close();

        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // カバーが見つからないなら何もしない
        if (coverfile == null) return null;

        // zipファイル抽出
        boolean flg = false;
        try {
            // zipファイル名
            coverFileName = mGL.getContentRoot() + "/" + coverfile;

            // 二重のスラッシュと（OPFがルート直下の時の）先頭のスラッシュを除去
            p = Pattern.compile("//");
            m = p.matcher(coverFileName);
            // For example, root "OEBPS/" plus "images/c.jpg" becomes "OEBPS//images/c.jpg" and
            // then "OEBPS/images/c.jpg". An empty root gives "/images/c.jpg", and the leading
            // slash is removed.
            coverFileName = m.replaceAll("/").replaceFirst("^/", "");

            super.setEntryName(coverFileName);
            flg = super.unzip(coverpagefile, fname, 3);
        } catch (ZipException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        if (!flg) return null;

        // 画像サイズのサムネイル化
        if (!ComUtil.ResizeJpeg(coverpagefile, fname, 100.0)) {
            FileUtil.DelFile(coverpagefile + "/" + fname);
            fname = null;
        }

        return fname;
    }


    /**
     *
     * container.xmlを解析し、
     * 関連フォルダの確定を行う。
     *
     */
    public boolean getContainerInfo(String epub){

        String FName = new String();
        String DirName = new String();
        String containerfile;
        byte memFile[] = null;
        XmlGetContainerInfo getContainer = new XmlGetContainerInfo();
        ByteArrayInputStream is;

        // ePub格納ディレクトリの指定があればパスに付加する
        if (mGL.getEPubDir() == null) {
            super.setZipName(epub);
        } else {
            super.setZipName(mGL.getEPubDir() + "/" + epub);
        }
        // container.xml is always read from this fixed location, and it names the OPF package
        // file.
        super.setEntryName("META-INF/container.xml");

        try{
            memFile = super.unzipOnMemory(3);
            if(memFile == null) return false;
        } catch (ZipException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        try {

            is = new ByteArrayInputStream(memFile);
            getContainer.parse(is);
            containerfile = getContainer.getContentFile();
            is.close();

        } catch (XmlPullParserException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // contentファイルルート階層
        String[] tempRoot = containerfile.split("/");
        Pattern p = Pattern.compile( Pattern.quote(tempRoot[tempRoot.length - 1]) + "$" );
        Matcher m = p.matcher(containerfile);
        // The root is the OPF path minus its file name and keeps the trailing slash. For example,
        // "OEBPS/content.opf" gives "OEBPS/", and "content.opf" gives "". Both values are stored
        // in the shared global, where getCover and other callers read them.
        mGL.setContentRoot(m.replaceAll(""));
        mGL.setContentOPF(containerfile);

        return true;
    }


    /**
     * 蔵書一覧のメタ情報取得
     */
    public ArrayList<DB_BiblioInfo> makeBiblioList(String epubFile, Context cont) {

        // Delegates to the helper, which builds the bibliographic rows for this file.
        return mEpubUtilSub.makeBiblioList(epubFile, cont);

    }

    /**
     * 蔵書一覧のメタ情報取得
     */
    public ArrayList<DB_BiblioInfo> makeBiblioList(String epubFile, Context cont, boolean categorySortFlg) {

        // Same as the two-argument form, with the category-sort switch passed on.
        return mEpubUtilSub.makeBiblioList(epubFile, cont, categorySortFlg);

    }

    /**
     * epubファイルのメタデータを取得
     * @param epubFile
     * @return メタデータ
     */
    public String getEpubMetadata(String epubFile){
        // Delegates to the helper; this class does no processing of its own.
        return mEpubUtilSub.getEpubMetadata(epubFile);
    }


    /**
     *
     * ePubファイルの目次リストの作成
     *
     */
    public ArrayList<Item_Contents> makeTocList(String epubFile){

        // Versions below 3 use the OPF-based table of contents, all others the EPUB 3 form. The
        // version is read from the global, so it must already be set for this book.
        if(mGL.getEpubVer() < 3){
            // EPUB2
            return mEpubUtilSub.makeTocList_OPF2(epubFile);
        }else{
            // EPUB3
            return mEpubUtilSub.makeTocList_OCF3(epubFile);
        }
    }


    /**
     *
     * CSS情報の作成
     *
     */
    public void analyzeCSS(String filename, Context cont) {

        // A new helper is seeded with the current flag and its result is read back. The
        // vertical-font flag therefore accumulates across every stylesheet of the book.
        SubEpubUtil_AnalyzeCSS subUtil
                = new SubEpubUtil_AnalyzeCSS(mVerticalFontSet);

        subUtil.analyzeCSS(filename, cont);

        mVerticalFontSet = subUtil.getVerticalFontSet();
    }


    /**
     *
     * CSSの解析から発見された、縦書きに不向きな文字をユニコードを縦書き字形に誘導する
     *
     */
    public String EditCss(String xhtmlDoc) {

        SubEpubUtil_AnalyzeCSS subUtil
                = new SubEpubUtil_AnalyzeCSS(mVerticalFontSet);

        // Uses the same seed-and-read-back pattern as analyzeCSS, so the flag can be raised while
        // rewriting as well.
        String editCSS = subUtil.EditCss(xhtmlDoc);

        mVerticalFontSet = subUtil.getVerticalFontSet();

        return editCSS;

    }


    /**
     *
     * 目次リストの項目の取得
     *
     */
    public int getTocListItem(String epubFile){

        // Delegates entirely to the helper.
        return mEpubUtilSub.getTocListItem(epubFile);
    }


    /**
     * イメージ画像ページのhtmlの作成
     *
     */
    public void makeImagePage(String entlyPath,
                              String epubFile, String itemFile,
                              String ext, boolean scroll) {

        // Delegates entirely to the helper, passing all arguments through unchanged.
        mEpubUtilSub.makeImagePage(entlyPath, epubFile, itemFile, ext, scroll);

    }


    /**
     * イメージ画像ページの確認（デバッグ時は常にtrue）
     */
    public boolean checkImagePage(String htmlFile) {

        // Debug mode forces true.
        return mDebugMode ? true : mEpubUtilSub.checkImagePage(htmlFile);

    }


    /**
     * 固定長文書の見開きページhtmlの作成
     */
    public void makePageSpreadHtml(Activity cont, String ePubFile, String baseDir, int pageDirection)
            throws ZipException, IOException {

        SubEpubUtil_FixedSpreadPage subUtil = new SubEpubUtil_FixedSpreadPage(mDebugMode);
        // The current spread list goes in, and the helper's result replaces it for later page
        // analysis and updatePageFixedHtml.
        mFixedInfo = subUtil.makePageSpreadHtml(cont, ePubFile, baseDir, pageDirection, mFixedInfo);

    }



    /**
     *
     * イメージのサイズ情報をDBに書き込む処理
     *
     */
    private void SetImgInfo(Context cont, String imgFile) {

        // One Options object is created lazily and reused for every image of the session.
        if (mBfOptions == null) {
            try {
                mBfOptions = new BitmapFactory.Options();
            } catch (Exception e) {
                return;
            }
        }

        if (mWorkDb == null) {
            // This class keeps its own helper. AnalyzeEpub also passes mWorkDb to the page parser,
            // and mWorkDb is only created here.
            mWorkDb = new WorkDbUtil(cont);
        }

        // 高精細イメージの読み込み防止
        mBfOptions.inJustDecodeBounds = true;

        // DBとの接続
        SQLiteDatabase sqldb = mWorkDb.getWritableDatabase();
        DB_ImgInfo item = new DB_ImgInfo();

        try {
            // Reads from ZipUtil's current entry, so the caller must select the image entry first,
            // as decompFiles does.
            InputStream bitmapIS = super.getZipInputStream();
            BitmapFactory.decodeStream(bitmapIS, null, mBfOptions);
        } catch (Exception e) {
            // If decoding fails, no row is written.
            return;
        }

        item.setFileName(imgFile);
        item.setHeight(mBfOptions.outHeight);
        item.setWidth(mBfOptions.outWidth);

        // DBへの登録作業
        mWorkDb.ins_ImgInfo01(sqldb, item);
        // The same row also goes to the global database that DecompEpub opens. Calling this method
        // before DecompEpub has set mGL.mDbUtil would fail.
        mGL.mDbUtil.ins_ImgInfo01(mGL.mSqlDb, item);

    }


    /**
     *
     * ePubファイル本文中のイメージ画像リストの作成
     *
     */
    private void MakeEpubImageList(ArrayList<String> imgList, String fileName) {

        // Writes "<page>.list" beside the page as <Image><File>path</File>...</Image>. A null list
        // writes nothing, and write errors are swallowed.
        if (imgList != null) {
            XmlSerializer xml = Xml.newSerializer();
            try {
                FileOutputStream outFile = new FileOutputStream(fileName + ".list");
                xml.setOutput(outFile, "UTF-8");
                xml.startDocument("UTF-8", true);
                xml.startTag("", "Image");
                for (int i = 0; i < imgList.size(); i++) {
                    xml.startTag("", "File");
                    xml.text(imgList.get(i));
                    xml.endTag("", "File");
                }
                xml.endTag("", "Image");
                xml.endDocument();
                xml.flush();
                outFile.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     *
     * 固定サイズ文書（spread状態の）サイズ幅取得
     *
     */
    public int getSpreadPageWidth(String spreadPageF){

        int viewportW;

        XmlAnalyzeSpreadDoc spreadParse
                = new XmlAnalyzeSpreadDoc();

        // 返り値（初期値は画面幅）
        viewportW = mGL.getDisplayW();

        // ファイルの読み込み
        try {

            FileInputStream is = new FileInputStream(spreadPageF);
            spreadParse.parse(is);
            viewportW = spreadParse.getWidth();
            is.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        return viewportW;

    }

    /**
     *
     * 固定サイズ文書（spread状態の）サイズ高さ取得
     *
     */
    public int getSpreadPageHeight(String spreadPageF){

        int viewportH;

        XmlAnalyzeSpreadDoc spreadParse
                = new XmlAnalyzeSpreadDoc();

        // 返り値（初期値は画面高さ）
        viewportH = mGL.getDisplayH();

        // ファイルの読み込み
        try {

            FileInputStream is = new FileInputStream(spreadPageF);
            spreadParse.parse(is);
            viewportH = spreadParse.getHeight();
            is.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        return viewportH;

    }


    /**
     *
     * 固定長文書チェック
     *
     */
    public static boolean checkFixed(int layOut, int pageIntervalType){

        // 可動長文書の場合
        if(layOut == 0) {
            if (pageIntervalType == 0) return false;
            return true;
        }

        // 固定長文書
        if((0x10000 & pageIntervalType) > 0) return false;
        if(pageIntervalType == 0) return false;

        return true;
    }


    /**
     *
     * 固定長文書のpage毎htmlデータのtable-cellの差し替え
     *
     */
    public void updatePageFixedHtml(Activity cont, String ePubFile, String baseDir, int pageDirection) throws ZipException, IOException {

        String xhtmlDoc;
        boolean makeFlg = true;
        int widthValue;
        int heightValue;

        int exindex;
        String baseName;
        String analyzefname;
        File analyzefile;
        XmlGetAnalizeInfo xmlAnalize;
        Item_FixedInfo item;

        // tablecell変更済み判定
        exindex = ePubFile.lastIndexOf(".");
        baseName = ePubFile.substring(0, exindex);
        Pattern p = Pattern.compile("(.+?)/");
        Matcher m = p.matcher(baseName);
        baseName = m.replaceAll("");

        // A fixedSpreadInfo.txt with version 40 in baseDir means the pages were already patched,
        // unless debug mode is on. Unreadable markers leave makeFlg true.
        analyzefname = baseDir + "/fixedSpreadInfo.txt";
        if (FileUtil.ChkFile(analyzefname) && mDebugMode == false) {

            analyzefile = new File(analyzefname);
            xmlAnalize = new XmlGetAnalizeInfo();

            try {
                FileInputStream is = new FileInputStream(analyzefile);
                xmlAnalize.parse(is);
                if (xmlAnalize.getAnalizeVer() == 40) makeFlg = false;
                is.close();
            } catch (IOException e) {
            } catch (XmlPullParserException e) {
            }

        }

        if(makeFlg) {

            // spread属性を持つファイルを修正する
            XmlAnalyzeSpreadDoc spreadParse = new XmlAnalyzeSpreadDoc();

            // mFixedInfo must be non-null here, from setFixedInfo or makePageSpreadHtml.
            for (int i = 0; i < mFixedInfo.size(); i++) {

                item = mFixedInfo.get(i);

                // Only runs when the global fixed flag is 0, and only for entries with a nonzero
                // spread flag.
                if (mGL.getFixedFlg() == 0 && item.getSpreadFlg() != 0) {

                    // SpreadPageのサイズ取得
                    try {

                        // baseDir and the entry path are joined without a separator, so one of
                        // them must supply the slash.
                        FileInputStream is = new FileInputStream(baseDir + item.getFile());
                        spreadParse.parse(is);
                        widthValue = spreadParse.getWidth();
                        heightValue = spreadParse.getHeight();
                        is.close();

                    } catch (IOException e1) {
                        continue;    // 次のデータへ
                    } catch (XmlPullParserException e1) {
                        continue;
                    }

                    // ファイルの読み込み
                    try {
                        File fs = new File(baseDir + item.getFile());
                        FileInputStream is = new FileInputStream(fs);
                        byte[] readBytes = new byte[is.available()];
                        is.read(readBytes);
                        xhtmlDoc = new String(readBytes);
                        is.close();
                    } catch (FileNotFoundException e1) {
                        continue;
                    } catch (IOException e1) {
                        continue;
                    }

                    String addTag;

                    // table-cellの追加
                    addTag = "<body>\n" +
                            "<table style=\"border-collapse:collapse; border:0px; padding:0px;\">\n";
                    addTag += "<tr>\n" +
                            "<td style=\"padding:0px;\" width=\""
                            + widthValue + "px\" height=\""
                            + heightValue + "px\">\n";
                    // This matches an opening body tag with or without attributes. Only the first
                    // match is replaced.
                    p = Pattern.compile("<body[^>]*>");
                    m = p.matcher(xhtmlDoc);
                    // Only the first opening body tag, with or without attributes, is replaced.
                    xhtmlDoc = m.replaceFirst(addTag);
                    addTag = "</td>\n</tr>\n</table>\n</body>\n";
                    p = Pattern.compile("</body>");
                    m = p.matcher(xhtmlDoc);
                    // Only the first closing body tag is replaced. Its replacement closes the
                    // cell, row and table before </body>.
                    xhtmlDoc = m.replaceFirst(addTag);

                    // ファイルの出力処理
                    try {
                        String outfile = baseDir + item.getFile();
                        File fl = new File(outfile);
                        FileOutputStream os = new FileOutputStream(fl);

                        // The bytes are written with the platform default charset, the same one
                        // used to read them above.
                        os.write(xhtmlDoc.getBytes());
                        os.flush();
                        os.close();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }

                }

            }

            // ファイル作成
            if(makeFlg){
                // The marker is written after the loop even when some pages were skipped on
                // errors, so those pages are not retried on later calls.
                XmlSerializer xml = Xml.newSerializer();
                try {

                    FileOutputStream outFile = new FileOutputStream(baseDir + "/fixedSpreadInfo.txt");
                    xml.setOutput(outFile, "UTF-8");

                    xml.startDocument("UTF-8", true);
                    xml.startTag("", "Analyze");

                    // version 必須
                    xml.startTag("", "version");
                    xml.text("40");
                    xml.endTag("", "version");

                    xml.endTag("", "Analyze");
                    xml.endDocument();
                    xml.flush();
                    outFile.close();

                } catch (Exception e) {
                }
            }

        }


    }



    /**
     *
     * 縦書き表示指定由来の縦書きを行うか判定
     *
     */
    public boolean checkVerticalMode(){

        // True when plain vertical rendering is on, or when strict vertical rendering is used
        // together with the inserted vertical font.
        return (mGL.getFuncRendVertical()
                || (mGL.getFuncRendVerticalF() && mGL.getFuncRendInsVFont()));

    }


    /**
     *
     * container.xmlを解析し、
     * 関連フォルダの確定を行う。
     *
     */
    public boolean checkContainerInfo(String epub){

        String FName = new String();
        String DirName = new String();
        String containerfile;
        byte memFile[] = null;
        XmlGetContainerInfo getContainer = new XmlGetContainerInfo();
        ByteArrayInputStream is;

        // Same as getContainerInfo, except the EPUB folder from the global is never prefixed.
        super.setZipName(epub);
        super.setEntryName("META-INF/container.xml");

        try{
            memFile = super.unzipOnMemory(3);
            if(memFile == null) return false;
        } catch (ZipException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        try {

            is = new ByteArrayInputStream(memFile);
            getContainer.parse(is);
            containerfile = getContainer.getContentFile();
            is.close();

        } catch (XmlPullParserException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // contentファイルルート階層

        String[] tempRoot = containerfile.split("/");
        // The root keeps its trailing slash and overwrites the shared global values.
        Pattern p = Pattern.compile( Pattern.quote(tempRoot[tempRoot.length - 1]) + "$" );
        Matcher m = p.matcher(containerfile);
        mGL.setContentRoot(m.replaceAll(""));
        mGL.setContentOPF(containerfile);

        return true;
    }


    /**
     *
     * 脚注テキストの抽出.
     *
     */
    public String getFootNote(String ePubFile, String noteId) throws ZipException, IOException{

        String footNote = null;

        // The parser looks up the note with this id.
        XmlGetFootNote xmlParse = new XmlGetFootNote(noteId);

        // ファイルの読み込み
        try {

            // The path is read directly as an XML document.
            FileInputStream is = new FileInputStream(ePubFile);
            xmlParse.parse(is);

            footNote = xmlParse.getFootNote();
            // The title is stored only when parsing succeeds. On failure null is returned and the
            // previous title stays.
            mFootNoteTitle = xmlParse.getTitle();
            is.close();

        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }

        return footNote;

    }


    /**
     * キャッシュファイル削除処理（別スレッド）
     */
    public void CacheDelete() {
        // Each call starts a new cleanup thread and keeps only the latest one in mThEpubCache.
        mThEpubCache = new ThreadEpubCache();
        mThEpubCache.start();
    }


    public void CacheDeleteWP(Context act) {
        // Same as CacheDelete, but the thread is built with the given context.
        mThEpubCache = new ThreadEpubCache(act);
        mThEpubCache.start();
    }


    /**
     * キャッシュファイル削除中断処理
     */
    public void CacheDeleteStop() {
        // Requires an earlier CacheDelete or CacheDeleteWP, since mThEpubCache is only assigned
        // there.
        mThEpubCache.DeleteStop();
    }


    /**
     *
     * ePubファイルの解析
     *
     */
    public void AnalyzeEpub(String filename, Context cont, int spreadFlg) {

        mEditXhtml = new String();

        // ファイル読み込み準備
        File fl = new File(filename);

        boolean verticalFlg = false;
        boolean setViewportParmR = false;
        boolean setViewportZero = false;

        // ファイル読み込み
        try {
            // The whole file becomes a string. The parser receives both this text and a second
            // stream over the same file.
            FileInputStream is = new FileInputStream(fl);
            byte[] readBytes = new byte[is.available()];
            is.read(readBytes);
            mEditXhtml = new String(readBytes);
            is.close();
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
        }

        // javascript,css,html情報処理
        XmlAnalyzeEpubDoc analyze
                = new XmlAnalyzeEpubDoc(mEditXhtml, cont, fl.getParent(), mWorkDb, spreadFlg);
        try {
            FileInputStream is = new FileInputStream(fl);

            analyze.parse(is);
            mEditXhtml = analyze.getEditXhtml();
            verticalFlg = analyze.getVerticalFontSet();

            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        // 固定長文書で横幅の値が画面の値より大きい場合、または横幅指定なしの場合はviewportを調整
        if (checkFixed(mGL.getFixedFlg(), spreadFlg)) {

            if (mGL.getDisplayW() < analyze.getViewPortW()) {
                setViewportParmR = true;
            } else if (analyze.getViewPortW() == 0) {
                setViewportZero = true;
            }

        }

        // ルビタグの除去
        if(analyze.getRubyFlg()){
            Pattern p = Pattern.compile("<ruby>");
            Matcher m = p.matcher(mEditXhtml);
            if(m.find()){
                p = Pattern.compile("<ruby>");
                mEditXhtml = p.matcher(mEditXhtml).replaceAll("");

                p = Pattern.compile("</ruby>");
                mEditXhtml = p.matcher(mEditXhtml).replaceAll("");

                p = Pattern.compile("<rp>(.+?)</rp>");
                mEditXhtml = p.matcher(mEditXhtml).replaceAll("");

                p = Pattern.compile("<rt>(.+?)</rt>");
                mEditXhtml = p.matcher(mEditXhtml).replaceAll("");
            }
        }


        // ヘッダー部分へ読み込み用スクリプトを挿入
        String jsString = "<head>\n";

        // On API 21 and later, reflowable pages get a non-scalable device-width viewport and
        // zero-width fixed pages get the DPI width. Any other fixed page meets the SDK_INT >= 19
        // test, so it gets no meta and setViewportParmR is cleared.
        if(android.os.Build.VERSION.SDK_INT >= 21){

            if (!checkFixed(mGL.getFixedFlg(), spreadFlg)) {
                jsString += "<meta name=\"viewport\" content=\"width=device-width,user-scalable=0\" />\n";
            } else if (setViewportZero) {
                jsString += "<meta name=\"viewport\" content=\"width="+mGL.getDpiW()+"px\" />\n";
            } else if (Build.VERSION.SDK_INT >= 19) {
                setViewportParmR = false;
            } else {
                if (!setViewportParmR) {
                    jsString += "<meta name=\"viewport\" content=\"width=device-width\" />\n";
                }
            }

        }else {

            // Below API 21 the same choice adds target-densitydpi. API 19 and 20 clear
            // setViewportParmR. Below 19, a fixed page that is narrower than the screen gets
            // device-width here, while a wider one gets it at the end of the head.
            if (!checkFixed(mGL.getFixedFlg(), spreadFlg)) {
                jsString += "<meta name=\"viewport\" content=\"width=device-width,target-densitydpi=medium-dpi\" />\n";
            } else if (setViewportZero) {
                jsString += "<meta name=\"viewport\" content=\"width="+mGL.getDpiW()+"px, target-densitydpi=device-dpi\" />\n";
            } else if (Build.VERSION.SDK_INT >= 19) {
                setViewportParmR = false;
            } else {
                if (!setViewportParmR) {
                    jsString += "<meta name=\"viewport\" content=\"width=device-width,target-densitydpi=medium-dpi\" />\n";
                }
            }

        }

        // documentのcss読み込み
        if (mVerticalFontSet || verticalFlg) {

            // 縦書き用CSS
            jsString += "\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                    + mGL.getRootDir() + mGL.getVerticalFCssFile()
                    + "\" id=\"maincss_vertical\" />\n";

        } else {

            jsString += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                    + mGL.getRootDir() + mGL.getCssFile()
                    + "\" id=\"maincss\" />\n";

        }

        // 共通のjavascript読み込み
        jsString += "<script charset=\"utf-8\" type=\"text/javascript\" src=\"file:///android_asset/"
                + mGL.getJSFile() + "\"></script>\n";

        // 先頭にタグを挿入
        Pattern p = Pattern.compile("<head>");
        Matcher m = p.matcher(mEditXhtml);
        mEditXhtml = m.replaceFirst(jsString);

        // フォントCSS設定（縦書き時は設定しない）
        if (mVerticalFontSet || verticalFlg) {
            jsString = "";
        } else {
            jsString = "\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                    + mGL.getRootDir() + mGL.getDefaultFontCssFile()
                    + "\" id=\"fontcss\" />";
        }



        // CSS設定
        jsString += "\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                + mGL.getRootDir() + mGL.getDefaultParamCssFile()
                + "\" id=\"paramcss\" />";
        jsString += "\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
                + mGL.getRootDir() + mGL.getForceCssFile()
                + "\" />";

        // サブjavascript読み込み
        if (mGL.getSubJSFile() != null) {
            jsString += "\n<script charset=\"UTF-8\" type=\"text/javascript\" src=\"file:///android_asset/"
                    + mGL.getSubJSFile() + "\"></script>";
        }

        // setViewportParmR can only still be true here below API 19, because both branches above
        // clear it at 19 and later.
        if (setViewportParmR) {
            if(android.os.Build.VERSION.SDK_INT >= 21){
                jsString += "<meta name=\"viewport\" content=\"width=device-width\" />\n";
            }else{
                jsString += "<meta name=\"viewport\" content=\"width=device-width,target-densitydpi=medium-dpi\" />\n";
            }
        }

        jsString += "</head>";

        // The tail block ends with its own </head> and replaces the first closing head tag.
        p = Pattern.compile("</head>");
        mEditXhtml = p.matcher(mEditXhtml).replaceFirst(jsString);

        // ファイル上書き更新
        try {
            // The page is overwritten in place with the default charset.
            FileOutputStream os = new FileOutputStream(fl);
            os.write(mEditXhtml.getBytes());
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // イメージリスト出力
        MakeEpubImageList(analyze.getImageList(), filename);

        return;
    }



    /**
     *
     * ePubファイルの解析
     * 表紙ファイルの場合は表紙用の解析を行う
     *
     */
    public void AnalyzeEpub(String filename, Context cont, String coverFile, int spreadFlg) {

        // The base name decides whether this is the cover. For example, "OEBPS/text/cover.xhtml"
        // gives "cover.xhtml".
        String[] element = filename.split("[/]");
        String fname = new String();
        if(element.length < 1){
            fname = filename;
        }else{
            // ファイル名を取得
            fname = element[element.length - 1].toString();
        }

        // A null cover, or any page whose name differs from it, takes the normal page analysis.
        if(coverFile == null){

            // 表紙が指定されていないので通常処理
            AnalyzeEpub(filename, cont, spreadFlg);

        } else if(coverFile.equals(fname.toString())){

            // カバーページの解析
            AnalyzeCover(filename, cont);

        } else {

            AnalyzeEpub(filename, cont, spreadFlg);

        }

    }


    /**
     *
     * ePubファイルの表紙の解析
     *
     */
    private void AnalyzeCover(String filename, Context cont){

        // Reads and parses the page the same way as AnalyzeEpub, but with the cover parser and no
        // viewport or script injection.
        mEditXhtml = new String();

        // ファイル読み込み準備
        File fl = new File(filename);

        // ファイル読み込み
        try {
            FileInputStream is = new FileInputStream(fl);
            byte[] readBytes = new byte[is.available()];
            is.read(readBytes);
            mEditXhtml = new String(readBytes);
            is.close();
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
        }

        // 表紙解析
        XmlAnalyzeEpubCover analyze
                = new XmlAnalyzeEpubCover(mEditXhtml, cont, fl.getParent());

        try {
            FileInputStream is = new FileInputStream(fl);
            analyze.parse(is);
            mEditXhtml = analyze.getEditXhtml();
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }


        // ヘッダー部分へ表紙用のstyleタグを挿入
        String cssString = "<style type=\"text/css\">";
        cssString += "\n body {";
        cssString += "\n\t\ttext-align:center;";
        cssString += "\n\t\tmax-width:1280px;";
        cssString += "\n\t\ttext-align:center;";
        cssString += "\n\t}";
        cssString += "\n\t@media only screen and (orientation:landscape) {";
        cssString += "\n\t\timg {";
        cssString += "\n\t\t\tmax-width:600px;";
        cssString += "\n\t\t\ttext-align:center;";
        cssString += "\n\t\t}";
        cssString += "\n\t}";
        cssString += "\n</style>\n</head>";

        Pattern p2 = Pattern.compile("</head>");
        Matcher m2 = p2.matcher(mEditXhtml);
        mEditXhtml = m2.replaceFirst(cssString);

        // linkタグの削除
        p2 = Pattern.compile("<link(.+?)/>");
        mEditXhtml = p2.matcher(mEditXhtml).replaceAll("");


        // ファイル上書き更新
        try {
            // The cover page is overwritten in place with the default charset.
            FileOutputStream os = new FileOutputStream(fl);
            os.write(mEditXhtml.getBytes());
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // イメージリスト出力
        MakeEpubImageList(analyze.getImageList(), filename);

        return;

    }


}
