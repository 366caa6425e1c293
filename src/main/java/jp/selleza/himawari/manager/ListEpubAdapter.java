/*
 * Fills each row of a book list with a title, a creator line and a cover picture. The title falls
 * back to the file name, and the creator line is a string resource followed by the creator. The
 * cover is looked up in a cache folder built from ComGlobal's root and cache directory, first as
 * "<prefix>.jpg" and then as "<prefix>_d.jpg". When neither file exists, the row's image view,
 * title view and item go into ListGlobal's cover list, and a message goes to the handler passed to
 * the constructor. The fields mTitle, mCreator, mEpub and mSBitmap are overwritten on every
 * getView call, so they only describe the row built last.
 */
package jp.selleza.himawari.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.ComUtil;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.himawari.R;
import jp.selleza.himawari.global.ListGlobal;

/*****************************************************************************/
/** 【クラスの説明】
 * ・リスト画面(ListFlagment)で本の情報とカバーの表示処理で使用。
 */
/*****************************************************************************/
public class ListEpubAdapter extends ArrayAdapter<ItemEpubList> {

	private LayoutInflater	mInflater;						// for XML Layout
	private Context 		mContext;
	/**
	 * Gets a message only from rows that have neither a cached cover nor a cached placeholder
	 * image.
	 */
	private Handler			mHandler;

	/**変数宣言*/
	private TextView		mTitle;
	private TextView		mCreator;
	private ItemEpubList 	mEpub;
	private ComGlobal		mGL;
	private ListGlobal		mLGL;

	/**
	 * Set to null at the start of each cover step and then to the bitmap decoded for that row, so
	 * it stays null when decoding fails.
	 */
	private Bitmap			mSBitmap;						// Pict  local

