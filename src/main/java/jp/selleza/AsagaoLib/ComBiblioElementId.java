package jp.selleza.AsagaoLib;

/**
 *  Biblio要素ID変数クラス
 */
public class ComBiblioElementId {
    // BIBLIO rdf:about ID
    public static final int IDENTIFIER = 0x000A;        // 識別子（ ISBNなど )
    public static final int TITLE = 0x0001;             // 書籍タイトル
    public static final int VERSION = 0x0005;           // バージョン（ NCX バージョンと相違注意()
    public static final int DATE = 0x0032;              // 作成日
    public static final int MODIFIED = 0x0037;          // 更新日
    public static final int LANGUAGE = 0x003C;          // 言語

    /**
     * Grouped by hundreds (1xx agents, 2xx topic, 3xx source/format, 400 description) with room
     * for more in each group.
     */
    public static final int CONTRIBUTOR = 100;           // 外部製作協力者
    public static final int CREATOR = 110;               // 制作者（著者・編集者・協力者等

    public static final int PUBLISHER = 120;             // 発行者
    public static final int RIGHTS = 130;                // 権限情報（Epubのライセンス情報など）

    public static final int SUBJECT = 200;               // テーマ
    public static final int COVERAGE = 210;               // 範囲（ページ数）

    public static final int SOURCE = 300;               // 引用元
    public static final int TYPE = 310;                 // ファイル種別URLなど
    public static final int FORMAT = 320;               // MIMETYPEなど
    public static final int RELATION = 330;             // 書籍ラベル(unique-indentifier)

    public static final int DESCRIPTION = 400;          // 説明

}
