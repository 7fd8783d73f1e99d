/*
 * A subclass reads one HTTP result in handleResult, using the user info and request type fixed
 * when it was built.
 */
package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.http.HttpResult;

/**
 * 用户请求（登录、注册、登出）的应答处理；type为请求的类别。
 */
public abstract class ResultHandler {
	protected UserInfo userInfo;
	protected int type;

	public ResultHandler(UserInfo userInfo, int type) {
		this.userInfo = userInfo;
		this.type = type;
	}

	public abstract void handleResult(HttpResult result);
}
