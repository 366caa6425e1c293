/*
 * Reads the currently shown EPUB page aloud with Android's TextToSpeech engine and keeps the
 * WebView highlight and scroll position in step with the paragraph being read. init() loads the
 * speech settings and reads the page XHTML. It parses the XHTML into a list of ItemTtsData
 * paragraphs, loads the parser's marked-up HTML into the WebView and swaps the toolbar for the
 * reading controls. The playback methods (start, stop, end, fwd, rwd, pause, close, setResume)
 * move a 1-based paragraph counter kept in the ViewGlobal singleton over that list, set mTTSText,
 * and drive highlighting through JavaScript calls into the loaded page. The engine's completion
 * listener and several methods post messages to mHandler, so init() must run first to fill
 * mItemTts before the other controls are used.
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
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.AsagaoLib.util.Item_Contents;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.UtilDatabase;
import jp.selleza.himawari.ePubView.ActTtsConfig;
import jp.selleza.himawari.ePubView.ExtEpubView;
import jp.selleza.himawari.ePubView.ItemTtsData;
import jp.selleza.himawari.ePubView.ParseGetTtsTextXml;
import jp.selleza.himawari.global.ViewGlobal;

import org.xmlpull.v1.XmlPullParserException;
import jp.selleza.himawari.ComHimawari;

/**
 * Base-class implementation that talks directly to the platform speech engine; every UI object and
 * the engine arrive through the SubEpubView_TtsPlay_IF item given to the constructor.
 */
