/*
 * Searches for the lyrics candidates of one song and reports the outcome through LyricsSendNotice.
 * run sends BEGIN, then sends FAILED for a null song or runs the search, which makes at most two
 * attempts and starts no new one after 15 seconds. A missing list with status 2 reports NONE, any
 * other missing list reports FAILED, an empty list reports NONE, and a filled list reports SUCCESS
 * with its items. While running is true, run does nothing, and the search loop stops without
 * sending a notice.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;

import java.util.List;

public final class LyricsListRunner extends LyricsBaseRunner {
	public LyricsListRunner(Music music) {
		this.music = music;
	}

	private void fetchAndNotify() {
		List list = null;
		boolean isTimeout = false;
		int tryCount = 2;
		long tryStartTime = System.currentTimeMillis();
		LyricsDefine.LyricsListInfo listInfo = null;
		while (list == null && tryCount-- != 0 && !isTimeout) {
			listInfo = LyricsStream.searchLyricsList(music);
			list = listInfo.items;
			if (System.currentTimeMillis() - tryStartTime > 15 * 1000) {
				isTimeout = true;
			}
			if (running) {
				return;
			}
		}
		if (list == null) {
			if (listInfo != null && listInfo.status == 2) {
				LyricsSendNotice.sendSearchStatus(music, LyricsDefine.DownloadStatus.NONE);
			} else {
				LyricsSendNotice.sendSearchStatus(music, LyricsDefine.DownloadStatus.FAILED);
			}
		} else if (list.isEmpty()) {
			LyricsSendNotice.sendSearchList(music, LyricsDefine.DownloadStatus.NONE, (List) null);
		} else {
			LyricsSendNotice.sendSearchList(music, LyricsDefine.DownloadStatus.SUCCESS, list);
		}
	}

	@Override
	public void run() {
		if (!running) {
			LyricsSendNotice.sendSearchStatus(music, LyricsDefine.DownloadStatus.BEGIN);
		}
		if (!running && music == null) {
			LyricsSendNotice.sendSearchStatus(music, LyricsDefine.DownloadStatus.FAILED);
		} else if (!running) {
			fetchAndNotify();
		}
	}
}
