package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

class MVCacheMgrImpl$15 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;
    final long size;

    MVCacheMgrImpl$15(MVCacheMgrImpl owner, long size) {
        this.owner = owner;
        this.size = size;
    }

    /**
     * Tells the observer how much of the MV the cache already holds.
     */
    @Override
    public void call() {
        this.owner.lastSize = this.size;
        ((IMVCacheObserver) this.ob).onOldCacheLoaded(this.size);
    }
}
