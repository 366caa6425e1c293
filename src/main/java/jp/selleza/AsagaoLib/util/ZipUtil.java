/*
 * Reads, writes and extracts one named entry of a zip archive on disk, with the archive path and
 * entry name held in mutable fields that each operation reads when called. exists, length, time,
 * unzip, unzipEx, unzipOnMemory and getZipInputStream share one cached ZipFile opened lazily by
 * openZip, while list and the no-argument readByteArray open and close their own. Writing rebuilds
 * the archive into a sibling ".tmp" file, copying entries with other names, then puts that file in
 * place of the original and drops the cache so later calls reopen it. Extraction to disk or memory
 * retries on I/O errors; most readers swallow failures and return defaults.
 */
package jp.selleza.AsagaoLib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zipファイル上のエントリの読み込み・書き込み・解凍を行う。
 * (zipファイル上のエントリ名指定もできる)
 */
public class ZipUtil {

	//---------------------------------------------------------------------------------
	// public
	//---------------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 * @param pathZip ZIPのフルパス
	 * @param entryName Zipエントリパス名(拡張子付き)
	 */
	public ZipUtil(String pathZip, String entryName){
		// No archive is opened here; the cache stays null until openZip first runs.
		mPathZip = pathZip;
		mEntryName = entryName;
		mMemData = null;
		mZipFile = null;
		mZipFileName = null;
	}

	/**
	 * zipファイル名の変更
	 * @param fname
	 */
	public void setZipName(String fname){
		// The cached archive is not closed here; openZip sees the mismatch with mZipFileName on
		// its next call and reopens.
		mPathZip = fname;
	}

	/**
	 * zipエントリファイル名の変更
	 * @param entry
	 */
	public void setEntryName(String entry){
		mEntryName = entry;
	}

	/**
	 * zipファイル名の取り出し
	 * @return zipファイル名
	 */
	public String getZipName(){
		return mPathZip;
	}

	/**
	* 解凍後のデータ取り出し（unzipOnMemoryでの解凍の場合のみ）
	 * @return 解凍後のデータ
	 */
	public byte[] getMemData(){
		// Null until unzipOnMemory succeeds; then holds its last result.
		return mMemData;
	}

	/**
	* unzipExで使用する名前を取り出す。
	 * @return 名前
	 */
	public String getUnzipExName(){
		return mUnzipExName;
	}

	/*
	 * 指定ZIPをオープンする。オープン済みのZIPと内容で比べ、異なる場合は閉じてから開き直す
	 */
	private void openZip() throws IOException {
		// The cache is reused only when its recorded path equals mPathZip; a null mPathZip makes
		// this line or the ZipFile constructor throw NullPointerException.
		if((mZipFile == null)||(!mPathZip.equals(mZipFileName))){
			// 指定ZIPとオープン済みが異なる場合
			if(mZipFile != null){
				try{
					mZipFile.close();
				}catch(Exception e){
				}
				mZipFile = null;
			}
			mZipFile = new ZipFile(mPathZip);
			// The path is recorded only after the open succeeds, so a failed open leaves the cache
			// null and the next call tries again.
			mZipFileName = mPathZip;
		}
	}