	/*****************************************************************************/
	/** 【本処理の説明】
	 *   プログラム引数の定義
	 *    第1引数:  Context	反映先のUIが在籍する親
	 *    第2引数:  Handler	ハンドラ
	 *    第3引数:  ResourceId
	 *    第4引数:  Array	データ格納先
	 */
	/*****************************************************************************/
	public ListEpubAdapter(Context context, Handler handler, int ResourceId, List<ItemEpubList> objects)
	{
	    super(context, ResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGL = ComGlobal.getInstance();
		mLGL = ListGlobal.getInstance();
		mContext = context;
		mHandler = handler;
	}

	
	/*****************************************************************************/
	/** 【本処理の説明】
	 *   プログラム引数の定義
	 *    第1引数:  pos			表示したいListView上位置
	 *    第2引数:  convertView	表示したいView
	 *    第3引数:  parent		
	 */
	/*****************************************************************************/
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		final View view;
		// A recycled row still shows the previous book's image and overlay title, so every cover
		// branch below clears the image and sets the overlay's visibility again.
		if (convertView == null)
		{
		    /*レイアウトを読み込む*/
			view = mInflater.inflate(R.layout.site_row, null);
		} else {
			view = convertView;
		}
		mEpub = getItem(pos);

		/*指定されたViewIDの設定*/
		if (mEpub != null)
		{
			/*初期処理(タイトル、クリエイター、イメージ、カバー用本のタイトル)*/
			mTitle = (TextView)view.findViewById(R.id.text_sitename);
			mCreator = (TextView)view.findViewById(R.id.text_creator);
			ImageView	mImage = (ImageView) view.findViewById(R.id.image_site);
			TextView	mBookDummyTitle = (TextView) view.findViewById(R.id.text_dummy_bookname);

			/*タイトルテキスト*/
			if (mEpub.getTitle() != null)
			{	/*Titleあり*/
				String title;
			    // An empty title counts as missing: a book with title "" and file name "a.epub"
			    // shows "a.epub".
			    if (!mEpub.getTitle().equals(""))	title = mEpub.getTitle().toString();
			    else								title = mEpub.getFName().toString();
			    mTitle.setText(title);
			} else {	/*Title無し*/
				String title = mEpub.getFName().toString();
				mTitle.setText(title);
			}

			/*作者*/
			if (mEpub.getCreator() != null)
			{	/*Creatorあり*/
				String creator = mEpub.getCreator().toString();
				// The creator line is the resource text with the creator appended. With no
				// creator, only the resource text is shown, so the label never keeps a recycled
				// row's old creator.
				mCreator.setText(mContext.getText(R.string.ListEpubAdapter_0001)+creator);
			} else {	/*Creatorなし*/
				mCreator.setText(mContext.getText(R.string.ListEpubAdapter_0001));
			}
			
			/*ImageViewにタグ設定*/
			mImage.setTag(mEpub.getFName());

			/*カバーファイル名の生成*/
			String filePreffix;				//Filenameの拡張子を取り除いた文字列を格納
			String fileName;				//フルパスを含むファイル名を格納

			Uri		image = null;			//Image格納
			Uri		dummyImage = null;		//ダミー画像格納

			/*キャッシュディレクトリ内のカバーファイル名を生成*/
			StringBuilder strings = new StringBuilder();

			// Without a file name, both URIs stay null, and the row falls through to the branch
			// that queues a request for a placeholder.
			if (mEpub.getFName() != null) {
				/*表示するカバーイメージの取得(1回目)*/
				filePreffix = FileUtil.getPreffix(mEpub.getFName());
				// The cover path is root + cache directory + "/" + the prefix FileUtil.getPreffix
				// returns + ".jpg". For example, root "R", cache "C" and prefix "book" give
				// "RC/book.jpg".
				strings.append(mGL.getRootDir());
				strings.append(mGL.getRssCacheDir());
				strings.append("/");
				strings.append(filePreffix);
				strings.append(".jpg");
				fileName = strings.toString();

				/*カバーファイル存在する?*/
				File f = new File(fileName);
				if (f.exists() == true) {
					// Only files under 100000 bytes are used. A larger file is deleted and both
					// URIs stay null, so this same call queues a placeholder request for the row.
					if (f.length() < 100000) {			//ファイルサイズ判定 & 有効画像用アクセス日付更新要否
						image = Uri.fromFile(f);		//URI設定
						//有効画像用アクセス日付更新要否判定(最終更新日から日付が変わっていれば更新)
						String nowDate = ComUtil.SysDate();
						// The file's last-modified time is formatted in this pattern and compared
						// with ComUtil.SysDate by DifferenceDay. When the difference is positive,
						// the time is moved to now, so a cover in use is marked as touched at most
						// once per day difference.
						DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd (E) HH:mm:ss z");
						Date date = new Date(f.lastModified());
						if (ComUtil.DifferenceDay(dateFormat.format(date), nowDate) > 0)	f.setLastModified(System.currentTimeMillis());	//更新
					} else { 							//サイズ超過のキャッシュは削除
						f.delete();
					}
				} else {								//無い場合はダミー画像のパスを生成してキャッシュディレクトリに在るかを判定
					// A new builder is needed because the first one already holds the ".jpg" name.
					strings = new StringBuilder();
					strings.append(mGL.getRootDir());
					strings.append(mGL.getRssCacheDir());
					strings.append("/");
					strings.append(filePreffix);
					strings.append("_d.jpg");
					fileName = strings.toString();
					f = new File(fileName);
					// If the placeholder is also absent, both URIs stay null and the last branch
					// below runs.
					if (f.exists() == true) {			//ダミー画像はあるので画像を設定
						dummyImage = Uri.fromFile(f);	//URI設定
					}
				}
			}

			/*カバー画面イメージの設定*/
			ContentResolver conReslv = mContext.getContentResolver();		//ContentResolveを用いて画像を読み込む
			mSBitmap = null;
			if (image != null) {	/*カバー画像有り*/
				try {
					// The overlay title is hidden and the image cleared before decoding, so if
					// getBitmap fails the view shows no recycled image.
					mBookDummyTitle.setVisibility(View.GONE);		//カバー画像がある場合は本のタイトルを表示しない
					mImage.setImageBitmap(null);
					// Decodes the whole file through the content resolver. Any exception is
					// printed and leaves the image cleared, with mSBitmap still null.
					mSBitmap = MediaStore.Images.Media.getBitmap(conReslv, image);
					mImage.setImageBitmap(mSBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dummyImage != null) {	/*カバーなし && ダミー画像有り*/
				//ダミー画像を表示し、本のタイトルも表示するようにする
				try {
					mBookDummyTitle.setVisibility(View.VISIBLE);	//カバ画像がダミーなら本のタイトルを表示
					// Copies the text already set on mTitle, so the overlay shows the same
					// title-or-file-name fallback.
					mBookDummyTitle.setText(mTitle.getText());		//本のタイトルを設定
					mImage.setImageBitmap(null);
					mSBitmap = MediaStore.Images.Media.getBitmap(conReslv, dummyImage);
					mImage.setImageBitmap(mSBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {							/*カバー画像もダミー画像も無い*/
				// Clears the image so a recycled row shows no other book's picture while the
				// request is pending.
				mImage.setImageBitmap(null);
				mBookDummyTitle.setVisibility(View.GONE);			//本のタイトルを表示しない
				//ダミー画像も無い場合はハンドラ側の処理でキャッシュにダミー画像を生成する
				ItemCoverList item = new ItemCoverList();
				item.setImageView(mImage);
				item.setBookTitleView(mBookDummyTitle);				//本のタイトルもカバー画像更新時に差し込むようにすることにする。
				item.setEpubList(mEpub);
				// The registered item holds this row's two views, so whatever handles the message
				// can place the image and title straight into them.
				mLGL.addCoverListItem(item);						//ダミー画像作成リストに登録
				// Only obj is set on the message; arg1, arg2 and what keep their defaults.
				Message msg = new Message();
				msg.obj = 10118;
				mHandler.sendMessage(msg);							//ダミー画像生成要求
			}
		}
		
		return(view);
	}

}
