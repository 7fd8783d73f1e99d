/*
 * Gathers device and install facts once into public static fields that the rest of the app reads.
 * init must run with an Activity before those fields hold real values. It picks a device id, reads
 * the package version and install-source metadata, and records first-install or upgrade state in
 * config. It then reads display metrics, total memory and the screen layout. The memory and screen
 * values feed getLowerDevice, so their order inside init matters. When neither IMEI nor MAC is
 * available, a random device id is generated, persisted through SettingsUtils and reused
 * afterwards.
 */
package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Random;

public class DeviceUtils {
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    /**
     * initInstallState sets COVER_INSTALL when the stored version differs from the running one,
     * and FIRST_INSTALL when no version was stored; a repeat launch of the same version leaves
     * both false.
     */
    public static boolean COVER_INSTALL = false;  
    public static boolean FIRST_INSTALL = false;
    public static boolean START_LOG_SENDED = false;
    private static final String TAG = "DeviceUtils";
    public static float DENSITY = 0f;
    public static int DENSITY_DPI = 0;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static float SCALED_DENSITY = 0f;
    /**
     * Total memory in kB as read from /proc/meminfo; stays 0 when the file cannot be read.
     */
    public static long TOTAL_MEM = 0L;
    public static int DEVICE_TYPE = 0;
    public static boolean isTablet = false;
    public static boolean LOWER_DEVICE = false;
    public static String INSTALL_SOURCE;
    /**
     * Set only at the end of init, so later calls return at once.
     */
    private static boolean inited = false;
    public static boolean BUILD_IN = false;
    public static String DEVICE_ID;
    public static String MAC_ADDR;
    public static String CLIENT_NET_IP;
    
