package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * No network.
 */
class MVCacheMgrImpl$4$1 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl$4 owner;

    MVCacheMgrImpl$4$1(MVCacheMgrImpl$4 owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onGetMVPlayerUrlFailed(1);
    }
}
