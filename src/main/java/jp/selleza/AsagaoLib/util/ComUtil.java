/*
 * Static helpers for an Android app: date strings in one fixed pattern and the day difference
 * between two of them, creation of the app's working folders, a connectivity check, backslash
 * escaping for file names and regular expressions, conversion between site URLs and folder names,
 * in-place JPEG downscaling, orientation locking and view ID generation. MakeDirs and MakeSiteDir
 * store the ComGlobal singleton in the shared static mGL on every call, build paths from it, and
 * use FileUtil.ChkDir and FileUtil.MakeDir to create only the folders that are missing.
 * DifferenceDay expects strings in the exact form SysDate produces.
 */
package jp.selleza.AsagaoLib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Build;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selleza.AsagaoLib.ComGlobal;

public class ComUtil {
	/**
	 * Holder for the ComGlobal singleton, reassigned at the start of each folder-building method
	 * before it is read.
	 */
	private static ComGlobal mGL;

	/**
	 * Counter behind generateViewId on older platforms; it starts at 1, so the first ID handed out
	 * there is 1, never 0.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Parses both strings with the same pattern SysDate writes and returns the whole days from
	 * dtFr to dtTo, or -1 when either string fails to parse. Division truncates toward zero, so
	 * times 36 hours apart give 129600000 / 86400000 = 1. A dtTo earlier than dtFr gives a
	 * negative count, so a result of -1 can mean either case.
	 */
	public static int DifferenceDay(String dtFr, String dtTo) {
		int ret = -1;

		java.text.SimpleDateFormat formatter; // ex. "yyyy/MM/dd (E) HH:mm:ss z"
		formatter = new java.text.SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");

		java.util.Date frDate;
		java.util.Date toDate;

		try {
			frDate = formatter.parse(dtFr);
			toDate = formatter.parse(dtTo);
		} catch (ParseException e) {
			return ret;
		} catch (Exception e) {
			return ret;
		}

		long frTime = frDate.getTime();
		long toTime = toDate.getTime();

		// 1000*60*60*24 = 86400000 ms per day, which fits in an int; the long difference is
		// divided before the cast to int.
		ret = (int) ((toTime - frTime) / (1000 * 60 * 60 * 24));

		return ret;
	}

	/**
	 * Formats the current time with the default locale and time zone, in the form DifferenceDay
	 * parses back.
	 */
	public static String SysDate() {
		String ret = "";

		java.text.SimpleDateFormat formatter; // ex. "yyyy/MM/dd (E) HH:mm:ss z"
		formatter = new java.text.SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");

		java.util.Date date = new Date(System.currentTimeMillis());
		ret = formatter.format(date);

		return ret;
	}

	/**
	 * Creates the root, cache, unpacked EPUB and EPUB misc folders in that order, each only when
	 * ChkDir reports it missing. Returns true whatever MakeDir reports.
	 */
	public static boolean MakeDirs() {
		mGL = ComGlobal.getInstance();
		// ルートフォルダーの作成
		if (!FileUtil.ChkDir(mGL.getRootDir()))
			FileUtil.MakeDir(mGL.getRootDir());

		// キャッシュフォルダーの作成
		if (!FileUtil.ChkDir(mGL.getRootDir() + "/" + mGL.getCacheDir()))
			FileUtil.MakeDir(mGL.getRootDir() + "/" + mGL.getCacheDir());

		// EPUB解除フォルダーの作成
		if (!FileUtil.ChkDir(mGL.getRootDir() + "//cache/.epub"))
			FileUtil.MakeDir(mGL.getRootDir() + "//cache/.epub");

		// EPUB解除(その他)フォルダーの作成
		if (!FileUtil.ChkDir(mGL.getRootDir() + "/" + mGL.getEPubMiscDir()))
			FileUtil.MakeDir(mGL.getRootDir() + "/" + mGL.getEPubMiscDir());

		return true;
	}

	/**
	 * Same check-then-create pattern for the RSS cache and the EPUB cache under the root, plus the
	 * EPUB folder, whose path getEPubDir supplies as is, without the root prefix.
	 */
	public static void MakeSiteDir() {
		String uri;
		mGL = ComGlobal.getInstance();

		// RSSフォルダー	
		uri = mGL.getRootDir() + "/" + mGL.getRssCacheDir();
		if (!FileUtil.ChkDir(uri))
			FileUtil.MakeDir(uri);
		
		// EPUBキャッシュフォルダー
		uri = mGL.getRootDir() + "/" + mGL.getEPubCacheDir();
		if (!FileUtil.ChkDir(uri))
			FileUtil.MakeDir(uri);
		
		// EPUBフォルダー
		uri = mGL.getEPubDir();
		if (!FileUtil.ChkDir(uri))
			FileUtil.MakeDir(uri);
	
	}
	
