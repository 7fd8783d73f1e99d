/*
 * A process-wide singleton facade over CacheMgrImpl. Every public method is synchronized on the
 * single instance and passes its arguments unchanged to the one shared implementation, returning
 * its result. As a result, all cache reads, writes, listings and removals made through this class
 * run one at a time.
 */
package cn.zenrevik.base.cache;

import java.io.File;

public class CacheMgr {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CacheMgr _instance = new CacheMgr();
    /**
     * The only path to this implementation is through the synchronized methods below, which
     * serialize access to its state.
     */
    private CacheMgrImpl _impl = new CacheMgrImpl();

    public static CacheMgr getInstance() {
        return _instance;
    }

    /**
     * Locking covers one call at a time. A sequence such as exists then getBytes is two locked
     * calls, and another thread's remove can run between them.
     */
    public synchronized File getCacheFile(String category, String name,
            String extension) {
        return _impl.getCacheFile(category, name, extension);
    }

    public synchronized String saveData(String category, int expireSeconds,
            int priority, String name, String extension, byte[] data) {
        return _impl
                .saveData(category, expireSeconds, priority, name, extension, data);
    }

    public synchronized String getString(String category, String name) {
        return _impl.getString(category, name);
    }

    public synchronized void clearCategory(String category) {
        _impl.clearCategory(category);
    }

    public synchronized void put(String category, int expireSeconds,
            int priority, String name, String value) {
        _impl.put(category, expireSeconds, priority, name, value);
    }

    public synchronized void putBytes(String category, int expireSeconds,
            int priority, String name, byte[] value) {
        _impl.putBytes(category, expireSeconds, priority, name, value);
    }

    public synchronized boolean putFile(String category, File file) {
        return _impl.putFile(category, file);
    }

    /**
     * 列出某类 file
     */
    public synchronized File[] listFiles(String category, String name,
            boolean isFullPath) {
        return _impl.listFiles(category, name, isFullPath);
    }

    /**
     * 读取字符串缓存
     */
    public synchronized String getText(String category, String name) {
        return _impl.getText(category, name);
    }

    public synchronized byte[] getBytes(String category, String name) {
        return _impl.getBytes(category, name);
    }

    public synchronized boolean exists(String category, String name) {
        return _impl.exists(category, name);
    }

    /**
     * Takes a File rather than a name, for example one returned by getCacheFile or listFiles.
     */
    public synchronized boolean isOutOfTime(String category, File file) {
        return _impl.isOutOfTime(category, file);
    }

    public synchronized void remove(String category, String name) {
        _impl.remove(category, name);
    }
}
