/*
 * Thread that extracts listed entries from one EPUB archive into a cache directory named after the
 * EPUB file, then always sends 1001 to the handler. For each item, the zip entry is getFileDir
 * plus getFileName and the output goes to dir/getFileDir. Targets that resolve outside the cache
 * directory are skipped, and so are files already present with the entry's length. Each success
 * sets the item's flag to 1001, so callers learn per-entry results from the list, not from the
 * message.
 */
package jp.selleza.AsagaoLib.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;

public class ThreadEpubDecomp extends Thread{

	private static ComGlobal mGL;
	private ArrayList<Item_UtilEpub> mItems;
	private Handler mHandler;
	private String mEpubName;

	public ThreadEpubDecomp( Handler handler, String epub, ArrayList<Item_UtilEpub> items ){
		super();

		mGL = ComGlobal.getInstance();
		mHandler = handler;
		mItems = items;
		mEpubName = epub;
	}


	@Override
	public void run(){

		String baseDirName = mEpubName;
		// Removes every segment up to and including a slash, leaving the last path part:
		// "dir/sub/a.epub" becomes "a.epub" before getPreffix.
		Pattern pattern = Pattern.compile("(.+?)/");
		Matcher matcher = pattern.matcher( baseDirName );
		baseDirName = FileUtil.getPreffix( matcher.replaceAll("") );
		String dir = mGL.getRootDir() + mGL.getEPubCacheDir() + "/" + baseDirName;


		ZipUtil zip = new ZipUtil( mEpubName, "" );
		if( !FileUtil.ChkDir(dir) )
			FileUtil.MakeDir(dir);
		for (int i=0; i<mItems.size(); i++) {
			Item_UtilEpub item = mItems.get(i);
			String unzipdir = dir + "/" + item.getFileDir();
			// The canonical-path check skips items whose directory or name climbs out with "..",
			// so nothing is written outside dir.
			if( !isInsideDir( dir, unzipdir + "/" + item.getFileName() ) )
				continue;
			if( !FileUtil.ChkDir( unzipdir ) )
				FileUtil.MakeDir( unzipdir );

			// The two parts are joined with no separator, so a non-empty getFileDir must already
			// end in "/" to match the archive path.
			zip.setEntryName( item.getFileDir() + item.getFileName() );
			try {
				// skip entries already extracted with the same size
				if( FileUtil.ChkFile(unzipdir + "/" + item.getFileName() ) ) {
					File unzipfile = new File( unzipdir + "/" + item.getFileName() );
					if( unzipfile.length() == zip.length() )
						continue;
				}
			} catch (Exception e1) {
			}
			try {
				zip.unzip( unzipdir, item.getFileName() );
				// Only a successful unzip changes the flag; failures are printed and the item
				// keeps its previous value.
				item.setDLFlg(1001);
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		msg.obj = 1001;
		mHandler.sendMessage(msg);

	}

	/**
	 * Requires target to lie strictly below base; adding the separator stops "/c/ab" from matching
	 * a base of "/c/a", and base itself returns false.
	 */
	private static boolean isInsideDir( String base, String target ){
		try {
			String basePath = new File( base ).getCanonicalPath();
			String targetPath = new File( target ).getCanonicalPath();
			return targetPath.startsWith( basePath + File.separator );
		} catch (IOException e) {
			return false;
		}
	}

}
