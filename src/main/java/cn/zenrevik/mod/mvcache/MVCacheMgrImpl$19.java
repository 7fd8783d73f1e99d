package cn.zenrevik.mod.mvcache;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;

import java.io.File;

/**
 * Deletes files in the directory from getDirectory(20) whose last change is past the limit. The
 * count includes files whose delete failed.
 */
class MVCacheMgrImpl$19 implements Runnable {
    @Override
    public void run() {
        File[] files = KwFileUtils.getFiles(DirUtils.getDirectory(20));
        if (files != null && files.length > 0) {
            try {
                int count = 0;
                for (int i = files.length - 1; i >= 0; i--) {
                    File f = files[i];
                    long modified = f.lastModified();
                    // older than seven days
                    if (System.currentTimeMillis() - modified > 604800000) {
                        count++;
                        f.delete();
                    }
                }
                LogMgr.d("MVCache", "-----autoClearOldCacheFiles--count=" + count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
