package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

class MVCacheMgrImpl$14 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;

    MVCacheMgrImpl$14(MVCacheMgrImpl owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onDownCacheFileStart();
    }
}
