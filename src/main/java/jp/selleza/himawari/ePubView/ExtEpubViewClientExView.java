/*
 * Supplies the WebView client for the extra view: a JavaScript bridge whose methods turn media
 * requests from the page into a local path plus MIME value and post integer-coded messages to
 * mHandler, and a link handler that decides where a tapped URL goes. The media calls write the
 * shared fields mPlayFile, mMime and mControlMime before posting, so the receiver reads whatever
 * the latest bridge call left there. When a file is not yet on disk, a TaskMakePlayCache is
 * started instead of posting code 1031. A link is either left to the WebView, consumed, shown as a
 * footnote, opened in ActExtraView or sent to another app through an ACTION_VIEW intent.
 */
package jp.selleza.himawari.ePubView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;

/**
 * Both constructor arguments go straight to ExtEpubViewClientBase; apart from the bridge object
 * below, this class adds no fields of its own.
 */
public class ExtEpubViewClientExView extends ExtEpubViewClientBase {

    //************************************************************************************************
    // コンストラクタ
    //************************************************************************************************
    ExtEpubViewClientExView(Activity activity , Handler handler ) {
        super(activity,handler);
    }

    //************************************************************************************************
    // JSインターフェイスへのリンク
    //************************************************************************************************
    public ExtJSHandler extJsHandler = new ExtJSHandler();
    public class ExtJSHandler extends ExtJSHandlerBase{


        //************************************************************************************************
        // EPUBビデオの挿入
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsStartVideo( String argId , String argUri ) {

            // タッチイベントスキップ
            mTouchEventFlg = false;

            // argId is later stored as the MIME value and argUri is turned into the local path.
            final String objId = argId;
            final String objUri = argUri;

            // FileSchemeを外す
            String uri = ComUtil.deletePatternString( "file://" , objUri );

            // URLDecode
            try{
                // Decoding turns percent escapes back into characters and '+' into a space, e.g.
                // a/b%20c.mp4 becomes a/b c.mp4, so a file name with a literal '+' comes out with
                // a space. UTF-8 is a charset every Java platform must support, so the catch only
                // leaves uri undecoded in theory.
                uri = URLDecoder.decode( uri , "UTF-8");
            } catch( UnsupportedEncodingException e1 ){
                // 処置無し
                e1.printStackTrace();
            }

            // マルチメディアファイルの再生準備
            mPlayFile = uri;

            // MimeType保存
            mMime     = objId;

            // 再生ファイルの存在を確認
            if(FileUtil.ChkFile( mPlayFile )){
                // mHandlerへ伝える
                Message msg = new Message();
                // The code rides in obj as a boxed Integer rather than in what, so a receiver has
                // to read obj; mPlayFile and mMime are set before sending because the receiver
                // takes them from the shared fields.
                msg.obj = 1031;
                mHandler.sendMessage(msg);
            }else{
                // 再生準備スレットを起動
                TaskMakePlayCache task = new TaskMakePlayCache( mActivity , uri , mHandler );
                // When the file is missing, no 1031 is sent here; the task gets the decoded path
                // and mHandler, so any later notice comes from the task.
                task.execute();
            }
        }

        //************************************************************************************************
        // EPUBメディアの挿入
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsStartMedia( String argId , String argUri ) {
            // タッチイベントスキップ
            mTouchEventFlg = false;

            final String objId = argId;
            final String objUri = argUri;

            // FileSchemeを外す
            String uri = ComUtil.deletePatternString( "file://" , objUri );

            // 前方検索
            Pattern p1 = Pattern.compile( "Himawari_" );

            // 照合
            Matcher m1 = p1.matcher( objId );
            // find() matches Himawari_ anywhere in argId, not only at its start. On a match the
            // path stays in its encoded form; otherwise it is URL-decoded as in jsStartVideo.
            if (m1.find()) {
                // マッチング成功
            }else{
                // マッチング失敗
                // URLDecode
                try{
                    uri = URLDecoder.decode( uri , "UTF-8");
                } catch( UnsupportedEncodingException e1 ){
                    // 処置無し
                    e1.printStackTrace();
                }
            }


            // マルチメディアファイルの再生準備
            mPlayFile = uri;

            // MimeType保存
            mMime     = objId;

            // 再生ファイルの存在を確認
            if(FileUtil.ChkFile( mPlayFile )){
                // mHandlerへ伝える
                Message msg = new Message();
                msg.obj = 1031;
                mHandler.sendMessage(msg);
            }else{
                // 再生準備スレットを起動
                TaskMakePlayCache task = new TaskMakePlayCache( mActivity , uri , mHandler );
                task.execute();
            }
        }

