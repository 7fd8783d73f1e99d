package cn.zenrevik.mod.mvcache;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * Resolves the MV address for musicId and format off the main thread. Each run sends exactly one
 * observer message: no network, no response, a missing field, or success with the proxy URL.
 */
class MVCacheMgrImpl$4 implements Runnable {
    long musicId;
    String format;
    MVCacheMgrImpl owner;

    @Override
    public void run() {
        if (NetworkStateUtil.isAvaliable()) {
            String url = UrlManagerUtils.getMVUrl(this.musicId, this.format);
            String response = HttpSession.getString(url);
            if (response == null) {
                MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$2(this));
                return;
            }
            // Lines are "key=value", split on LF or CRLF, and values are trimmed. A later line
            // with the same key overwrites an earlier one. The split is at the first '=', so a URL
            // that contains '=' keeps it.
            String[] lines = response.split("\\n|\\r\\n");
            for (String line : lines) {
                int index;
                if (line.startsWith("bitrate=")) {
                    index = line.indexOf("=");
                    if (index != -1) {
                        this.owner.bitrate = line.substring(index + 1).trim();
                    }
                }
                if (line.startsWith("url=")) {
                    index = line.indexOf("=");
                    if (index != -1) {
                        this.owner.mvUrl = line.substring(index + 1).trim();
                    }
                }
            }
            // This step does not clear the owner's fields, so values left from an earlier request
            // count as present.
            if (TextUtils.isEmpty(this.owner.mvUrl) || TextUtils.isEmpty(this.owner.bitrate) || this.owner.proxy == null) {
                MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$4(this));
                return;
            }
            // Observers receive the proxy's URL for mvUrl, not mvUrl itself.
            String proxyUrl = this.owner.proxy.getProxyUrl(this.owner.mvUrl);
            LogMgr.d("MVCache", "4.threadRequestMVUrl:" + proxyUrl);
            MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$3(this, proxyUrl));
            return;
        }
        MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$1(this));
    }
}
