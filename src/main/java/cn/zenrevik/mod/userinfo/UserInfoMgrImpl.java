/*
 * Keeps the signed-in user's record in memory and turns sign-up, login and logout requests into
 * HTTP calls that run on the NET thread pool. doSign builds the username, mobile and email
 * registration URLs. doLogin builds the auto, name/password and token login URLs. doLogout clears
 * the local record before its request runs. Which requests are allowed depends on
 * userInfo.getType(): MODE_ZERO or MODE_TWO may log in, and MODE_ONE or MODE_TWO may log out. Two
 * observers registered in init2 react to login results and to network changes, and destroy
 * unregisters them. All three HTTP session fields and the wait dialog field are shared across
 * calls.
 */
package cn.zenrevik.mod.userinfo;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import java.io.UnsupportedEncodingException;

public class UserInfoMgrImpl implements IUserInfoMgr {

    private int loginMode = 0;

    /**
     * Starts as an empty UserInfo so the getters and setters work before anything is saved.
     * saveUserInfo may later replace it with any object, including null, which is why most readers
     * check for null.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * At most one progress dialog is tracked. showWaitDialog sets it, and dismissWaitDialog,
     * called from the login observer, clears it.
     */
    private BaseProgressDialog progressDialog = null;

    public UserInfoMgrImpl() {

    }

