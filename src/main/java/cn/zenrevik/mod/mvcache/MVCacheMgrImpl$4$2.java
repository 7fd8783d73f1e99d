package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * The address server did not answer.
 */
class MVCacheMgrImpl$4$2 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl$4 owner;

    MVCacheMgrImpl$4$2(MVCacheMgrImpl$4 owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onGetMVPlayerUrlFailed(2);
    }
}
