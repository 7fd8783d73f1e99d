package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

class MVCacheMgrImpl$16 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;

    MVCacheMgrImpl$16(MVCacheMgrImpl owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        MVCacheMgrImpl.downloadPercent = this.owner.progress;
        ((IMVCacheObserver) this.ob).onDownCacheFileProcess(this.owner.progress);
    }
}
