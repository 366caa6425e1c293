/*
 * Rewrites an EPUB stylesheet file in place so it suits this reader's display settings, which it
 * reads from the shared ComGlobal instance. analyzeCSS reads the whole file into a string, passes
 * it through EditCss and writes the result back to the same path. EditCss cuts the text into rule
 * blocks at each "}" and edits each block in turn, handing font-family, width and writing-mode
 * edits to the private helpers. mVerticalFontSet starts from the constructor argument, is only
 * ever set to true here, and the caller reads it back through getVerticalFontSet.
 */
package jp.selleza.AsagaoLib.util.sub;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;

public class SubEpubUtil_AnalyzeCSS {

    /**
     * Static, so every instance shares it, and it is assigned only in the constructor; EditCss and
     * the helpers dereference it, so an instance must be built before they run.
     */
    private static ComGlobal mGL;

    /**
     * Holds the file text between the read and the write in analyzeCSS.
     */
    private String  mEditXhtml;

    /** 縦書きフォントを見つけたフラグ    		*/
    private boolean			mVerticalFontSet = false;

    public SubEpubUtil_AnalyzeCSS(boolean verticalFontSet) {

        mGL = ComGlobal.getInstance();
        mVerticalFontSet = verticalFontSet;
    }

    public boolean getVerticalFontSet(){
        return mVerticalFontSet;
    }

    /**
     * If opening or reading fails, the exception is swallowed and mEditXhtml stays the empty
     * string set just below, so the write step then runs on the edited empty text.
     */
    public void analyzeCSS(String filename, Context cont)  {

        mEditXhtml = new String();
        File fl = new File(filename);

        FileInputStream     is;
        try {

            is = new FileInputStream(fl);

            byte[] readBytes = new byte[is.available()];
            is.read(readBytes);
            mEditXhtml = new String(readBytes);
            is.close();
        }
        catch (FileNotFoundException e)    {}
        catch (IOException e)    {}

        // The write reopens the same File, so the edited CSS replaces the original content.
        mEditXhtml = EditCss(mEditXhtml);

        FileOutputStream os;

        try {
            os = new FileOutputStream(fl);
            os.write(mEditXhtml.getBytes());

            os.flush();
            os.close();
        }
        catch (FileNotFoundException e)    {}
        catch (IOException e)    {}
    }


