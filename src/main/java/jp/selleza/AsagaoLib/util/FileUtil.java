/*
 * Helpers over java.io.File. They cover existence checks, folder creation and recursive deletion,
 * renaming with status codes, folder listings filtered by extension or limited to subfolders
 * (optionally newest first), file and asset copying, and splitting names at the last dot. The
 * listing methods return null rather than an empty result when the folder cannot be read or
 * nothing matches. Most IO errors are caught and turned into return values. DelFiles and
 * GetDirList(String) are instance methods; the rest are static.
 */
package jp.selleza.AsagaoLib.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
	// ディレクトリの存在チェック
	// false:存在しない, true:存在する
	public static boolean ChkDir(String dir) {
		boolean ret;

		File fl = new File(dir);

		// Gives true for any existing path, whether file or directory.
		ret = fl.exists();

		return ret;
	}

	// ファイルの存在チェック
	// false:存在しない, true:存在する
	public static boolean ChkFile(String file) {
		boolean ret;

		File fl = new File(file);

		// An existing file of length 0 counts as missing.
		ret = (fl.exists() && fl.length() > 0);

		return ret;
	}

	// ディレクトリの作成
	// false:作成失敗, true:作成成功
	public static boolean MakeDir(String dir) {
		boolean ret;

		File fl = new File(dir);
		try {
			// mkdirs returns false when the folder already exists, so isDirectory makes an
			// existing folder count as success.
			ret = fl.mkdirs() || fl.isDirectory();
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	// ファイルを削除する
	public static void DelFile(String file) {
		try {
			File fl = new File(file);

			// The result of delete is ignored, so a missing file causes no error.
			fl.delete();
		} catch (Exception e) {

		}
	}

	// ディレクトリ直下のファイルを削除する（全て）
	public void DelFiles(String dir) {
		File fl = new File(dir);
		// Removes only the plain files at the top level; subfolders and their contents stay.
		// listFiles gives null when dir is missing or not a folder.
		File[] files = fl.listFiles();

		if (files == null) {
			return;
		} else {
			for (int i = 0; i < files.length; i++) {
				try {
					if (!files[i].isDirectory()) {
						files[i].delete();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	// ディレクトリを中身ごと削除する
	public static void DelDirs(String dir) {
		File fl = new File(dir);

		// Depth-first: children are removed through recursion before the folder itself, because
		// File.delete fails on a folder that is not empty. Failures are ignored.
		if (fl.isFile() == true) {
			fl.delete();
		} else {
			File[] files = fl.listFiles();

			if (files == null) {
				return;
			} else {
				for (int i = 0; i < files.length; i++) {
					try {
						DelDirs(files[i].toString());
					} catch (Exception e) {
					}
				}

				fl.delete();
			}
		}
	}

	// ファイル名を変更する
	public static int RenameFile(String before, String after) {
		File fl_b = new File(before);
		File fl_a = new File(after);

		// Gives -2 when the source is missing, -1 when renameTo fails, and 1 on success.
		if (!fl_b.exists()) {
			return -2;
		} else if (!fl_b.renameTo(fl_a)) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * フォルダ内のファイル一覧を拡張子別に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param type
	 *            拡張子
	 * 
	 * @return 取得したファイルのリスト 
	 */
	public static String[] GetFileList(String dir, String type) {
		String[] files = null;

		ArrayList<String> list = new ArrayList<String>();

		// type goes into the regex unescaped, and find searches the whole path. So "txt" matches
		// "/d/a.txt" and also "/d/a.txtold", and regex characters in type keep their special
		// meaning.
		Pattern p = Pattern.compile("[.]" + type);
		Matcher m;

		File fl = new File(dir);
		File[] childs = fl.listFiles();

		if (childs == null) {
			files = null;
		} else {
			for (int i = 0; i < childs.length; i++) {
				String fname = childs[i].toString();

				m = p.matcher(fname);

				if (m.find()) {
					list.add(new String(fname));
				}
			}

			// When nothing matches, files stays null rather than becoming an empty array.
			if (list.size() > 0) {
				files = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					files[i] = list.get(i);
				}
			}
		}

		return files;
	}

	/**
	 * フォルダ内のファイル一覧を拡張子別に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param type
	 *            拡張子
	 * 
	 * @return 取得したファイルのリスト 
	 */
	public static String[] GetFileList(String dir, String type[]) {
		String[] files = null;

		ArrayList<String> list = new ArrayList<String>();

		if (type == null) {
			files = null;
		} else {
			File fl = new File(dir);
			File[] childs = fl.listFiles();

			if (childs == null) {
				files = null;
			} else {
				for (int i = 0; i < childs.length; i++) {
					String fname = childs[i].toString();
					// Requires an exact, case-sensitive match with the text after the last dot of
					// the full path.
					String suf = getSuffix(fname);

					for (int j = 0; j < type.length; j++) {
						if (suf.equals(type[j])) {
							list.add(new String(fname));
							break;
						}
					}
				}

				if (list.size() > 0) {
					files = new String[list.size()];

					for (int i = 0; i < list.size(); i++) {
						files[i] = list.get(i);
					}
				}
			}
		}

		return files;
	}

	/**
	 * フォルダ内のファイル一覧を拡張子別に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param type
	 *            拡張子
	 * 
	 * @return 取得したファイルのリスト 
	 */
	public static ArrayList<File> GetFileListAL(String dir, String type) {
		ArrayList<File> list = new ArrayList<File>();

		if (type == null) {
			list = null;
		} else {
			File fl = new File(dir);
			File[] childs = fl.listFiles();

			if (childs == null) {
				list = null;
			} else {
				for (int i = 0; i < childs.length; i++) {
					String fileName = childs[i].getName();
					if (fileName != null) {
						int len = fileName.length();

						// Compares the last five characters of the name, ignoring case. type must
						// therefore be five characters long, such as ".epub", which matches
						// "Book.EPUB". Names shorter than five characters are skipped.
						if (len >= 5) {
							String str = fileName.substring(len - 5, len);

							if (str.equalsIgnoreCase(type)) {
								list.add(childs[i]);
							}
						}
					}
				}

				// An empty result becomes null.
				if (list.size() <= 0) {
					list = null;
				}
			}
		}

		return list;
	}

	/**
	 * フォルダ内のファイル一覧を拡張子別に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param type
	 *            拡張子
	 * 
	 * @return 取得したファイルのリスト 
	 */
	public static ArrayList<File> GetFileListAL(String dir, String type[]) {
		ArrayList<File> list = new ArrayList<File>();

		if (type == null) {
			list = null;
		} else {
			File fl = new File(dir);
			File[] childs = fl.listFiles();

			if (childs == null) {
				list = null;
			} else {
				for (int i = 0; i < childs.length; i++) {
					String fname = childs[i].toString();
					String suf = getSuffix(fname);

					for (int j = 0; j < type.length; j++) {
						if (suf.equals(type[j])) {
							list.add(childs[i]);
							break;
						}
					}
				}

				if (list.size() <= 0) {
					list = null;
				}
			}
		}

		return list;
	}

	/**
	 * フォルダ内のファイル数を拡張子別に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param type
	 *            拡張子
	 * 
	 * @return 取得したファイル数
	 */
	public static int GetFileCount(String dir, String type) {
		int ret;

		// Uses the same loose regex match as GetFileList(String, String) but only counts; an
		// unreadable folder gives 0.
		Pattern p = Pattern.compile("[.]" + type);
		Matcher m;

		File fl = new File(dir);
		File[] childs = fl.listFiles();

		if (childs == null) {
			ret = 0;
		} else {
			ret = 0;
			for (int i = 0; i < childs.length; i++) {
				String fname = childs[i].toString();

				m = p.matcher(fname);

				if (m.find()) {
					ret++;
				}
			}
		}

		return ret;
	}

	/**
	 * フォルダ内のディレクトリ一覧を取得
	 * 
	 * @param dir
	 *            ディレクトリなまえ
	 * 
	 * @return 取得したディレクトリのリスト
	 */
	public String[] GetDirList(String dir) {
		// Gives the full paths of the immediate subfolders, unsorted, or null when there are none.
		String[] files = null;

		ArrayList<String> list = new ArrayList<String>();

		File fl = new File(dir);
		File[] childs = fl.listFiles();

		if (childs == null) {
			files = null;
		} else {
			for (int i = 0; i < childs.length; i++) {
				if (childs[i].isDirectory())
					list.add(new String(childs[i].toString()));
			}

			if (list.size() == 0) {
				files = null;
			} else {
				files = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					files[i] = list.get(i);
				}
			}
		}

		return files;
	}

	/**
	 * フォルダ内のディレクトリ一覧を更新日時の新しい順に取得
	 * 
	 * @param dir
	 *            ディレクトリ名
	 * @param mode
	 *            未使用
	 * 
	 * @return 取得したディレクトリのリスト
	 */
	public static String[] GetDirList(String dir, int mode) {
		String[] files = null;

		ArrayList<Item_File> list = new ArrayList<Item_File>();

		File fl = new File(dir);
		File[] childs = fl.listFiles();

		if (childs == null) {
			files = null;
		} else {
			for (int i = 0; i < childs.length; i++) {
				if (childs[i].isDirectory()) {
					Item_File item = new Item_File();

					File tmpF = new File(childs[i].toString());

					item.setFileName(childs[i].toString());
					// lastModified is in milliseconds since the epoch.
					item.setFileDate(tmpF.lastModified());
					list.add(item);
				}
			}

			if (list.size() == 0) {
				files = null;
			} else {
				// Returns 1 when f2 is newer, so the sort puts newer folders first.
				Collections.sort(list, new Comparator<Item_File>() {
					public int compare(Item_File f1, Item_File f2) {
						if (f2.getFileDate() > f1.getFileDate()) {
							return 1;
						} else if (f2.getFileDate() < f1.getFileDate()) {
							return -1;
						}
						return 0;
					}
				});

				files = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					Item_File item;
					item = list.get(i);
					files[i] = item.getFileName();
				}
			}
		}

		return files;
	}

	/**
	 * ファイルをコピペする
	 * 
	 * @param in
	 *            貼り付け元
	 * @param out
	 *            貼り付け先
	 * 
	 * @return 成功・失敗 
	 */
	public static boolean copyFile(String in, String out) {
		boolean ret;

		File inpF = new File(in);
		File outF = new File(out);

		// Identical paths count as success without any IO, because opening the output stream would
		// truncate the input before it was read.
		if (inpF.getPath().equals(outF.getPath())) {
			ret = true;
		} else {
			if (!ChkFile(in)) {
				ret = false;
			} else {
				// A target with the same length and modification time is treated as already
				// copied. A missing target has length 0, while ChkFile has already ensured the
				// source is longer, so a missing target is never skipped.
				if (inpF.length() == outF.length()
						&& inpF.lastModified() == outF.lastModified()) {
					ret = true;
				} else {
					FileChannel inputChannel = null;
					FileChannel outputChannel = null;
					try {
						inputChannel = new FileInputStream(inpF)
								.getChannel();
						outputChannel = new FileOutputStream(outF)
								.getChannel();

						inputChannel.transferTo(0, inputChannel.size(),
								outputChannel);
						inputChannel.close();
						outputChannel.close();

						ret = true;
					} catch (Exception e) {
						// On failure, the partly written target is deleted.
						DelFile(out);
						ret = false;
					} finally {
						closeQuietly(inputChannel);
						closeQuietly(outputChannel);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * ファイルの変更日時を取得
	 * 
	 * @param file
	 *            ファイル名
	 */
	public static long GetFileDate(String file) {
		long ret;

		File fl = new File(file);

		// Gives -1 for a missing or empty file, matching ChkFile's rule.
		if (!fl.exists() || fl.length() <= 0) {
			ret = -1;
		} else {
			ret = fl.lastModified();
		}

		return ret;
	}

	/**
	 * コンテントからファイルをコピーする
	 * 
	 * @param cont
	 *            コンテントの情報
	 * @param fromFile
	 *            コピーファイルの名前
	 * @param toFile
	 *            コピー先のファイル名
	 * 
	 * @return 失敗or成功
	 */
	public static boolean copyFileFromAssets(Context cont, String fromFile,
			String toFile) {
		boolean ret = false;

		AssetManager am = cont.getResources().getAssets();
		InputStream in = null;
		FileOutputStream out = null;

		try {
			in = am.open(fromFile);

			File fl = new File(toFile);
			out = new FileOutputStream(fl);

			byte[] buf = new byte[1024];

			while (true) {
				int len = in.read(buf);
				if (-1 == len) {
					break;
				}
				out.write(buf, 0, len);
			}

			out.close();
			in.close();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}

		return ret;
	}

	public static void closeQuietly(Closeable c) {
		// Ignores null and swallows any IOException from close.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * ファイルの拡張子を取り出す。 ファイル名自体に"."が含まれていても最後の"."以降を取り出す。
	 * 
	 * @param s ファイル名
	 * @return 最後の"."以降の文字。"."が無い場合は元の文字列
	 */
	public static String getSuffix(String s) {
		// "archive.tar.gz" gives "gz" and null gives "". A name with no dot is returned whole, so
		// "README" is treated as its own extension.
		String result = null;
		if (s == null) {
			result = "";
		} else {
			int point = s.lastIndexOf(".");
			if (point != -1) {
				result = s.substring(point + 1);
			} else {
				result = s;
			}
		}
		return result;
	}

	/**
	 * ファイル名から拡張子を除いた部分を取り出す。 ファイル名自体に"."が含まれていても最後の"."より前を取り出す。
	 * 
	 * @param s ファイル名
	 * @return 最後の"."より前の文字。"."が無い場合は元の文字列
	 */
	public static String getPreffix(String s) {
		// "archive.tar.gz" gives "archive.tar"; the same null and no-dot rules apply as in
		// getSuffix.
		String result = null;
		if (s == null) {
			result = "";
		} else {
			int point = s.lastIndexOf(".");
			if (point != -1) {
				result = s.substring(0, point);
			} else {
				result = s;
			}
		}
		return result;
	}

	/**
	 * ファイルのサイズを取得
	 * 
	 * @param fileName ファイル名
	 * @return
	 *      取得に失敗した場合は-1
	 */
	public static long getFileSize(String fileName) {
		// Gives -1 when the file is missing, but 0 for an existing empty file, unlike GetFileDate.
		long size = -1;
		try {
			File f = new File(fileName);
			if (f.exists()) {
				size = f.length();
			}
		} catch (Exception e) {
		}
		return size;
	}
}
