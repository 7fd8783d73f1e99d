/*
 * No-op adapter that gives every ILyricsObserver callback an empty body, so a subclass overrides
 * only the lyric, search, background or head-picture events it needs.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;

import java.util.List;

public class LyricsObserver implements ILyricsObserver {

	@Override
	public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus status, ILyrics myLyric,
                                      ILyrics myLyricTrans, boolean isPlay) {

	}

	@Override
	public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status,
                                          List lyrcList) {

	}

	/**
	 * Java binds arguments by position, so path receives the interface's bgtype and
	 * noAdOrCurNowPlay receives its noAd flag, whatever the names say here.
	 */
	@Override
	public void ILyricObserver_BackgroundPic(LyricsDefine.DownloadStatus status,
                                             String path, boolean isPlay, boolean noAdOrCurNowPlay) {

	}

	@Override
	public void ILyricObserver_BackgroundPic_Changed(String bgtype,
                                                     boolean noAdOrCurNowPlay, boolean isStroce, boolean isupdate) {

	}

	/**
	 * path receives the value the interface declares as url.
	 */
	@Override
	public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus status, String path) {

	}

}
