/*
 * Turns the HTTP reply of a registration or registration-SMS request into notifications on the
 * user-info observer channel. The request kind comes from the type given to the constructor: type
 * 4 reports through the SMS callback, and the other types report through the registration
 * callback. A reply is first checked for transport failure, then parsed as JSON and checked for a
 * result key, and only then is the per-type branch chosen. A successful registration also pushes a
 * new non-VIP user record, built from the submitted credentials, into the user-info manager.
 */
package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.JsonUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

import java.util.Map;

public class SignResultHandler extends ResultHandler {

	public SignResultHandler(UserInfo userInfo, int type) {
		super(userInfo, type);
	}

	@Override
	public void handleResult(HttpResult result) {
		// A null reply, a non-OK status or a missing body all count as a network error: the
		// service log gets code 8 and observers receive the network_exception code.
		if ((result == null) || (!result.isOk()) || (result.dataToString() == null)) {
			ServiceLevelLogger.sendLog(LogDef.LogType.REGISTER.name(), null, 8);
			// Type 4 failures go to the SMS callback, and every other type, including an unknown
			// one, reports through the registration callback.
			if (4 == this.type) {
				MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
					public void call() {
						this.ob
								.IUserInfoMgrObserver_OnSendRegSms(false, "网络出现异常，请稍候重试！", "network_exception");
					}
				});
			} else {
				MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
					public void call() {
						this.ob
								.IUserInfoMgrObserver_OnReg(false,
										"网络出现异常，请稍候重试！",
										"network_exception");
					}
				});
			}
			LogMgr.e("SignResultHandler", "ys:handleSignResult| network error ");
		} else {
			String srcHttpResult = result.dataToString();
			// CRLF pairs are removed before parsing so that a body spread over several lines
			// reaches JsonUtils as one string.
			srcHttpResult = srcHttpResult.replaceAll("\r\n", "");
			Map<String, String> resultMap = JsonUtils.jsonToMap(srcHttpResult);

			// A body that does not parse, or parses without a result key, is a system error with
			// log code 99 and the system_error code, routed by type as above.
			if ((resultMap == null)
					|| ((resultMap.get("result") == null) && (resultMap.get("result") == null))) {
				ServiceLevelLogger.sendLog(LogDef.LogType.REGISTER.name(), null, 99);
				if (4 == this.type) {
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnSendRegSms(false, "系统错误，请稍候重试！", "system_error");
						}
					});
				} else {
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(false,
											"系统错误，请稍候重试！",
											"system_error");
						}
					});
				}
				LogMgr.e("SignResultHandler", "ys:handleSignResult| system error");
			} else if (1 == this.type) {
				if ((resultMap.get("result") != null)
						&& (resultMap.get("result")
								.equals("succ"))) {
					System.out.println("ys:handleSignResult| sign succ");
					// The new record copies only the name, nickname and password from the
					// submitted data and marks the account as non-VIP; no other field is set here.
					final UserInfo updateInfo = new UserInfo();

					updateInfo.setUserName(this.userInfo.getUserName());
					updateInfo.setNickName(this.userInfo.getNickName());
					updateInfo.setPassword(this.userInfo.getPassword());
					updateInfo.setVipType(UserInfo.VIP_TYPE_NONE);

					// A missing msg becomes an empty string so the observer never receives null.
					String msgString = resultMap.get("msg");
					if (msgString == null) {
						msgString = "";
					}

					final String succMsg = msgString;
					// Observers are notified before the user manager receives the new record.
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(true,
											succMsg, "");
						}
					});
					ModMgr.getUserInfoMgr().updateUserInfo(updateInfo);
				} else {
					// The server's msg and enum become the observer's message and error code, and
					// either one, if missing, is replaced by an empty string.
					String msgString = resultMap.get("msg");
					String errType = resultMap.get("enum");
					if (msgString == null) {
						msgString = "";
					}
					if (errType == null) {
						errType = "";
					}
					final String errMsg = msgString;
					final String errCode = errType;

					// Registration failures of types 1 and 2 also go to the service log with code
					// 1, while type 3 failures are only logged locally.
					ServiceLevelLogger.sendLog(LogDef.LogType.REGISTER.name(), null, 1);
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(false,
											errMsg, errCode);
						}
					});
					LogMgr.e("SignResultHandler", "handleSignResult| sign failed msg=" + errMsg);
				}
			} else if (4 == this.type) {
				LogMgr.e("SignResultHandler", "msg=" + resultMap.get("msg") + " errType=" + resultMap.get("enum"));
				if ((resultMap.get("result") != null)
						&& (resultMap.get("result")
								.equals("succ"))) {
					String msgString = resultMap.get("msg");
					if (msgString == null) {
						msgString = "";
					}

					// On SMS success the server's msg is passed on as the observer's second
					// argument, which this code names count.
					final String count = msgString;
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnSendRegSms(
											true, count, "");
						}
					});
					LogMgr.e("SignResultHandler", "handleSignResult| send sms succ msg=" + count);
				} else {
					String msgString = resultMap.get("msg");
					String errType = resultMap.get("enum");
					if (msgString == null) {
						msgString = "";
					}
					if (errType == null) {
						errType = "";
					}
					final String errMsg = msgString;
					final String errCode = errType;

					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnSendRegSms(
											false, errMsg, errCode);
						}
					});
					LogMgr.e("SignResultHandler", "handleSignResult| send sms failed msg=" + errMsg);
				}
			} else if (2 == this.type) {
				if ((resultMap.get("result") != null)
						&& (resultMap.get("result")
								.equals("succ"))) {
					System.out.println("ys:handleSignResult| sign succ");
					final UserInfo updateInfo = new UserInfo();

					updateInfo.setUserName(this.userInfo.getUserName());
					updateInfo.setNickName(this.userInfo.getNickName());
					updateInfo.setPassword(this.userInfo.getPassword());
					updateInfo.setVipType(UserInfo.VIP_TYPE_NONE);

					String msgString = resultMap.get("msg");
					if (msgString == null) {
						msgString = "";
					}

					final String succMsg = msgString;
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(true,
											succMsg, "");
						}
					});
					ModMgr.getUserInfoMgr().updateUserInfo(updateInfo);
				} else {
					String msgString = resultMap.get("msg");
					String errType = resultMap.get("enum");
					if (msgString == null) {
						msgString = "";
					}
					if (errType == null) {
						errType = "";
					}
					final String errMsg = msgString;
					final String errCode = errType;

					ServiceLevelLogger.sendLog(LogDef.LogType.REGISTER.name(), null, 1);
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(false,
											errMsg, errCode);
						}
					});
					LogMgr.e("SignResultHandler", "handleSignResult| sign failed msg=" + errMsg);
				}
			} else if (3 == this.type) {
				LogMgr.e("UserInfoMgrImpl", resultMap.get("result")
						+ "   " + resultMap.get("msg"));
				if ((resultMap.get("result") != null)
						&& (resultMap.get("result")
								.equals("succ"))) {
					System.out.println("ys:handleSignResult| sign succ");
					final UserInfo updateInfo = new UserInfo();

					updateInfo.setUserName(this.userInfo.getUserName());
					updateInfo.setNickName(this.userInfo.getNickName());
					updateInfo.setPassword(this.userInfo.getPassword());
					updateInfo.setVipType(UserInfo.VIP_TYPE_NONE);

					String msgString = resultMap.get("msg");
					if (msgString == null) {
						msgString = "";
					}

					final String succMsg = msgString;
					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(true,
											succMsg, "");
						}
					});
					ModMgr.getUserInfoMgr().updateUserInfo(updateInfo);
				} else {
					String msgString = resultMap.get("msg");
					String errType = resultMap.get("enum");
					if (msgString == null) {
						msgString = "";
					}
					if (errType == null) {
						errType = "";
					}
					final String errMsg = msgString;
					final String errCode = errType;

					MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
						public void call() {
							this.ob
									.IUserInfoMgrObserver_OnReg(false,
											errMsg, errCode);
						}
					});
					LogMgr.e("SignResultHandler", "handleSignResult| sign failed msg=" + errMsg);
				}
			}
		}
	}
}
