/*
 * Holds one upgrade record (version, download URL, hint text and how many times it has been
 * prompted) and moves it between memory and a named ConfMgr section. loadFromConf fills the fields
 * from the keys version, url, intro and prompedtimes, and saveToConf passes the same four keys to
 * ConfMgr. isValid decides whether the record can be used, and getApkName builds the download file
 * name from the version.
 */
package cn.zenrevik.mod.upgrade;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;

public class AppUpgradeInfo {

    public String mVersion = null;
    public String mUrl = null;
    public String mHint = null;

    /**
     * Counts the prompts already shown; callers compare it with a limit and set it back to 0 when
     * a newer version arrives.
     */
    public long mPromptedTimes = 0;

    public AppUpgradeInfo() {

    }

    /**
     * True only when version, URL and hint are all non-empty; the prompt count is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mVersion) && !TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mHint);
    }

    /**
     * 保存设置
     */
    public boolean saveToConf(String confSecName) {
        boolean bRet = true;

        if (TextUtils.isEmpty(confSecName)) {
            return false;
        }

        LogMgr.e("AppUpgradeInfo", "save " + "confSecName: " + confSecName + " mVersion:" + mVersion + " mUrl:"
                + mUrl + " mHint:" + mHint + " mPromptedTimes:" + mPromptedTimes);
        // The && chain stops at the first call that returns false, so the keys after it are not
        // passed on.
        bRet = bRet && ConfMgr.getBoolean(confSecName, "version", mVersion, false);

        bRet = bRet && ConfMgr.getBoolean(confSecName, "url", mUrl, false);

        bRet = bRet && ConfMgr.getBoolean(confSecName, "intro", mHint, false);

        bRet = bRet && ConfMgr.getBoolean(confSecName, "prompedtimes", mPromptedTimes, false);

        return bRet;
    }

    /**
     * 获取下载好的apk名称，规则为: kwplayerhd_版本号.apk
     */
    public String getApkName() {
        StringBuilder sb = new StringBuilder();
        // Strips any existing prefix so it is not doubled: "kwplayerhd_3.1" and "3.1" both give
        // "kwplayerhd_3.1.apk", and a null version gives "kwplayerhd_.apk".
        String tmp = mVersion == null ? "" : mVersion.replace("kwplayerhd_", "");
        sb.append("kwplayerhd_").append(tmp).append(".apk");

        return sb.toString();
    }

    /**
     * 读取设置
     */
    public boolean loadFromConf(String confSecName) {
        boolean bRet = true;

        if (TextUtils.isEmpty(confSecName)) {
            return false;
        }

        mVersion = ConfMgr.getString(confSecName, "version", "");

        mUrl = ConfMgr.getString(confSecName, "url", "");

        mHint = ConfMgr.getString(confSecName, "intro", "");

        mPromptedTimes = ConfMgr.getLong(confSecName, "prompedtimes", 0);

        // Turns the two-character sequence backslash-n stored in config into real line breaks for
        // the dialog text.
        mHint = mHint.replace("\\n", "\n");// 替换掉换行

        // Returns true whenever the section name is non-empty; missing keys just yield the
        // defaults.
        return bRet;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("  version=").append(mVersion != null ? mVersion : "")
                .append(", url=").append(mUrl != null ? mUrl : "")
                .append(", hint=").append(mHint != null ? mHint : "")
                .append(", PromptedTimes=").append(mPromptedTimes);
        // Also writes the text to the error log on every call.
        Log.e("AppUpgradeInfo", builder.toString());
        return builder.toString();
    }
}
