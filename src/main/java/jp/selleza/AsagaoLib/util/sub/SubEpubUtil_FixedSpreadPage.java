/*
 * Builds, for a fixed-layout EPUB, one intermediate XHTML file per page number that joins that
 * page's left, right or center source XHTML into one document for side-by-side display.
 * makePageSpreadHtml groups the fixed-info entries by page number and reads each source's size.
 * For each finished group it calls editViewPortSize and then one of editLandscapePage,
 * editCenterPage or editSpreadPage; the last two call editPageSpreadHeader to rewrite the viewport
 * and base URL. These methods pass data only through the innerSpreadParam in mSpreadParam, so they
 * must run in that order for each group. Generation is skipped when the analysis file records
 * version 40, unless debug mode is on.
 */
package jp.selleza.AsagaoLib.util.sub;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_FixedInfo;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeSpreadDoc;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeSpreadHeader;
import jp.selleza.AsagaoLib.util.xml.XmlGetAnalizeInfo;

import org.xmlpull.v1.XmlPullParserException;

public class SubEpubUtil_FixedSpreadPage {

	/** テンポラリ展開HTML */
	private class innerSpreadParam {
		/**
		 * Directory prefix joined directly to each entry's file path to locate the source XHTML;
		 * set once per makePageSpreadHtml call.
		 */
		String baseDir = "";
		/**
		 * Source file of the current page group for each side: spread flag 1 goes to left, 8 to
		 * right and anything else to center, and a later entry with the same flag in a group
		 * overwrites an earlier one.
		 */
		String leftFname = "";
		String centerFname = "";
		String rightFname = "";
		/**
		 * Sizes read from each source, where zero means none was found and editViewPortSize fills
		 * in a display size. Widths are cleared for each new group but heights are not, so a side
		 * missing from a group keeps its height from an earlier group.
		 */
		int leftWidth = 0;
		int centerWidth = 0;
		int rightWidth = 0;
		int leftHeight = 0;
		int centerHeight = 0;
		int rightHeight = 0;
		/**
		 * Size written into the viewport meta tag and used for the table layout; recomputed for
		 * each group by editViewPortSize.
		 */
		public int viewportWidth = 0;
		public int viewportHeight = 0;
		/**
		 * Computed in editPageSpreadHeader and written with two decimals as both minimum and
		 * initial scale.
		 */
		public double scale = 1.0d;
		/**
		 * Body fragments of the sources after the text outside the body is cut away; headerDoc
		 * holds everything before <body> of the source whose header was taken.
		 */
		public String centerDoc = "";
		public String leftDoc = "";
		public String rightDoc = "";
		public String headerDoc = "";
		public String baseUrl = "";
		/**
		 * Either empty or a height attribute equal to viewportHeight, added to the table cells
		 * when a body fragment contains an <svg> element.
		 */
		public String heightSVG = "";
	}

	/**
	 * The caller's list itself, not a copy: the end sentinel is appended to this same object, and
	 * it is what makePageSpreadHtml returns.
	 */
	private ArrayList<Item_FixedInfo> mFixedInfo = null;
	/**
	 * Static, so every constructor call reassigns it and all instances share it; supplies display
	 * sizes and the fixed-layout flags.
	 */
	private static ComGlobal mGL;
	/**
	 * When true the analysis file is ignored and pages are always rebuilt.
	 */
	private boolean mDebugMode = false;
	private innerSpreadParam mSpreadParam;

	/**
	 * 
	 * @param debugFlg
	 */
	public SubEpubUtil_FixedSpreadPage(boolean debugFlg) {
		mGL = ComGlobal.getInstance();
		mDebugMode = debugFlg;
		mSpreadParam = new innerSpreadParam();
		return;
	}

