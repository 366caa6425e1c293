/*
 * Holds integer flag constants shared across the app, grouped by purpose. Most values are single
 * bits placed in separate hex digits (1, 16, 256, 4096, 65536), so they can be combined with | and
 * tested with &. The larger values are ORs of those bits.
 */
package jp.selleza.himawari;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// フラグ定義 HIMAWARI
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class FlgHimawari {
	////////////////////////////////////////////////////////////
	//【チェック】フラグ
	////////////////////////////////////////////////////////////
	public static final int CHECK_YESNO						= 17;
	public static final int CHECK_YES						= 1;
	public static final int CHECK_NO						= 16;
	public static final int CHECK_CHECKBOX					= 256;
	////////////////////////////////////////////////////////////
	//【更新】フラグ
	////////////////////////////////////////////////////////////
	public static final int UPDATE_NONE						= 0;
	public static final int UPDATE_THEME					= 1;
	public static final int UPDATE_COLUMN					= 16;
	public static final int UPDATE_SCROLL					= 256;
	public static final int UPDATE_FONTMODE					= 4096;
	public static final int UPDATE_PAGESTYLE				= 65536;
	////////////////////////////////////////////////////////////
	//【β版】フラグ
	////////////////////////////////////////////////////////////
	public static final int BETA_NO							= 0;
	public static final int BETA_TTSPLAY					= 1;
	public static final int BETA_EPUB301					= 16;
	////////////////////////////////////////////////////////////
	//【カラム】フラグ
	////////////////////////////////////////////////////////////
	public static final int COLUMN_NO						= 0;
	/**
	 * COLUMN_2 is 0x11 (1 | 16) and COLUMN_1 is 0x1100 (256 | 4096). COLUMN_SET is 0x1111,
	 * covering both of those. COLUMN_SCROLL_LOCK is 0x110000, and COLUMN_PAGENATION_STYLE is
	 * 0x111111, covering every column bit.
	 */
	public static final int COLUMN_2						= 17;
	public static final int COLUMN_1						= 4352;
	public static final int COLUMN_SET						= 4369;
	public static final int COLUMN_SCROLL_LOCK				= 1114112;
	public static final int COLUMN_PAGENATION_STYLE			= 1118481;
	////////////////////////////////////////////////////////////
	//【ファイル方向】フラグ
	////////////////////////////////////////////////////////////
	public static final int DOC_NORMAL						= 0;
	public static final int DOC_VERTICALFLG					= 1;
	public static final int DOC_RTLFLG						= 16;
	////////////////////////////////////////////////////////////
	//【HelpId】枝フラグ
	////////////////////////////////////////////////////////////
	//【HelpId：9000】メイン管理
	public static final int MANAGER_READ1					= 1;  	//ヘルプ１
	/**
	 * Page 2 of help id 9000 uses bit 16, so both pages can be flagged independently in the same
	 * config row. ComHelp's getBranch maps page 2 to this value.
	 */
	public static final int MANAGER_READ2					= 16;	//ヘルプ２
	//【HelpId：9001】フォントリスト
	public static final int FONTLIST_READ1					= 1;
	////////////////////////////////////////////////////////////
	//【HelpId：9110】TTS
	////////////////////////////////////////////////////////////
	public static final int VTTS_READ1						= 1;
	////////////////////////////////////////////////////////////
	//【HelpId：9112】TTS無音
	////////////////////////////////////////////////////////////
	public static final int VTTSMO_READ1					= 1;
	////////////////////////////////////////////////////////////
	//【共通】コード
	////////////////////////////////////////////////////////////
	public static final int COM_NONE						= 0;	//共通ヘルプメッセージなし
	// TTS設定フラグ
	public static final int TTSCONFIG_HIGHLIGHT				= 1;
	/**
	 * TTS options are distinct bits (1, 16, 256), so any combination fits in one int.
	 */
	public static final int TTSCONFIG_FEEDBACK				= 256;
	public static final int TTSCONFIG_SYNC					= 16;
}
