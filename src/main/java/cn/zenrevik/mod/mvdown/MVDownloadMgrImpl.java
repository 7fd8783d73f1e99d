/*
 * Keeps the MV download queue: it restores unfinished entries from the MV cache database as paused
 * tasks, runs at most one download at a time through the download proxy, and moves finished items
 * into the downloaded list kept in memory and in the database. Requests enter through
 * startDownload, which upgrades the quality of a queued item, resumes it, reports it as already
 * downloaded, or queues a new task; a finished MV play-cache file is moved over instead of
 * downloading again. Progress and completion come back through the download delegate, whose
 * callbacks run on the main thread and act only on the task whose id matches currentTask. Each
 * state change goes to MV download observers, the notification manager and, for notify code 100, a
 * broadcast to the caller's action. init2 must run first, since it creates the database helper and
 * loads both lists.
 */
package cn.zenrevik.mod.mvdown;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.base.imageloader.ImageLoadListener;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.mod.mvcache.MVCacheMgrImpl;
import cn.zenrevik.mod.mvcache.db.MVCacheDBHelper;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.ui.vip.VipDownloadController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MVDownloadMgrImpl implements IMVDownloadMgr {
    /**
     * Queued, downloading, paused and failed tasks. A task leaves this list only on successful
     * finish or deletion, so failed tasks stay visible until removed.
     */
    ArrayList downloadTasks;
    /**
     * Number of downloads started and not yet finished or stopped. startNextTask only launches
     * while it is below 1, so this limits the queue to one running download.
     */
    int activeDownloadCount;
    /**
     * Set the first time a VIP check rejects a task, so the prompt is shown at most once; nothing
     * in this class clears it.
     */
    private boolean vipPromptShown;
    /**
     * Music entries of the queued tasks, loaded from the database's downloading list. It is cast
     * to MusicListInner for add and remove, so it is kept in step with downloadTasks.
     */
    MusicList downloadMusicList;
    /**
     * Finished downloads, loaded from the database's downloaded list and reloaded after each new
     * row is added.
     */
    MusicList cachedMusicList;
    MVCacheDBHelper cacheDbHelper;
    private AppObserver appObserver;
    private DownloadDelegate downloadDelegate;
    /**
     * The task the proxy is running, or null. Delegate callbacks compare its id with the reported
     * task id and drop events for any other task.
     */
    static DownloadTask currentTask = null;
    /**
     * Codes sent as downState in broadcasts to callers; stateIdle is the default for states that
     * notifyTaskState does not map.
     */
    private static int stateIdle = 1;
    static int stateDownloading = 2;
    private static int statePaused = 3;
    static int stateFailed = 4;
    static int stateFinished = 5;
    static int stateUnsupported = 6;

    /**
     * Only builds the network observer and download delegate; the lists and database helper stay
     * null until init2 runs.
     */
    public MVDownloadMgrImpl() {
        downloadTasks = new ArrayList();
        activeDownloadCount = 0;
        vipPromptShown = false;
        appObserver = new AppObserver() {
            @Override
            public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi) {
                // Pauses everything when the Wi-Fi-only setting is on and the new network is not
                // Wi-Fi. pauseAllTasks does not start another task, so the queue stays idle until
                // a task is resumed or started again.
                if (ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false) && !isWifi) {
                    MVDownloadMgrImpl.this.pauseAllTasks();
                }
            }
        };
        downloadDelegate = new DownloadDelegate() {
            @Override
            public void DownloadDelegate_Start(final int taskId, String url, String filePath, final int totalSize, int validSize, int compressionType, DataSrc src, HttpInfo httpInfo) {
                // Proxy callbacks are marshalled to the main thread, where all other queue state
                // is changed.
                MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (MVDownloadMgrImpl.this.currentTask != null && MVDownloadMgrImpl.this.currentTask.id == taskId) {
                            // The total size is only known once the proxy starts, so fileSize is
                            // filled in here for later progress and completion values.
                            MVDownloadMgrImpl.this.currentTask.music.fileSize = totalSize;
                            MVDownloadMgrImpl.this.currentTask.state = DownloadState.Downloading;
                            MVDownloadMgrImpl.this.notifyTaskChanged(MVDownloadMgrImpl.this.currentTask);
                        }
                    }
                });
            }

            @Override
            public final void DownloadDelegate_Progress(final int taskId, final int totalSize, final int downloadedSize, final float speed) {
                MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (MVDownloadMgrImpl.this.currentTask != null && MVDownloadMgrImpl.this.currentTask.id == taskId) {
                            MVDownloadMgrImpl.this.currentTask.music.downSize = downloadedSize;
                            MVDownloadMgrImpl.this.currentTask.speed = speed;
                            // A total size of 0 leaves the previous progress in place instead of
                            // dividing by zero. With 5,000,000 of 20,000,000 bytes received,
                            // progress becomes 0.25.
                            if (totalSize != 0) {
                                MVDownloadMgrImpl.this.currentTask.progress = (float) downloadedSize / (float) totalSize;
                            }
                            // Downloaded size is stored on each progress event so a restart can
                            // rebuild the task's progress from the database row through
                            // createTask.
                            MVDownloadMgrImpl.this.cacheDbHelper.updateDownloadedInfo(MVDownloadMgrImpl.this.currentTask.music, MVCacheDBHelper.downloadingListId);
                            MVDownloadMgrImpl.this.notifyTaskProgress(MVDownloadMgrImpl.this.currentTask);
                        }
                    }
                });
            }

            @Override
            public final void DownloadDelegate_Finish(final int taskId, final ErrorCode errorCode, final String filePath) {
                MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (MVDownloadMgrImpl.this.currentTask != null && MVDownloadMgrImpl.this.currentTask.id == taskId) {
                            // Listeners are notified first with the task still in its pre-finish
                            // state. The final state is announced in the branch below.
                            MVDownloadMgrImpl.this.notifyTaskChanged(MVDownloadMgrImpl.this.currentTask);
                            if (errorCode == ErrorCode.SUCCESS) {
                                // On success, downSize is set to fileSize and progress is forced
                                // to 1.0 so the final state reads complete whatever the last
                                // progress event reported.
                                MVDownloadMgrImpl.this.currentTask.music.downSize = MVDownloadMgrImpl.this.currentTask.music.fileSize;
                                MVDownloadMgrImpl.this.currentTask.progress = 1.0F;
                                MVDownloadMgrImpl.this.currentTask.state = DownloadState.Finished;
                                MVDownloadMgrImpl.this.currentTask.music.filePath = filePath;
                                MVDownloadMgrImpl.this.notifyTaskChanged(MVDownloadMgrImpl.this.currentTask);
                                // A previously downloaded entry for the same rid is updated in
                                // place: its old finished file is deleted first, using its old
                                // quality tag, then it takes the new format, quality, size and
                                // path.
                                int index = MVDownloadMgrImpl.this.cachedMusicList.indexOfId(MVDownloadMgrImpl.this.currentTask.music.rid);
                                if (index != -1) {
                                    Music cachedMusic = MVDownloadMgrImpl.this.cachedMusicList.get(index);
                                    MVDownloadMgrImpl.this.deleteCachedFile(cachedMusic);
                                    cachedMusic.mvFormat = MVDownloadMgrImpl.this.currentTask.music.mvFormat;
                                    cachedMusic.imageUrl = MVDownloadMgrImpl.this.currentTask.music.imageUrl;
                                    cachedMusic.downQuality = MVDownloadMgrImpl.this.currentTask.music.downQuality;
                                    cachedMusic.downSize = MVDownloadMgrImpl.this.currentTask.music.downSize;
                                    cachedMusic.filePath = MVDownloadMgrImpl.this.currentTask.music.filePath;
                                    MVDownloadMgrImpl.this.cacheDbHelper.updateDownloadedInfo(cachedMusic, MVCacheDBHelper.downloadedListId);
                                } else {
                                    // A new finished entry gets a database row, and the downloaded
                                    // list is reloaded so it includes that row.
                                    MVDownloadMgrImpl.this.cacheDbHelper.addDownTask(MVDownloadMgrImpl.this.currentTask.music);
                                    MVDownloadMgrImpl.this.cachedMusicList = MVDownloadMgrImpl.this.cacheDbHelper.loadDownloadedMusics();
                                }
                                // The finished task leaves both the task list and the downloading
                                // music list; currentTask is cleared afterwards so the next task
                                // can become current.
                                MVDownloadMgrImpl.this.downloadTasks.remove(MVDownloadMgrImpl.this.currentTask);
                                if (MVDownloadMgrImpl.this.currentTask != null && MVDownloadMgrImpl.this.currentTask.music != null) {
                                    ((MusicListInner) MVDownloadMgrImpl.this.downloadMusicList).removeMusic(MVDownloadMgrImpl.this.currentTask.music);
                                }
                                MVDownloadMgrImpl.this.currentTask = null;
                                MVDownloadMgrImpl.this.notifyDataChanged();
                            } else {
                                // A failed task keeps its place in downloadTasks with state
                                // Failed; startNextTask only picks Waiting tasks, so it is not
                                // retried until started again.
                                MVDownloadMgrImpl.this.currentTask.state = DownloadState.Failed;
                                MVDownloadMgrImpl.this.notifyTaskChanged(MVDownloadMgrImpl.this.currentTask);
                            }
                            // Both outcomes free the single download slot and try to launch the
                            // next Waiting task.
                            MVDownloadMgrImpl.this.activeDownloadCount--;
                            MVDownloadMgrImpl.this.startNextTask();
                        }
                    }
                });
            }
        };
    }

    @Override
    public int startDownload(Music music, String quality, int notifyCode, String callbackAction) {
        if (music == null) {
            return -3;
        }
        // Any format string other than MP4L asks for the high MV quality.
        Quality minVipLevel = Quality.Q_MV_HIGH;
        if ("MP4L".equals(quality)) {
            minVipLevel = Quality.Q_MV_LOW;
        }
        int index = this.downloadMusicList.indexOfId(music.rid);
        if (-1 != index) {
            Music existingMusic = this.downloadMusicList.get(index);
            // The upgrade branch runs when the requested quality ranks above the queued item's
            // quality by enum ordinal.
            if (minVipLevel.ordinal() > existingMusic.downQuality.ordinal()) {
                // If this item is downloading now, its proxy task is replaced by one at the new
                // quality, and currentTask keeps the same object with the new proxy id.
                if (this.currentTask != null && this.currentTask.music.rid == music.rid && this.currentTask.state == DownloadState.Downloading) {
                    MainService.getDownloadProxy().removeTask(this.currentTask.id);
                    // The copy has its quality forced to low so getDownloadPath names the partial
                    // low-quality file, e.g. rid 123 gives 123_MP4L.mp4, which is then deleted.
                    Music returnMusic = music.copy();
                    returnMusic.downQuality = Quality.Q_MV_LOW;
                    deleteDownloadCache(returnMusic);
                    existingMusic.downQuality = minVipLevel;
                    existingMusic.qualityName = music.qualityName;
                    existingMusic.mvFormat = quality;
                    existingMusic.downSize = 0L;
                    existingMusic.resourceKey = "";
                    existingMusic.fileSize = 0L;
                    this.currentTask.id = MainService.getDownloadProxy().addTask(existingMusic, DownloadProxy.DownType.DOWNMV, minVipLevel, this.downloadDelegate, new Handler());
                } else if (existingMusic.downSize > 0L) {
                    deleteDownloadCache(existingMusic);
                }
                LogMgr.d("MVDownloadMgrImpl", "替换时music obj id is: " + existingMusic.hashCode());
                existingMusic.downQuality = minVipLevel;
                if (TextUtils.isEmpty(music.qualityName)) {
                    existingMusic.qualityName = quality;
                } else {
                    existingMusic.qualityName = music.qualityName;
                }
                existingMusic.mvFormat = quality;
                existingMusic.downSize = 0L;
                existingMusic.resourceKey = "";
                existingMusic.fileSize = 0L;
                // The task for this rid is assumed to exist because its music is in
                // downloadMusicList, and both lists are changed together.
                DownloadTask existingTask = this.findTaskForMusic(existingMusic.rid);
                existingTask.music = existingMusic;
                existingTask.notifyCode = notifyCode;
                existingTask.callbackAction = callbackAction;
                // A running task keeps Downloading so the replaced proxy task stays current;
                // others become Waiting and are picked up by startNextTask.
                if (existingTask.state != DownloadState.Downloading) {
                    existingTask.state = DownloadState.Waiting;
                }
                existingTask.progress = 0.0F;
                existingTask.quality = minVipLevel;
                // The new quality and the reset sizes are written to the downloading row, so a
                // restart does not restore the old progress.
                this.cacheDbHelper.updateDownloadedInfo(existingMusic, MVCacheDBHelper.downloadingListId);
                this.startNextTask();
                this.notifyTaskChanged(existingTask);
                return 0;
            } else {
                // No upgrade is needed, so a paused task is resumed and any other state is left as
                // is; the method then returns -1.
                DownloadTask existingTask = this.findTaskByMusicId(existingMusic.rid);
                if (existingTask != null) {
                    if (existingTask.state == DownloadState.Paused) {
                        this.resumeTask(existingTask);
                    }
                }
            }
        } else {
            final Music cachedMusic = this.findCachedMusic(music.rid);
            if (cachedMusic != null) {
                // Rows stored with automatic quality take a concrete level from their format tag,
                // so the ordinal comparison below can work.
                if (cachedMusic.downQuality == Quality.Q_AUTO) {
                    if ("MP4".equals(cachedMusic.mvFormat)) {
                        cachedMusic.downQuality = Quality.Q_MV_HIGH;
                    } else if ("MP4L".equals(cachedMusic.mvFormat)) {
                        cachedMusic.downQuality = Quality.Q_MV_LOW;
                    }
                }
                // Example: a stored high-quality file that exists, with MP4L requested, returns -2
                // and queues nothing; a stored low file with MP4 requested falls through and
                // downloads again.
                if (this.isMusicFileExist(cachedMusic) && cachedMusic.downQuality.ordinal() >= minVipLevel.ordinal()) {
                    return -2;
                }
                // The stored entry's size is reset and its image URL is reused, so the new task
                // shows the known picture without fetching it.
                cachedMusic.downSize = 0L;
                music.imageUrl = cachedMusic.imageUrl;
            }
            // The task works on a copy with storage id 0 and both quality fields set to the
            // requested tag, so the caller's object is not changed by the queue.
            final Music musicCopy = music.copy();
            musicCopy.setStorageId(0L);
            musicCopy.qualityName = quality;
            musicCopy.mvFormat = quality;
            final DownloadTask newTask = this.createWaitingTask(musicCopy, minVipLevel);
            newTask.notifyCode = notifyCode;
            newTask.callbackAction = callbackAction;
            newTask.music = musicCopy;
            newTask.music.downQuality = minVipLevel;
            newTask.music.fileSize = 0L;
            // If a finished cache file of this MV exists, it is moved on a pool thread. When the
            // move fails, addNewTask is posted to the main thread instead.
            final String cachedFilePath = ModMgr.getMVCacheMgr().getCachedFilePath(musicCopy, quality);
            // An empty path means no finished play-cache file exists, so the task is queued for
            // download straight away.
            if (!TextUtils.isEmpty(cachedFilePath)) {
                // A finished cache file of this MV is moved into the download directory instead of downloading again.
                Runnable copyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final String cachePath = MVDownloadMgrImpl.this.getCachePath(musicCopy);
                        // The move target is the finished-download path, so a move that succeeds
                        // makes the task Finished without ever entering downloadTasks.
                        if (KwFileUtils.fileMove(cachedFilePath, cachePath, true)) {
                            newTask.music.downSize = KwFileUtils.getFileSize(cachePath);
                            newTask.music.fileSize = newTask.music.downSize;
                            newTask.progress = 1.0F;
                            newTask.state = DownloadState.Finished;
                            newTask.music.filePath = cachePath;
                            LogMgr.d("task", newTask.music.name + "-->缓存转下载");
                            MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
                                @Override
                                public void call() {
                                    // Runs on the main thread, matching the finish callback's
                                    // handling: an existing downloaded entry is updated in place,
                                    // or a new row is added and the list reloaded.
                                    int index = MVDownloadMgrImpl.this.cachedMusicList.indexOfId(newTask.music.rid);
                                    if (index != -1) {
                                        Music finishedMusic = MVDownloadMgrImpl.this.cachedMusicList.get(index);
                                        // The old finished file is deleted only when its path
                                        // differs, i.e. when its quality tag differs; deleting the
                                        // same path would remove the file just moved there.
                                        if (!cachePath.equals(MVDownloadMgrImpl.this.getCachePath(finishedMusic))) {
                                            MVDownloadMgrImpl.this.deleteCachedFile(finishedMusic);
                                        }
                                        finishedMusic.mvFormat = newTask.music.mvFormat;
                                        finishedMusic.imageUrl = newTask.music.imageUrl;
                                        finishedMusic.downQuality = newTask.music.downQuality;
                                        finishedMusic.downSize = newTask.music.downSize;
                                        finishedMusic.filePath = newTask.music.filePath;
                                        MVDownloadMgrImpl.this.cacheDbHelper.updateDownloadedInfo(finishedMusic, MVCacheDBHelper.downloadedListId);
                                    } else {
                                        MVDownloadMgrImpl.this.cacheDbHelper.addDownTask(newTask.music);
                                        MVDownloadMgrImpl.this.cachedMusicList = MVDownloadMgrImpl.this.cacheDbHelper.loadDownloadedMusics();
                                    }
                                    MVDownloadMgrImpl.this.notifyTaskChanged(newTask);
                                    MVDownloadMgrImpl.this.notifyDataChanged();
                                }
                            });
                        } else {
                            MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
                                @Override
                                public void call() {
                                    MVDownloadMgrImpl.this.addNewTask(cachedMusic, musicCopy, newTask);
                                }
                            });
                        }
                    }
                };
                // The file move runs on a pool thread; the return below happens before the move
                // has finished.
                KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, copyRunnable);
            } else {
                this.addNewTask(cachedMusic, musicCopy, newTask);
            }
            // Stores an added count of 1 and tells observers the list changed, whichever path the
            // task took.
            saveAddCountAndNotify(1);
            notifyTaskChanged(newTask);
            return 0;
        }
        return -1;
    }

    @Override
    public void resumeTask(DownloadTask task) {
        task.state = DownloadState.Waiting;
        notifyTaskChanged(task);
        startNextTask();
    }

    @Override
    public void init2() {
        // The database helper must exist before both lists are loaded, and the task list is built
        // from downloadMusicList, so these steps keep this order.
        this.cacheDbHelper = MVCacheDBHelper.getInstance();
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, this.appObserver);
        this.downloadMusicList = this.cacheDbHelper.loadDownloadingMusics();
        this.cachedMusicList = this.cacheDbHelper.loadDownloadedMusics();
        this.loadDownloadTasks();
    }

    /**
     * Puts the task and its music in the in-memory queue. Only music with no downloaded entry gets
     * a new downloading row and a picture lookup; for re-downloads the existing row data is
     * reused.
     */
    public void addNewTask(Music cachedMusic, final Music music, DownloadTask newTask) {
        this.downloadTasks.add(newTask);
        ((MusicListInner) this.downloadMusicList).add(music);
        if (cachedMusic == null) {
            this.cacheDbHelper.addDownloadingMusic(music);
            if (TextUtils.isEmpty(music.imageUrl)) {
                // Without an image URL, the MV picture is requested and its address pulled out of
                // the response text.
                MVCacheMgrImpl.requestMvPicture(music, new IHttpNotify() {
                    @Override
                    public void IHttpNotifyFinish(HttpSession httpSession, HttpResult httpResult) {
                        if (httpResult.isOk()) {
                            String respString = httpResult.dataToString();
                            if (respString == null) {
                                return;
                            }
                            String picUrlKey = "\"mvpic\":\"";
                            String suffixKey = "\"}";
                            int pictureKeyIndex = respString.indexOf(picUrlKey);
                            int suffixIndex = respString.indexOf(suffixKey);
                            // The key must be found after position 0 and end before the first
                            // closing quote-brace. For {"mvpic":"a.jpg"} the key starts at 1, and
                            // the text between the key's end and the suffix, a.jpg, is taken.
                            if (pictureKeyIndex > 0 && pictureKeyIndex + picUrlKey.length() < suffixIndex && suffixIndex < respString.length()) {
                                String pictureUrl = respString.substring(pictureKeyIndex + picUrlKey.length(), suffixIndex);
                                if (!TextUtils.isEmpty(pictureUrl)) {
                                    music.imageUrl = MVCacheMgrImpl.buildImageUrl(pictureUrl);
                                    LogMgr.d("MVCache", "asyncRequestIconUrl:" + music.imageUrl);
                                    // The new image URL is saved to the row, and the picture is
                                    // loaded into the MV picture cache only if it is not cached
                                    // yet.
                                    MVDownloadMgrImpl.this.cacheDbHelper.updateMvIconUrl(music);
                                    if (!AsyncImageLoader.getInstance().isCached(music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE)) {
                                        AsyncImageLoader.getInstance().loadImage(music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE, (ImageLoadListener) null, false);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void IHttpNotifyProgress(HttpSession httpSession, int i, int i1, byte[] bytes, int i2) {

                    }

                    @Override
                    public void IHttpNotifyStart(HttpSession httpSession, int i, HttpResult httpResult) {

                    }

                    @Override
                    public void IHttpNotifyFailed(HttpSession httpSession, HttpResult httpResult) {
                        LogMgr.d("MVCache", "asyncRequestIconUrl---->IHttpNotifyFailed");
                    }
                });
            } else {
                this.cacheDbHelper.updateMvIconUrl(music);
                if (!AsyncImageLoader.getInstance().isCached(music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE)) {
                    AsyncImageLoader.getInstance().loadImage(music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE, (ImageLoadListener) null, false);
                }
            }
        }
        // Every added task triggers a start attempt; it runs only if the download slot is free.
        this.startNextTask();
    }

    @Override
    public boolean isMVExists(Music music) {
        // Checks for a finished high-quality copy only.
        return this.isMVDownloaded(music, "MP4");
    }

    @Override
    public boolean deleteDownloadedMV(Music music, String quality) {
        // Deletes a finished MV only if its stored format equals the given tag; a request for the
        // other quality returns false and keeps the file.
        int index = this.cachedMusicList.indexOfId(music.rid);
        if (index != -1) {
            Music cachedMusic = this.cachedMusicList.get(index);
            if (!quality.equals(cachedMusic.mvFormat)) {
                return false;
            }
            ((MusicListInner) this.cachedMusicList).removeAt(index);
            this.deleteCachedFile(cachedMusic);
            this.cacheDbHelper.deleteDownTask(music.rid, quality);
            this.notifyDataChanged();
            return true;
        }
        return false;
    }

    @Override
    public String getMVPath(Music music) {
        return this.getCachedFilePath(music, "MP4");
    }

    @Override
    public void destroy() {
        // The added-count setting is reset to 0 and the network observer is removed, so no further
        // network changes pause tasks.
        ConfMgr.setInt("download", "mvdownload_add_count", 0, false);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, this.appObserver);
    }

    @Override
    public boolean pauseDownload(DownloadTask task) {
        // Pausing the running task frees the slot, so startNextTask may launch the next Waiting
        // task in its place.
        this.pauseTask(task);
        this.startNextTask();
        return true;
    }

    @Override
    public boolean hasDownloadTask(Music music, String quality) {
        if (!TextUtils.isEmpty(quality)) {
            Iterator iterator = this.downloadTasks.iterator();

            Music cacheCompleteMusic;
            // Loop ends at the first task whose rid and tag both match, or returns false when the
            // list runs out.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                DownloadTask task = (DownloadTask) iterator.next();
                cacheCompleteMusic = task.music;
            } while (cacheCompleteMusic.rid != music.rid || !quality.equals(this.getQualityTag(cacheCompleteMusic)));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startAllTasks() {
        Iterator iterator = this.downloadTasks.iterator();

        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
            if (task.state != DownloadState.Downloading) {
                task.state = DownloadState.Waiting;
                this.notifyTaskChanged(task);
            }
        }

        this.startNextTask();
        return true;
    }

    @Override
    public boolean deleteTask(DownloadTask task) {
        if (task == null) {
            return false;
        }

        LogMgr.d("MVDownloadMgrImpl", "下载：deleteTask");
        int downloadTaskId = task.id;
        this.stopDownload(task);
        this.downloadTasks.remove(task);
        int index = this.downloadMusicList.indexOfId(task.music.rid);
        // The partial file is only deleted when the music was still in the downloading list.
        if (index > -1) {
            ((MusicListInner) this.downloadMusicList).removeAt(index);
            this.deleteDownloadCache(task.music);
        }

        // Covers a current task that stopDownload did not clear because its state was not
        // Downloading.
        if (this.currentTask != null && this.currentTask.id == downloadTaskId) {
            this.currentTask = null;
        }

        // The row is deleted by rid and format tag, so the task's stored format must match the
        // row.
        this.cacheDbHelper.deleteDownTask(task.music.rid, task.music.mvFormat);
        this.startNextTask();
        this.notifyDataChanged();
        return true;
    }

    @Override
    public boolean isLowMVExists(Music music) {
        return this.isMVDownloaded(music, "MP4L");
    }

    @Override
    public boolean isMVDownloaded(Music music, String quality) {
        if (!TextUtils.isEmpty(quality)) {
            int index = this.cachedMusicList.indexOfId(music.rid);
            if (index != -1) {
                Music cacheDownloadingMusic = this.cachedMusicList.get(index);
                return cacheDownloadingMusic.rid == music.rid && quality.equals(this.getQualityTag(cacheDownloadingMusic)) && KwFileUtils.isExist(cacheDownloadingMusic.filePath);
            }
        }

        return false;
    }

    @Override
    public String getLowMVPath(Music music) {
        return this.getCachedFilePath(music, "MP4L");
    }

    @Override
    public boolean pauseAllTasks() {
        Iterator iterator = this.downloadTasks.iterator();

        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
            this.pauseTask(task);
        }

        return true;
    }

    @Override
    public boolean deleteAllTasks() {
        LogMgr.d("MVDownloadMgrImpl", "下载：deleteAllTasks");
        Iterator iterator = this.downloadTasks.iterator();

        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
            this.stopDownload(task);
            this.deleteDownloadCache(task.music);
        }

        // Cleared here as well because stopDownload only clears currentTask when it is in
        // Downloading state.
        this.currentTask = null;
        this.downloadTasks.clear();
        ((MusicListInner) this.downloadMusicList).clearAll();
        this.cacheDbHelper.deleteDownloadingTasks();
        this.notifyDataChanged();
        return true;
    }

    @Override
    public MusicList getDownloadMusicList() {
        return this.cachedMusicList;
    }

    @Override
    public List getDownloadTasks() {
        // Returns the live list itself, so callers see later changes and share it with the
        // manager.
        return this.downloadTasks;
    }

    @Override
    public int getDownloadingCount() {
        return this.downloadTasks == null ? 0 : this.downloadTasks.size();
    }

    @Override
    public int getCompletedCount() {
        return this.cachedMusicList == null ? 0 : this.cachedMusicList.size();
    }

    /**
     * Ids that are 0 or negative never match, and null is returned for them.
     */
    private DownloadTask findTaskByMusicId(long musicId) {
        if (musicId > 0L) {
            Iterator iterator = this.downloadTasks.iterator();

            while (iterator.hasNext()) {
                DownloadTask task = (DownloadTask) iterator.next();
                if (task.music.rid == musicId) {
                    return task;
                }
            }
        }

        return null;
    }

    private DownloadTask createWaitingTask(Music music, Quality vipLevel) {
        return this.createTask(music, vipLevel, DownloadState.Waiting);
    }

    /**
     * Sets the music's quality to the given level as well as the task's. Progress is restored from
     * stored sizes: downSize 30 of fileSize 120 gives 0.25; a zero fileSize leaves 0.
     */
    private DownloadTask createTask(Music music, Quality minVipLevel, DownloadState state) {
        DownloadTask task = new DownloadTask();
        task.music = music;
        task.music.downQuality = minVipLevel;
        task.state = state;
        task.progress = 0.0F;
        task.quality = minVipLevel;
        if (music.fileSize != 0L) {
            task.progress = (float) music.downSize / (float) music.fileSize;
        }


        return task;
    }

    /**
     * Observers get two list-change calls: first with the given count, then with 0 from
     * notifyDataChanged.
     */
    private void saveAddCountAndNotify(final int count) {
        ConfMgr.setInt("download", "mvdownload_add_count", count, true);
        MessageManager.getInstance().send(MessageID.OBSERVER_MVDOWNLOAD, new MessageManager.Caller<IMVDownloadMgrObserver>() {
            public void call() {
                IMVDownloadMgrObserver ob = this.ob;
                ob.IDownloadObserver_OnListChanged(count);
            }
        });
        this.notifyDataChanged();
    }

    /**
     * The broadcast goes out through the main activity, so when no activity instance exists it is
     * dropped and the caller gets no state.
     */
    private void sendDownloadBroadcast(String action, long mvId, int downState, String downMessage) {
        Intent intent = new Intent(action);
        Bundle mBundle = new Bundle();
        mBundle.putLong("mvId", mvId);
        mBundle.putInt("downState", downState);
        mBundle.putString("downMessage", downMessage);
        mBundle.putString("cooperateName", "kuwo");
        intent.putExtras(mBundle);
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().sendBroadcast(intent);
        }

    }

    private Music findCachedMusic(long musicId) {
        int index = this.cachedMusicList.indexOfId(musicId);
        return index != -1 ? this.cachedMusicList.get(index) : null;
    }

    /**
     * Unlike findTaskByMusicId, accepts any id and returns the first task whose rid matches, or
     * null.
     */
    private DownloadTask findTaskForMusic(long musicId) {
        Iterator iterator = this.downloadTasks.iterator();

        DownloadTask task;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            task = (DownloadTask) iterator.next();
        } while (task.music.rid != musicId);

        return task;
    }

    /**
     * Looks first at the downloaded entry for this rid and quality tag. Otherwise sets the given
     * music's quality from the tag and returns the finished-download path if that file exists,
     * else null.
     */
    private String getCachedFilePath(Music music, String quality) {
        if (TextUtils.isEmpty(quality)) {
            return null;
        } else {
            int index = this.cachedMusicList.indexOfId(music.rid);
            if (index != -1) {
                Music cacheCompleteMusic = this.cachedMusicList.get(index);
                if (cacheCompleteMusic.rid == music.rid && quality.equals(this.getQualityTag(cacheCompleteMusic))) {
                    return cacheCompleteMusic.filePath;
                }
            }

            String cachedFilePath = null;
            music.downQuality = "MP4".equals(quality) ? Quality.Q_MV_HIGH : Quality.Q_MV_LOW;
            cachedFilePath = this.getCachePath(music);
            if (!KwFileUtils.isExist(cachedFilePath)) {
                cachedFilePath = null;
            }

            return cachedFilePath;
        }
    }

    private String getQualityTag(Music music) {
        // Tag order: the quality level wins, then the stored format; anything else is treated as
        // MP4. Q_MV_LOW gives MP4L, and automatic quality with format MP4L also gives MP4L.
        return music.downQuality == Quality.Q_MV_HIGH ? "MP4" : (music.downQuality == Quality.Q_MV_LOW ? "MP4L" : ("MP4".equals(music.mvFormat) ? "MP4" : ("MP4L".equals(music.mvFormat) ? "MP4L" : "MP4")));
    }

    private final void pauseTask(DownloadTask task) {
        // Failed tasks are left Failed so pausing does not hide a VIP or download failure.
        if (task.state != DownloadState.Failed) {
            this.stopDownload(task);
            task.state = DownloadState.Paused;
            this.notifyTaskChanged(task);
        }
    }

    private String getCacheFileName(Music music) {
        // File names join rid and quality tag, e.g. rid 123 at high quality gives 123_MP4.mp4, so
        // both qualities of one MV can sit side by side.
        return music.rid + "_" + this.getQualityTag(music) + ".mp4";
    }

    private void launchTask(DownloadTask task) {
        // Without a download proxy nothing is launched and the task keeps its state.
        if (task != null && MainService.getDownloadProxy() != null) {
            // The proxy's returned id becomes the task id that delegate callbacks are matched
            // against.
            task.id = MainService.getDownloadProxy().addTask(task.music, DownloadProxy.DownType.DOWNMV, task.quality, this.downloadDelegate, new Handler());
            this.currentTask = task;
            this.currentTask.state = DownloadState.Downloading;
            this.notifyTaskChanged(this.currentTask);
        }
    }

    private String getDownloadPath(Music music) {
        // Partial downloads live in the play-cache directory, while getCachePath gives the
        // finished-download directory; the same file name is used in both.
        return DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE) + this.getCacheFileName(music);
    }

    private void stopDownload(DownloadTask task) {
        // Only the running task is stopped; for any other task this does nothing, and callers then
        // change the state themselves.
        if (this.currentTask != null && task.id == this.currentTask.id && task.state == DownloadState.Downloading) {
            LogMgr.d("MVDownloadMgrImpl", "向缓存模块发消息停止缓存,当前歌曲：" + task.music.name);
            MainService.getDownloadProxy().removeTask(task.id);
            // Frees the download slot; callers that want the queue to continue call startNextTask
            // afterwards.
            --this.activeDownloadCount;
            ModMgr.getNotificationMgr().onDownloadTask(task);
            this.currentTask = null;
        }

    }

    private String getCachePath(Music music) {
        return DirUtils.getDirectory(DirUtils.MVDOWNED) + this.getCacheFileName(music);
    }

    private void notifyTaskChanged(final DownloadTask task) {
        // Notify code 100 marks tasks started from an external request, whose state is also
        // broadcast to the caller's action.
        if (task.notifyCode == 100) {
            this.notifyTaskState(task);
        }

        MessageManager.getInstance().send(MessageID.OBSERVER_MVDOWNLOAD, new MessageManager.Caller<IMVDownloadMgrObserver>() {
            public void call() {
                IMVDownloadMgrObserver ob = this.ob;
                ob.IDownloadObserver_OnStateChanged(task);
            }
        });
        // Failed tasks get a failure notice; all other states update the normal download
        // notification.
        if (task.state != DownloadState.Failed) {
            ModMgr.getNotificationMgr().onDownloadTask(task);
        } else {
            ModMgr.getNotificationMgr().showDownloadFailed(task);
        }

    }

    private void notifyTaskState(DownloadTask task) {
        String callbackAction = task.callbackAction;
        // Tasks without a callback action send no broadcast.
        if (!TextUtils.isEmpty(callbackAction)) {
            int downState = stateIdle;
            String downMessage = "";
            // Waiting, Preparing and Downloading all report downloading; only Preparing, Failed
            // and Finished carry a message. States not listed report stateIdle with an empty
            // message.
            switch (task.state) {
                case Waiting:
                    downState = stateDownloading;
                    break;
                case Preparing:
                    downState = stateDownloading;
                    downMessage = "下载开始";
                    break;
                case Downloading:
                    downState = stateDownloading;
                    break;
                case Paused:
                    downState = statePaused;
                    break;
                case Failed:
                    downState = stateFailed;
                    downMessage = "下载失败";
                    break;
                case Finished:
                    downState = stateFinished;
                    downMessage = "下载完成";
            }

            LogMgr.d("MVDown", "send to " + callbackAction + " -->state:" + downState + ":" + downMessage);
            this.sendDownloadBroadcast(callbackAction, task.music.rid, downState, downMessage);
        }
    }

    private void deleteCachedFile(Music music) {
        // Deletes the finished file at the path for the music's current quality tag, so the tag
        // must still be the old one when replacing a file.
        if (music != null) {
            KwFileUtils.deleteFile(this.getCachePath(music));
        }

    }

    private void notifyTaskProgress(final DownloadTask task) {
        // Progress events go to observers and the notification only; no broadcast is sent, even
        // for notify code 100.
        MessageManager.getInstance().send(MessageID.OBSERVER_MVDOWNLOAD, new MessageManager.Caller<IMVDownloadMgrObserver>() {
            public void call() {
                IMVDownloadMgrObserver ob = this.ob;
                ob.IDownloadObserver_OnProgressChanged(task);
            }
        });
        ModMgr.getNotificationMgr().onDownloadTask(task);
    }

    private void deleteDownloadCache(Music music) {
        // Deletes the partial file named by the music's current quality tag through the download
        // cache manager.
        if (music != null) {
            DownCacheMgr.deleteCacheFile(this.getDownloadPath(music));
        }

    }

    @Override
    public boolean isMusicFileExist(Music music) {
        return music == null ? false : KwFileUtils.isExist(music.filePath);
    }

    @Override
    public boolean isMvCached(Music music) {
        return ModMgr.getMVCacheMgr().getCachedFilePath(music, "MP4") != null
                || ModMgr.getMVCacheMgr().getCachedFilePath(music, "MP4L") != null;
    }

    private void loadDownloadTasks() {
        // Restored tasks start Paused with progress rebuilt from stored sizes, so nothing
        // downloads until the user or a request resumes them.
        if (this.downloadMusicList != null) {
            Iterator iterator = this.downloadMusicList.iterator();

            while (iterator.hasNext()) {
                Object obj = iterator.next();
                Music music = (Music) obj;
                DownloadTask task = this.createTask(music, music.downQuality, DownloadState.Paused);
                if (task != null) {
                    this.downloadTasks.add(task);
                }
            }
        }

    }

    /**
     * Launches at most one Waiting task while no download is active. The first task that fails the
     * VIP check is marked Failed and shows the prompt once; every later Waiting task in this pass
     * is then paused instead of checked.
     */
    final void startNextTask() {
        LogMgr.d("MVDownloadMgrImpl", "开始下一个下载任务");
        if (this.activeDownloadCount < 1) {
            boolean showFailMsg = false;
            Iterator iterator = this.downloadTasks.iterator();

            while (true) {
                DownloadTask task;
                do {
                    // Reaching the end without launching leaves the slot free.
                    if (!iterator.hasNext()) {
                        return;
                    }

                    task = (DownloadTask) iterator.next();
                } while (task.state != DownloadState.Waiting);

                int vipResult;
                if (showFailMsg) {
                    task.state = DownloadState.Paused;
                    this.notifyTaskChanged(task);
                } else {
                    // A check result of 1 allows the download; any other value is passed to the
                    // prompt and fails the task.
                    vipResult = ModMgr.getVipMgr().checkDownload(task.quality);
                    if (vipResult != 1) {
                        if (!this.vipPromptShown) {
                            VipDownloadController.showPrompt(vipResult);
                            this.vipPromptShown = true;
                        }

                        task.state = DownloadState.Failed;
                        this.notifyTaskChanged(task);
                        showFailMsg = true;
                    } else {
                        this.launchTask(task);
                        // The slot is counted as taken even before the proxy reports a start.
                        ++this.activeDownloadCount;
                        return;
                    }
                }
            }
        }
    }

    final void notifyDataChanged() {
        // Sends a list change with count 0, telling observers to reread the lists.
        MessageManager.getInstance().send(MessageID.OBSERVER_MVDOWNLOAD, new MessageManager.Caller<IMVDownloadMgrObserver>() {
            public void call() {
                IMVDownloadMgrObserver ob = this.ob;
                ob.IDownloadObserver_OnListChanged(0);
            }
        });
    }

    // Starts a download described by a serialized music entry and reports the outcome to callbackAction by broadcast.
    class DownloadRequestRunner extends MessageManager.Runner {
        /**
         * Id reported in the failure broadcast when the music text cannot be parsed.
         */
        long mvId;
        /**
         * Logged only; call does not branch on it.
         */
        int action;
        /**
         * Action of the broadcasts that report the result; it is also stored on the task for later
         * state broadcasts.
         */
        String callbackAction;
        /**
         * Serialized music entry; its qualityName selects the requested format.
         */
        String musicJson;

        /**
         * The four fields are read here, so they must be set before the runner is posted.
         */
        @Override
        public void call() {
            LogMgr.d("MVDownloadMgrImpl", "id:" + mvId + ",Action:" + action + ",callbackAction:" + callbackAction + ",\n\n" + musicJson);
            Music music = Music.parse(musicJson);
            if (music != null) {
                String quality = music.qualityName;
                // Without a quality name the request is answered as unsupported and no task is
                // created.
                if (TextUtils.isEmpty(quality)) {
                    MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, music.rid, MVDownloadMgrImpl.stateUnsupported, "画质不支持");
                } else {
                    // Notify code 100 makes each later state change of this task broadcast to
                    // callbackAction.
                    int result = MVDownloadMgrImpl.this.startDownload(music, quality, 100, callbackAction);
                    // 0 and -1 both report downloading, since the item is queued either way; -2
                    // reports finished because a suitable file already exists; any other result,
                    // such as -3, reports failure.
                    if (result == 0) {
                        MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, music.rid, MVDownloadMgrImpl.stateDownloading, "");
                    } else if (result == -2) {
                        MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, music.rid, MVDownloadMgrImpl.stateFinished, "");
                    } else if (result == -1) {
                        MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, music.rid, MVDownloadMgrImpl.stateDownloading, "");
                    } else {
                        MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, music.rid, MVDownloadMgrImpl.stateFailed, "");
                    }
                }
            } else {
                MVDownloadMgrImpl.this.sendDownloadBroadcast(callbackAction, mvId, MVDownloadMgrImpl.stateFailed, "MV下载信息丢失");
            }
        }
    }

}