    /**
     * Must run before any login for the wait dialog to close on a login result and for network
     * changes to switch the online state. destroy removes the same two observers.
     */
    @Override
    public void init2() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, appObserver);
    }

    // 保存设置的用户信息
    @Override
    public void saveUserInfo(UserInfo user) {
        // The reference is replaced, not copied, so later changes the caller makes to user are
        // seen here. A null is accepted, but setVipInfo and setNickName then throw because they do
        // not check.
        userInfo = user;
    }

    // 用户名注册
    public void setUserInfo(UserInfo user) {
        // A null user is ignored. Otherwise the username registration path (type 1) of doSign
        // runs.
        if (user != null) {
            doSign(user, 1);
        }
    }

    // 指定登录模式
    @Override
    public void updateUserInfo(UserInfo user, int mode) {
        // Only a user whose current type is MODE_ZERO or MODE_TWO may log in, and mode is passed
        // unchanged to doLogin. Otherwise the call is only logged and observers hear nothing,
        // unlike the one-argument overload.
        if (null != userInfo && ((UserInfo.MODE_ZERO == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType()))) {
            System.out.println("ys:do3rdlogin|");
            doLogin(user, mode);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:do3rdlogin|already login, exit");
        }
    }

    /**
     * Returns 0 unless the type is MODE_ONE or MODE_TWO. A stored uid therefore stays hidden while
     * the type is MODE_ZERO, even if one is set.
     */
    @Override
    public int getUid() {
        int uid = 0;
        if (userInfo != null) {
            if ((UserInfo.MODE_ONE == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType())) {
                uid = userInfo.getUid();
            }
        }
        return uid;
    }

    /**
     * Requires userInfo to be non-null. The object is attached by reference.
     */
    @Override
    public void setVipInfo(VipInfo vipInfo) {
        userInfo.setVip(vipInfo);
    }

    /**
     * Despite the method name, the value is stored as the portrait URL, which getLoginType later
     * returns.
     */
    @Override
    public void setNickName(String portraitUrl) {
        userInfo.setPortraitUrl(portraitUrl);
    }

    /**
     * Logout is only attempted from type MODE_ONE or MODE_TWO, the opposite check to login for
     * MODE_ONE. level is passed on to observers and to the result handler.
     */
    @Override
    public void logout(int level) {
        if (null != userInfo && ((UserInfo.MODE_ONE == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType()))) {
            doLogout(level);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:dologout|not login, exit");
        }
    }

    @Override
    public void setLoginFlag(int level) {
        loginMode = level;
    }

    @Override
    public void sendRegSms(String account) {
        // Returns silently unless the account is a non-empty numeric string. Because of this check
        // the number can go into the URL without encoding.
        if (null == account || "".equals(account) || !StringUtils.isNumeric(account)) {
            return;
        }

        // Any sign request still running is cancelled first, so only the newest sign-up request
        // stays on this session field.
        if (null != signSession) {
            System.out.println("ys:signSms| session exist， cancel");
            signSession.cancel();
            signSession = null;
        }

        System.out.println("ys:signSms| in");
        String url = "http://user.musicservice.example/US/2014/api/send_sms.jsp?mobile=" + account;
        LogMgr.e("UserInfoMgrImpl", "send sign url=" + url);
        // The temporary user carries only the number with an empty password. Result code 4 tells
        // SignResultHandler that this was an SMS request.
        UserInfo user = new UserInfo(account, "");
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(signSession, url, new SignResultHandler(user, 4)));

    }

    @Override
    public void updateUserInfo(UserInfo user) {
        // Uses the name/password mode TYPE_2.
        if (null != userInfo && ((UserInfo.MODE_ZERO == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType()))) {
            System.out.println("ys:dologin|");
            doLogin(user, UserInfo.TYPE_2);
        } else {
            // Unlike the two-argument overload, a refused login is reported to observers as a
            // failed login, with "0" as the page argument.
            MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogin(false, "当前已经是登录状态，禁止重复登录", "0");
                }
            });
            LogMgr.e("UserInfoMgrImpl", "ys:dologin|already login, exit");
        }
    }

    @Override
    public void setCurrentUser(UserInfo user) {
        // Null is ignored. The mobile path (type 2) also needs Ext1 and Ext2 to be set on user.
        if (user != null) {
            doSign(user, 2);
        }

    }

    @Override
    public void refreshUserInfo(UserInfo user) {
        if (user != null) {
            // Email sign-up runs only when the account passes StringUtils.isEmail and the password
            // is non-empty. Any other input does nothing and reports nothing.
            if (!TextUtils.isEmpty(user.getAccount()) && StringUtils.isEmail(user.getAccount())) {
                if (!TextUtils.isEmpty(user.getPassword())) {
                    if (null != signSession) {
                        System.out.println("ys:signEmail| session exist， cancel");
                        signSession.cancel();
                        signSession = null;
                    }
                    doSign(user, 3);
                }
            }

        }
    }

    /**
     * type selects the endpoint: 1 username, 2 mobile, 3 email. Any other value only cancels the
     * pending sign session. Each branch fills a default nickname, double-encodes the fields and
     * hands the URL to a UserThread with a SignResultHandler that carries the same type number.
     */
    private void doSign(UserInfo user, int type) {
        if (null == user) {
            return;
        }

        // The previous sign request is cancelled before the type is checked, so even a call
        // rejected for empty fields stops the pending request.
        if (null != signSession) {
            System.out.println("ys:sign| session exist， cancel");
            signSession.cancel();
            signSession = null;
        }

        if (1 == type) {
            System.out.println("ys:sign| in");
            if (TextUtils.isEmpty(user.getAccount()) || TextUtils.isEmpty(user.getPassword())) {
                System.out.println("ys:sign| error uname is null or password is null");
                return;
            }
            String rawName = user.getAccount();
            String rawPass = user.getPassword();
            String rawNick = user.getNickName();
            String encodeUser = rawName, encodePass = rawPass;

            if (!TextUtils.isEmpty(rawName) && !TextUtils.isEmpty(rawPass)) {
                // An empty nickname falls back to the account. This also writes the nickname back
                // into the caller's user object, so the change remains after the call.
                if (TextUtils.isEmpty(rawNick)) {
                    user.setNickName(user.getAccount());
                    rawNick = rawName;
                }
                try {
                    // Each value goes through encodeUrl twice. The URL also carries urlencode=1
                    // for the server.
                    encodeUser = StringUtils.encodeUrl(StringUtils.encodeUrl(rawName, "utf-8"), "utf-8");
                    encodePass = StringUtils.encodeUrl(StringUtils.encodeUrl(rawPass, "utf-8"), "utf-8");
                    rawNick = StringUtils.encodeUrl(StringUtils.encodeUrl(rawNick, "utf-8"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogMgr.e("UserInfoMgrImpl", "ys:loginCloud| encode error， ignore");
                    // Only this branch falls back to "1" for both name and password on an encoding
                    // failure. The mobile and email branches keep the raw values, and the nickname
                    // keeps whatever value it had reached.
                    encodeUser = "1";
                    encodePass = "1";
                }
            }

            String encodeStr = "http://user.musicservice.example/US/2014/api/sign_uname.jsp";
            encodeStr += '?';

            // uid and sid come from the user passed in, so an unsigned user sends whatever the
            // default UserInfo holds.
            encodeStr += "uid=";
            encodeStr += user.getUid();
            encodeStr += "&sid=";
            encodeStr += user.getSessionId();

            encodeStr += "&username=";
            encodeStr += encodeUser;
            encodeStr += "&password=";
            encodeStr += encodePass;
            encodeStr += "&nick=";
            encodeStr += rawNick;
            encodeStr += "&format=json";
            encodeStr += "&urlencode=1";
            encodeStr += "&dev_id=";
            encodeStr += DeviceUtils.DEVICE_ID;
            encodeStr += "&dev_name=";
            encodeStr += DeviceUtils.VERSION_NAME;
            encodeStr += "&src=";
            encodeStr += DeviceUtils.INSTALL_SOURCE;
            LogMgr.e("UserInfoMgrImpl", maskUrl(encodeStr));
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(signSession, encodeStr, new SignResultHandler(user, 1)));

        } else if (2 == type) {// 手机注册
            // Ext1 is sent as tm and Ext2 as code. All four fields must be non-empty or nothing is
            // sent.
            if (TextUtils.isEmpty(user.getAccount()) || TextUtils.isEmpty(user.getPassword()) || TextUtils.isEmpty(user.getExt1())
                    || TextUtils.isEmpty(user.getExt2())) {
                System.out.println("ys:sign| error uname is null or password is null or code is null or tm is null");
                return;
            }
            String rawName = user.getAccount();
            String rawPass = user.getPassword();
            String rawNick = user.getNickName();
            String encodeUser = rawName, encodePass = rawPass;

            if (!TextUtils.isEmpty(rawName) && !TextUtils.isEmpty(rawPass)) {
                if (TextUtils.isEmpty(rawNick)) {
                    user.setNickName(user.getAccount());
                    rawNick = rawName;
                }
                try {
                    encodeUser = StringUtils.encodeUrl(StringUtils.encodeUrl(rawName, "utf-8"), "utf-8");
                    encodePass = StringUtils.encodeUrl(StringUtils.encodeUrl(rawPass, "utf-8"), "utf-8");
                    rawNick = StringUtils.encodeUrl(StringUtils.encodeUrl(rawNick, "utf-8"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogMgr.e("UserInfoMgrImpl", "ys:loginCloud| encode error， ignore");
                }
            }

            StringBuilder encodeStr = new StringBuilder();
            encodeStr.append("http://user.musicservice.example/US/2014/api/sign_mobile.jsp").append("?mobile=").append(encodeUser).append("&password=").append(encodePass).append("&nick=").append(rawNick)
                    .append("&format=json").append("&urlencode=1").append("&code=").append(user.getExt2()).append("&tm=").append(user.getExt1())
                    .append("&dev_id=").append(DeviceUtils.DEVICE_ID).append("&dev_name=").append(DeviceUtils.VERSION_NAME).append("&src=")
                    .append(DeviceUtils.INSTALL_SOURCE).append("&ver=").append(DeviceUtils.VERSION_NAME);
            LogMgr.e("UserInfoMgrImpl", "REG_URL:" + maskUrl(encodeStr.toString()));
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(signSession, encodeStr.toString(), new SignResultHandler(user, 2)));

        } else if (3 == type) {
            System.out.println("ys:sign| in");
            if (TextUtils.isEmpty(user.getAccount()) || TextUtils.isEmpty(user.getPassword())) {
                System.out.println("ys:sign| error uname is null or password is null");
                return;
            }
            String rawName = user.getAccount();
            String rawPass = user.getPassword();
            String rawNick = user.getNickName();
            String encodeUser = rawName, encodePass = rawPass;

            if (!TextUtils.isEmpty(rawName) && !TextUtils.isEmpty(rawPass)) {
                if (TextUtils.isEmpty(rawNick)) {
                    user.setNickName(user.getAccount());
                    rawNick = rawName;
                }
                try {
                    encodeUser = StringUtils.encodeUrl(StringUtils.encodeUrl(rawName, "utf-8"), "utf-8");
                    encodePass = StringUtils.encodeUrl(StringUtils.encodeUrl(rawPass, "utf-8"), "utf-8");
                    rawNick = StringUtils.encodeUrl(StringUtils.encodeUrl(rawNick, "utf-8"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogMgr.e("UserInfoMgrImpl", "ys:loginCloud| encode error， ignore");
                }
            }
            // Same layout as the username request, but the encoded account goes out as the email
            // parameter.
            StringBuilder encodeStr = new StringBuilder();
            encodeStr.append("http://user.musicservice.example/US/2014/api/sign_email.jsp").append("?").append("uid=").append(user.getUid()).append("&sid=").append(user.getSessionId()).append("&email=")
                    .append(encodeUser).append("&password=").append(encodePass).append("&nick=").append(rawNick).append("&format=json").append("&urlencode=1")
                    .append("&dev_id=").append(DeviceUtils.DEVICE_ID).append("&dev_name=").append(DeviceUtils.VERSION_NAME).append("&src=")
                    .append(DeviceUtils.INSTALL_SOURCE);
            LogMgr.e("UserInfoMgrImpl", "邮箱注册链接：" + maskUrl(encodeStr.toString().replace("%2540", "@")));
            // Any "%2540" sequence in the finished URL is changed back to a literal "@" both in
            // the log line and in the request actually sent, so the email's at-sign reaches the
            // server unencoded.
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(signSession, encodeStr.toString().replace("%2540", "@"), new SignResultHandler(user, 3)));

        }
    }

    // 日志中隐藏密码、令牌和会话id
    private static String maskUrl(String url) {
        // Replaces each value after password=, access_token= or sid= up to the next "&". For
        // example, "uid=5&sid=ab&password=xy" becomes "uid=5&sid=***&password=***".
        return url.replaceAll("(password|access_token|sid)=[^&]*", "$1=***");
    }

    @Override
    public int getUserState() {
        // With no record the state is GROUP_ONE, the same state resetToOffline sets when the
        // network drops.
        if (null == userInfo) {
            return UserInfo.GROUP_ONE;
        }
        return userInfo.getState();
    }

    @Override
    public int getVipType() {
        // The stored type doubles as the login state that the login and logout guards check. A
        // missing record counts as MODE_ZERO.
        if (null == userInfo) {
            return UserInfo.MODE_ZERO;
        }

        return userInfo.getType();
    }

    @Override
    public void autoLogin() {
        // Re-logs the stored user through TYPE_1 only when the login guard allows it.
        if (null != userInfo && ((UserInfo.MODE_ZERO == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType()))) {
            doLogin(userInfo, UserInfo.TYPE_1);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:already login, exit");
        }
    }

    @Override
    public VipInfo getVipInfo() {
        if (userInfo == null) {
            return null;
        }

        // A missing VipInfo is created and attached with score -1. The login observer requires
        // score >= 0, so this placeholder never triggers the VIP dialog.
        if (userInfo.getVip() == null) {
            VipInfo vipInfo = new VipInfo();
            vipInfo.setScore(-1);
            userInfo.setVip(vipInfo);
        }
        return userInfo.getVip();
    }

    @Override
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    public String getLoginType() {

        // With a record present this returns the portrait URL, the same value setNickName stores.
        return userInfo == null ? UserInfo.MODE_ZERO_KEY : userInfo.getPortraitUrl();
    }

    @Override
    public void destroy() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, appObserver);
    }

    /**
     * Reports a null user as a failed login. Otherwise it cancels the pending login request and
     * encodes the credentials. The mode then selects the endpoint, and modes that match no branch
     * send nothing. Each request pairs loginSession with a LoginResultHandler for the same mode.
     */
    private void doLogin(UserInfo user, int mode) {
        if (null == user) {
            MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogin(false, "登录参数错误", "0");
                }
            });
            return;
        }

        if (null != loginSession) {
            System.out.println("ys:loginCloud| session exist， cancel");
            loginSession.cancel();
            loginSession = null;
        }

        // "1" stays as the placeholder for both fields unless account and password are both
        // non-empty and encode without error.
        String encodeUser = "1", encodePass = "1";
        String rawName = user.getAccount();
        String rawPass = user.getPassword();
        if (!TextUtils.isEmpty(rawName) && !TextUtils.isEmpty(rawPass)) {
            try {
                encodeUser = StringUtils.encodeUrl(StringUtils.encodeUrl(rawName, "utf-8"), "utf-8");
                encodePass = StringUtils.encodeUrl(StringUtils.encodeUrl(rawPass, "utf-8"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogMgr.e("UserInfoMgrImpl", "ys:loginCloud| encode error， ignore");
                encodeUser = "1";
                encodePass = "1";
            }
        }

        if (UserInfo.TYPE_1 == mode) {// 自动登录
            // Rejected only when uid, password and account are all missing. A user with just a uid
            // and session id still goes out, then with the "1" placeholders for name and password.
            if ((0 == user.getUid()) && (TextUtils.isEmpty(user.getPassword())) && (TextUtils.isEmpty(user.getAccount()))) {
                System.out.println("ys:autologin| error uid=0");
                MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
                    @Override
                    public void call() {
                        ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogin(false, "登录参数错误", "0");
                    }
                });
                return;
            } else
            {
                StringBuilder loginUrl = new StringBuilder();
                loginUrl.append("https://user.musicservice.example/US/2014/api/auto_login.jsp").append("?").append("uid=").append(user.getUid()).append("&sid=").append(user.getSessionId())
                        .append("&username=").append(encodeUser).append("&password=").append(encodePass).append("&urlencode=1")
                        .append("&dev_id=").append(DeviceUtils.DEVICE_ID).append("&dev_name=").append(DeviceUtils.VERSION_NAME);
                LogMgr.e("UserInfoMgrImpl", "LOGIN_AUTO_URL:" + maskUrl(loginUrl.toString()));
                KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, loginUrl.toString(), new LoginResultHandler(user, mode)));
            }

        } else if (0 == mode) {
            // Same test as the auto-login branch, but a rejection here returns silently without
            // notifying observers.
            if ((0 == user.getUid()) && (TextUtils.isEmpty(user.getPassword())) && (TextUtils.isEmpty(user.getAccount()))) {
                return;
            }

            int uid = user.getUid();
            String sid = user.getSessionId();
            String device = DeviceUtils.DEVICE_ID;
            String dev_name = DeviceUtils.VERSION_NAME;
            String url = "https://user.musicservice.example/US/2014/api/auto_login.jsp?uid=" + uid + "&sid=" + sid + "&username=" + encodeUser + "&password=" + encodePass + "&urlencode=1&dev_id=" + device + "&dev_name=" + dev_name;
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, url, new LoginResultHandler(user, mode)));
        } else if (UserInfo.TYPE_2 == mode) {
            if ((TextUtils.isEmpty(user.getAccount())) || (TextUtils.isEmpty(user.getPassword()))) {
                return;
            }

            // The typed credentials are copied into the stored record, not the argument, before
            // the request is sent. They therefore stay stored even if the login later fails.
            userInfo.setAccount(user.getAccount());

            userInfo.setPassword(user.getPassword());

            StringBuilder loginUrl = new StringBuilder();
            loginUrl.append("https://user.musicservice.example/US/2014/api/login_kw_2014.jsp").append("?")
                    .append("&username=").append(encodeUser).append("&password=").append(encodePass).append("&dev_id=").append(DeviceUtils.DEVICE_ID)
                    .append("&dev_name=").append(DeviceUtils.VERSION_NAME).append("&src=").append(DeviceUtils.INSTALL_SOURCE).append("&install_source=")
                    .append(DeviceUtils.INSTALL_SOURCE).append("&format=json").append("&urlencode=1");
            LogMgr.e("UserInfoMgrImpl", "LOGIN_NP_URL:" + maskUrl(loginUrl.toString()));
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, loginUrl.toString(), new LoginResultHandler(user, mode)));
        } else if (UserInfo.TYPE_3 == mode) {
            // In this token mode the email field carries the access token and the bio field its
            // expiry. The request goes out unless both are empty, even if only one is set.
            if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getBio())) {
                System.out.println("ys:autologin| error uid=0");
                return;
            }
            StringBuilder loginUrl = new StringBuilder();
            loginUrl.append("http://user.musicservice.example/US/2014/api/login_by_qq.jsp").append("?").append("access_token=").append(user.getEmail()).append("&expires_in=").append(user.getBio())
                    .append("&client=").append("android").append("&app_id=").append("YOUR_QQ_APP_ID").append("&urlencode=1&format=json").append("&dev_id=")
                    .append(DeviceUtils.DEVICE_ID).append("&install_source=").append(DeviceUtils.INSTALL_SOURCE).append("&dev_name=")
                    .append(DeviceUtils.VERSION_NAME);
            LogMgr.e("UserInfoMgrImpl", "LOGIN_QQ_URL:" + maskUrl(loginUrl.toString()));
            // Shown before the request starts. userObserver closes it when any login result
            // arrives, success or failure.
            showWaitDialog();
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, loginUrl.toString(), new LoginResultHandler(user, mode)));

        } else if (UserInfo.TYPE_4 == mode) {
            if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getBio())) {
                return;
            }
            // The nickname is encoded only once here. Any failure, including a null nickname if
            // encodeUrl rejects it, leaves the uname parameter empty.
            String getName = user.getNickName();
            String nick = "";
            try {
                nick = StringUtils.encodeUrl(getName, "utf-8");
            } catch (Exception e) {
                // 编码失败时昵称留空
            }
            StringBuilder loginUrl = new StringBuilder();

            // The region field is sent as the pic parameter.
            loginUrl.append("http://user.musicservice.example/US/2014/api/login_by_weibo.jsp").append("?").append("access_token=").append(user.getEmail()).append("&expires_in=").append(user.getBio())
                    .append("&app_id=").append("YOUR_WEIBO_APP_ID").append("&type=weibo&format=json").append("&uname=").append(nick).append("&install_source=")

                    .append(DeviceUtils.INSTALL_SOURCE).append("&dev_name=").append(DeviceUtils.VERSION_NAME).append("&pic=").append(user.getRegion());

            LogMgr.e("UserInfoMgrImpl", "LOGIN_SINA_URL:" + maskUrl(loginUrl.toString()));
            showWaitDialog();
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, loginUrl.toString(), new LoginResultHandler(user, mode)));
        }
    }

    private void showWaitDialog() {
        // Needs a live MainActivity. It does nothing while a dialog is already tracked, so
        // repeated token logins never stack dialogs.
        if (MainActivity.getInstance() != null && progressDialog == null) {
            progressDialog = DialogFragmentUtils.showProgressDialog(MainActivity.getInstance(), "请稍后...");
        }

    }

    final void dismissWaitDialog() {
        // Clearing the field lets the next showWaitDialog open a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    private void doLogout(int level) {
        // Needs a uid of 0 or more and a non-empty session id. Otherwise the user is left as is.
        if (null == userInfo || (userInfo.getUid() < 0) || (TextUtils.isEmpty(userInfo.getSessionId()))) {
            return;
        }

        if (null != logoutSession) {
            System.out.println("ys:logoutCloud| session exist， cancel");
            logoutSession.cancel();
            logoutSession = null;
        }

        // uid and sid are read into the URL before the reset below sets the uid to 0, so the
        // server still gets the old session.
        int uid = userInfo.getUid();
        String sid = userInfo.getSessionId();
        String dev = DeviceUtils.DEVICE_ID;
        String url = "http://user.musicservice.example/US/2014/api/logout.jsp" + "?uid=" + uid + "&sid=" + sid + "&dev=" + dev;
        // go offline
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
        info.setUid(0);
        info.setAccount("");
        info.setType(UserInfo.MODE_ZERO);
        ModMgr.getUserInfoMgr().saveUserInfo(info);

        final int type = level;
        // Observers are told that logout succeeded before the network request even starts, so this
        // message does not depend on the server reply.
        MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogout(true, "登出成功", type);
            }
        });
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new UserThread(loginSession, url, new LogoutResultHandler(userInfo, level)));
    }

    private HttpSession loginSession;
    private HttpSession logoutSession;
    private HttpSession signSession;

    private UserInfoMgrObserver userObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean result, String errorStr, String whichPage) {
            // The dialog is closed for every login result, so a failed token login still leaves no
            // dialog on screen.
            dismissWaitDialog();
            if (result) {
                VipInfo vip = ModMgr.getUserInfoMgr().getVipInfo();
                // Only a successful login with the "local_vip_on" config flag set goes on to the
                // VIP checks.
                if (vip != null && ConfMgr.getBoolean("", "local_vip_on", false)) {
                    if (vip.getScore() >= 0) {
                        // growth must be below 15000. It is then used as the day count given to
                        // the dialog.
                        if(vip.getGrowth() < 15000) {
                            UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
                            int day = vip.getGrowth();
                            // A positive count shows the dialog unless "show_vip_expire" is set. A
                            // count of 0 or -1 uses "show_vip_expire_later" instead. Any other
                            // negative count shows nothing. For example, growth 7 takes the first
                            // path, growth 0 the second, and growth -5 neither.
                            if (day > 0 && !ConfMgr.getBoolean("", "show_vip_expire", false)) {
                                DialogFragmentUtils.showPayForVipDialog(MainActivity.getInstance(), user, day);
                            }
                            if ((day == 0 || day == -1) && !ConfMgr.getBoolean("", "show_vip_expire_later", false)) {
                                DialogFragmentUtils.showPayForVipDialog(MainActivity.getInstance(), user, day);
                            }
                        }
                    }
                }
            }
        }
    };

    private AppObserver appObserver = new AppObserver() {
        @Override
        public final void IAppObserver_NetworkStateChanged(boolean isconnect, boolean activeSwitch) {
            // A lost connection only marks the user offline when the type is not MODE_ZERO. A
            // restored connection always goes through onNetworkConnected, which itself does
            // nothing for MODE_ZERO.
            if (!isconnect) {
                if (getVipType() != UserInfo.MODE_ZERO) {
                    resetToOffline();
                }
            } else {
                onNetworkConnected();
            }
        }
    };

    public void loginWithCurrent() {
        // Uses the same guard as the other login entry points, then sends the stored record
        // through mode 0.
        if (null == userInfo || (!((UserInfo.MODE_ZERO == userInfo.getType()) || (UserInfo.MODE_TWO == userInfo.getType())))) {
            LogMgr.e("UserInfoMgrImpl", "ys:already login, exit");
            return;
        }
        doLogin(userInfo, 0);
    }

    public void resetToOffline() {
        // Requires a non-null record. Only the state changes to GROUP_ONE, while uid, type and
        // session stay as they are, so onNetworkConnected can restore them later.
        UserInfo info = getUserInfo();
        info.setState(UserInfo.GROUP_ONE);
        saveUserInfo(info);
        MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnUserStatusChange(false, "offline");
            }
        });
    }

    public void onNetworkConnected() {
        int vipType = ModMgr.getUserInfoMgr().getVipType();
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
        // A MODE_ONE user is marked online locally without any request.
        if (vipType == UserInfo.MODE_ONE) {
            info.setState(UserInfo.GROUP_ZERO);
            saveUserInfo(info);
            MessageManager.getInstance().send(MessageID.OBSERVER_USERINFO, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnUserStatusChange(true, "online");
                }
            });

        } else if (vipType == UserInfo.MODE_TWO) {
            // A MODE_TWO user gets its uid and session id from config, with uid 0 when the stored
            // text is not a number. After that the user is logged in again through mode 0. The
            // state is set to GROUP_ZERO before that request has returned.
            String suid = ConfMgr.getString("", "login_uid", "0");
            int uid = StringUtils.String2Int(suid, 0);
            String sid = ConfMgr.getString("", "login_sid", "");
            info.setUid(uid);
            info.setSessionId(sid);
            info.setState(UserInfo.GROUP_ZERO);
            loginWithCurrent();
        }
    }
}
