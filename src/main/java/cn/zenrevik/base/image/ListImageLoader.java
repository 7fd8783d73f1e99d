/*
 * Loader for list views. Tasks run on a fixed pool with an unbounded queue, two threads from
 * Honeycomb on and one before, and each view gets an AsyncDrawable placeholder that points at its
 * task. setScrollState pauses the workers while the list scrolls and wakes them when it goes idle.
 * cancelPotentialWork cancels a view's earlier task and removes it from the queue when the view is
 * rebound to another url. After shutdown, processBitmap only logs.
 */
package cn.zenrevik.base.image;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ListView的图片加载器，处理了滚动时对线程池的控制（滚动时暂停加载，空闲时继续），shutdown时对线程池的销毁
 */
public final class ListImageLoader extends ImageLoader {
    private ThreadPoolExecutor executor;//异步加载图片线程池

    public ListImageLoader(Context context) {
        super(context);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        if (Utils.isHoneycomb()) {
            // With an unbounded queue the pool never grows past its core size, and extra tasks
            // wait in FIFO order.
            executor = new ThreadPoolExecutor(2, 2, 0,
                    TimeUnit.MILLISECONDS, queue);
        } else {
            executor = new ThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS, queue);
        }
    }

    @Override
    protected ImageDisplayOptions getDefaultOptions() {
        return ImageDisplayOptions.withDefaultImage(R.drawable.kwdefault_icon);
    }

    /**
     * listview滚动状态，只有idle和非idle状态 <strong>1.当在listview滑动空闲状态下，需要重设线程的暂停状态并通知继续运行</strong>
     * <strong>2.当在listview滑动非空闲状态下，需要置线程为暂停状态</strong>
     *
     * @param scrollState
     */
    public void setScrollState(int scrollState) {
        // notifyAll needs the monitor of parameter's lock. That lock is this same object, handed
        // over in ImageLoader's constructor, so this block provides it.
        synchronized (lock) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                parameter.setPaused(false);
                parameter.getLock().notifyAll();
            } else {
                parameter.setPaused(true);
            }
        }
    }

    /**
     * 改写：异步任务的排列
     */
    @Override
    protected void processBitmap(String url, ImageViewAware imageViewAware, ImageDisplayOptions options, OnImageLoaderListener listener) {
        // Null after shutdown.
        if (executor == null) {
            LogMgr.error("ImageLoader", "ListImageLoader [processBitmap] mExecutor is null");
            return;
        }

        // 看当前是否有正在排队的url
        boolean isRecent = executor.getQueue().contains(url);
        if (isRecent) {
            LogMgr.info("ImageLoader", "ListImageLoader [processBitmap] url is in queue:" + url);
            return;
        }
        ImageTask task = new ImageTask(url, imageViewAware, options, listener, parameter);
        // The AsyncDrawable lets the next display for this view find the task through
        // getBitmapTask.
        AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), getLoadingBitmap(imageViewAware, options), task);
        //将新任务设到imageview中
        if (imageViewAware != null) {
            imageViewAware.setDrawable(asyncDrawable);
        }

        executor.execute(task);
    }

    @Override
    public final void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts the workers; a task waiting while paused returns without
            // posting.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 异步下载图片的绑定
     *
     * @return 是否需要从头加载
     */
    @Override
    protected boolean cancelPotentialWork(String url, ImageView imageView) {
        if (url != null) {
            final ImageTask bitmapTask = getBitmapTask(imageView);
            if (bitmapTask != null) {
                // The tag still holds the previous url, because display sets it only after this
                // returns true. For example, a view bound to A and then shown with B cancels A;
                // showing A again while A is pending returns false and queues nothing.
                if (!url.equals(imageView.getTag())
                        || bitmapTask.isCancelled()) {
                    bitmapTask.cancel();
                    // remove succeeds only for a task that is still queued. A task that is already
                    // running finishes, and its cancelled flag stops it from posting a result.
                    LogMgr.info("ImageLoader", "ListImageLoader [cancelPotentialWork] " + executor.remove(bitmapTask));
                } else {
                    LogMgr.info("ImageLoader", "ListImageLoader [cancelPotentialWork] the thread is processing");
                    // 同url下载图片，直接返回
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 只用于设置listview的滚动监听
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            setScrollState(scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

}
