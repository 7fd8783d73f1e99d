/*
 * Item list typed "section" with many section attributes; only count and the section type have
 * setters here.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class SectionInfo extends BaseQukuItemList {
	private String sectionTitle = null;
	private String sectionType = null;
	private String sectionDescription = null;
	private char letter = 0;
	private int sectionPosition = -1;
	private int count = 0;
	private int priority = 0;
	private String sectionUrl = null;
	private String icon = null;
	private boolean sectionVisible = false;
	private String sectionExtra = null;
	private String tag = null;
	private String badge = null;
	private long timestamp = 0;
	
	public SectionInfo() {
		super("section");
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Empty or null text gives 0, but non-empty text that fails to parse gives -1; "5" gives 5,
	 * "five" gives -1.
	 */
	public void setCount(String count) {
		if (TextUtils.isEmpty(count)) {
			this.count = 0;
		} else {
			int i = -1;
			try {
				i = Integer.valueOf(count);
			} catch (Exception e) {
			}
			this.count = i;
		}
	}

	/**
	 * Stores sectionType; the base type string "section" stays unchanged.
	 */
	public void setType(String type) {
		this.sectionType = type;
	}
}
