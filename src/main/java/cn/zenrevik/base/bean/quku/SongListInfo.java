/*
 * Item list typed "Songlist" whose display title is set directly.
 */
package cn.zenrevik.base.bean.quku;

public class SongListInfo extends BaseQukuItemList {
	private String displayTitle = null;

	public SongListInfo() {
		super("Songlist");
	}

	public void setDisplayTitle(String title) {
		this.displayTitle = title;
	}

	/**
	 * Returns the stored value, which can be null, instead of computing and caching one as the
	 * base class does.
	 */
	@Override
	public String getDisplayTitle() {
		return this.displayTitle;
	}
}
