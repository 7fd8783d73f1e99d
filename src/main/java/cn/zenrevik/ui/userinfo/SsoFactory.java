/*
 * Lazily creates and caches process-wide QQ SDK and Weibo SSO handler instances bound to the
 * current MainActivity instance. The clear methods drop the cached objects, so the next getter
 * call builds fresh ones.
 */
package cn.zenrevik.ui.userinfo;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.MainActivity;

import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class SsoFactory {

	public static Tencent mTencent = null;
	public static SsoHandler mSsoHandler = null;
	
	public static final int SINA_REQUEST_CODE = 32973;

	public static Tencent getTencentInstance() {
		//每次都返回同一个mTencent
		if (mTencent == null) {
			try {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MainActivity.getInstance());
			} catch (Throwable e) {
				LogMgr.e("sso.getTecent", "e: " + e.getMessage());
			}
		}
		return mTencent;
	}
	
	
	public static void clearTencent() {
		mTencent = null;
	}

	/**
	 * Any construction failure is swallowed and null is returned; the next call tries again
	 * because the field is still null.
	 */
	public static SsoHandler getSsoInstance(){
		if (mSsoHandler == null) {
			try {
				final String appKey = "YOUR_WEIBO_APP_KEY";
				String url = "http://auth.example/US/platform/sinaweibo.jsp";
				Weibo weibo = Weibo.getInstance(appKey, url);
				
				mSsoHandler = new SsoHandler(MainActivity.getInstance(), weibo);
			} catch (Throwable e) {
				
			}
		}
		return mSsoHandler;
	}
	
	public static void clearSinaSso(){
		mSsoHandler = null;
	}
	
}
