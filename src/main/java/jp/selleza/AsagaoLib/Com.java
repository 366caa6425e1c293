/*
 * Central constants for the reader app: storage paths, timeouts, status and result codes, display
 * and EPUB modes, bit flags for orientation and page spread, handler message ids, Android API
 * levels and settings ids. Three nested enums pair each constant with an int code and convert
 * between a constant's position in declaration order and that code. The only shared mutable state
 * is BR; everything else is a compile-time constant. Several groups reuse the same numbers, so a
 * bare int only has meaning together with the group it came from.
 */
package jp.selleza.AsagaoLib;

/**
 *
 * 共通クラス
 *
 */
public class Com {
    /**
     * Read once from the JVM "line.separator" property when the class loads. It is not final, so
     * any caller can reassign it and every later reader sees the new value.
     */
    public static String BR = System.getProperty("line.separator");

    /* ------------------------------------------------------------
     * 共通変数
     * ------------------------------------------------------------ */
    // 共通設定
    public static final String COM_MAIN_URL = "http://magazine.example";
    public static final String COM_PKG_NAME = "jp.selleza.asagao";
    public static final boolean COM_RSS_CACHE = true;
    public static final boolean COM_USE_SDCARD = true;
    /**
     * Both timeouts are in milliseconds, so 15000 is 15 seconds and 10000 is 10 seconds.
     */
    public static final int DEF_TIMEOUT =  15000;	// 15sec
    public static final int RSS_TIMEOUT =  10000;	// 10sec

    /**
     * Each path starts with "/" and has no trailing slash, so fragments join by plain
     * concatenation: COM_FONTS_DIR is COM_EPUB_DIR plus "/fonts".
     */
    public static final String COM_DIRECTRY_ROOT = "/data/asagao";
    public static final String COM_EPUB_DIR = "/Books/asagao";
    public static final String COM_RSS_CACHE_DIR = "/cache/.rss";
    public static final String COM_EPUB_CACHE_DIR = "/cache/.epub";
    public static final String COM_EPUB_MISC_DIR = "/Misc";
    public static final String COM_FONTS_DIR = "/Books/asagao/fonts";

    public static final String COM_RSS_CACHE_NAME = "rsscache.xml";
    public static final String COM_READLOG_FILE = ".readlog";

    /**
     * RUNNING and FIXED_FALSE are both 0, so a stored 0 cannot be told apart without knowing which
     * group it belongs to.
     */
    public static final int OK = 1;
    public static final int NONE = 2;
    public static final int RUNNING = 0;
    // FALSEは未サポート状態
    public static final int FIXED_FALSE = 0;
    public static final int FIXED_TRUE = 1;

    // HTTPエラー
    public static final int HTTP_UNAUTHLIZED = -401;
    /**
     * The HTTP errors are negated status codes, so 404 becomes -404. This keeps them apart from
     * positive results such as OK = 1.
     */
    public static final int HTTP_FORBIDDEN = -403;
    public static final int HTTP_NOT_FOUND = -404;
    public static final int HTTP_REQUEST_TIMEOUT = -408;

    // 表示モード
    public static final int LM3_NONE = 0;
    /**
     * The section kinds run from 1 to 13, with 0 meaning none and 999 meaning any element that
     * matches no known kind.
     */
    public static final int LM3_COVER = 1;
    public static final int LM3_TITLE = 2;
    public static final int LM3_FRONTMATTER = 3;
    public static final int LM3_BODYMATTER = 4;
    public static final int LM3_BACKMATTER = 5;
    public static final int LM3_TOC= 6;
    public static final int LM3_PREFACE = 7;
    public static final int LM3_LOI = 8;
    public static final int LM3_LOT = 9;
    public static final int LM3_BIBLIOGRAPHY = 10;
    public static final int LM3_INDEX = 11;
    public static final int LM3_GLOSSARY = 12;
    public static final int LM3_ACKOWLEDGEMENTS = 13;
    public static final int LM3_OTHER = 999;        // 要素判定時の「その他」

