/*
 * Reads an EPUB archive in memory through the EpubUtil it is given. container.xml locates the OPF
 * package file, and the OPF bytes are then parsed for bibliographic rows, title and creator
 * metadata, spine and manifest item lists and, through an NCX or nav document, the table of
 * contents and landmarks. Results go into the shared ComGlobal and EpubGlobal singletons, and each
 * unzip is preceded by setting the zip and entry names on the EpubUtil, which holds that state
 * between calls. It also writes a small XHTML wrapper so a lone image can be shown in a web view,
 * and checks such pages for an analysis flag. Most methods run inside a do { } while (false)
 * block, so any failure can break to one common exit.
 */
package jp.selleza.AsagaoLib.util.sub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.EpubGlobal;
import jp.selleza.AsagaoLib.TableIO.DB_BiblioInfo;
import jp.selleza.AsagaoLib.TableIO.WorkDbUtil;
import jp.selleza.AsagaoLib.util.EpubUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.AsagaoLib.util.Item_EpubMetaData;
import jp.selleza.AsagaoLib.util.ZipUtil;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeLandmarksEpub3;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfManifest;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfMetaData;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeOpfSpine;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeSVGImage;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeSVGImageHtml;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeTocEpub2;
import jp.selleza.AsagaoLib.util.xml.XmlAnalyzeTocEpub3;
import jp.selleza.AsagaoLib.util.xml.XmlGetBiblioInfo;
import jp.selleza.AsagaoLib.util.xml.XmlGetContainerInfo;

import org.xmlpull.v1.XmlPullParserException;

/************************************************************/
/** EpubUtilのサブ番														*/
/***********************************************************/
public class SubEpubUtil {
	// Global data
	private static EpubGlobal mEGL;
	/**
	 * Singletons fetched in the constructor; being static, they are shared by every instance.
	 */
	private static ComGlobal mGL;
	/**
	 * Holds the zip name and entry name that these methods set before each in-memory unzip.
	 */
	private EpubUtil mEpubUtil;

	/***********************************************************
	 * コンストラクタ
	 * @param EpubUtil super
	 ***********************************************************/
	public SubEpubUtil(EpubUtil epubUtil) {
		mGL = ComGlobal.getInstance();
		mEGL = EpubGlobal.getInstance();
		mEpubUtil = epubUtil;
	}

