package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

class MVCacheMgrImpl$6 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl owner;
    final String filePath;

    MVCacheMgrImpl$6(MVCacheMgrImpl owner, String str) {
        this.owner = owner;
        this.filePath = str;
    }

    /**
     * Marks the download completed with no retry before telling the observer the final path.
     */
    @Override
    public void call() {
        this.owner.downloading = false;
        this.owner.cacheCompleted = true;
        this.owner.canRetry = false;
        ((IMVCacheObserver) this.ob).onDownCacheFileSuccess(this.filePath);
    }
}
