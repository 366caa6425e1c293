package jp.selleza.himawari;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Fonts;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.global.ListGlobal;
import jp.selleza.himawari.global.ViewGlobal;
import jp.selleza.himawari.manager.ItemEpubList;

/**
 * Holds only static members and never keeps instance state; all shared runtime values live in
 * ComGlobal and ListGlobal.
 */
public class ComHimawari
{
	/**
	 * Activity ids are long values in the consecutive range 0x4A39 to 0x4A3D; a new id added here
	 * must not reuse one of them.
	 */
	public static final long ACT_BOOKLIST   = 0x4A39;				// アクティビティID：書籍一覧
	public static final long ACT_SHELFLIST  = 0x4A3A;				// アクティビティID：書棚一覧
	public static final long ACT_FONTLIST  = 0x4A3B;				// アクティビティID：フォント一覧
	public static final long ACT_FONTLIST_FULLSCREEN  = 0x4A3C;		// アクティビティID：フォント一覧（フルスクリーン）
	public static final long ACT_CHANGE_PERMISSION  = 0x4A3D;		// パーミッション変更

	public static final int  DB_VERSION     = 10;					// Version情報
	/**
	 * Parameter ids are the keys passed to sel_Config02; in this file VIEWMODE, FONTDEFAULT,
	 * FONTSERIF, FONTSANSSERIF, the four VIEW_ size ids and VERTICAL_JB are read.
	 */
	public static final int  PARAM_ID_BETAFLG1 = 100;				// パラメータID：ベータ機能フラグ100
	public static final int  PARAM_ID_FONTPACKDATE = 15;			// パラメータID：フォントPKG更新日
	public static final int  PARAM_ID_FONTMODE = 1030;				// パラメータID：フォント設定
	public static final int  PARAM_ID_FONTDEFAULT = 1031;			// パラメータID：字体[標準]
	public static final int  PARAM_ID_FONTSERIF = 1032;				// パラメータID：字体[セリフ]
	public static final int  PARAM_ID_FONTSANSSERIF = 1033;			// パラメータID：字体[サンセリフ]
	public static final int  PARAM_ID_FONTSIZE = 1010;				// パラメータID：フォントサイズ
	public static final int  PARAM_ID_SHAREDFONTSIZE = 1015;		// パラメータID：共通フォントサイズ
	public static final int  PARAM_ID_FONTSIZEMODE = 1040;			// パラメータID：フォントサイズ設定方法
	public static final int  PARAM_ID_BOOKSORT = 1060;				// パラメータID：書籍並び順
	public static final int  PARAM_ID_VIEWMODE = 1020;				// パラメータID：画面カラー
	public static final int  PARAM_ID_BRIGHTNESS = 5010;			// パラメータID：画面明るさ
	public static final int  PARAM_ID_COLUMN  = 5030;				// パラメータID：画面段組み
	public static final int  PARAM_ID_SHELF  = 1050;				// パラメータID：デフォルトシェルフ
	public static final int  PARAM_ID_BACKKEY  = 5060;				// パラメータID：BACKキー
	public static final int  PARAM_ID_UPDATENO = 10;				// パラメータID：更新No
	public static final int  PARAM_ID_TTS1 = 5020;					// パラメータID：読み上げ速度
	public static final int  PARAM_ID_TTSPITCH = 5023;				// パラメータID：読み上げピッチ
	public static final int  PARAM_ID_TTSPLAYBACK = 5028;			// パラメータID：読み上げ再生音声
	public static final int  PARAM_ID_TTS_MO1 = 5025;				// パラメータID：メディアオーバレイ再生確認
	public static final int  PARAM_ID_VIEW_PH = 5040;				// パラメータID：ブラウザ情報/縦長画面の高さ
	public static final int  PARAM_ID_VIEW_PW = 5041;				// パラメータID：ブラウザ情報/縦長画面の幅
	public static final int  PARAM_ID_VIEW_LH = 5042;				// パラメータID：ブラウザ情報/横長画面の高さ
	public static final int  PARAM_ID_VIEW_LW = 5043;				// パラメータID：ブラウザ情報/横長画面の幅
	public static final int  PARAM_ID_HWRENDER = 5000;				// パラメータID：HWレンダリング有無
	public static final int  PARAM_ID_GPS = 5050;					// パラメータID：GPS
	public static final int  PARAM_ID_H_MANAGER = 9000;				// サービスハンドラＩＤ
	public static final int  PARAM_ID_H_FONTLIST = 9001;			// サービスハンドラＩＤ
	public static final int  PARAM_ID_H_VIEW = 9100;				// サービスハンドラＩＤ
	public static final int  PARAM_ID_H_VIEW_TTS = 9110;			// サービスハンドラＩＤ（読み上げ）
	public static final int  PARAM_ID_H_VIEW_MO =  9112;			// サービスハンドラＩＤ（メディアオーバレイ）
	public static final int  PARAM_ID_VERTICAL_JB =  8000;			// 縦書きモード
	/**
	 * Font package results use negative values for the three no-update outcomes and 0 for an
	 * update, so callers can test "result < 0" to mean nothing was installed.
	 */
	public static final int  FONTPACK_NOUPD = -1;					// フォントPKG更新なし
	public static final int  FONTPACK_NOFONT = -2;					// 入力フォントなし
	public static final int  FONTPACK_NOPKG = -3;					// フォントPKGなし
	public static final int  FONTPACK_    = 0;						// フォントPKG更新あり
	public static final int  BACK_YES       = 0;					// 戻る可否：可
	public static final int  BACK_NO        = 1;					// 戻る可否：否
	/**
	 * Sort modes are the sortmode values SortEpubList switches on; download date modes are 0 and
	 * 1, so a setting that was never written and reads as 0 gives newest-first order.
	 */
	public static final int  COM_TITLE_ASC = 2;						// 並び順：タイトル（昇順）
	public static final int  COM_TITLE_DSC = 3;						// 並び順：タイトル（降順）
	public static final int  COM_CREATE_ASC = 4;					// 並び順：著者（昇順）
	public static final int  COM_CREATE_DSC = 5;					// 並び順：著者（降順）
	public static final int  COM_PUBDATE_DSC = 6;					// 並び順：発行日（降順）
	public static final int  COM_PUBDATE_ASC = 7;					// 並び順：発行日（昇順）
	public static final int  COM_DLDATE_DSC = 0;					// 並び順：DL日（降順）
	public static final int  COM_DLDATE_ASC = 1;					// 並び順：DL日（昇順）
	/**
	 * Bookmark states run -1, 0, 1 in the order absent, off, present.
	 */
	public static final int  COM_BOOKMARK_OFF = -1;					// ブックマーク無し
	public static final int  COM_BOOKMARK_NO = 0;					// ブックマークＯＦＦ
	public static final int  COM_BOOKMARK_YES = 1;					// ブックマークあり
	public static final int COM_BRIGHTNESS_AUTO = -1;  				// オートブライトネス

	/**
	 * CONTROL_WIDTH is 110, the same number the column helpers subtract twice as the literal
	 * 110+110 when they size a landscape page.
	 */
	public static final int  CONTROL_HEIGHT = 94;					// コントロールサイズ：縦サイズ
	public static final int  CONTROL_WIDTH = 110;					// コントロールサイズ：横サイズ

	/**
	 * Appended to the book directory in SetGlobalParam with no separator between them.
	 */
	public static final String COM_FONTS_DIR = "fonts";				// フォントPKGディレクトリ
	/**
	 * Like the CSS names set in SetGlobalParam, these begin with a slash so they can follow a root
	 * directory path directly.
	 */
	public static final String COM_COLUMNCSS_FILE = "/himawarireader_column.css";			// レンダリングCSS
	public static final String COM_COLUMNCSS_V_FILE = "/himawarireader_columnV.css";		// レンダリングCSS
	public static final String COM_COLUMNCSS_H_FILE = "/himawarireader_columnH.css";		// レンダリングCSS
	public static final String COM_COLUMNCSS_RESET_FILE = "/himawarireader_columnReset.css";// レンダリングCSS

	/**
	 * Orientation values 0 to 2 and spread values 0 to 4; checkFixed compares against
	 * RENDITION_SPREAD_NONE.
	 */
	public static final int RENDITION_ORIENTATION_AUTO = 0;  		// 回転制御：指定なし
	public static final int RENDITION_ORIENTATION_LANDSCAPE = 1;  	// 回転制御：横向き固定
	public static final int RENDITION_ORIENTATION_PORTRAIT = 2;  	// 回転制御：縦向き固定
	public static final int RENDITION_SPREAD_NONE = 0;  			// 見開き制御：指定なし
	public static final int RENDITION_SPREAD_LANDSCAPE = 1;  		// 見開き制御：横向き時は見開き
	public static final int RENDITION_SPREAD_PORTRAIT = 2;  		// 見開き制御：縦向き時も見開き
	public static final int RENDITION_SPREAD_BOTH = 3;  			// 見開き制御：常に見開き
	public static final int RENDITION_SPREAD_AUTO = 4;  			// 見開き制御：レイアウトに従う
	/**
	 * Request code for the storage permission request; it only has to differ from other request
	 * codes used by the same activity.
	 */
	public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;				// パミッミョン取得用拡張ストレージ