    public String EditCss(String xhtml){
        String[] cssElement;
        Pattern pattern;
        Matcher matcher;
        int i;

        //CSSをコメントまで「}」を基準として分割
        pattern = Pattern.compile("[*]/");
        matcher = pattern.matcher(xhtml);
        xhtml = matcher.replaceAll("\\*\\/");
        // Each piece is the text of one rule up to, but not including, its closing brace, so
        // anything appended to a piece lands inside that rule.
        cssElement = xhtml.split("[}]");

        for(i = 0;i < cssElement.length;i++){

            //フォント定義は書き換えない
            pattern = Pattern.compile("@font-face");
            matcher = pattern.matcher(cssElement[i]);
            // Blocks holding an @font-face rule are skipped entirely, so the font names they
            // declare stay as written.
            if(matcher.find()){
                continue;
            }

            //styleブロックでのフォント指定変更
            cssElement[i] = EditFontFace(cssElement[i], false);

            //文字サイズがCSS内で固定なら書き換え
            pattern = Pattern.compile("body");
            matcher = pattern.matcher(cssElement[i]);
            // The test is a plain substring match, so any block whose text contains "body" loses
            // its font-size declarations; a font-size not followed by ";" inside the block is
            // left, because the lazy match needs the semicolon.
            if(matcher.find()){
                pattern = Pattern.compile("font-size(.+?);");
                matcher = pattern.matcher(cssElement[i]);
                cssElement[i] = matcher.replaceAll("");
            }

            pattern = Pattern.compile("-epub-writing-mode");
            matcher = pattern.matcher(cssElement[i]);
            if (matcher.find()) {
                // Renames the EPUB-prefixed property to the WebKit form, e.g. "-epub-writing-mode:
                // vertical-rl" becomes "-webkit-writing-mode: vertical-rl".
                cssElement[i] = matcher.replaceAll("-webkit-writing-mode");
            }

            pattern = Pattern.compile("page-break-");
            matcher = pattern.matcher(cssElement[i]);
            if (matcher.find()) {
                // Maps page breaks onto column breaks, e.g. "page-break-before: always" becomes
                // "-webkit-column-break-before: always".
                cssElement[i] = matcher.replaceAll("-webkit-column-break-");
            }

            // When bit 1 of the fixed flag is set, the width and writing-mode edits below are
            // skipped for this block, but the font and prefix edits above have already been
            // applied.
            if ((mGL.getFixedFlg() & 1) > 0)
                continue;

            //縮尺を考慮して修正
            if(mGL.getScaledDensity() > 1){

                String[] cssElement2;

                //CSS内を「{」を基準に分割
                cssElement2 = cssElement[i].split("\\{");

                for(int j = 0;j < cssElement2.length;j++){
                    //@media内は書き換えない
                    pattern = Pattern.compile("@media");
                    matcher = pattern.matcher(cssElement[i]);
                    // The @media test checks the whole block rather than the current piece, so a
                    // block containing @media gets no width edits in any of its pieces.
                    if(matcher.find()){
                        continue;
                    }

                    //「width:<数値>;」とだけ設定されている場合にCSS内の幅を変更
                    pattern = Pattern.compile("width:");
                    matcher = pattern.matcher(cssElement2[j]);
                    if(matcher.find()){
                        cssElement2[j] = EditWidth(cssElement2[j]);
                    }
                }

                //書き換えた要素を「{」で繋ぎ直す
                cssElement[i] = cssElement2[0];
                for(int j = 1;j < cssElement2.length;j++){
                    cssElement[i] = cssElement[i] + "{" + cssElement2[j];
                }
            }

            // Outside vertical mode, vertical writing modes are turned horizontal; in vertical
            // mode the block instead gets extra font, text-combine and justification declarations.
            if(!checkVerticalMode()){
                pattern = Pattern.compile("vertical");
                matcher = pattern.matcher(cssElement[i]);
                if(matcher.find()){
                    cssElement[i] = EditWritingMode(cssElement[i]);
                }
            }else{
                //縦表示かつ縦書きフォント指定有り
                if(mGL.getFuncRendVerticalF() && mGL.getFuncRendInsVFont()){
                    pattern = Pattern.compile("vertical.rl|vertical.lr", Pattern.DOTALL);
                    matcher = pattern.matcher(cssElement[i]);
                    if(matcher.find()){
                        // The leading ";" ends any last declaration that had no semicolon before
                        // the new ones are added; setting the flag lets a later text-combine block
                        // also receive the horizontal font.
                        cssElement[i] = cssElement[i] + "; font-family: 'himawari-vertical'; vertical-align:text-bottom;";
                        mVerticalFontSet = true;
                    }

                    pattern = Pattern.compile("horizontal.tb", Pattern.DOTALL);
                    matcher = pattern.matcher(cssElement[i]);
                    if(matcher.find()){
                        cssElement[i] = cssElement[i] + "; font-family: 'himawari-horizontal'; ";
                        mVerticalFontSet = true;
                    }

                }

                // A value of 1 or 2 picks one of two line-height and indent sets; any other
                // nonzero value picks the third set, which also uses a 1em height.
                if(mGL.getFuncRendEditTCY() != 0){
                    //縦書きTCYを横書きTCYに書き換え
                    pattern = Pattern.compile("-epub-text-combine");
                    matcher = pattern.matcher(cssElement[i]);
                    if(matcher.find()){
                        pattern = Pattern.compile("horizontal");
                        matcher = pattern.matcher(cssElement[i]);
                        if(matcher.find()){
                            if(mGL.getFuncRendEditTCY() == 1){
                                cssElement[i] = cssElement[i] + ";\nline-height:1.25em;\n-webkit-writing-mode:horizontal-tb;\ntext-indent:0.25em;height:1.1em;\nmargin-left:auto;margin-right:auto;";
                            }else if(mGL.getFuncRendEditTCY() == 2){
                                cssElement[i] = cssElement[i] + ";\nline-height:1em;\n-webkit-writing-mode:horizontal-tb;\ntext-indent:0;height:1.1em;\nmargin-left:auto;margin-right:auto;";
                            }else{
                                cssElement[i] = cssElement[i] + ";\nline-height:1em;\n-webkit-writing-mode:horizontal-tb;\ntext-indent:0;height:1em;\nmargin-left:auto;margin-right:auto;";
                            }

                            if(mVerticalFontSet)
                                cssElement[i] = cssElement[i] + " font-family: 'himawari-horizontal';";
                        }
                    }
                }

                //縦書き
                pattern = Pattern.compile("vertical.rl|vertical.lr", Pattern.DOTALL);
                matcher = pattern.matcher(cssElement[i]);
                if(matcher.find()){
                    cssElement[i] = cssElement[i] + ";\n text-align: justify; \n text-justify: inter-ideograph;";
                }

            }

        }

        //修正したCSSファイルを挟み込む
        StringBuilder   strings = new StringBuilder();

        for(i = 0;i < cssElement.length-1;i++){
            strings.append(cssElement[i]);
            strings.append("}");
        }
        strings.append(cssElement[cssElement.length-1]);

        return strings.toString();
    }

