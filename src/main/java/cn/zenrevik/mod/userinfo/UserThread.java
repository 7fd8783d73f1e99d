/*
 * Does one blocking GET on whatever thread runs it and then calls the handler on that same thread.
 */
package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.http.HttpSession;

/**
 * 在网络线程里GET一次用户接口，应答交给ResultHandler。
 */
public class UserThread implements Runnable {
	private HttpSession session;
	private final String url;
	private final ResultHandler handler;

	public UserThread(HttpSession session, String url, ResultHandler handler) {
		this.session = session;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (session == null) {
			// With no session given, a new one is made here when the task runs.
			session = new HttpSession();
		}
		handler.handleResult(session.get(url));
	}
}
