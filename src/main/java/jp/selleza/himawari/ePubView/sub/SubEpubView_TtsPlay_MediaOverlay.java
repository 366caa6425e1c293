/*
 * Drives media-overlay read-aloud for one EPUB content item. init parses the item's SMIL file into
 * an ordered fragment list, gathers the distinct audio files that are not found under the current
 * directory, and starts a caching task for them; ready then swaps in the read-aloud controls. The
 * current fragment index is kept in the shared ViewGlobal TTS id, which start, end, fwd, rwd,
 * next, stop and setResume move, and which selects the element highlighted in the WebView through
 * JavaScript calls. Outcomes are reported as integer message codes posted to the shared Handler.
 */
package jp.selleza.himawari.ePubView.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.FileUtil;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActTtsConfigMediaOverlays;
import jp.selleza.himawari.ePubView.ExtEpubView;
import jp.selleza.himawari.ePubView.ItemTtsData;
import jp.selleza.himawari.ePubView.ParseGetTtsSmilXml;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the read-aloud callbacks for SMIL media overlays; every collaborator comes from the
 * interface item given to the constructor.
 */
public class SubEpubView_TtsPlay_MediaOverlay extends SubEpubView_TtsPlay_Base
{
	//--- Member
	private Activity mAct;
	private UtilDatabase mDb;
	private ExtEpubView webView;
	private Handler mHandler;
	/**
	 * Content item being read; its SMIL path, file name and spread flag are used below.
	 */
	private Item_Contents mCurrentItem;
	
	//--- Layout
	private LinearLayout mControlLayout;
	private LinearLayout mControlDummyLayout;
	private ImageView mTTSPlayButtonLabel;
	private TextView mTTSInfoText;
	private LinearLayout mTTSControlLayout;
	
	//--- Member
	private ArrayList<ItemTtsData> mListSmile;
	/**
	 * Distinct audio sources from the SMIL list. After init it holds only canonical, URL-decoded
	 * paths of files missing under the current directory, and this list is handed to the caching
	 * task.
	 */
	private ArrayList<String> mAudioSrc;
	/**
	 * Directory of the SMIL file with a trailing slash; audio sources are resolved against it, and
	 * it is passed to each playback task.
	 */
	private String mSmileFilePath;
	/**
	 * CSS class added to and removed from the current fragment's element.
	 */
	private String mTTSHighLightCSS;
	
	/**
	 * Fragment count shown as the denominator of the position text.
	 */
	private int mTTSSize;
	/**
	 * Element id of the current fragment, taken from the part after the last '#' of its SMIL id.
	 */
	private String mTTSIdName;
	/**
	 * Element id of a neighbouring fragment, passed to the scroll-mode page functions.
	 */
	private String mTTSDecIdName;
	private String mTTSNextIdName;
	
	//--- Async
	private TaskTtsCacheAudio mTaskTtsCacheAudio;
	/**
	 * Running playback task, or null when nothing plays; every stopping path cancels it and clears
	 * the reference.
	 */
	private TaskTtsMediaOverlayAudio_Base mTaskTtsPlayAudio;
	
	//--- instance
	protected ComGlobal mGL = ComGlobal.getInstance();
	protected ViewGlobal mVGL = ViewGlobal.getInstance();

	//--- Thread Lock
	private Object objLock;
	
	//****************************************************************
	// constructer
	//****************************************************************
	public SubEpubView_TtsPlay_MediaOverlay(SubEpubView_TtsPlay_IF ifItem)
	{
		super(ifItem);
		
		// One lock object shared with each playback task that start creates.
		objLock = new Object();

		this.mAct = ifItem.mAct;
		this.mDb = ifItem.mDb;
		this.webView = ifItem.mWebView;
		this.mHandler = ifItem.mHandler;
		this.mCurrentItem = ifItem.mCurrentItem;
		this.mControlLayout = ifItem.mControlLayout;
		this.mControlDummyLayout = ifItem.mControlDummyLayout;
		this.mTTSPlayButtonLabel = ifItem.mTTSPlayButtonLabel;
		this.mTTSInfoText = ifItem.mTTSInfoText;
		this.mTTSControlLayout = ifItem.mTTSControlLayout;
		
		ifItem.mTTSHelpButton.setVisibility(View.VISIBLE);
		
		this.mAudioSrc = new ArrayList<String>();
		
		this.mSmileFilePath = "";
		this.mTTSIdName = "";
		this.mTTSDecIdName = "";
		
		// Class name comes from the global view settings, so highlight and clear always use the
		// same class.
		mTTSHighLightCSS = mVGL.getTTSActiveClassName();
	}

