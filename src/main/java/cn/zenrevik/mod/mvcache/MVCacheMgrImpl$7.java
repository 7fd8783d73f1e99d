package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * The finished file could not be moved into the MV folder.
 */
class MVCacheMgrImpl$7 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;

    MVCacheMgrImpl$7(MVCacheMgrImpl owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        this.owner.downloading = false;
        ((IMVCacheObserver) this.ob).onDownCacheFileFailed(this.owner.errorType);
    }
}
