package cn.zenrevik.mod.mvcache;

import android.net.Uri;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVCacheObserver;

import java.io.File;

class MVCacheMgrImpl$9$2 extends MessageManager.Caller<IMVCacheObserver> {
    final MVCacheMgrImpl$9 owner;
    final String filePath;

    MVCacheMgrImpl$9$2(MVCacheMgrImpl$9 owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public void call() {
        ((IMVCacheObserver) this.ob).onGetMVPlayerDownedFile(Uri.fromFile(new File(this.filePath)));
    }
}
