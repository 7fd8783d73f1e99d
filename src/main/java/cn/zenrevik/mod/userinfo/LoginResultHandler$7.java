package cn.zenrevik.mod.userinfo;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

class LoginResultHandler$7 extends MessageManager.Caller {
	LoginResultHandler$7(final LoginResultHandler resultHandler) {
		super();
		this.resultHandler = resultHandler;
	}

	final LoginResultHandler resultHandler;

	@Override
	public void call() {
		((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, "服务器返回错误",
				"0");
	}
}
