/*
 * All five account callbacks do nothing, so a screen that only needs login results can override
 * IUserInfoMgrObserver_OnLogin alone and still register as an IUserInfoMgrObserver.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IUserInfoMgrObserver;

/**
 * Empty adapter for IUserInfoMgrObserver: subclasses override only the callbacks they need.
 */
public class UserInfoMgrObserver implements IUserInfoMgrObserver {
	@Override
	public void IUserInfoMgrObserver_OnLogin(boolean ok, String msg, String code) {
	}

	@Override
	public void IUserInfoMgrObserver_OnLogout(boolean ok, String msg, int status) {
	}

	@Override
	public void IUserInfoMgrObserver_OnUserStatusChange(boolean nowLogin, String msg) {
	}

	@Override
	public void IUserInfoMgrObserver_OnReg(boolean ok, String msg, String code) {
	}

	@Override
	public void IUserInfoMgrObserver_OnSendRegSms(boolean ok, String msisdn, String errCode) {
	}
}
