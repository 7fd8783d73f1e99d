/*
 * Shows a web page in a full-screen fragment registered under FragmentCtroller.WEBVIEW_TAG.
 * openNewWebPage either reuses a live instance found by that tag and calls load on it, or packs
 * the url and title into the arguments Bundle, which onCreateView reads and loads. mWebView is set
 * in onCreateView and nulled in onDestroyView. openNewWebPage and nativeCallJavascript both check
 * it, so neither touches a destroyed page. Both exits end in close, which removes the fragment by
 * its tag.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;

/**
 * The in-app web page, full screen over the main window, with KwJavaScriptInterfaceEx as the
 * page's script bridge. BACK or the title bar's button closes it.
 */
public class WebFragment extends FullScreenFragment implements KwWebWindowInterface {
	private KwWebView mWebView;
	private TextView mTitle;
	private KwJavaScriptInterfaceEx mJavaScript;

	/** An open page loads the new address in place; otherwise a new page opens. */
	public static void openNewWebPage(MainActivity activity, String url, String title) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		Fragment old = activity.getSupportFragmentManager().findFragmentByTag(FragmentCtroller.WEBVIEW_TAG);
		// A fragment whose view has been destroyed has a null mWebView, so in that case a fresh
		// fragment is opened instead of loading into it.
		if (old instanceof WebFragment && ((WebFragment) old).mWebView != null) {
			((WebFragment) old).load(url, title);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		activity.getFragmentCtroller().turnToFrameFragment(activity.getSupportFragmentManager(),
				WebFragment.class, FragmentCtroller.WEBVIEW_TAG, bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		mTitle = (TextView) view.findViewById(R.id.web_title);
		mWebView = (KwWebView) view.findViewById(R.id.web_kwwebview);
		mJavaScript = new KwJavaScriptInterfaceEx(this);
		// the page may call the bridge under either name KwWebView registers
		mWebView.addJavascriptInterface(mJavaScript, "kwmusichd");
		mWebView.addJavascriptInterface(mJavaScript, "KuwoInterface");
		view.findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				// This button path pops the tag from the full-screen stack itself, because only
				// the BACK key path has MainActivity do it.
				activity.getFragmentCtroller().getFullScreenFragmentTagStack().remove(FragmentCtroller.WEBVIEW_TAG);
				close();
			}
		});
		Bundle args = getArguments();
		if (args != null) {
			// Only the arguments are read here, so a recreated view reloads the first address even
			// if load later showed another one.
			load(args.getString("url"), args.getString("title"));
		}
		return view;
	}

	/**
	 * This needs the views from onCreateView; called earlier, mTitle is null and the call throws.
	 * The title also goes to the bridge through setPsrc.
	 */
	final void load(String url, String title) {
		mTitle.setText(title);
		mJavaScript.setPsrc(title);
		mWebView.loadUrl(url);
	}

	private void close() {
		MainActivity activity = (MainActivity) getActivity();
		activity.getFragmentCtroller().removeFragment(activity.getSupportFragmentManager(), FragmentCtroller.WEBVIEW_TAG);
	}

	/** MainActivity pops the tag when BACK is consumed here. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		close();
		return true;
	}

	@Override
	public void onDestroyView() {
		// Nulling the field after destroy turns later nativeCallJavascript calls into no-ops and
		// stops openNewWebPage from reusing this instance.
		mWebView.destroy();
		mWebView = null;
		super.onDestroyView();
	}

	@Override
	public void nativeCallJavascript(String funcName, String params) {
		if (mWebView != null) {
			mWebView.nativeCallJavascript(funcName, params);
		}
	}
}