	/*****************************************{
	 * 書誌情報の取得
	 * @param  String ePubFile epubファイル
	 * @parma  Context ContentValue
	 * @return ArrayList<DB_BiblioInfo>
	 *****************************************/
	 public ArrayList<DB_BiblioInfo> makeBiblioList(String ePubFile, Context cont){
		 // Uses the ordering of sel_BiblioInfo01 rather than the category-sorted query.
		 return makeBiblioList(ePubFile, cont, false);
	 }
	/*****************************************{
	 * 書誌情報の取得
	 * @param  String ePubFile epubファイル
	 * @parma  Context ContentValue
	 * @return ArrayList<DB_BiblioInfo>
	 *****************************************/
	public ArrayList<DB_BiblioInfo> makeBiblioList(String ePubFile, Context cont, boolean categorySort) {
		byte[] byteOfContent;
		WorkDbUtil dbUtil = new WorkDbUtil(cont);
		SQLiteDatabase sqldb = dbUtil.getWritableDatabase();
		ArrayList<DB_BiblioInfo> InfoList = new ArrayList<>();
		// Runs before any input check, so it happens even when ePubFile is null; every break
		// leaves InfoList as the empty list created above.
		dbUtil.del_BiblioInfo01(sqldb);

		do {	// 1度だけ実行
			if (ePubFile == null)
				break;

			// Must succeed before the OPF entry name is taken from mGL below; otherwise the empty
			// list is returned.
			if (mEpubUtil.getContainerInfo(ePubFile) != true){
				Log.d("himawari","HimawariDebug: notopf");
				break; //OPFファイルの場所を指定
			}
			// A null base directory means ePubFile is used as given; otherwise the two are joined,
			// e.g. "/books" and "a.epub" give "/books/a.epub".
			if (mGL.getEPubDir() == null){
				mEpubUtil.setZipName( ePubFile);
			}else{
				mEpubUtil.setZipName( mGL.getEPubDir() + '/' + ePubFile);
			}
			mEpubUtil.setEntryName(mGL.getContentOPF());

			try {
				// The whole OPF is held in memory; a null result or any exception ends the method
				// with the empty list.
				byteOfContent = mEpubUtil.unzipOnMemory(3);
				if (byteOfContent == null) {
					break;
				}
			} catch (Exception e) {
				Log.d("himawari","HimawariDebug: unziperr");
				e.printStackTrace();
				break;
			}

			// 書誌情報の取得//
			XmlGetBiblioInfo getxml = new XmlGetBiblioInfo(dbUtil, sqldb);
			try {
				InputStream in;
				in = new ByteArrayInputStream(byteOfContent);
				// The list is read back from the database after parsing, not taken from the
				// parser; a parse or query failure is only logged and leaves InfoList empty.
				getxml.parse(in);

				if (categorySort == true){
					InfoList = dbUtil.sel_BiblioInfo04(sqldb);
				}else{
					InfoList = dbUtil.sel_BiblioInfo01(sqldb);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (false);

		// No path returns from inside the loop, so the database is closed on every exit, early
		// breaks included.
		sqldb.close();
		return InfoList;
	}

	/*****************************************{
	 * 書籍情報の取得
	 * @param  String file Epub書籍ファイル名
	 * @return String 作品v名
	 *****************************************/
	public String getEpubMetadata(String strFile) {

		// Stays null unless the container, unzip and parse steps all succeed.
		String strRet = null;

		// Globals are reset first, so a failed read leaves 0 and empty strings instead of the
		// previous book's values.
		mGL.setFixedFlg(0);	// 固定レイアウトフラグ
		mGL.setCreator(""); //著者名
		mGL.setPubDate(""); //出版日

		do {	// 1度だけ実行
			byte[] byteOfContent;
			if (strFile == null)
				break;

			if (mEpubUtil.getContainerInfo(strFile) != true){
				break;};

			// ePubパス情報から書籍情報の取得
			if (mGL.getEPubDir() == null){
				mEpubUtil.setZipName( strFile);
			}else{
				mEpubUtil.setZipName( mGL.getEPubDir() + '/' + strFile);
			}
			mEpubUtil.setEntryName(mGL.getContentOPF());

			try {
				byteOfContent = mEpubUtil.unzipOnMemory(3);
				if (byteOfContent == null) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// 書籍情報の取得
			Item_EpubMetaData EpubMetaData = null;
			try {
				InputStream inputStream;

				inputStream = new ByteArrayInputStream(byteOfContent);
				// The parser is built with a null object here; the result is taken from
				// getEpubMetaData after parsing.
				XmlAnalyzeOpfMetaData pase = new XmlAnalyzeOpfMetaData(EpubMetaData);
				pase.parse(inputStream);
				EpubMetaData = pase.getEpubMetaData();;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// メタ情報から書籍名を設定
			strRet = EpubMetaData.getTitle();
			mGL.setCreator(EpubMetaData.getCreator()); //著者名
			mGL.setPubDate(EpubMetaData.getPubDate()); //出版日
			mGL.setFixedFlg(EpubMetaData.getFixedFlg());

		} while (false);

		return strRet;
	}


	/*****************************************{
	 * 書籍情報の取得((非同期取得用)
	 * グローバル領域を使わず、渡されたメタデータに情報を保持したまま再取得
	 * @param  String epubFile    	  Epub書籍ファイル名
	 * @param  Item_EpubMetaData param
	 * @return Item_EpubMetaData メタデータ
	 *****************************************/
	private Item_EpubMetaData getEpubMetadata(String epubFile, Item_EpubMetaData param) {

		// Works on the passed object instead of the globals, and returns null on any failure.
		Item_EpubMetaData strRet = null;

		if (param == null) {
			param = new Item_EpubMetaData();
		}
		param.setFixedFlg(0);	// 固定レイアウトフラグ
		param.setCreator(""); //著者名

		do {	// 1度だけ実行
			byte[] byteOfContent;
			if (epubFile == null)
				break;

			// Returns param itself with the OPF path and root filled in, or null when the
			// container cannot be read.
			param = getContainerInfo(epubFile, param);
			if (param == null) {
				break;
			}

			// ePubパス情報から書籍情報の取得
			mEpubUtil.setZipName(epubFile);
			mEpubUtil.setEntryName(param.getContentOPF());

			try {
				byteOfContent = mEpubUtil.unzipOnMemory(3);
				if (byteOfContent == null) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// 書籍情報の取得
			try {
				InputStream inputStream;

				inputStream = new ByteArrayInputStream(byteOfContent);
				// The parser is given param, and its getEpubMetaData result becomes the return
				// value.
				XmlAnalyzeOpfMetaData pase = new XmlAnalyzeOpfMetaData(param);
				pase.parse(inputStream);
				strRet = pase.getEpubMetaData();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		} while (false);

		return strRet;
	}

	/*****************************************{
	 * コンテナ情報の取得(非同期取得用)
	 * グローバル領域を使わず、渡されたメタデータに情報を保持したまま再取得
	 * @param  String epubFile     書籍ファイル名
	 * @param  Item_EpubMetaData param メタデータ
	 * @return Item_EpubMetaData   そのまま返す
	 *****************************************/
	private Item_EpubMetaData getContainerInfo(String epubFile, Item_EpubMetaData param) {

		XmlGetContainerInfo getContainer = new XmlGetContainerInfo();
		String strContentOPF = new String();
		String[] strTemp;
		Item_EpubMetaData RetInfo = null;

		if (param == null) {
			param = new Item_EpubMetaData();
		}

		// META-INF/container.xml is the fixed EPUB entry point that names the OPF package file.
		mEpubUtil.setZipName(epubFile);
		mEpubUtil.setEntryName("META-INF/container.xml");

		byte[] ContentData;
		try {
			// Any unzip exception or a null result returns null, which callers treat as failure.
			ContentData = mEpubUtil.unzipOnMemory(3);
		} catch (ZipException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}

		if (ContentData == null) return null;

		// コンテナ情報からコンテンツ情報のパスを取得
		try {
			InputStream in = new ByteArrayInputStream(ContentData);
			getContainer.parse(in);
			strContentOPF = getContainer.getContentFile();
			in.close();
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		// The last "/" segment is the OPF file name; quoting makes its dots literal and "$"
		// anchors it to the end, and an OPF at archive root such as "content.opf" gives an empty
		// root.
		strTemp = strContentOPF.split("/");
		Pattern p = Pattern.compile(Pattern.quote(strTemp[(strTemp.length-1)].toString()) + "$");
		Matcher m = p.matcher(strContentOPF);
		// The root is the OPF path with its file name removed, e.g. "OEBPS/content.opf" gives
		// "OEBPS/".
		param.setContentRoot(m.replaceAll(""));
		param.setContentOPF(strContentOPF);

		RetInfo = param;

		return RetInfo;
	}


	/*****************************************
	 * 目次情報の取得
	 * @param: epub本体
	 * @return: list<Item_Cotents> 目次
	 *****************************************/
	public ArrayList<Item_Contents> makeTocList_OPF2(String ePubFile) {

		ArrayList<Item_Contents> ListItems;

		Item_EpubMetaData EpubMetaData = new Item_EpubMetaData();
		ListItems = new ArrayList<Item_Contents>();

		String strNcx = null;

		// Cleared up front, and this path never sets landmarks again, so they remain null after
		// the call.
		mEGL.setLandmarks(null);

		do { // 1度だけ実行
			byte[] byteOfContent;

			// ePubパス情報から書籍情報の取得
			EpubMetaData = getEpubMetadata(ePubFile, EpubMetaData);
			if (EpubMetaData == null)
				break;

			mEGL.setEpubMetaData(EpubMetaData);

			// Reads the OPF a second time, now for spine and manifest rather than metadata.
			mEpubUtil.setZipName( ePubFile);
			mEpubUtil.setEntryName(EpubMetaData.getContentOPF());

			try {
				byteOfContent = mEpubUtil.unzipOnMemory(3);
				if (byteOfContent == null) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// 目次情報の取得
			try {
				InputStream in = new ByteArrayInputStream(byteOfContent);
				// The spine pass fills the list and reports the NCX name; its errors are only
				// logged, so the manifest pass still runs on whatever list is held.
				XmlAnalyzeOpfSpine pase = new XmlAnalyzeOpfSpine(ListItems);
				pase.parse(in);
				ListItems	= pase.getItemContents();
				strNcx = pase.getNcxFile();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// A null list from the spine parser makes the method return null.
			if (ListItems == null) break;

			try {
				InputStream in = new ByteArrayInputStream(byteOfContent);
				// The same OPF bytes are parsed again through a fresh stream; the manifest parser
				// receives the spine list, and its result replaces it.
				XmlAnalyzeOpfManifest pase = new XmlAnalyzeOpfManifest(ListItems);
				pase.parse(in);
				ListItems	= pase.getItemContents();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// Without an NCX name only the item list is published; mEGL's TOC is left untouched
			// and the item list is returned.
			if (strNcx == null) {
				mEGL.setItemContents(ListItems);
				break;
			}

			// TOC defaults to the item list, so each failure below still leaves that list as the
			// TOC.
			mEGL.setItemContents(ListItems);
			mEGL.setTOC(ListItems);

			// 目次情報の割り当て
			try {
				byte[] ContentNcx;
				// The NCX name is prefixed with the content root, e.g. "OEBPS/" + "toc.ncx" gives
				// "OEBPS/toc.ncx".
				mEpubUtil.setEntryName(EpubMetaData.getContentRoot() + strNcx);

				try {
					ContentNcx = mEpubUtil.unzipOnMemory(3);
					if (ContentNcx == null) {
						mEGL.setItemContents(ListItems);
						// Returns early, but the result is still the default TOC set above.
						return mEGL.getTOC();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEGL.setItemContents(ListItems);
					return mEGL.getTOC();
				}

				InputStream WorkIn = new ByteArrayInputStream(ContentNcx);
				ArrayList<Item_Contents> Items = new ArrayList<>();
				XmlAnalyzeTocEpub2 pase = new XmlAnalyzeTocEpub2(ListItems);
				pase.parse(WorkIn);
				Items = pase.getItemContents();

				// An empty NCX result falls back to the item list.
				if (Items.size() > 0) {
					mEGL.setTOC(Items);
				}else{
					mEGL.setTOC(ListItems);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mEGL.setTOC(ListItems);
			} catch (IOException e) {
				e.printStackTrace();
				mEGL.setTOC(ListItems);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mEGL.setTOC(ListItems);
			}

			mEGL.setItemContents(ListItems);
			// Returns whichever TOC ended up in mEGL: the NCX entries or the fallback.
			ListItems = mEGL.getTOC();

		} while (false);

		return (ListItems);

	}

	/*****************************************
	 * 目次情報の取得　EPUB3用
	 * @param: epub本体
	 * @return: list<Item_Cotents> 目次
	 *****************************************/
	public ArrayList<Item_Contents> makeTocList_OCF3(String ePubFile) {

		ArrayList<Item_Contents> ListItems;

		Item_EpubMetaData EpubMetaData = new Item_EpubMetaData();
		ListItems = new ArrayList<>();

		String strNcx = null;

		// Reset so a book whose nav document yields no landmarks does not keep the previous
		// book's.
		mEGL.setLandmarks(null);

		do { // 1度だけ実行
			byte[] byteOfContent;

			// ePubパス情報から書籍情報の取得
			EpubMetaData = getEpubMetadata(ePubFile, EpubMetaData);
			if (EpubMetaData == null)
				break;
			mEGL.setEpubMetaData(EpubMetaData);

			mEpubUtil.setZipName( ePubFile);
			mEpubUtil.setEntryName(EpubMetaData.getContentOPF());

			try {
				byteOfContent = mEpubUtil.unzipOnMemory(3);
				if (byteOfContent == null) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// 目次情報の取得
			try {
				InputStream in = new ByteArrayInputStream(byteOfContent);
				XmlAnalyzeOpfSpine pase = new XmlAnalyzeOpfSpine(ListItems);

				pase.parse(in);
				ListItems	= pase.getItemContents();
				strNcx = pase.getNcxFile();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// Returns null when the spine parser gives no list.
			if (ListItems == null) {
				ListItems = null;
				break;
			}

			try {
				InputStream in = new ByteArrayInputStream(byteOfContent);
				XmlAnalyzeOpfManifest pase = new XmlAnalyzeOpfManifest(ListItems);
				pase.parse(in);
				ListItems	= pase.getItemContents();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// The file name reported by the spine pass is loaded below as the navigation XHTML.
			if (strNcx == null) {
				mEGL.setItemContents(ListItems);
				break;
			}

			mEGL.setItemContents(ListItems);
			mEGL.setTOC(ListItems);

			// 目次情報（navXHTML）の背展開
			mEpubUtil.setEntryName( EpubMetaData.getContentRoot() + strNcx);

			byte[] ContentNcx;

			try {
				ContentNcx = mEpubUtil.unzipOnMemory(3);
				if (ContentNcx == null) {
					mEGL.setItemContents(ListItems);
					return mEGL.getTOC();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mEGL.setItemContents(ListItems);
				return mEGL.getTOC();
			}

			// navXHTMLからtocを設定
			try {
				ArrayList<Item_Contents> Items = new ArrayList<>();
				InputStream WorkIn = new ByteArrayInputStream(ContentNcx);
				// The parser also receives the nav path built from mEGL.getCurrentDir() and the
				// nav file name.
				XmlAnalyzeTocEpub3 pase = new XmlAnalyzeTocEpub3(ListItems, mEGL.getCurrentDir() + "/"  + strNcx);
				pase.parse(WorkIn);
				Items = pase.getItemContents();

				if (Items.size() > 0) {
					mEGL.setTOC(Items);
				}else{
					// With no nav entries the item list itself becomes the TOC, and the list
					// number rises only when the part before "#" changes: for a.html#p1,
					// a.html#p2, b.html, items 1 and 2 get 0 and 1, and item 0 keeps its earlier
					// number. cont is the same object as ListItems, so these numbers also reach
					// the item contents published below.
					ArrayList<Item_Contents> cont = ListItems;
					String workFile = cont.get(0).getFile();
					String[] splitStr = workFile.split("[#]");
					String fileNm = splitStr[0];
					int col = 0;
					for(int i=1;i<cont.size(); i++){
						if(cont.get(i).getFile().split("[#]")[0].equals(fileNm)){
							cont.get(i).setListNo(col);
						}else{
							col++;
							cont.get(i).setListNo(col);
						}
						workFile = cont.get(i).getFile();
						splitStr = workFile.split("[#]");
						fileNm = splitStr[0];
					}

					mEGL.setTOC(cont);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}


			// navXHTMLからランドマークを取得
			try {
				// The same nav bytes are parsed a second time for landmarks; a null result, an
				// empty result or a failure stores null.
				ArrayList<Item_Contents> Items = new ArrayList<>();
				InputStream WorkIn = new ByteArrayInputStream(ContentNcx);
				XmlAnalyzeLandmarksEpub3 pase = new XmlAnalyzeLandmarksEpub3(ListItems, mEGL.getCurrentDir() + "/" + strNcx);
				pase.parse(WorkIn);
				Items = pase.getLandmarks();

				if (Items == null) {
					mEGL.setLandmarks(null);
				}else if (Items.size() > 0) {
					mEGL.setLandmarks(Items);
				}else{
					mEGL.setLandmarks(null);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mEGL.setLandmarks(null);
			} catch (IOException e) {
				e.printStackTrace();
				mEGL.setLandmarks(null);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mEGL.setLandmarks(null);
			}

			mEGL.setItemContents(ListItems);
			// Returns whichever TOC ended up in mEGL.
			ListItems = mEGL.getTOC();

		} while (false);

		return (ListItems);

	}


	/*****************************************
	 * 現在表示中の目次位置を取得
	 * @param fileName
	 * @return int　目次番号
	 *****************************************/
	public int getTocListItem(String fileName) {

		// Stays -1 when there is no TOC or the file name is null or empty.
		int position = -1;

		ArrayList<Item_Contents> Items = mEGL.getTOC();
		String[] strTemp;

		int icnt;



		try{
			do{
				// 戻し位置の取得
				if(Items == null){
					break;
				}else if(fileName == null){
					break;
				}
				if(fileName.equals("")){
					break;
				}

				// Once searching starts, 1 is the result when nothing matches.
				position = 1;
				strTemp = fileName.split("#");

				for (icnt = 0; icnt< Items.size(); icnt++) {

					Item_Contents cont = Items.get(icnt);
					String pageName = cont.getFile();

					String[] PageSplit = pageName.split("#");
					// Only the part before "#" is compared, and the result is one-based: with TOC
					// [a.html, b.html#x], "b.html#y" gives 2.
					if (strTemp[0].equals(PageSplit[0].toString())) {
						// 指定したファイルと同一ファイルから状態を作成
						position = icnt+1;
						break;
					}
				}

			}while(false);

		}catch(Exception cmEx){
		}

		return position;
	}



	/***************************************************
	 * イメージだけのデータのpageを作成(webエンジンで開けるように)
	 * @param File
	 * @return
	 ***************************************************/
	public void makeImagePage(String file, String epubFile, String zipEntryFile, String ext, boolean scroll){

		// 表示用に読み込むファイルの名前。この後作成するファイル
		String loadFile = file+"_himawari.html";

		// Both fragments stay empty when ext is neither an image type nor svg, so a page is still
		// written, with no image and no viewport.
		String imageUrl = "";
		String viewportStr = "";

		if(!(ext==null)){

			// Matching is case-sensitive, so "JPG" falls through to the page without an image.
			if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){

				// The last path segment is the image name used in the page, e.g. "/a/b/img.jpg"
				// gives "img.jpg". The page is written beside the image, so "./img.jpg" resolves.
				String[] pathSplit = file.split("[/]");
				String decompFileNm = "";
				// Zero segments happen only for an empty or all-slash path; the whole string is
				// then used.
				if(pathSplit.length==0){
					decompFileNm = file;
				}else{
					decompFileNm = pathSplit[pathSplit.length-1];
				}

				// file:/から始まっていたら落とす
				Pattern p;
				Matcher m;

				// epubから展開ファイルを取得する場合

				if(FileUtil.ChkFile(file)){
					// named file exist

				}else{
					p = Pattern.compile("file:///");
					m = p.matcher(file);
					String checkFile = m.replaceAll("");
					ZipUtil extractZip = new ZipUtil(epubFile, zipEntryFile);

					// A missing zip entry ends the method without writing a page.
					if(!extractZip.exists()) return;

					// 展開するファイルパスを調整する、ディレクトリ名は抽出する
					p = Pattern.compile(Pattern.quote(decompFileNm) + "$");
					m = p.matcher(checkFile);
					String decompDir = m.replaceAll("");

					try{

						// ファイルが存在しないか、解凍からのファイル名が違うときに取り直す
						if(!FileUtil.ChkFile(checkFile)){
							extractZip.unzip(decompDir, decompFileNm);
						}else{
							File decompFl = new File(checkFile);
							if(decompFl.length() != extractZip.length()){
								extractZip.unzip(decompDir, decompFileNm);
							}
						}

					}catch(Exception e){

					}

				}

				// 画像サイズ調整のため、画像として読み込んで縦横のサイズを取得する
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				int imgHeight, imgWidth;

				//画像のサイズを取得するだけでbitmapに読み込まず
				bfOptions.inJustDecodeBounds = true;
				try{
					File inpFile = new File(file);
					FileInputStream imgIn = new FileInputStream(inpFile);
					BitmapFactory.decodeStream(imgIn, null, bfOptions);
					imgIn.close();
					imgHeight = bfOptions.outHeight;
					imgWidth = bfOptions.outWidth;
				}catch(Exception e){
					// 画像が読みこみ出来なかったので処理終了
					return;
				}

				// 画像部分をhtml上に出す
				viewportStr = "<meta name=\"viewport\" content=\"width="+imgWidth+"px, height="+imgHeight+"px, target-densitydpi=device-dpi \" />";
				// The name is HTML-encoded so quotes or & in it cannot break the attribute.
				imageUrl="<img src=\"./"+TextUtils.htmlEncode(decompFileNm)+"\" width=\""+imgWidth+"px\" height=\""+imgHeight+"px\" style=\"max-width:100%;\" />";
			}else if(ext.equals("svg")){

				// イメージファイル名を取得
				String[] pathSplit = file.split("[/]");
				String decompFileNm = "";
				if(pathSplit.length==0){
					decompFileNm = file;
				}else{
					decompFileNm = pathSplit[pathSplit.length-1];
				}
				FileInputStream fileIn = null;

				try{
					File fl = new File(file);
					fileIn = new FileInputStream(fl);
					XmlAnalyzeSVGImage xmlParse = new XmlAnalyzeSVGImage();
					xmlParse.parse(fileIn);
					// Width and height are used as the parser reports them, without adding "px".
					String svgWidth = TextUtils.htmlEncode(String.valueOf(xmlParse.mWidth));
					String svgHeight = TextUtils.htmlEncode(String.valueOf(xmlParse.mHeight));
					viewportStr = "<meta name=\"viewport\" content=\"width="+svgWidth+", height="+svgHeight+", target-densitydpi=device-dpi \" />";
					imageUrl = "<img src=\"./" + TextUtils.htmlEncode(decompFileNm)+ "\" width=\""+svgWidth+"\" height=\""+svgHeight+"\" style=\"max-width:100%;\" />";

					fileIn.close();
				}catch(FileNotFoundException fnfe){
					// A missing SVG returns without writing a page; read and parse errors close
					// the stream first, then return.
					return;
				}catch(IOException ie){
					FileUtil.closeQuietly(fileIn);
					return;
				}catch(XmlPullParserException xpex){
					FileUtil.closeQuietly(fileIn);
					return;
				}
			}

		}else{
			// 拡張子が無い場合はページを作成しない
			return;
		}

		String JS = "";
		// A second script is added only when mGL names one.
		if(mGL.getSubJSFile()!=null){
			JS += "\n<script charset=\"UTF-8\" type=\"text/javascript\" src=\"file:///android_asset/"+mGL.getSubJSFile()+"\"></script>";
		}

		String strBody="";
		// The page loads the main script from the app assets, then the optional one, then the
		// image markup in the body.
		strBody =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xml=\"http://www.w3.org/XML/1998/namespace\" xmlns:epub=\"http://wwww.idpf.org/2007/ops\" xml:lang=\"ja\">" +
				"<head>" + viewportStr + "<meta name=\"analyze\" version=\"" + 40 + "\"  />" +
				"<script charset=\"utf-8\" type=\"text/javascript\" src=\"file:///android_asset/"+mGL.getJSFile()+"\"></script>\n"+JS+
				"</head><body>\n"+imageUrl+"\n</body></html>";

		// 変換したデータを保存

		try {
			// Write failures are ignored, so callers get no sign that the page is missing.
			File fl = new File(loadFile);
			FileOutputStream fos = new FileOutputStream(fl);
			fos.write(strBody.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException ex) {
		} catch (IOException e) {
		}

		return;
	}


	/****************************************************
	 * イメージのみを表示するhtmlはJavascript解析をしない
	 * @param htmlFile
	 * @return true ... 既にJavascript解析をしている
	 *			false ... まだ前面開析
	 ***************************************************/
	public boolean checkImagePage(String htmlFile){
		// Debug mode always returns false, so every page is treated as not yet analyzed.
		if(mEpubUtil.mDebugMode)return false;

		// htmlファイルを開いて、簡単なチェックをするだけ
		File inpFile = new File(htmlFile);
		FileInputStream fileIn = null;
		XmlAnalyzeSVGImageHtml xmlParse = new XmlAnalyzeSVGImageHtml();
		try{
			fileIn = new FileInputStream(inpFile);
			xmlParse.parse(fileIn);
			fileIn.close();
		}catch(FileNotFoundException fnfe){
			// Any open, read or parse failure returns true, which the method's contract equates
			// with "already analyzed", so such a page is not analyzed.
			return true;
		}catch(IOException ie){
			FileUtil.closeQuietly(fileIn);
			return true;
		}catch(XmlPullParserException xpex){
			FileUtil.closeQuietly(fileIn);
			return true;
		}
		// Otherwise the flag the parser set while reading the page decides the result.
		return xmlParse.mAnalayze;
	}

}
