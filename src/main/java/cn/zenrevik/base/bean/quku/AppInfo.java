/*
 * App item that stores a URL, version and enabled flag; subclasses pass their own type string to
 * the constructor.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class AppInfo extends BaseQukuItem {

	public static String actionDownload = "download";
	public static String actionOpen = "open";
	public static String actionInner = "inner";
	private String version = null;
	private String appUrl = null;
	private boolean enabled = true;
	private String packageName = "";

	public AppInfo() {
		super("app");
	}
	
	public AppInfo(String type) {
		super(type);
	}

	public void setUrl(String url) {
		this.appUrl = url;
	}

	/**
	 * Resets to true first, and only non-empty text is parsed; parseBoolean gives true just for
	 * "true" in any letter case, so "yes" becomes false.
	 */
	public void setEnabled(String enabled) {
		this.enabled = true;
		if (!TextUtils.isEmpty(enabled)) {
			try {
				this.enabled = Boolean.parseBoolean(enabled);
			} catch (Exception e) {
			}
		}
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
