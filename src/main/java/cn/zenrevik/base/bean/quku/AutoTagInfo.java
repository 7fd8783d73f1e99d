/*
 * Item list typed "autotag" that also carries one tag string.
 */
package cn.zenrevik.base.bean.quku;

public class AutoTagInfo extends BaseQukuItemList {
	private String tag = null;

	public AutoTagInfo() {
		super("autotag");
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}
}
