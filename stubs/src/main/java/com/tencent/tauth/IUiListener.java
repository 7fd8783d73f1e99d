// Stand-in for the QQ open SDK: the callback the app hands to sign-in, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