	/*
	 * 存在チェック
	 */
	public boolean exists(){
		try{
			openZip();
			// Any failure, including a missing archive, is printed and reported as false.
			ZipEntry  ze = mZipFile.getEntry(mEntryName);
			if(ze != null){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * ファイルサイズ取得
	 */
	public long length(){
		try{
			openZip();
			ZipEntry  ze = mZipFile.getEntry(mEntryName);
			if(ze != null){
				// getSize is the uncompressed size, or -1 if the archive does not record it; a
				// missing entry or any error gives 0.
				return ze.getSize();
			}else{
				return 0;
			}
		}catch(Exception e){
		}

		return 0;
	}

	/*
	 * ファイルの時刻を取得
	 */
	public long time(){
		try{
			openZip();
			ZipEntry  ze = mZipFile.getEntry(mEntryName);
			if(ze != null){
				// Milliseconds since the epoch, or -1 if unspecified; a missing entry or any error
				// gives 0.
				return ze.getTime();
			}else{
				return 0;
			}
		}catch(Exception e){
		}

		return 0;
	}

	/*
	 * リスト
	 */
	public String[] list(){
		// An empty archive or a failure to open gives a zero-length array; if enumeration fails
		// midway, unfilled slots stay null.
		String res[] = new String[0];
		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(mPathZip);
			if(zipFile.size() > 0){
				res = new String[zipFile.size()];
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				int ii = 0;
				while(entries.hasMoreElements()){
					ZipEntry ze = entries.nextElement();
					res[ii] = ze.getName();
					ii++;
				}
			}
		}catch(Exception e){
		}finally{
			if(zipFile != null){
				try{
					zipFile.close();
				}catch(Exception e){
				}
			}
		}
		return res;
	}
	
	/**
	 * zipエントリの内容を文字列で取り出す
	 * @return String:取り出した内容（失敗時は空文字）
	 */
	public String readString(){
		String resStr = "";
		try{
			// Decodes with the platform default charset; a null from readByteArray makes the
			// String constructor throw, so failure yields "".
			resStr = new String(readByteArray());
		}catch(Exception e){
		}
		return resStr;
	}

	/**
	 * zipエントリの内容をbyte型配列で取り出す
	 * @return byte[]:取り出した内容（失敗時はnull）
	 */
	public byte[] readByteArray(){
		byte res[] = null;
		ZipFile zipFile = null;
		try{
			// A missing entry leaves ze null, and the overload then returns null.
			zipFile = new ZipFile(mPathZip);
			ZipEntry ze = zipFile.getEntry(mEntryName);
			res = readByteArray(zipFile, ze);
		}catch(Exception e){
		}finally{
			if(zipFile != null){
				try{
					zipFile.close();
				}catch(Exception e){
				}
			}
		}
		return res;
	}
	
	/*
	 * 指定zipファイルのエントリの内容をbyte型配列で取り出す
	 */
	public byte[] readByteArray(ZipFile zipFile, ZipEntry ze){
		byte res[] = null;
		InputStream is = null;
		try {
			// The buffer is sized from the recorded uncompressed size; a null entry or an unknown
			// size of -1 throws here, so null is returned.
			res = new byte[(int)ze.getSize()];
			is = zipFile.getInputStream(ze);
			int pos = 0;
			while(pos < res.length){
				// One read may return fewer bytes than asked, so it loops; for a 10-byte entry,
				// reads of 6 then 4 move pos 0 to 6 to 10, and an early end leaves the rest zero.
				int n = is.read(res, pos, res.length - pos);
				if(n < 0){
					break;
				}
				pos += n;
			}
		}catch(Exception e){
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception e){
				}
			}
		}
		return res;
	}