	public static final int FLAGTAB_TOC = 1;						// TOC;
	public static final int FLAGTAB_PUBLICATION = 2;				// PUBLICATION;
	public static final int FLAGTAB_LANDMARKS = 3;					// LANDMARKS;

	public static final int NCX_COVER = 1;							// NCXカバー画像
	public static final int NCX_BACKMATTER = 3;						// NCX後書き

	// TTS
	public static final int TTSMODE_NONE = 0;						// TTSモード:なし
	/**
	 * TTS modes 0 to 3; mode 3 names a switch from media overlay playback to speech synthesis.
	 */
	public static final int TTSMODE_SOUNDSYNS = 1;					// TTSモード:音合成
	public static final int TTSMODE_MEDIAOVER = 2;					// TTSモード:メディアオーバレイ
	public static final int TTSMODE_MEDIAOVERtoSOUNDSYNS = 3;		// TTSモード:メディアオーバレイから音合成
	/**
	 * Milliseconds; 180000 is three minutes.
	 */
	public static final long TTS_TIMER = 180000;					// TTS終了時間
	// メッセージ
	public  static final int MSG_UPDTIME          = 10401;			// メッセージ　１秒毎の更新
	public  static final int MSG_ADSTART          = 10000;			// メッセージ　広告処理開始
	public  static final int MSG_ADEND            = 10001;			// メッセージ　広告処理終了
	public  static final int MSG_CHECK_PERMISSION = 10003;			// 端末パーミッション確認
	public  static final int MSG_SORT             = 10002;			// メッセージ　ソート処理
	public  static final int MSG_LIST_INIT        = 10004;			// メッセージ　リスト再描画
	/**
	 * MSG_UPDCONFIG has the same value 10501 as MSG_TTS_INIT, so a handler that receives 10501
	 * cannot tell these two codes apart by value.
	 */
	public  static final int MSG_UPDCONFIG        = 10501;			// コンフィグ更新
	public  static final int MSG_SELECT           = 10101;			// メッセージ　リスト選択処理
	public  static final int MSG_MOVE             = 10102;			// メッセージ　リスト移動処理
	public  static final int MSG_UPDLIST          = 10103;			// メッセージ　リスト更新処理
	public	static final int MSG_RENAME           = 10104;			// メッセージ　ファイル名称決定
	public	static final int MSG_SHELF_BACKUP     = 10105;			// 書棚 バックアップ
	public	static final int MSG_SHELF_RESTORE    = 10106;			// 書棚 リストア
	public	static final int MSG_FUNCLIST         = 10107;			// 機能選択リスト
	public	static final int MSG_MAKE_TOCLIST_RESETCSS 	= 10108;	// CSS Reset
	public	static final int MSG_CREATELIST       = 10109;			// 目次・基本生成リスト
	public	static final int MSG_FOOTNOTE         = 10110;			// 脚注・後書き生成リスト
	public	static final int MSG_CONFIG_GENERAL   = 10111;			// Config 一般設定
	public	static final int MSG_CONFIG_BRIGHTNESS= 10112;			// Config 明るさ
	public  static final int MSG_AUTO_BRIGHTNESS  = 10113;			// Config オートブライトネス
	public	static final int MSG_HELP         	  = 10114;			// ヘルプ表示
	public	static final int MSG_HELP_OK         	  = 10115;		// ヘルプOK
	public	static final int MSG_HELP_CLOSE       = 10116;			// ヘルプClose
	public	static final int MSG_FOOTNOTE_CLOSE   = 10117;			// メッセージ　脚注
	public	static final int MSG_COVERLIST_ADD    = 10118;			// カバー画像コンテキストメニュー
	public	static final int MSG_COVERLIST_CHK    = 10119;			// カバー画像コンテキストメニュー
	public	static final int MSG_FORCEREAD        = 10120;			// ＴＯＣ強制読み込み
	public	static final int MSG_VERSION          = 10121;			// バージョン情報表示
	public	static final int MSG_HELP_PREV        = 10122;			// ヘルプ前へ
	public	static final int MSG_HELP_NEXT        = 10123;			// ヘルプ後へ
	public	static final int MSG_HELP_UPDATE      = 10124;			// ヘルプ更新
	public	static final int MSG_SET_FRAGMENT     = 10125;			// フラグメント設定
	public	static final int MSG_INIT             = 10126;			// 初期処理用

	public  static final int MSG_BOOK_CLOSE       = 10140;			// メッセージ　書籍クローズ
	public  static final int MSG_TTS_INIT         = 10501;			// 読み上げ開始
	public  static final int MSG_TTS_ERR          = 10502;			// 読み上げエラー(リトライ)
	public  static final int MSG_TTS_PLAY         = 10503;			// 読み上げ再生
	public  static final int MSG_TTS_STOP         = 10504;			// 読み上げストップ
	public  static final int MSG_TTS_END          = 10505;			// 読み上げ終了(成功)
	public  static final int MSG_TTS_FW           = 10506;			// 読み上げ早送り
	public  static final int MSG_TTS_RW           = 10507;			// 読み上げ巻き戻し
	public  static final int MSG_TTS_PAUSE        = 10508;			// 読み上げポーズ
	public  static final int MSG_TTS_CLOSE        = 10509;			// 読み上げクローズ(強制終了)
	public  static final int MSG_TTS_RESUME       = 10510;			// 読み上げ再開
	public  static final int MSG_TTS_UPDATE       = 10511;			// 読み上げ初期化
	public  static final int MSG_TTS_READY        = 10512;			// 読み上げ読み上げレディーセット
	public  static final int MSG_TTS_INIT_FAILBACK= 10513;			// 読み上げ読み上げ初期失敗
	public  static final int MSG_TTS_AUTOSTART    = 10515;			// 音声合成自動再開
	public  static final int MSG_TTS_NEXT         = 10516;			// 音声合成次チャンク再生
	public	static final int MSG_TTS_CONFIG       = 10540;			// 音声合成設定変更
	public  static final int MSG_TTS_CONFIGUPD    = 10541;			// 音声合成設定変更戻り
	public  static final int MSG_TTS_CONFIGUPD2   = 10542;			// 音声合成設定変更戻り
	public  static final int MSG_TTS_CONFIGRTN    = 10543;			// 音声合成設定変更戻り

	public  static final int MSG_TTS_ERR_INIT     = 10550;			// 音声合成初期化エラー

	public  static final int MSG_TTS_HELP     	  = 10545;			// 読み上げヘルプ表示

	/**
	 * Media overlay codes 10403 to 10406 sit in the same 104xx block as MSG_UPDTIME 10401.
	 */
	public  static final int MSG_MP_FWD           = 10406;			// メディアオーバレイ早送り
	public  static final int MSG_MP_RWD           = 10405;			// メディアオーバレイ巻き戻し
	public  static final int MSG_MP_STOP          = 10404;			// メディアオーバレイストップ
	public  static final int MSG_MP_PAUSE         = 10403;			// メディアオーバレイポーズ

	public  static final int MSG_MULTICOLUMN_ANCHOR    = 10606;		// 	マルチカラム横開き幅変更
	public  static final int MSG_MULTICOLUMN_LAST      = 10605;		// 	マルチカラム最終ページ移動
	public  static final int MSG_MULTICOLUMN_ORIENTATION = 10604;	// 	マルチカラム回転表示
	public  static final int MSG_SCROLL_LOCK           = 10601;		// 	スクロール禁止
	public  static final int MSG_CHECK_YES             = 10600;		// 	確認ダイアログ YES
	public  static final int MSG_CHECK_NO              = 10610;		// 	確認ダイアログ NO

	public  static final int MSG_RELOAD_VIEW           = 10700;		// 再描画

	public  static final int MSG_AF_ADDSTART      = 11001;			// 追加処理開始
	public  static final int MSG_AF_ADD_OK        = 11002;			// 追加処理
	public  static final int MSG_AF_ADD_ERR       = 11003;			// 追加処理ERRO
	public  static final int MSG_AF_AGREEMENT     = 11004;			// 追加処理同意書

	/**
	 * These three codes share the values 10201 to 10203 with COM_DELETE, COM_MOVE and COM_SELECT
	 * below; each group's values are only distinct within that group.
	 */
	public  static final int MSG_CHANGE_FONT      = 10201;			// フォント変更
	public  static final int MSG_CHANGE_THEME     = 10202;			// テーマ変更
	public  static final int MSG_CHANGE_FONTCONFIG= 10203;			// フォント基本設定変更

	public  static final int MSG_SELECT_DEFFONT   = 10210;			// FontList 選択戻り

	/**
	 * List click actions form their own range 10200 to 10204 and are compared only with each
	 * other.
	 */
	public	static final int COM_NORMAL           = 10200;			// リストクリック時の処理：パス移動
	public	static final int COM_DELETE           = 10201;			// リストクリック時の処理：削除
	public	static final int COM_MOVE             = 10202;			// リストクリック時の処理：移動
	public	static final int COM_SELECT           = 10203;			// リストクリック時の処理：選択
	public	static final int COM_RENAME           = 10204;			// リストクリック時の処理：名称変更

