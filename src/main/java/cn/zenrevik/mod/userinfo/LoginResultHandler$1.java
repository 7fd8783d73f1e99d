package cn.zenrevik.mod.userinfo;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

import java.util.Map;

class LoginResultHandler$1 extends MessageManager.Caller {
	LoginResultHandler$1(final LoginResultHandler resultHandler, final Map data) {
		super();
		this.resultHandler = resultHandler;
		this.data = data;
	}

	final LoginResultHandler resultHandler;
	final Map data;

	@Override
	public void call() {
		((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(true,
				(String) data.get("msg"), (String) data.get("enum"));
	}
}
