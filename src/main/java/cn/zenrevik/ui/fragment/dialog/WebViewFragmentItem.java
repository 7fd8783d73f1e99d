/*
 * A dialog page that hosts a WebView. The constructor configures it with JavaScript on and zoom
 * off, and show(parent, url) links the page into the dialog chain and then loads the url. Back
 * presses step through the page history before falling back to leaving the page.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

public class WebViewFragmentItem extends FragmentItem {
    private WebView webView;

    public WebViewFragmentItem(BaseMutillevelDialogFragment parent) {
        super(parent, R.layout.dialog_webview_item);
        setTitle("常见问题");
        webView = (WebView) getView().findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogMgr.log("李明", "newProgress: " + newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps every link navigation inside this
                // WebView instead of passing it to another handler.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onBack() {
        // Back is consumed while history exists; only on the first page does the base class return
        // to the parent item or dismiss the dialog.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBack();
    }

    public void show(FragmentItem parent, String url) {
        super.show(parent);
        if (webView == null) {
            throw new RuntimeException("can not find the View(R.id.webview)");
        }
        // The url is loaded only after super.show has made this page the dialog's content.
        webView.loadUrl(url);
    }

}