	/**
	 * 特定ファイルパスをzip解凍する
	 * @param outputDir
	 * @param outputName
	 * @param retryCnt
	 */
	public boolean unzip(String outputDir, String outputName, int retryCnt) throws ZipException, IOException {
		boolean bRes = false;
		final int BUFFER_SIZE = 3 * 1024;

		// exists opens the cached archive, so openZip below just reuses it.
		if (!exists())
			return bRes;

		openZip();

		// 作業フォルダ作成
		if(! FileUtil.ChkDir(outputDir)){
			FileUtil.MakeDir(outputDir);
		}

		// 出力ファイル
		File outFile = new File(outputDir, outputName);
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			// Zipファイルからエントリを取得
			ZipEntry ze = mZipFile.getEntry(mEntryName);

			// 入力ストリーム
			InputStream is = mZipFile.getInputStream(ze);
			inStream = new BufferedInputStream(is, BUFFER_SIZE);

			// FileOutputStream truncates any existing file at this path.
			outStream = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);
			byte[] buf = new byte[BUFFER_SIZE];
			int size = 0;
			// バッファサイズずつ
			while ((size = inStream.read(buf)) != -1)
				outStream.write(buf, 0, size);
			outStream.flush();
			bRes = true;
		}catch (FileNotFoundException e) {
			// 作成途中のファイルを削除
			FileUtil.DelFile(outputDir + "/" + outputName);
			// FileNotFoundException is caught before IOException, its superclass, so it is
			// rethrown without retrying.
			throw e;
		}catch (IOException e) {
			FileUtil.DelFile(outputDir + "/" + outputName);
			// Other I/O errors delete the partial file and recurse with one fewer retry, so a
			// count of 3 allows four attempts; the last attempt's exception propagates, and true
			// is set once the retry returns.
			if (retryCnt > 0){
				unzip(outputDir, outputName, retryCnt - 1);
				bRes = true;
			}else{
				throw e;
			}
		}finally {

			// A flush error here is ignored so that the streams below are still closed and any
			// exception thrown earlier is kept.
			if (outStream != null){
				try{
					// 出力を閉じる前にflushする
					outStream.flush();
				}catch (IOException e) {
					// 処理なし
				}
			}

			// zipを閉じる
			if (inStream != null){
				try{
					// This closes the entry stream only; the cached ZipFile stays open for later
					// calls.
					inStream.close();
				}catch (IOException e) {
					// 処理なし
				}
			}
			if (outStream != null){
				try{
					outStream.close();
				}catch (IOException e) {
					// 処理なし
				}
			}
		}
		return bRes;
	}

	/**
	 * 特定ファイルパスをzip解凍する
	 * @param outputDir
	 * @param outputName
	 */
	public boolean unzip(String outputDir, String outputName) throws ZipException, IOException {
		// Uses three retries.
		return unzip(outputDir, outputName, 3);
	}
	
	/**
	 * サブ拡張子を含むZIPの解凍（拡張子部分を取り除いたファイル名を作成）
	 */
	public boolean unzipEx(String outputDir, String exName){
		ZipFile localZipFile;
		boolean bRes = false;

		// Zipファイルが存在するかどうかチェック
		// Zipファイルが指定されていない場合は例外
		try {
			openZip();
		} catch (IOException e) {
			e.printStackTrace();
			return bRes;
		}
		localZipFile = mZipFile;

		// Zipファイルからエントリを取得し繰り返す
		Enumeration<? extends ZipEntry> entries = localZipFile.entries();

		mUnzipExName = "";
		// A null outputDir or exName extracts nothing and returns false.
		if((outputDir != null) && (exName != null)){
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				String tmpName = ze.getName();
				File cfl = new File(tmpName);
				String subStr = cfl.getName().toString();
				// Only the last name element is compared, in full: entry "a/b/data.bin" matches
				// exName "data.bin", wherever it sits in the archive.
				if(subStr.equals(exName.toString())){
					// 位置に関係なく、特定の拡張子があるファイルを取得

					// 拡張子があるファイル名からその拡張子部分を除いて作成
					Pattern pt = Pattern.compile(Pattern.quote(exName) + "$");
					Matcher mt = pt.matcher(tmpName);
					String extractPath = outputDir + "/"+ mt.replaceAll("");
					try {
						// Entries whose directory resolves outside outputDir, such as names with
						// ".." segments, are skipped.
						if (!isInsideDir(outputDir, extractPath)) {
							continue;
						}
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					// unzip reads mEntryName, so the matched entry's full name is stored here and
					// remains after return.
					mEntryName = tmpName;

					try {
						// The file keeps exName as its name, e.g. outputDir/a/b/data.bin.
						unzip(extractPath, exName, 3);
						bRes = true;
					} catch (ZipException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Only the first usable match is processed, whether or not its extraction
					// succeeded.
					break;
				}
			}
		}
		return bRes;
	}

	/*
	 * 指定パスが基準フォルダ配下にあるかどうか
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Canonical paths resolve "." and ".." so both sides compare in the same form.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/out2" from counting as inside "/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 特定ファイルパスをzip解凍する。（メモリ上に展開する。ファイル名は指定しない）
	 * @param retryCnt
	 */
	public byte[] unzipOnMemory(int retryCnt) throws ZipException, IOException {
		byte[] data = null;
		final int BUFFER_SIZE = 3 * 1024;

		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		if (!exists())
			return data;

		openZip();
		
		BufferedInputStream inStream = null;
		try {
			// Zipファイルからエントリを取得
			ZipEntry ze = mZipFile.getEntry(mEntryName);

			// 入力ストリーム
			InputStream is = mZipFile.getInputStream(ze);


			inStream = new BufferedInputStream(is, BUFFER_SIZE);

			byte[] buf = new byte[BUFFER_SIZE];
			int size = 0;
			// バッファサイズずつ
			while ((size = inStream.read(buf)) != -1){
				bytesOut.write(buf, 0, size);
			}

		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			// Bytes gathered so far in this call are dropped; the result comes from mMemData, set
			// by the retry that succeeds.
			if (retryCnt > 0){
				unzipOnMemory(retryCnt - 1);
				return mMemData;
			}else{
				throw e;
			}
		} finally {
			if (inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					// 処理なし
				}
			}
		}
		// byte[]データ取得
		mMemData = new byte[bytesOut.size()];
		mMemData = bytesOut.toByteArray();
		bytesOut.reset();
		bytesOut.close();

		return mMemData;
	}

	/**
	 * zipエントリを文字列で上書き或いは追加する。
	 * @return true：成功、false：失敗ある
	 */
	public boolean writeString(String pStr){
		// Both null and "" lead to an empty write, which rebuilds the archive without this entry;
		// bytes use the platform default charset.
		if(pStr == null){
			return writeByteArray(null, 0, 0);
		}else{
			return writeByteArray(pStr.getBytes(), 0, 0);
		}
	}

	/**
	 * zipエントリをbyte型配列で上書き或いは追加する
	 * @param byteArray 書き込み内容
	 * @param off 書き込み開始位置
	 * @param size 書き込み内容長さ
	 * @return true：成功、false：失敗ある
	 */
	public boolean writeByteArray(byte[] byteArray, int off, int size){
		boolean res = true;
		ZipOutputStream zos = null;

		// 引数のZIPパス名からFileオブジェクトを生成
		File f = new File(mPathZip);

		// Zipファイルに"tmp"を付加したテンポラリファイル作成
		File fTmp = new File(mPathZip + ".tmp");

		// A size of zero or less becomes the array's full length, so writeString's 0 writes every
		// byte.
		if (size <= 0) {
			if (byteArray != null)
				size = byteArray.length;
		}
		
		try{
			// テンポラリZIPの書き込みストリーム連結 
			zos = new ZipOutputStream(new FileOutputStream(fTmp));
			
			// 既存ZIPの読み込みストリームとZIP読み込みエントリから繰り返し
			ZipFile zipFile = null;
			try{
				// If the archive does not exist yet, this throws and is ignored, so the new
				// archive holds only the new entry.
				zipFile = new ZipFile(mPathZip);
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while(entries.hasMoreElements()){
					// 既存ZIPからZIPエントリを取得
					ZipEntry ze = entries.nextElement();
					
					// 既存ZIPと書き込みエントリと名前が異なる場合のみ複製する
					if(! ze.getName().equals(mEntryName)){
						// 既存エントリの内容を読み込む
						byte[] tmpBytes = readByteArray(zipFile, ze);
						try{
							// テンポラリZIPへのZIPエントリを追加
							ZipEntry nze = new ZipEntry(ze);
							// The copy is recompressed, so the stored compressed size is cleared
							// to let ZipOutputStream compute it instead of rejecting a mismatch.
							nze.setCompressedSize(-1);
							zos.putNextEntry(nze);
							// テンポラリZIPへ一括書き込み
							zos.write(tmpBytes, 0, tmpBytes.length);
						}catch(Exception e){
							// 複製書き込み失敗時は読み込みだけ先に進めて無視。
						}
					}
				}
			}catch(Exception e){
			}finally{
				if(zipFile != null){
					try{
						zipFile.close();
					}catch(Exception e){
					}
				}
			}

			try{ 
				// テンポラリZIPへ書き込み
				if((byteArray != null)&&(byteArray.length > 0)){
					ZipEntry ze = new ZipEntry(mEntryName);
					zos.putNextEntry(ze);
					zos.write(byteArray, off, size);
				}
			}catch(Exception e){
				res = false;
			}

		}catch(Exception e){
			res = false;

		}finally{
			if (zos != null){
				try {
					zos.close();
				}catch(Exception e){
				}
			}
		}

		// 既存ZIPファイルを削除しテンポラリファイル名を変更
		try{
			// Renaming happens only when res is true, so a failed write leaves the original zip in
			// place; the cached ZipFile is closed so later reads open the new archive.
			if(res){
				if(mZipFile != null){
					try{
						mZipFile.close();
					}catch(Exception e){
					}
					mZipFile = null;
				}
				if(f.exists()){
					// res reflects only the write; the results of delete and renameTo are not
					// consulted.
					f.delete();
				}
				fTmp.renameTo(f);
			}
		}catch(Exception e){
		}

		return res;
	}

	/**
	 * Zip入力ストリーム取得
	 * @return Zip入力ストリーム（失敗時はnull）
	 */
	public InputStream getZipInputStream(){
		InputStream is = null;
		
		try{
			openZip();
			// The stream reads from the cached ZipFile, so it stops working once writeByteArray or
			// a reopen for another path closes it; any failure, including a missing entry, gives
			// null.
			ZipEntry ze = mZipFile.getEntry(mEntryName);
			is = mZipFile.getInputStream(ze);
		}catch(Exception e){
		}

		return is;
	}

	//---------------------------------------------------------------------------------
	// 内部変数
	//---------------------------------------------------------------------------------
	public String mPathZip;
	public String mEntryName;
	/**
	 * Cache shared by the methods that call openZip; closed and cleared by writeByteArray.
	 */
	protected ZipFile mZipFile = null;
	/**
	 * Path the cache was opened with, compared with mPathZip to decide whether to reopen.
	 */
	public String mZipFileName = null;
	private String mUnzipExName;
	public byte[] mMemData = null;
}
