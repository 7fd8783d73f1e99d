package cn.zenrevik.mod.mvcache;

import android.net.Uri;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * Gives the observer the proxy's address of the MV, with the MV's own address.
 */
class MVCacheMgrImpl$4$3 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl$4 owner;
    final String proxyUrl;

    MVCacheMgrImpl$4$3(MVCacheMgrImpl$4 owner, String proxyUrl) {
        this.owner = owner;
        this.proxyUrl = proxyUrl;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onGetMVPlayerUrl(Uri.parse(this.proxyUrl), this.owner.owner.mvUrl);
    }
}
