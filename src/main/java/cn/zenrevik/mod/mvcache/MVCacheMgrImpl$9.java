package cn.zenrevik.mod.mvcache;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * Builds id_fileName.mp4 in the directory from getDirectory(21) without checking that it exists.
 * The main thread and observers get the same path.
 */
class MVCacheMgrImpl$9 implements Runnable {
    Music music;
    String fileName;
    MVCacheMgrImpl owner;

    @Override
    public void run() {
        String filePath = DirUtils.getDirectory(21) + this.music.rid + "_" + this.fileName + ".mp4";
        MessageManager.getInstance().postOnMain(new MVCacheMgrImpl$9$1(this, filePath));
        MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$9$2(this, filePath));
    }
}
