/*
 * Fills the ActEpubViewBase hooks. AdPrepare shows the ad area and adds an ad view, full width, at
 * the height the ad library gives. FinishThisAct finishes the activity, and ProcessAdStart does
 * nothing.
 */
package jp.selleza.himawari.ePubView;

import android.view.View;
import android.widget.LinearLayout;

import jp.adlantis.android.AdlantisView;
import jp.adlantis.android.utils.AdlantisUtils;

/**
 * Epub閲覧画面。閲覧処理はActEpubViewBaseで行い、ここでは広告領域と画面終了を扱う。
 */
public class ActEpubView extends ActEpubViewBase
{
  private AdlantisView adView = null;
  @Override
  public void AdPrepare() {
    mAdArea.setVisibility(View.VISIBLE);
    adView = new AdlantisView(this);
    adView.setPublisherID("YOUR_PUBLISHER_ID");
    mAdArea.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AdlantisUtils.adHeightPixels(this)));
  }
  @Override
  void FinishThisAct() {
    finish();
  }
  @Override
  protected void ProcessAdStart() {
  }

}
