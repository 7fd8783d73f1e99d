/*
 * Song item that stores metadata as set from text and converts it into a Music object on demand.
 * Setters normalise input: numeric text is parsed with -1 for blank or bad values, pipes in tags
 * turn into semicolons, and a null source type becomes empty. getMusic builds the Music once and
 * caches it, so later setter calls don't reach it, except for the checked flag, which is refreshed
 * from visible on every call.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;

public class MusicInfo extends BaseQukuItem {
	private String songName;
	private String album;
	private String path;
	private String artist;
	private int duration;
	private long songId = -1;
	private String hash = null;
	private int bitrate;
	private int fileSize = -1;
	private String rating = null;
	private String genre = "";
	private String language = "";
	private boolean mv = false;
	/**
	 * Cached result of getMusic; null until its first call.
	 */
	private Music music;
	private String tags = "";
	private String lyric;
	private String picUrl;
	private int playCount = 0;
	private String songSubtitle = "";
	/**
	 * Starts empty and setSourceType turns null into empty, so getMusic can call startsWith on it.
	 */
	private String sourceType = "";

	public MusicInfo() {
		super("music");
	}

	public MusicInfo(String type) {
		super(type);
	}

	/**
	 * @param songId
	 *            the songId to set
	 */
	public void setSongId(long songId) {
		this.songId = songId;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public Music getMusic() {
		if (music == null) {
			music = new Music();
			music.name = songName;
			music.album = album;
			music.artist = artist;
			music.duration = duration;
			music.bitrate = bitrate;
			music.hasMv = mv;
			music.fileSize = fileSize;
			music.rid = songId;
			music.rating = rating;
			music.mvQuality = tags;
			music.imageUrl = getImageUrl();
			// Only the first letter is checked: "u..." maps to 1, "e..." to 0, "d..." to -1;
			// anything else, including empty, leaves the Music default.
			if (sourceType.startsWith("u"))
				music.sourceType = 1;
			else if (sourceType.startsWith("e"))
				music.sourceType = 0;
			else if (sourceType.startsWith("d"))
				music.sourceType = -1;
			music.setPicUrl(picUrl);
		}
		// Runs on every call, even with a cached Music, so checked follows the current visible
		// flag.
		music.checked = visible;
		return music;
	}

	/**
	 * @param bitrate
	 *            the bitrate to set
	 */
	public void setBitrate(String bitrate) {
		// Blank or unparsable text leaves -1; "320" gives 320.
		this.bitrate = -1;
		if (!TextUtils.isEmpty(bitrate)) {
			try {
				this.bitrate = Integer.parseInt(bitrate);
			} catch (Exception e) {
			}
		}
	}

	public String getTags() {
		return this.tags;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @param fileSize
	 *            the fileSize to set
	 */
	public void setFileSize(String fileSize) {
		// Same rule as setBitrate: blank or unparsable text leaves -1.
		this.fileSize = -1;
		if (!TextUtils.isEmpty(fileSize))
			try {
				this.fileSize = Integer.parseInt(fileSize);
			} catch (Exception e) {
			}

	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getAlbum() {
		return this.album;
	}

	public String getArtist() {
		return this.artist;
	}

	public int getDuration() {
		return this.duration;
	}

	/**
	 * Returns songName, which setName fills, so the base name field is not used for songs.
	 */
	@Override
	public String getName() {
		return this.songName;
	}

	public String getPath() {
		return this.path;
	}

	public void setMv(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Only "1" sets mv true; any other value, including "true" or null, clears it.
			if ("1".equalsIgnoreCase(value)) {
				mv = true;
				return;
			}
		}
		mv = false;
	}

	public void setTags(String tags) {
		if (tags != null) {
			// Every pipe becomes a semicolon, so "hq|sq" becomes "hq;sq"; null is stored as null.
			tags = tags.replaceAll("\\|", ";");
		}
		this.tags = tags;
	}

	public void setPicUrl(String url) {
		picUrl = url;
	}

	public void setSourceType(String type) {
		if (type == null) {
			sourceType = "";
		} else {
			sourceType = type;
		}
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void setName(String name) {
		this.songName = name;

	}

	public void setPath(String path) {
		this.path = path;
	}
}