    // TOC NCXだけ特殊なのでこの範囲のものは要注意
    public static final int TOC_OPF = -1;
    /**
     * TOC_OPF and TOC_NCX are negative, so they cannot collide with the positive NCX_ and CAT_
     * codes. NCX_COVER and CAT_EPUB both equal 1, though, so the group must be known.
     */
    public static final int TOC_NCX = -2;
    public static final int NCX_COVER = 1;
    public static final int NCX_BACKMATTER = 3;
    public static final int CAT_INFO = 0;
    public static final int CAT_EPUB = 1;
    public static final int CAT_EPUB_COMP = 2;
    public static final int CAT_OTHER = 999;        // 要素判定時の「その他」

    // EPUB 種別
    public static final int EPUB_INTERNAL = 0;
    /**
     * EPUB_INTERNAL and EPUB_NONE are both 0. EPUB_GET (1) and EPUB_CHECK (16) occupy separate
     * bits.
     */
    public static final int EPUB_EXTERNAL = 100;
    public static final int EPUB_NONE = 0;
    public static final int EPUB_GET = 1;
    public static final int EPUB_CHECK = 16;

    /**
     * Version codes use values 1 to 4. EPUB3C is 2, EPUB3N is 3 and EPUB301 is 4, so numeric order
     * follows these values rather than the order listed.
     */
    public static final int EPUB2 = 1;
    public static final int EPUB301 = 4;
    public static final int EPUB3C = 2;
    public static final int EPUB3N = 3;
    /**
     * The media kinds are single bits 0x100, 0x1000 and 0x10000, clear of the version codes 1 to
     * 4. A kind and a version can therefore share one int, and EPUB_MISC = 256 | 4096 | 65536 =
     * 69888 tests all three with (kind & EPUB_MISC) != 0.
     */
    public static final int EPUB_MOVIE = 256;                               // MP4
    public static final int EPUB_AUDIO = 4096;                              // MP3
    public static final int EPUB_PDF = 65536;                               // PDF
    public static final int EPUB_MISC = EPUB_AUDIO | EPUB_MOVIE | EPUB_PDF; // その他（　動画、音声、PDF  ）

    /**
     * Three-way setting: 0 no, 1 yes, 2 prefer no.
     */
    public static final int FUNC_HWR_NO = 0;
    public static final int FUNC_HWR_YES = 1;
    public static final int FUNC_HWR_PREFER_NO = 2;

    /**
     * Values 0 to 3 select one mode; they are not bit flags.
     */
    public static final int FUNC_EditTCY_NO = 0;
    public static final int FUNC_EditTCY_ICS = 1;
    public static final int FUNC_EditTCY_ICS_F = 2;
    public static final int FUNC_EditTCY_JB = 3;

    // EPUBの解析種類
    public static final int EPUB_ANALYZE_VER = 40;
    // デフォルトのCSS
    public static final int CSS_DEFAULT = 1;
    /**
     * CSS choices are sequential values 1 to 5, one per mode.
     */
    public static final int CSS_FROYO_DEFAULT = 2;
    public static final int CSS_SUBFONT = 3;
    public static final int CSS_FROYO_SUBFONT = 4;
    public static final int CSS_ORIGINAL = 5;
    /**
     * Names used as CSS font-family identifiers; the force name differs only by its "-force" part.
     */
    public static final String CSS_FONTDEF_NAME = "himawari-font";
 	public static final String CSS_FONTFORCE_NAME = "himawari-force-font";
    // MISC、テスト用など
    public static final int FUNC_INTAUDIO_NO = 0;
    /**
     * Values 0 to 2 pick one audio handling mode.
     */
    public static final int FUNC_INTAUDIO_HTML = 1;
    public static final int FUNC_INTAUDIO_NATIVE = 2;

    // MODE
    public static final int REND_FLOW_AUTO = 0; // [default] Unspecified
    /**
     * Values 0 to 3 are exclusive, and 0 is the default when nothing is specified.
     */
    public static final int REND_FLOW_PAGINATED = 1;
    public static final int REND_FLOW_SCROLLED_DOC = 2; // Ncontinuous scroll per spine item
    public static final int REND_FLOW_SCROLLED_CONTINUOUS = 3; // Continuous sscroll

