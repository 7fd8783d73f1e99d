/*
 * Turns an HTTP login response into a filled UserInfo and VipInfo, stores them, and reports the
 * outcome to observers on MessageID.OBSERVER_USERINFO. handleResult sorts the response into one of
 * four cases: network error, server error, rejected login, or success. On success it dispatches on
 * the constructor's type to one of five handlers. Each handler copies response fields into the
 * inherited userInfo, builds a new VipInfo, and saves both through ModMgr.getUserInfoMgr(). All
 * handlers except the no-notify one also persist login_* keys in ConfMgr. The nested Caller
 * classes carry the outcome and invoke IUserInfoMgrObserver when MessageManager delivers them.
 */
package cn.zenrevik.mod.userinfo;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.JsonUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

import java.util.Map;

/**
 * The type given here picks the handler in handleResult. The UserInfo given here is the object
 * filled and saved on success.
 */
public class LoginResultHandler extends ResultHandler {
	public LoginResultHandler(UserInfo userInfo, int type) {
		super(userInfo, type);
	}

	@Override
	public void handleResult(HttpResult netRet) {
		// A null result, a non-ok result and a null body are all reported the same way. Each logs
		// service code 8 and sends LoginNetworkErrorCaller, which reports "网络错误" with code "0".
		if (netRet == null || !netRet.isOk() || netRet.dataToString() == null) {
			ServiceLevelLogger.sendLog(LogDef.LogType.LOGIN.name(), null, 8);
			MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
					new LoginNetworkErrorCaller(this));
			LogMgr.e("LoginResultHandler", "autologin| network error ");
			return;
		}

