package cn.zenrevik.mod.mvcache.cache;

import cn.zenrevik.base.bean.Music;

import java.io.File;

/**
 * Writes the MV stream the proxy serves into a cache file: ".cat" while unfinished, ".mp4" when
 * complete.
 */
public interface IHttpCacheFilter {
    boolean hasCacheFile(Music music);

    /** The unfinished cache file, null when there is none. */
    File getCacheFile(Music music);

    /** Goes on writing the unfinished file; totalSize is the full length of the MV. */
    void resumeCacheFile(Music music, int code, long totalSize);

    void writeCacheData(Music music, byte[] data, int size);

    void createCacheFile(Music music, byte[] firstChunk, long totalSize);

    void saveFinishedCache(Music music);

    void saveUnfinishedCache(Music music);

    /** Moves the finished file into the MV download folder; its new path, or null. */
    String moveToMvDirectory();
}
