/*
 * Holds compile-time constants: two mode switches, directory path fragments, the reader package
 * name, the shelf limit, the add-on font archive name and cache lifetimes in days.
 */
package jp.selleza.himawari;

/**
 * 各種定数情報を定義するクラス
 *
 */
public class ComElement {

	// ---------------------------------------------------------------------
	// 定数設定
	// ---------------------------------------------------------------------

	//動作モード情報
	public static final boolean AE_MODE = false;			//AEモード
	public static final boolean PRO_MODE = false;			//PROモード

	//アプリ情報（本棚側コンポーネント）
	public static final String COM_DIRECTRY_ROOT = "/data/himawari";
																	//対象ディレクトリ
	public static final String COM_SHELF_DIR = "/shelf";			//shelf対象ディレクトリ
	public static final String COM_CACHE_DIR = "/cache";				//cacheディレクトリ
	public static final String COM_EPUB_DIR = "/Books/himawari";	//epub格納ディレクトリ
	public static final String COM_PKG_NAME = "jp.selleza.himawari";
																	//Reader初期起動パッケージ

	//本棚コンテンツ生成上限（同時設置）
	public static final int COM_SHELF_MAX = 3;							//本棚に同時設置できるepub冊数

	public static final String COM_ADD_FONTFILE = "tbfonts.zip";			//追加フォントファイル
	public static final int COVER_CACHING_DAY = 7;							//表紙画像キャッシュ期限
	/**
	 * Zero for items other than cover images, while covers keep seven days.
	 */
	public static final int OTHER_CACHING_DAY = 0;							//表紙画像以外のキャッシュ生存期限
	/**
	 * Lies under COM_CACHE_DIR, as a hidden ".cover" subfolder.
	 */
	public static final String COM_RSS_CACHE_DIR = "/cache/.cover";			//RSSキャッシュディレクトリ
	public static final String COM_SUPPORT_URL = "http://support.example/reader";	//サポートページURL
}
