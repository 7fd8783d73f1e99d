/*
 * Callbacks for account events: login, logout, a change of login state, registration and the
 * registration SMS, each with a success flag and a message or error code.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IUserInfoMgrObserver extends IObserverBase {
	void IUserInfoMgrObserver_OnLogin(boolean ok, String msg, String code);

	void IUserInfoMgrObserver_OnLogout(boolean ok, String msg, int status);

	void IUserInfoMgrObserver_OnUserStatusChange(boolean nowLogin, String msg);

	void IUserInfoMgrObserver_OnReg(boolean ok, String msg, String code);

	void IUserInfoMgrObserver_OnSendRegSms(boolean ok, String msisdn, String errCode);
}