        //************************************************************************************************
        // EPUBビデオのPlay
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsIntentVideo( String arg ) {
            // Unlike the start methods, this one neither clears mTouchEventFlg nor checks that the
            // file exists: it posts 1031 at once with the MIME fixed to video/mp4.
            final String objUri = arg;

            // FileSchemeを外す
            String uri = ComUtil.deletePatternString( "file://" , objUri );

            // URLDecode
            try{
                uri = URLDecoder.decode( uri , "UTF-8");
            } catch( UnsupportedEncodingException e1 ){
                // 処置無し
                e1.printStackTrace();
            }

            // マルチメディアファイルの再生準備
            mPlayFile = uri;

            // Mime設定
            mMime = "video/mp4";

            // mHandlerへ伝える
            Message msg = new Message();
            msg.obj = 1031;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // EPUBオーディオのPlay
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsIntentAudio( String arg ) {
            // Same flow as jsIntentVideo, with the MIME fixed to audio/mp3.
            final String objUri = arg;

            // FileSchemeを外す
            String uri = ComUtil.deletePatternString( "file://" , objUri );

            // URLDecode
            try{
                uri = URLDecoder.decode( uri , "UTF-8");
            } catch( UnsupportedEncodingException e1 ){
                // 処置無し
                e1.printStackTrace();
            }

            // マルチメディアファイルの再生準備
            mPlayFile = uri;

            // Mime設定
            mMime = "audio/mp3";

            // mHandlerへ伝える
            Message msg = new Message();
            msg.obj = 1031;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // EPUBマルチメディアのPlay
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsMpPlay( String argId , String argUri ) {

            // タッチイベントスキップ
            mTouchEventFlg = false;

            final String objId = argId;
            final String objUri = argUri;

            // FileSchemeを外す
            String uri = ComUtil.deletePatternString( "file://" , objUri );

            // 前方検索
            Pattern p1 = Pattern.compile( "Himawari_" );

            // 照合
            Matcher m1 = p1.matcher( objId );
            if (m1.find()) {
                // マッチング成功
            }else{
                // マッチング失敗
                // URLDecode
                try{
                    uri = URLDecoder.decode( uri , "UTF-8");
                } catch( UnsupportedEncodingException e1 ){
                    // 処置無し
                    e1.printStackTrace();
                }
            }

            // マルチメディアファイルの再生準備
            mPlayFile = uri;

            // MimeType保存
            mControlMime = mMime;
            // The previous mMime is kept in mControlMime before argId replaces it. If it differs
            // from the new value (e.g. previous video/mp4, new audio/mp3), 10404, the code
            // jsMpStop sends, is posted first and the play message after it, so they reach
            // mHandler in that order. A null previous value or an identical one sends no 10404.
            mMime        = objId;

            // mHandlerへ伝える
            if( mControlMime != null && !mControlMime.equals(mMime) ) {
                Message msg = new Message();
                msg.obj = 10404;
                mHandler.sendMessage(msg);
            }

            // 再生ファイルの存在を確認
            if(FileUtil.ChkFile( mPlayFile )){
                // mHandlerへ伝える
                Message msg = new Message();
                msg.obj = 1031;
                mHandler.sendMessage(msg);
            }else{
                // 再生準備スレットを起動
                TaskMakePlayCache task = new TaskMakePlayCache( mActivity , uri , mHandler );
                task.execute();
            }
        }

        //************************************************************************************************
        // EPUBマルチメディアのPause
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsMpPause( String argId ) {
            // 操作対象マルチメディアのMimeを更新
            mControlMime = argId;

            // mHandlerへ伝える
            Message msg = new Message();
            // Pause, stop, rewind and forward share one pattern: store argId in mControlMime, then
            // post a fixed code (10403, 10404, 10405, 10406); mPlayFile and mMime are left as they
            // are.
            msg.obj = 10403;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // EPUBマルチメディアのstop
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsMpStop( String argId ) {
            // 操作対象マルチメディアのMimeを更新
            mControlMime = argId;

            // mHandlerへ伝える
            Message msg = new Message();
            // 10404 is also posted by jsMpPlay when the selected item changes.
            msg.obj = 10404;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // EPUBマルチメディアの巻き戻し
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsMpRwd( String argId ) {
            // 操作対象マルチメディアのMimeを更新
            mControlMime = argId;

            // mHandlerへ伝える
            Message msg = new Message();
            msg.obj = 10405;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // EPUBマルチメディアのfoward
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsMpfwd( String argId ) {
            // 操作対象マルチメディアのMimeを更新
            mControlMime = argId;

            // mHandlerへ伝える
            Message msg = new Message();
            msg.obj = 10406;
            mHandler.sendMessage(msg);
        }

        //************************************************************************************************
        // 表示領域情報の設定(左右開き)
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsWindowData( String ArgHeight , String ArgWidth ) {

        }

        //************************************************************************************************
        // 表示領域情報の設定
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsDisplayData( String ArgHeight , String ArgWidth ) {

        }

        //************************************************************************************************
        // 字の方向(縦横表示設定)
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsWritingMode( String ArgMode , String ArgScale ) {

        }

        //************************************************************************************************
        // 縦書きCSSの使用(処理なし)
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsUseVerticalCSS() {
            // An empty override: the page's request has no effect in this view, as with the other
            // empty overrides around it.
            return;
        }

        //************************************************************************************************
        // ボタン更新(処理なし)
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsUpdateButton() {

        }

        //************************************************************************************************
        // アンカーリンククリック時の制御
        //************************************************************************************************
        @Override
        @JavascriptInterface
        public void jsAnchorAlert( String uri ) {
        }

        //************************************************************************************************
        // 横書き表示の横スクロール時の制御
        //************************************************************************************************
        @JavascriptInterface
        public void jsScrollLastX() {
            // mHandlerへ伝える
            Message msg = new Message();
            // Sends only the code 10605; no shared field is set first.
            msg.obj = 10605;
            mHandler.sendMessage(msg);
        }
        /**
         * jsStopTouchMenu and jsTest accept calls from the page and do nothing.
         */
        @JavascriptInterface
        public void jsStopTouchMenu() {
        }
        @JavascriptInterface
        public void jsTest( String arg ) {
        }
    }
    //************************************************************************************************
    // リンクをクリックした時
    //************************************************************************************************
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; returning true marks it as handled
        // here, so the current page stays.
        boolean rtn = false;

        // about:blank is consumed before any other check, so it neither resets state nor opens
        // anything.
        if( url != null && url.equals("about:blank")) {
            // 何もしない
            rtn = true;
        }else{
            /* 2枚表示の設定時は表示中ページのURLを処理しない */
            if( ( mGL.getFixedFlg() & 1 ) > 0 ) {
                // 縦横表示を取得
                Configuration config = mActivity.getResources().getConfiguration();
                // In two-page mode (bit 0 of getFixedFlg set) in landscape, a URL containing the
                // left or right page name now shown is handed back to the WebView with false,
                // before the fields below are reset. Pattern.quote makes the names match
                // literally, so a '.' in a file name is not a regex wildcard.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 左側ページ名で検索
                    Pattern p1 = Pattern.compile(Pattern.quote(mVGL.getCurrentNameFixedL()));
                    // 照合
                    Matcher m1 = p1.matcher(url);
                    if (m1.find()) {
                        return rtn;
                    }
                    // 右側ページ名で検索
                    Pattern p2 = Pattern.compile(Pattern.quote(mVGL.getCurrentNameFixedR()));
                    // 照合
                    Matcher m2 = p2.matcher(url);
                    if (m2.find()) {
                        return rtn;
                    }
                }
            }

            // 変数初期化
            mTouchEventFlg   = false;
            // From here the URL is treated as leaving the page: touch skipping, the movie count
            // and the intent media type are reset.
            mMovieCnt        = 0;
            mIntentMediaType = 0;

            // 表示リストとTOCリストを取得
            mItemContents = mVGL.getItemContents();
            mTocContents  = mVGL.getTOC();

            // 表示リストの内容で更新
            if( mItemContents.size() > 0 && mItemContents.size() >= (int) mVGL.getCurrentListNo() ){
                // 表示リストの末尾項目を選択
                int idx = mItemContents.size() - 1;

                // 選択インデックスの補正
                if( idx < 0 ){ idx = 0 ; }
                // The last entry is taken, e.g. size 3 with current list number 2 gives index 2;
                // when the list is empty or smaller than getCurrentListNo(), mCurrentItem keeps
                // its previous value.
                mCurrentItem    = mItemContents.get(idx);
            }

            // 特殊タグのチェックと処理
            try{
                // A true result from CheckSpecialTag ends handling with true; any exception it
                // throws is dropped and the URL continues through the checks below.
                if( CheckSpecialTag( url ) )
                    return true;
            }catch( Exception e ){}

            // null and empty URLs are consumed with no action.
            if( url == null ){
                rtn = true;
            }else if( url.equals("") ){
                rtn = true;
            }else{
                // The undecoded form is kept for the external intent, since Uri.parse expects an
                // encoded URI; the decoded form is used for the pattern checks and the file path.
                String rawUrl = url;
                // URLDecode
                try{
                    url = URLDecoder.decode( url , "utf-8" );
                }catch( UnsupportedEncodingException e1 ){
                    e1.printStackTrace();
                }

                // URLs matching this fixed http pattern are consumed and nothing opens.
                if( ComUtil.findPatternString("http://hogehoge", url ) ){
                    rtn = true;
                }
                else if( ComUtil.findPatternString( "footnote://", url ) ) {
                    // The remainder after the scheme is stored as the footnote id, then code 10110
                    // is posted with a 200 ms delay rather than at once.
                    url = ComUtil.deletePatternString("footnote://", url);
                    // ViewGlobalへ脚注IDを設定
                    mVGL.setFootNoteId(url);
                    // 脚注ダイアログ表示命令を出す
                    Message msg = new Message();
                    msg.obj = 10110;
                    mHandler.sendMessageDelayed(msg, 200);
                    rtn = true;
                }
                else if( ComUtil.findPatternString("file://", url ) ){
                    // 履歴にカレントの情報を格納
                    mVGL.setHistory( mCurrentItem );

                    // 別ビューアを表示
                    Intent intent  = new Intent( mActivity, ActExtraView.class );
                    intent.putExtra( "TITLE", mSTitle		);
                    intent.putExtra( "URI"  , ComUtil.deletePatternString( "file://" , url ) );
                    mActivity.startActivityForResult( intent , ActExtraView.ExViewId );
                    rtn = true;
                }
                else{
                    // Any other URL goes to whichever app handles ACTION_VIEW for it;
                    // setComponent(null) keeps the intent implicit, and CATEGORY_BROWSABLE limits
                    // it to activities that accept browser-launched links. If none exists the
                    // exception is only printed and true is still returned, so the WebView does
                    // not load the URL either.
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( rawUrl ) );
                    intent.addCategory( Intent.CATEGORY_BROWSABLE );
                    intent.setComponent( null );
                    try{
                        mActivity.startActivity(intent);
                    }catch( ActivityNotFoundException e ){
                        e.printStackTrace();
                    }
                    rtn = true;
                }
            }
        }

        return rtn;
    }
}
