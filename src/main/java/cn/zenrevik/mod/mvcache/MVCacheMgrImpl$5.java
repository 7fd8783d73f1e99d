package cn.zenrevik.mod.mvcache;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;

/**
 * Records the MV moved into the MV folder as a downloaded MV.
 */
class MVCacheMgrImpl$5 extends MessageManager.Runner {
    final MVCacheMgrImpl owner;
    final String url;
    final String filePath;

    MVCacheMgrImpl$5(MVCacheMgrImpl owner, String url, String filePath) {
        this.owner = owner;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void call() {
        ModMgr.getMVCacheDownloadMgr().addDownloadedMv(this.owner.music, this.owner.format, this.filePath);
    }
}
