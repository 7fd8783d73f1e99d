/*
 * load copies the server's share format into the static field, which stays null until then or when
 * the config has no format.
 */
package cn.zenrevik.mod.share;

import cn.zenrevik.base.config.ConfMgr;

/**
 * 分享文字的格式（服务器配置"share"/"musicShareFormat"，参数依次为歌手、歌名、链接）。
 */
public class ShareMsgUtils {
	public static String musicShareFormat = null;

	public void load() {
		musicShareFormat = ConfMgr.getString("share", "musicShareFormat", null);
	}
}
