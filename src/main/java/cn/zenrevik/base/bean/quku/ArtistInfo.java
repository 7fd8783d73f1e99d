/*
 * Artist item typed "artist" whose counts are parsed from text.
 */
package cn.zenrevik.base.bean.quku;

public class ArtistInfo extends BaseQukuItem {
	public static String typeArtist = "artist";
	public static String typeMv = "mv";
	public static String typeAlbum = "album";
	private String artistName = null;
	private String country = null;
	private int albumCount = -1;
	private int fans = 0;
	private int mvCount = -1;
	private String intro = null;
	private int songCount = 0;

	public ArtistInfo() {
		super("artist");
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public int getMvCount() {
		return mvCount;
	}

	/**
	 * Null or unparsable text stores 0 here, replacing the initial -1; setFans and setAlbumCount
	 * follow the same rule.
	 */
	public void setMvCount(String mvCount) {
		int i = 0;
		try {
			i = Integer.parseInt(mvCount);
		} catch (Exception e) {
		}
		this.mvCount = i;
	}

	public int getFans() {
		return this.fans;
	}

	public void setFans(String fans) {
		int i = 0;
		try {
			i = Integer.parseInt(fans);
		} catch (Exception e) {
		}
		this.fans = i;
	}

	public int getAlbumCount() {
		return this.albumCount;
	}

	public void setAlbumCount(String count) {
		int i = 0;
		try {
			i = Integer.parseInt(count);
		} catch (Exception e) {
		}
		this.albumCount = i;
	}

	/**
	 * Unlike the other count setters, a failed parse keeps the previous songCount instead of
	 * writing 0.
	 */
	public void setSongCount(String songCount) {
		try {
			this.songCount = Integer.parseInt(songCount);
		} catch (Exception e) {
		}
	}
}