    /**
     * Classifies the device as low-end from TOTAL_MEM, WIDTH, HEIGHT and DEVICE_TYPE, so it must
     * run after init has filled them.
     */
    private static boolean getLowerDevice() {
        if (Build.VERSION.SDK_INT < 11) {
            return true;
        }
        // Known memory under 700 * 1024 kB (700 MB) marks the device low-end; a TOTAL_MEM of 0
        // means unknown and falls through to the screen checks.
        if(!(TOTAL_MEM == 0 || TOTAL_MEM >= 700 * 1024)) {
            return true;
        }
        // unknown screen size does not count as a lower device
        if (WIDTH <= 0 || HEIGHT <= 0) {
            return false;
        }
        int bigEdge = Math.max(WIDTH, HEIGHT);
        int smallEdge = Math.min(WIDTH, HEIGHT);
        
        // Both edges must be below a 1024x768 screen, in either orientation: 800x480 is low-end,
        // but 1280x720 is not because its long edge reaches 1024.
        if (bigEdge < 1024 && smallEdge < 768) {
            return true;
        }
        // DEVICE_TYPE comes from the R.integer.device_type resource; the value 1 counts as
        // low-end.
        if (DEVICE_TYPE == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the number on the first line of /proc/meminfo, split on whitespace: a line
     * "MemTotal:  2048000 kB" gives 2048000 (kB). Any read or parse failure is swallowed and
     * yields 0.
     */
    private static long getTotalMemory() {  
        long totalMem = 0;
        try {  
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 1024);  

            try {  
                String line = bufferedReader.readLine();  
                if (null == line) {  
                    return totalMem;
                }  
                String[] words = line.split("\\s+");
                Integer size = Integer.valueOf(words[1]);
                totalMem = size;

            } finally {  
                bufferedReader.close();  
            }  

        } catch (Throwable e) {  

        }  
        LogMgr.verbose("内存", "总内存：" + totalMem);
        return totalMem;
    }  


	/**
	 * Returns true on every path. A second call returns before rereading anything, so the values
	 * captured on the first call, including screen size, are kept.
	 */
	public static boolean init(Activity act) {
		if (inited) {
			return true;
		}
		Context con = act.getApplicationContext();
		try {
              TelephonyManager telephonyManager = (TelephonyManager) con
                      .getSystemService(Context.TELEPHONY_SERVICE);
              String imei = telephonyManager.getDeviceId();

              WifiManager wifi = (WifiManager) con
                      .getSystemService(Context.WIFI_SERVICE);
              WifiInfo info = wifi.getConnectionInfo();
              String mac = info.getMacAddress();

              String deviceId = null;
              try {
                  // Id preference is IMEI, then the MAC with colons removed plus 000
                  // (00:11:22:33:44:55 gives 001122334455000), then the persisted random id.
                  if (TextUtils.isEmpty(imei)) {
                      if (TextUtils.isEmpty(mac)) {
                          deviceId = readDeviceId();
                      } else {
                          deviceId = mac.replace(":", "") + "000";
                          LogMgr.verbose("Uid", "imei mac :" + deviceId);
                      }
                  } else {
                      deviceId = imei;
                  }

              	DEVICE_ID = deviceId;
              	MAC_ADDR = mac;
                LogMgr.verbose("Uid", "MAC_ADDR:" + MAC_ADDR);

              } catch (Exception e) {
              	DEVICE_ID = readDeviceId();

              }
		} catch (Exception e) {
			// If the telephony or wifi service cannot be used, the persisted random id is used
			// instead and MAC_ADDR stays unset.
			DEVICE_ID = readDeviceId();

		}
        try {
            PackageInfo pinfo = con.getPackageManager()
                    .getPackageInfo(con.getPackageName(), 0);
            // VERSION_CODE holds the package versionName, not its numeric code; initInstallState
            // compares against this string.
            VERSION_CODE = pinfo.versionName;
            VERSION_NAME = "kwplayerhd_ar_" + VERSION_CODE;
            ApplicationInfo info = con.getPackageManager().getApplicationInfo(
                      con.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get("src");
            if (value != null) {
                String src = value.toString();
                // For versionName 2.0 and metadata src abc, INSTALL_SOURCE becomes
                // kwplayerhd_ar_2.0_abc.apk; without src it is kwplayerhd_ar_2.0.apk.
                INSTALL_SOURCE = VERSION_NAME + "_" + src;
            } else {
                INSTALL_SOURCE = VERSION_NAME;
            }
            INSTALL_SOURCE += ".apk";
            LogMgr.info(TAG, "install source:" + INSTALL_SOURCE);
            
            // True for apps preinstalled in the system image, including ones that were updated
            // later.
            if((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                BUILD_IN = true;
            }
        } catch (Exception e) {
            System.out.println(e);

        }
        // Must follow the version block, because it stores and compares VERSION_CODE; if that
        // block failed, the comparison uses the empty string.
        initInstallState();
		try {
            DisplayMetrics metric = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metric);
            WIDTH = metric.widthPixels;  // 屏幕宽度（像素）
            HEIGHT = metric.heightPixels;  // 屏幕高度（像素）
            DENSITY = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
            SCALED_DENSITY = metric.scaledDensity;
            LogMgr.debug(TAG, "SCALED_DENSITY------------" + SCALED_DENSITY);
            DENSITY_DPI = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
	        DEVICE_TYPE = act.getResources().getInteger(R.integer.device_type);
	        LogMgr.verbose("设备", "size：" + DEVICE_TYPE);
		} catch (Exception e) {
		    System.out.println(e);

		}
        // Memory and screen values have to be set before getLowerDevice reads them.
        TOTAL_MEM = getTotalMemory();
        LOWER_DEVICE = getLowerDevice();
        isTablet = isTabletByScreenLayout(act);
        LogMgr.verbose("内存", LOWER_DEVICE + "");
        LogMgr.debug(TAG, "screen width:" + WIDTH + " height:" + HEIGHT + " density:"
                + DENSITY + " densitydpi:" + DENSITY_DPI);
        inited = true;
        return true;
    }

    /**
     * Compares the version stored under appconfig/latest_inst_ver with VERSION_CODE. It writes the
     * current version only when the two differ or nothing is stored, and sets the matching flag.
     */
    private static void initInstallState() {
        String prevVer = ConfMgr.getString("appconfig",
                "latest_inst_ver", null);
        if (TextUtils.isEmpty(prevVer)) {
            ConfMgr.setString("appconfig",
                    "latest_inst_ver", VERSION_CODE, false);
            FIRST_INSTALL = true;
        } else if (!prevVer.equals(VERSION_CODE)) {
            ConfMgr.setString("appconfig",
                    "latest_inst_ver", VERSION_CODE, false);
            COVER_INSTALL = true;
        }
    }

    /**
     * Only the xlarge screen-size bucket counts as a tablet; a device in the large bucket returns
     * false.
     */
    private static boolean isTabletByScreenLayout(Activity act) {

	int screenLayout = act.getResources().getConfiguration().screenLayout;
	int screenType = screenLayout
			& Configuration.SCREENLAYOUT_SIZE_MASK;

	return screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE;
}

    /**
     * True only when Build.MODEL contains the substring checked below; a null model returns false.
     */
    public static boolean isTclBigPad() {
        String BIG_PAD_MODEL = Build.MODEL;
        if (BIG_PAD_MODEL != null) {
            if (BIG_PAD_MODEL.contains("Xess")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The first part is i in 10000..40000 (a roll of 0 is bumped to 1) plus j below i, giving
     * 10000..79999. The second part is 500000..900000 plus j below that, giving 500000..1799999.
     * For example, 42345 and 712345 join to 42345712345.
     */
    private static String randDeviceId() {
        // Seeded with the current time, so two calls within the same millisecond produce the same
        // id.
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();

        int i = rand.nextInt(5);
        if (i == 0) {
            i++;
        }

        i *= 10000;

        int j = rand.nextInt(i);
        sb.append(i + j);

        i = rand.nextInt(5) + 5;
        i *= 100000;
        j = rand.nextInt(i);
        sb.append(i + j);

        return sb.toString();
    }

    private static final String DEVICE_ID_FILENAME = "ThisDeviceID";

    private static void writeDeviceId(String deviceId) {
        SettingsUtils.setStringSettings(DEVICE_ID_FILENAME, deviceId);
    }

    /**
     * Returns the id stored under DEVICE_ID_FILENAME. When none is stored, it generates and saves
     * one, so later calls and launches reuse the same value.
     */
    private static String readDeviceId() {
        String deviceId = SettingsUtils.getStringSettings(DEVICE_ID_FILENAME);

        if (deviceId == null) {
            deviceId = randDeviceId();
            writeDeviceId(deviceId);
        }

        return deviceId;
    }

}
