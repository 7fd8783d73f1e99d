/*
 * Result callbacks for OAuth login: a nickname on success, a message on error.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IOAuthObserver extends IObserverBase {

    void onOAuthSuccess(String nickname);
	
	void onOAuthError(String msg);
	
}