	/**
	 * Row kinds for list adapters: header, data and system rows.
	 */
	public  static final int ITEM_HEADER   = 0;						// リスト表示：ヘッダ行
	public  static final int ITEM_DATA     = 1;						// リスト表示：データ行
	public  static final int ITEM_SYSTEM   = 2;						// リスト表示：システム行

	public static final int COM_FONTSIZE_COMMON = 0;				// 共通フォントサイズ
	public static final int COM_FONTSIZE_BOOKS = 1;					// 書籍個別フォントサイズ

	/**
	 * Chooses which of the two font kind schemes below a font row's flag belongs to.
	 */
	public static final int COM_FONTCONFIG_OLD = 0;					// フォント設定：旧方式
	public static final int COM_FONTCONFIG_NEW = 1;					// フォント設定：新方式

	/**
	 * The old scheme uses 0 to 3 and the new one uses 0, 1, 10, 12, 14, 20 and 21, so 0 and 1
	 * appear in both; MakeDefaultEpubCSS skips every row whose flag is 1, whichever scheme set it.
	 */
	public static final int COM_FONTS_SYSTEM_OLD	= 0;			// フォント種別：システムフォント（旧方式）
	public static final int COM_FONTS_SYSTEM_USER_OLD	= 1;		// フォント種別：ユーザフォント（システムフォント領域）（旧方式）
	public static final int COM_FONTS_USER_OLD	= 2;				// フォント種別：ユーザフォント（旧方式）
	public static final int COM_FONTS_SYSTEM_ALIAS_OLD	= 3;		// フォント種別：システムフォント（Alias）
	public static final int COM_FONTS_NONE	= 0;					// フォント種別：運用前
	public static final int COM_FONTS_FONTSET	= 1;				// フォント種別：フォントセット名称
	public static final int COM_FONTS_SYSTEM	= 10;				// フォント種別：システムフォント
	public static final int COM_FONTS_SYSTEM_ALIAS	= 14;			// フォント種別：システムフォント（Alias）
	public static final int COM_FONTS_SYSTEM_USER	= 12;			// フォント種別：ユーザフォント（システムフォント領域）
	public static final int COM_FONTS_USER	= 20;					// フォント種別：ユーザフォント
	public static final int COM_FONTS_USER_VERTICAL	= 21;			// フォント種別：ユーザフォント（内部使用：縦書き対象）

	/**
	 * Pixel gap written between columns by makeColumnDoubleLCSS and makeColumnLCSS.
	 */
	public static final int MULTI_COLUMN_GAP = 10;					// マルチカラムのギャップ（マージン）
	public static final int MULTI_COLUMN_SPACE = 9;					// マルチカラムの余白

	public static final int MEDIA_AUDIO = 20;						// メディア種別：音声
	public static final int MEDIA_VIDEO = 10;						// メディア種別：動画
	public static final int MEDIA_EXT = 0;							// メディア種別：外部

	public static final int TOC_OPF = -1;							// TOC種別：OPF
	public static final int TOC_NCX = -2;							// TOC種別：NCX

	/**
	 * COLOR_GLAY (240,240,240) equals #f0f0f0 and COLOR_SEPIA (230,230,200) equals #E6E6C8, the
	 * backgrounds MakeDefaultParamCSS writes for view modes 2 and 3.
	 */
	public static final int COLOR_NORMAL = Color.argb(255,255,255,255);		// 背景色：白
	public static final int COLOR_BLACK = Color.argb(255,0,0,0);			// 背景色：黒
	public static final int COLOR_GLAY = Color.argb(255,240,240,240);		// 背景色：GLAY
	public static final int COLOR_SEPIA = Color.argb(255,230,230,200);		// 背景色：SEPIA

	// iBooksモード
	public static final boolean IBOOKS_MODE = false;			    // iBooksモード

	//////////////////////////////////////////////////
	// 汎用処理
	//////////////////////////////////////////////////
	// [概 要] Global変数ロード
	/////////////////////////////////////////////////
	public static void SetGlobalParam( Activity act )
	{
		// Both globals are process-wide singletons, so the values set here are seen by every later
		// helper and activity.
		ComGlobal gl = ComGlobal.getInstance();
		ListGlobal lgl = ListGlobal.getInstance();

		// Site and download URL are set to empty strings, so code that reads them gets "" and not
		// a previous value.
		gl.setSite("");					// HIMAWARIではURL設定は不使用
		gl.setDownloadUrl("");			//	ＤＬ先
		gl.setParamPkgName("jp.selleza.himawari");
		gl.setParamEpubDir("/Books/himawari");
		// Runs after the site, download URL, package name and book directory are set, so whatever
		// it derives sees the new values.
		gl.UpdateParam();

		// The cache and cover cache names are relative and are later joined to the root directory,
		// for example in ClearCache.
		gl.setCacheDir("/cache");		//	一時キャッシュ保存先
		gl.setRssCacheDir("/cache/.cover");
		gl.setMsgId(0L);

		// Stores the activity itself, so the list globals hold a reference to whichever activity
		// called this last.
		lgl.setContext(act);
		// ディレクトリ体系
		gl.setCssFile("/himawarireader.css");				//					EPUB用CSS
		gl.setDefaultFontCssFile("/himawarireader_font.css");				// 	EPUB用CSS(共通)
		gl.setDefaultParamCssFile("/himawarireader_param.css");			//	EPUB用CSS(共通)
		gl.setVerticalFCssFile("/himawarireader_vertical.css");			// 	EPUB用CSS(縦書き用)
		gl.setResetVCssFile("/himawarireader_resetv.css");
		gl.setForceCssFile("/himawarireader_force.css");

		gl.setJSFile("himawari_common.js");
		gl.setTtsPlayCssFile("himawarireader_tts.css");

		// The extra script is set only in column mode; otherwise the sub script keeps whatever
		// value ComGlobal already had.
		if ( gl.getFuncRendColumnMode() )
		{
			gl.setSubJSFile("himawari_ics.js");
		}


		// Font配置場所をフォーマット
		gl.setFontsDir(gl.getEPubDir() + COM_FONTS_DIR);

		// 縦横のサイズを保持
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getMetrics fills the object in place with the pixel size and scaled density of the
		// default display.
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Configuration config = act.getResources().getConfiguration();
		// Stored sizes are always in portrait terms: in landscape the pixel width and height are
		// swapped before dividing. On a 1080x1920 screen with scaledDensity 3.0, either
		// orientation gives DpiH 640 and DpiW 360 - 30 = 330; checkTab adds the 30 back.
		if (config.orientation==Configuration.ORIENTATION_PORTRAIT) {
			gl.setDpiH((int)(displayMetrics.heightPixels / displayMetrics.scaledDensity));
			gl.setDpiW((int)((displayMetrics.widthPixels / displayMetrics.scaledDensity))-30);
		}else{
			gl.setDpiH((int)(displayMetrics.widthPixels / displayMetrics.scaledDensity ));
			gl.setDpiW((int)((displayMetrics.heightPixels / displayMetrics.scaledDensity))-30);
		}
		// Kept so the column helpers can turn stored pixel sizes into the same scaled units.
		gl.setScaledDensity(displayMetrics.scaledDensity );

		/////////////////////////////////////////////////
		// ＤＢ依存処理
		/////////////////////////////////////////////////
		UtilDatabase db = new UtilDatabase( act );
		// One writable connection serves both lookups below and is closed before the method
		// returns.
		SQLiteDatabase sqldb = db.getWritableDatabase();

		// フォントDB：該当あり（ICS以降の判定用）
		if ( gl.getFuncRendVerticalF() )
		{
			// チェック有無
			if (db.chk_Fonts04(sqldb) == true )
			{
				// The installed vertical font flag is updated only when the vertical feature flag
				// is on; otherwise it keeps its earlier value.
				gl.setFuncRendInsVFont( true ) ;
			}
			else
			{
				gl.setFuncRendInsVFont( false ) ;
			}
		}

		// Only API level 16 reads the stored vertical mode: a parameter value of 1 turns it on and
		// any other value turns it off. Other levels leave the mode unchanged.
		if(Build.VERSION.SDK_INT == 16) {
			// JBの縦書き対応切り替え（JBのみ実施）
			DB_Config vconfig = new DB_Config();
			vconfig   = db.sel_Config02(sqldb, PARAM_ID_VERTICAL_JB);
			if ( vconfig.getParamInt() == 1 )
			{
				gl.updateVerticalMode( true );
			}
			else
			{
				gl.updateVerticalMode( false );
			}
		}
		// Closed here because the remaining step depends only on the API level.
		sqldb.close();

		// API levels 13 and above get the EPUB 3.0.1 feature; lower levels have it cleared.
		if(Build.VERSION.SDK_INT >= 13) {
			gl.setEpub301Use(true );
		}
		else
		{
			gl.setEpub301Use( false );
		}
	}

