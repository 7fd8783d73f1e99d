package cn.zenrevik.mod.mvcache;

import android.net.Uri;

import cn.zenrevik.core.messagemgr.MessageManager;

import java.io.File;

/**
 * Keeps the downloaded file as the address of the MV being played.
 */
class MVCacheMgrImpl$9$1 extends MessageManager.Runner {
    final MVCacheMgrImpl$9 owner;
    final String filePath;

    MVCacheMgrImpl$9$1(MVCacheMgrImpl$9 owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public void call() {
        this.owner.owner.uri = Uri.fromFile(new File(this.filePath));
    }
}