    // PAGE DIRECTION
    public static final int EPUB_PAGE_LTR = 0; // [default] Unspecified
    /**
     * Page direction is 0 for left-to-right, which is also the unspecified default, and 1 for
     * right-to-left.
     */
    public static final int EPUB_PAGE_RTL = 1;

    // 画面固定状態
    public static final int FIXED_FLAG_ORIENTATION      = 0x0110;
    /**
     * FIXED_FLAG_ORIENTATION is LANDSCAPE | PORTRAIT (0x0010 | 0x0100 = 0x0110), so state &
     * FIXED_FLAG_ORIENTATION isolates the orientation bits. AUTO is 0, meaning neither bit is set.
     */
    public static final int FIXED_ORIENTATION_AUTO      = 0x0000;
    public static final int FIXED_ORIENTATION_LANDSCAPE = 0x0010;
    public static final int FIXED_ORIENTATION_PORTRAIT  = 0x0100;
    /**
     * The spread bits sit above the orientation bits, so one int can hold both. FIXED_SPREAD_BOTH
     * is 0x001000 | 0x010000 = 0x011000, and AUTO and NONE each use their own higher bit.
     */
    public static final int FIXED_SPREAD_AUTO           = 0x100000;
    public static final int FIXED_SPREAD_LANDSCAPE      = 0x001000;
    public static final int FIXED_SPREAD_PORTRAIT       = 0x010000;
    public static final int FIXED_SPREAD_BOTH           = FIXED_SPREAD_LANDSCAPE | FIXED_SPREAD_PORTRAIT;
    public static final int FIXED_SPREAD_NONE           = 0x1000000;

    /**
     * These values overlap bitwise. CENTER 0x0111 contains LEFT's bit 1, and LANDSCAPE 0x1111
     * contains all of CENTER, so a mask test for LEFT also matches both. Use equality when an
     * exact value matters. REFLOWABLE and PAGENATED are separate high bits.
     */
    public static final int PAGESPREAD_NONE             = 0;
    public static final int PAGESPREAD_LEFT             = 1;
    public static final int PAGESPREAD_CENTER           = 0x0111;
    public static final int PAGESPREAD_RIGHT            = 8;
    public static final int PAGESPREAD_REFLOWABLE       = 0x10000;
    public static final int PAGESPREAD_PAGENATED        = 0x100000;
    public static final int PAGESPREAD_LANDSCAPE        = 0x1111;

    // ページ折り返し
    public static final int COM_WM_VERTICAL = 0;        // 縦方向書き込み
    /**
     * Writing mode is 0 for vertical and 1 for horizontal.
     */
    public static final int COM_WM_HOLIZONTAL = 1;      // 横方向書き込み

    // ライブラリ連結
    public static final int COM_DL = 1000;              // ダウンロード
    /**
     * Library results are grouped in tens: a base code plus 1 for success, 2 for failure and 3 for
     * timeout. For example, image retrieval is 1010 and its timeout is 1013. The unzip group has
     * no base value, and COM_AUTH (1200) is defined further down with its results 1201 and 1202.
     */
    public static final int COM_DL_OK = 1001;           // ダウンロード成功
    public static final int COM_DL_NO = 1002;           // ダウンロード失敗
    public static final int COM_DL_TIMEOUT = 1003;      // ダウンロードタイムアウト
    public static final int COM_IMG = 1010;             // イメージ取得
    public static final int COM_IMG_OK = 1011;          // イメージ取得成功
    public static final int COM_IMG_NO = 1012;          // イメージ取得失敗
    public static final int COM_IMG_TIMEOUT = 1013;     // イメージ取得タイムアウト
    public static final int COM_INSERT = 1020;          // DB登録
    public static final int COM_INSERT_OK = 1021;       // DB登録成功
    public static final int COM_INSERT_NO = 1022;       // DB登録済み
    public static final int COM_INSERT_DUP = 1023;      // 重複の為登録なし
    public static final int COM_UNZIP_OK = 1031;        // 圧縮解除成功
    public static final int COM_UNZIP_ERR = 1032;       // 圧縮解除エラー
    public static final int COM_UNZIP_EX = 1033;        // 圧縮解除例外