		System.out.println("ys:handleLoginResult| netret=" + netRet.isOk());
		// Every CRLF pair is removed before JSON parsing. Values are later cast to String, so the
		// status, msg and enum fields are expected as strings.
		Map data = JsonUtils.jsonToMap(netRet.dataToString().replaceAll("\r\n", ""));
		// The status may come in either "ret" or "result". If parsing gives null, or neither key
		// exists, the else branch logs code 900 and reports a server error.
		if (data != null
				&& (data.get("ret") != null || data.get("result") != null)) {
			// The login is rejected only when neither key equals "succ". For example, ret="fail"
			// with result="succ" counts as success, and a missing ret with result="fail" is a
			// failure.
			if ((data.get("ret") == null || !((String) data.get("ret"))
					.equals("succ"))
					&& (data.get("result") == null || !((String) data
							.get("result")).equals("succ"))) {
				String error = (String) data.get("msg");
				String errorCode = (String) data.get("enum");
				// An empty msg falls back to "登录失败". An empty enum becomes "3RD" for TYPE_3 and
				// TYPE_4 and "" for every other type.
				error = TextUtils.isEmpty(error) ? "登录失败" : error;
				if (TextUtils.isEmpty(errorCode)) {
					if ((UserInfo.TYPE_3 != this.type)
							&& (UserInfo.TYPE_4 != this.type))
						errorCode = "";
					else
						errorCode = "3RD";
				}

				MessageManager.getInstance().send(
						MessageID.OBSERVER_USERINFO,
						new LoginFailedCaller(this, error, errorCode));
			} else {
				// Type 0 takes the no-notify path. A type matching none of these five values sends
				// no message, so observers hear nothing for that response.
				if (UserInfo.TYPE_1 == this.type) {
					this.handleAutoLogin(data, true);
				} else if (0 == this.type) {
					this.handleAutoLoginNoNotify(data, true);
				} else if (UserInfo.TYPE_2 == this.type) {
					this.handleNpLogin(data, true);
				} else if (UserInfo.TYPE_3 == this.type) {
					this.handleQqLogin(data, true);
				} else if (UserInfo.TYPE_4 == this.type) {
					this.handleSinaLogin(data, true);
				}
			}
		} else {
			ServiceLevelLogger.sendLog(LogDef.LogType.LOGIN.name(), null, 900);
			MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
					new LoginServerErrorCaller(this));
			LogMgr.e("LoginResultHandler", "autologin| system error");
		}
	}

	/**
	 * Each field is overwritten only when the response holds a usable value: numeric fields must
	 * pass StringUtils.isNumeric, and strings must be non-empty. A missing uid therefore keeps the
	 * uid already in userInfo.
	 */
	public void handleAutoLogin(Map<String, String> data, boolean isAutoLogin) {
		if (StringUtils.isNumeric(data.get("uid")))
			userInfo.setUid(StringUtils.String2Int(data.get("uid"), 0));
		if (!TextUtils.isEmpty(data.get("uname")))
			userInfo.setAccount(data.get("uname"));
		if (!TextUtils.isEmpty(data.get("sid")))
			userInfo.setSessionId(data.get("sid"));
		if (StringUtils.isNumeric(data.get("lev")))
			userInfo.setLevel(StringUtils.String2Int(data.get("lev"), 0));
		if (!TextUtils.isEmpty(data.get("head")))
			userInfo.setRegion(data.get("head"));
		if (!TextUtils.isEmpty(data.get("nick")))
			userInfo.setNickName(data.get("nick"));
		userInfo.setType(UserInfo.MODE_ONE);
		userInfo.setState(UserInfo.GROUP_ZERO);
		// A new VipInfo is built on every login, so VIP fields missing from the response end up
		// with a new VipInfo's values, not the previous ones. This path reads its counters from
		// the dcmp3, dcmkv and dcape keys.
		VipInfo vinfo = new VipInfo();
		if (StringUtils.isNumeric(data.get("vip_lev")))
			vinfo
					.setVipLevel(StringUtils.String2Int(data.get("vip_lev"), 0));
		if (StringUtils.isNumeric(data.get("vip_type")))
			vinfo.setScore(StringUtils.String2Int(data.get("vip_type"), -1));
		if (StringUtils.isNumeric(data.get("vip_expire")))
			vinfo
					.setGrowth(StringUtils.String2Int(data.get("vip_expire"),
							0));
		if (!TextUtils.isEmpty(data.get("next_avail_date")))
			vinfo.setCode(data.get("next_avail_date"));
		if (StringUtils.isNumeric(data.get("dcmp3")))
			vinfo.setDuration(StringUtils.String2Int(data.get("dcmp3"), 0));
		if (StringUtils.isNumeric(data.get("dcmkv")))
			vinfo.setBonus(StringUtils.String2Int(data.get("dcmkv"), 0));
		if (StringUtils.isNumeric(data.get("dcape")))
			vinfo.setRemaining(StringUtils.String2Int(data.get("dcape"), 0));
		userInfo.setVip(vinfo);
		// The manager receives the persisted login_type, which defaults to "kong". The other
		// success paths pass the same constant they just wrote to login_type, so in every success
		// path setNickName receives the current login type.
		ModMgr.getUserInfoMgr().setNickName(
				ConfMgr.getString("", "login_type", "kong"));
		// The user is saved before the ConfMgr keys are written. uid is stored as a decimal
		// string, so 12345 becomes "12345".
		ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

		int uid = userInfo.getUid();
		String sessionid = userInfo.getSessionId();
		String nickname = userInfo.getNickName();
		String headpic = userInfo.getRegion();
		ConfMgr.setString("", "login_uid", "" + uid, false);
		ConfMgr.setString("", "login_sid", sessionid, false);
		ConfMgr.setString("", "login_nickname", nickname, false);
		ConfMgr.setString("", "login_headpic", headpic, false);
		ConfMgr.setBoolean("", "login_auto_login", true, false);

		// The whole response map goes to the observer, which receives its msg and enum values.
		// Either may be null on success.
		MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
				new LoginSuccessCaller(this, data));
		LogMgr.info("LoginResultHandler", "autologin succ");
	}

	/**
	 * Parses the same fields and keys as handleAutoLogin and saves the user the same way. It
	 * writes no ConfMgr login keys and reports an "online" status change instead of a login
	 * result.
	 */
	public void handleAutoLoginNoNotify(Map<String, String> data,
			boolean isAutoLogin) {
		if (StringUtils.isNumeric(data.get("uid")))
			userInfo.setUid(StringUtils.String2Int(data.get("uid"), 0));
		if (!TextUtils.isEmpty(data.get("uname")))
			userInfo.setAccount(data.get("uname"));
		if (!TextUtils.isEmpty(data.get("sid")))
			userInfo.setSessionId(data.get("sid"));
		if (StringUtils.isNumeric(data.get("lev")))
			userInfo.setLevel(StringUtils.String2Int(data.get("lev"), 0));
		if (!TextUtils.isEmpty(data.get("head")))
			userInfo.setRegion(data.get("head"));
		if (!TextUtils.isEmpty(data.get("nick")))
			userInfo.setNickName(data.get("nick"));
		userInfo.setType(UserInfo.MODE_ONE);
		userInfo.setState(UserInfo.GROUP_ZERO);
		VipInfo vinfo = new VipInfo();
		if (StringUtils.isNumeric(data.get("vip_lev")))
			vinfo
					.setVipLevel(StringUtils.String2Int(data.get("vip_lev"), 0));
		if (StringUtils.isNumeric(data.get("vip_type")))
			vinfo.setScore(StringUtils.String2Int(data.get("vip_type"), -1));
		if (StringUtils.isNumeric(data.get("vip_expire")))
			vinfo
					.setGrowth(StringUtils.String2Int(data.get("vip_expire"),
							0));
		if (!TextUtils.isEmpty(data.get("next_avail_date")))
			vinfo.setCode(data.get("next_avail_date"));
		if (StringUtils.isNumeric(data.get("dcmp3")))
			vinfo.setDuration(StringUtils.String2Int(data.get("dcmp3"), 0));
		if (StringUtils.isNumeric(data.get("dcmkv")))
			vinfo.setBonus(StringUtils.String2Int(data.get("dcmkv"), 0));
		if (StringUtils.isNumeric(data.get("dcape")))
			vinfo.setRemaining(StringUtils.String2Int(data.get("dcape"), 0));
		userInfo.setVip(vinfo);
		ModMgr.getUserInfoMgr().setNickName(
				ConfMgr.getString("", "login_type", "kong"));
		ModMgr.getUserInfoMgr().saveUserInfo(userInfo);
		MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
				new UserOnlineCaller(this));
		LogMgr.info("LoginResultHandler",
				"autologin_no_login_notify succ");
	}

	/**
	 * This path never reads "uname". The account and password persisted below come from the
	 * UserInfo given to the constructor. VIP counters come from the mp3, mkv and ape keys, without
	 * the dc prefix.
	 */
	public void handleNpLogin(Map<String, String> data, boolean isAutoLogin) {
		if (StringUtils.isNumeric(data.get("uid")))
			userInfo.setUid(StringUtils.String2Int(data.get("uid"), 0));
		if (!TextUtils.isEmpty(data.get("sid")))
			userInfo.setSessionId(data.get("sid"));
		if (StringUtils.isNumeric(data.get("lev")))
			userInfo.setLevel(StringUtils.String2Int(data.get("lev"), 0));
		if (!TextUtils.isEmpty(data.get("head")))
			userInfo.setRegion(data.get("head"));
		if (!TextUtils.isEmpty(data.get("nick")))
			userInfo.setNickName(data.get("nick"));
		userInfo.setType(UserInfo.MODE_ONE);
		userInfo.setState(UserInfo.GROUP_ZERO);
		userInfo.setLoginType(UserInfo.MODE_ZERO_KEY);
		VipInfo vinfo = new VipInfo();
		if (StringUtils.isNumeric(data.get("vip_lev")))
			vinfo
					.setVipLevel(StringUtils.String2Int(data.get("vip_lev"), 0));
		if (StringUtils.isNumeric(data.get("vip_type")))
			vinfo.setScore(StringUtils.String2Int(data.get("vip_type"), -1));
		if (StringUtils.isNumeric(data.get("vip_expire")))
			vinfo
					.setGrowth(StringUtils.String2Int(data.get("vip_expire"),
							0));
		if (!TextUtils.isEmpty(data.get("next_avail_date")))
			vinfo.setCode(data.get("next_avail_date"));
		if (StringUtils.isNumeric(data.get("mp3")))
			vinfo.setDuration(StringUtils.String2Int(data.get("mp3"), 0));
		if (StringUtils.isNumeric(data.get("mkv")))
			vinfo.setBonus(StringUtils.String2Int(data.get("mkv"), 0));
		if (StringUtils.isNumeric(data.get("ape")))
			vinfo.setRemaining(StringUtils.String2Int(data.get("ape"), 0));
		userInfo.setVip(vinfo);
		ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

		int uid = userInfo.getUid();
		String sessionid = userInfo.getSessionId();
		String nickname = userInfo.getNickName();
		String headpic = userInfo.getRegion();
		String username = userInfo.getAccount();
		// Only this path persists login_username and login_password. Unlike the other persisting
		// paths, it does not set login_auto_login.
		String password = userInfo.getPassword();
		ConfMgr.setString("", "login_uid", "" + uid, false);
		ConfMgr.setString("", "login_sid", sessionid, false);
		ConfMgr.setString("", "login_nickname", nickname, false);
		ConfMgr.setString("", "login_headpic", headpic, false);
		ConfMgr.setString("", "login_username", username, false);
		ConfMgr.setString("", "login_password", password, false);
		// login_type is written with the same constant that is then passed to setNickName. Later
		// auto-logins read it back through ConfMgr.getString("login_type").
		ConfMgr.setString("", "login_type", UserInfo.MODE_ZERO_KEY,
				false);
		ModMgr.getUserInfoMgr().setNickName(UserInfo.MODE_ZERO_KEY);

		MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
				new LoginSuccessCaller(this, data));
		LogMgr.info("LoginResultHandler", "nplogin succ");
	}

	/**
	 * Same flow as handleNpLogin with three differences: the account comes from "uname" and the
	 * nickname from "qqname"; login type MODE_ONE_KEY is used; and login_auto_login is set to true
	 * instead of storing username and password.
	 */
	public void handleQqLogin(Map<String, String> data, boolean isAutoLogin) {
		if (StringUtils.isNumeric(data.get("uid")))
			userInfo.setUid(StringUtils.String2Int(data.get("uid"), 0));
		if (!TextUtils.isEmpty(data.get("sid")))
			userInfo.setSessionId(data.get("sid"));
		if (StringUtils.isNumeric(data.get("lev")))
			userInfo.setLevel(StringUtils.String2Int(data.get("lev"), 0));
		if (!TextUtils.isEmpty(data.get("head")))
			userInfo.setRegion(data.get("head"));
		if (!TextUtils.isEmpty(data.get("uname")))
			userInfo.setAccount(data.get("uname"));
		if (!TextUtils.isEmpty(data.get("qqname")))
			userInfo.setNickName(data.get("qqname"));
		userInfo.setType(UserInfo.MODE_ONE);
		userInfo.setState(UserInfo.GROUP_ZERO);
		userInfo.setLoginType(UserInfo.MODE_ONE_KEY);
		VipInfo vinfo = new VipInfo();
		if (StringUtils.isNumeric(data.get("vip_lev")))
			vinfo
					.setVipLevel(StringUtils.String2Int(data.get("vip_lev"), 0));
		if (StringUtils.isNumeric(data.get("vip_type")))
			vinfo.setScore(StringUtils.String2Int(data.get("vip_type"), -1));
		if (StringUtils.isNumeric(data.get("vip_expire")))
			vinfo
					.setGrowth(StringUtils.String2Int(data.get("vip_expire"),
							0));
		if (!TextUtils.isEmpty(data.get("next_avail_date")))
			vinfo.setCode(data.get("next_avail_date"));
		if (StringUtils.isNumeric(data.get("mp3")))
			vinfo.setDuration(StringUtils.String2Int(data.get("mp3"), 0));
		if (StringUtils.isNumeric(data.get("mkv")))
			vinfo.setBonus(StringUtils.String2Int(data.get("mkv"), 0));
		if (StringUtils.isNumeric(data.get("ape")))
			vinfo.setRemaining(StringUtils.String2Int(data.get("ape"), 0));
		userInfo.setVip(vinfo);
		ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

		int uid = userInfo.getUid();
		String sessionid = userInfo.getSessionId();
		String nickname = userInfo.getNickName();
		String headpic = userInfo.getRegion();
		ConfMgr.setString("", "login_uid", "" + uid, false);
		ConfMgr.setString("", "login_sid", sessionid, false);
		ConfMgr.setString("", "login_nickname", nickname, false);
		ConfMgr.setString("", "login_headpic", headpic, false);
		ConfMgr.setBoolean("", "login_auto_login", true, false);
		ConfMgr.setString("", "login_type", UserInfo.MODE_ONE_KEY,
				false);
		ModMgr.getUserInfoMgr().setNickName(UserInfo.MODE_ONE_KEY);

		MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
				new LoginSuccessCaller(this, data));
		LogMgr.info("LoginResultHandler", "qqlogin succ");
	}

	/**
	 * Identical to handleQqLogin except that the nickname comes from "wbname" and the login type
	 * is MODE_TWO_KEY.
	 */
	public void handleSinaLogin(Map<String, String> data, boolean isAutoLogin) {
		if (StringUtils.isNumeric(data.get("uid")))
			userInfo.setUid(StringUtils.String2Int(data.get("uid"), 0));
		if (!TextUtils.isEmpty(data.get("sid")))
			userInfo.setSessionId(data.get("sid"));
		if (StringUtils.isNumeric(data.get("lev")))
			userInfo.setLevel(StringUtils.String2Int(data.get("lev"), 0));
		if (!TextUtils.isEmpty(data.get("head")))
			userInfo.setRegion(data.get("head"));
		if (!TextUtils.isEmpty(data.get("uname")))
			userInfo.setAccount(data.get("uname"));
		if (!TextUtils.isEmpty(data.get("wbname")))
			userInfo.setNickName(data.get("wbname"));
		userInfo.setType(UserInfo.MODE_ONE);
		userInfo.setState(UserInfo.GROUP_ZERO);
		userInfo.setLoginType(UserInfo.MODE_TWO_KEY);
		VipInfo vinfo = new VipInfo();
		if (StringUtils.isNumeric(data.get("vip_lev")))
			vinfo
					.setVipLevel(StringUtils.String2Int(data.get("vip_lev"), 0));
		if (StringUtils.isNumeric(data.get("vip_type")))
			vinfo.setScore(StringUtils.String2Int(data.get("vip_type"), -1));
		if (StringUtils.isNumeric(data.get("vip_expire")))
			vinfo
					.setGrowth(StringUtils.String2Int(data.get("vip_expire"),
							0));
		if (!TextUtils.isEmpty(data.get("next_avail_date")))
			vinfo.setCode(data.get("next_avail_date"));
		if (StringUtils.isNumeric(data.get("mp3")))
			vinfo.setDuration(StringUtils.String2Int(data.get("mp3"), 0));
		if (StringUtils.isNumeric(data.get("mkv")))
			vinfo.setBonus(StringUtils.String2Int(data.get("mkv"), 0));
		if (StringUtils.isNumeric(data.get("ape")))
			vinfo.setRemaining(StringUtils.String2Int(data.get("ape"), 0));
		userInfo.setVip(vinfo);
		ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

		int uid = userInfo.getUid();
		String sessionid = userInfo.getSessionId();
		String nickname = userInfo.getNickName();
		String headpic = userInfo.getRegion();
		ConfMgr.setString("", "login_uid", "" + uid, false);
		ConfMgr.setString("", "login_sid", sessionid, false);
		ConfMgr.setString("", "login_nickname", nickname, false);
		ConfMgr.setString("", "login_headpic", headpic, false);
		ConfMgr.setBoolean("", "login_auto_login", true, false);
		ConfMgr.setString("", "login_type", UserInfo.MODE_TWO_KEY,
				false);
		ModMgr.getUserInfoMgr().setNickName(UserInfo.MODE_TWO_KEY);

		MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO,
				new LoginSuccessCaller(this, data));
		LogMgr.info("LoginResultHandler", "sinalogin succ");
	}

	/**
	 * Delivers a successful login result. this.ob is cast to IUserInfoMgrObserver, so a receiver
	 * on this channel that does not implement it would raise ClassCastException.
	 */
	static class LoginSuccessCaller extends MessageManager.Caller {
		LoginSuccessCaller(final LoginResultHandler resultHandler, final Map data) {
			super();
			this.resultHandler = resultHandler;
			this.data = data;
		}

		final LoginResultHandler resultHandler;
		final Map data;

		/**
		 * msg and enum are read from the map when call runs, not when the caller is built.
		 */
		@Override
		public void call() {
			((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(true,
					(String) data.get("msg"), (String) data.get("enum"));
		}
	}

	/**
	 * Reports the user as "online" through OnUserStatusChange, not OnLogin, so no login-result
	 * callback fires for type 0.
	 */
	static class UserOnlineCaller extends MessageManager.Caller {
		UserOnlineCaller(final LoginResultHandler resultHandler) {
			super();
			this.resultHandler = resultHandler;
		}

		final LoginResultHandler resultHandler;

		@Override
		public void call() {
			((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnUserStatusChange(true, "online");
		}
	}

	/**
	 * Passes the server's msg and enum, or the defaults chosen in handleResult, to OnLogin with
	 * success false.
	 */
	static class LoginFailedCaller extends MessageManager.Caller {
		LoginFailedCaller(final LoginResultHandler resultHandler,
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

	/**
	 * Used when the body does not parse or carries neither status key. It reports the fixed text
	 * "服务器返回错误" with code "0".
	 */
	static class LoginServerErrorCaller extends MessageManager.Caller {
		LoginServerErrorCaller(final LoginResultHandler resultHandler) {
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

	/**
	 * Used for transport failures. It reports the fixed text "网络错误" with code "0", the same code
	 * as the server-error caller.
	 */
	static class LoginNetworkErrorCaller extends MessageManager.Caller {
		LoginNetworkErrorCaller(final LoginResultHandler resultHandler) {
			super();
			this.resultHandler = resultHandler;
		}

		final LoginResultHandler resultHandler;

		@Override
		public void call() {
			((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, "网络错误", "0");
		}
	}
}
