/*
 * Adds a tool-menu button and an ad banner on top of the epub list behaviour inherited from
 * ActEpubListBase. The button opens a dialog of menu entries. Picking one either opens the font
 * screen, switches the list into delete or move mode, or posts a numeric code to mHandler for the
 * inherited handler to act on. The ad start, stop and restart hooks are empty, so the banner is
 * only created in AdPrepare.
 */
package jp.selleza.himawari.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import jp.adlantis.android.AdlantisView;
import jp.adlantis.android.utils.AdlantisUtils;
import jp.selleza.himawari.R;
import jp.selleza.himawari.ePubView.ActSelectFont_Tab;

public class ActEpubList extends ActEpubListBase
{
  private AdlantisView adView = null;
  @Override
  public void CtlButtonPrepare() {
    mButtonConfig.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        String[] menuList = getResources().getStringArray(R.array.epub_toolmenu);
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle(R.string.app_name);
        alert.setItems(menuList, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // When the font-change function is off, shiftint is 1 and every item index moves up
            // one case, so case 0 (font) is never reached; e.g. item 0 with the flag off gives
            // case 1 and turns on delete mode.
            int shiftint = mGL.getFuncRendChangeFont() ? 0 : 1;
            // Cases 3 to 9 only post a code to mHandler, so the work runs later on the handler's
            // thread and not inside the dialog callback.
            switch(item + shiftint){
              case 0:
                //フォント変更画面に移動
                Intent intent = new Intent(mActivity, ActSelectFont_Tab.class);
                // An activity id is recorded in the shared global before the font screen is
                // started for a result with request code 0.
                mGL.setActId(200L);
                startActivityForResult(intent, 0);
                break;
              case 1:
                // Delete and move mode are set as a pair so that only one is ever on; the edit
                // button, labelled for that mode, replaces the control button area until editing
                // ends.
                mDelMode = true;
                mMoveMode = false;
                mButtonEdit.setText(R.string.ActEpubList_1003);
                mControlButtonArea.setVisibility(View.GONE);
                mButtonEdit.setVisibility(View.VISIBLE);
                break;
              case 2:
                mDelMode = false;
                mMoveMode = true;
                mButtonEdit.setText(R.string.ActEpubList_1004);
                mControlButtonArea.setVisibility(View.GONE);
                mButtonEdit.setVisibility(View.VISIBLE);
                break;
              case 3:
                mMsg = new Message();
                mMsg.obj = 10105;
                mHandler.sendMessage(mMsg);
                break;
              case 4:
                mMsg = new Message();
                mMsg.obj = 10111;
                mHandler.sendMessage(mMsg);
                break;
              case 5:
                mMsg = new Message();
                mMsg.obj = 10110;
                mHandler.sendMessage(mMsg);
                break;
              case 6:
                mMsg = new Message();
                mMsg.obj = 11004;
                mHandler.sendMessage(mMsg);
                break;
              case 7:
                mMsg = new Message();
                mMsg.obj = 10121;
                mHandler.sendMessage(mMsg);
                break;
              case 8:
              case 9:
                mMsg = new Message();
                mMsg.obj = (item + shiftint == 8) ? 10106 : 10107;
                mHandler.sendMessage(mMsg);
                break;
              default:
                break;
            }
          }
        });
        alert.show();
      }
    });
  
  }
  @Override
  public void AdPrepare() {
    mAdArea.setVisibility(View.VISIBLE);
    // The banner fills the width and takes the pixel height that the ad library's utility reports
    // for this context.
    adView = new AdlantisView(this);
    adView.setPublisherID("YOUR_PUBLISHER_ID");
    mAdArea.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AdlantisUtils.adHeightPixels(this)));
  }
  @Override
  protected void ProcessAdStart() {
  }
  @Override
  void ProcessAdStop() {
  }
  @Override
  void ProcessAdRestart() {
  }

}
