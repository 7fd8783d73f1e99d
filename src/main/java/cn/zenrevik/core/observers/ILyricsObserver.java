package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;

import java.util.List;

/**
 * Every lyric-related result carries a LyricsDefine.DownloadStatus except the manual background
 * change, which passes only flags.
 */
public interface ILyricsObserver extends IObserverBase {
	/**
	 * 播放时歌词下载进度
	 * 
	 * @param status
	 * @param myLyric
	 */
	void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus status,
			ILyrics myLyric, ILyrics myLyricTrans, boolean isPlay);

	/**
	 * 用户搜索时返回的歌词列表
	 * 
	 * @param status
	 * @param lyrcList
	 */
	void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status,
			List lyrcList);

	/**
	 * 图片搜索
	 * 
	 * @param bgtype
	 *            { kuwo, local_setting, local_default }
	 */
	void ILyricObserver_BackgroundPic(LyricsDefine.DownloadStatus status,
			String bgtype, boolean isPlay, boolean noAd);

	/**
	 * 用户手动 修改歌词背景时调用 bgtype 是当前背景的某一张图片的类型 kuwo, local_setting,
	 * local_default
	 * 
	 * @param noAdOrCurNowPlay
	 *            是否是当前正在播放的歌，true： 用户操作的是当前正在播放的歌词，false： 用户操作的不是当前正在播放的歌词
	 * @param bgtype
	 */
	void ILyricObserver_BackgroundPic_Changed(String bgtype,
			boolean noAdOrCurNowPlay, boolean isStroce, boolean isupdate);

	/**
	 * Head picture lookup result, reported as a status with the picture url.
	 */
	void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus status, String url);
}
