package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * 类说明 : 用户管理
 */
public interface IUserInfoMgr extends IModuleBase {

	public void setUid(int uid);

	/** 保存用户信息 */
	public void saveUserInfo(UserInfo user);

	public void saveUserInfoWithType(UserInfo user, int type);

	public void setVipInfo(VipInfo vipInfo);

	public void setSessionId(String sessionId);

	public void setLevel(int level);

	public void updateUserInfo(UserInfo info);

	public void setNickName(String nickName);

	public UserInfo getUserInfo();

	public void setUserInfo(UserInfo info);

	public int getUid();

	public void setCurrentUser(UserInfo user);

	public int getLevel();

	public void refreshUserInfo(UserInfo user);

	public int getVipType();

	public void logout();

	public VipInfo getVipInfo();

	public String getSessionId();
}