	/**
	 * ネットの接続状態を調べる
	 * @return ネットが接続されているならtrue
	 */
	public static boolean IsConnected(Context context) {
		ConnectivityManager cm;
		NetworkInfo ni;
		boolean status = false;

		// Gives false when there is no active network; otherwise gives the active network's
		// isConnected result.
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = cm.getActiveNetworkInfo();

		if (ni != null)
			status = cm.getActiveNetworkInfo().isConnected();

		return status;
	}

	/**
	 * 指定の文字列をファイル名に使えるようにチェックする
	 * 
	 * @param fileStr
	 *            ファイル名
	 * 
	 * @return ファイル名に反映
	 */
	public static String EscapeFileName(String fileStr) {
		// Puts a backslash before each of + ( ) { } [ ] ^ $ - . and backslash itself, so a file
		// name can be embedded in a regular expression. For example, "a(1).txt" becomes
		// "a\(1\)\.txt". Characters outside that set, such as * ? and |, pass through unchanged.
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < fileStr.length(); i++) {
			char c = fileStr.charAt(i);
			if (c == '+') {
				strBuf.append('\\');
				strBuf.append('+');
			} else if (c == '(') {
				strBuf.append('\\');
				strBuf.append('(');
			} else if (c == ')') {
				strBuf.append('\\');
				strBuf.append(')');
			} else if (c == '{') {
				strBuf.append('\\');
				strBuf.append('{');
			} else if (c == '}') {
				strBuf.append('\\');
				strBuf.append('}');
			} else if (c == '[') {
				strBuf.append('\\');
				strBuf.append('[');
			} else if (c == ']') {
				strBuf.append('\\');
				strBuf.append(']');
			} else if (c == '^') {
				strBuf.append('\\');
				strBuf.append('^');
			} else if (c == '$') {
				strBuf.append('\\');
				strBuf.append('$');
			} else if (c == '-') {
				strBuf.append('\\');
				strBuf.append('-');
			} else if (c == '.') {
				strBuf.append('\\');
				strBuf.append('.');
			} else if (c == '\\') {
				strBuf.append('\\');
				strBuf.append('\\');
			} else {
				strBuf.append(c);
			}
		}

