package cn.zenrevik.mod.lyric;

import java.util.List;

/**
 * Parsed lyrics: lines with their start times in ms, in time order.
 */
public interface ILyrics {
	/**
	 * Lines split to fit the width in pixels, or null when these lyrics are already split.
	 */
	ILyrics layout(int width);

	List getLines();

	List getTimes();

	/**
	 * Fills info with the line playing at the position in ms; false before the first line.
	 */
	boolean getPlayInfo(long position, LyricsDefine.LyricsPlayInfo info);

	LyricsDefine.LyricsType getType();

	long getOffset();

	String getAlbum();

	String getArtist();
}
