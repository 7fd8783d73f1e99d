/*
 * Mutable user record holding account and password, profile text, a session id, a numeric type,
 * level, state and uid, plus a VipInfo. Public static ints name the group, level, mode, status and
 * type values, and each *_KEY string holds one of those numbers as text. The constructors fill
 * only account and password, optionally nickName and then ext1 and ext2; other fields are set
 * afterward through setters. getUserName and setUserName are second names for account, and
 * setVipType is a second name for type.
 */
package cn.zenrevik.base.bean;

public class UserInfo {
    public static int GROUP_ONE = 1;
    /**
     * Each key must match its int twin, as GROUP_ONE 1 matches GROUP_ONE_KEY "1"; nothing ties
     * them together, so change both at once.
     */
    public static String GROUP_ONE_KEY = "1";
    public static int GROUP_ZERO = 0;
    public static String GROUP_ZERO_KEY = "0";
    public static int LEVEL_ONE = 1;
    public static int LEVEL_TWO = 2;
    public static int LEVEL_ZERO = 0;
    public static int MODE_ONE = 1;
    public static String MODE_ONE_KEY = "1";
    public static int MODE_TWO = 2;
    public static String MODE_TWO_KEY = "2";
    public static int MODE_ZERO = 0;
    public static String MODE_ZERO_KEY = "0";
    public static int STATUS_ONE = 1;
    public static int STATUS_ZERO = 0;
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;
    /**
     * The user type of a user with no VIP rights: the same value as MODE_ZERO, the type of a user
     * who is not logged in.
     */
    public static int VIP_TYPE_NONE = 0;
    private String account;
    private String bio;
    private String email;
    /**
     * ext1 and ext2 have no setters; only the five-argument constructor fills them.
     */
    private String ext1;
    private String ext2;
    private int level;
    private String nickName;
    private String password;
    /**
     * getPortrait hands out this array itself, so a caller's edits change this record.
     */
    private byte[] portrait;
    private String portraitUrl;
    private String region;
    private String sessionId;
    private int state;
    /**
     * Written by both setType and setVipType; whichever runs last wins.
     */
    private int type;
    private int uid;
    private VipInfo vip;
    private String loginType;

    /**
     * Leaves every field at its default: null for references and 0 for the ints.
     */
    public UserInfo() {
    }

    public UserInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public UserInfo(String account, String password, String nickName) {
        this.account = account;
        this.password = password;
        this.nickName = nickName;
    }

    public UserInfo(String account, String password, String nickName, String ext1, String ext2) {
        this.account = account;
        this.password = password;
        this.nickName = nickName;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVip(VipInfo vip) {
        // Keeps the reference, so later changes to that VipInfo show through getVip.
        this.vip = vip;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPortraitUrl() {
        return this.portraitUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getUid() {
        return this.uid;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAccount() {
        return this.account;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return this.password;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public VipInfo getVip() {
        return this.vip;
    }

    public int getLevel() {
        return this.level;
    }

    public String getNickName() {
        return this.nickName;
    }

    public byte[] getPortrait() {
        return this.portrait;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getRegion() {
        return this.region;
    }

    public String getExt1() {
        return this.ext1;
    }

    public String getExt2() {
        return this.ext2;
    }

    public String getEmail() {
        return this.email;
    }

    public String getBio() {
        return this.bio;
    }

    public void setLevel(int level) {
        // Any int is stored; nothing checks it against LEVEL_ZERO to LEVEL_TWO.
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * The user name is the account.
     */
    public String getUserName() {
        return this.account;
    }

    public void setUserName(String userName) {
        // Writes account, the same field that setAccount and getAccount use.
        this.account = userName;
    }

    /**
     * The user type, as getType gives it.
     */
    public void setVipType(int vipType) {
        this.type = vipType;
    }

    /**
     * How the user logged in: MODE_ZERO_KEY, MODE_ONE_KEY or MODE_TWO_KEY.
     */
    public String getLoginType() {
        return this.loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
