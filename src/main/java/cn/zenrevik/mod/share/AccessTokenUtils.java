/*
 * Saves the Weibo and QQ login tokens in two private preference files and reads them back into
 * Oauth2AccessToken and QzoneOAuthV2 objects. A token's lifetime arrives as seconds from now and
 * is stored as an absolute time in milliseconds, so a value read later has already counted down.
 * saveUserInfo and getOpenId keep the user's id and name in the same file as that platform's
 * token.
 */
package cn.zenrevik.mod.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 新浪微博和QQ的授权保存在SharedPreferences里（"com_weibo_sdk_android"、"tencent_qzone"）。
 * 有效期对外是剩余秒数，保存的是到期时刻。
 */
public class AccessTokenUtils {
	private static final String PREFS_SINA = "com_weibo_sdk_android";
	private static final String PREFS_QZONE = "tencent_qzone";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Turns a seconds-from-now string into an absolute time: "3600" saved at time T stores T +
	 * 3,600,000. Text that is not a number stores 0, which reads back as expired.
	 */
	private static long expiresAt(String expiresIn) {
		try {
			return System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String expiresIn(SharedPreferences sp) {
		// A missing entry counts as 0. Integer division drops the part second: 90,500 ms left
		// gives 90. Anything already past gives "0".
		long left = (sp.getLong("expires_at", 0) - System.currentTimeMillis()) / 1000;
		return String.valueOf(left > 0 ? left : 0);
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = prefs(context, PREFS_SINA);
		return new Oauth2AccessToken(sp.getString("token", ""), expiresIn(sp));
	}

	public static void saveSinaToken(Context context, Oauth2AccessToken token) {
		prefs(context, PREFS_SINA).edit().putString("token", token.getToken())
				.putLong("expires_at", expiresAt(token.getExpiresIn())).commit();
	}

	public static QzoneOAuthV2 readQzoneAccessToken(Context context) {
		SharedPreferences sp = prefs(context, PREFS_QZONE);
		QzoneOAuthV2 oauth = new QzoneOAuthV2();
		oauth.setAccessToken(sp.getString("access_token", ""));
		oauth.setOpenId(sp.getString("openid", ""));
		oauth.setExpiresIn(expiresIn(sp));
		return oauth;
	}

	public static void keepQzoneAccessToken(Context context, QzoneOAuthV2 oauth) {
		prefs(context, PREFS_QZONE).edit().putString("access_token", oauth.getAccessToken())
				.putString("openid", oauth.getOpenId())
				.putLong("expires_at", expiresAt(oauth.getExpiresIn())).commit();
	}

	/** 清除一个平台的授权和用户（prefs为该平台的保存名） */
	public static void clearAccessToken(Context context, String prefs) {
		// Clears every entry in the file, so the uid and name saved by saveUserInfo go along with
		// the token.
		prefs(context, prefs).edit().clear().commit();
	}

	public static boolean isSessionValid(String expiresIn) {
		try {
			// Only a positive number counts as valid. The "0" that expiresIn returns for an
			// expired or missing token is therefore invalid, and so is text that is not a number.
			return Long.parseLong(expiresIn) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String prefsOf(String platform) {
		// Any platform name other than "sina", null included, maps to the QQ file.
		return "sina".equals(platform) ? PREFS_SINA : PREFS_QZONE;
	}

	public static String getOpenId(Context context, String platform) {
		// Reads the "uid" entry that saveUserInfo writes, and returns "" when the user was never
		// saved.
		return prefs(context, prefsOf(platform)).getString("uid", "");
	}

	public static void saveUserInfo(Context context, String uid, String name, String platform) {
		prefs(context, prefsOf(platform)).edit().putString("uid", uid).putString("name", name).commit();
	}
}
