/*
 * Keeps the radio play list topped up while a radio plays. playRadio clears the shared radio list,
 * stores the radio id in its order field, sets the title and starts playback. checkNowPlayingRadio
 * then starts a background fetch when the list is short. On every play event the observer trims
 * already-played songs and checks again. Fetch threads report back through postMusicsResult, which
 * on the main thread clears the in-flight entry, appends the songs and restarts playback if the
 * list had been empty and the player idle. init2 registers the observer and destroy unregisters
 * the same instance.
 */
package cn.zenrevik.mod.radio;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.service.PlayProxy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RadioMgrImpl implements IRadioMgr {
	private static final String TAG = "RadioMgrImpl";

	// radio id -> whether a request thread for it is still active
	@SuppressLint("UseSparseArrays")
	HashMap requestingTasks = new HashMap<Integer, Boolean>();

	private PlayControlObserver playControlObserver = new PlayControlObserver() {
		@Override
		public void IPlayControlObserver_Play(Music music) {
			removePlayedRadios();
		}
	};

	/**
	 * Starts at most one background request per radio id, and only when the now-playing radio list
	 * holds fewer than 3 songs. The list's order field carries the radio id, which
	 * playRadio sets.
	 */
	private void checkNowPlayingRadio() {
		MusicList <Music>nowPlayList = ModMgr.getPlayControl().getPlayList();

		if (nowPlayList == null) {
			LogMgr.info(TAG, "[checkNowPlayingRadioMusics] nowPlayingList is null");
			return;
		} else if (nowPlayList.getType() != ListType.LIST_RADIO) {
			LogMgr.info(TAG, "[checkNowPlayingRadioMusics] is not playing radio");
			return;
		}

		int rqstId = nowPlayList.getOrder();
		String radioName = nowPlayList.getTitle();

		boolean bNeedRequestMore = false;
		// For example, a list of 2 songs triggers a fetch and a list of 3 does not.
		if (nowPlayList.size() < 3) {
			bNeedRequestMore = true;
		}

		if (bNeedRequestMore == false) {
			LogMgr.info(TAG, "[checkNowPlayingRadioMusics] fid = " + rqstId
					+ ", bNeedRequestMore = " + bNeedRequestMore);
			return;
		}

		// Null means no fetch has been started, or the last one has already posted its result.
		Boolean isRunning = (Boolean) requestingTasks.get(rqstId);
		if (isRunning != null && isRunning == true) {
			LogMgr.info(TAG,
					"[checkNowPlayingRadioMusics] already has thread requesting musics for the radio");
			return;
		}

		requestingTasks.put(rqstId, true);

		RadioMgrImpl$RqstMoreMusicsThread thread = new RadioMgrImpl$RqstMoreMusicsThread(this);
		thread.rqstId = rqstId;
		thread.radioName = radioName;
		KwThreadPool.runThread(KwThreadPool.JobType.NET, thread);
	}

	final void removePlayedRadios() {
		// The check runs before trimming, so it sees the untrimmed size. With 4 songs and the
		// current index at 2, it sees 4 and does not fetch, and then 2 songs are deleted, leaving
		// 2.
		checkNowPlayingRadio();

		MusicList <Music>nowPlayingList = ModMgr.getPlayControl().getPlayList();
		if (nowPlayingList == null
				|| nowPlayingList.getType() != ListType.LIST_RADIO) {
			LogMgr.info(TAG, "[removePlayedRadios] is not playing radio");
			return;
		}

		// The current index equals the number of songs before it. Deleting from 0 with that count
		// drops only the played songs, so the current song moves to index 0.
		int deleteNum = ModMgr.getPlayControl().getNowPlayMusicIndex();
		LogMgr.info(TAG, "[removePlayedRadios] should delete " + deleteNum
				+ " radios");
		if (deleteNum > 0) {
			ModMgr.getListMgr().deleteMusicRange(ListType.LIST_RADIO.getName(), 0, deleteNum);
		}
	}

	protected void postMusicsResult(final int radioId, final Collection musics) {
		// The map is read and changed here on the main thread, not on the fetch thread.
		MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
			@Override
			public void call() {
				Boolean isRunning = (Boolean) requestingTasks.get(radioId);
				if (isRunning == null) {
					LogMgr.d(TAG,
							"[onRequestMusicsFinish] cannot find the task");
					return;
				}
				// The entry is removed before the empty-result check, so a later check can start a
				// new fetch even when this one returned nothing.
				requestingTasks.remove(radioId);

				if (!isRunning) {
					LogMgr.d(TAG,
							"[onRequestMusicsFinish] the task is already stopped");
					return;
				}

				if (musics == null || musics.size() < 1) {
					LogMgr.info(TAG,
							"[onRequestMusicsFinish] music list is empty");
					return;
				}

				LogMgr.info(TAG, "[onRequestMusicsFinish] musics.size() = "
						+ musics.size());

				MusicList <Music>nowPlayingList = ModMgr.getPlayControl()
						.getPlayList();
				// Evaluated before the songs are appended, so "size() < 1" describes the list as
				// it was while the fetch ran.
				boolean bNeedNotifyPlayCtrl = nowPlayingList != null
						&& nowPlayingList.getType() == ListType.LIST_RADIO
						&& nowPlayingList.getOrder() == radioId
						&& nowPlayingList.size() < 1
						&& (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.STOP 
								|| ModMgr.getPlayControl().getStatus() == PlayProxy.Status.INIT);

				Iterator i = musics.iterator();
				while (i.hasNext()) {
					Music music = (Music) i.next();
					ModMgr.getListMgr().addMusic(ListType.LIST_RADIO.getName(), music);
				}

				LogMgr.info(TAG,
						"[onRequestMusicsFinish] bNeedNotifyPlayCtrl = "
								+ bNeedNotifyPlayCtrl);
				// The size is read again after the additions, and play from index 0 starts only if
				// it is non-empty.
				if (bNeedNotifyPlayCtrl && nowPlayingList.size() > 0) {
					ModMgr.getPlayControl().play(nowPlayingList, 0);
				}
			}
		});
	}

	@Override
	public void init2() {
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
	}

	@Override
	public boolean playRadio(int rqstId, String name, String data) {
		// Rejects both null and empty names.
		if (TextUtils.isEmpty(name)) {
			LogMgr.d(TAG, "[playRadio] showName is empty");
			return false;
		}
		LogMgr.info(TAG, "[playRadio] id = " + rqstId + ", name = " + name);

		// 如果正在播这个电台，则只填充列表
		MusicList <Music>nowPlayList = ModMgr.getPlayControl().getPlayList();
		// The same radio is already playing, so the list is kept and at most topped up.
		if (nowPlayList != null && nowPlayList.getType() == ListType.LIST_RADIO
				&& nowPlayList.getOrder() == rqstId
				&& ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {

			LogMgr.info(TAG, "[playRadio] requested radio is playing already");

			// 如果列表已经填满了，则不请求
			checkNowPlayingRadio();

			return true;
		}

		IListMgr listMgr = ModMgr.getListMgr();
		MusicList <Music>radioList = listMgr.getListByType(ListType.LIST_RADIO);
		if (radioList == null) {
			LogMgr.e(TAG, "[playRadio] get radio list failed");
			return false;
		}

		LogMgr.info(TAG, "[playRadio] reset radio list");

		// A failed deletion is only logged, and playback setup continues.
		if (radioList.size() > 0) {
			if (!listMgr.deleteMusicRange(ListType.LIST_RADIO.getName(), 0,
					radioList.size())) {
				LogMgr.e(TAG, "[playRadio] remove songs failed, size = "
						+ radioList.size());

				// go on next step
			}
		}

		// checkNowPlayingRadio and postMusicsResult compare against this stored radio id.
		radioList.setOrder(rqstId);
		ModMgr.getListMgr().setListTitle(radioList.getName(), name);
		if (!ModMgr.getPlayControl().playRadio(radioList)) {
			LogMgr.e(TAG, "[playRadio] call playControl.playRadio failed");
			return false;
		}

		// 如果列表已经填满了，则不请求
		// 否则为了尽快填满列表，也会请求
		checkNowPlayingRadio();

		return true;
	}

	@Override
	public void destroy() {
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
	}

}
