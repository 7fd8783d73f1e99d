/*
 * Shows a titled dialog that holds a KwWebView and loads a URL into it once the dialog's view is
 * created. loadUrl first checks the network, then on the main thread opens the dialog only when
 * isOpen is false, so calls made while a dialog is showing are dropped. The page can close the
 * dialog by sending a JS-to-native message whose action is "close_fs". Dismissing the dialog in
 * any way also routes through closeDialog, which clears the web view and resets isOpen.
 */
package cn.zenrevik.ui.nowplaying;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.uilib.KwWebActionListener;
import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnDialogViewCreateListener;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnDismissListener;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.kwmusichd.R;

public class InnerWebView {
  protected static final String TAG = "ShareBySina";
  KwWebView mShareSinaWebView;
  /**
   * Set true before the dialog is shown and false in closeDialog; loadUrl reads it to avoid
   * stacking a second dialog.
   */
  Boolean isOpen = false;
  View view;
  private Button mshare_cancel;
  private BaseDialogFragment mDialogFragment;
  private String title = null;

  public InnerWebView(String title) {
    this.title = title;
  }

  final void load(FragmentActivity activity, String url) {
    openWebViewDialog(activity, url);
  }

  private void openWebViewDialog(FragmentActivity activity, final String url) {
    isOpen = true;
    mDialogFragment = DialogFragmentUtils.showWebviewDialog(title, activity);
    mDialogFragment.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(BaseDialogFragment d) {
        closeDialog();
      }
    });
    // The web view only exists after the dialog inflates its layout, so the listener and the URL
    // load have to happen in this callback and not right after showing.
    mDialogFragment.setOnDialogViewCreateListener(new OnDialogViewCreateListener() {

      @Override
      public void onCreate(View v) {
        view = v;
        mShareSinaWebView = (KwWebView) view.findViewById(R.id.share_sina_webview);
        mShareSinaWebView.setWebActionListener(new KwWebActionListener() {

          @Override
          public boolean onJsCallNative(JSONObject object, KwWebView webView) {
            Log.d(TAG, "webview  ： " + object.toString());
            // If "action" is missing, getString throws and action stays null, so the "close_fs"
            // check below is false; the method still returns true either way.
            String action = null;
            try {
              action = object.getString("action");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if ("close_fs".equals(action)) {
              // Closing is handed to MessageManager.runOnMain rather than done inside the JS
              // callback.
              MessageManager.getInstance().runOnMain(new Runner() {
                @Override
                public void call() {
                  closeDialog();
                }
              });
            }
            return true;
          }
        });

        mShareSinaWebView.loadUrl(url);

      }
    });
  }
  public void closeDialog() {
    // Loading an empty URL replaces the current page before the dialog goes away.
    mShareSinaWebView.loadUrl("");
    mDialogFragment.dismiss();
    isOpen = false;
  }

  public void loadUrl(final String url) {
    // With no network only a toast is shown; nothing is scheduled and isOpen is left unchanged.
    if (!NetworkStateUtil.isAvaliable()) {
      ToastUtil.show("没有联网，暂时不能使用哦");
      return;
    }
    MessageManager.getInstance().runOnMain(new Runner() {
      @Override
      public void call() {
        LogMgr.log(TAG, "isOpen: " + String.valueOf(isOpen));
        // For example, two quick calls: the first opens the dialog and sets isOpen to true, and
        // the second sees true and does nothing.
        if (!isOpen) {
          load(MainActivity.getInstance(), url);
        }
      }
    });
  }
}
