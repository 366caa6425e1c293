/*
 * Rewrites one EPUB XHTML document for display while an XmlPullParser walks it, through the
 * parseStartTag and parseEndTag overrides. The document text sits in mEditXhtml, and each handler
 * rewrites the first remaining occurrence of its tag with a regex, so handlers must see elements
 * in document order. A start tag stores its attributes and a partial link in fields such as
 * mEditTag; the matching end tag turns them into video panels, audio panels or svg replacements.
 * Image paths, the viewport size, the vertical-font flag and the ruby flag are collected for the
 * getters. Inserted tags carry hoge-prefixed names, and getEditXhtml restores the real names last.
 */
package jp.selleza.AsagaoLib.util.xml;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_ImgInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * xhtmlファイル内の文書構造解析とタグ変換処理
 */
public class XmlAnalyzeEpubDoc extends XmlParserUtil {
	/**
	 * Each image flag sits four bits above the previous one, so the flags can be OR-ed into one
	 * int without overlapping.
	 */
	public static final int IMG_SRC    = 1;
	public static final int IMG_ALT    = (IMG_SRC    << 4);         // 16
	public static final int IMG_WIDTH  = (IMG_ALT    << 4);         // 256
	public static final int IMG_HEIGHT = (IMG_WIDTH  << 4);         // 4096
	public static final int IMG_USEMAP = (IMG_HEIGHT << 4);         // 65536
	public static final int IMG_ISMAP  = (IMG_USEMAP << 4);         // 1048576
	
	/**
	 * The video flags follow the same four-bit spacing as the image flags.
	 */
	public static final int VIDEO_WIDTH   = 1;
	public static final int VIDEO_HEIGHT  = (VIDEO_WIDTH  << 4);    // 16
	public static final int VIDEO_POSTER  = (VIDEO_HEIGHT << 4);    // 256
	
	/**
	 * Working copy of the document; every handler edits it in place with replaceFirst or
	 * replaceAll.
	 */
	private String mEditXhtml;
	/**
	 * Buffer shared between a start tag and its end tag for a, video, audio and source; the video
	 * and audio end-tag handlers wrap whatever the latest start handler left here.
	 */
	private String mEditTag;
	private String mEditImgTag;
	/**
	 * Replacement for the whole svg block; it is reset at each svg start, so an svg with no
	 * handled image is replaced by an empty string.
	 */
	private String mEditSvgTag="";
	
	/**
	 * Tells analyzeSourceTag whether a source element feeds a video or an audio; most other start
	 * tags clear both flags.
	 */
	private boolean  mVideoTag;
	private boolean  mAudioTag;
	/**
	 * True between head start and head end; style elements are only rewritten inside this range.
	 */
	private boolean  mHeaderTag;
	/**
	 * While true, an image is not wrapped in its own link, which avoids nesting one link inside
	 * another.
	 */
	private boolean  mATag;
	private boolean  mRubyTag;
	private boolean  mSvgTag;
	/**
	 * Resolved internal paths of every img and svg image met, in document order, with duplicates
	 * kept.
	 */
	private ArrayList<String> img_list;
	/**
	 * Starts at 1 and grows after each audio end tag, so each generated audio id and control id is
	 * distinct.
	 */
	private int      mAudioCnt;
	/**
	 * Number of video sources already written into mEditTag for the current video; 0 means the
	 * next source starts a new link.
	 */
	private int      mVideoCnt;
	/**
	 * Directory that relative links are resolved against.
	 */
	private String   mFileDir;
	private String   img_src;
	private String   img_width;
	private String   img_usemap;
	private String   img_ismap;
	private String   img_class;
	
	/**
	 * Captured at the video start tag and read by the editVideoTag methods at the video end tag.
	 */
	private String   video_width;
	private String   video_height;
	private String   video_poster;
	private String   video_thumbnail;
	
	/**
	 * Passed with the global fixed flag to EpubUtil.checkFixed to choose fixed-layout handling.
	 */
	private int mSpreadFlg;
	
	private ComGlobal mGL = ComGlobal.getInstance();
	/////////////////////////////////////////////////////////////////////////////////////
	// 縦書きフォント指定フラグ
	private boolean  mVerticalFontSet=false;
	/**
	 * Viewport size from analyzeViewPort; both stay 0 when no viewport meta is seen.
	 */
	private int      mViewPW = 0;
	private int      mViewPH = 0;
	
