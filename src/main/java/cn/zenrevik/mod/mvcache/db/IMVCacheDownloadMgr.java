package cn.zenrevik.mod.mvcache.db;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * The MVs that playing with the cache turned into downloads, kept in the mvdown table.
 */
public interface IMVCacheDownloadMgr extends IModuleBase {
    void release();

    void loadDownedMvList();

    void deleteDownloadedMv(Music mv, String downQuality);

    boolean addDownloadedMv(Music mv, String downQuality, String filepath);
}
