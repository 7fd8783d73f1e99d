/*
 * Keeps FindPassByMobileItem's clear button and error views in step with the phone field's text,
 * reading the owner's package-private views directly.
 */
package cn.zenrevik.ui.userinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class MobileTextWatcher implements TextWatcher {
	
	final FindPassByMobileItem owner;

	MobileTextWatcher(FindPassByMobileItem ow){owner = ow;}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text shows the clear button and hides both error views until the next
		// check; empty text only hides the clear button and leaves any shown error in place.
		if (!TextUtils.isEmpty(s.toString())) {
			owner.clearMobile.setVisibility(View.VISIBLE);
			owner.mobileErrTip.setVisibility(View.GONE);
			owner.mobileErrNotice.setVisibility(View.GONE);
		}else{
			owner.clearMobile.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