	@Override
	public void init()
	{
		SQLiteDatabase db;
		
		db = mDb.getWritableDatabase();
		DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS_MO1);
		config.setId(ComHimawari.PARAM_ID_TTS_MO1);
		
		//--- DB ⇒ Golobal
		mVGL.updateTTSConfig(config);
		// Playback starts from the first fragment each time an item is initialised.
		mVGL.setTTSId(0);
		
		// --- smileファイル読み込み
		String smileFile = mVGL.getCurrentDir() + mCurrentItem.getSmileSrc();

		File file;
		// When the SMIL file is absent, init stops here: no message is posted, no task starts and
		// mListSmile stays null.
		if(FileUtil.ChkFile(smileFile))
		{
			ParseGetTtsSmilXml xmlParse = new ParseGetTtsSmilXml();

			file = new File(smileFile);

			FileInputStream is = null;
			try
			{
				is = new FileInputStream(file);
				// Read and parse errors are swallowed; failure is detected only by mListSmile
				// still being null afterwards.
				xmlParse.parse(is);
				mListSmile = xmlParse.getListSmile();
			}
			catch (IOException e)
			{
			}
			catch (XmlPullParserException e)
			{
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			// A missing fragment list posts message 10513 and returns before any audio work.
			if (mListSmile == null)
			{
				Message msg = new Message();
				msg.obj = 10513;
				mHandler.sendMessage(msg);
				
				return;
			}

			// For a SMIL at /book/OEBPS/smil/ch1.smil this gives /book/OEBPS/smil/.
			mSmileFilePath = file.getParent() + "/";
			// If the file could not be opened or parsed, mListSmile stays null and the item
			// has already fallen back to TTS via message 10513 above.
			mTTSSize = mListSmile.size();
			
			// --- audioリスト成形（重複排除）
			boolean insertFlg = true;
			boolean ttsFailbackFlg = false;
			String audioFile = new String();
			
			// Keeps each audio source once, in first-seen order, using a linear search; sources
			// a.mp3, a.mp3, b.mp3 give [a.mp3, b.mp3]. A fragment with an empty source ends the
			// loop and selects the fallback instead.
			for (int i = 0; i < mListSmile.size(); i++)
			{
				insertFlg = true;
				
				if(mListSmile.get(i).getMoAudioSrc().equals(""))
				{
					//--- 音声ファイルがないのでTTSにフェイルバック
					ttsFailbackFlg = true;
					break;
				}
				
				for (int j = 0; j < mAudioSrc.size(); j++)
				{
					if (mAudioSrc.get(j).equals(mListSmile.get(i).getMoAudioSrc()))
					{
						insertFlg = false;
					}
				}
				if (insertFlg == true)
				{
					audioFile = mListSmile.get(i).getMoAudioSrc();
					mAudioSrc.add(audioFile);
					audioFile = new String();
				}
			}
			
			// Any fragment without audio posts the same 10513 message as a parse failure.
			if(ttsFailbackFlg)
			{
				Message msg = new Message();
				msg.obj = 10513;
				mHandler.sendMessage(msg);
				
				return;
			}
			
			// --- audioキャッシュ(カレントディレクトリ基準で存在するものは除外、それ以外は絶対パスに変換)
			File fl;
			String fileName;
			// Walks backwards so that remove(i) cannot shift entries that have not been visited
			// yet.
			for (int i = mAudioSrc.size() - 1; i >= 0; i--)
			{
				fl = new File(mSmileFilePath + mAudioSrc.get(i));
				
				try 
				{
					fileName = fl.getCanonicalPath();
					// Plus signs are turned into %2B first so URLDecoder keeps them literal while
					// still decoding real escapes; a+b%20c.mp3 becomes a+b c.mp3.
					fileName = URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8");
				} 
				catch (IOException e)
				{
					// If canonicalisation fails, the entry is left as the original relative
					// source.
					continue;
				}
				
				// Existence is tested against the current directory plus the raw source, not the
				// SMIL-relative path. Found files need no caching and are dropped; the rest are
				// replaced by their absolute decoded path.
				if(FileUtil.ChkFile(mVGL.getCurrentDir() + mAudioSrc.get(i)))
				{
					mAudioSrc.remove(i);
				}
				else
				{	
					mAudioSrc.set(i, fileName);
				}
			}
			// With nothing left to cache, message 10512 is posted after 100 ms and no caching task
			// starts.
			if(mAudioSrc.size() <= 0)
			{
				Message msg = new Message();
				msg.obj = 10512;
				mHandler.sendMessageDelayed(msg, 100);
				return;
			}
			mTaskTtsCacheAudio = new TaskTtsCacheAudio(mAct, mAudioSrc, mHandler);
			mTaskTtsCacheAudio.execute();
		}
	}
	
