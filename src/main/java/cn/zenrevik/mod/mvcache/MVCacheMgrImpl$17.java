package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

class MVCacheMgrImpl$17 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;

    MVCacheMgrImpl$17(MVCacheMgrImpl owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onDownCacheFileFailed(this.owner.errorType);
    }
}