    public static final int COM_AUTH_OK = 1201;        // 認証成功
    public static final int COM_AUTH_NO = 1202;        // 認証失敗

    /**
     * Codes 1101 and 1102 are kept apart from the download, image, insert and unzip result groups.
     */
    public static final int COM_INTENT = 1101;         // インテント実行
    public static final int COM_UPD_BUTTON = 1102;     // ボタン更新


    /**
     * Values 0 and 1 tell whether fonts come from the web or from the font set.
     */
    public static final int COM_FONTS_NONE = 0;         // フォントライブラリなし自動ウェブで対応
    public static final int COM_FONTS_FONTSET = 1;      // フォントセットに同梱

    // フォントのライブラリ
    public static final int COM_FONTS_SYSTEM = 10;          // フォントラインブラリ（システム／ユーザーのみ）
    /**
     * System-based libraries use values in the 10s and user-only libraries use values in the 20s.
     */
    public static final int COM_FONTS_SYSTEM_USER = 12;     // フォントライブラリ（システム＋ユーザー）
    public static final int COM_FONTS_SYSTEM_ALIAS = 14;    // フォントライブラリ（システムのみエイリアス）
    public static final int COM_FONTS_USER = 20;            // フォントライブラリ（ユーザーのみ）
    public static final int COM_FONTS_USER_VERTICAL = 21;   // フォントライブラリ（ユーザー、縦書きのみ）

    // カテゴリ
    public static final int BIBLIO_CAT_NONE = 0;
    /**
     * Categories 1 to 3 are single states, and 99 stands for all of them.
     */
    public static final int BIBLIO_CAT1 = 1;    // 新刊
    public static final int BIBLIO_CAT2 = 2;    // 未読
    public static final int BIBLIO_CAT3 = 3;    // 既読
    public static final int BIBLIO_CAT99 = 99;  // 全部

    /**
     * Marks whether a book's metadata has been analysed: 0 not yet, 1 done.
     */
    public static final int BIBLIO_META_NO = 0;     // 未解析
    public static final int BIBLIO_META_YES = 1;    // 解析済み

    // 文字サイズ
    public static final int TXT_SMALLEST = 1;   // 25%
    /**
     * Each step adds 25%, so the percentage is level × 25: level 3 gives 75% and level 8 gives
     * 200%.
     */
    public static final int TXT_SMALLER = 2;    // 50%
    public static final int TXT_NORMAL = 3;    // 75%
    public static final int TXT_LAGER = 4;    // 100%　100%から拡大ならフォント→縮小ならページスケールで対応
    public static final int TXT_LAGEST = 5;    // 125%
    public static final int TXT_XLAGE = 6;    // 150%
    public static final int TXT_XLAGE2= 7;    // 175%
    public static final int TXT_XLAGE3= 8;    // 200%

    /**
     * Database schema version, kept at 1.
     */
    public static final int DB_VERSION = 1;

    /**
     * SimpleDateFormat patterns. The day and month names produced by E, EEE and MMM follow the
     * formatter's locale.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd (E) HH:mm:ss z";
    public static final String RSS_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Namespace URIs are compared as exact strings, so any change in spelling breaks matching.
     */
    public static final String COM_XML_EPUB = "http://www.idpf.org/2007/ops";
    public static final String COM_XML_XMLNS = "http://www.w3.org/1999/xhtml";

    /**
     * Fragment for the internal EPUB directory, written with a leading slash like the other paths.
     */
    public static final String COM_EPUB_INTERNAL_DIR = "/epub";

    // ONBOOT起動
    public static final int EPUB_CACHING_DAY = 7;               // 一週間
    /**
     * Cache limits: 7 days and 10 books.
     */
    public static final int EPUB_CACHING_COUNT = 10;            // 10冊

