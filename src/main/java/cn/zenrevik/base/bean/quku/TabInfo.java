/*
 * Item list typed "tab" with its own tab type and type name constants; BillboardInfo reads its
 * children as these.
 */
package cn.zenrevik.base.bean.quku;

public class TabInfo extends BaseQukuItemList {
	private String tabType = null;
	private int count = 0;
	public static String typeMusic = "music";
	public static String typeAlbum = "album";
	public static String typeMv = "mv";
	public static String typeArtist = "artist";

	public TabInfo() {
		super("tab");
	}

	/**
	 * Stores tabType; getType still returns "tab".
	 */
	public void setType(String type) {
		this.tabType = type;
	}
}
