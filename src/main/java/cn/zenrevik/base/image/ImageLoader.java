/*
 * Shows images in ImageViews. display picks a placeholder and looks up the shared cache with a key
 * that includes the size. On a miss it tags the view with the url and hands the work to the
 * subclass's processBitmap. Subclasses supply the default options, the queueing in processBitmap
 * and shutdown, and may override cancelPotentialWork to decide whether a new load is needed. The
 * instance lock guards display and reaches each ImageTask through SpecialParameter, together with
 * the paused flag, Resources and the cache. Placeholder bitmaps live in one static map that all
 * loaders share.
 */
package cn.zenrevik.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import cn.zenrevik.base.log.LogMgr;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责图片的缓存、加载和显示,采用线程池并发加载图片，对于listview的加载，对滚动状态进行检测
 */
public abstract class ImageLoader {

    /**
     * Shared by every loader instance. It holds placeholder bitmaps keyed by resource id, then by
     * width and height. This class only ever adds entries, so a placeholder stays for the life
     * of the process.
     */
    private static SparseArray loadingBitmaps = new SparseArray();

    /**
     * 统一加锁
     */
    protected final Object lock = new Object();
    /**
     * 缓存器
     */
    private ImageCache memoryCache = ImageCache.getInstance();
    /**
     * Holds the application context taken from the caller; it is only used to reach Resources.
     */
    private Context context;
    /**
     * 与task互相传递的参数
     */
    protected final SpecialParameter parameter;
    /**
     * Runs during field initialization, before the subclass's constructor body and its own field
     * initializers, so an override must not depend on subclass fields.
     */
    private final ImageDisplayOptions defaultOptions = getDefaultOptions();

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // Must follow the assignment of context, because getResources reads it.
        parameter = new SpecialParameter(getResources(), lock, memoryCache);
    }

    /**
     * 异步回调未成功后的默认图片
     */
    private Bitmap createLoadingBitmap(int resId, int width, int height) {
        return BitmapUtils.decodeSampledBitmapFromResource(getResources(), resId, width, height);
    }

    /**
     * 获得显示的默认图片，如果没有，则加载一个
     */
    protected final Bitmap getLoadingBitmap(ImageViewAware aware, ImageDisplayOptions options) {
        // A view with no max size and no positive layout size reports 333 here, so all such views
        // share the "333x333" placeholder for a given resource.
        final int width = aware.getWidth();
        final int height = aware.getHeight();
        // For example, the resource id selects the size map, and "200x150" gives the single key
        // for that drawable at 200x150.
        Map sizes = (Map) loadingBitmaps.get(options.loadingResId);
        String loadingKey = width + "x" + height;
        Bitmap bitmap = sizes == null ? null : (Bitmap) sizes.get(loadingKey);
        // On a miss the placeholder is decoded and stored. A null decode or an OutOfMemoryError
        // stores nothing and returns null, and the caller then wraps a null bitmap.
        if (bitmap == null) {
            LogMgr.verbose("ImageLoader", "ImageLoader [getLoadingBitmap] from resource");
            try {
                bitmap = createLoadingBitmap(options.loadingResId, width, height);
                if (bitmap != null) {
                    if (sizes == null) {
                        sizes = new HashMap();
                        // The size map for a resource is created only when its first bitmap
                        // decodes successfully.
                        loadingBitmaps.put(options.loadingResId, sizes);
                    }
                    sizes.put(loadingKey, bitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 获取默认的显示参数
     */
    protected abstract ImageDisplayOptions getDefaultOptions();

    /**
     * 如果该view绑定了异步线程则返回
     */
    protected final ImageTask getBitmapTask(ImageView imageView) {
        // Only ListImageLoader puts AsyncDrawables in views. The task can also be null once its
        // weak reference has been cleared.
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof AsyncDrawable) {
            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
            return asyncDrawable.getTask();
        }
        return null;
    }

    /**
     * 显示图片
     */
    public final void display(String url, ImageView imageView) {
        display(url, imageView, defaultOptions);
    }

    /**
     * 显示图片
     */
    public final void display(String url, ImageView imageView, ImageDisplayOptions options) {
        display(url, imageView, options, null);
    }

    /**
     * @param url 由于url为空时，设置view的tag为空，而成功下载的状况下，直接显示已成功
     */
    public final void display(String url, ImageView imageView, ImageDisplayOptions options, OnImageLoaderListener listener) {
        // The ImageViewAware constructor throws a RuntimeException for a null view, so a null
        // imageView fails here, before the lock is taken.
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        // This is the same object that SpecialParameter uses for the paused flag and that paused
        // ImageTasks wait on. wait releases it, so paused workers don't block display.
        synchronized (lock) {
            if (imageViewAware != null) {
                if (listener != null) {
                    listener.onImageStart(url, imageViewAware.getImageView());
                }

                // Built before the cache lookup even though a hit doesn't use it.
                Bitmap loadingBitmap = getLoadingBitmap(imageViewAware, options);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadingBitmap);

                // 没有url传入的情况下，imageview也需要清空
                if (TextUtils.isEmpty(url)) {
                    // 当没有url传入时，显示默认图
                    if (options.loadingScaleType != null) {
                        imageViewAware.setScaleType(options.loadingScaleType);
                    }
                    // An empty tag matches no task url, so the result of any earlier task for this
                    // view is dropped when it is posted.
                    imageViewAware.setTag("");
                    imageViewAware.setDrawable(drawable);
                } else {
                    // For example url "u" at a target size of 200x150 gives "u:200:150", so one
                    // url shown at two sizes is cached twice.
                    String key = Utils.makeCacheKey(url, imageViewAware, options);
                    BitmapDrawable bitmapDrawable = null;
                    // Memory takes priority and disk is read only when memory is disabled, the
                    // same order ImageTask follows when it stores.
                    if (options.memoryCacheEnabled) {
                        bitmapDrawable = memoryCache.get(key);
                    } else if (options.diskCacheEnabled) {
                        bitmapDrawable = memoryCache.getFromDisk(key);
                    }
                    if (bitmapDrawable != null) {
                        if (options.successScaleType != null) {
                            imageViewAware.setScaleType(options.successScaleType);
                        }
                        // Clearing the tag on a hit keeps a still-running task for this view from
                        // replacing the cached image.
                        imageViewAware.setTag("");
                        imageViewAware.setDrawable(bitmapDrawable);
                        if (listener != null) {
                            listener.onImageSuccess(url, imageViewAware.getImageView());
                        }
                    } else {
                        // 如果是由其他线程来请求和imageview绑定的其他url，必须取消它的绑定关系
                        if (cancelPotentialWork(url, imageViewAware.getImageView())) {
                            if (options.loadingScaleType != null) {
                                imageViewAware.setScaleType(options.loadingScaleType);
                            }
                            // The tag is set before the task is queued; the task shows its result
                            // only if the tag still equals this url when the result arrives.
                            imageViewAware.setTag(url);
                            // ListImageLoader skips this because its processBitmap installs an
                            // AsyncDrawable that carries the task.
                            if (!(this instanceof ListImageLoader)) {
                                imageViewAware.setDrawable(drawable);
                            }
                            processBitmap(url, imageViewAware, options, listener);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理bitmap，可阻塞
     */
    protected abstract void processBitmap(String url, ImageViewAware imageViewAware, ImageDisplayOptions options, OnImageLoaderListener listener);

    public abstract void shutdown();

    /**
     * 异步下载图片的绑定
     *
     * @return 是否需要从头加载
     */
    protected boolean cancelPotentialWork(String url, ImageView imageView) {
        // The base version always asks for a fresh load.
        return true;
    }

    protected final Resources getResources() {
        return context.getResources();
    }

    /**
     * 持有加载任务弱引用的占位图
     */
    public static final class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder doesn't keep the task alive; getTask then returns null.
         */
        private final WeakReference taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             ImageTask task) {
            super(res, bitmap);
            taskReference = new WeakReference(task);
        }

        public ImageTask getTask() {
            return (ImageTask) taskReference.get();
        }
    }

    /**
     * 与task互相传递的参数封装
     */
    public static final class SpecialParameter {
        /**
         * 是否暂停
         */
        private volatile boolean paused;
        private Resources resources;
        private ImageCache cache;
        private Object lock;

        public SpecialParameter(Resources resources, Object lock, ImageCache cache) {
            this.resources = resources;
            this.cache = cache;
            this.lock = lock;
        }

        /**
         * Written under the shared lock so that ListImageLoader can notifyAll waiting tasks inside
         * the same monitor.
         */
        public void setPaused(boolean paused) {
            synchronized (lock) {
                this.paused = paused;
            }
        }

        public boolean isPaused() {
            synchronized (lock) {
                return paused;
            }
        }

        public Object getLock() {
            return lock;
        }

        public ImageCache getCache() {
            return cache;
        }

        public Resources getResources() {
            return resources;
        }
    }
}
