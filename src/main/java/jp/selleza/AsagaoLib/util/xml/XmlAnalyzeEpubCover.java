/*
 * Rewrites an XHTML string while an XmlPullParser walks the same markup, one start or end tag at a
 * time. Each img, audio, video or pdf link is swapped out by a regex that hits the first
 * occurrence still in the text, so replacements land in document order. Injected tags use the
 * hogeimg and hogeaudio names so later searches skip them, and getEditXhtml restores the real
 * names once parsing ends. mEditTag carries the link or resolved path taken at a video, audio or
 * source start tag to the matching end tag, where it is wrapped into the final markup.
 */
package jp.selleza.AsagaoLib.util.xml;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_ImgInfo;

import org.xmlpull.v1.XmlPullParser;

public class XmlAnalyzeEpubCover extends XmlParserUtil {
	
	/**
	 * Set on an a start tag and cleared on its end tag and on head. An img seen while it is true
	 * is not wrapped in a link of its own.
	 */
	private boolean mATag;			// 現在<a>タグの中にいるか
	
	public static final int IMG_SRC		= 0x00000001;
	public static final int IMG_ALT		= 0x00000010;
	public static final int IMG_WIDTH	= 0x00000100;
	public static final int IMG_HEIGHT	= 0x00001000;
	public static final int IMG_USEMAP	= 0x00010000;
	public static final int IMG_ISMAP	= 0x00100000;

	public static final int VIDEO_WIDTH	 	= 0x00000001;
	public static final int VIDEO_HEIGHT	= 0x00000010;
	public static final int VIDEO_POSTER	= 0x00000100;
	/**
	 * Filled by analyzeVideoTag only when the video tag has a src attribute; otherwise the value
	 * from an earlier video stays. parseEndTag reads video_poster to lay a poster image under the
	 * play button.
	 */
	private String  video_width;
	private String 	video_poster;

	private ComGlobal			mGL = ComGlobal.getInstance();

	/**
	 * xml is the working copy that every replacement edits. fileDir is the base directory that
	 * makeInternalUri resolves relative media paths against. Both counters start at 1 and feed the
	 * element ids built in parseEndTag.
	 */
	public XmlAnalyzeEpubCover(String xml, Context cont, String fileDir){
		mEditXhtml = xml;
		mVideoTag = false;
		mAudioTag = false;
		mATag = false;
		mRubyTag = false;
		img_list = new ArrayList<String>();
		mFileDir = fileDir;
		mAudioCnt = 1;
		mVideoCnt = 1;
	}

	/**
	 * Becomes true at the first ruby start tag on SDK 8 to 10 and is never set back to false here.
	 */
	public boolean getRubyFlg(){ return mRubyTag;};

	private boolean mRubyTag			= false;	// ルビ処理中

	public ArrayList<String> getImageList() { return img_list; };
	
	private int mVideoCnt;
	private int mAudioCnt;
	
	/**
	 * Call only after parsing, because it reassigns mEditXhtml. Any later replaceFirst on "<img"
	 * or "<audio" would then match the restored tags instead of the next source tag. Example:
	 * "<hogeimg src=\"a.png\" />" becomes "<img src=\"a.png\" />".
	 */
	public String getEditXhtml(){
		
		Pattern pattern = Pattern.compile("<hogeimg");
		Matcher matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("<img");
		pattern = Pattern.compile("hogeaudio");
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("audio");
		pattern = Pattern.compile("hogevideo");
		matcher = pattern.matcher(mEditXhtml);
		mEditXhtml = matcher.replaceAll("video");	// これはvideoに戻さないと、Flgの都合上、2回目表示で問題が出る。
		return mEditXhtml; 
		
	};

