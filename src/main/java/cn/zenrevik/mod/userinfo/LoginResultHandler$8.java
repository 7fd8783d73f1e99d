package cn.zenrevik.mod.userinfo;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

class LoginResultHandler$8 extends MessageManager.Caller {
	LoginResultHandler$8(final LoginResultHandler resultHandler) {
		super();
		this.resultHandler = resultHandler;
	}

	final LoginResultHandler resultHandler;

	@Override
	public void call() {
		((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, "网络错误", "0");
	}
}
