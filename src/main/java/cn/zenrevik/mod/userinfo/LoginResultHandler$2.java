package cn.zenrevik.mod.userinfo;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

class LoginResultHandler$2 extends MessageManager.Caller {
	LoginResultHandler$2(final LoginResultHandler resultHandler) {
		super();
		this.resultHandler = resultHandler;
	}

	final LoginResultHandler resultHandler;

	@Override
	public void call() {
		((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnUserStatusChange(true, "online");
	}
}