	@Override
	public void ready()
	{
		// Caching has finished by the time ready runs, so the task reference is dropped.
		mTaskTtsCacheAudio = null;

		SQLiteDatabase db = mDb.getWritableDatabase();
		
		mVGL.setTTSId(0);
		
		//--- Controlいじる
		mTTSControlLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.GONE);

		Configuration dispconfig = mAct.getResources().getConfiguration();
		// Outside portrait the dummy control layout is shown; close hides it again under the same
		// test.
		if (dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT)
		{
			mControlDummyLayout.setVisibility(View.VISIBLE);
		}
		
		// setTtsInfo reads mListSmile, so ready needs init to have produced a list.
		setTtsInfo();

		// --- Help
		DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_H_VIEW_MO);

		// Only bit 0 of the stored parameter is tested. When it is 0, help page 9112 branch 1 is
		// requested through message 10114 and neither continue nor resume is checked.
		int configFlg = config.getParamInt() & 0x1;

		if (configFlg == 0)// Helpが表示済の場合はパス
		{
			mVGL.setHelpId(9112);
			mVGL.setHelpBranch(1);
			Message msg = new Message();
			msg.obj = 10114;
			mHandler.sendMessage(msg);
		}
		else
		{
			// A continuing session posts 10515; otherwise a saved position above 0 for this same
			// file posts 10510.
			if (mVGL.getTTSContinue())
			{
				Message msg1 = new Message();
				Message msg = new Message();
				msg.obj = 10515;
				mHandler.sendMessage(msg);
			}
			else if((mVGL.getTTSSaveDoc().equals(mCurrentItem.getFile()) == true) && (mVGL.getTTSSaveId() > 0))
			{
				Message msg = new Message();
				msg.obj = 10510;
				mHandler.sendMessage(msg);
				
			}
		}
	}
	
	@Override
	public void update()
	{
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS_MO1);
		config.setId(ComHimawari.PARAM_ID_TTS_MO1);
		
		//--- DB ⇒ Golobal
		mVGL.updateTTSConfig(config);
	}
	
	@Override
	public void resume()
	{
		String localePlay = mAct.getString(R.string.ActEpubView_7101);
		String localeYES = mAct.getString(R.string.Com_0001);
		String localeNO = mAct.getString(R.string.Com_0002);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
		alert.setTitle(R.string.app_name);
		// The Yes button restores the saved position through setResume; No sets the saved id to
		// -1, which fails the greater-than-zero test in ready.
		alert.setMessage(localePlay);
		alert.setPositiveButton(localeYES, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setResume();
			}
		});
		alert.setNegativeButton(localeNO, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mVGL.setTTSSaveId(-1);
			}
		});

		alert.show();
	}
	
	@Override
	public void err()
	{
		// Marks playback stopped and cancels any running task, leaving the current index where it
		// is.
		mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
		mVGL.setTTSPlayFlg(false);
		
		if(mTaskTtsPlayAudio != null)
		{
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
	}
	
	@Override
	public void start()
	{
		// Does nothing when the index is past the end; requires a non-null fragment list.
		if (mVGL.getTTSId() < mListSmile.size())
		{
			ItemTtsData Ttsitem = mListSmile.get(mVGL.getTTSId());
			setTtsIdNames();
			setHighLight();
			setTtsInfo();
			
			mVGL.setTTSPlayFlg(true);
			mVGL.setTTSContinue(true);
			
			ArrayList<ItemTtsData> ttsList = new ArrayList<ItemTtsData>();
			// Collects consecutive fragments from the current index that share its speak number;
			// numbers 3,3,3,4 starting at index 0 give the first three items, played by one task.
			int oldSpeakNo = Ttsitem.getSpeakNo();
			for(int i=mVGL.getTTSId(); i<mListSmile.size(); i++)
			{
				ItemTtsData item = mListSmile.get(i);
				
				if(item.getSpeakNo() != oldSpeakNo)
				{
					break;
				}
				
				ttsList.add(item);
			}
			
			// The global playback flag picks the task class; both receive the lock, SMIL
			// directory, handler and fragment group.
			if(mGL.getFuncMediaPlayback() == true)
			{
				mTaskTtsPlayAudio = new TaskTtsMediaOverlayAudioPlayBack(mAct, mHandler, objLock, mSmileFilePath, ttsList);
			}
			else
			{
				mTaskTtsPlayAudio = new TaskTtsMediaOverlayAudio(mAct, mHandler, objLock, mSmileFilePath, ttsList);
			}
			
			mTaskTtsPlayAudio.execute();
			
		}
	}
	
	@Override
	public void stop()
	{
		// The old highlight is cleared before the index, and with it mTTSIdName, changes.
		setHighLightClear();
		
		mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		mVGL.setTTSPlayFlg(false);
		mVGL.setTTSContinue(false);
		mVGL.setTTSId(0);
		setTtsInfo();
		
		if(mTaskTtsPlayAudio != null)
		{
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
		
		// After rewinding to 0, fragment 0 is highlighted again only when highlight sync is on.
		if (mVGL.getHighLightSync())
		{
			setTtsIdNames();
			setHighLight();
		}
	}
	
	@Override
	public void end()
	{
		setHighLightClear();
		
		mVGL.setTTSPlayFlg(false);
		
		// With no fragments, end only resets the play button.
		if(mListSmile == null)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if(mListSmile.isEmpty() == true)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else
		{
			// Advances one fragment. With 5 fragments and index 4, the new index 5 reaches the
			// size, so playback resets to 0, the task is cancelled and 4022 is posted; otherwise
			// 10503 is posted to continue.
			mVGL.setTTSId( mVGL.getTTSId()+1 );
			if ( mVGL.getTTSId() >= mListSmile.size() )
			{
				mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
				mVGL.setTTSPlayFlg(false);
				mVGL.setTTSId(0);

				//--- InfoText
				setTtsInfo();
				
				if(mTaskTtsPlayAudio != null)
				{
					mTaskTtsPlayAudio.cancel(true);
					mTaskTtsPlayAudio = null;
				}
				
				Message msg1 = new Message();
				Message msg = new Message();
				msg.obj = 4022;
				mHandler.sendMessage(msg);
				return;
			}

			//--- Clear to Next Start

			mTaskTtsPlayAudio = null;

			Message msg1 = new Message();

			Message msg = new Message();
			msg.obj = 10503;

			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void fwd()
	{
		// The play flag is read before cancelling, because cancelling clears it; it decides
		// between restarting playback with 10503 and only moving the highlight.
		boolean playFlg = mVGL.getTTSPlayFlg();
		
		if(mTaskTtsPlayAudio != null)
		{
			mVGL.setTTSPlayFlg(false);
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
		
		setHighLightClear();
		
		if(mListSmile == null)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if(mListSmile.isEmpty() == true)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if( mVGL.getTTSId() >= mListSmile.size() - 1 )
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else
		{
			mVGL.setTTSId( mVGL.getTTSId()+1 );
			
			if(playFlg)
			{
				Message msg1 = new Message();

				Message msg = new Message();
				msg.obj = 10503;

				mHandler.sendMessage(msg);
				return;
			}
			else
			{
				setTtsIdNames();
				setHighLight();
				setTtsInfo();
			}
		}
	}

	@Override
	public void next()
	{
		setHighLightClear();
		
		if(mListSmile == null)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if(mListSmile.isEmpty() == true)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if( mVGL.getTTSId() >= mListSmile.size() - 1 )
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else
		{
			// Moves the highlight forward one fragment without touching playback state.
			mVGL.setTTSId( mVGL.getTTSId()+1 );
			setTtsIdNames();
			setHighLight();
			setTtsInfo();
		}
	}

	@Override
	public void rwd()
	{
		boolean playFlg = mVGL.getTTSPlayFlg();
		
		if(mTaskTtsPlayAudio != null)
		{
			mVGL.setTTSPlayFlg(false);
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
		
		setHighLightClear();
		
		if(mListSmile == null)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if(mListSmile.isEmpty() == true)
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		}
		else if( mVGL.getTTSId() <= 0 )
		{
			mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
			setTtsInfo();
		}
		else
		{
			mVGL.setTTSId( mVGL.getTTSId()-1 );
			
			if(playFlg)
			{
				Message msg1 = new Message();

				Message msg = new Message();
				msg.obj = 10503;

				mHandler.sendMessage(msg);
				return;
			}
			else
			{
				setTtsIdNames();
				setHighLight();
				setTtsInfo();
			}
		}
	}

	@Override
	public void config()
	{
		Intent intent = new Intent(mAct, ActTtsConfigMediaOverlays.class);
		// Settings are opened with request code 10540, and current playback is paused through
		// pause.
		mAct.startActivityForResult(intent, 10540);

		//--- Playing Stop
		pause();
		
		//--- Button beChange
		mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
	}

	@Override
	public void help()
	{
		mVGL.setHelpId(9112);
		mVGL.setHelpBranch(1);
		Message msg = new Message();
		msg.obj = 10114;
		mHandler.sendMessage(msg);
	}

	@Override
	public void close()
	{
		//--- Controll戻す
		mControlLayout.setVisibility(View.VISIBLE);
		mTTSControlLayout.setVisibility(View.GONE);
		
		mVGL.setTTSPlayFlg(false);
		mVGL.setTTSContinue(false);
		// The current index is saved for later resume; ready offers resume only when it is above
		// 0, so index 0 is never offered.
		mVGL.setTTSSaveId(mVGL.getTTSId());
		
		setHighLightClear();
		
		if(mTaskTtsPlayAudio != null)
		{
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
		
		Configuration dispconfig = mAct.getResources().getConfiguration();
		if(dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT )
		{
			// Undoes the landscape-only dummy layout shown by ready.
			mControlDummyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void pause()
	{
		mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);;
		mVGL.setTTSPlayFlg(false);
		mVGL.setTTSContinue(false);
		
		if(mTaskTtsPlayAudio != null)
		{
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
	}
	
	@Override
	public void EngineStop()
	{
		// Cancels playback; the caching task reference is only dropped, not cancelled.
		if(mTaskTtsPlayAudio != null)
		{
			mTaskTtsPlayAudio.cancel(true);
			mTaskTtsPlayAudio = null;
		}
		
		if(mTaskTtsCacheAudio != null)
		{
			mTaskTtsCacheAudio = null;
		}
	}
	
	@Override
	public void EngineShutdown()
	{
		if(mTaskTtsCacheAudio != null)
		{
			mTaskTtsCacheAudio = null;
		}
	}
	
	//****************************************************************
	// etc Method
	//****************************************************************

	//--- highlight処理
	private void setHighLight()
	{
		//--- TTS再生対象ハイライト
		webView.loadUrl("javascript:Himawari_SetElementCss(\"" + escapeJsString(mTTSIdName)	+ "\", \"" + mTTSHighLightCSS + "\")");
		
		//--- 固定レイアウトでないドキュメントに限り、ハイライト同期時はページ遷移処理を加える
		if((ComHimawari.checkFixed(mGL.getFixedFlg(), mCurrentItem.getSpreadFlg()) == false)  && (mVGL.getHighLightSync() == true))
		{
			// Paged layouts call the page-move functions and scroll layouts the scroll functions;
			// bit 0 of the document type picks the horizontal or vertical variant.
			if(mVGL.getPagenationStyle())
			{
				//=============================
				//== 縦組⇔横組
				//=============================
				if((mVGL.getDocType() & 1) == 0)
				{
					// The paged horizontal call also passes the WebView's horizontal gap and a
					// fixed -1.
					webView.loadUrl("javascript:Himawari_MoveTTSPageH(\"" + escapeJsString(mTTSIdName)	+ "\", " + webView.getHolizontalGap() + ", " + "-1" + ")");
				}
				else
				{
					webView.loadUrl("javascript:Himawari_MoveTTSPageV(\"" + escapeJsString(mTTSIdName)	+ "\")");
				}
			}
			else
			{
				if((mVGL.getDocType() & 1) == 0)
				{

					// Scroll functions also get the neighbour fragment id computed by
					// setTtsIdNames.
					webView.loadUrl("javascript:Himawari_MoveTTSPageV_Scroll(\"" + escapeJsString(mTTSIdName) + "\", \"" + escapeJsString(mTTSDecIdName) + "\")");
				}
				else
				{
					webView.loadUrl("javascript:Himawari_MoveTTSPageH_Scroll(\"" + escapeJsString(mTTSIdName) + "\", \"" + escapeJsString(mTTSDecIdName) + "\")");
				}
			}
		}
	}

	//--- highlightクリア処理
	private void setHighLightClear()
	{
		//--- TTS再生対象ハイライト解除
		webView.loadUrl("javascript:Himawari_RemoveElementCss(\"" + escapeJsString(mTTSIdName) + "\", \"" + mTTSHighLightCSS + "\")");
	}

	//--- JavaScript文字列リテラル用エスケープ
	private static String escapeJsString(String value)
	{
		// A null value becomes an empty string, so the JavaScript still receives a valid literal.
		if (value == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
					break;
			}
		}
		return sb.toString();
	}

	//--- 再生位置表示変更
	private void setTtsInfo()
	{
		// The position text is 1-based: index 0 of 12 shows 1/12, and an index past the end shows
		// ---/12.
		int id = mVGL.getTTSId() + 1;
		if (id > mListSmile.size())
		{
			mTTSInfoText.setText("---" + "/" + mTTSSize);
		}
		else
		{
			mTTSInfoText.setText(id + "/" + mTTSSize);
		}
	}
	
	//--- ID再生復帰
	public void setResume()
	{
		// Restores the saved index, clears the saved id to -1, highlights that fragment and posts
		// 10515.
		mVGL.setTTSId(mVGL.getTTSSaveId());
		mTTSInfoText.setText(mVGL.getTTSId() + "/" + mTTSSize);
		mVGL.setTTSSaveId(-1);
		
		setTtsIdNames();
		setHighLight();
		setTtsInfo();

		//--- messag
		{
			Message msg1 = new Message();
			Message msg = new Message();
			
			msg.obj = 10515;
			mHandler.sendMessage(msg);
		}
	}
	
	

	//****************************************************************
	// internal Method
	//****************************************************************
	
	//--- 再生ID変換処理
	private void setTtsIdNames()
	{
		mTTSIdName = getTtsIdName(mVGL.getTTSId());
		
		// An even document type takes the next fragment as neighbour and an odd one the previous,
		// clamped at the ends; with 5 fragments and index 4, decId 5 falls back to 4.
		if((mVGL.getDocType() & 1) == 0)
		{
			int decId = mVGL.getTTSId() + 1;
			if (mListSmile.size() <= decId)
			{
				decId = mVGL.getTTSId();
			}
			
			mTTSDecIdName = getTtsIdName(decId);
		}
		else
		{
			int decId = mVGL.getTTSId() - 1;
			if (decId < 0)
			{
				decId = mVGL.getTTSId();
			}
			
			mTTSDecIdName = getTtsIdName(decId);
		}
	}
	
	//--- ID String変換
	private String getTtsIdName(int ttsId)
	{
		String idName = "";
		// Takes the text after the last '#' of the fragment id, so ch1.xhtml#p12 gives p12 and an
		// id without '#' is used whole; a null id gives an empty string. ttsId must be a valid
		// list index.
		ItemTtsData Ttsitem = mListSmile.get(ttsId);
		if(Ttsitem.getMoId() != null)
		{
			String[] element = Ttsitem.getMoId().split("#");
			if(element != null)
			{
				if(element.length >= 1)
				{
					idName = element[element.length-1].toString();
				}
				else
				{
					idName = element[0].toString();
				}
			}
		}
		return idName;
	}
}
