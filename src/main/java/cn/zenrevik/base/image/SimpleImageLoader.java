/*
 * Process-wide loader for single images. getInstance builds one instance lazily, using
 * double-checked locking on a volatile field. Each processBitmap call gives a new ImageTask to a
 * pool that hands tasks straight to threads. It keeps the base cancelPotentialWork, so no task is
 * cancelled, and shutdown does nothing, so the shared instance stays usable.
 */
package cn.zenrevik.base.image;

import android.content.Context;

import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 简单图片加载，阻塞式线程池加载单张图片
 * 
 *
 */

public class SimpleImageLoader extends ImageLoader {

    private static volatile SimpleImageLoader instance;

    private ThreadPoolExecutor executor;//异步加载图片线程池

    protected SimpleImageLoader(Context context) {
        super(context);
        // 当向空队列中增加任务，没有空thread时，会创建新thread来完成
        SynchronousQueue queue = new SynchronousQueue();
        // A SynchronousQueue holds no tasks, so each execute reuses an idle thread or starts a new
        // one, up to Integer.MAX_VALUE. Idle threads exit after 60 seconds, and with a core size
        // of 0 none are kept.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, queue);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SimpleImageLoader getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        } else if (instance == null) {
            synchronized (SimpleImageLoader.class) {
                if (instance == null) {
                    instance = new SimpleImageLoader(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected ImageDisplayOptions getDefaultOptions() {
        return ImageDisplayOptions.withDefaultImage(R.drawable.kwdefault_icon);
    }

    /**
     * 改写
     */
    @Override
    protected final void processBitmap(String url, ImageViewAware imageViewAware, ImageDisplayOptions options, OnImageLoaderListener listener) {
        if (executor == null) {
            LogMgr.debug("ImageLoader", "SimpleImageLoader [processBitmap] mExecutor is null");
            return;
        }
        ImageTask task = new ImageTask(url, imageViewAware, options, listener, parameter);
        executor.execute(task);
    }

    @Override
    public final void shutdown() {
    	// 单例，不允许shutdown
    }

}