	/**
	 * コンストラクタ
	 */
	public XmlAnalyzeEpubDoc(String doc, Context cont, String fileDir, WorkDbUtil selpars, int spreadFlg) {
		// The flags start false, and mAudioCnt starts at 1 so the first audio id ends in 1.
		mEditXhtml = doc;
		mVideoTag=false;
		mAudioTag=false;
		mHeaderTag=false;
		mATag=false;
		mRubyTag =false;
		mSvgTag=false;
		img_list = new ArrayList<String>();
		mFileDir = fileDir;
		mAudioCnt= 1;
		mVideoCnt= 0;
		mSpreadFlg= spreadFlg;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * ルビ利用フラグ取得
	 * 
	 *
	 * @return boolean  
	 */
	public boolean getRubyFlg() {
		return mRubyTag;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * 画像リスト取得
	 * 
	 *
	 * @return ArrayList<String>  
	 */
	public ArrayList<String> getImageList() {
		return img_list;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * 縦書きフォント指定の取得
	 * 
	 *
	 * @return boolean  True:縦書き指定が存在
	 */
	public boolean getVerticalFontSet() {
		return mVerticalFontSet;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * ViewPort height 値の取得
	 * 
	 * @return int型 ViewPort heightの値 (存在しない時は0)
	 */
	public int getViewPortH() {
		return mViewPH;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * ViewPort width 値の取得
	 * 
	 * @return int型 ViewPort widthの値 (存在しない時は0)
	 */
	public int getViewPortW() {
		return mViewPW;
	}
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * 解析したXHTMLデータを取得
	 * 
	 *
	 * @return String  解析済XHTML
	 */
	public String getEditXhtml() {
		// Restores the renamed tags; call this only after parsing ends, because a restored img,
		// audio or style tag would match the first-occurrence regexes again.
		Pattern pattern = Pattern.compile("<hogeimg");
		Matcher matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("<img");
		
		pattern = Pattern.compile("hogeaudio");
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("audio");
		
		pattern = Pattern.compile("hogevideo");
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("video");

		pattern = Pattern.compile("hogestyle");
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("style");

		return mEditXhtml;
	}
	/////////////////////////////////////////////////////////////////////////////
	/********************************************************************
	 * 解析=>タグ種別の判定とタグ変換
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	@Override
	void parseStartTag(XmlPullParser parser)
	{
		Pattern pattern;
		Matcher matcher;
		
		// Lowercasing makes the start-tag comparisons case-insensitive.
		String str =parser.getName();
		try{
			str = str.toLowerCase();
		}catch(Exception e){
		}
		// ヘッダ解析開始
		if (str.equals("head") ) {
			mATag=false;
			mHeaderTag=true;
		}
		if ( str.equals("style") && mHeaderTag ) {					// スタイルシート解析
			editStyle(parser);
		}else if (str.equals("video") ) {							// Video解析
			// mVideoCnt is reset before analyzeVideoTag; a src on the video raises it to 1, so
			// later source tags append to the link rather than replace it.
			mVideoTag=true;
			mAudioTag=false;
			mVideoCnt=0;
			analyzeVideoTag(parser);
		}else if (str.equals("audio") ) {							// Audio解析
			mVideoTag=false;
			mAudioTag=true;
			analyzeAudioTag(parser);
		}else if (str.equals("source") ) {
			analyzeSourceTag(parser);
		}else {														// その他場合
			if (str.equals("svg")) {
				mSvgTag =true;
				mEditSvgTag = "";
			}
			// Ruby use is recorded only when ruby rendering is turned off globally.
			if(!mGL.getFuncRendRuby() ) {
				if (str.equals("ruby") && !mRubyTag) 
					mRubyTag =true;
			}
				
			if (str.equals("a")) { 
		        mATag=true;
		        try {
				mEditTag = new String();
				str=parser.getAttributeValue( null, "href");
				pattern = Pattern.compile("http://");
				matcher = pattern.matcher(str);
			    if (!matcher.find()) {
					// A link such as doc/a.pdf matches here and is pointed at the internal pdf
					// link form.
					pattern = Pattern.compile("(.+?)[.]pdf");
					matcher = pattern.matcher(str);
					if (matcher.find()){
						mEditTag=makeInternalLinkTag("pdf",str,false);
						pattern = Pattern.compile("<a href=");
						matcher = pattern.matcher(mEditTag);
						// Removing the tag opening and the quotes leaves a bare URL, which then
						// replaces the first href whose value equals the original link.
						mEditTag =matcher.replaceAll("");
						pattern = Pattern.compile("\"");
						matcher = pattern.matcher(mEditTag);
						mEditTag =matcher.replaceAll("");
						pattern = Pattern.compile("(href\\s*=\\s*[\"'])"+Pattern.quote(str)+"([\"'])",Pattern.DOTALL);
						matcher = pattern.matcher(mEditXhtml);
						mEditXhtml = matcher.replaceFirst("$1"+Matcher.quoteReplacement(mEditTag)+"$2");
					}
					// noterefリンクタグの書換え
					str=parser.getAttributeValue("http://www.idpf.org/2007/ops", "type");
					if ( str != null) {
						if (str.equals("noteref")) {
							str=parser.getAttributeValue(null, "href");
							pattern = Pattern.compile("(href\\s*=\\s*[\"'])"+Pattern.quote(str)+"([\"'])");
							matcher = pattern.matcher(mEditXhtml);
							// replaceAll rewrites every href with this exact target, not only the
							// current one.
							mEditXhtml = matcher.replaceAll("$1"+Matcher.quoteReplacement("footnote://"+str)+"$2");
						}
					}			    	
			    }
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
		   } else {    // aタグ以外
				// Any default start tag removes every ops:default element with its content in one
				// pass.
				if( str.equals("default") ) {						// default要素の削除
					pattern = Pattern.compile("<ops:default>(.+?)</ops:default>",Pattern.DOTALL);
					matcher = pattern.matcher(mEditXhtml);
					mEditXhtml =matcher.replaceAll("");
				}
				if( str.equals("img") || (str.equals("image") && mSvgTag)){											// img 要素の処理
					img_src=parser.getAttributeValue( null, "src");
					img_width=parser.getAttributeValue( null, "width");
					img_usemap=parser.getAttributeValue( null, "usemap");
					img_ismap=parser.getAttributeValue( null, "ismap");
					img_class=parser.getAttributeValue( null, "class");
					// Inside svg the image path comes from any attribute whose name is href, which
					// overrides the src read above.
					if (mSvgTag){
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String localName = parser.getAttributeName(i);
							if (localName != null) {
								if (localName.equals("href")) {
						            img_src = parser.getAttributeValue(i);
						        }
						     }
						 }
					 }
					// The image is listed before any layout check, so fixed-layout and svg images
					// are recorded too.
					String temp = makeInternalUri(img_src);
					img_list.add(temp);
					// In fixed layout the image markup is left as written, unless svg rendering is
					// off, in which case a plain image becomes the replacement for the whole svg.
					if(EpubUtil.checkFixed(mGL.getFixedFlg(), mSpreadFlg)) {
						if (!mGL.getFuncRendSVG() && str.equals("image")) {
							mEditSvgTag="<img src=\""+encodeAttribute(img_src)+"\" style=\"max-width:100%;\" height=\"auto\" />";
						}
						mVideoTag=false;
						mAudioTag=false;
						return;
					}else{
						// With svg rendering on, images inside svg are left to the svg markup.
						if (mGL.getFuncRendSVG() && mSvgTag) {
							mVideoTag=false;
							mAudioTag=false;
							return;
						}
						// Width choice: a class forces 0 so the stored size is used. A % width is
						// kept as it is. Example: width 300px gives digits 300, and 300 is used if
						// it is at most getDpiW. A missing width looks up the size in the image
						// table, and a result of 0 or one wider than getDpiW falls back to
						// max-width:100%.
						String  tempImgW="0";
						if (img_width != null) {
							tempImgW = img_width;
						}
						if (img_class != null) {
							tempImgW = "0";
						}
						pattern = Pattern.compile("[%]");
						matcher = pattern.matcher(tempImgW);
						if(matcher.find()){
							img_width="width=\""+encodeAttribute(img_width)+"\" ";
						}else{
							int size=0;
							try{
								// Removing non-digits from 50.5px gives 505; a value with no
								// digits throws NumberFormatException and leaves size at 0.
								size=Integer.valueOf(tempImgW.replaceAll("[^0-9]", ""));
							}catch(NumberFormatException e){
							}
							if( size == 0 )
								size = getImageSizeW( img_src );
							if( size != 0 && size <= mGL.getDpiW()) {
								img_width="width=\""+size+"px\" ";
							}else{
								img_width="style=\"max-width:100%;\" ";
							}
						}
						StringBuilder sb= new StringBuilder();
						// The hogeimg name keeps this tag from matching the <img regex used for
						// the next image.
						sb.append("<hogeimg border=\"0\" ");
						sb.append("src=\"");
						sb.append(encodeAttribute(img_src));
						sb.append("\" alt=\"\" ");
						if( img_width != null) {
							sb.append(img_width);
							sb.append("height=\"auto\" ");
						}
						if (img_usemap != null) {
							sb.append("usemap=\"");
							sb.append(encodeAttribute(img_usemap));
							sb.append("\" ");
						}
			
						if (img_ismap != null) {
							sb.append("ismap=\"");
							sb.append(encodeAttribute(img_ismap));
							sb.append("\" ");
						}
						if (img_class != null) {
							sb.append("class=\"");
							sb.append(encodeAttribute(img_class));
							sb.append("\" ");
						}
					    sb.append("/>");
						// Inserting at index 0 twice puts the link tag, then the closing >, before
						// the image, giving a link around the image that is closed by </a>.
						if (!mATag) {
							sb.insert(0, ">");
							sb.insert(0, makeInternalLinkTag( "image",img_src,false) );
							sb.append("</a>");
						}
						mEditImgTag =sb.toString();							
						if (!mSvgTag){
							// Replaces the first original img tag still present; earlier images
							// are already renamed, so this is the current one.
							pattern = Pattern.compile("<img(.+?)>",Pattern.DOTALL);
							matcher = pattern.matcher(mEditXhtml);
							mEditXhtml = matcher.replaceFirst(Matcher.quoteReplacement(mEditImgTag));
							
							// Drops one explicit closing tag, if any, left by the replaced image.
							pattern = Pattern.compile("</img>",Pattern.DOTALL);
							matcher = pattern.matcher(mEditXhtml);
							mEditXhtml = matcher.replaceFirst("");
						}else{
							// Inside svg the image markup replaces the whole svg at its end tag,
							// not at the image.
							mEditSvgTag =mEditImgTag;
						}
					}//if-else
				}// img要素の処理
				// Any start tag that reaches here ends the video or audio context for later source
				// tags.
				mVideoTag=false;
				mAudioTag=false;
				if (str.equals("meta") ) {
					str=parser.getAttributeValue( null, "name");
					if ( str != null) {
						if (str.equals("viewport")) {	// viewport要素の修正
							analyzeViewPort(parser);
						}
					}
				}
		   }
		}
    }

	/********************************************************************
	 * 解析=>ヘッダ情報から[style]要素を解析
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	private void editStyle(XmlPullParser parser)
	{
		EpubUtil cssData = new EpubUtil();
        Pattern pattern;
        Matcher matcher;
        String text;
        String editText;
        
		try {
			// nextText reads the style body; a read failure leaves the document unchanged.
			text=parser.nextText();
		} catch (XmlPullParserException e1) {
			return;
		} catch (IOException e1) {
			return;
		}
        // 要素情報を元にcssの変更を行う
		editText = cssData.EditCss(text);
		// The vertical-font flag reflects the latest style element edited.
		mVerticalFontSet = cssData.getVerticalFontSet();
		// styleタグの修正
		pattern = Pattern.compile("<style(.+?)</style>",Pattern.DOTALL);
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceFirst("<hogestyle type=\"text/css\">"+Matcher.quoteReplacement(editText)+"</hogestyle>");
        return;
	}
	/********************************************************************
	 * 解析=>ヘッダ情報から[video]要素を解析
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	private void analyzeVideoTag(XmlPullParser parser)
	{
		String  str;
		// With extFlg true, the first branch builds an external-style link tag.
		boolean extFlg=true;
		
		try {
			str = parser.getAttributeValue( null, "src");
	        if( str != null ) {
	        	if(extFlg) {
	        		// The link tag is left with its href quote open; parseEndTag closes it inside
	        		// the play-button markup.
	        		mEditTag=makeInternalLinkTag( "video",str,true);
	        		video_width=parser.getAttributeValue( null, "width");
	        		video_height=parser.getAttributeValue( null, "height");
	        		video_poster=parser.getAttributeValue( null, "poster");
	        		mVideoCnt++;
	        		// Without a poster, a thumbnail name is built from the source name, so
	        		// movie.mp4 gives movie.mp4.jpg.
	        		if (video_poster != null ) 
	        		    video_thumbnail =null;
	        		else
	        			video_thumbnail =str+".jpg";
				} else {
					mEditTag = encodeAttribute(makeInternalUri(str));
		            video_width=parser.getAttributeValue( null, "width");
			        video_height=parser.getAttributeValue( null, "height");
			        video_poster=parser.getAttributeValue( null, "poster");
			        if (video_poster != null ) 
			        	video_thumbnail =null;
			        else
			            video_thumbnail =str+".jpg";
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return;
	}
	/********************************************************************
	 * 解析=>ヘッダ情報から[audio]要素を解析
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	private void analyzeAudioTag(XmlPullParser parser)
	{
		String  str;
		try {
			str = parser.getAttributeValue( null, "src");
			// External audio gets an open link tag; otherwise mEditTag holds a file URL that
			// becomes the src of the generated audio element.
			if ( mGL.getFuncMediaExtAudio() ) {
				mEditTag=makeInternalLinkTag( "audio",str,true);
			}else{
				mEditTag = "file://"+encodeAttribute(makeInternalUri(str));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return;
	}
	/********************************************************************
	 * 解析=>ヘッダ情報から[source]要素を解析
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	private void analyzeSourceTag(XmlPullParser parser)
	{
		String  str;
		try {
			str = parser.getAttributeValue( null, "src");

        	// The first source of a video starts the link tag; each later source appends its
        	// encoded path to the same open href.
        	if (mVideoTag) {						// asource と下記では複数の場合の処理が異なるので注意
        		if( mVideoCnt == 0)
        			mEditTag=makeInternalLinkTag( "video",str,true);
        		else
        			mEditTag += encodeAttribute(makeInternalUri(str,true));
        		mVideoCnt++;
        		return;
        	}else if(mAudioTag) {
        		// Inside audio each source replaces mEditTag, so the last source wins.
        		if ( mGL.getFuncMediaExtAudio() ) {
        			mEditTag=makeInternalLinkTag( "audio",str,true);
        		}else{
        			mEditTag =  encodeAttribute(makeInternalUri(str,false));
        		}
        		mAudioTag=false;
        	}
        	mVideoTag=false;
        	mAudioTag=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return;
	}
	/********************************************************************
	 * 解析=>'viewport'要素を解析,viewportの書き換え
	 * @param parser: XmlPullParserオブジェクト
	 * @return なし
	 ********************************************************************/
	private void analyzeViewPort(XmlPullParser parser)
	{
        String calc;
        Pattern pattern;
        Matcher matcher;
        int  iw=0;
        int  ih=0;
		String str=parser.getAttributeValue( null, "content");
        if( str != null ) {
			// Example: content width=600, height=800 splits into width=600 and height=800 and
			// yields iw 600 and ih 800; width=device-width has no digits and leaves iw at 0.
			String valueList[] = str.split(",|;");
			mGL.getDisplayW();
			for(int i=0; i < valueList.length; i++) {
				String value[] = valueList[i].split("=");
				if(value.length >= 2){
					// viewportのwidth要素判定
					pattern = Pattern.compile("width");
					matcher = pattern.matcher(value[0]);
					if(matcher.find()){
						try{
							iw =Integer.valueOf(value[1].replaceAll("[^0-9]", ""));
						}catch(Exception e){
						}
					}
					// viewport のheight要素判定
					pattern = Pattern.compile("height");
					matcher = pattern.matcher(value[0]);
					if(matcher.find()){
						try {
							ih =Integer.valueOf(value[1].replaceAll("[^0-9]", "")).intValue();
						}catch(Exception e){
						}
					}
				}
			}// for 
			calc = "width="+iw+"px; height="+ih+"px";

			// ViewPortのtarget-densitydpiの書き換え
			calc += "; target-densitydpi=medium-dpi";
			
			// These values feed editVideoTagFixedLayout when a video has no width and height of
			// its own.
			mViewPW=iw;
			mViewPH=ih;
		    // viewport要素の書き換え
			pattern = Pattern.compile("<meta([^>]*?)viewport([^>]*?)/>",Pattern.DOTALL);
			matcher = pattern.matcher(mEditXhtml);
			mEditXhtml = matcher.replaceFirst("<meta name=\"viewport\" content=\""+calc+"; target-densitydpi=medium-dpi \" />");
		}// if
        return;
	}
	/********************************************************************
	 * 内部リンク用のリンクタグ生成
	 * @param kind :リンク種別, linkStr :アドレス範囲文字列, ctrFlg ctrフラグ
	 * @return 	 リンクタグ文字列
	 ********************************************************************/
	private String makeInternalLinkTag(String kind, String linkStr, boolean ctrFlg)
	{
        String newTag = new String();
        
        // With ctrFlg the href quote stays open for callers that close it with a quote and >;
        // without it the quote is closed but the tag is not, so callers add >.
        if ( ctrFlg) {	
        	newTag="<a href=\"http://hogehoge."+kind+encodeAttribute(makeInternalUri(linkStr,ctrFlg));        	
        }else{
        	newTag='<'+"a href=\"http://hogehoge."+kind+encodeAttribute(makeInternalUri(linkStr,ctrFlg))+"\"";
        }
		return newTag;
	}
	/***********************************************************
	*アドレス範囲文字列の内部リンク URI変換
	* @param linkStr :アドレス範囲文字列
	* @return: 変換後のURI文字列
	*/
	private String makeInternalUri(String linkStr) {
		return makeInternalUri(linkStr,false);
	}
	
	private String makeInternalUri(String linkStr,boolean ctrFlg)
	{
        String newTag = new String();
        Pattern pattern;
        Matcher matcher;	
        
    	pattern = Pattern.compile("http://");
		matcher = pattern.matcher(linkStr);
		if (matcher.find()) {
			if ( ctrFlg) {
				// External paths get a fixed external marker prefix before the full URL.
				newTag = "/+himawari++ext+"+linkStr;
			}else{
				pattern = Pattern.compile("http://");
	   			matcher = pattern.matcher(linkStr);
				newTag =newTag+"/"+matcher.replaceAll("");
			}
		} else {
			// 通常の内部参照リンク
			try {
				// Example: mFileDir /OEBPS/Text with link ../Images/p.jpg resolves to
				// /OEBPS/Images/p.jpg; the trailing slash makes mFileDir act as a directory.
				URI fileDirUri = new URI(mFileDir.toString()+"/");
				URI linkUri	= fileDirUri.resolve(new URI(linkStr.toString()));
				newTag += linkUri.toASCIIString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				// On a syntax error the link is retried as an absolute path, then handed to
				// editUriResolve.
				try {
					URI fileDirUri = new URI(mFileDir.toString()+"/");
					URI linkUri	= fileDirUri.resolve(new URI("/"+linkStr.toString()));
					newTag += linkUri.toASCIIString();
				} catch (URISyntaxException ee) {
					ee.printStackTrace();
					//エラーになる場合は、自前のUriの分析ルーチンを使う
					newTag=editUriResolve(mFileDir,linkStr);
				}
			}
			// Internal paths used for controls get a fixed internal marker prefix.
			if ( ctrFlg) {
				newTag = "/+himawari++int+"+newTag;
			}
		}
		return newTag;
	}

	/***********************************************************
	* HTML属性値としての文字エンコード
	* @param value :属性値
	* @return: エンコード後の文字列
	*/
	private static String encodeAttribute(String value) {
		// Escapes the five HTML-special characters, so a"b&c becomes a&quot;b&amp;c; null passes
		// through as null.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':  sb.append("&amp;");  break;
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(c);        break;
			}
		}
		return sb.toString();
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/*************************************************************************
	 * 解析=>終了タグの処理
     * @param parser: XmlPullParserオブジェクト
     * @return なし
    *************************************************************************/
	@Override
	void parseEndTag(XmlPullParser parser)
	{
		String str=parser.getName();
        Pattern  pattern;
        Matcher  matcher;
        if ( str.equals("head") ) {
	        mHeaderTag=false;
        }
    	// video終了タグの処理
        if ( str.equals("video") ) {
        	// Outside fixed layout the video becomes a fixed 200x150 panel; otherwise its size
        	// comes from the video attributes or the viewport.
        	if(!EpubUtil.checkFixed(mGL.getFixedFlg(), mSpreadFlg))  {
	        		mEditTag = editVideoTag();
        	}else{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					mEditTag = editVideoTagFixedLayout();
				}else{
					mEditTag = editVideoTagFixedLayout();
				}
        	}
  	        // Replaces the first original video element, from its start tag to its end tag, with
  	        // the panel.
  	        pattern = Pattern.compile("<video(.+?)</video>",Pattern.DOTALL);
   			matcher = pattern.matcher(mEditXhtml);
   			mEditXhtml =matcher.replaceFirst(Matcher.quoteReplacement(mEditTag));
	        return;
        }
        if ( str.equals("audio") ) {
        	// External audio becomes a panel whose link is closed with a play image; mEditTag must
        	// still hold the open link tag from the start or source tag.
        	if( mGL.getFuncMediaExtAudio() ) {
        		mEditTag ="<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); background-repeat:repeat-x; height:50px; width:250px; padding:15px 20px; vertical-align:middle; font-size:10pt; -webkit-text-size-adjust:none; white-space:normal; \">\n"
        			+mEditTag;
        		mEditTag +="\"><hogeimg src=\"file:///android_asset/a005_ctr_play.png\" hight=\"30px\" width=\"30px\"  border=\"0\" /></a></div>";
        	}else if(mGL.getFuncMediaIntAudio() == 2 ) {  			// 内部参照音声　独自UIによるコントロール
                
        		// Mode 2 and the other internal mode build the same panel but call different page
        		// script functions.
        		String audioname = "Himawari_Audio"+mAudioCnt;

        		mEditTag ="<hogeaudio id=\""+audioname+"\" src=\""+mEditTag+"\" preload=\"metadata\"></hogeaudio><br />\n"; 

        		// コントロールパネルをDIV要素で実装
       			mEditTag +="<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); background-repeat:repeat-x; height:50px; width:250px; padding:15px 20px; vertical-align:middle; font-size:10pt; -webkit-text-size-adjust:none; text-align:left; white-space:normal; \">\n";
       			// 再生ボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_playpause\" onclick=\"Himawari_MpPlay('"+audioname+"')\" src=\"file:///android_asset/a005_ctr_play.png\" hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"再生\" />\n";
       			// 停止ボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_stop\"      onclick=\"Himawari_MpStop('"+audioname+"')\"      src=\"file:///android_asset/a007_ctr_stop.png\" hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"停止\" />\n";
       			// 戻しボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_rewerd\"    onclick=\"Himawari_MpRwd('"+audioname+"')\"       src=\"file:///android_asset/a009_ctr_rwd.png\"  hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"戻し\" />\n";
       			// 送りボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_forwerd\"   onclick=\"Himawari_MpFrd('"+audioname+"')\"       src=\"file:///android_asset/a008_ctr_frd.png\"  hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"送り\" />\n";
       			// 時間表示
       			mEditTag +="<span id=\""+audioname+"_time\">00:00</span>/<span id=\""+audioname+"_duration\">00:00</span>";
       			// コントロールパネルの終了タグ
       			mEditTag +="</div>";
        	}else{// 内部参照音声
        		String audioname = "Himawari_Audio"+mAudioCnt;
       			mEditTag ="<hogeaudio id=\""+audioname+"\" src=\""+mEditTag+"\" preload=\"metadata\"></hogeaudio><br />\n"; 

       			// コントロールパネルをDIV要素で実装
       			mEditTag +="<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); background-repeat:repeat-x; height:50px; width:250px; padding:15px 20px; vertical-align:middle; font-size:10pt; -webkit-text-size-adjust:none; text-align:left; white-space:normal; \">\n";
       			// 再生ボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_playpause\" onclick=\"Himawari_MPlayPause('"+audioname+"')\" src=\"file:///android_asset/a005_ctr_play.png\" hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"再生\" />\n";
       			// 停止ボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_stop\"      onclick=\"Himawari_MStop('"+audioname+"')\"      src=\"file:///android_asset/a007_ctr_stop.png\" hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"停止\" />\n";
       			// 戻しボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_rewerd\"    onclick=\"Himawari_MRwd('"+audioname+"')\"       src=\"file:///android_asset/a009_ctr_rwd.png\"  hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"戻し\" />\n";
       			// 送りボタン
       			mEditTag +="<input type=\"image\" id=\""+audioname+"_forwerd\"   onclick=\"Himawari_MFrd('"+audioname+"')\"       src=\"file:///android_asset/a008_ctr_frd.png\"  hight=\"30px\" width=\"30px\" padding=\"0px 10px\" alt=\"送り\" />\n";
       			// 時間表示
       			mEditTag +="<span id=\""+audioname+"_time\">00:00</span>/<span id=\""+audioname+"_duration\">00:00</span>";
       			// コントロールパネルの終了タグ
       			mEditTag +="</div>";
         	}
            // The generated element is named hogeaudio, so this regex finds the next original
            // audio element next time.
            pattern = Pattern.compile("<audio(.+?)</audio>",Pattern.DOTALL);
            matcher = pattern.matcher(mEditXhtml);
            mEditXhtml = matcher.replaceFirst( Matcher.quoteReplacement(mEditTag) );
            // The counter rises only after an audio element is replaced, keeping ids distinct.
            mAudioCnt++;
   	        return;
        }
        if ( str.equals("a") ) {
   	        mATag=false;
        }
        // With svg rendering off, the whole first svg block gives way to the image markup gathered
        // inside it.
        if ( str.equals("svg") && !mGL.getFuncRendSVG()) {
	        pattern = Pattern.compile("<svg(.+?)</svg>",Pattern.DOTALL);
	        matcher = pattern.matcher(mEditXhtml);
	        mEditXhtml = matcher.replaceFirst(Matcher.quoteReplacement(mEditSvgTag));
	        mSvgTag =false;
        }
        if ( str.equals("svg") ) {
	        mSvgTag =false;
        }
    	return;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 画像ファイルのwidth, height取得
	 * @param imgFile
	 * @return
	 */
	int getImageSizeW( String imgFile ) {
		// Only the last path segment is used, so a/b/c.png is looked up as c.png; 0 means no
		// stored size.
		String element[] = imgFile.split("/");
		if( element.length != 0 ) {
			imgFile = element[element.length - 1];
		}
		DB_ImgInfo info = mGL.mDbUtil.sel_ImgInfo01( mGL.mSqlDb, imgFile );
		if( info == null ) {
			return 0;
		}
		return info.getWidth();
	}
	/////////////////////////////////////////////////////////////////////////////////
	int getImageSizeH( String imgFile ) {
		// Removing every text up to a slash turns a/b/c.png into c.png, the same key getImageSizeW
		// uses.
		Pattern pattern = Pattern.compile("(.+?)/");
		Matcher matcher = pattern.matcher(imgFile);
		imgFile = matcher.replaceAll( "" );
		DB_ImgInfo info = mGL.mDbUtil.sel_ImgInfo01( mGL.mSqlDb, imgFile );
		if( info == null ) {
			return 0;
		}
		return info.getHeight();
	}
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * urlをnormalize
	 * @param FileDir
	 * @param linkStr
	 * @return
	 */
	private String editUriResolve(String FileDir, String linkStr)
	{
		// Example: FileDir /a/b/c and link ../img/x.png give moveCnt 1, keep /a/b, then add
		// /img/x.png, giving /a/b/img/x.png.
		int moveCnt=0;
		String newUri="";
		String temp[] = linkStr.split("/");
		
		if( temp == null )
			return FileDir;
		
		for( int i=0; i < temp.length; i++) { // 親ディレクトリ指定が何回あるか？
			if( temp[i].equals("..") )
				moveCnt++;
		}
		if ( moveCnt == 0 ) {
			newUri = FileDir;
		}else{
			String temp2[] = FileDir.split("/");
			if( temp2 != null ) {
				// The loop drops one trailing directory per .. and skips empty segments from a
				// leading slash.
				for( int i=0; i < temp2.length - moveCnt; i++) { // 親ディレクトリ分を除いてnewUriに前半部分を入れる
					if( !temp2[i].equals("") ){
						newUri += "/"+temp2[i];
					}
				}
			}else{
				newUri = FileDir;
			}
		}
		// The first moveCnt link segments are skipped, so the .. segments are treated as leading
		// ones.
		for( int i=moveCnt; i < temp.length; i++){
			newUri +="/"+temp[i];
		}
		return newUri;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// video要素をhtml上に表示するための追加
	/*
	 * video要素をhtmlタグ解析時点で変換します
	 */
	private String editVideoTag() {
		// editTag still has its href quote open; the play-button part closes it and ends the link.
		String editTag=mEditTag;
		String returnTag;
		int videoW =200;
		int videoH =150;
		int margin_T=0;
		int imgH=0;
		int tempImgH;
		int tempImgW;
		
		returnTag  = "<div style=\"margin: 0 auto; position:relative; height:150px; width:200px; z-index:3; \"><div> ";
		// Example: a 800x400 poster gives ratio 0.25, imgH 100 and margin 25, centring it in the
		// 150px box; posters at most 200 wide keep margin 0.
		if ( video_poster != null ) {
			tempImgH = getImageSizeH( video_poster );
			tempImgW = getImageSizeW( video_poster );
			if( tempImgW > videoW ) {
				double ratio =(double)videoW / (double)tempImgW;
				imgH = (int)((double)tempImgH*ratio);
				
				if( imgH < videoH){
					margin_T = (videoH - imgH)/2;
				}
			}
			returnTag += "<div style=\"position:absolute; z-index:1; margin-top:"+margin_T+"px; \">";
			returnTag += "<hogeimg src=\""+encodeAttribute(video_poster)+"\" width=\""+videoW+"px\" height=\"auto\" />";
			returnTag += "</div>";
		}else {
			// スクリーンショットがない場合の対応
			returnTag +="<div style=\"position:absolute; z-index:1; height:150px; line-height:150px; width:200px \">";
			returnTag += "<hogeimg src=\""+encodeAttribute(video_thumbnail)+"\" style=\"max-width:"+videoW+"px; vertical-align:middle;\" onerror=\"this.parentNode.removeChild(this)\"/>";
			returnTag +="</div>";
		}
		// 表示ボタン部分
		returnTag += "<div style=\"position:absolute; z-index:2; \">";
		// 表示ボタンとリンク
		returnTag += editTag+"\"><hogeimg src=\"file:///android_asset/a011_video_play.png\"  border=\"0\" width=\"200px\" height=\"150px\" /></a>";
		returnTag +="</div>";

		// 背景を最後に
		returnTag +="<hogeimg src=\"file:///android_asset/a010_video_bg.png\" width=\"200px\" height=\"150px\"/></div></div>";
		return returnTag;
	}
	///////////////////////////////////////////////////////////////////////////////////
	// video要素をhtml上に表示するための追加
	// 固定レイアウト対応のもの
	/*
	*video要素をhtmlタグ解析時点で変換します
	*/
	private String editVideoTagFixedLayout() {
		String editTag=mEditTag;
		String returnTag;
		int videoW =200;
		int videoH =150;
		int margin_T=0;
		int iconTop=0;
		int iconRight=0;
		int imgH=0;
		int tempImgH;
		int tempImgW;
		
		// 表示ビデオサイズの検出
		if ( (video_width != null) && (video_height != null) ) {
			Pattern pattern = Pattern.compile("[%]");
			Matcher matcher = pattern.matcher(video_width);
			if( !matcher.find() ) {
				pattern = Pattern.compile("[%]");
				matcher = pattern.matcher(video_height);
				if( !matcher.find() ) {
					int wpx =0;
					int hpx =0;
					try{
						wpx =Integer.valueOf(video_width.replaceAll("[^0-9]", "")).intValue();
						hpx =Integer.valueOf(video_height.replaceAll("[^0-9]","")).intValue();
					}catch(NumberFormatException e){
					}
					// 最低200:150　以上のサイズ
					if( wpx >= 200 ) {
						if( wpx < 400 ) {
							iconTop   = (hpx-150)/2;
							iconRight = (wpx-200)/2;
						}else if( wpx < 600) {
							iconTop   = (hpx-300)/2;
							iconRight = (wpx-400)/2; 
						}else {
							iconTop   = (hpx-450)/2;								
							iconRight = (wpx-600)/2; 
						}
						videoW = wpx;
						videoH = hpx;
					}
				}
			}
		}else if ( mViewPW > 0 && mViewPH > 0 ){
			// Without video sizes, half the viewport width is used at a 4:3 ratio: viewport width
			// 1200 gives 600x450, with both offsets 0.
			int wpx = (mViewPW /2);
			int hpx = (wpx / 4)*3;
			if( wpx >= 200 ) {
				if( wpx < 400 ) {
					iconTop   = (hpx-150)/2;
					iconRight = (wpx-200)/2;
				}else if( wpx < 600) {
					iconTop   = (hpx-300)/2;
					iconRight = (wpx-400)/2; 
				}else {
					iconTop   = (hpx-450)/2;								
					iconRight = (wpx-600)/2; 
				}
				videoW = wpx;
				videoH = hpx;
			}
		}
		// Same poster centring as editVideoTag, but against the computed videoW and videoH.
		if ( video_poster != null ) {
			tempImgH = getImageSizeH( video_poster );
			tempImgW = getImageSizeW( video_poster );
			if( tempImgW > videoW ) {
				double ratio =(double)videoW / (double)tempImgW;
				imgH = (int)((double)tempImgH*ratio);
				
				if( imgH < videoH){
					margin_T = (videoH - imgH)/2;
				}
			}			
		}
		// The outer box takes the computed size, so the play-button offsets are measured from its
		// edges.
		returnTag ="<div style=\"position:relative; background-image:url(file:///android_asset/a012_video_bg.jpg); background-size: contain;  height:"+videoH+"px; width:"+videoW+"px; z-index:3; \">  <div> ";
		if ( video_poster != null ) {
			returnTag = returnTag + "<div style=\"position:absolute; z-index:1; margin-top:"+margin_T+"px; \">";
			returnTag = returnTag + "<hogeimg src=\""+encodeAttribute(video_poster)+"\" width=\""+videoW+"px\" height=\"auto\" />";
			returnTag = returnTag + "</div>";
		}else {
			// スクリーンショットがない場合の対応
			returnTag +="<div style=\"position:absolute; background-image:url("+encodeAttribute(video_thumbnail)+"); background-size: contain; z-index:1; height:"+videoH+"px; width:"+videoW+"px;\" >";
			returnTag +="</div>";
		}
		// 表示ボタン部分
		returnTag = returnTag + "<div style=\"position:absolute; z-index:2; top:"+iconTop+"px; right:"+iconRight+"px; \">";

		// 表示ボタンとリンク
		if(videoW < 400 ){
			// The play icon follows the width tiers used for the offsets: under 400, under 600,
			// then the 600 variant.
			returnTag = returnTag+editTag+"\"><hogeimg src=\"file:///android_asset/a011_video_play.png\" border=\"0\" /></a>";
		}else if(videoW < 600 ) {
			returnTag = returnTag+editTag+"\"><hogeimg src=\"file:///android_asset/a011_video_play_400.png\" border=\"0\" /></a>";				
		}else {
			returnTag = returnTag+editTag+"\"><hogeimg src=\"file:///android_asset/a011_video_play_600.png\" border=\"0\" /></a>";				
		}
		returnTag = returnTag+"</div>";

		returnTag = returnTag+"</div></div>";
		return returnTag;
	}
}