		return strBuf.toString();
	}

	/**
	 * 指定の文字列からファイル確認時のエスケープシーケンスを削除する
	 * 
	 * @param fileStr
	 *            ファイル名
	 * 
	 * @return ファイル名に反映
	 */
	public static String UnEscapeFileName(String fileStr) {
		// Drops every backslash. This reverses EscapeFileName only for names that had no backslash
		// of their own: "a\b" escapes to "a\\b" and comes back as "ab".
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < fileStr.length(); i++) {
			char c = fileStr.charAt(i);
			if (c == '\\') {
			} else {
				strBuf.append(c);
			}
		}

		return strBuf.toString();
	}

	/**
	 * 指定の文字列から指定の文字列を削除する
	 * 
	 * @param pattern
	 *            削除する文字列
	 * 
	 * 
	 * @return 削除後の文字列
	 */
	public static String deletePatternString(String pattern, String matcher) {
		// Pattern.quote makes the pattern match literally, and a limit of -1 keeps trailing empty
		// pieces. The result is therefore the text after the last occurrence: ("/", "a/b/c") gives
		// "c". The result is "" when matcher ends with the pattern, and the whole matcher when the
		// pattern is absent.
		String fileName = Pattern.quote(pattern);
		String[] element = matcher.split(fileName, -1);
		return element[element.length - 1];
	}

	/**
	 * 指定の文字列が含まれているか調べる
	 * 
	 * @param pattern
	 *            検索する文字列
	 * 
	 * 
	 * @return 含まれているならtrue
	 */
	public static boolean findPatternString(String pattern, String matcher) {
		// The "$" sentinel stops split from discarding a trailing empty piece. With it, ("txt",
		// "a.txt") splits "a.txt$" into "a." and "$", two elements. Without it, split would return
		// only "a.", and a match at the very end would be missed.
		String tmp = matcher + "$";
		String[] element = tmp.split(Pattern.quote(pattern));
		return (element.length > 1);
	}

	/**
	 * ビューIDを生成する
	 * 
	 * @return 生成したID
	 */
	@SuppressLint("NewApi")
	public static int generateViewId() {
		// Before API 17, View.generateViewId is not available, so IDs come from a compare-and-set
		// loop. The loop retries whenever another thread changed the counter between get and
		// compareAndSet, so no two callers receive the same value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the
				// range under that.
				int newValue = result + 1;
				// After 0x00FFFFFF (16777215), the counter wraps back to 1.
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}

		} else {
			return View.generateViewId();
		}
	}

	/**
	 * Maps confirm to a day count: 5 gives 1, 10 gives 3 and 20 gives 7. Both 0 and any other
	 * value give 99999.
	 */
	public static int TermDay(int confirm) {
		int ret;

		switch (confirm) {
		case 0:
			ret = 99999;
			break;
		case 5:
			ret = 1;
			break;
		case 10:
			ret = 3;
			break;
		case 20:
			ret = 7;
			break;
		default:
			ret = 99999;
			break;
		}

		return ret;
	}

	/**
	 * サイトのURLをディレクトリ名に変更する
	 * 
	 * @param url
	 *            サイトのURL
	 * 
	 * @return ディレクトリ名に反映
	 */
	public static String ChangeSiteUrlToDir(String url) {
		String result;

		if (url == null || url.equals("")) {
			result = null;
		} else {
			Pattern p = Pattern.compile("http://");
			Matcher m = p.matcher(url);

			String target = m.replaceAll("");

			p = Pattern.compile("[/]");
			m = p.matcher(target);

			result = m.replaceAll("__");
		}

		return result;
	}

	/**
	 * ディレクトリ名をサイトのURLに変更する
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * 
	 * @return サイトのURL
	 */
	public static String ChangeSiteDirToUrl(String dir) {
		String result;

		if (dir == null || dir.equals("")) {
			result = null;
		} else {
			Pattern p = Pattern.compile("__");
			Matcher m = p.matcher(dir);

			String target = m.replaceAll("/");

			result = target.startsWith("https://") ? target : "http://" + target;
		}

		return result;
	}

	/**
	 * JPEGをリサイズする
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param file
	 *            ファイル名
	 * @param size
	 *            サイズ
	 * 
	 * @return 成功または失敗
	 */

	public static boolean ResizeJpeg(String dir, String file, double size) {
		boolean result;

		BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
		// ARGB_4444 decodes at 2 bytes per pixel, half of ARGB_8888.
		bmfOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		bmfOptions.inPurgeable = true;
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(dir + "/" + file, bmfOptions);
		} catch (Exception e) {
			return false;
		}
		// decodeFile returns null when the file is missing or cannot be decoded.
		if (bmp == null) {
			return false;
		}

		Matrix matrix = new Matrix();

		final int resize_cnt = 4;

		// 縮小を複数回に分けるため、1回あたりの倍率は全体倍率の4乗根
		double rate = size / bmp.getHeight();
		float scale = (float) Math.exp(Math.log(rate) / resize_cnt);

		matrix.postScale(scale, scale);

		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);

		// The createBitmap call above is the first pass; this loop runs resize_cnt - 1 = 3 more
		// passes with the same matrix.
		for (int i = 0; i < resize_cnt - 1; i++) {
			newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(),
					newBmp.getHeight(), matrix, true);
		}

		final int BUFFER_SIZE = 3 * 1024;
		BufferedOutputStream bos = null;

		// Writes JPEG at quality 90 to the same path it read from, replacing the original file.
		File outFile = new File(dir, file);
		try {
			bos = new BufferedOutputStream(new FileOutputStream(outFile),
					BUFFER_SIZE);
			newBmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e2) {
				}
			}
			return false;
		}

		// Frees the decoded source pixels before returning; System.gc is only a request to the
		// runtime.
		bmp.recycle();

		System.gc();

		result = true;

		return result;
	}

	/**
	 * When flg is true, the activity is locked to its current orientation; when false, the lock is
	 * released. If the current orientation is neither landscape nor portrait, no request is made.
	 */
	public static void setFixedOrientation(Activity act, Boolean flg) {
		if (flg) {
			Configuration config = act.getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Escapes only ( and ): "a(b)" becomes "a\(b\)". In the replacement string, "\\\\(" means a
	 * literal backslash followed by "(".
	 */
	public static String getRegularExpression(String word) {
		Pattern p = Pattern.compile("\\(");
		Matcher m = p.matcher(word);
		String newWord = m.replaceAll("\\\\(");

		p = Pattern.compile("\\)");
		m = p.matcher(newWord);
		newWord = m.replaceAll("\\\\)");
		return newWord;

	}

	/**
	 * Reverses getRegularExpression: "\(" becomes "(" and "\)" becomes ")". Any other backslash is
	 * kept.
	 */
	public static String resetRegularExpression(String word) {
		Pattern p = Pattern.compile("\\\\\\(");
		Matcher m = p.matcher(word);
		String newWord = m.replaceAll("\\(");

		p = Pattern.compile("\\\\\\)");
		m = p.matcher(newWord);
		newWord = m.replaceAll("\\)");
		return newWord;

	}
}
