package cn.zenrevik.mod.quku;

import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageManager;

import android.text.TextUtils;

import java.io.File;

/**
 * Fetches one online page off the main thread and hands its raw bytes to the listener on the main thread:
 * first LOADING, then SUCCESS with the bytes, FAILURE when the request fails, NET_UNAVAILABLE without network
 * or ERROR without a URL. Library pages are kept in the quku cache, so a page fetched within its expiry time is
 * answered from there; search results are always fetched.
 */
public class OnlineTask implements Runnable {
    private static final CacheCategoryNames CACHE = CacheCategoryNames.CATEGORY_QUKU_TYPE;

    private final String url;
    private final boolean useCache;
    private final OnlineViewListener listener;

    private OnlineTask(String url, OnlineExtra extra, OnlineViewListener listener) {
        this.url = url;
        this.useCache = extra == null || extra.getType() == null || !extra.getType().isSearchType();
        this.listener = listener;
    }

    public static void get(String url, OnlineExtra extra, OnlineViewListener listener) {
        OnlineTask task = new OnlineTask(url, extra, listener);
        task.deliver(OnlineFragmentState.LOADING, null);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, task);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(url)) {
            deliver(OnlineFragmentState.ERROR, null);
            return;
        }
        File cached = useCache ? CacheMgr.getInstance().getCacheFile(CACHE.getDirName(), url, null) : null;
        byte[] data = cached != null && !CacheMgr.getInstance().isOutOfTime(CACHE.getDirName(), cached)
                ? CacheMgr.getInstance().getBytes(CACHE.getDirName(), url) : null;
        if (data != null) {
            deliver(OnlineFragmentState.SUCCESS, data);
        } else if (!NetworkStateUtil.isAvaliable()) {
            deliver(OnlineFragmentState.NET_UNAVAILABLE, null);
        } else {
            HttpResult result = new HttpSession().get(url);
            if (result.isOk() && result.data != null) {
                if (useCache) {
                    CacheMgr.getInstance().putBytes(CACHE.getDirName(), CACHE.getExpireSeconds(), CACHE.getLevel(), url, result.data);
                }
                deliver(OnlineFragmentState.SUCCESS, result.data);
            } else {
                deliver(OnlineFragmentState.FAILURE, null);
            }
        }
    }

    private void deliver(final OnlineFragmentState state, final byte[] data) {
        MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
            @Override
            public void call() {
                if (listener != null) {
                    listener.onViewRefresh(state, data);
                }
            }
        });
    }
}