    /**
     * 読み込み済みHTMLのfont-family指定を書き換える
     *
     * @param cssElement
     * @param HFMode
     * @return
     */
    private String EditFontFace(String cssElement, boolean HFMode) {

        //style指定されたfont-familyの変更
        if(mGL.getFuncRendExtFont()){

            String			hfFont = "";
            Pattern         pattern;
            Matcher         matcher;

            if(HFMode) {
                hfFont = "'himawari-vertical', ";
            }

            //HTML内で更に複数の指定はセミコロン区切り
            String[] element = (cssElement + " ").split(";");
            lblLine: for(int i = 0;i < element.length;i++){
                //font-familyの文字列が存在したら、指定フォントまでカット
                pattern = Pattern.compile("font-family");
                matcher = pattern.matcher(element[i]);
                if(!matcher.find())
                    continue lblLine;

                String[] fontElement = element[i].split(",");
                if(fontElement.length >= 1){

                    //フォント指定要素に存在する総称フォントの書き換え
                    for(int j = 0;j < fontElement.length;j++){
                        // sans-serif is tested before serif because the serif pattern also matches
                        // inside "sans-serif" and would otherwise rewrite it wrongly.
                        pattern = Pattern.compile("sans-serif|\"sans-serif\"|'sans-serif'");
                        matcher = pattern.matcher(fontElement[j]);
                        if(matcher.find()){
                            fontElement[j] = matcher.replaceAll(hfFont + "'himawari-sans-serif', sans-serif");
                            continue;
                        }

                        pattern = Pattern.compile("serif|\"serif\"|'serif'");
                        matcher = pattern.matcher(fontElement[j]);
                        if(matcher.find()){
                            fontElement[j] = matcher.replaceAll(hfFont + "'himawari-serif', serif");
                            continue;
                        }
                    }

                    //複数フォント指定->フォント指定ブロックの書き換え
                    element[i] = fontElement[0];
                    for(int j = 1;j < fontElement.length;j++){
                        element[i] = element[i] + ", " + fontElement[j];
                    }

                    element[i] = element[i] + ", 'himawari-font'";

                    //フォント性質
                    pattern = Pattern.compile("font-family\\s*:");
                    matcher = pattern.matcher(element[i]);
                    // Puts the forced font, and the vertical font when HFMode is true, at the
                    // front of the font list.
                    element[i] = matcher.replaceAll("font-family:" + hfFont + "'himawari-force-font',");

                }

                break;
            }

            //font-familyタグ変更後のXHTMLを返す
            StringBuilder   strings = new StringBuilder();
            for(int i = 0;i < element.length-1;i++){
                strings.append(element[i]);
                strings.append(";");
            }
            strings.append(element[element.length-1]);

            return strings.toString();
        }else{

            //style指定フォントを共通のHimawariWeb用フォントに変更
            if(mGL.getFuncRendChangeFont()){
                Pattern pattern = Pattern.compile("sans-serif");
                Matcher matcher = pattern.matcher(cssElement);
                if (matcher.find()) {
                    pattern = Pattern.compile("font-family(.+?);");
                    matcher = pattern.matcher(cssElement);
                    return matcher.replaceAll("font-family: 'himawari-sans-serif';");
                } else if (Pattern.compile("serif").matcher(cssElement).find()) {
                    pattern = Pattern.compile("font-family(.+?);");
                    matcher = pattern.matcher(cssElement);
                    return matcher.replaceAll("font-family: 'himawari-serif';");
                }else{
                    // Matches "font-family" followed by any number of spaces and then ":".
                    pattern = Pattern.compile("font-family *:");
                    // With no generic family named, the existing list is kept and 'himawari-font'
                    // is put in front of it.
                    return pattern.matcher(cssElement).replaceAll("font-family:'himawari-font',");
                }
            }else{
                Pattern pattern = Pattern.compile("font-family *:");
                return pattern.matcher(cssElement).replaceAll("font-family:'himawari-font',");
            }
        }
    }