    public static  final String COM_RSS_URL =
            "http://feeds.feedburner.com/epub_magazine";

    /**
     * Flick code 10, written in hex as 0x000A.
     */
    public static final int ON_FLICK = 0x000A;

    /**
     * Screen ids are grouped by hundreds, with related screens numbered just after their group's
     * base, such as ABOUT 301 and CONFIG 302 under 300. They are long, not int.
     */
    public static final long ACT_SPLASH = 100;
    public static final long ACT_SITE = 200;
    public static final long ACT_RSSREADER = 300;
    public static final long ACT_ABOUT = 301;
    public static final long ACT_CONFIG = 302;
    public static final long ACT_RSSDETAIL = 400;
    public static final long ACT_MISC = 401;
    public static final long ACT_EPUBVIEW= 500;

    // 例外帰り値
    public static final int ERR = -1;
    /**
     * ERR and UNKNOWN are both -1, the same value the enum lookups return on failure and the code
     * of each enum's NONE constant.
     */
    public static final int UNKNOWN = -1;

    public static final int COM_AUTH = 1200;
    // 起動時間設定用
    public static final int CONF_UPD = 20;
    /**
     * Settings ids use a tens base with children at +1, +2 and so on. For example, CONF_CASH 10
     * has the two cache-clear items 11 and 12.
     */
    public static final int CONF_UPD_TIMING = 21;
    public static final int CONF_GEN = 40;
    public static final int CONF_GEN_READER = 41;
    public static final int CONF_MNTN = 50;
    public static final int CONF_MNTN_REBUILD = 51;

    public static final int CONF_CASH = 10;
    public static final int CONF_CASH_RSSCREAR = 11;
    public static final int CONF_CASH_EPUBCREAR = 12;

    public static final int CONF_DEV = 990;
    public static final int CONF_DEV_EPUBFLG= 991;
    public static final int CONF_DEV_GETDAY= 992;

    /**
     * Each constant carries an int code: INTERNAL is 0, EXTERNAL is 100 and NONE is -1.
     */
    public enum CD_epubmode{
        INTERNAL(EPUB_INTERNAL),
        EXTERNAL(EPUB_EXTERNAL),
        NONE(-1);

        private final int code;

        CD_epubmode(int code){
            this.code = code;
        }

