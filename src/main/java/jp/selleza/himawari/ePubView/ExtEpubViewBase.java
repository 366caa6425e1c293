/*
 * A WebView base class that keeps an EPUB page aligned to whole pages or columns and reports its
 * scroll position to the owning Handler as message codes. Each draw, or a call to
 * processScrollSet, runs the vertical or horizontal routine chosen by writing mode. When content
 * height changes, that routine applies a pending initial position, given in pixels or as a
 * fraction, and then posts codes. Page-turn methods compute a page index and ask the page script
 * (Himawari_ScrollX/Y) to move there. onScrollChanged snaps column layouts after moves flagged by
 * mForceFlg or mColumnMove, and shared settings come from the ComGlobal and ViewGlobal singletons.
 */
package jp.selleza.himawari.ePubView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import jp.selleza.AsagaoLib.ComGlobal;
import jp.selleza.himawari.ComHimawari;
import jp.selleza.himawari.global.ViewGlobal;

abstract class ExtEpubViewBase extends WebView {

	private Handler mHandler;
	/**
	 * Content height seen at the last positioning pass; a different value marks a new layout and
	 * triggers the one-time work in the scroll routines, and initLoad resets it to 0 so the next
	 * pass counts as new.
	 */
	private int mOld = 0;
	/**
	 * When set, the next horizontal layout change first scrolls to the start edge (the right end
	 * for right-to-left paged text); the vertical routine only clears it.
	 */
	private boolean setScroll = false;
	/**
	 * Pending horizontal start position, applied only while below mVGL.getScale(); the
	 * constructor's Integer.MAX_VALUE keeps it inactive.
	 */
	private int mInitialX = 0;
	private int mInitialY = 0;
	/**
	 * Fraction of the content extent used in paged mode to compute the initial position; 0 leaves
	 * the pixel value as given.
	 */
	private float mInitialPer = 0;
	/**
	 * Delay in milliseconds before the 4007 message posted after a layout change.
	 */
	private int mMsgDelayTime = 500;

	// カラムモードの時にはtrue
	private boolean mColumnMode = false;

	private ComGlobal mGL;
	private ViewGlobal mVGL;

	/**
	 * Page index last sent to Himawari_ScrollY.
	 */
	public int mNewY = 0;
	public boolean mLockFlg = false;
	/**
	 * Position saved by setOldXY; after a column move onScrollChanged compares it with the new
	 * position to pick a direction, treating Integer.MAX_VALUE in X as no saved position.
	 */
	public int mLockOldX = 0;
	public int mLockOldY = 0;
	/**
	 * Set by setLockViewL(boolean) after scrolling back to a page start; the next column-mode
	 * scroll event clears it and finishes the snap.
	 */
	public boolean mForceFlg = false;
	/**
	 * When true, the next column-mode scroll event realigns to a page using mLockOldX/mLockOldY
	 * and then clears both.
	 */
	public boolean mColumnMove= false;
	public boolean mReloadFlg = false;

	public ExtEpubViewBase(Context context, Handler handler) {
		super(context);
		this.mHandler = handler;
		mOld = 0;
		mInitialX = Integer.MAX_VALUE;
		mInitialY = 0;
		mInitialPer = 0;

		mGL = ComGlobal.getInstance();
		mVGL = ViewGlobal.getInstance();
		
		mColumnMode = false;
		mLockFlg = false;
		mReloadFlg = false;
	}

	public void setScroll(boolean set) {
		this.setScroll = set;
	}

	public void setInitialY(int y) {
		this.mInitialY = y;
	}

	public void setInitialX(int x) {
		this.mInitialX = x;
	}

	public void setInitialPer(float value) {
		this.mInitialPer = value;
	}

	public void initLoad() {
		mOld = 0;
	}

