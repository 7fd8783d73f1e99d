/*
 * Reports the state of the active network, read from ConnectivityManager through the application
 * instance. Each public method fetches the active NetworkInfo anew through getActive and reads a
 * missing manager or missing info as no network, so results follow the latest state without any
 * shared state. isOnlyWifiConnect combines a stored setting with isWifi.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusichd.App;

/**
 * State of the active network, read from ConnectivityManager.
 */
public class NetworkStateUtil {

    private static NetworkInfo getActive() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager yields null, which every caller treats the same as having no active
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvaliable() {
        NetworkInfo info = getActive();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActive();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo info = getActive();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean is3G() {
        NetworkInfo info = getActive();
        // Only a connected mobile network can count as 3G, so Wi-Fi always gives false here.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Just the listed UMTS, EVDO, HSPA and EHRPD subtypes count; any other subtype, such as
        // LTE or EDGE, falls to default and gives false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the user allows the network on Wi-Fi only and the device is not on Wi-Fi, so
     * optional downloads (pictures, backgrounds) must wait.
     */
    public static boolean isOnlyWifiConnect() {
        // The setting defaults to false, so when it was never stored this returns false whatever
        // the network.
        return ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false) && !isWifi();
    }

    /** "wifi" on Wi-Fi, the APN name (e.g. "cmnet") on mobile data, "" without network. */
    public static String getAccessPoint() {
        NetworkInfo info = getActive();
        // Unlike the checks above, isConnected is not tested here or in getNetworkTypeName, so a
        // network that is present but not yet connected still yields a name.
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getExtraInfo() == null ? "" : info.getExtraInfo();
    }

    /** "WIFI", the mobile subtype (e.g. "LTE"), or "" without network. */
    public static String getNetworkTypeName() {
        NetworkInfo info = getActive();
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }
}