        /**
         * Returns the code stored for this constant.
         */
        public int getCD(){
            return code;
        }

        
        /**
         * Ignores the constant it is called on. It walks values() in declaration order and returns
         * the code at position no. For example, toCD(1) reaches EXTERNAL and returns 100. A
         * negative no, or 3 and above, returns -1, which is the same result as toCD(2) for NONE.
         */
        public int toCD( int no){
            int	i	= 0;
            int next = 0;
            CD_epubmode[] em	= CD_epubmode.values();
            for(CD_epubmode s : em){
                if(i==no){
                    next = s.code;
                    return next;

                }
                i++;
            }
            return -1;
        }

        
        /**
         * Inverse of toCD: returns the position of the first constant whose code equals cd. So
         * toNO(100) gives 1, toNO(-1) gives 2 (NONE), and an unknown code such as 5 gives -1.
         */
        public int toNO( int cd){
            int	i	= 0;
            CD_epubmode[] em = CD_epubmode.values();
            for(CD_epubmode s : em){
                if(cd	 == s.code){
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    /**
     * The codes come from the CON_ constants declared below; they are compile-time constants, so
     * the enum can use them here. Because those codes have gaps, a constant's position and its
     * code differ.
     */
    public enum CD_confirm{
        MANUAL(CON_MANUAL),
        EVERYDAY(CON_EVERYDAY),
        FEWDAY(CON_FEWDAY),
        WEEK(CON_WEEK),
        
        NONE(-1);

        private final int code;

        CD_confirm(int code){
            this.code = code;
        }

        public int getCD(){
            return code;
        }

        
        /**
         * Maps a list position to its code, for example toCD(2) reaches FEWDAY and returns 10.
         * Out-of-range positions return -1, the same as NONE's code.
         */
        public int toCD( int no){
            int	i	= 0;
            int next = 0;
            CD_confirm[] em = CD_confirm.values();
            for(CD_confirm s : em){
                if(i==no){
                    next = s.code;
                    return next;

                }
                i++;
            }
            return -1;
        }

        
        /**
         * Maps a code back to its position, for example toNO(20) gives 3 (WEEK). A code such as 7,
         * which no constant has, gives -1.
         */
        public int toNO( int cd){
            int	i	= 0;
            CD_confirm[] em	= CD_confirm.values();
            for(CD_confirm s : em){
                if(cd	 == s.code){
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    /**
     * The interval codes 0, 5, 10 and 20 leave gaps, so convert them with toNO before using one as
     * a list index.
     */
    public static final int	CON_MANUAL = 0;
    public static final int	CON_EVERYDAY = 5;
    public static final int	CON_FEWDAY = 10;
    public static final int	CON_WEEK = 20;

    /**
     * These values equal Android API levels, so they can be compared directly with
     * Build.VERSION.SDK_INT, for example SDK_INT >= OS_FROYO.
     */
    public static final int OS_DONUT = 4;                       //1.6
    public static final int OS_ECLAIR = 5;                      //2.0，2.1
    public static final int OS_ECLAIR_0_1 = 6;
    public static final int OS_ECLAIR_MR1 = 7;
    public static final int OS_FROYO = 8;                       //2.2以上
    public static final int OS_GINGERBREAD = 9;                 //2.3
    public static final int OS_GINGERBREAD_MR1 = 10;            //2.3.3

    public static final int OS_HONEYCOMB = 11;
    public static final int OS_HONEYCOMB_MR1 = 12;              // 3.1
    public static final int OS_HONEYCOMB_MR2 = 13;              // 3.2

    public static final int OS_ICE_CREAM_SANDWICH = 14;         // 4.0
    public static final int OS_ICE_CREAM_SANDWICH_MR1 = 15;     //4.0.3

    public static final int OS_JELLY_BEAN = 16;                 // 4.1
    public static final int OS_JELLY_BEAN_MR1 = 17;             // 4.2
    public static final int OS_JELLY_BEAN_MR2 = 18;             // 4.3


    public static final int OS_KITKAT = 19;                     // 4.4
    public static final int OS_KITKAT_W = 20;                   // 4.4 Watch

    public static final int OS_LOLIPOP = 21;                    // 5.0
    public static final int OS_LOLIPOP_MR1 = 22;                // 5.1
    public static final int OS_MARSHMALLOW = 23;                // 6.0
    public static final int OS_NOUGAT = 24;                     // 7.0


    /**
     * Values 0 to 3 pick exactly one storage target.
     */
    public static final int	STORAGE_AUTO		= 0;    // 自動
    public static final int	STORAGE_NONE		= 1;    // 書き込み禁止
    public static final int	STORAGE_INTERNAL	= 2;    // 内部ストレージ
    public static final int	STORAGE_REMOVABLE	= 3;    // 外部ストレージ

    // 内部処理
    public static final int MSG_NONE = 0;

    /**
     * No two MSG_ values are equal, so a handler can switch on them safely. They are grouped by
     * range: 9000s for list actions, 2000s and 3000s for tasks, lists, RSS and EPUB work, 4000s
     * for the viewer, and 10000s and 11000s for the FP messages.
     */
    public static final int MSG_TEST = 9999;
    public static final int MSG_REFRASH = 9000;
    public static final int MSG_UPDLIST = 9001;
    public static final int MSG_DELETE = 9002;
    public static final int MSG_INFO = 9003;
    public static final int MSG_ITEM = 9004;
    public static final int MSG_RELOAD = 9005;

    public static final int MSG_FP_ADD = 11012;
    public static final int MSG_FP_UPDSTART = 11011;
    public static final int MSG_FP_UPD = 10013;
    public static final int MSG_FP_ERR = 10014;
    public static final int MSG_FP_OK = 10015;

    public static final int MSG_TASK = 2001;

    public static final int MSG_SETLIST = 2101;
    public static final int MSG_SETLIST_OK = 2102;
    public static final int MSG_SETLIST_ERR = 2103;
    public static final int MSG_SETLIST_REND = 2104;

    public static final int MSG_EPUBCHECK = 3011;
    public static final int MSG_MAKERSS = 3021;
    public static final int MSG_RSSINS = 2111;
    public static final int MSG_RSSINS_OK = 2112;
    public static final int MSG_RSSINS_ERR = 2113;
    public static final int MSG_COMP_OK = 2114;

    public static final int MSG_EPUBLIST = 3001;

    public static final int MSG_SIZEUP = 4032;
    public static final int MSG_SIZEDOWN = 4033;
    public static final int MSG_CHANGE_FONT = 4009;
    public static final int MSG_PAGEUP = 4011;
    public static final int MSG_PAGEDOWN = 4012;
    public static final int MSG_PREV = 4021;
    public static final int MSG_NEXT = 4022;
    public static final int MSG_JUMP = 4023;
    public static final int MSG_SCROLL_BOTTOM = 4041;
    public static final int MSG_SCROLL_Y = 4042;
    public static final int MSG_SET_BUTTON = 4051;
    public static final int MSG_CNGUP_PREV = 4052;
    public static final int MSG_CNGDOWN_NEXT = 4053;
    public static final int MSG_CNGBOTH = 4054;
    public static final int MSG_CNGUP_SCROLL = 4055;
    public static final int MSG_CNGDOWN_SCROLL = 4056;
    public static final int MSG_CNGDISABLED = 4057;
    public static final int MSG_UPD_BUTTON = 4058;

    public static final int MSG_MENU = 4031;

    public static final int MSG_MAKE_EPUBCACHE = 4001;
    public static final int MSG_MAKE_TOCLIST = 4002;
    public static final int MSG_MAKE_WEBVIEW = 4005;
    public static final int MSG_MAKE_SPREAD = 4014;
    public static final int MSG_DRAW = 4003;
    public static final int MSG_PRE_DRAW_OK = 4015;
    public static final int MSG_DRAW_OK = 4007;
    public static final int MSG_PRE_LOAD = 4008;
    public static final int MSG_PRE_LOADIMAGE = 4010;
    public static final int MSG_LOADURL = 4004;
    public static final int MSG_LOAD_INTERNAL_URL = 4006;

    public static final int MSG_CLOSE = 4090;
    public static final int MSG_CLOSE_WINDOW = 4091;

    public static final int MSG_INTERNAL_MENU = 4013;

    /**
     * RSS element codes run from 1 to 5 and are used by CD_rss.
     */
    public static final int RSS_ITEM = 1;
    public static final int RSS_TITLE = 2;
    public static final int RSS_DESC = 3;
    public static final int RSS_ENC = 4;
    public static final int RSS_PDATE = 5;

    /**
     * The constant names match RSS element names, so Enum.valueOf on a tag name returns its
     * constant. Any other name makes valueOf throw IllegalArgumentException.
     */
    public enum CD_rss{
        item(RSS_ITEM),
        title(RSS_TITLE),
        description(RSS_DESC),
        enclosure(RSS_ENC),
        pubDate(RSS_PDATE),
        NONE(-1);

        private final int code;

        CD_rss(int code){
            this.code = code;
        }

        public int getCD(){
            return code;
        }
        
        /**
         * Returns the code at position no in declaration order, so toCD(3) gives RSS_ENC (4).
         * Out-of-range positions give -1.
         */
        public int toCD( int no){
            int	i	= 0;
            int next = 0;
            CD_rss[] em = CD_rss.values();
            for(CD_rss s : em){
                if(i==no){
                    next = s.code;
                    return next;

                }
                i++;
            }
            return -1;
        }
        
        /**
         * Returns the position of the constant holding cd, so toNO(RSS_PDATE) gives 4. An
         * unmatched code gives -1.
         */
        public int toNO( int cd){
            int	i	= 0;
            CD_rss[] em	= CD_rss.values();
            for(CD_rss s : em){
                if(cd	 == s.code){
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

}
