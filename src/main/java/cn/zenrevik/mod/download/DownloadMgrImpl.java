/*
 * Queues song downloads and runs them one at a time through the download proxy. Public calls
 * change task states in the shared tasks list and then call startNextTask, which starts the first
 * Waiting task that passes the VIP check when nothing is running. The proxy reports back through
 * the DownloadDelegate callbacks. They match the reported id against currentTask and update its
 * Music and the unfinished list, and on finish they move the song to the finished list and start
 * the next task. init2 must run before the other calls, since it fetches both lists and rebuilds
 * tasks from the unfinished list.
 */
package cn.zenrevik.mod.download;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadDelegate.HttpInfo;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.MainService;
import cn.zenrevik.ui.vip.VipDownloadController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadMgrImpl implements IDownloadMgr, DownloadDelegate {

	/**
	 * Holds DownloadTask objects in the order they were added; startNextTask scans it front to
	 * back, so earlier tasks start first.
	 */
	private ArrayList tasks = new ArrayList();

	/** 正在下载的任务数 **/
	private int runningCount = 0;

	/**
	 * Static, so one value is shared by every instance; the delegate callbacks act only when the
	 * reported id matches this task's id.
	 */
	private static DownloadTask currentTask = null;

	/** 已完成音乐列表 **/
	private MusicList finishedList;

	/** 未完成音乐列表 **/
	private MusicList unfinishedList;

	/** 是否显示过Vip提示 */
	private boolean vipPromptShown = false;

	private AppObserver appObserver = new AppObserver() {
		@Override
		public void IAppObserver_NetworkStateChanged(boolean isConn, boolean isWifi) {
			// With this config flag set, any network change that leaves no Wi-Fi pauses every
			// task.
			if (ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false)) {
				if (!isWifi) {
					pauseAllTasks();
				}
			}

		}
	};

	@Override
	public final void destroy() {
		// Resets to 0 the added-song count that notifyListChanged stores.
		ConfMgr.setInt("download", "download_add_count", 0, false);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, this.appObserver);
	}

	/**
	 * 创建一个等待状态的任务
	 * 
	 * @param music
	 * @param sq
	 */
	private DownloadTask createWaitingTask(Music music, Quality sq) {
		return createTask(music, sq, DownloadState.Waiting);
	}

	/**
	 * 创建下载任务
	 * 
	 * @param music
	 * @param sq
	 * @param state
	 */
	private DownloadTask createTask(Music music, Quality sq, DownloadState state) {
		DownloadTask task = new DownloadTask();
		task.music = music;
		// Writes downQuality onto the Music object passed in.
		task.music.downQuality = sq;
		task.state = state;
		task.progress = 0.0f;
		task.quality = sq;
		// Resumes progress from saved sizes, e.g. downSize 1,500,000 of fileSize 6,000,000 gives
		// 0.25; a fileSize of 0 leaves progress at 0 and avoids dividing by zero.
		if (music.fileSize != 0) {
			task.progress = (float) task.music.downSize / (float) task.music.fileSize;
		}
		return task;
	}

	/**
	 * 在已下列表中查找指定rid的音乐
	 * 
	 * @param rid
	 */
	private Music findFinishedMusic(long rid) {
		// indexOfId gives -1 when the rid is absent, which becomes null here.
		int index = finishedList.indexOfId(rid);
		if (index == -1) {
			return null;
		}
		return finishedList.get(index);
	}

	/**
	 * 通知下载列表己变动
	 * 
	 * @param count
	 */
	private void notifyListChanged(int count) {
		// Stores the count of newly added songs in config, then posts it to download observers
		// through the message manager.
		ConfMgr.setInt("download", "download_add_count", count, true);
		MessageManager.getInstance().send(MessageID.OBSERVER_DOWNLOAD, new Caller() {
			@Override
			public void call() {
				((IDownloadMgrObserver) this.ob).IDownloadObserver_OnListChanged(count);
			}
		});
	}

	/**
	 * 通过rid查找任务
	 * 
	 * @param rid
	 */
	private DownloadTask findTaskByRid(long rid) {
		// Linear scan returning the first task whose song has this rid, or null if none does.
		Iterator iter = tasks.iterator();
		while (iter.hasNext()) {
			DownloadTask task = (DownloadTask) iter.next();
			if (task.music.rid == rid) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 将某任务设为暂停状态
	 * 
	 * @param task
	 */
	private final void setPaused(DownloadTask task) {
		// Failed tasks are left unchanged; for other tasks stopDownload acts only if the task is
		// the running one.
		if (task.state != DownloadState.Failed) {
			stopDownload(task);
			task.state = DownloadState.Paused;
			notifyStateChanged(task);
		}
	}

	/**
	 * 真正开始下载
	 * 
	 * @param task
	 */
	private void startDownload(DownloadTask task) {
		LogMgr.debug("DownloadMgrImpl", "向缓存模块发消息开始下载,当前歌曲：" + task.music.name);
		// The proxy's returned id is what the DownloadDelegate callbacks compare against;
		// runningCount is raised by the caller startNextTask, not here.
		task.id = MainService.getDownloadProxy().addTask(task.music, DownType.SONG, task.quality, this, null);
		currentTask = task;

		ModMgr.getLyricsMgr().downloadLyrics(task.music);

		currentTask.state = DownloadState.Downloading;
		notifyStateChanged(currentTask);
	}

	/**
	 * 终止下载
	 * 
	 * @param task
	 */
	private void stopDownload(DownloadTask task) {
		// Only the running task, and only while Downloading, is cancelled at the proxy and counted
		// off runningCount; for any other task this does nothing.
		if (currentTask != null && task.id == currentTask.id) {
			if (task.state == DownloadState.Downloading) {
				LogMgr.debug("DownloadMgrImpl", "向缓存模块发消息停止缓存,当前歌曲：" + task.music.name);
				MainService.getDownloadProxy().removeTask(task.id);
				runningCount--;

				ModMgr.getNotificationMgr().onDownloadTask(task);
				currentTask = null;
			}
		}
	}

	/**
	 * 通知下载任务状态已变动
	 * 
	 * @param task
	 */
	private void notifyStateChanged(DownloadTask task) {
		MessageManager.getInstance().send(MessageID.OBSERVER_DOWNLOAD, new Caller() {
			@Override
			public void call() {
				((IDownloadMgrObserver) this.ob).IDownloadObserver_OnStateChanged(task);
			}
		});

		// Failed tasks get a failure notification instead of the regular task notification.
		if (task.state != DownloadState.Failed) {
			ModMgr.getNotificationMgr().onDownloadTask(task);
		} else {
			ModMgr.getNotificationMgr().showDownloadFailed(task);
		}
	}

	// called by method init2
	private void loadUnfinishedTasks() {
		// 加载未完成列表
		if (unfinishedList != null) {
			Iterator i = unfinishedList.iterator();
			while (i.hasNext()) {
				Music music = (Music) i.next();
				// Restored tasks start Paused with each song's saved quality, so none downloads
				// until startTask or startAllTasks is called; progress comes from the saved
				// downSize and fileSize.
				DownloadTask task = createTask(music, music.downQuality, DownloadState.Paused);
				if (task != null) {
					tasks.add(task);
				}
			}
		}
	}

	/**
	 * 通知下载进度己变
	 * 
	 * @param task
	 */
	private void notifyProgressChanged(DownloadTask task) {
		MessageManager.getInstance().send(MessageID.OBSERVER_DOWNLOAD, new Caller() {
			@Override
			public void call() {
				((IDownloadMgrObserver) this.ob).IDownloadObserver_OnProgressChanged(task);
			}
		});

		ModMgr.getNotificationMgr().onDownloadTask(task);
	}

	/**
	 * 触发开始运行下一个下载任务
	 */
	private void startNextTask() {
		LogMgr.debug("DownloadMgrImpl", "开始下一个下载任务");
		// runningCount below 1 means nothing is downloading, which keeps at most one task running.
		if (runningCount < 1) {
			boolean isFailed = false;
			Iterator iter = tasks.iterator();
			while (iter.hasNext()) {
				DownloadTask task = (DownloadTask) iter.next();
				if (task.state == DownloadState.Waiting) {
					// Once one task fails the VIP check, every later Waiting task is set Paused;
					// e.g. A, B and C all Waiting with A denied gives A Failed, B and C Paused,
					// and nothing starts.
					if (isFailed) {
						task.state = DownloadState.Paused;
						notifyStateChanged(task);
					} else {
						// Any result other than 1 blocks the task, and the prompt is shown only
						// once until vipPromptShown is reset by a call with once set to true.
						int vipType = ModMgr.getVipMgr().checkDownload(task.quality);
						// 1 表示可以下载
						if (vipType != 1) {
							if (this.vipPromptShown == false) {
								VipDownloadController.showPrompt(vipType);
								this.vipPromptShown = true;
							}
							isFailed = true;
							task.state = DownloadState.Failed;
							notifyStateChanged(task);
							continue;
						} else {
							startDownload(task);
							runningCount++;
							// The first task that passes starts, and the scan stops there.
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public final void DownloadDelegate_Finish(int id, DownloadDelegate.ErrorCode statusCode, String desc) {
		// Callbacks for any id other than the running task's are ignored.
		if (currentTask != null && currentTask.id == id) {
			if (statusCode == DownloadDelegate.ErrorCode.SUCCESS) {
				// Marks the song fully downloaded by copying fileSize into downSize.
				currentTask.music.downSize = currentTask.music.fileSize;
				currentTask.progress = 1.0f;
				currentTask.state = DownloadState.Finished;

				IListMgr listMgr = ModMgr.getListMgr();
				listMgr.removeMusic("download.unfinish", currentTask.music);
				// If the finished list already holds this rid, that entry gets the new quality,
				// size, path and format and is passed to addMusic; otherwise the song is inserted
				// at position 0.
				int index = finishedList.indexOfId(currentTask.music.rid);
				if (index != -1) {
					Music m = finishedList.get(index);
					m.downQuality = currentTask.music.downQuality;
					m.downSize = currentTask.music.downSize;
					m.filePath = currentTask.music.filePath;
					m.fileFormat = currentTask.music.fileFormat;
					m.localFileState = Music.LocalFileState.EXIST;
					listMgr.addMusic("download.finish", m);
				} else {
					currentTask.music.localFileState = Music.LocalFileState.EXIST;
					listMgr.addMusicAt("download.finish", currentTask.music, 0);
				}
				// Finished tasks leave the task list; failed ones stay in it, marked Failed.
				tasks.remove(currentTask);
			} else {
				currentTask.state = DownloadState.Failed;
			}

			// The slot is freed on success or failure before the next waiting task is tried.
			--runningCount;
			notifyStateChanged(currentTask);
			startNextTask();
		}
	}

	@Override
	public final void DownloadDelegate_Progress(int id, int status, int percent, float speed) {
		if (currentTask != null && currentTask.id == id) {
			// percent is stored as downSize and status is the divisor, e.g. 300 and 1200 give
			// 0.25; a status of 0 leaves the previous progress.
			currentTask.music.downSize = percent;
			currentTask.speed = speed;

			if (status != 0) {
				currentTask.progress = (float) currentTask.music.downSize / (float) status;
			}

			// attachMusic writes the updated song back into the unfinished list.
			unfinishedList.attachMusic(currentTask.music);
			notifyProgressChanged(currentTask);
		}
	}

	@Override
	public final void DownloadDelegate_Start(int id, String cluster, String path, int size, int vip, int quality,
			DataSrc ds, HttpInfo httpInfo) {
		if (currentTask != null && currentTask.id == id) {
			// Takes the size and quality the proxy reports, which may differ from the requested
			// quality.
			currentTask.music.fileSize = size;
			currentTask.music.downQuality = Quality.fromValue(quality);
			currentTask.state = DownloadState.Downloading;

			unfinishedList.attachMusic(currentTask.music);

			notifyStateChanged(currentTask);
		}
	}

	@Override
	public final int addMusic(Music music, Quality sq, boolean once) {
		// Return codes: -3 null or local file, -1 already queued without a higher quality, -2
		// already downloaded at equal or better quality, 0 queued or requeued.
		if (music == null || music.isLocalFile()) {
			return -3;
		}
		// 1.在未完成列表中查找
		int index = -1;
		if (unfinishedList != null) {
			index = unfinishedList.indexOfId(music.rid);
		}
		if (index != -1) {
			Music music2 = unfinishedList.get(index);
			// 已存在,则比较音质
			if (sq.ordinal() > music2.downQuality.ordinal()) {
				// If this song is downloading, its proxy task and cache are dropped and a new
				// proxy task at the new quality goes into the same DownloadTask, so runningCount
				// stays unchanged.
				if (currentTask != null && currentTask.music.rid == music.rid
						&& currentTask.state == DownloadState.Downloading) {
					MainService.getDownloadProxy().removeTask(currentTask.id);
					MainService.getDownloadProxy().deleteCache(currentTask.music);
					music2.downQuality = sq;
					music2.downSize = 0;
					music2.filePath = "";
					music2.fileSize = 0;
					currentTask.id = MainService.getDownloadProxy().addTask(music2, DownType.SONG, sq, this, null);
				} else {
					// Otherwise any partial cache from the old quality is deleted.
					if (music2.downSize > 0) {
						MainService.getDownloadProxy().deleteCache(music2);
					}
				}
				LogMgr.debug("DownloadMgrImpl", "替换时music obj id is: " + music2.hashCode());
				music2.downQuality = sq;
				music2.downSize = 0;
				music2.filePath = "";
				music2.fileSize = 0;
				// 更新任务
				DownloadTask task = findTaskByRid(music2.rid);
				task.music = music2;
				if (task.state != DownloadState.Downloading) {
					task.state = DownloadState.Waiting;
				}
				task.progress = 0;
				task.quality = sq;

				unfinishedList.attachMusic(music2);

				startNextTask();

				notifyListChanged(1);
			} else {
				// 音质未提高
				return -1;
			}
		} else {
			// 2.在已完成列表中查找
			Music music2 = findFinishedMusic(music.rid);
			// A finished copy blocks the request only when its file still exists and its quality
			// is at least sq; otherwise its downSize is reset and the song is queued again.
			if (music2 != null) {
				// 找到文件，而且以前的音质不低于指定音质，结束
				if (MainService.getDownloadProxy().hasFile(music2, Quality.Q_AUTO)
						&& music2.downQuality.ordinal() >= sq.ordinal()) {
					return -2;
				}
				// 重置已下载大小
				music2.downSize = 0;
			}
			// A true once re-arms the VIP prompt for this request.
			if (once) {
				this.vipPromptShown = false;
			}
			DownloadTask task = createWaitingTask(music, sq);
			tasks.add(task);

			// The list manager returns the song's index in the unfinished list, and the task
			// switches to that list entry, so the callbacks write progress onto the stored object.
			int j = ModMgr.getListMgr().addMusic(unfinishedList.getName(), music);
			task.music = unfinishedList.get(j);
			task.music.downQuality = sq;
			task.music.fileSize = 0;
			startNextTask();
			notifyListChanged(1);
			// Songs with a positive rid are also sent to the service log with id, name, artist and
			// album.
			if ((task.music != null) && (task.music.rid > 0)) {
				StringBuilder valStr = new StringBuilder();
				valStr.append("RID:").append(task.music.rid).append("|NA:").append(task.music.name)
						.append("|AR:").append(task.music.artist)
						.append("|AL:").append(task.music.album);
				ServiceLevelLogger.sendLog(LogDef.LogType.RD_DOWNLOAD_MUSIC.name(), valStr.toString(), 0);
			}
		}
		return 0;
	}

	@Override
	public final void init2() {
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, appObserver);

		// 加载已完成和未完成列表
		finishedList = ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED);
		unfinishedList = ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_UNFINISHED);

		// Must follow the two list fetches, because loadUnfinishedTasks reads unfinishedList.
		loadUnfinishedTasks();
	}

	@Override
	public final void startTask(DownloadTask task, boolean once) {
		LogMgr.debug("DownloadMgrImpl", "下载：startTask");
		if (once) {
			this.vipPromptShown = false;
		}
		// Only marks the task Waiting; it starts only if nothing is running and it is the first
		// Waiting task that passes the VIP check.
		task.state = DownloadState.Waiting;
		notifyStateChanged(task);
		startNextTask();
	}

	@Override
	public final boolean deleteTask(DownloadTask task) {
		LogMgr.debug("DownloadMgrImpl", "下载：deleteTask");
		// Removes the song from the unfinished list and deletes its cache; the finished list is
		// not touched.
		stopDownload(task);
		tasks.remove(task);
		MainService.getDownloadProxy().deleteCache(task.music);
		ModMgr.getListMgr().removeMusic(unfinishedList.getName(), task.music);
		startNextTask();
		return true;
	}

	@Override
	public final boolean addMusics(List musics, Quality sq) {
		boolean hasNewMusic = false;
		int add = 0;
		Iterator i = musics.iterator();
		while (i.hasNext()) {
			Music music = (Music) i.next();
			if (music.isLocalFile()) {
				continue;
			}
			// Songs already in the unfinished list are skipped whatever the quality, unlike
			// addMusic, which upgrades them.
			if (-1 == unfinishedList.indexOfId(music.rid)) {
				Music music2 = findFinishedMusic(music.rid);
				// A finished song is skipped only when its file exists at equal or better quality.
				if (music2 != null) {
					// 找到文件，而且以前的音质不低于指定音质，跳过
					if (MainService.getDownloadProxy().hasFile(music2, Quality.Q_AUTO)) {
						if (music2.downQuality.ordinal() >= sq.ordinal()) {
							continue;
						}
					}
				}
				DownloadTask task = createWaitingTask(music, sq);
				tasks.add(task);

				int j = ModMgr.getListMgr().addMusic(unfinishedList.getName(), music);
				task.music = unfinishedList.get(j);
				task.music.downQuality = sq;
				task.music.fileSize = 0;
				hasNewMusic = true;
				add++;

				if ((task.music != null) && (task.music.rid > 0)) {
					StringBuilder valStr = new StringBuilder();
					valStr.append("RID:").append(task.music.rid).append("|NA:").append(task.music.name)
							.append("|AR:").append(task.music.artist)
							.append("|AL:").append(task.music.album);
					ServiceLevelLogger.sendLog(LogDef.LogType.RD_DOWNLOAD_MUSIC.name(), valStr.toString(), 0);
				}
			}
		}
		// The next task and the list-change notice are issued once for the whole batch, with add
		// counting the songs queued.
		startNextTask();
		notifyListChanged(add);
		return hasNewMusic;
	}

	@Override
	public final boolean startAllTasks(boolean once) {
		LogMgr.debug("DownloadMgrImpl", "下载：startAllTasks");
		if (once) {
			this.vipPromptShown = false;
		}
		Iterator iter = tasks.iterator();
		while (iter.hasNext()) {
			DownloadTask task = (DownloadTask) iter.next();
			// The running task is left alone; all others, Paused and Failed included, become
			// Waiting.
			if (task.state != DownloadState.Downloading) {
				task.state = DownloadState.Waiting;
				notifyStateChanged(task);
			}
		}
		startNextTask();
		return true;
	}

	@Override
	public final boolean pauseTask(DownloadTask task) {
		LogMgr.debug("DownloadMgrImpl", "下载：pauseTask");
		setPaused(task);
		// Frees the slot in case the paused task was the running one.
		startNextTask();
		return true;
	}

	@Override
	public final boolean deleteAllTasks() {
		LogMgr.debug("DownloadMgrImpl", "下载：deleteAllTasks");
		Iterator i = tasks.iterator();
		while (i.hasNext()) {
			DownloadTask task = (DownloadTask) i.next();
			// Each task is stopped and its cache removed; then the task list and the unfinished
			// list are cleared, while the finished list stays.
			stopDownload(task);
			MainService.getDownloadProxy().deleteCache(task.music);
		}
		tasks.clear();
		ModMgr.getListMgr().clearList(unfinishedList.getName());
		return true;
	}

	@Override
	public final List getTasks() {
		// Returns the internal list itself, not a copy.
		return tasks;
	}

	@Override
	public int getTaskCount() {

		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public final boolean pauseAllTasks() {
		LogMgr.debug("DownloadMgrImpl", "下载：pauseAllTasks");
		Iterator iter = tasks.iterator();
		while (iter.hasNext()) {
			final DownloadTask task = (DownloadTask) iter.next();
			// Unlike pauseTask, this never calls startNextTask, so every task it pauses stays
			// paused.
			setPaused(task);
		}
		return true;
	}
}
