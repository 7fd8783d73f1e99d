/*
 * Album item typed "album" that keeps its own introduction field and turns numeric text into ints
 * leniently.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class AlbumInfo extends BaseQukuItem {
	private String artist = null;
	private long albumId;
	private int songCount = -1;
	private String publisher = null;
	private String albumIntroduction = null;
	private String language = null;
	private int rank = -1;

	public AlbumInfo() {
		super("album");
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	/**
	 * Blank or unparsable text leaves songCount at -1; "12" gives 12, "abc" gives -1.
	 */
	public void setSongCount(String songCount) {
		this.songCount = -1;
		if (!TextUtils.isEmpty(songCount)) {
			try {
				this.songCount = Integer.parseInt(songCount);
			} catch (Exception e) {
			}
		}
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublisher() {
		return publisher;
	}

	/**
	 * Kept in albumIntroduction, so the base class introduction field and getter are bypassed for
	 * albums.
	 */
	@Override
	public void setIntroduction(String introduction) {
		this.albumIntroduction = introduction;
	}

	@Override
	public String getIntroduction() {
		return albumIntroduction;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Unlike setSongCount, null or unparsable input stores 0 rather than -1; "7" gives 7.
	 */
	public void setRank(String rank) {
		int i = 0;
		try {
			i = Integer.parseInt(rank);
		} catch (Exception e) {
		}
		this.rank = i;
	}
}
