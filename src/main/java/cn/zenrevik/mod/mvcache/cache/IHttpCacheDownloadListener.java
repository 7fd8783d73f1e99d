package cn.zenrevik.mod.mvcache.cache;

/**
 * Events of the cache file an MV stream is written to.
 */
public interface IHttpCacheDownloadListener {
    void onCacheStart(CacheFilterNode node);

    /** The file was closed; complete when downloadedSize equals totalSize. */
    void onCacheFileEnd(CacheFilterNode node);

    /** Bytes already in the file when writing goes on with it. */
    void onCacheDataWritten(CacheFilterNode node, long size);

    void onCacheError(CacheFilterNode node, Exception e);

    void onCacheProgress(CacheFilterNode node, int percent);
}