	//////////////////////////////////////////////////
	// 汎用処理
	//////////////////////////////////////////////////
	// [概 要] ディレクトリ生成
	/////////////////////////////////////////////////
	public static void MakeDir()
	{
		// Depends on SetGlobalParam having set the book, root and font directories; the font
		// directory is the book directory string with "fonts" appended directly.
		ComGlobal gl = ComGlobal.getInstance();

		// Each directory is created only if ChkDir reports it absent. The book directory comes
		// first because the font directory name is built from it.
		if( FileUtil.ChkDir( gl.getEPubDir() ) == false )
		{
			FileUtil.MakeDir(gl.getEPubDir());
		}
		// The shelf directory sits under the root directory, not under the book directory.
		if( FileUtil.ChkDir( gl.getRootDir() + "/shelf" ) == false )
		{
			FileUtil.MakeDir(gl.getRootDir() + "/shelf");
		}
		if( FileUtil.ChkDir( gl.getFontsDir() ) == false )
		{
			FileUtil.MakeDir(gl.getFontsDir());
		}
	}
	
	//////////////////////////////////////////////////
	// 汎用処理
	//////////////////////////////////////////////////
	// [概 要] キャッシュ削除
	/////////////////////////////////////////////////
	@SuppressLint("SimpleDateFormat")
	public static void ClearCache()
	{
		// Files are removed by age from two caches: the general cache at a day difference of 0 or
		// more and the cover cache only at 7 or more, so cover images outlive other cached files.
		ComGlobal gl = ComGlobal.getInstance();

	    // The current date string from SysDate is the reference for every comparison;
	    // DifferenceDay receives the file time formatted with the pattern below, so the two
	    // strings must be in a layout it can parse together.
	    String  nowtime = ComUtil.SysDate();
	    final DateFormat output = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z"); 
	    Date  date = new Date();

	    // GetFileList can return null, which the check below treats as nothing to delete. Each
	    // entry is used directly as a file path for File and DelFile.
	    String[]  files = FileUtil.GetFileList(gl.getRootDir() + gl.getCacheDir(), "");
	    if (files != null)
	    {
	    	for ( int i = 0; i < files.length; i++)
	    	{
	    	    File    fl = new File ( files[i] );
	    	    // Subdirectories are skipped, not entered, so files inside them are never removed
	    	    // here.
	    	    if (fl.isDirectory() == false)
	    	    {
	    	    	// One Date object is reused for every file; only its time is changed before
	    	    	// formatting.
	    	    	date.setTime(fl.lastModified());
	    	    	if (ComUtil.DifferenceDay(output.format(date), nowtime) >= 0)
	    	    	{
	    	    		FileUtil.DelFile(files[i]);
	    	    	}
	    	    }
	    	}
	    }

		// Same loop as above on the cover cache, with a threshold of 7 instead of 0.
		files = FileUtil.GetFileList(gl.getRootDir() + gl.getRssCacheDir(), "");
	    if (files != null)
	    {
	    	for ( int i = 0; i < files.length; i++)
	    	{
	    	    File    fl = new File ( files[i] );
	    	    if (fl.isDirectory() == false)
	    	    {
	    	    	date.setTime(fl.lastModified());
	    	    	if (ComUtil.DifferenceDay(output.format(date), nowtime) >= 7)
	    	    	{
	    	    		FileUtil.DelFile(files[i]);
	    	    	}
	    	    }
	    	}
	    }
	}

