package cn.zenrevik.base.uilib;

import android.view.View;

class KwWebView$2 implements View.OnLongClickListener {
	final KwWebView owner;

	KwWebView$2(KwWebView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
