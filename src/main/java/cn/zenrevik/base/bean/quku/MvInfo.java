/*
 * Song item typed "mv" that is always flagged as having an MV and marks its Music as an MV.
 */
package cn.zenrevik.base.bean.quku;

import cn.zenrevik.base.bean.Music;

public class MvInfo extends MusicInfo {

	public MvInfo() {
		super("mv");
		// Sets mv so that getMusic copies hasMv as true.
		setMv("1");
	}

	private String releaseDate;

	public void setRid(long rid) {
		setSongId(rid);
	}

	/** The MV qualities are kept as the item's tags. */
	public void setMvQuality(String mvQuality) {
		setTags(mvQuality);
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	@Override
	public Music getMusic() {
		Music music = super.getMusic();
		// Applied on every call to the Music the superclass caches.
		music.isMv = true;
		return music;
	}

}