	public void setColumnMode(boolean value) {
		mColumnMode = value;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Fixed spread layouts are left alone, and outside column mode scroll events do nothing
		// here.
		if (ComHimawari.checkFixed(mGL.getFixedFlg(), mGL.getSpreadFlg())) {
			// 観音開きの横画面の場合、何もしない
		} else if (mColumnMode){
			// カラムモードの場合の処理
			if (mForceFlg) {
				mForceFlg = false;
				int ScrollX = getScrollX();
				int Width = getWidth() + mVGL.getColumnGap();
				// Offset into the current page (width plus gap) less the gap. Example: width 1000,
				// gap 20, scrollX 2650: 2650 % 1020 = 610, minus 20 is 590, above the half width
				// 490, so setLockViewL3(0) requests page (2650+500)/1020 = 3.
				int surplus = ScrollX % Width - mVGL.getColumnGap();
				int halfWidth = (getWidth() - mVGL.getColumnGap()) / 2;
				if (surplus > halfWidth) {
					setLockViewL3(0);
				} else {
					pageUpX();
				}
			}

			if (mColumnMove) {
				mColumnMove = false;

				if (mVGL.getWritingMode() == 0) {
					// 縦書きの処理
					int ScrollY = getScrollY();
					// Vertical text: a move down from the saved Y rounds up to the next page,
					// anything else rounds down.
					if (mLockOldY < ScrollY) {
						setLockViewP2();
					} else {
						setLockViewP();
					}
				} else {
					// 横書きの処理

					// 画面表示方向の取得
					Configuration dispConfig = this.getResources()
							.getConfiguration();

					if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// 横向き
						int ScrollX = getScrollX();
						// No saved X, so direction comes from the offset into the page. Example:
						// width 1000, gap 20, scrollX 2650: surplus 610 reaches the threshold
						// 490+20 = 510, so addCount 1 gives page (2650+20)/1020 + 1 = 3; Jelly
						// Bean up to KitKat swaps the two addCount values.
						if (mLockOldX == Integer.MAX_VALUE) {
							// 移動量決めの判定
							int Width = getWidth() + mVGL.getColumnGap();
							int surplus = ScrollX % Width;
							int halfWidth = (getWidth() - mVGL.getColumnGap()) / 2
									+ mVGL.getColumnGap();
							if (surplus >= halfWidth) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
										&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									setLockViewL4(0);
								} else {
									setLockViewL4(1);
								}
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
										&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									setLockViewL4(1);
								} else {
									setLockViewL4(0);
								}
							}
						} else if (mLockOldX < ScrollX) {
							// 新しい配置の方が表示範囲が大きい場合
							setLockViewL4(1);
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
									&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								setLockViewL4(1);
							} else {
								setLockViewL4(0);
							}
						}
					} else {
						// 縦向き
						int ScrollX = getScrollX();
						// In portrait nothing moves unless an X was saved.
						if (mLockOldX != Integer.MAX_VALUE) {
							// 旧座標よりも現座標が大きい場合
							if (mLockOldX < ScrollX) {
								setLockViewL4(1);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
										&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									setLockViewL4(1);
								} else {
									setLockViewL4(0);
								}
							}
						}
					}
				}

				// Cleared so a later move is not compared with a stale position.
				mLockOldX = 0;
				mLockOldY = 0;
			} else {
				// Without a flagged move only paged vertical text is snapped, and only below
				// KitKat when it stops between pages.
				if (mVGL.getPagenationStyle() && mVGL.getWritingMode() == 0) {
					// 縦の処理だけ行う
					int ScrollY = getScrollY();
					int pageHeight = getHeight();
					int surplus = ScrollY % pageHeight;

					// KitKat未満専用
					if (surplus > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						setLockViewP();
					}
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas c) {

		super.onDraw(c);

		// Runs on every draw, so the routines below do their one-time work only when content
		// height differs from mOld.
		if (mGL.getSpreadFlg() == 0
				|| (mGL.getSpreadFlg() & 0x10000) != 0) {
			// 見開きじゃないか、シングル画面にさせられる見開きデバイスだった場合
			if (mVGL.getWritingMode() == 0) {
				// 縦書きの場合
				processVerticalScroll();
			} else {
				// 横書きの場合
				processHorizontalScroll();
			}
		}
	}

	public void processScrollSet() {
		// Same dispatch as onDraw but without the spread-flag check.
		if (mVGL.getWritingMode() == 0) {
			// 縦書きの場合
			processVerticalScroll();
		} else {
			// 横書きの場合
			processHorizontalScroll();
		}
	}

	// 縦方向スクロールの処理
	private void processVerticalScroll() {
		// First pass after a content height change: apply the pending position, post a position
		// code, then post 4007 after mMsgDelayTime.
		if (getContentHeight() != mOld) {
			mOld = getContentHeight();
			if (setScroll) {
				setScroll = false;
			}

			// 初期位置指定がある場合は指定位置へ移動
			if (mInitialY > 0) {
				// 一度すべて画面を戻す
				while (pageUp(false)) { }

				// 割合指定の座標の場合
				if (mVGL.getPagenationStyle() && mInitialPer > 0) {
					// The fraction scales the full vertical range, e.g. range 20000 and 0.25 give
					// Y 5000; KitKat and later also reset the Y stored in ViewGlobal to 0.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						mInitialY = (int) (computeVerticalScrollRange() * mInitialPer);
					} else {
						mInitialY = (int) (computeVerticalScrollRange() * mInitialPer);
						mVGL.setScrollY(0);
					}
				}

				scrollTo(0, mInitialY );

				// Cleared so the position is applied once; X is reset too so the horizontal
				// routine does not apply a stale value.
				mInitialY = 0;
				mInitialX = Integer.MAX_VALUE;
			}

			// ICS以降の対応
			if (Build.VERSION.SDK_INT >= 14) {
				// On API 14 and later the code depends only on whether the view height covers the
				// whole content: 4054 if it does, otherwise 4052.
				Message msg = new Message();
				int Height = getHeight();
				if (Height >= getContentHeight()) {
					msg.obj = 4054; // 検索の必要があることを明示
				} else if (Height >= getContentHeight()) {
					msg.obj = 4053;
				} else {
					msg.obj = 4052;
				}
				mHandler.sendMessage(msg);
			} else {
				// Older versions: 4054 at the top with the bottom visible, 4052 at the top, 4053
				// at the bottom, 4051 in between.
				Message msg = new Message();
				int ScrollY = computeVerticalScrollRange();
				int NewY = getHeight() + getScrollY();
				int oldY = getScrollY();
				if (oldY == 0 && NewY >= ScrollY) {
					msg.obj = 4054; // 検索の必要があることを明示
				} else if (oldY == 0) {
					msg.obj = 4052;
				} else if (NewY >= ScrollY) {
					msg.obj = 4053;
				} else {
					msg.obj = 4051;
				}
				mHandler.sendMessage(msg);
			}

			// プログレスバー解除の為にメッセージをセット
			Message msg = new Message();
			msg.obj = 4007;
			mHandler.sendMessageDelayed(msg, mMsgDelayTime);

		} else {
			// Unchanged layout: the code is recomputed from the live position on each pass, and
			// nothing is sent while the vertical range is 0.
			Message msg = new Message();
			int ScrollY = computeVerticalScrollRange();
			// Example: height 800, scrollY 9199, range 10000: NewY reaches 10000, so 4053 is sent.
			int NewY = getHeight() + getScrollY() + 1; // 端数切り捨て分を追加
			int oldY = getScrollY();
			if (ScrollY != 0) {
				// ページモードではカラム間隔分を差し引く
				if (mVGL.getPagenationStyle()) {
					ScrollY = ScrollY - mVGL.getColumnGap();
				}
				if (oldY == 0 && NewY >= ScrollY) {
					msg.obj = 4054; // 検索の必要があることを明示
				} else if (oldY == 0) {
					msg.obj = 4052;
				} else if (NewY >= ScrollY) {
					msg.obj = 4053;
				} else {
					msg.obj = 4051;
				}
				mHandler.sendMessage(msg);

				// mReloadFlg makes this pass also send 4007 at once, then clears itself.
				if (mReloadFlg) {
					mReloadFlg = false;

					msg = new Message();
					msg.obj = 4007;
					mHandler.sendMessage(msg);
				}

			}
		}
	}

	// 横方向スクロールの処理
	private void processHorizontalScroll() {

		if (getContentHeight() != mOld) {
			mOld = getContentHeight();
			if (setScroll) {
				// 描画がまだだった場合は画面上にしておく

				// 右からのスクロール指定の場合
				if (mVGL.getPagenationStyle()
						&& mVGL.getPageDirection() == 1) {
					// Right-to-left paged text starts at the rightmost position, range minus view
					// width.
					int x = computeHorizontalScrollRange() - getWidth();
					scrollTo(x, 0);
				} else {
					scrollTo(0, 0);
				}

				setScroll = false;
			}

			if (mInitialX < mVGL.getScale()) {
				// 割合指定の座標の場合
				if (mVGL.getPagenationStyle() && mInitialPer > 0) {
					// Example: content width 12000 (the scale value on KitKat and later), fraction
					// 0.5, width 1000, gap 20: 6000 is cut back to 6000 - 6000 % 1020 = 5100, the
					// start of page 5.
					mInitialX = (int) (computeHorizontalScrollRange() * mInitialPer);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						mInitialX = (int) (computeHorizontalScrollRange() * mInitialPer);
					} else {
						mInitialX = (int) (getContentWidth() * mInitialPer);
						mVGL.setScrollX(0);
					}
					// on the page boundary (page width and gap) of the page that holds the place
					mInitialX -= mInitialX % (getWidth() + mVGL.getColumnGap());
				}

				scrollTo(mInitialX, 0);

				mInitialX = Integer.MAX_VALUE;
				mInitialY = 0;
			}

			// プログレスバー解除の為にメッセージをセット
			Message msg = new Message();
			msg.obj = 4007;
			mHandler.sendMessageDelayed(msg, mMsgDelayTime);

		}

		// Checked on every horizontal pass, not only on layout changes.
		if (mReloadFlg){
			mReloadFlg = false;

			// プログレスバー解除の為にメッセージをセット
			Message msg = new Message();
			msg.obj = 4007;
			mHandler.sendMessage(msg);
		}

		Message msg = new Message();
		int ScrollX = computeHorizontalScrollRange();

		if (ScrollX != 0) {
			// Right-to-left: scroll mode gives 4053 at the start edge and 4052 at the far edge;
			// paged mode uses the opposite pairing, the same as left-to-right.
			if (mVGL.getPageDirection() == 1) {
				// 右→左方向の判定
				int NewX = getWidth() + getScrollX();
				int oldX = getScrollX();
				getWidth();
				getScrollX();

				if (!mVGL.getPagenationStyle()) {
					if (oldX <= 0 && NewX >= ScrollX) {
						msg.obj = 4054;
					} else if (oldX <= 0) {
						msg.obj = 4053;
					} else if (NewX >= ScrollX) {
						msg.obj = 4052;
					} else {
						msg.obj = 4051;
					}
				}
				else {
					if (oldX <= 0 && NewX >= ScrollX) {
						msg.obj = 4054;
					} else if (oldX <= 0) {
						msg.obj = 4052;
					} else if (NewX >= ScrollX) {
						msg.obj = 4053;
					} else {
						msg.obj = 4051;
					}
				}
			} else {
				// 左→右方向の判定
				int NewX = getWidth() + getScrollX();
				int oldX = getScrollX();
				// ページモード・多段組モードはカラム間隔分を加算
				if (mVGL.getPagenationStyle() || mVGL.getMultiColumnMode()) {
					// Example: width 1000, gap 20, scrollX 4080, range 5100: NewX 5080 plus 20
					// reaches 5100, giving 4053.
					NewX = NewX + mVGL.getColumnGap();
				}

				if (oldX <= 0 && NewX >= ScrollX) {
					msg.obj = 4054;
				} else if (oldX <= 1) {
					msg.obj = 4052;
				} else if (NewX >= ScrollX) {
					msg.obj = 4053;
				} else {
					msg.obj = 4051;
				}
			}

			mHandler.sendMessage(msg);

			// 横書きのページモードは、ページ送りのロックを解除する
			if (mVGL.getPagenationStyle() && mLockFlg && mOld > 0) {
				mLockFlg = false;
			}

		}

	}

	public boolean pageDownX() {
		// Moves toward smaller X. Plain mode scrolls back one view width, or to 0 if less remains,
		// and returns false already at 0.
		boolean result = false;
		int Width = getWidth();
		int scrollX = getScrollX();

		if (!mVGL.getMultiColumnMode() && !mVGL.getPagenationStyle()){
			// 通常の横書きの場合。多段組モードは特殊のため、下の処理を行う
			if (Width < scrollX) {
				scrollBy(Width * -1, 0);
			} else if (scrollX > 0) {
				scrollBy(scrollX * -1, 0);
			} else {
				// 動作なし
				return result;
			}

			result = true;
		} else {
			// ページモード or 多段組モード
			int Columngap = mVGL.getColumnGap();
			Width = Width + Columngap;

			if (scrollX % Width == 0) {
				int nextWidth = getWidth() + Columngap;
			}

			// Positions 0 and 1 return false. Example: width 1000, gap 20, scrollX 2100: surplus
			// 60 is at most 490, so it rounds to 2040 and requests page 2040/1020 - 1 = 1.
			if (scrollX > 1) {
				Width = getWidth() + Columngap;
				int surplus = scrollX % Width;
				int halfWidth = (getWidth() - mVGL.getColumnGap()) / 2;
				if (surplus > halfWidth) {
					scrollX = scrollX - surplus + Width;
				} else {
					scrollX = scrollX - surplus;
				}
				int page = scrollX / Width - 1;
				if (page < 0)
					page = 0;

				// The condition is both at least and at most KitKat, so only API 19 calls the
				// KitKat script variant, which takes an extra argument 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					loadUrl("javascript:Himawari_ScrollX_KitKat("
							+ page + ", " + this.getHolizontalGap() + ", " + 1 + ")");
				} else {
					loadUrl("javascript:Himawari_ScrollX("
							+ page + ", " + this.getHolizontalGap() + ")");
				}

				result = true;
			}
		}

		return result;
	}

	public boolean pageDownY() {
		// Moves down one page: before Honeycomb through WebView.pageDown, otherwise only while the
		// next view stays below the range end.
		boolean result = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			result = this.pageDown(false);
		} else {
			int Height = getHeight();
			int ScrollY = getScrollY() + 1;
			int NewScrollY = ScrollY + Height;
			int MaxScrollY = computeVerticalScrollRange();
			
			if (mVGL.getPagenationStyle()){
				mLockOldY = 0;
				mLockFlg = false;
				int pageHeight = getHeight();
				int remainder = computeVerticalScrollRange() % pageHeight;
				// A partial page at the end is ignored. Example: height 800, range 10000:
				// remainder 400, max 9600; at scrollY 3199, ScrollY is 3200 and 4000 < 9600, so
				// page 3200/800 + 1 = 5 is requested.
				MaxScrollY = computeVerticalScrollRange() - remainder;

				// 端数分は切り捨てる
				if (NewScrollY < MaxScrollY){
					mNewY = (ScrollY / pageHeight) + 1;
					loadUrl("javascript:Himawari_ScrollY(" + mNewY + ")");

					result = true;
				}
			} else {
				if (NewScrollY < MaxScrollY) {
					result = this.pageDown(false);
				}
			}
		}

		return result;
	}

	public boolean pageUpX() {
		// Moves toward larger X. Plain mode scrolls one width or clamps to the range end,
		// returning false when already there.
		boolean result = false;
		int Width = getWidth();
		int scrollX = getScrollX();
		int MaxX = computeHorizontalScrollRange() - Width;
		int NewScrollX = scrollX + Width;

		if (!mVGL.getPagenationStyle() && !mVGL.getMultiColumnMode()) {
			if (MaxX > NewScrollX) {
				scrollBy(Width, 0);
			} else if (MaxX > scrollX) {
				scrollTo(MaxX, 0);
			} else {
				// 動作なし
				return result;
			}

			result = true;

		} else {
			int addCount = 0;

			int Columngap = mVGL.getColumnGap();
			Width = Width + Columngap;

			// Paged or column mode turns only while the next view start is within
			// calcColumnLastpositonX. Example: width 1000, gap 20, scrollX 2040: (2040+500)/1020 +
			// 1 = page 3.
			if (calcColumnLastpositonX() >= NewScrollX) {
				int page = (scrollX + getWidth() / 2) / Width + 1 + addCount;

				loadUrl("javascript:Himawari_ScrollX(" + page + ", " + this.getHolizontalGap() + ")");

				result = true;
			}
		}

		return result;
	}

	public boolean pageUpY() {
		// Moves up one page and returns false at the top.
		boolean result = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			result = this.pageUp(false);
		} else {
			int ScrollY = getScrollY();

			if (mVGL.getPagenationStyle()) {
				mLockOldY = 0;
				mLockFlg = false;

				int Height = getHeight() * -1;
				if (ScrollY > 0) {
					// Height is negated here, so this tests ScrollY below one view height and
					// jumps straight to 0. Otherwise, e.g. height 800 and scrollY 2400, page
					// 2401/800 - 1 = 2 is requested.
					if (ScrollY < Height * -1) {
						this.scrollTo(0, 0);
					} else {
						int pageHeight = getHeight();
						mNewY = (ScrollY + 1) / pageHeight - 1;

						loadUrl("javascript:Himawari_ScrollY(" + mNewY + ")");
					}
					result = true;
				}
			} else {

				if (ScrollY > 0) {
					result = this.pageUp(false);
				}
			}
		}

		return result;
	}

	public void moveLastPositionY() {
		// Clamped at 0 when the content is shorter than the view.
		int Y = computeVerticalScrollRange() - getHeight();
		if (Y < 0) {
			Y = 0;
		}

		scrollTo(0, Y);

		// KitKat未満のページモードではページ位置に合わせる
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				&& mVGL.getPagenationStyle()) {
			setLockViewP();
		}
	}

	// 丁度いい位置で移動する為に作成
	public void setLockViewL(boolean twoColumn) {
		// Acts only when twoColumn is true: past calcColumnLastpositonX it jumps there, otherwise
		// it scrolls back to the current page start and sets mForceFlg for onScrollChanged.
		int Width = getWidth();
		int scrollX = getScrollX();
		int MaxX = computeHorizontalScrollRange() - Width;

		int Columngap = mVGL.getColumnGap();

		if (twoColumn) {
			int calcPos = calcColumnLastpositonX();
			if (scrollX > calcPos) {
				scrollTo(calcPos, 0);
			} else {
				// UPモジュールを実行
				Width = Width + Columngap;
				int offset = scrollX % (Width);
				offset = offset * -1;
				scrollBy(offset, 0);
				mForceFlg = true;
			}
		}
	}

	// 丁度いい位置に移動する為の処理
	public void setLockViewL() {
		int Width = getWidth();
		int scrollX = getScrollX();
		int Columngap = mVGL.getColumnGap();
		Width = Width + Columngap;
		// Rounds up, so any partial page counts as the next one. Example: width 1000, gap 20,
		// scrollX 1100: 1100/1020 = 1 with surplus 80, giving page 2.
		int surplus = scrollX % Width;
		int pageCount = scrollX / Width;
		if (surplus > 0) {
			pageCount++;
		}

		loadUrl("javascript:Himawari_ScrollX(" + pageCount + ", " + this.getHolizontalGap() + ")");

	}

	// 丁度いい位置に移動する為の処理
	public void setLockViewL4(int addCount) {
		int Width = getWidth();
		int scrollX = getScrollX();
		int Columngap = mVGL.getColumnGap();
		Width = Width + Columngap;
		// The gap is added before dividing, so a position up to one gap short of a boundary counts
		// as that page. Example: width 1000, gap 20, scrollX 2030: 2050/1020 = 2, plus addCount.
		scrollX = scrollX + Columngap;
		int pageCount = scrollX / Width + addCount;

		loadUrl("javascript:Himawari_ScrollX(" + pageCount + ", " + this.getHolizontalGap() + ")");

	}

	public boolean setLockViewL3(int addCount) {
		boolean result = false;

		int Width = getWidth();
		int scrollX = getScrollX();
		int MaxX = computeHorizontalScrollRange() - Width;
		int NewScrollX = scrollX + Width;
		int Columngap = mVGL.getColumnGap();

		// Returns false without moving when the next view start passes calcColumnLastpositonX;
		// otherwise it requests the page under the view centre plus addCount.
		if (calcColumnLastpositonX() < NewScrollX) {
			return result;
		} else {
			int page = (scrollX + getWidth() / 2);
			page = page / (Width + Columngap);
			Width = Width + Columngap;
			page = page + addCount;

			loadUrl("javascript:Himawari_ScrollX(" + page + ", " + this.getHolizontalGap() + ")");

			result = true;

		}

		return result;
	}

	// pagenation Styleの指定に対応
	// 丁度いい位置に移動する為の処理
	public void setLockViewP() {
		int scrollY = getScrollY();
		setLockViewP(scrollY);
	}

	public void setLockViewP(int scrollY) {
		int Height = getHeight();
		// Rounds down: scrollY 2000 with height 800 gives page 2.
		mNewY = scrollY / Height;

		loadUrl("javascript:Himawari_ScrollY(" + mNewY + ")");
	}

	// 丁度いい位置に移動する為の処理
	public void setLockViewP2() {
		int scrollY;
		int Height = getHeight();
		scrollY = getScrollY();
		// Rounds up instead: scrollY 2000 with height 800 gives page 3.
		mNewY = scrollY / Height;
		int surplus = scrollY % Height;
		if (surplus > 0) {
			mNewY++;
		}

		loadUrl("javascript:Himawari_ScrollY(" + mNewY + ")");

	}

	public int getContentWidth() {
		// KitKat and later report the ViewGlobal scale value, older versions the horizontal scroll
		// range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			return mVGL.getScale();
		} else {
			return computeHorizontalScrollRange();
		}
	}

	// 座標を保存しておく
	public void setOldXY() {
		mLockOldX = getScrollX();
		mLockOldY = getScrollY();

	}

	public int calcColumnLastpositonX() {

		// Last X that page turns may reach: range minus view width, or range minus half a page
		// when the leftover past whole pages is at least half a page, never below 0. Example:
		// width 1000, gap 20, range 5000: 5020 % 1020 = 940 >= 490, so 5000 - 490 = 4510.
		int halfWidth = (getWidth() - mVGL.getColumnGap()) / 2;
		int ScrollX = computeHorizontalScrollRange();
		int newX = ScrollX - getWidth();
		int surplus = (ScrollX + mVGL.getColumnGap()) % (getWidth() + mVGL.getColumnGap());
		if (surplus >= halfWidth) {
			newX = ScrollX - halfWidth;
		}

		if (newX < 0) {
			newX = 0;
		}

		return newX;
	}

	public int getHolizontalGap() {
		// Gap argument for the scroll script: 9 in landscape on Jelly Bean up to KitKat, 10
		// otherwise.
		int gap = 10;
		// 画面表示方向の取得
		Configuration dispConfig = this.getResources().getConfiguration();

		if (dispConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				gap = 9;
			} else {
				gap = 10;
			}
		} else {
			gap = 10;
		}

		return gap;
	}

	public float getLinePer(){
		float result;

		// Position as a fraction of the scroll range, the form mInitialPer takes; float division
		// means a zero range gives NaN or infinity rather than an exception.
		if (mVGL.getWritingMode() == 0){
			float contentRange = computeVerticalScrollRange();
			float scrollY = getScrollY();

			result = scrollY / contentRange;

		} else {
			float contentRange = computeHorizontalScrollRange();
			float scrollX = getScrollX();

			result = scrollX / contentRange;

		}


		return result;

	}

}
