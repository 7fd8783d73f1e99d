package cn.zenrevik.mod.lyric;

import java.util.List;

/**
 * The lyric server's replies: lyric content (LRC or LRCX) or a list of search matches.
 */
public interface ILyricsProtocol {
	boolean parseResponse(byte[] response);

	boolean parseListResponse(byte[] response);

	boolean isContent();

	boolean isList();

	boolean isLrcx();

	byte[] getRawData();

	LyricsDefine.LyricsInfo toLyricsInfo();

	List getListItems();

	String decodeContent(byte[] raw, LyricsDefine.LyricsType type);
}