	/**
	 * Only video and audio end tags rewrite the text, and a end tags clear mATag. By this point
	 * the start tag, or its first source child, has left either a resolved path or an unterminated
	 * link in mEditTag.
	 */
	void parseEndTag(XmlPullParser parser) {
		
		String tag = parser.getName();
		
		if (tag.equals("video")){
			String editTag;
			// This test matches the one in analyzeVideoTag and analyzeSourceTag. That keeps the
			// branch taken here paired with the kind of value left in mEditTag: a plain path here,
			// a link in the else branch.
			if ((Build.VERSION.SDK_INT > 15) && 
					(mVideoCnt <= 0)){
				
				String id = "Himawari_Video" + mVideoCnt;
				mEditTag = 	"<video id=\"" + id + "\" controls=\"controls\" autobuffer=\"autobuffer\"> \n" + 
								"<source id=\"" + id + "_src\" " +
									    "src=\"" + TextUtils.htmlEncode(mEditTag) + "\" " +
									    "type=\"video/mp4\" " + 
								"/> \n"; 
				mEditTag += "</video><br />\n";
				mEditTag += "<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); " +
											"background-repeat:repeat-x; " +
											"height:50px; " +
											"width:250px; " +
											"padding:15px 20px; " +
											"vertical-align:middle; " +
											"font-size:10pt; " +
											"-webkit-text-size-adjust:none; " +
										"\">\n";
				// Each control's id is the element id plus a suffix such as _playpause or _stop.
				// Each onclick passes the bare id, so the script functions can reach the media
				// element and its time spans.
				mEditTag += "<input type=\"image\" id=\"" + id + "_playpause\" " +
						"onclick=\"Himawari_VPlayPause('" + id + "')\" " +
						"src=\"file:///android_asset/a005_ctr_play.png\" " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"再生\" />\n";

				mEditTag += "<input type=\"image\" id=\"" + id + "_stop\"      " + 
						"onclick=\"Himawari_MStop('" + id + "')\"      " + 
						"src=\"file:///android_asset/a007_ctr_stop.png\" " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"停止\" />\n";
				
				mEditTag += "<input type=\"image\" id=\"" + id + "_rewerd\"    " + 
						"onclick=\"Himawari_MRwd('" + id + "')\"       " + 
						"src=\"file:///android_asset/a009_ctr_rwd.png\"  " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"戻し\" />\n";
				
				mEditTag += "<input type=\"image\" id=\"" + id + "_forwerd\"   " + 
						"onclick=\"Himawari_MFrd('" + id + "')\"       " + 
						"src=\"file:///android_asset/a008_ctr_frd.png\"  " +
						"hight=\"30px\" " + 
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"送り\" />\n";
				
				mEditTag += "<span id=\"" + id + "_time\">00:00</span>" + 
							"/" +
						"<span id=\"" + id + "_duration\">00:00</span>";

				mEditTag += "</div>";
					
			}else{
				
				// In this branch mEditTag is an unterminated "<a href=..." from makeInternalLinkTag,
				// so the ">" added below closes it.
				editTag = mEditTag;
				
				// Builds a 200x150 stack: an optional poster at z-index 1, the linked play image
				// at z-index 2, then a background image.
				mEditTag = "<div style=\"margin: 0 auto; position:relative; height:150px; width:200px;\"><div>" + " ";
				if(video_poster != null) {
					// poster指定がある場合はpng画像にその内容を設定する。
					// 基本widthはpng側に合わせる
					mEditTag += "<div style=\"position:absolute; z-index:1; margin: 0 auto;\">";
					// Written as hogeimg so the "<img(.+?)>" search in parseStartTag cannot match
					// this injected markup in place of the document's next real img.
					mEditTag += "<hogeimg src=\"" + TextUtils.htmlEncode(video_poster) + 
							"\" width=\"" + "200px" + 
							"\" height=\"" + "auto" + "\" />";
					mEditTag += "</div>";
				}
				mEditTag += "<div style=\"position:absolute; z-index:2; \">";
				mEditTag += editTag +
							"><hogeimg src=\"file:///android_asset/a011_video_play.png\" " + 
							" border=\"0\" " +
							"width=\"" + "200px" + 
							"\" height=\"" + "150px" + "\" /></a>";
				mEditTag += "</div>";

				mEditTag += "<hogeimg src=\"file:///android_asset/a010_video_bg.png\" " +
							"width=\"" + "200px" + 
							"\" height=\"" + "150px" + "\"/></div>";
				mEditTag += "</div>";
				
			}
			
			// DOTALL lets the span cross line breaks, and the reluctant .+? stops at the first
			// </video>. Each end tag therefore replaces the earliest video element left in the
			// text; with two videos, the second end tag finds the second one because the first is
			// already gone.
			Pattern pattern = Pattern.compile("<video(.+?)</video>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(mEditXhtml);
			mEditXhtml = matcher.replaceFirst(mEditTag);
			
		} 
		if (tag.equals("audio")){
			// Below SDK 10, mEditTag holds the unterminated link from analyzeAudioTag. The ">"
			// closes it around a play image, so tapping it follows the link.
			if (Build.VERSION.SDK_INT < 10){
				
				mEditTag = 	"<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); " +
									  				"background-repeat:repeat-x; " +
									  				"height:50px; " +
									  				"width:250px; " +
									  				"padding:15px 20px; " +
									  				"vertical-align:middle; " +
									  				"font-size:10pt; " +
									  				"-webkit-text-size-adjust:none; " +
									  		"\">\n" + 					
								 mEditTag +
								">" + 
							"<hogeimg src=\"file:///android_asset/a005_ctr_play.png\" " + 
								"hight=\"30px\" " +
								"width=\"30px\" " +
								" border=\"0\" />" + 
							"</a>" +
												"</div>";
				
			}else{
				String id = "Himawari_Audio" + mAudioCnt;
				
				// The hogeaudio name keeps this element from matching "<audio(.+?)</audio>" at the
				// next audio end tag.
				mEditTag = 	"<hogeaudio id=\"" + id +"\"" +
						" src=\"" + TextUtils.htmlEncode(mEditTag) +
						"\"></hogeaudio><br />\n"; 										

				mEditTag += "<div style=\"background-image:url(file:///android_asset/a004_ctr_pannel.png); " +
						"background-repeat:repeat-x; " +
						"height:50px; " +
						"width:250px; " +
						"padding:15px 20px; " +
						"vertical-align:middle; " +
						"font-size:10pt; " +
						"-webkit-text-size-adjust:none; " +
						"\">\n";
				
				mEditTag += "<input type=\"image\" id=\"" + id + "_playpause\" " +
						"onclick=\"Himawari_MPlayPause('" + id + "')\" " +
						"src=\"file:///android_asset/a005_ctr_play.png\" " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"再生\" />\n";

				mEditTag += "<input type=\"image\" id=\"" + id + "_stop\"      " + 
						"onclick=\"Himawari_MStop('" + id + "')\"      " + 
						"src=\"file:///android_asset/a007_ctr_stop.png\" " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"停止\" />\n";
				
				mEditTag += "<input type=\"image\" id=\"" + id + "_rewerd\"    " + 
						"onclick=\"Himawari_MRwd('" + id + "')\"       " + 
						"src=\"file:///android_asset/a009_ctr_rwd.png\"  " +
						"hight=\"30px\" " +
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"戻し\" />\n";
				
				mEditTag += "<input type=\"image\" id=\"" + id + "_forwerd\"   " + 
						"onclick=\"Himawari_MFrd('" + id + "')\"       " + 
						"src=\"file:///android_asset/a008_ctr_frd.png\"  " +
						"hight=\"30px\" " + 
						"width=\"30px\" " +
						"padding=\"0px 10px\" " +
						"alt=\"送り\" />\n";
				
				mEditTag += "<span id=\"" + id + "_time\">00:00</span>" + 
							"/" +
						"<span id=\"" + id + "_duration\">00:00</span>";
				
				mEditTag += "</div>";
				
			}

			Pattern pattern = Pattern.compile("<audio(.+?)</audio>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(mEditXhtml);
			mEditXhtml = matcher.replaceFirst(mEditTag);

			// Raised after every audio element so ids differ: the first gets suffix 1, the second
			// suffix 2.
			mAudioCnt++;
		}
		if(tag.equals("a")) {

			// <a>終了
			mATag = false;	
		}
	};

	/**
	 * The reluctant "(.+?)/" with replaceAll removes each segment that ends in a slash, leaving
	 * the last path component: "OEBPS/images/a.png" becomes "a.png". That name is looked up
	 * through the global database helper, and 0 is returned when no row is found.
	 */
	int getImageSizeW(String url){
		
		
		Pattern pattern = Pattern.compile("(.+?)/");
		Matcher matcher = pattern.matcher(url);
		url = matcher .replaceAll("");

		int width=0;
				
		DB_ImgInfo item = mGL.mDbUtil.sel_ImgInfo01(mGL.mSqlDb, url);

		width = 0;
		if(item != null) {

				width = item.getWidth();
		}
		
		return width;
	}


	private boolean mAudioTag;
	private boolean mVideoTag;
	/**
	 * Start tags are handled in this order: video and audio set their flag and read src; source
	 * takes its src for the open media element; a handles pdf hrefs; img is rewritten. Any start
	 * tag other than video, audio or a then clears both media flags.
	 */
	void parseStartTag(XmlPullParser parser) {

		String tag = parser.getName();	
		
		if(tag.equals("head")) {
			mATag = false;
		}

		if(tag.equals("video")) {
			mVideoTag = true;	
			analyzeVideoTag(parser);
		}else if(tag.equals("audio")) {
			mAudioTag = true;	
			analyzeAudioTag(parser);
		}else{
			if(tag.equals("source")){
				analyzeSourceTag(parser);
			}
			if( (8 <= Build.VERSION.SDK_INT) && 
					(Build.VERSION.SDK_INT <= 10)){
				if(tag.equals("ruby")){
					if(!mRubyTag)mRubyTag = true;
				}
			}
			// mEditTag is emptied before the href is read. An a with no href gives matcher a null
			// input, which throws inside the try; the catch prints it and the tag stays unchanged.
			if(tag.equals("a")) {
				mATag = true;	
				
				try{
					mEditTag = new String();
					String path = parser.getAttributeValue(null, "href");
					Pattern pattern1 = Pattern.compile("http://");
					Matcher matcher1 = pattern1.matcher(path);
					boolean matchFlg = matcher1.find();			// trueであった場合は解析しない
					if(!matchFlg){
						pattern1 = Pattern.compile("(.+?)[.]pdf");
						matcher1 = pattern1.matcher(path);
						matchFlg = matcher1.find();
						if(matchFlg){ // pdf
							mEditTag = makeInternalLinkTag("pdf", path);

							pattern1 = Pattern.compile("<a href=");
							matcher1 = pattern1.matcher(mEditTag);
							mEditTag = matcher1.replaceAll("");
							pattern1 = Pattern.compile("\"");
							matcher1 = pattern1.matcher(mEditTag);
							mEditTag = matcher1.replaceAll("");
							// path is matched as literal text, so metacharacters in the href
							// have no special meaning.
							pattern1 = Pattern.compile(Pattern.quote(path), Pattern.DOTALL);
							matcher1 = pattern1.matcher(mEditXhtml);

							mEditXhtml = matcher1.replaceFirst(mEditTag);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}else{
				if(tag.equals("img")){
					
					// Only src, usemap and ismap survive, and alt is emptied, so width, height and
					// other attributes of the original img are dropped. Each src is resolved by
					// makeInternalUri and collected in img_list in document order.
					img_src		= parser.getAttributeValue(null, "src");
					img_usemap	= parser.getAttributeValue(null, "usemap");
					img_ismap	= parser.getAttributeValue(null, "ismap");
					
					String str = makeInternalUri(img_src);
					img_list.add(str);
					
					mEditImgTag = "<hogeimg border=\"0\" ";
					mEditImgTag += "src=\"" + TextUtils.htmlEncode(img_src) + "\" ";
					mEditImgTag += "alt=\"" + "" + "\" ";	// データは不要
					// optionを追加
					if(img_usemap != null){
						mEditImgTag += "usemap=\"" + TextUtils.htmlEncode(img_usemap) + "\" ";
					}
					if(img_ismap != null){
						mEditImgTag += "ismap=\"" + TextUtils.htmlEncode(img_ismap) + "\" ";
					}
					mEditImgTag += "/>";
					
					if(!mATag){
						// <a>タグ専用で解析してないため、img単独ではダイアログが無いので連携する
						mEditImgTag = makeInternalLinkTag("image", img_src) + ">" +
												mEditImgTag +
											"</a>";
					}

					// The first "<img" up to its first ">" is the document's next unprocessed img,
					// since earlier ones now start with "<hogeimg". quoteReplacement keeps any $
					// or backslash in the built tag literal.
					Pattern pattern = Pattern.compile("<img(.+?)>", Pattern.DOTALL);
					Matcher matcher = pattern.matcher(mEditXhtml);
					mEditXhtml = matcher.replaceFirst(Matcher.quoteReplacement(mEditImgTag));
				}
				
				// This also runs right after a source tag is analyzed. Only the first source
				// inside a video or audio supplies mEditTag; a second one reaches the else branch
				// of analyzeSourceTag.
				mVideoTag = false;	// source検索抜け
				mAudioTag = false;
			}
		}
	}

	private ArrayList<String> img_list;
	private String img_src;			// img src="...."
	private String img_usemap;		// img usemap="...."
	private String img_ismap;		// img ismap="...."
	
	private String mEditXhtml;
	private String mEditTag;
	private String mEditImgTag;
	private String mFileDir;
	
	/**
	 * With no src attribute, mEditTag is left alone so a following source tag can supply it. A
	 * thrown exception is printed and the tag is skipped.
	 */
	private void analyzeVideoTag(XmlPullParser parser){
		try{
			String path = parser.getAttributeValue(null, "src");
			if(path != null){
				if((Build.VERSION.SDK_INT > 15) &&
					 (mVideoCnt <= 0)){
					mEditTag = makeInternalUri(path);
					
					// poster, width がある場合はそれを反映する
					video_width		= parser.getAttributeValue(null, "width");
					video_poster	= parser.getAttributeValue(null, "poster");
					
					// widthの種別はピクセル数とする
					if(video_width != null){
						int w = Integer.getInteger(video_width,0);
						
						// 0または異常値の場合は無視する
						if(w == 0){
							video_width = null;
						}else{
							int mw = 280;
							// widthが画面サイズより大きい場合は変更する
							if(mw != -1){
								Pattern pattern1 = Pattern.compile("[%]");
								Matcher matcher1 = pattern1.matcher(video_width);
								boolean b = matcher1.find();	// false は固定値とする
								if(b){	// % 指定ありの場合
									if(w < 100){
										video_width = ""+(((w/100) * 280));
									}
								}else{
									if(w < mw){
										video_width = ""+w;
									}else{
										video_width = ""+mw;
									}
								}
							}
						}
					}
										
				}else{
					// In the link form only poster is kept; parseEndTag places it beneath the play
					// image.
					mEditTag = makeInternalLinkTag("video", path);
					
					// poster指定だけ有効としたい
					video_poster	= parser.getAttributeValue(null, "poster");
	
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The SDK split matches parseEndTag: below 10 a dialog link, otherwise a resolved path for the
	 * src of the embedded player. A missing src makes makeInternalUri throw, which is printed, and
	 * mEditTag keeps its earlier value.
	 */
	private void analyzeAudioTag(XmlPullParser parser){
		try{
			String path = parser.getAttributeValue(null, "src");
			if (Build.VERSION.SDK_INT < 10){
		
									// dialog用		         
				mEditTag = makeInternalLinkTag("audio", path);
			}else{
				mEditTag = makeInternalUri(path);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the same form as the open video or audio tag would. Outside one, it only clears both
	 * flags.
	 */
	private void analyzeSourceTag(XmlPullParser parser){
		try{
			String path = parser.getAttributeValue(null, "src");
			if(mVideoTag){
				if((Build.VERSION.SDK_INT > 15) &&
						 (mVideoCnt <= 0)){
					mEditTag = makeInternalUri(path);
				}else{
					mEditTag = makeInternalLinkTag("video", path);
				}
			}else if(mAudioTag){
				if (Build.VERSION.SDK_INT < 10){
			                // dialog用			         
					mEditTag = makeInternalLinkTag("audio", path);
				}else{
					mEditTag = makeInternalUri(path);
				}
			}else{
				// タグ部が正常に処理できない。
				mVideoTag = false;
				mAudioTag = false;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String makeInternalLinkTag(String title, String path){
		String linkTag = new String();	
		linkTag = "<a href=\"http://hogehoge." + title  + 			// <a>タグの場合
								TextUtils.htmlEncode(makeInternalUri(path)) + "\"";

		return linkTag;
	}
	
	private String makeInternalUri(String path){
		String uri = new String();
		
		Pattern pattern1 = Pattern.compile("http://");
		Matcher matcher1 = pattern1.matcher(path);
		boolean matchFlg = matcher1.find();			// trueであった場合は解析しない
		if(matchFlg){
			matcher1 = Pattern.compile("http://").matcher(path);
			uri += "/" + matcher1.replaceAll("");;
		}else{
			// いろいろちゃんと処理する。最低URIとする。
						
			try{
				// The trailing slash makes resolve treat fileDir as a directory: "/book/" with
				// "a.png" gives "/book/a.png", while "/book" would give "/a.png".
				URI abs_path = new URI(mFileDir.toString() + "/");
				URI rel_path = abs_path.resolve(new URI(path.toString()));
				
				uri += rel_path;
				try{
					// Encoding turns slashes into %2F too, so "/book/a.png" becomes
					// "%2Fbook%2Fa.png".
					uri = URLEncoder.encode(uri, "UTF-8");	// エンコードにUTF-8を指定
				}catch(UnsupportedEncodingException e){}
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
				// 半角スペースが含まれるとURISyntaxExceptionが出る。é 等もだめ
				try{
					URI abs_path = new URI(mFileDir.toString() + "/");
					URI rel_path = abs_path.resolve(new URI("/" + path.toString()));
					
					uri += rel_path.toASCIIString();
				} catch (URISyntaxException ee){
					ee.printStackTrace();
					
					pattern1 = Pattern.compile("[.][.][/]");
					matcher1 = pattern1.matcher(path);

					uri += mFileDir + "/" + matcher1.replaceAll("");
				}
			}
		}
		return uri;
	}
	
}
