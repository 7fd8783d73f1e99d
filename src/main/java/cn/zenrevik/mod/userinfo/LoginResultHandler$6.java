package cn.zenrevik.mod.userinfo;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

class LoginResultHandler$6 extends MessageManager.Caller {
	LoginResultHandler$6(final LoginResultHandler resultHandler,
			final String message, final String errorCode) {
		super();
		this.resultHandler = resultHandler;
		this.message = message;
		this.errorCode = errorCode;
	}

	final LoginResultHandler resultHandler;
	final String message;
	final String errorCode;

	@Override
	public void call() {
		((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, message,
				errorCode);

	}
}
