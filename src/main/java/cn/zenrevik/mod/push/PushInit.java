/*
 * Collects app and device details into static fields at push startup. initialize takes its context
 * from PushManager, runs initVersion, which also fills the install source, and then
 * initDeviceInfo. Order matters: initInstallSource reads versionName set by initVersion, and the
 * device id falls back on the MAC address read just before it.
 */
package cn.zenrevik.mod.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zenrevik.base.log.LogMgr;

import java.util.Random;

public class PushInit
{
    public static String appVersion = "";
    private static String logTag = "PushInit";
    public static String sourceTag;
    public static String versionName = "";
    public static int internalVersion = 0;  // 内部版本号
    public static String installSource = "";
    public static String macAddress = "";
    public static String deviceId = "";

    /**
     * Joins two numbers as digits. scale ends in 1..4, so the first part lies in [scale*10000,
     * 2*scale*10000 - 1], always five digits; the second base is 500000..900000, giving six or
     * seven digits. For scale 3 and second base 700000 the result lies between "30000700000" and
     * "599991399999". The seed is the current time, so calls in the same millisecond return the
     * same id.
     */
    public static String generateRandomId() {
        final Random random = new Random(System.currentTimeMillis());
        final StringBuilder id = new StringBuilder();
        int scale;
        // A roll of 0 becomes 1, so nextInt(firstBase) never receives 0.
        for (scale = random.nextInt(5); scale == 0; scale = 1) {}
        final int firstBase = scale * 10000;
        final StringBuilder idWithFirstPart = id.append(firstBase + random.nextInt(firstBase));
        final int secondBase = (random.nextInt(5) + 5) * 100000;
        return idWithFirstPart.append(secondBase + random.nextInt(secondBase)).toString();
    }

    public static String getAppVersion(final Context context) {
        String s = null;
        android.content.pm.ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException ex) {}
        if (applicationInfo != null) {
            final Object value = applicationInfo.metaData.get("fakever");
            if (value != null) {
                s = value.toString();
            }
        }
        if (TextUtils.isEmpty((CharSequence)s)) {
            s = "0.0.0.0";
            try {
                s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException ex2) {}
        }
        return s;
    }

    /**
     * A failed MAC lookup leaves "". The device id falls back to the MAC, then to
     * generateRandomId, when the telephony id is empty or "0"; an exception from the telephony
     * lookup sets it to "".
     */
    public static void initDeviceInfo(final Context context) {
        try {
            macAddress = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty((CharSequence)macAddress)) {
                macAddress = "";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            macAddress = "";
        }
        PushLog.logInfo(PushInit.logTag, "MAC_ADDR = " + macAddress);
        try {
            String s = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            if (TextUtils.isEmpty((CharSequence)s) || "0".equals(s)) {
                if (!TextUtils.isEmpty((CharSequence)macAddress)) {
                    s = macAddress;
                } else {
                    s = generateRandomId();
                }
            }
            deviceId = s;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            deviceId = "";
        }
        PushLog.logInfo(PushInit.logTag, "DEVICE_ID = " + deviceId);
    }

    /**
     * Produces versionName + "_" + src + ".apk", or versionName + ".apk" without src meta-data; if
     * the package is not found it returns before touching installSource or internalVersion.
     */
    public static void initInstallSource(final Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return;
        }
        final Object value = applicationInfo.metaData.get("src");
        if (value != null) {
            PushInit.sourceTag = value.toString();
            PushInit.installSource = versionName + "_" + PushInit.sourceTag;
        }
        else {
            PushInit.installSource = versionName;
        }
        PushInit.installSource += ".apk";
        PushLog.logInfo(PushInit.logTag, "INSTALL_SOURCE = " + PushInit.installSource);
        // Bundle.getInt yields 0 when "internalver" is absent.
        PushInit.internalVersion = applicationInfo.metaData.getInt("internalver");
    }

    public static void initVersion(final Context context) {
        PushInit.appVersion = getAppVersion(context);
        // The app version gets a fixed prefix; initInstallSource below builds on this value.
        versionName = "kwplayerhd_ar_" + PushInit.appVersion;
        LogMgr.error(PushInit.logTag, "VERSION_NAME: " + PushInit.versionName);
        PushLog.logInfo(PushInit.logTag, "VERSION_NAME = " + PushInit.versionName);
        initInstallSource(context);
    }

    /**
     * PushManager must already hold a context; PushService.onCreate calls its init before this.
     */
    public static void initialize() {
        final Context context = PushManager.getInstance().getContext();
        initVersion(context);
        initDeviceInfo(context);
    }
}
