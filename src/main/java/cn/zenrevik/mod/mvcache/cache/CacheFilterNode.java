package cn.zenrevik.mod.mvcache.cache;

/**
 * State of the cache file of one MV, handed to the cache listener.
 */
public class CacheFilterNode {
    public String filePath;
    public long musicId;
    public long downloadedSize;
    public long totalSize;
    public String url;

    @Override
    public String toString() {
        return "CacheFilterNode[" + musicId + " " + downloadedSize + "/" + totalSize + " " + filePath + " " + url + "]";
    }
}
