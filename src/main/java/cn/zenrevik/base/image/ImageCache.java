/*
 * Callers use the two tiers separately: get and put touch only the in-memory LruCache, while
 * getFromDisk and putToDisk go through CacheMgr. Nothing here moves an image from one tier to the
 * other, so a caller that finds an image on disk must put it into memory itself.
 */
package cn.zenrevik.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;

import java.io.ByteArrayOutputStream;

/**
 * 图片缓存：内存里按字节数限额的LRU（最大内存的1/8），磁盘上存在CacheMgr的小图类别里。
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private static final CacheCategoryNames DISK = CacheCategoryNames.CATEGORY_SMALLPIC_TYPE;

    private final LruCache<String, BitmapDrawable> memory =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                                            BitmapDrawable newValue) {
                    // This runs on every eviction, replacement and removal, so each count raised
                    // by put is lowered exactly once when its entry leaves the cache.
                    if (oldValue instanceof RecyclingBitmapDrawable) {
                        ((RecyclingBitmapDrawable) oldValue).updateCacheCount(false);
                    }
                }
            };

    public static ImageCache getInstance() {
        return instance;
    }

    public BitmapDrawable get(String key) {
        return memory.get(key);
    }

    public void put(String key, BitmapDrawable drawable) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).updateCacheCount(true);
        }
        memory.put(key, drawable);
    }

    public BitmapDrawable getFromDisk(String key) {
        byte[] data = CacheMgr.getInstance().getBytes(DISK.getDirName(), key);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public void putToDisk(String key, BitmapDrawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the disk copy keeps all the pixels,
        // including alpha.
        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        CacheMgr.getInstance().putBytes(DISK.getDirName(), DISK.getExpireSeconds(), DISK.getLevel(), key,
                out.toByteArray());
    }
}
