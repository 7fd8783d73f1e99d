/*
 * Keeps the password field's clear icon and error tips in step with its text for LoginKwItem,
 * acting only after each change. It mirrors onTextChange for the username: non-empty text hides
 * the errors, and empty text only hides the clear icon.
 */
package cn.zenrevik.ui.userinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {
	final LoginKwItem owner;

	PasswordTextWatcher(LoginKwItem login) {
		owner = login;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s.toString())) {
			owner.clearPassword.setVisibility(View.VISIBLE);
			owner.passwordErrTip.setVisibility(View.GONE);
			owner.passwordErrNotice.setVisibility(View.GONE);
		} else {
			owner.clearPassword.setVisibility(View.GONE);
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