    /**
     * 読み込み済みHTMLのwidth要素を表示機に合わせて書き換える
     *
     * @param cssElement
     * @return
     */
    private String EditWidth(String cssElement){

        String  element2 = new String();
        String[] element = cssElement.split(";");

        lblLine: for(int i = 0;i < element.length;i++){
            //「width:」の指定が存在したら幅を書き換え
            Pattern pattern = Pattern.compile("width:");
            Matcher matcher = pattern.matcher(element[i]);
            if(matcher.find()){

                try{
                    //単位が指定されている場合は無視して次に
                    pattern = Pattern.compile("em|mm|cm|in|pt|pc");
                    matcher = pattern.matcher(element[i]);
                    if(matcher.find())
                        continue lblLine;

                    //「%」が指定されている場合も無視して次に
                    pattern = Pattern.compile("[%]");
                    matcher = pattern.matcher(element[i]);
                    if(matcher.find())
                        continue lblLine;

                    //「width:<数値>;」のみが設定されている場合は数値以外を削除
                    String widthSt = element[i].replaceAll("[^0-9]", "");
                    // When no digit is present this parses an empty string and throws, and the
                    // catch moves on to the next declaration.
                    int width = Integer.parseInt(widthSt);

                    //端末の最大値チェック
                    if(width > mGL.getDpiW()) width = mGL.getDpiW();

                    //width更新
                    String[] elementWidth = element[i].split(":");
                    element[i] = elementWidth[0] + ":" + width + "px";

                    break;
                }catch(Exception e){
                    //数値として読めなければ次の要素へ
                }
            }
        }

        //width変更後の文字列を返す
        StringBuilder   strings = new StringBuilder();
        for(int i = 0;i < element.length-1;i++){
            strings.append(element[i]);
            strings.append(";");
        }
        strings.append(element[element.length-1]);
        return strings.toString();
    }

    /**
     * True when vertical rendering is on, or when both the vertical flag and the vertical-font
     * flag are set; the same pair also gates the font insertion in EditCss.
     */
    private boolean checkVerticalMode() {
        if(mGL.getFuncRendVertical() || (mGL.getFuncRendVerticalF() && mGL.getFuncRendInsVFont())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 読み込み済みHTMLのwritingmode要素を表示機の設定に合わせて書き換える
     *
     * @param cssElement
     * @return
     */
    private String EditWritingMode(String cssElement){
        String  element2 = new String();
        String[] element = cssElement.split(";");

        for(int i = 0;i < element.length;i++){
            //縦書き指定を横書きに置き換え
            Pattern pattern1 = Pattern.compile("vertical-rl");
            Matcher matcher1 = pattern1.matcher(element[i]);
            if(matcher1.find()){
                element[i] = matcher1.replaceAll("horizontal-tb");
            }else{
                Pattern pattern2 = Pattern.compile("vertical-lr");
                Matcher matcher2 = pattern2.matcher(element[i]);
                if(matcher2.find()){
                    element[i] = matcher2.replaceAll("horizontal-tb");
                }
            }
        }

        //writing-mode変更後の文字列を返す
        StringBuilder   strings = new StringBuilder();
        for(int i = 0;i < element.length-1;i++){
            strings.append(element[i]);
            strings.append(";");
        }
        strings.append(element[element.length-1]);
        return strings.toString();
    }
}
