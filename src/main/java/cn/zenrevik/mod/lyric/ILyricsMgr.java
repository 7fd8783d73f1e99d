package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * Lyrics, head picture and background pictures of the playing song.
 */
public interface ILyricsMgr extends IModuleBase {
	ILyrics getLyrics();

	/**
	 * The lyrics split to the screen width.
	 */
	ILyrics getSubLyrics();

	LyricsDefine.LyricsSearchStatus getSearchStatus();

	/**
	 * With needStatusCheck only SUCCESS replaces the stored lyrics.
	 */
	void setLyrics(LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics subLyrics, boolean needStatusCheck);

	/**
	 * The head picture's file path.
	 */
	String getLyricPath();

	String setLyricPath(LyricsDefine.DownloadStatus status, String path);

	String getBgPicPath();

	String setBgPicPath(LyricsDefine.DownloadStatus status, String path, boolean needCheck);

	void setDefaultLyricCount(int count);

	/**
	 * Fetches lyrics and pictures of a song being downloaded into the cache.
	 */
	void downloadLyrics(Music music);

	void searchLyricsList(String name, String artist);

	void startLyricsByItem(LyricsDefine.LyricsListItem item);

	void searchBackgroundPic(String artist);

	void notifyBackgroundPic(Music music);

	void startBackgroundLoop();

	void stopBackgroundLoop();
}
