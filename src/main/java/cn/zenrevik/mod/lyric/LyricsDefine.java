package cn.zenrevik.mod.lyric;

import java.util.List;

/**
 * Types shared by the lyrics module: statuses, lyric and picture results, and the play position
 * within lyrics.
 */
public final class LyricsDefine {

	public enum DownloadStatus {
		BEGIN, SUCCESS, FAILED, NONE
	}

	public enum LyricsSearchStatus {
		INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL
	}

	public enum LyricsType {
		LRC, LRCX;

		/**
		 * LRCX carries a time for every word.
		 */
		public boolean isVerbatim() {
			return this == LRCX;
		}
	}

	public enum ProtocolType {
		NONE, LIST, CONTENT
	}

	/**
	 * The type name goes into the picture cache key.
	 */
	public enum ImageType {
		HEADPIC("HeadPic"), BACKGROUNDPIC("BackgroundPic");

		private final String typeName;

		ImageType(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}
	}

	/**
	 * Lyric text with its type. cached is true only when the text came from a live cache entry.
	 */
	public static class LyricsInfo {
		public String text;
		public LyricsType type = LyricsType.LRC;
		public boolean cached;
	}

	/**
	 * status: 0 a list was found, 1 failed, 2 the server has none.
	 */
	public static class LyricsListInfo {
		public List items;
		public int status;
	}

	/**
	 * One search match; path is the id the lyrics are then fetched by.
	 */
	public static class LyricsListItem {
		public String name;
		public String artist;
		public String path;

		public LyricsListItem(String name, String artist, String path) {
			this.name = name;
			this.artist = artist;
			this.path = path;
		}
	}

	/**
	 * The current line and how far it is sung, 0 to 100.
	 */
	public static class LyricsPlayInfo {
		public int lineIndex;
		public int percent;
	}

	public static class ImageInfo {
		public String path;
		public boolean outOfTime;

		public String getPath() {
			return path;
		}
	}

	/**
	 * One timed word of a verbatim line: its character range in the line, its place in the line
	 * and its times in ms from the line start.
	 */
	public static class OneWord {
		public int startPos;
		public int endPos;
		public int index;
		public int startTime;
		public int endTime;
	}
}
