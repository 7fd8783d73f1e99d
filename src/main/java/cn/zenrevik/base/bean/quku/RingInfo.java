/*
 * Ringtone item typed "ring" whose title, URL, artist, album and duration are public fields with
 * accessors.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class RingInfo extends BaseQukuItem {
	public String ringTitle;
	public String ringUrl;
	public String artist;
	public String album;
	public int duration;

	public RingInfo() {
		super("ring");
	}

	/**
	 * Stores into ringUrl, separate from the base url field.
	 */
	public void setUrl(String url) {
		this.ringUrl = url;
	}

	public void setDuration(String duration) {
		// Blank or unparsable text leaves -1; "30" gives 30.
		this.duration = -1;
		if (!TextUtils.isEmpty(duration))
			try {
				this.duration = Integer.parseInt(duration);
			} catch (Exception e) {
			}
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getTitle() {
		return ringTitle;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setTitle(String title) {
		this.ringTitle = title;
	}
}
