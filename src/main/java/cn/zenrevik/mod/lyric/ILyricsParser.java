package cn.zenrevik.mod.lyric;

public interface ILyricsParser {
	/**
	 * Null for empty text.
	 */
	ILyrics parse(String text);
}