	/**
	 * 見開き用中間ページ生成
	 * 
	 * @param baseDir
	 * @param pageDirection
	 * @param fixedInfo
	 * @throws IOException
	 * @throws ZipException
	 */
	public ArrayList<Item_FixedInfo> makePageSpreadHtml(Activity cont,
			String ePubFile, String baseDir, int pageDirection,
			ArrayList<Item_FixedInfo> fixedInfo) throws ZipException,
			IOException {
		int pageingFlg, oldPageNo;
		boolean makeFlg = true;
		boolean dummyFlg = false;
		boolean centerSpreadFlg;
		Pattern pattern;
		Matcher matcher;
		XmlGetAnalizeInfo xmlAnalize;
		Item_FixedInfo itInfo, endInfo;
		File fl;
		FileInputStream is;
		FileOutputStream os;
		String spreadXhtml;

		mFixedInfo = fixedInfo;
		mSpreadParam.baseDir = baseDir;

		String fname = new String();

		String dummyPageXhtml = "";
		int widthValue = 0;
		int heightValue = 0;

		// A path without a dot makes lastIndexOf return -1, and substring then throws.
		int exindex = ePubFile.lastIndexOf(".");
		String baseName = ePubFile.substring(0, exindex);
		// Each lazy match runs up to the next slash, so replaceAll removes the directories piece
		// by piece, e.g. /sdcard/books/a becomes a, which names the output files a_spreadN.xhtml.
		pattern = Pattern.compile("(.+?)/");
		matcher = pattern.matcher(baseName);
		baseName = matcher.replaceAll("");

		String analyzefname = baseDir + "/fixedSpreadInfo.txt";

		// Only an analysis file that parses with version 40 skips work; a missing file, a parse
		// failure or another version leaves makeFlg true and the pages are rebuilt.
		if (FileUtil.ChkFile(analyzefname)&& !mDebugMode) {
			// 解析済みファイルがある場合
			fl = new File(analyzefname);
			xmlAnalize = new XmlGetAnalizeInfo();
			try {
				is = new FileInputStream(fl);
				xmlAnalize.parse(is);
				if (xmlAnalize.getAnalizeVer() == 40) {
					// 既に見開きHTMLを生成済み
					makeFlg = false;
				}

				is.close();
			} catch (IOException e) {

			} catch (XmlPullParserException e) {
			}
		}

		if (makeFlg) {
			// 見開きHTMLを生成しなければならない場合
			pageingFlg = 0;
			// Starting from the first entry's page number keeps the first entry from triggering
			// output; an empty list starts at 0, so the sentinel still writes one _spread0 file.
			if( mFixedInfo.size() > 0){
				oldPageNo = mFixedInfo.get(0).getPageNo();
			}else{
				oldPageNo = 0;
			}
			
			// ページ終端用の固定情報を追加
			endInfo = new Item_FixedInfo();
			// When 99999 exceeds the previous page number, reaching this entry writes the last
			// group and the loop then stops at the 99999 check; the sentinel is never parsed as a
			// source.
			endInfo.setTitle("himawari_term");
			endInfo.setPageNo(99999);
			mFixedInfo.add(endInfo);

			// 固定用XHTMLファイル URLを置換
			for (int i = 0; i < mFixedInfo.size(); i++) {
				itInfo = mFixedInfo.get(i);
				// A group ends only when a higher page number arrives; an entry with a lower
				// number merges into the current group, so the list must be sorted by page.
				// Example: pages 1, 1, 2 and the sentinel write _spread1 from the first two
				// entries and _spread2 from the third.
				centerSpreadFlg = true;

				// 単一ページ時にはビューポートサイズを変更する
				if (itInfo.getPageNo() > oldPageNo) {

					// Fills in missing sizes and computes the viewport; false means a single page
					// that is at least as wide as tall and needs no centering.
					centerSpreadFlg = editViewPortSize(pageingFlg, centerSpreadFlg);

					// 画像を表示するためのHTMLを生成する
					mSpreadParam.baseUrl = "";
					// headerDoc must start empty because editSpreadPage takes the right page's
					// header only when the left page supplied none.
					mSpreadParam.headerDoc = "";

					// 0x10: 横向きキャンバス表示
					if ((mGL.getFixedFlg() & 0x10) > 0
							|| !centerSpreadFlg) {
						// 中間ページ
						spreadXhtml = editLandscapePage();
					} else {
						// 画像を中央に表示するためのHTMLを生成する
						if (pageingFlg == 273) {
							// 中間ページ
							spreadXhtml = editCenterPage();
						} else {
							// 中間ページ
							spreadXhtml = editSpreadPage();
						}
					}

					try {
						// The name joins the epub base name and the group's page number; the text
						// is encoded with the platform default charset and write errors are
						// ignored.
						fname = baseDir + "/" + baseName + "_spread" + oldPageNo
							+ ".xhtml";
						fl = new File(fname);
						os = new FileOutputStream(fl);
						os.write(spreadXhtml.getBytes());
						os.flush();
						os.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}

					// XMLパーサーでエラーとなった場合の回避策で作成したダミーXHTMLファイルを更新する
					if (dummyFlg) {
						String dummyPage = dummyPageXhtml;
						String editTag = mSpreadParam.leftWidth
								+ "px, target-densitydpi=device-dpi";
						pattern = Pattern.compile("/[*]WIDTH[*]/");
						matcher = pattern.matcher(dummyPage);
						dummyPage = matcher.replaceAll(editTag);

						try {
							fname = baseDir + "/" + baseName + "_dummy"
									+ oldPageNo + ".xhtml";
							fl = new File(fname);
							os = new FileOutputStream(fl);
							os.write(dummyPage.getBytes());
							os.flush();
							os.close();
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
					}

					if (itInfo.getPageNo() == 99999) {
						// ループを抜ける
						break;
					}
					// The current entry opens the next group; its own file is read below, after
					// this reset.
					oldPageNo = itInfo.getPageNo();
					pageingFlg = 0;

					mSpreadParam.leftFname = "";
					mSpreadParam.centerFname = "";
					mSpreadParam.rightFname = "";
					mSpreadParam.leftWidth = 0;
					mSpreadParam.centerWidth = 0;
					mSpreadParam.rightWidth = 0;
					dummyFlg = false;
				}

				// ソースXHTNLファイルの情報取得
				try {
					XmlAnalyzeSpreadDoc parser = new XmlAnalyzeSpreadDoc();
					// Entry paths are appended to baseDir with no separator. If reading or parsing
					// fails, widthValue and heightValue keep the previous entry's values.
					fl = new File(baseDir + itInfo.getFile());
					is = new FileInputStream(fl);
					parser.parse(is);
					widthValue = parser.getWidth();
					heightValue = parser.getHeight();

					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				if (itInfo.getSpreadFlg() == 1) {
					// 左側
					mSpreadParam.leftFname = itInfo.getFile();
					mSpreadParam.leftWidth = widthValue;
					mSpreadParam.leftHeight = heightValue;
				} else if (itInfo.getSpreadFlg() == 8) {
					// 右側
					mSpreadParam.rightFname = itInfo.getFile();
					mSpreadParam.rightWidth = widthValue;
					mSpreadParam.rightHeight = heightValue;
				} else {
					// 中央
					mSpreadParam.centerFname = itInfo.getFile();
					mSpreadParam.centerWidth = widthValue;
					mSpreadParam.centerHeight = heightValue;
				}

				// ページフラグの更新
				pageingFlg |= itInfo.getSpreadFlg();
			}
		}

		// The same list that was passed in, with the sentinel appended only when generation ran.
		return mFixedInfo;
	}

	/**
	 * ビューポートの各種サイズ編集
	 * 
	 * @param pageingFlg
	 * @param makeFlg
	 * @return
	 */
	private boolean editViewPortSize(int pageingFlg, boolean makeFlg) {

		// ビューポートサイズの設定
		if (pageingFlg == 273) {
			// 単一ページ時
			if (mSpreadParam.centerWidth == 0) {
				// Zero means the source gave no size; the display height fills the width and the
				// display width fills the height.
				mSpreadParam.centerWidth = mGL.getDisplayH();
			}
			mSpreadParam.viewportWidth = mSpreadParam.centerWidth;

			if (mSpreadParam.centerHeight == 0) {
				mSpreadParam.centerHeight = mGL.getDisplayW();
			}
			// 高さの比較
			mSpreadParam.viewportHeight = mSpreadParam.centerHeight;

			// Unless flag bit 0x10 is set, a portrait page gets a viewport twice its width so
			// editCenterPage can pad both sides, e.g. 600x900 gives 1200x900; a page at least as
			// wide as tall returns false instead.
			if ((mGL.getFixedFlg() & 0x10) == 0) {
				if (mSpreadParam.viewportHeight > mSpreadParam.viewportWidth) {
					// 画像が縦向きの時
					mSpreadParam.viewportWidth = mSpreadParam.centerWidth * 2;
				} else {
					// 画像を中央に表示する必要が無い場合
					makeFlg = false;
				}
			}
		} else {
			// A missing side copies the other side's width, and the display height is used only
			// when both are zero, e.g. left 600 and right 0 give 600 each and a viewport width of
			// 1200.
			if ((mSpreadParam.leftWidth == 0) && (mSpreadParam.rightWidth > 0)) {
				mSpreadParam.leftWidth = mSpreadParam.rightWidth;
			} else if (mSpreadParam.leftWidth == 0) {
				mSpreadParam.leftWidth = mGL.getDisplayH();
			}

			if ((mSpreadParam.rightWidth == 0) && (mSpreadParam.leftWidth > 0)) {
				mSpreadParam.rightWidth = mSpreadParam.leftWidth;
			} else if (mSpreadParam.rightWidth == 0) {
				mSpreadParam.rightWidth = mGL.getDisplayH();
			}
			mSpreadParam.viewportWidth = mSpreadParam.leftWidth
					+ mSpreadParam.rightWidth;

			// 高さの比較
			if (mSpreadParam.leftHeight == 0) {
				mSpreadParam.leftHeight = mGL.getDisplayW();
			}
			if (mSpreadParam.rightHeight == 0) {
				mSpreadParam.rightHeight = mGL.getDisplayW();
			}
			// Viewport height is the larger side height, with missing heights taken from the
			// display width.
			if (mSpreadParam.leftHeight > mSpreadParam.rightHeight) {
				mSpreadParam.viewportHeight = mSpreadParam.leftHeight;
			} else {
				mSpreadParam.viewportHeight = mSpreadParam.rightHeight;
			}
		}

		return makeFlg;
	}

	/**
	 * ワイドキャンバス用表示フォーマットの編集
	 * 
	 * @return
	 */
	private String editLandscapePage() {
		String spreadXhtml;
		File fs;
		FileInputStream is;
		Pattern pattern;
		Matcher matcher;

		// ファイルの読み込み
		try {
			fs = new File(mSpreadParam.baseDir + mSpreadParam.centerFname);
			is = new FileInputStream(fs);
			// Reads the whole file in one call sized by available() and decodes it with the
			// platform default charset; a missing or unreadable file leaves an empty document.
			byte[] readBytes = new byte[is.available()];
			is.read(readBytes);
			mSpreadParam.centerDoc = new String(readBytes);
			is.close();
		} catch (FileNotFoundException e) {
			mSpreadParam.centerDoc = "";
		} catch (IOException e) {
			mSpreadParam.centerDoc = "";
		}

		mSpreadParam.baseUrl = mSpreadParam.baseDir + mSpreadParam.centerFname;
		// ヘッダの編集
		pattern = Pattern.compile("<head>");
		matcher = pattern.matcher(mSpreadParam.centerDoc);
		// Only the first literal <head> gets the base tag; a document without one is returned
		// unchanged.
		spreadXhtml = matcher.replaceFirst("<head>\n<base href=\"file://"
				+ mSpreadParam.baseUrl + "\" />\n");

		return spreadXhtml;
	}

	/**
	 * ワイセ縦向き画像の中央表示フォーマット編集
	 * 
	 * @return
	 */
	private String editCenterPage() {
		String spreadXhtml;
		String editTag;
		File fl, fs;
		FileInputStream is;
		String[] tempDoc;
		String[] tempDoc2;
		Pattern pattern;
		Matcher matcher;

		// ファイルの読み込み
		try {
			fs = new File(mSpreadParam.baseDir + mSpreadParam.centerFname);
			is = new FileInputStream(fs);
			byte[] readBytes = new byte[is.available()];
			is.read(readBytes);
			mSpreadParam.centerDoc = new String(readBytes);
			is.close();
		} catch (FileNotFoundException e) {
			mSpreadParam.centerDoc = "";
		} catch (IOException e) {
			mSpreadParam.centerDoc = "";
		}

		mSpreadParam.baseUrl = mSpreadParam.baseDir + mSpreadParam.centerFname;
		// <body>以外のヘッダを除去
		pattern = Pattern.compile("<body[^>]*>");
		matcher = pattern.matcher(mSpreadParam.centerDoc);
		// Reduces the first body tag, with any attributes, to a bare <body> so the split below
		// finds it; the attributes are lost.
		mSpreadParam.centerDoc = matcher.replaceFirst("<body>");

		// <body>タグの除去
		tempDoc = mSpreadParam.centerDoc.split("<body>", 2);
		// Text before <body> becomes the header and text up to the first </body> becomes the
		// content. split drops trailing empty strings, so content survives only when something
		// such as </html> follows </body>; otherwise it becomes empty, and with no <body> the
		// header also stays empty.
		if (tempDoc != null) {
			if (tempDoc.length == 2) {
				tempDoc2 = tempDoc[1].split("</body>");
				if (tempDoc2 != null) {
					if (tempDoc2.length >= 2) {
						mSpreadParam.centerDoc = tempDoc2[0];
					} else {
						mSpreadParam.centerDoc = "";
					}
				} else {
					mSpreadParam.centerDoc = "";
				}
				mSpreadParam.headerDoc = tempDoc[0];
			} else {
				mSpreadParam.centerDoc = "";
			}
		}

		// ヘッダを編集する
		fl = new File(mSpreadParam.baseDir + mSpreadParam.centerFname);
		// Header paths are resolved against the center file's directory, with a trailing slash.
		editPageSpreadHeader(fl.getParent() + "/");
		pattern = Pattern.compile("<svg");
		matcher = pattern.matcher(mSpreadParam.centerDoc);
		if (matcher.find()) {
			// 画像を拡大表示する
			mSpreadParam.heightSVG = " height=\"" + mSpreadParam.viewportHeight
					+ "px\"";
		} else {
			mSpreadParam.heightSVG = "";
		}

		// 中間ファイル編集
		editTag = "<table style=\"border-collapse:collapse; border:0px; padding:0px;\"><tr> \n";
		// Three cells, a quarter of the viewport width on each side and the page width in the
		// middle, e.g. 300 + 600 + 300 for a 600-wide page in a 1200 viewport; integer division
		// drops any remainder.
		editTag += "<td style=\"padding:0px;\" width=\""
				+ (mSpreadParam.viewportWidth / 4) + "px\""
				+ mSpreadParam.heightSVG + "> \n";
		editTag += "</td> \n";
		editTag += "<td style=\"padding:0px;\" width=\""
				+ mSpreadParam.centerWidth + "px\" "
				+ mSpreadParam.heightSVG + "> \n";
		editTag += mSpreadParam.centerDoc;
		editTag += "</td> \n";
		editTag += "<td style=\"padding:0px;\" width=\""
				+ (mSpreadParam.viewportWidth / 4) + "px\" "
				+ mSpreadParam.heightSVG + "> \n";
		editTag += "</td> \n";
		editTag += "</tr></table>";

		// Closing tags are written fixed, whatever followed </body> in the source.
		spreadXhtml = mSpreadParam.headerDoc + "<body>" + editTag + "</body></html>";

		return spreadXhtml;
	}

	/**
	 * 見開きページ用中間ファイルを編集
	 * 
	 * @return
	 */
	private String editSpreadPage() {
		String spreadXhtml;
		String editTag;
		String[] tempDoc;
		String[] tempDoc2;
		File fl, fs;
		FileInputStream is;
		Pattern pattern;
		Matcher matcher;

		// ファイルの読み込み
		try {
			fs = new File(mSpreadParam.baseDir + mSpreadParam.leftFname);
			is = new FileInputStream(fs);
			byte[] readBytes = new byte[is.available()];
			is.read(readBytes);
			mSpreadParam.leftDoc = new String(readBytes);
			is.close();
		} catch (FileNotFoundException e) {
			mSpreadParam.leftDoc = "";
		} catch (IOException e) {
			mSpreadParam.leftDoc = "";
		}

		// Only when no bare <body> exists is the first body tag with attributes reduced to <body>;
		// .+? needs at least one character, so a bare tag never matches it.
		pattern = Pattern.compile("<body>");
		matcher = pattern.matcher(mSpreadParam.leftDoc);
		if (!matcher.find()) {
			pattern = Pattern.compile("<body.+?>");
			matcher = pattern.matcher(mSpreadParam.leftDoc);
			mSpreadParam.leftDoc = matcher.replaceFirst("<body>");
		}

		// <body>タグの除去
		tempDoc = mSpreadParam.leftDoc.split("<body>", 2);
		if (tempDoc != null) {
			if (tempDoc.length == 2) {
				tempDoc2 = tempDoc[1].split("</body>");
				if (tempDoc2 != null) {
					if (tempDoc2.length >= 2) {
						mSpreadParam.leftDoc = tempDoc2[0];
					} else {
						mSpreadParam.leftDoc = "";
					}
				} else {
					mSpreadParam.leftDoc = "";
				}
				// The left page's header and path are taken first; the right page supplies them
				// only when the left gave none.
				mSpreadParam.headerDoc = tempDoc[0];
				mSpreadParam.baseUrl = mSpreadParam.baseDir
						+ mSpreadParam.leftFname;
			} else {
				mSpreadParam.leftDoc = "";
			}
		}

		// ファイルの読み込み
		try {
			fs = new File(mSpreadParam.baseDir + mSpreadParam.rightFname);
			is = new FileInputStream(fs);
			byte[] readBytes = new byte[is.available()];
			is.read(readBytes);
			mSpreadParam.rightDoc = new String(readBytes);
			is.close();
		} catch (FileNotFoundException e) {
			mSpreadParam.rightDoc = "";
		} catch (IOException e) {
			mSpreadParam.rightDoc = "";
		}

		pattern = Pattern.compile("<body>");
		matcher = pattern.matcher(mSpreadParam.rightDoc);
		if (!matcher.find()) {
			pattern = Pattern.compile("<body.+?>");
			matcher = pattern.matcher(mSpreadParam.rightDoc);
			mSpreadParam.rightDoc = matcher.replaceFirst("<body>");
		}
		// <body>タグの除去
		tempDoc = mSpreadParam.rightDoc.split("<body>", 2);
		if (tempDoc != null) {
			if (tempDoc.length >= 2) {
				tempDoc2 = tempDoc[1].split("</body>");
				if (tempDoc2 != null) {
					if (tempDoc2.length >= 2) {
						mSpreadParam.rightDoc = tempDoc2[0];
					} else {
						mSpreadParam.rightDoc = "";
					}
				} else {
					mSpreadParam.rightDoc = "";
				}
				// Still empty only if the left file had no <body>, since makePageSpreadHtml clears
				// headerDoc before each group.
				if (mSpreadParam.headerDoc.equals("")) {
					mSpreadParam.headerDoc = tempDoc[0];
					mSpreadParam.baseUrl = mSpreadParam.baseDir
							+ mSpreadParam.rightFname;
				}
			} else {
				mSpreadParam.rightDoc = "";
			}
		}
		// ヘッダを編集する
		fl = new File(mSpreadParam.baseDir + mSpreadParam.rightFname);
		// Header paths resolve against the right file's directory, even when the header itself
		// came from the left file.
		editPageSpreadHeader(fl.getParent() + "/");

		// An svg on either side puts the height attribute on both cells.
		pattern = Pattern.compile("<svg");
		matcher = pattern.matcher(mSpreadParam.leftDoc);
		if (matcher.find()) {
			// 画像を拡大表示する
			mSpreadParam.heightSVG = " height=\"" + mSpreadParam.viewportHeight
					+ "px\"";
		} else {
			pattern = Pattern.compile("<svg");
			matcher = pattern.matcher(mSpreadParam.rightDoc);
			if (matcher.find()) {
				// 右側ページにSVGがある場合
				mSpreadParam.heightSVG = " height=\""
						+ mSpreadParam.viewportHeight + "px\"";
			} else {
				mSpreadParam.heightSVG = "";
			}
		}

		// 中間ファイル編集
		editTag = "<table style=\"border-collapse:collapse; border:0px; padding:0px;\" width=\""
				+ mSpreadParam.viewportWidth + "px\"><tr> \n";
		// Left page goes in the first cell and right page in the second; the cell widths add up to
		// the table's viewport width, e.g. 600 + 600 = 1200.
		editTag += "<td style=\"padding:0px;\" width=\"" + mSpreadParam.leftWidth
				+ "px\" " + mSpreadParam.heightSVG + "> \n";
		editTag += mSpreadParam.leftDoc;
		editTag += "</td> \n";
		editTag += "<td style=\"padding:0px;\" width=\"" + mSpreadParam.rightWidth
				+ "px\" " + mSpreadParam.heightSVG + "> \n";
		editTag += mSpreadParam.rightDoc;
		editTag += "</td> \n";
		editTag += "</tr></table>";

		spreadXhtml = mSpreadParam.headerDoc + "<body>" + editTag + "</body></html>";

		return spreadXhtml;
	}

	/**
	 * 見開きページのヘッダを編集する
	 * 
	 * @param fileUri
	 */
	private void editPageSpreadHeader(String fileUri) {
		String after;
		Pattern pattern;
		Matcher matcher;

		InputStream is;
		XmlAnalyzeSpreadHeader analyze;

		// Fits the viewport width into the display height less 220, e.g. 1280 and a 1200 viewport
		// give 1060/1200, formatted as 0.88; Locale.US keeps a dot as the decimal separator.
		mSpreadParam.scale = (double) (mGL.getDisplayH() - 220)
				/ (double) mSpreadParam.viewportWidth;
		after = String.format(Locale.US, "%.2f", mSpreadParam.scale);

		// ビューポートの編集
		pattern = Pattern.compile("<meta([^>]*?)viewport([^>]*?)/>",
				Pattern.DOTALL);
		// DOTALL lets a viewport meta tag span lines; every self-closed tag ending in /> is
		// replaced, and other forms are left as they are.
		matcher = pattern.matcher(mSpreadParam.headerDoc);
		mSpreadParam.headerDoc = matcher
				.replaceAll("<meta name=\"viewport\" content=\"width="
						+ mSpreadParam.viewportWidth + "px, height="
						+ mSpreadParam.viewportHeight + "px, minimum-scale=" + after
						+ ", initial-scale=" + after
						+ ",  target-densitydpi=device-dpi \"  />");
		// ベースURLの編集
		pattern = Pattern.compile("</head>");
		matcher = pattern.matcher(mSpreadParam.headerDoc);
		// A base tag pointing at baseUrl is inserted before every </head>.
		mSpreadParam.headerDoc = matcher.replaceAll("\n<base href=\"file://"
					+ mSpreadParam.baseUrl + "\" />\n</head>\n");

		// The header parser gets the page directory as fileUri; headerDoc is replaced only when
		// parsing succeeds, and otherwise keeps the regex edits above.
		analyze = new XmlAnalyzeSpreadHeader(mSpreadParam.headerDoc, fileUri);
		try {
			is = new ByteArrayInputStream(mSpreadParam.headerDoc.getBytes("UTF-8"));
			analyze.parse(is);
			mSpreadParam.headerDoc = analyze.getEditXhtml();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return;
	}
}