	//////////////////////////////////////////////////
	// 汎用処理
	//////////////////////////////////////////////////
	// [概 要] EPUBリストソート
	/////////////////////////////////////////////////
	@SuppressLint("SimpleDateFormat")
	public static ArrayList<ItemEpubList> SortEpubList( ArrayList<ItemEpubList> items, int sortmode)
	{
		// Sorting works on a new list holding the same item objects, so the caller's list keeps
		// its order.
		ArrayList<ItemEpubList> newItems = new ArrayList<ItemEpubList>();
		
		// The two Date objects and the formatter are shared by the comparators below, so a sort
		// run is not meant to be used from two threads at once.
		final DateFormat   DateYMD = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");
		final Date    l1date = new Date();
		final Date    l2date = new Date();

		for ( int i = 0; i < items.size(); i++ )
		{
			newItems.add( items.get(i) );
		}
		
		// Collections.sort is stable, so items with equal keys keep their input order. An unknown
		// mode returns the caller's list object itself, not the copy.
		switch ( sortmode )
		{
			// Newest first: both timestamps are formatted and compared as strings with l2 before
			// l1. The pattern starts with year/month/day, so string order follows date order;
			// milliseconds are dropped, so two items in the same second compare equal.
			case COM_DLDATE_DSC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		            	l1date.setTime(l1.getDate());
		            	l2date.setTime(l2.getDate());
		                return DateYMD.format(l2date).compareTo(DateYMD.format(l1date));
		            }
		        });
		        break;
		        
			// Oldest first: the same string comparison with l1 and l2 in their natural order.
			case COM_DLDATE_ASC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		            	l1date.setTime(l1.getDate());
		            	l2date.setTime(l2.getDate());
		                return DateYMD.format(l1date).compareTo(DateYMD.format(l2date));
		            }
		        });
		        break;

			// String.compareTo orders by UTF-16 code unit, so upper case sorts before lower case
			// and titles must not be null.
			case COM_TITLE_ASC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		                return l1.getTitle().compareTo(l2.getTitle());
		            }
		        });
		        break;

			// Reverse of the title order above, done by swapping the operands.
			case COM_TITLE_DSC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		                return l2.getTitle().compareTo(l1.getTitle());
		            }
		        });
		        break;

			// Creator names are compared the same way as titles and must also be non-null.
			case COM_CREATE_ASC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		            	return l1.getCreator().compareTo(l2.getCreator());
		            }
		        });
		        break;

			case COM_CREATE_DSC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		                return l2.getCreator().compareTo(l1.getCreator());
		            }
		        });
		        break;

			// Uses the natural compareTo of whatever getPubDate returns, with operands swapped for
			// newest first.
			case COM_PUBDATE_DSC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		                return l2.getPubDate().compareTo(l1.getPubDate());
		            }
		        });
		        break;

			case COM_PUBDATE_ASC:
		        Collections.sort(newItems, new Comparator<ItemEpubList>()
		        {
		            public int compare(ItemEpubList l1, ItemEpubList l2 )
		            {
		                return l1.getPubDate().compareTo(l2.getPubDate());
		            }
		        });
		        break;

			default:
				return items;
		}

		return newItems;
	}

	/////////////////////////////////////////////////////////
	// epub.cssの作成
	public static void MakeEpubCSS( Context cont, SQLiteDatabase db, UtilDatabase dbUtil )
	{
		// Writes one font-face block per font row into the main CSS file, each block being a full
		// copy of the asset template with its marker replaced.
		ComGlobal gl = ComGlobal.getInstance();
		CharSequence pattern1;
		CharSequence match;
		CharSequence replace;
		Pattern     pt;
		Matcher     mt;


		// cssファイル(基本からコピーしてフォント設定）
		String      outfile;
		File        fl;

		ArrayList<DB_Fonts>       fonts = new ArrayList<DB_Fonts>();

		// CSS
		String      editcss = new String();
		String      assetscss = new String();

		// CSS（Asset）
		AssetManager as = cont.getResources().getAssets();
		// The asset is read in one read call into a buffer sized by available(). If opening or
		// reading fails, assetscss stays empty, every block becomes empty, and an empty CSS file
		// is still written.
		try
		{
			//	ファイルをオープンする
			InputStream is = as.open("himawarireader.css");
			//	CSSバッファ初期化
			byte[] buff = new byte[is.available()];

			//	ＣＳＳファイル読み込み
			is.read(buff);
			// Decoded with the platform default charset.
			assetscss = new String(buff);

			is.close();
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }

		// フォントリストデータ作成
		fonts = dbUtil.sel_Fonts01(db);

		// フォント変換Engine
		for (int i = 0; i<fonts.size(); i++)
		{
			// Every row gets a font-family, but only system-area user fonts (under /system/fonts)
			// and user fonts (under the font directory) get a src; other kinds produce a block
			// with no source.
			String  fontfamily = "font-family: '" + fonts.get(i).getFontName() + "'; ";
			switch (fonts.get(i).getFlg())
			{
			case COM_FONTS_SYSTEM_USER:
				fontfamily += "src: url('/system/fonts/" + fonts.get(i).getFontFile() + "'); ";
				break;

			case COM_FONTS_USER:
				fontfamily += "src: url('" + gl.getFontsDir() + "/" + fonts.get(i).getFontFile() + "'); ";
				break;

			default:
				break;

			}

			pattern1 = "/[*]font[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = fontfamily;
			// Appends a whole copy of the template per font, so two font rows give the template
			// twice with different declarations and zero rows give an empty file.
			editcss += pt.matcher((String) match).replaceAll((String) replace);
		}
	
		// The file is replaced, not appended to; MakeDefaultEpubCSS writes the same path, so
		// whichever runs last decides its content. Write errors are ignored.
		try
		{
			//	外部出力
			outfile = gl.getRootDir() + gl.getCssFile();
			fl = new File ( outfile );
			FileOutputStream os = new FileOutputStream(fl);
			try
			{
				os.write(editcss.getBytes());
				os.flush();
			}
			finally
			{
				os.close();
			}
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }
	}

	/////////////////////////////////////////////////////////
	// epub.cssの作成
	public static void MakeDefaultEpubCSS( Context cont, SQLiteDatabase db, UtilDatabase dbUtil, String font )
	{
		ComGlobal gl = ComGlobal.getInstance();
		CharSequence pattern1;
		CharSequence match;
		CharSequence replace;
		Pattern     pt;
		Matcher     mt;
		DB_Config  config;

		// cssファイル(基本からコピーしてフォント設定）
		String      outfile;
		File        fl;

		// The font rows are read before the asset, so the database is queried even if the asset
		// read fails.
		ArrayList<DB_Fonts>       fonts = dbUtil.sel_Fonts01(db);

		// CSS
		String      editcss = new String();
		String      assetscss = new String();

    	// Set when the Font_0002 resource string, compiled as a regular expression, is found
    	// anywhere in font; font must be non-null or the matcher call throws.
    	boolean isDefFont = false;		// 標準フォント

        pt = Pattern.compile(cont.getString(R.string.Font_0002));
    	mt = pt.matcher(font);
    	if ( mt.find() )
        {
    		isDefFont = true;
    	}

		// CSS（Asset）
		AssetManager as = cont.getResources().getAssets();
		// Unlike MakeEpubCSS, a failed asset read returns at once and leaves the existing CSS file
		// untouched.
		try
		{
			//	ファイルをオープンする
			InputStream is = as.open("himawarireader.css");
			//	CSSバッファ初期化
			byte[] buff = new byte[is.available()];

			//	ＣＳＳファイル読み込み
			is.read(buff);
			assetscss = new String(buff);

			is.close();
		}
		catch(FileNotFoundException e){ return; }
		catch(IOException e){ return; }

		// Config
		config = dbUtil.sel_Config02(db,  PARAM_ID_FONTDEFAULT);		// 字体（標準）
		// The configured names for the default, sans-serif and serif faces; each is matched
		// literally against font names through Pattern.quote.
		String  fontDefault = config.getParamStr();
		config = dbUtil.sel_Config02(db,  PARAM_ID_FONTSANSSERIF);		// 字体（サンセリフ）
		String  fontSansSerif = config.getParamStr();
		config = dbUtil.sel_Config02(db,  PARAM_ID_FONTSERIF);				// 字体（セリフ）
		String  fontSerif = config.getParamStr();


		// 処理
		for (int i = 0; i<fonts.size(); i++)
		{
			// ファイルURL設定
			String  fontfile;
			// System-area user fonts live under /system/fonts and every other kind is looked for
			// in the app font directory.
			if ( fonts.get(i).getFlg() == COM_FONTS_SYSTEM_USER )
				fontfile = "/system/fonts/" + fonts.get(i).getFontFile();
			else
				fontfile = gl.getFontsDir() + "/" + fonts.get(i).getFontFile();

			// システムフォントからの変換は不要
	    	if ( fonts.get(i).getFlg() == COM_FONTS_SYSTEM || fonts.get(i).getFlg() == COM_FONTS_SYSTEM_ALIAS )
	    	{
				// System and alias fonts are emitted only when the default font is selected; then
				// they load by local() name and no file is copied or referenced.
				if ( isDefFont )
				{
					// For a font whose name contains the configured default, sans-serif or serif
					// name, that app family name is appended to the family list; for example a
					// name equal to the serif setting gives "font-family: 'X', 'himawari-serif';
					// src: local('X'); ".
					String  fontfamily = "font-family: '" + fonts.get(i).getFontName() + "'";
					pt = Pattern.compile(Pattern.quote(fontDefault));
					mt = pt.matcher(fonts.get(i).getFontName());
					if ( mt.find() )
						fontfamily += ", 'himawari-default'";
					pt = Pattern.compile(Pattern.quote(fontSansSerif));
					mt = pt.matcher(fonts.get(i).getFontName());
					if ( mt.find() )
						fontfamily += ", 'himawari-sans-serif'";
					pt = Pattern.compile(Pattern.quote(fontSerif));
					mt = pt.matcher(fonts.get(i).getFontName());
					if ( mt.find() )
						fontfamily += ", 'himawari-serif'";
					fontfamily += "; src: local('" + fonts.get(i).getFontName() + "'); ";
					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);
 	    		}
				// System and alias rows never reach the file-based code below, whether or not a
				// block was written for them.
				continue;
	    	}

			///////////////////////////////////////////////////
			// フォント種別1は変換対象外
			///////////////////////////////////////////////////
	    	if ( fonts.get(i).getFlg() == COM_FONTS_SYSTEM_USER_OLD )
	    	{
	    		// Flag value 1 is skipped, which also covers rows whose flag is the new-scheme
	    		// value COM_FONTS_FONTSET.
	    		continue;
	    	}

	    	// 埋込フォントの変換を開始
			String  fontfamily = "font-family: '" + fonts.get(i).getFontName() + "'";
			fontfamily += "; src: url('" + fontfile + "'); ";

			pattern1 = "/[*]font[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = fontfamily;
			editcss += pt.matcher((String) match).replaceAll((String) replace);

			// デフォルト字体置換
			if ( isDefFont )
			{
				// In default mode a font file is also registered under 'himawari-font',
				// 'himawari-sans-serif' or 'himawari-serif' when its name contains the matching
				// configured face name; one font can match several settings and get several extra
				// blocks.
				pt = Pattern.compile(Pattern.quote(fontDefault));
				mt = pt.matcher(fonts.get(i).getFontName());
				if ( mt.find() )
				{
					fontfamily = "font-family: 'himawari-font'; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);
				}
				pt = Pattern.compile(Pattern.quote(fontSansSerif));
				mt = pt.matcher(fonts.get(i).getFontName());
				if ( mt.find() )
				{
					fontfamily = "font-family: 'himawari-sans-serif'; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);
				}
				pt = Pattern.compile(Pattern.quote(fontSerif));
				mt = pt.matcher(fonts.get(i).getFontName());
				if ( mt.find() )
				{
					fontfamily = "font-family: 'himawari-serif'; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);
				}
			}
			else
			{
				// With a specific font selected, the test is reversed: the row's name is searched
				// for inside the selected font string. On a match the same file is registered
				// under six app family names, so every app family resolves to the chosen font.
				pt = Pattern.compile(Pattern.quote(fonts.get(i).getFontName()));
				mt = pt.matcher(font);
				if ( mt.find() )
				{
					fontfamily = "font-family: 'himawari-font'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);

					fontfamily = "font-family: 'himawari-force-font'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);

					fontfamily = "font-family: 'himawari-sans-serif'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);

					fontfamily = "font-family: 'himawari-serif'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);

					fontfamily = "font-family: 'himawari-vertical'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);

					fontfamily = "font-family: 'himawari-horizontal'";
					fontfamily += "; src: url('" + fontfile + "'); ";

					pattern1 = "/[*]font[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss += pt.matcher((String) match).replaceAll((String) replace);
				}
			}
		}
	
		// Writes to the same path as MakeEpubCSS and overwrites it; write errors are ignored.
		try
		{
			//	外部出力
			outfile = gl.getRootDir() + gl.getCssFile();
			fl = new File ( outfile );
			FileOutputStream os = new FileOutputStream(fl);
			try
			{
				os.write(editcss.getBytes());
				os.flush();
			}
			finally
			{
				os.close();
			}
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }

	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 基本CSSの作成
	/////////////////////////////////////////////////
	public static void MakeDefaultFontCSS(Context cont, String font)
	{
		// Builds the default font CSS, after first producing the main CSS and the vertical CSS
		// through the two helpers called below.
		String      outfile;
		File        fl;
		String      assetscss = new String();
		String      editcss = new String();
		CharSequence pattern1;
		CharSequence match;
		CharSequence replace;
		Pattern     pt;
		Matcher     mt;
    	DB_Fonts fontitem;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		// One connection is shared by both CSS helpers and the single font lookup, and it is
		// closed before any file copy.
		UtilDatabase dbutil = new UtilDatabase( cont );
		SQLiteDatabase db = dbutil.getWritableDatabase();

		// 基本コンフィグを作成
		MakeDefaultEpubCSS( cont, db, dbutil, font );

		//　縦書き用フォントセットのタグ追加処理
		makeVerticalFontSetCSS(cont,db, dbutil, font);

		//　単独フォントセット情報取得
		fontitem = dbutil.sel_Fonts02(db, font);
		// fontitem is read before closing and used only in the last branch below.
		db.close();

		//////////////////////////////////////////////////
		// デフォルト以外のフォント選択時は
		// 縦書き用CSSを基本CSSで置き換える
		//////////////////////////////////////////////////
		if ( font != null )
		{
			// Equality here is exact, while the helpers test Font_0002 as a regular expression
			// search. For any other selection the vertical CSS written by makeVerticalFontSetCSS
			// is deleted and replaced with a copy of the main CSS.
			if ( font.equals(cont.getString(R.string.Font_0002)) == false )
			{
				// Deleted first so the copy starts from an absent file.
				FileUtil.DelFile(gl.getRootDir() + gl.getVerticalFCssFile());
				FileUtil.copyFile(gl.getRootDir() + gl.getCssFile(),
						gl.getRootDir() + gl.getVerticalFCssFile());
			}
		}

		// CSS（Asset）
		AssetManager as = cont.getResources().getAssets();
		// A failed read leaves assetscss empty; the branches below then produce an empty string
		// and an empty file is written.
		try
		{
			//	ファイルをオープンする
			InputStream is = as.open("himawarireader_default.css");
			//	CSSバッファ初期化
			byte[] buff = new byte[is.available()];

			//	ＣＳＳファイル読み込み
			is.read(buff);
			assetscss = new String(buff);

			is.close();
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }

		if ( font != null )
		{
			// デフォルトフォントと既定のフォントを検索
			if ( font.equals(cont.getString(R.string.Font_0002)) )
			{
				// For the Font_0002 selection the marker becomes a reference to 'himawari-font',
				// the family the two CSS helpers registered.
				if ( font.equals("default") == false )
				{
					// 既定の字体
					String  fontfamily = "font-family: 'himawari-font'; ";

					pattern1 = "/[*]default[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = fontfamily;
					editcss = pt.matcher((String) match).replaceAll((String) replace);
				}
				else
				{
					// 字体リセット
					pattern1 = "/[*]default[*]/";
					pt = Pattern.compile((String) pattern1);
					mt = pt.matcher(assetscss);
					match = assetscss;
					replace = "";
					editcss = pt.matcher((String) match).replaceAll((String) replace);
				}
			}
			else if ( font.equals("default") == false )
			{
				// 既定の字体
				String fontfamily = "font-family: '" + font + "'; ";
				// getFontParam is appended as-is after the family, so stored parameters must
				// already be valid CSS declarations.
				fontfamily += fontitem.getFontParam();

				pattern1 = "/[*]default[*]/";
				pt = Pattern.compile((String) pattern1);
				mt = pt.matcher(assetscss);
				match = assetscss;
				replace = fontfamily;
				editcss = pt.matcher((String) match).replaceAll((String) replace);
			}
		}

		// CSSをアップデートする
		try
		{
			//	外部出力
	        outfile = gl.getRootDir() + gl.getDefaultFontCssFile();
	        // The file is replaced on each call; write errors are ignored.
	        fl = new File ( outfile );
	        FileOutputStream os = new FileOutputStream(fl);
	        try
	        {
	        	os.write(editcss.getBytes());
	        	os.flush();
	        }
	        finally
	        {
	        	os.close();
	        }
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }
	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 基本CSSの作成
	/////////////////////////////////////////////////
	public static void MakeDefaultParamCSS(Context cont)
	{
		// Writes the colour CSS from the stored view mode using the same asset template as
		// MakeDefaultFontCSS, but with a different marker value and output file.
		String      outfile;
		File        fl;
		String      assetscss = new String();
		String      editcss = new String();
		CharSequence pattern1;
		CharSequence match;
		CharSequence replace;
		Pattern     pt;
		Matcher     mt;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		UtilDatabase dbutil = new UtilDatabase( cont );
		SQLiteDatabase db = dbutil.getWritableDatabase();

		// 基本コンフィグを作成
		DB_Config config = dbutil.sel_Config02(db, PARAM_ID_VIEWMODE);
		// Only the view mode is needed, so the connection is closed before any file work.
		db.close();

	    // Stays empty for modes other than 1 to 3, which removes the marker and leaves the
	    // template's own colours.
	    String newParam = "";

		// CSS（Asset）
		AssetManager as = cont.getResources().getAssets();
		try
		{
			//	ファイルをオープンする
			InputStream is = as.open("himawarireader_default.css");
			//	CSSバッファ初期化
			byte[] buff = new byte[is.available()];

			//	ＣＳＳファイル読み込み
			is.read(buff);
			assetscss = new String(buff);

			is.close();
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }

		// Mode 1 gives a dark page, 2 a grey and 3 a sepia background; any other value, 0
		// included, takes the default branch.
		switch ( config.getParamInt())
		{
		// Mode 1 writes white text on black.
		case 1:
			// 背景：黒　　背景色：白
		    newParam = "background-color: #000000; color: #ffffff; }";
		    // The dark value supplies its own closing brace and then appends link colour rules, so
		    // the marker must sit inside a rule whose closing brace comes after it in the
		    // template.
		    newParam += " a:link{ color: #9999ff; }";
		    newParam += " a:visited{ color: #ff99ff; text-decoration:underline; }";

			pattern1 = "/[*]default[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = newParam;
			editcss = pt.matcher((String) match).replaceAll((String) replace);
			break;

		case 2:
			// Same grey as COLOR_GLAY.
			newParam = "background-color: #f0f0f0;";
			
			pattern1 = "/[*]default[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = newParam;
			editcss = pt.matcher((String) match).replaceAll((String) replace);
			break;

		case 3:
			// Same colour as COLOR_SEPIA.
			newParam = "background-color: #E6E6C8;";

			pattern1 = "/[*]default[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = newParam;
			editcss = pt.matcher((String) match).replaceAll((String) replace);
			break;

			// The marker is replaced with the empty newParam.
			default:
			pattern1 = "/[*]default[*]/";
			pt = Pattern.compile((String) pattern1);
			mt = pt.matcher(assetscss);
			match = assetscss;
			replace = newParam;
			editcss = pt.matcher((String) match).replaceAll((String) replace);
			break;
		}

		// CSSをアップデートする
		try
		{
			//	外部出力
	        outfile = gl.getRootDir() + gl.getDefaultParamCssFile();
	        // The file is replaced on each call; write errors are ignored.
	        fl = new File ( outfile );
	        FileOutputStream os = new FileOutputStream(fl);
	        try
	        {
	        	os.write(editcss.getBytes());
	        	os.flush();
	        }
	        finally
	        {
	        	os.close();
	        }
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }
	}

	// 縦書き用フォントセットのタグを追加する
	// ブラウザ埋込の場合：「font-family: 'himawari-horizontal';に付与」
	// ユーザインストールの場合：「はみ出し文字フォント（hfm.ttfを付与）」
	public static void makeVerticalFontSetCSS(Context cont, SQLiteDatabase db, UtilDatabase dbUtil, String font) {
		// Builds the vertical CSS: first a 'himawari-horizontal' face taken from the user's fonts,
		// then four app families pointed at one bundled vertical font file.
		ComGlobal gl = ComGlobal.getInstance();
		CharSequence pattern1;
		CharSequence match;
		CharSequence replace;
		Pattern     pt, pt2;
		Matcher     mt, mt2;

		String      outfile;
		File        fl;

		// All font rows are read, but only those whose name matches the serif setting or the
		// selected font produce output.
		ArrayList<DB_Fonts>       fonts = dbUtil.sel_Fonts01(db);

		// CSS
		String      editcss = new String();
		String      assetscss = new String();

		// Same default-font test as in MakeDefaultEpubCSS; font must be non-null.
		boolean isDefFont = false;        // 標準フォント

		pt = Pattern.compile(cont.getString(R.string.Font_0002));
		mt = pt.matcher(font);
		if ( mt.find() ) {
			isDefFont = true;
		}

		// CSS（Asset）
		AssetManager as = cont.getResources().getAssets();
		// A failed asset read returns without writing, so any earlier vertical CSS stays in place.
		try {
			//	ファイルをオープンする
			InputStream is = as.open("himawarireader.css");
			//	CSSバッファ初期化
			byte[] buff = new byte[is.available()];

			//	ＣＳＳファイル読み込み
			is.read(buff);
			assetscss = new String(buff);

			is.close();
		}
		catch (FileNotFoundException e)
		{ return; }
		catch (IOException e)
		{ return; }

		// 字体（セリフ）
		DB_Config  config = dbUtil.sel_Config02(db, PARAM_ID_FONTSERIF);
		// Only the serif setting is read here, so in default mode the horizontal face always comes
		// from the serif font.
		String  fontSerif = config.getParamStr();


		// フォント変換Engine
        for (int i = 0; i<fonts.size(); i++)
        {
            // System-area user fonts are looked up under /system/fonts, and other kinds under the
            // app fonts dir.
            String  fontfile = ( fonts.get(i).getFlg() == COM_FONTS_SYSTEM_USER ? "/system/fonts" : gl.getFontsDir() ) + "/" + fonts.get(i).getFontFile();
            // In default mode a font whose name contains the configured serif name becomes
            // 'himawari-horizontal'; otherwise the font whose name appears in the selected font
            // does. Several matching rows add several blocks for the same family.
            if ( isDefFont )
            {
                pt2 = Pattern.compile(Pattern.quote(fontSerif));
                mt2 = pt2.matcher(fonts.get(i).getFontName());
                if ( mt2.find() )
                {
					// One full template copy is appended per match, as in the other builders.
					String  fontfamily = "font-family: 'himawari-horizontal'; src: url('" +
							fontfile + "'); ";
                    pattern1 = "/[*]font[*]/";
                    pt = Pattern.compile((String) pattern1);
                    mt = pt.matcher(assetscss);
                    match = assetscss;
                    replace = fontfamily;
                    editcss += pt.matcher((String) match).replaceAll((String) replace);
                }
            }
			else
			{
                // The name is searched for inside the selected font string, not the reverse.
                pt2 = Pattern.compile(Pattern.quote(fonts.get(i).getFontName()));
                mt2 = pt2.matcher(font);
                if ( mt2.find() )
                {
         			String  fontfamily = "font-family: 'himawari-horizontal'";
        			fontfamily += "; src: url('" + fontfile + "'); ";
    				pattern1 = "/[*]font[*]/";
    				pt = Pattern.compile((String) pattern1);
    				mt = pt.matcher(assetscss);
    				match = assetscss;
    				replace = fontfamily;
    				editcss += pt.matcher((String) match).replaceAll((String) replace);
                }
			}
        }

		// Levels below API 16 use the ics font file and levels 16 and up use the jb file, both in
		// the app font directory; the value is already wrapped in single quotes for url().
		String fontsrc = "";
		// The four blocks below are added whatever the loop produced.
		if(Build.VERSION.SDK_INT < 16) {
			fontsrc = "'" + gl.getFontsDir() + "/hfm_ics.ttf'";
		}else {
			fontsrc = "'" + gl.getFontsDir() + "/hfm_jb.ttf'";
		}
		// 縦書き用フォント
		String fontfamily = "font-family: 'himawari-vertical'; src: url(" +
		fontsrc +");";
		// The vertical, font, sans-serif and serif families all point at the same bundled file.
		pattern1 = "/[*]font[*]/";
		pt = Pattern.compile((String) pattern1);
		mt = pt.matcher(assetscss);
		match = assetscss;
		replace = fontfamily;
		editcss += pt.matcher((String) match).replaceAll((String) replace);

		// 'himawari-font' is registered here as well, so in this file it names the bundled
		// vertical font.
		fontfamily = "font-family: 'himawari-font'; src: url(" +
				fontsrc +");";
		pattern1 = "/[*]font[*]/";
		pt = Pattern.compile((String) pattern1);
		mt = pt.matcher(assetscss);
		match = assetscss;
		replace = fontfamily;
		editcss += pt.matcher((String) match).replaceAll((String) replace);

		fontfamily = "font-family: 'himawari-sans-serif'; src: url(" +
				fontsrc +");";
		pattern1 = "/[*]font[*]/";
		pt = Pattern.compile((String) pattern1);
		mt = pt.matcher(assetscss);
		match = assetscss;
		replace = fontfamily;
		editcss += pt.matcher((String) match).replaceAll((String) replace);

		fontfamily = "font-family: 'himawari-serif'; src: url(" +
				fontsrc +");";
		pattern1 = "/[*]font[*]/";
		pt = Pattern.compile((String) pattern1);
		mt = pt.matcher(assetscss);
		match = assetscss;
		replace = fontfamily;
		editcss += pt.matcher((String) match).replaceAll((String) replace);

		// Writes to the vertical CSS path; MakeDefaultFontCSS may replace this file right
		// afterwards with a copy of the main CSS.
		try
		{
			//	外部出力
			outfile = gl.getRootDir() + gl.getVerticalFCssFile();
			fl = new File ( outfile );
			FileOutputStream os = new FileOutputStream(fl);
			try
			{
				os.write(editcss.getBytes());
				os.flush();
			}
			finally
			{
				os.close();
			}
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }
	}





	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 強制CSSの作成
	// [備 考] （特殊調整分）
	/////////////////////////////////////////////////
	public static void MakeForceCSS(Context cont)
	{
		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		//	TAGを整形
		StringBuilder strings = new StringBuilder();
		// The content is fixed, setting only the root font size to 1em; no database or asset is
		// read, and each call overwrites the file.
		strings.append("@charset \"utf-8\"; \n");
 		strings.append("html { \n");
 		strings.append("    font-size: 1em; \n");
 		strings.append("} ");

		// CSS文字列
		String      editcss = strings.toString();

		String      outfile;
		File        fl;

		// CSSをアップデートする
		try
		{
			//	外部出力
	        outfile = gl.getRootDir() + gl.getForceCssFile();
	        fl = new File ( outfile );
	        FileOutputStream os = new FileOutputStream(fl);
	        try
	        {
	        	os.write(editcss.getBytes());
	        	os.flush();
	        }
	        finally
	        {
	        	os.close();
	        }
		}
		catch(FileNotFoundException e){ }
		catch(IOException e){ }
	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 回転CSSの作成
	// [備 考] 段組み用
	/////////////////////////////////////////////////
	public static String makeColumnDoubleLCSS( Activity act, UtilDatabase dbUtil, SQLiteDatabase db )
	{
		// Returns a style element for landscape only, to be embedded in a page; the <!-- -->
		// markers wrap the rules inside the element.
		int      width = 0;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		//////////////////////////////////////////////////
		// 横長画面用幅（見開きサイズ）設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigW = dbUtil.sel_Config02( db, PARAM_ID_VIEW_LW );
		// A stored landscape width greater than 0 wins; 0 or a negative value falls back to the
		// display height, which in SetGlobalParam's portrait terms is the long side.
		if ( dbConfigW.getParamInt() > 0 )
		{
			// Converts to scaled units, takes off two 110-unit controls, halves for two columns
			// and subtracts 10. With 1920 px and scaledDensity 3.0: 640 - 220 = 420, halved to
			// 210, minus 10 gives 200.
			width = (int)((( dbConfigW.getParamInt() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
		}
		else
		{
			// Both orientation branches compute the same value from the display height.
			Configuration dispConfig = act.getResources().getConfiguration();
			if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				width = (int)((( gl.getDisplayH() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
			}
			else
			{
				width = (int)((( gl.getDisplayH() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
			}
		}

		//	TAGを整形
		StringBuilder strings1 = new StringBuilder();
		// The width is written as the column width, and the gap is MULTI_COLUMN_GAP pixels.
		strings1.append("<style type=\"text/css\"> \n");
 		strings1.append("<!-- \n");
 		strings1.append("@media only screen and (orientation:landscape) { \n");
 		strings1.append("html { \n");
 		strings1.append("    height: 100% ; \n");
 		strings1.append("    -webkit-columns: " + width + "px; \n");
 		strings1.append("    -webkit-column-gap: " + MULTI_COLUMN_GAP + "px; \n");
 		strings1.append("} } ");
 		strings1.append("--> </style> ");

		// Nothing is cached, so each call reads the database again.
		return strings1.toString();
	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 回転CSSの作成
	// [備 考] 段組み用
	/////////////////////////////////////////////////
	public static String makeColumnLCSS( Activity act, UtilDatabase dbUtil, SQLiteDatabase db )
	{
		// height holds the portrait column width and width the landscape one; the method returns a
		// style element with a block for each orientation.
		int      height = 0;
		int      width = 0;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		//////////////////////////////////////////////////
		// 縦長画面用幅設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigH = dbUtil.sel_Config02( db, PARAM_ID_VIEW_PW );
		// Uses the stored portrait width when it is greater than 0, else the display width. 1080
		// px at scaledDensity 3.0 gives 360 - 10 = 350.
		if ( dbConfigH.getParamInt() > 0 )
		{
			// Subtracts 10 before truncating to int, unlike makeColumnPCSS, which truncates first.
			height = (int)((( dbConfigH.getParamInt() / gl.getScaledDensity()) - 10));
		}
		else
		{
			// The display width comes from ComGlobal and is divided by the same scaled density.
			height = (int)((gl.getDisplayW() / gl.getScaledDensity()) - 10);
		}

		//////////////////////////////////////////////////
		// 横長画面用幅（見開きサイズ）設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigW = dbUtil.sel_Config02( db, PARAM_ID_VIEW_LW );
		// Landscape width uses the same two-control, two-column formula as makeColumnDoubleLCSS,
		// so both give 200 for a 1920 px width at density 3.0.
		if ( dbConfigW.getParamInt() > 0 )
		{
			// 110+110 removes two control widths before halving.
			width = (int)((( dbConfigW.getParamInt() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
		}
		else
		{
			Configuration dispConfig = act.getResources().getConfiguration();
			if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				width = (int)((( gl.getDisplayH() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
			}
			else
			{
				width = (int)((( gl.getDisplayH() / gl.getScaledDensity() ) - (110+110)) / 2 ) - 10 ;
			}
		}

		//	TAGを整形
		StringBuilder strings = new StringBuilder();
		strings.append("<style type=\"text/css\"> \n");
 		strings.append("<!-- \n");
 		// Portrait pages use single columns as wide as the screen, with rule width 0.
 		strings.append("@media only screen and (orientation:portrait) { \n");
 		strings.append("    html { \n");
 		strings.append("        height: 100% ; \n");
		strings.append("        -webkit-columns: " + height + "px; \n");
 		strings.append("        -webkit-column-gap: " + MULTI_COLUMN_GAP + "px; \n");
 		strings.append("        -webkit-column-rule-width: 0px; \n");
 		strings.append("    } \n");
 		strings.append("} \n");
 		// Landscape pages split into the narrower two-page columns.
 		strings.append("@media only screen and (orientation:landscape) { \n");
 		strings.append("    html { \n");
 		strings.append("        height: 100% ; \n");
 		strings.append("        -webkit-columns: " + width + "px; \n");
 		strings.append("        -webkit-column-gap: " + MULTI_COLUMN_GAP + "px; \n");
 		strings.append("        -webkit-column-rule-width: 0px; \n");
 		strings.append("    } \n");
 		strings.append("} \n");
 		strings.append("--> \n");
 		strings.append("</style> ");

		return strings.toString();
	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 回転CSSの作成
	// [備 考] 段組み用
	/////////////////////////////////////////////////
	public static String makeColumnPCSS( Activity act, UtilDatabase dbUtil, SQLiteDatabase db )
	{
		// Builds the page-mode style block: one column per screen in each orientation, with no
		// gap, margin or padding.
		int      height = 0;
		int      width = 0;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		// The instance returned here is not kept.
		ViewGlobal.getInstance();

		//////////////////////////////////////////////////
		// 縦長画面用幅設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigH = dbUtil.sel_Config02( db, PARAM_ID_VIEW_PH );
		// The portrait column value comes from the stored portrait height when it is greater than
		// 0, else from the display width.
		if ( dbConfigH.getParamInt() > 0 )
		{
			// Truncates to int before subtracting 10; 1920 px at density 3.0 gives 640 - 10 = 630.
			height = (int)( dbConfigH.getParamInt() / gl.getScaledDensity()) - 10;
		}
		else
		{
			height = (int)(gl.getDisplayW() / gl.getScaledDensity()) - 10;
		}

		//////////////////////////////////////////////////
		// 横長画面用幅（見開きサイズ）設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigW = dbUtil.sel_Config02( db, PARAM_ID_VIEW_LW );
		// The landscape value takes no control widths off and is not halved, so 1920 px at density
		// 3.0 gives 630, not the 200 of makeColumnLCSS.
		if ( dbConfigW.getParamInt() > 0 )
		{
			// Same pixel-to-scaled conversion and 10-unit margin as the portrait value.
			width = (int)(dbConfigW.getParamInt() / gl.getScaledDensity() ) - 10 ;
		}
		else
		{
			width = (int)(gl.getDisplayW() / gl.getScaledDensity()) - 10 ;
		}

		//	TAGを整形
		StringBuilder strings1 = new StringBuilder();
		strings1.append("<style type=\"text/css\"> \n");
 		strings1.append("<!-- \n");
 		// The portrait block adds "auto" after the width, letting the column count follow the
 		// content.
 		strings1.append("@media only screen and (orientation:portrait) { \n");
 		strings1.append("html { \n");
 		strings1.append("    width: 100% ; \n");
		// height is written as the column width, despite its name.
		strings1.append("    -webkit-columns: " + height + "px auto; \n");
 		strings1.append("    -webkit-column-gap: 0px; \n");
 		strings1.append("    -webkit-column-rule-width: 0px; \n");
 		strings1.append("    margin: 0 ; \n");
 		strings1.append("    padding: 0 ; \n");
 		strings1.append("} \n");
 		strings1.append("} \n");
 		// The landscape block uses the same zero gap, margin and padding.
 		strings1.append("@media only screen and (orientation:landscape) { \n");
 		strings1.append("html { \n");
 		strings1.append("    width: 100% ; \n");
 		strings1.append("    -webkit-columns: " + width + "px; \n");
 		strings1.append("    -webkit-column-gap: 0px; \n");
 		strings1.append("    -webkit-column-rule-width: 0px; \n");
 		strings1.append("    margin: 0 ; \n");
 		strings1.append("    padding: 0 ; \n");
 		strings1.append("} \n");
 		strings1.append("} \n");
 		strings1.append("--> \n");
 		strings1.append("</style> \n");
 		
		return strings1.toString();
	}

	//////////////////////////////////////////////////
	// HIMAWARIの処理
	//////////////////////////////////////////////////
	// [概 要] 脚注用テーブル作成
	/////////////////////////////////////////////////
	public static String makeTableP( Activity act, UtilDatabase dbUtil, SQLiteDatabase db )
	{
		// Reads the stored portrait height and landscape height with the same fallbacks as the
		// column helpers.
		int      height = 0;
		int      width = 0;

		// Globalロード
		ComGlobal gl = ComGlobal.getInstance();

		//////////////////////////////////////////////////
		// 縦長画面用幅設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigH = dbUtil.sel_Config02( db, PARAM_ID_VIEW_PH );
		if ( dbConfigH.getParamInt() > 0 )
		{
			height = (int)(( dbConfigH.getParamInt() / gl.getScaledDensity()));
		}
		else
		{
			height = (int)(gl.getDisplayW() / gl.getScaledDensity());
		}

		//////////////////////////////////////////////////
		// 横長画面用幅（見開きサイズ）設定
		//////////////////////////////////////////////////
		// 指定が無い場合、本体から取得
		DB_Config  dbConfigW = dbUtil.sel_Config02( db, PARAM_ID_VIEW_LH );
		if ( dbConfigW.getParamInt() > 0 )
		{
			width = (int)(dbConfigW.getParamInt() / gl.getScaledDensity() ) - 10 ;
		}
		else
		{
			width = (int)(gl.getDisplayW() / gl.getScaledDensity()) - 10 ;
		}

		//	TAGを整形
		StringBuilder strings1 = new StringBuilder();
		// The markup opens a table, a row and a cell and leaves them open, so the caller must
		// append the closing tags after the page content.
		strings1.append("<table id=\"himawari_page\" border=0 cellpadding=\"0\" cellspacing=\"0\" height=\"95%\" style=\"table-layout: fixed;\"> \n");
 		strings1.append("<tr><td> \n");
 		
		// Returns only this fixed opening markup.
		return strings1.toString();
	}

	/////////////////////////////////////////////////
	// [概要] 対応済みのレイアウトをチェック
	// [RETURN] true:対応、false:未対応
	public static boolean checkFixed(int fixedFlg, int spreadFlg)
	{
		// Starts as supported and is cleared only by the cases below.
		boolean Rtn = true;

		// Bit 0 of fixedFlg marks a fixed layout; when it is clear (for example fixedFlg 2) the
		// reflow branch runs, and only a spread of RENDITION_SPREAD_NONE is unsupported.
		if ( (fixedFlg & 1) == 0 )												// リフロー
		{
			if ( spreadFlg == RENDITION_SPREAD_NONE)
			{
				Rtn = false;
			}
		}
		else
		{																		// フィックス
			// For fixed layouts, bit 0x10000 in spreadFlg makes the layout unsupported whatever
			// the low bits hold; fixedFlg 1 with spreadFlg 0x10001 returns false. In the reflow
			// branch the same bit is ignored, so fixedFlg 0 with 0x10000 returns true.
			if ((spreadFlg & 0x10000 ) > 0 )									//　縦横同時指定
			{
				Rtn = false;
			}
			else
			{
				// An exact 0 still fails; any other value without the high bit is treated as
				// supported.
				if ( spreadFlg == RENDITION_SPREAD_NONE)						// 指定無しの場合はblank（未対応）
				{		
					Rtn = false;
				}
			}
		}
		// Examples: (0, 0) false, (0, 4) true, (1, 0) false, (1, 1) true.
		return Rtn;
	}

	
	/////////////////////////////////////////////////
	// [概要] リスト選択モード
	// [RETURN] true:タブ型、false:ダイアログ型
	public static boolean checkTab() {
		
		boolean liteRtn = false;
		// Adds back the 30 that SetGlobalParam took off, so the test is on the full portrait width
		// in scaled units. A 360-unit phone stores 330, 330 + 30 = 360 is not above 700, so dialog
		// mode is used; a width of exactly 700 also gives dialog mode, and 800 gives tabs.
		ComGlobal gl = ComGlobal.getInstance();
		
		// カラム画面モード時は（幅の限界が700ピクセル）
		if ((gl.getDpiW() + (30) ) > 700 ) {
			// Depends on SetGlobalParam having run; before that, getDpiW returns whatever
			// ComGlobal starts with.
			liteRtn = true;
		}
		else {
			liteRtn = false;
		}

		return liteRtn;
	}

	/////////////////////////////////////////////////
	// [概要] 縦書き対応判定
	// [RETURN] true:縦書き対応モード、false:なし
	public static boolean checkVerticalMode() {
		// Returns true when native vertical rendering is on, or when the other vertical feature is
		// on and a vertical font is installed.
		boolean liteRtn = false;
		ComGlobal gl = ComGlobal.getInstance();

		// The installed-font flag is set only in SetGlobalParam and only while the vertical
		// feature is on, so the result can change only after SetGlobalParam runs again.
		if ( gl.getFuncRendVertical()  ||
			 (gl.getFuncRendVerticalF() && gl.getFuncRendInsVFont()) ) {
			liteRtn = true;
		}

		return liteRtn;
	}
}