public class SubEpubView_TtsPlay_SpeachSynthesizer extends
		SubEpubView_TtsPlay_Base
{
	/*
	 * インスタンス変数
	 */
	protected ComGlobal mGL = ComGlobal.getInstance();
	/**
	 * Shared singleton that holds the play flag, continue flag, paragraph counter (TTSCnt),
	 * current speak number (TTSId) and saved resume id, which this class reads and writes
	 * throughout.
	 */
	protected ViewGlobal mVGL = ViewGlobal.getInstance();
	// プレイヤータスク
	private TaskTtsTimer mTTSTimerTask;

	// 読み上げエンジン
	private TextToSpeech mTTS;
	/**
	 * Parameter map reused for every speak() call; the only key ever put is the utterance id,
	 * which makes the engine report completion.
	 */
	private HashMap<String, String> mTTSParam;

	// 親アクティビティ
	private Activity mAct;
	// Handler
	private Handler mHandler;
	// DB呼び出し用
	private UtilDatabase mDb;
	// WebView
	private ExtEpubView webView;
	// 再生基本情報
	private ArrayList<ItemTtsData> mItemTts;
	/**
	 * XHTML captured from the WebView in paginated mode; init() reads it instead of the file when
	 * it is non-null.
	 */
	private String mPagenationHtml;
	/**
	 * HTML returned by the parser, with each paragraph wrapped so the HimawariTTSId element ids
	 * used by the highlight scripts exist.
	 */
	private String mTTSHtml;
	/**
	 * Text of the paragraph to speak next; stop, end, fwd, rwd and setResume set it, and start()
	 * hands it to the engine.
	 */
	private String mTTSText;
	/**
	 * Speak number of the last parsed paragraph, shown as the denominator in the "n/total" info
	 * text.
	 */
	private int mTTSSize;
	/**
	 * Speak number last highlighted. It is -1 after construction and -99 after init() or a clear;
	 * both values fail the >= 0 test in setHighLight, so no old highlight is cleared.
	 */
	private int mTTSOldId;
	private Item_Contents mCurrentItem;
	private ImageView mTTSPlayButtonLabel;
	private TextView mTTSInfoText;
	private LinearLayout mControlLayout;
	private LinearLayout mControlDummyLayout;
	private LinearLayout mTTSControlLayout;

	/**
	 * コンストラクタ
	 * 
	 * @param ifItem
	 */
	public SubEpubView_TtsPlay_SpeachSynthesizer(SubEpubView_TtsPlay_IF ifItem)
	{
		super(ifItem);
		this.mAct = ifItem.mAct;
		this.mDb = ifItem.mDb;
		this.webView = ifItem.mWebView;
		this.mHandler = ifItem.mHandler;
		this.mCurrentItem = ifItem.mCurrentItem;
		this.mPagenationHtml = ifItem.mPagenationHtml;
		this.mControlLayout = ifItem.mControlLayout;
		this.mControlDummyLayout = ifItem.mControlDummyLayout;
		this.mTTSPlayButtonLabel = ifItem.mTTSPlayButtonLabel;
		this.mTTSInfoText = ifItem.mTTSInfoText;
		this.mTTSControlLayout = ifItem.mTTSControlLayout;
		// The engine is adopted from the interface item here, but init() and update() replace it
		// with a fresh instance.
		this.mTTS = ifItem.mTTS;
		mTTSParam = new HashMap<String, String>();
		mTTSOldId = -1;
	}

	/**
	 * 初期化処理
	 */
	@Override
	public void init()
	{
		int moveX = 0;
		int moveY = 0;
		// One writable handle serves every configuration read in this method.
		SQLiteDatabase db = mDb.getWritableDatabase();

		// TextToSpeechエンジンの停止
		if (mTTS != null)
		{
			// An engine left from an earlier call is stopped and shut down before being replaced,
			// so only the new instance and its listener stay active.
			mTTS.stop();
			mTTS.shutdown();
			mTTS = null;
		}
		// Clearing the play flag first means completions still arriving cannot post the advance
		// message.
		mVGL.setTTSPlayFlg(false);
		// 前回ハイライト位置の初期化
		mTTSOldId = -99;
		// TTS初期化
		mTTS = new TextToSpeech(mAct.getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status)
					{
						// リスナー登録
						mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							@Override
							public void onUtteranceCompleted(String utteranceId)
							{
								// The completion callback runs off the UI thread, so it only posts
								// to mHandler, and only while the play flag is set; pause, stop
								// and config clear the flag to stop auto-advance.
								if (mVGL.getTTSPlayFlg())
								{
									// 0.1sec後に次のパラグラフへ移動
									Message msg = new Message();
									msg.obj = 10505;
									mHandler.sendMessageDelayed(msg, 100);
								}
							}
						});
					}
				});

		// 設定読み込み
		DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTS1);
		// The id is set on the returned record before it is handed to ViewGlobal.
		config.setId(ComHimawari.PARAM_ID_TTS1);
		mVGL.updateTTSConfig(config);
		config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPITCH);
		// The stored value is a rate times 1000, accepted only from 500 to 2000. For example, 1250
		// gives 1.25f, while 300 or 2500 leaves the default of 1.0f.
		float ttsRate = 1f;
		if (config.getParamInt() >= 500
				&& config.getParamInt() <= 2000)
		{
			ttsRate = (float) config.getParamInt() / 1000f;
		}
		mTTS.setSpeechRate(ttsRate);

		// 表示中ページを取得
		String url = mCurrentItem.getFile();
		// When the list position and the TOC selection differ, the file of the selected TOC entry
		// is read instead of the current item's file.
		if (mVGL.getCurrentListNo() != mVGL.getCurrentTocNo())
		{
			// セレクトボックスのほうが優先の場合にはそっちのページを読み込む
			Item_Contents item = mVGL.getTOC().get(
					(int) mVGL.getCurrentTocNo());
			url = item.getFile();
		}
		String[] element = null;
		// #指定を除去したファイル名を読み込み対象とする
		element = url.split("#");
		if (element == null)
		{
			// #なしの場合
			url = mCurrentItem.getFile();
		} else
		{
			// スクロール位置がなく#指定がある場合は内部リンクとして扱う
			if (mVGL.getScrollY() > 0)
			{
				url = element[0].toString();
			} else
			{
				url = mCurrentItem.getFile();
				if (element.length > 1)
				{
					// The internal-link flag is raised only when there is no saved scroll offset
					// and the url carried a fragment.
					mVGL.setInternalLinkFlg(true);
				}
			}
			// Whichever branch ran, the url ends as the part before '#', so "ch1.xhtml#sec2" is
			// read as "ch1.xhtml".
			url = element[0].toString();
		}

		// 読み込むxhtmlを読み込み
		String testXhtml = new String();
		// In paginated mode with captured HTML, the file is not read here; otherwise it is read
		// whole.
		if (mVGL.getPagenationStyle() && mPagenationHtml != null)
		{
			// ※ページネーション表示の場合は、「ページの総数」取得時に保持しておいた
			// WebViewのXHTMLデータを読み込む
			testXhtml = mPagenationHtml;
		} else
		{
			// ページネーション表示でない場合は、リストビューの「target」
			// で読み込むXHTMLファイルを読み込む
			File fl = new File(mVGL.getCurrentDir() + url);
			try
			{
				FileInputStream is = new FileInputStream(fl);
				// The buffer is sized from available() and filled by a single read; on any failure
				// testXhtml stays an empty string.
				byte[] readBytes = new byte[is.available()];
				is.read(readBytes);
				testXhtml = new String(readBytes);
				is.close();
			} catch (FileNotFoundException e1)
			{
				// 読み込み値なしなので何もしない
			} catch (IOException e)
			{
				// 読み込み値なしなので何もしない
			}
		}
		// XMLパースクラスにファイルストリームを渡して読み上げデータを作成
		ParseGetTtsTextXml xmlParse = new ParseGetTtsTextXml(testXhtml);

		// The same file is opened again as a stream for the parser, which also received the text
		// above.
		File file = new File(mVGL.getCurrentDir() + url);
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(file);
			xmlParse.parse(is);
			// mItemTts is assigned only on success; after an exception it keeps whatever it held
			// before, which is null after close().
			mItemTts = xmlParse.getItemTTS();

		} catch (IOException e)
		{
			// 読み込み値なしなので何もしない
		} catch (XmlPullParserException e)
		{
			// 読み込み値なしなので何もしない
		} finally
		{
			// The stream is closed whether or not parsing succeeded; a failing close is ignored.
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					// 何もしない
				}
			}
		}
		// 読み込み情報がある(読み上げ対象あり)のみ処理する
		if (mItemTts != null && mItemTts.isEmpty() == false)
		{
			// ハイライト用のHTML
			mTTSHtml = xmlParse.getTTSHtml();

			// 一発目プレーの場合
			ItemTtsData item = mItemTts.get(0);
			// The first paragraph is primed and the counter and id set to 1, so a later start()
			// speaks list index 0.
			mTTSText = item.getTtsText();
			mVGL.setTTSCnt(1);
			mVGL.setTTSId(1);

			// 最後のTTSパラグラフのID
			mTTSSize = mItemTts.get(mItemTts.size() - 1).getSpeakNo();

			// For example, with 12 paragraphs this shows "1/12".
			mTTSInfoText.setText(mVGL.getTTSId() + "/"
					+ mTTSSize);
			// 読み上げコントールへ切り替え、ツールボタンは非表示
			mTTSControlLayout
					.setVisibility(View.VISIBLE);
			// The reading controls replace the normal toolbar while reading is active; close()
			// swaps them back.
			mControlLayout
					.setVisibility(View.GONE);
			Configuration dispconfig = mAct.getResources().getConfiguration();
			// 表示デバイスの向きが縦以外の場合はダミーレイアウトを表示する
			if (dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT)
			{
				// In landscape and other non-portrait orientations the dummy layout is shown as
				// well; close() hides it again under the same test.
				mControlDummyLayout
						.setVisibility(View.VISIBLE);
			}
			// The reload flag is set and the cache cleared before the highlight-ready HTML
			// replaces the page.
			webView.mReloadFlg = true;
			webView.clearCache(true);
			// スクロール位置を設定
			if (mVGL.getPagenationStyle())
			{
				// ページネーション表示の場合
				if ((mVGL.getDocType() & 1) == 0)
				{
					// In paginated mode both document types keep the horizontal offset. In scroll
					// mode, bit 0 of the doc type chooses the vertical offset (bit clear) or the
					// horizontal one (bit set).
					moveX = webView.getScrollX();
				} else
				{
					moveX = webView.getScrollX();
				}
			} else
			{
				// ページネーション表示でない場合
				if ((mVGL.getDocType() & 1) == 0)
				{
					moveY = webView.getScrollY();
				} else
				{
					moveX = webView.getScrollX();
				}
			}
			// The base URL is the page file's own path, so relative links and images in the HTML
			// still resolve.
			webView.loadDataWithBaseURL("file:" + mVGL.getCurrentDir() + url,
					mTTSHtml, "text/html", "UTF-8", null);
			// When a vertical offset was captured, the page scrolls to the ViewGlobal scroll
			// position rather than to moveY.
			if (moveY > 0)
			{
				webView.scrollTo(0, mVGL.getScrollY());
			} else if (moveX > 0)
			{
				webView.scrollTo(moveX, 0);
			}
			// 読み上げのヘルプが未表示の場合はヘルプを表示する
			config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_H_VIEW_TTS);
			// Bit 0 of this setting marks the reading help as already seen. While it is clear, the
			// help message is posted and no automatic playback is queued.
			if ((config.getParamInt() & 1) == 0)
			{
				mVGL.setHelpId(9110);
				mVGL.setHelpBranch(1);
				Message msg = new Message();
				msg.obj = 10114;
				mHandler.sendMessage(msg);
			} else
			{
				// With the continue flag set, the handler gets code 10515 one second later.
				if (mVGL.getTTSContinue())
				{
					// 継続再生の場合
					Message msg2 = new Message();
					msg2 = new Message();
					msg2.obj = 10515;
					// 1秒後に再生開始
					mHandler.sendMessageDelayed(msg2, 1000);
				} else
				{
					// 再生停止時の場合
					if (mVGL.getTTSSaveDoc().equals(mCurrentItem.getFile()) == true
							&& mVGL.getTTSSaveId() > 0)
					{
						// ページが同じで、かつ読み上げ途中保存IDが設定されている場合のみ
						// 続きから再生を行う
						Message msg2 = new Message();
						msg2 = new Message();
						// Code 10510 is posted only when the saved document equals the current
						// file and a saved id above 0 exists.
						msg2.obj = 10510;
						mHandler.sendMessage(msg2);
					}
				}
			}
		}
	}

	/**
	 * アップデート処理
	 */
	@Override
	public void update()
	{
		// The engine is rebuilt the same way as in init(), but the page is not re-parsed; only the
		// speech rate is read again.
		if (null != mTTS)
		{
			mTTS.stop();
			mTTS.shutdown();
			mTTS = null;
		}

		mTTS = new TextToSpeech(mAct.getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status)
					{
						// 「読み上げ終了」リスナー登録
						mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							@Override
							public void onUtteranceCompleted(String utteranceId)
							{
								if (mVGL.getTTSPlayFlg())
								{
									// 0.1sec後に次のパラグラフへ移動
									Message msg = new Message();
									msg.obj = 10505;
									mHandler.sendMessageDelayed(msg, 100);
								}
							}
						});
					}
				});
		SQLiteDatabase db = mDb.getWritableDatabase();
		DB_Config config = mDb.sel_Config02(db, ComHimawari.PARAM_ID_TTSPITCH);
		float ttsRate = 1f;
		if (config.getParamInt() >= 500
				&& config.getParamInt() <= 2000)
		{
			ttsRate = (float) config.getParamInt() / 1000f;
		}
		mTTS.setSpeechRate(ttsRate);
	}

	/**
	 * resume処理
	 */
	@Override
	public void resume()
	{
		// The dialog offers to resume from the saved position: Yes runs setResume(), No sets the
		// saved id to -1 so init() will not offer it again.
		AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
		alert.setTitle(R.string.app_name);
		alert.setMessage(mAct.getString(R.string.ActEpubView_7101));
		// 「Yes」を押すと保存位置から再生を再開する
		alert.setPositiveButton(mAct.getString(R.string.Com_0001),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setResume();
					}
				});
		// 「No」を押すと保存位置を破棄する
		alert.setNegativeButton(mAct.getString(R.string.Com_0002),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 再開SID初期化
						mVGL.setTTSSaveId(-1);
					}
				});
		alert.show();
	}

	/**
	 * エラー処理
	 */
	@Override
	public void err()
	{
		// エラー処理なし
	}

	/**
	 * 「再生」押下処理
	 */
	@Override
	public void start()
	{
		// A counter above the list size means end() already passed the last paragraph. For
		// example, 12 items and a counter of 13 reset the controls to the stopped state instead of
		// speaking.
		if (mItemTts.size() < mVGL.getTTSCnt())
		{
			// 最終ページ以降での再生ボタン押下
			mTTSPlayButtonLabel
					.setImageResource(R.drawable.r105_ctr_play);
			mVGL.setTTSPlayFlg(false);
			mVGL.setTTSContinue(false);
			setTtsInfo();
			setHighLightClear();
		} else
		{
			// A timer task is started only when not already playing, and any earlier task is
			// cancelled first, so at most one runs.
			if (mVGL.getTTSPlayFlg() == false)
			{
				// 音声読み上げ停止中の場合はタイマタスクを起動する
				if (mTTSTimerTask != null)
				{
					mTTSTimerTask.cancel(true);
				}
				mTTSTimerTask = new TaskTtsTimer(mHandler);
				mTTSTimerTask.execute();
			}
			// 読み上げカウンタが0だったら1に変更
			if (mVGL.getTTSCnt() < 1)
			{
				// A counter of 0 can come from rwd() while speaking; it is raised to 1 so the
				// index cnt - 1 stays valid.
				mVGL.setTTSCnt(1);
			}
			// TTSページのゼロ始まりリスト用データの取得+1をID(実際の番号上)とする
			mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
			// The info text and highlight are updated before speech starts, so the shown paragraph
			// matches the spoken one.
			setTtsInfo();
			setHighLight();

			// 読み上げ開始
			mVGL.setTTSPlayFlg(true);
			// Both flags are set before speak(), so the completion listener already sees play as
			// on.
			mVGL.setTTSContinue(true);
			// 完了通知を受けるためにutteranceIdを設定する
			mTTSParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mTTSText);
			// The paragraph text itself serves as the utterance id. QUEUE_FLUSH drops anything the
			// engine still had queued.
			mTTS.speak(mTTSText, TextToSpeech.QUEUE_FLUSH, mTTSParam);
		}
	}

	/**
	 * 「停止」押下処理
	 */
	@Override
	public void stop()
	{
		// Reading is reset to the first paragraph rather than paused at the current one.
		setHighLightClear();
		mTTSPlayButtonLabel
				.setImageResource(R.drawable.r105_ctr_play);
		mVGL.setTTSPlayFlg(false);
		mVGL.setTTSContinue(false);
		if (mItemTts != null)
		{
			// ページの一発目を読む
			ItemTtsData item = mItemTts.get(0);
			mTTSText = item.getTtsText();
			mVGL.setTTSCnt(1);
			// TTSページのゼロ始まりリスト用データの取得+1をID(実際の番号上)とする
			mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
			setTtsInfo();

			// Speech is stopped only if the engine reports it is speaking.
			if (mTTS.isSpeaking())
			{
				mTTS.stop();
			}
			try
			{
				if (mTTSTimerTask != null)
				{
					mTTSTimerTask.cancel(true);
				}
			} catch (Exception e)
			{
				// 事前処理を確認することができず
				// タイマ以外のタスクが走っていた場合に
				// 安全を優先してこの処理を行うようにする
			}
			// The field is nulled even if cancel threw, so the next start() creates a fresh task.
			mTTSTimerTask = null;
			// With page sync on, the first paragraph is highlighted so the view moves back to it.
			if (mVGL.getHighLightSync())
			{
				setHighLight();
			}
		}
	}

	/**
	 * パラグラフ読み上げ終了処理
	 */
	@Override
	public void end()
	{
		// 読み上げ状況停止の反映
		setHighLightClear();
		// The play flag is cleared before moving on; the handler message that follows decides
		// whether reading resumes.
		mVGL.setTTSPlayFlg(false);
		if (mTTSTimerTask != null)
		{
			mTTSTimerTask.cancel(true);
			mTTSTimerTask = null;
		}
		if (mItemTts == null || mItemTts.isEmpty())
		{
			mTTSPlayButtonLabel
					.setImageResource(R.drawable.r105_ctr_play);
		} else if (mVGL.getTTSCnt() >= mItemTts.size())
		{
			// Reached when the last paragraph finished. The counter goes one past the end, for
			// example 12 to 13 of 12, so setTtsInfo shows "---/12" and start() will reset; code
			// 4022 is then posted to the handler.
			mTTSPlayButtonLabel
					.setImageResource(R.drawable.r105_ctr_play);
			// 最後のパラグラフで読み終えた場合は次のページへ移動する
			// カウンタを1進めて、最終パラグラフ以降であることを示す
			mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
			setTtsInfo();
			Message msg = new Message();
			msg = new Message();
			msg.obj = 4022;
			mHandler.sendMessage(msg);
		} else
		{
			// 次の項目へ移動する
			ItemTtsData item = mItemTts.get(mVGL.getTTSCnt());
			// Because the counter is 1-based, index cnt is the next paragraph; the counter is then
			// advanced, and TTSId is not updated here.
			mTTSText = item.getTtsText();
			mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);

			// Any remaining speech is stopped before code 10503 is posted.
			mTTS.stop();
			Message msg = new Message();
			msg = new Message();
			msg.obj = 10503;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fwd押下処理
	 */
	@Override
	public void fwd()
	{
		// While speaking, a press only stops the engine and leaves the counter as it is.
		if (mTTS.isSpeaking())
		{
			// 読み上げ中の場合は停止する
			mTTS.stop();
		} else
		{
			// On the last paragraph the counter does not move; the info text shows "---" and the
			// highlight is cleared.
			if (mVGL.getTTSCnt() >= mItemTts.size())
			{
				// 次回以降の音声読み上げなし
				mTTSInfoText.setText("---/" + mTTSSize);
				setHighLightClear();
			} else
			{
				// TTSカウンタは1オリジンなので、カウンタ値をそのまま添え字に使用すると次の項目を指す
				ItemTtsData item = mItemTts.get(mVGL.getTTSCnt());
				// 読み上げ対象の設定
				mTTSText = item.getTtsText();
				// 次回読み上げ位置に進める
				mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);

				// TTSページのゼロ始まりリスト用データの取得+1をID(実際の番号上)とする
				mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
				// The info text and highlight move to the new paragraph without starting speech.
				setTtsInfo();
				setHighLight();
			}
		}
	}

	/**
	 * Rwd押下処理
	 */
	@Override
	public void rwd()
	{
		// While speaking, the counter drops by two, clamped at 0, and the engine stops. For
		// example, a counter of 5 becomes 3 and a counter of 1 becomes 0.
		if (mTTS.isSpeaking())
		{
			// 読み上げ中の場合はカウンタを2戻して停止する
			mVGL.setTTSCnt(mVGL.getTTSCnt() - 2);
			if (mVGL.getTTSCnt() < 0)
			{
				mVGL.setTTSCnt(0);
			}
			mTTS.stop();
		} else
		{
			// When idle, the counter steps back one and is clamped to 1. For example, 1 becomes 0
			// and then 1, so the first paragraph is selected again.
			mVGL.setTTSCnt(mVGL.getTTSCnt() - 1);
			if (mVGL.getTTSCnt() < 1)
			{
				mVGL.setTTSCnt(1);
				// 先頭の項目を読み上げ対象とする
				ItemTtsData item = mItemTts.get(0);
				// 読み上げ対象の設定
				mTTSText = item.getTtsText();
			} else
			{
				// TTSカウンタは1オリジンなので、添え字は1引いてアクセスする
				ItemTtsData item = mItemTts.get(mVGL.getTTSCnt() - 1);
				// 読み上げ対象の設定
				mTTSText = item.getTtsText();
			}
			// TTSページのゼロ始まりリスト用データの取得+1をID(実際の番号上)とする
			mVGL.setTTSId(mItemTts.get(mVGL.getTTSCnt() - 1).getSpeakNo());
			// As in fwd(), the selection is only shown; speech does not start.
			setTtsInfo();
			setHighLight();
		}
	}

	/**
	 * 設定押下処理
	 */
	@Override
	public void config()
	{
		// The settings screen is started with request code 10540, so its result comes back to the
		// activity under that code.
		Intent intent = new Intent(mAct,
				ActTtsConfig.class);
		mAct.startActivityForResult(intent,
				10540);
		// 読み上げ処理を停止する(このとき、読み上げ位置のカウンタは進めない)
		try
		{
			// The timer is cancelled and the play flag cleared, but the counter is left unchanged,
			// so reading can continue from the same paragraph.
			if (mTTSTimerTask != null)
			{
				mTTSTimerTask.cancel(true);
				mTTSTimerTask = null;
			}
		} catch (Exception e)
		{
			// 何もしない
		}
		// 読み上げ停止状態に設定
		mTTSPlayButtonLabel
				.setImageResource(R.drawable.r105_ctr_play);
		mVGL.setTTSPlayFlg(false);

		// The null check covers config() being pressed before any engine exists.
		if (mTTS != null && mTTS.isSpeaking())
		{
			mTTS.stop();
		}
	}

	/**
	 * ヘルプ押下
	 */
	@Override
	public void help()
	{
		// This posts the same help id, branch and handler code that init() uses for first-time
		// help.
		mVGL.setHelpId(9110);
		mVGL.setHelpBranch(1);
		Message msg = new Message();
		msg.obj = 10114;
		mHandler.sendMessage(msg);
	}

	/**
	 * 閉じる押下処理
	 */
	@Override
	public void close()
	{
		// The normal toolbar comes back and the reading controls are hidden.
		mControlLayout
				.setVisibility(View.VISIBLE);
		mTTSControlLayout
				.setVisibility(View.GONE);
		mVGL.setTTSPlayFlg(false);
		mVGL.setTTSContinue(false);
		// Dropping the list makes stop() skip its reset; a new init() is needed before start() can
		// play again.
		mItemTts = null;
		// 再開用に現在の読み上げIDを保存する
		mVGL.setTTSSaveId(mVGL.getTTSId());
		// ハイライトが残っていたら初期化
		setHighLightClear();
		// 閉じる処理では、ダミーを非表示に戻す
		Configuration dispconfig = mAct.getResources().getConfiguration();
		// The same orientation test as in init() decides whether the dummy layout is hidden.
		if (dispconfig.orientation != Configuration.ORIENTATION_PORTRAIT)
		{
			mControlDummyLayout
					.setVisibility(View.GONE);
		}
		try
		{
			// The timer is cancelled and released; a failing cancel is ignored so close() still
			// finishes.
			if (mTTSTimerTask != null)
			{
				mTTSTimerTask.cancel(true);
				mTTSTimerTask = null;
			}
		} catch (Exception e)
		{
			// 何もしない
		}
		// TTSでの読み上げ停止
		if (mTTS.isSpeaking())
		{
			// Speech still running is stopped only after the resume id has been saved.
			mTTS.stop();
		}
	}

	/**
	 * ポーズ処理
	 */
	@Override
	public void pause()
	{
		// Unlike stop(), the counter and text are kept and the current paragraph stays
		// highlighted, so start() continues from here.
		mTTSPlayButtonLabel.setImageResource(R.drawable.r105_ctr_play);
		// The current paragraph is highlighted again before the timer is cancelled and speech
		// stopped.
		setHighLight();
		try
		{
			if (mTTSTimerTask != null)
			{
				mTTSTimerTask.cancel(true);
				mTTSTimerTask = null;
			}
		} catch (Exception e)
		{
			// 事前処理を確認することができず
			// タイマ以外のタスクが走っていた場合に
			// 安全を優先してこの処理を行うようにする
		}
		// 音声読み上げ停止状態を記録
		mVGL.setTTSPlayFlg(false);
		// 継続再生フラグを解除する
		mVGL.setTTSContinue(false);
		// TTSでの読み上げ停止
		if (mTTS.isSpeaking())
		{
			mTTS.stop();
		}
	}

	/**
	 * エンジンの停止処理
	 */
	@Override
	public void EngineStop()
	{
		// Only the current utterance is halted; the engine stays usable.
		if (mTTS != null)
		{
			mTTS.stop();
		}
	}

	/**
	 * エンジンのshutdown処理
	 */
	@Override
	public void EngineShutdown()
	{
		// The field keeps the shut-down engine; init() and update() later stop it and replace it.
		if (mTTS != null)
		{
			mTTS.shutdown();
		}
	}

	/************************************************
	 * 
	 * プライベートメソッド
	 * 
	 ************************************************/
	/**
	 * ハイライト設定
	 */
	private void setHighLight()
	{
		// Nothing is redrawn or scrolled when the id equals the last highlighted one.
		if (mVGL.getTTSId() != mTTSOldId)
		{
			// -----------------------------------
			// decttsidの設定
			// -----------------------------------
			int decId;
			// The neighbour is chosen by layout: paginated with doc-type bit 0 clear, and scroll
			// mode with the bit set, use the previous id; the other two cases use the next id.
			if (mVGL.getPagenationStyle())
			{
				// ページネーション表示の場合
				if ((mVGL.getDocType() & 1) == 0)
				{
					// decId is the ID of the neighbouring paragraph that the scroll functions
					// receive with the current one. It falls back to the current ID when the
					// neighbour would be below 1 or above mItemTts.size(). For example, with
					// 10 items and ID 10, 10 + 1 = 11 is out of range, so decId stays 10.
					decId = mVGL.getTTSId() - 1;
					if (decId < 1)
					{
						decId = mVGL.getTTSId();
					}
				} else
				{
					decId = mVGL.getTTSId() + 1;
					if (mItemTts.size() < decId)
					{
						decId = mVGL.getTTSId();
					}
				}
			} else
			{
				// ページネーション表示でない場合
				if ((mVGL.getDocType() & 1) == 0)
				{
					decId = mVGL.getTTSId() + 1;
					if (mItemTts.size() < decId)
					{
						decId = mVGL.getTTSId();
					}

				} else
				{
					decId = mVGL.getTTSId() - 1;
					if (decId < 1)
					{
						decId = mVGL.getTTSId();
					}
				}
			}
			// Element ids are the prefix plus the speak number; for example, id 7 targets
			// "HimawariTTSId7".
			String id = new String("HimawariTTSId"
					+ mVGL.getTTSId());
			String decttsid = new String(
					"HimawariTTSId" + decId);

			// 色付け処理
			if (mVGL.getHighLight())
			{
				// 色付け処理をしないの場合には以下の処理はしない
				// 前回のハイライトがあれば、クリア処理を呼ぶ
				if (mTTSOldId >= 0)
				{
					// The previous element is cleared only for a real id (>= 0), so the -1 and -99
					// markers skip this call.
					String oldId = new String(
							"HimawariTTSId" + mTTSOldId);
					webView.loadUrl("javascript:Himawari_HightLightClearColor(\""
							+ oldId + "\")");
				}
				// 色付け処理
				webView.loadUrl("javascript:Himawari_HightLightSetColor(\""
						+ id + "\")");
			}
			// 前回ハイライト位置の記録(※色付け処理をしない場合でもメイン処理では値を保持し続けなければいけないのでここで処理を行う)
			mTTSOldId = mVGL.getTTSId();
			// ページ移動補正処理
			if (mVGL.getHighLightSync())
			{
				// ページ移動しない指定の場合には以下の処理を行わない
				String funcName = "Himawari";
				// Paginated pages call the H or V page-move function; only the H variant also
				// receives the WebView's horizontal gap and -1.
				if (mVGL.getPagenationStyle())
				{
					// ページネーション表示の場合
					if ((mVGL.getDocType() & 1) == 0)
					{
						funcName += "_MoveTTSPageH";
						webView.loadUrl("javascript:" + funcName + "(\"" + id
								+ "\", " + webView.getHolizontalGap()
								+ ", -1)");
					} else
					{
						funcName += "_MoveTTSPageV";
						webView.loadUrl("javascript:" + funcName + "(\"" + id
								+ "\")");
					}
				} else
				{
					// ページネーション表示でない場合の処理
					if ((mVGL.getDocType() & 1) == 0)
					{
						// 移動スクロール制御の始まり位置とend位置の設定を行う
						funcName += "_MoveTTSPageV_Scroll";
						// Scroll mode passes both the current id and the neighbour id computed
						// above.
						webView.loadUrl("javascript:" + funcName + "(\"" + id
								+ "\", \"" + decttsid + "\")");
					} else
					{
						// 移動スクロール制御の始まり位置とend位置の設定を行う
						funcName += "_MoveTTSPageH_Scroll";
						webView.loadUrl("javascript:" + funcName + "(\"" + id
								+ "\", \"" + decttsid + "\")");
					}
				}
			}
		}
	}

	/**
	 * 前回読み上げ部分のハイライトクリア
	 */
	private void setHighLightClear()
	{
		// Nothing is cleared when highlighting is off or when nothing was highlighted since the
		// last reset.
		if (mVGL.getHighLight() && mTTSOldId != -99)
		{
			// 代替処理(最後のTTSIDを指定してハイライト部分をクリアさせる)
			String id = new String("HimawariTTSId"
					+ mVGL.getTTSId());
			// The clear targets the element of the current TTSId, not mTTSOldId.
			webView.loadUrl("javascript:Himawari_HightLightClearColor(\""
					+ id + "\")");
			// 前回の読み上げカウンタを初期化(※既に読み上げ中のものを止めた場合には前回Idが初期状態-99以外の正常値になってしまうので
			// 読み上げ終わり後に「読み上げなし」に戻る際に、「前回の色付け処理ID」を今回と同じとして設定し
			// ページ遷移した後に「読み上げ」を押下して読み上げ対象を舐めて、色付け処理を適用する場合に
			// 「前回と異なる」と判定し本体がスルーしてしまうので、ここで-99とする
			mTTSOldId = -99;
		}
	}

	/**
	 * TTSの情報更新
	 */
	private void setTtsInfo()
	{
		// For example, a counter of 13 with 12 items shows "---/12", and a counter of 4 shows the
		// current speak number, such as "4/12".
		if (mVGL.getTTSCnt() > mItemTts.size())
		{
			mTTSInfoText.setText("---/" + mTTSSize);
		} else
		{
			// 以降続行
			mTTSInfoText.setText(mVGL.getTTSId() + "/" + mTTSSize);
		}
	}

	/***************************************************************
	 * setResume ※読み上げ途中位置復旧
	 **************************************************************/
	public void setResume()
	{
		// 読み上げ位置停止位置に復旧する
		// ※リストの中の読み上げIdと保存した読み上げIdが一致する項目を探す
		for (int i = 0; i < mItemTts.size(); i++)
		{
			// The loop has no break, so the last item whose speak number matches wins. The counter
			// is set to its 0-based index and TTSId to the saved id.
			ItemTtsData item = mItemTts.get(i);
			if (item.getSpeakNo() == mVGL.getTTSSaveId())
			{
				mVGL.setTTSCnt(i);
				mVGL.setTTSId(mVGL.getTTSSaveId());
			}
		}

		// 参照終わり
		mTTSInfoText.setText(mVGL.getTTSId() + "/" + mTTSSize);

		// 一致した項目を読み上げ対象とする
		ItemTtsData item = mItemTts.get(mVGL.getTTSCnt());
		// 読み上げ対象の設定
		mTTSText = item.getTtsText();
		// 次回読み上げ位置に進める
		mVGL.setTTSCnt(mVGL.getTTSCnt() + 1);
		// The saved id is cleared so init() will not offer this resume again.
		mVGL.setTTSSaveId(-1);

		// 呼んだ後の位置をハイライト
		setHighLight();

		Message msg3 = new Message();
		msg3 = new Message();
		// Code 10515 is the same message init() posts for continued playback, here sent without
		// delay.
		msg3.obj = 10515;
		mHandler.sendMessage(msg3);
	}
}
