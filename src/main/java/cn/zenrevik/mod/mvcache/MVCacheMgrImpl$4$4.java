package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * The answer lacked the address or bitrate, or there is no proxy.
 */
class MVCacheMgrImpl$4$4 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl$4 owner;

    MVCacheMgrImpl$4$4(MVCacheMgrImpl$4 owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onGetMVPlayerUrlFailed(3);
    }
}
