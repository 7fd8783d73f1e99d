/*
 * One eager instance serves all callers. loadImage checks memory under a key that includes the
 * category on the calling thread. On a miss it runs the disk lookup, download, disk write, decode
 * and memory put on a NET pool thread, then posts the listener to the main thread through
 * MessageManager. The ImageView overload adds a listener that uses the view's tag to drop results
 * for a view rebound to another url in the meantime. isCached looks only at the CacheMgr files,
 * and setPresetImage reads pictures synchronously on the calling thread.
 */
package cn.zenrevik.base.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.SimpleHttp;
import cn.zenrevik.base.image.ImageCache;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.lyric.KwImage;

/**
 * 按缓存类别加载图片：先查内存（ImageCache），再查CacheMgr里该类别的文件，都没有时下载并存入该类别。
 * 结果在主线程交给ImageView或ImageLoadListener。
 */
public class AsyncImageLoader {
    private static final AsyncImageLoader instance = new AsyncImageLoader();

    public static AsyncImageLoader getInstance() {
        return instance;
    }

    public boolean isCached(String url, CacheCategoryNames category) {
        return !TextUtils.isEmpty(url) && CacheMgr.getInstance().getBytes(category.getDirName(), url) != null;
    }

    /**
     * 图片到达时显示在imageView上（view此间换了url则不显示）。
     *
     * @return 内存里已有的图片，没有时为null
     */
    public Bitmap loadImage(String url, CacheCategoryNames category, final ImageView imageView, boolean flag) {
        // The tag is set before loading so that the listener, even when it is called at once on a
        // memory hit, sees this url as current; a later call for the same view overwrites the tag,
        // so a late result for the old url is discarded.
        imageView.setTag(url);
        return loadImage(url, category, new ImageLoadListener() {
            @Override
            public void onGetPicFinish(boolean success, String url, String category, Object cookie, Bitmap pic) {
                // On failure the view keeps whatever it showed before; no placeholder is set here.
                if (success && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(pic);
                }
            }
        }, flag);
    }

    /**
     * listener可为null（只下载到缓存）。flag：调用方都传false，这里不区分。
     *
     * @return 内存里已有的图片（此时listener已被调用），没有时为null
     */
    public Bitmap loadImage(final String url, final CacheCategoryNames category, final ImageLoadListener listener,
                            boolean flag) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Memory keys are the category name, a colon and the url, so one url loaded under two
        // categories is held twice in memory, while on disk the category directory already keeps
        // them apart.
        final String key = category.name() + ":" + url;
        BitmapDrawable drawable = ImageCache.getInstance().get(key);
        if (drawable != null) {
            if (listener != null) {
                // On a memory hit the listener runs synchronously on the caller's thread before
                // loadImage returns, rather than being posted.
                listener.onGetPicFinish(true, url, category.name(), null, drawable.getBitmap());
            }
            return drawable.getBitmap();
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                byte[] data = CacheMgr.getInstance().getBytes(category.getDirName(), url);
                // Only a disk miss triggers a download, and a failed download stores nothing, so
                // the next call tries again.
                if (data == null) {
                    data = SimpleHttp.get(url);
                    if (data != null) {
                        CacheMgr.getInstance().putBytes(category.getDirName(), category.getExpireSeconds(),
                                category.getLevel(), url, data);
                    }
                }
                // Bytes that do not decode give null and are reported as a failure, even though a
                // downloaded copy is already on disk.
                final Bitmap pic = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (pic != null) {
                    ImageCache.getInstance().put(key, new BitmapDrawable(Resources.getSystem(), pic));
                }
                if (listener != null) {
                    MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            listener.onGetPicFinish(pic != null, url, category.name(), null, pic);
                        }
                    });
                }
            }
        });
        // Null means the listener, if any, is called later on the main thread, with success false
        // if nothing could be loaded.
        return null;
    }

    /**
     * 歌手列表的图：用列表中第一张已缓存的歌手头像（歌词模块下载的），不下载。调用方artist、cacheOnly都传true，即这里做的。
     *
     * @return 设上的图片，没有时为null（view不变）
     */
    public Bitmap setPresetImage(ImageView imageView, MusicList list, boolean artist, boolean cacheOnly) {
        // The loop stops at the first song whose head picture exists and decodes; an empty list
        // returns null. Each lookup and decode runs on the calling thread.
        for (int i = 0; i < list.size(); i++) {
            Music music = list.get(i);
            byte[] data = KwImage.getHeadPic(music);
            Bitmap pic = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (pic != null) {
                imageView.setImageBitmap(pic);
                return pic;
            }
        }
        return null;
    }
}
