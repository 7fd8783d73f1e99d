/*
 * Declares the user-info module contract, extending IModuleBase. LoginResultHandler uses the
 * instance returned by ModMgr.getUserInfoMgr() to call saveUserInfo and setNickName after a
 * successful login. LogoutResultHandler uses it to call getUserInfo when clearing the current
 * user.
 */
package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * 类说明 : 用户管理
 */
public interface IUserInfoMgr extends IModuleBase {

	/** 保存用户信息 */
	public void saveUserInfo(UserInfo user);

	public void updateUserInfo(UserInfo user, int type);

	public void setVipInfo(VipInfo vipInfo);

	public void sendRegSms(String mobile);

	public void setLoginFlag(int flag);

	public void updateUserInfo(UserInfo info);

	public void setNickName(String nickName);

	public UserInfo getUserInfo();

	public int getUid();

	public void setCurrentUser(UserInfo user);

	public int getUserState();

	public void refreshUserInfo(UserInfo user);

	public int getVipType();

	public void logout(int type);

	public void autoLogin();

	public VipInfo getVipInfo();

	public String getLoginType();
}
