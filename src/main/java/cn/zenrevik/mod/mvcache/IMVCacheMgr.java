package cn.zenrevik.mod.mvcache;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * MV playing through the cache: the answers go to IMVCacheObserver on OBSERVER_MVCACHE.
 */
public interface IMVCacheMgr extends IModuleBase {
    void Init();

    void UnInit();

    /** The complete cache file of the MV in the quality ("MP4"/"MP4L"), null when there is none. */
    String getCachedFilePath(Music music, String quality);

    /**
     * Asks the MV's address; onGetMVPlayerUrl gets the proxy's address that plays and caches it,
     * onGetMVPlayerUrlFailed the reason it could not be had.
     */
    void requestMVPlayerUrl(Music music, String quality);

    /** onGetMVPlayerDownedFile gets the downloaded file of the MV in the quality. */
    void requestDownedFile(Music music, String quality);
}
