/*
 * Radio item typed "radio" with a category id, its own type code, a title and a listen count.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class RadioInfo extends BaseQukuItem {

	private int cid = 0;
	private int type = -1;
	private String radioTitle = null;
	private int listenCount = 0;
	private String description = "";

	public RadioInfo() {
		super("radio");
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setTitle(String title) {
		this.radioTitle = title;
	}

	/**
	 * Sets the int field type, not the base type string that getType returns.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getListenCount() {
		return this.listenCount;
	}

	/**
	 * Stores 0 first, then the parsed value only for non-empty numeric text; "abc" gives 0.
	 */
	public void setListenCount(String listenCount) {
		this.listenCount = 0;
		if (!TextUtils.isEmpty(listenCount))
			try {
				this.listenCount = Integer.valueOf(listenCount);
			} catch (Exception e) {
			}
	}

	public int getCid() {
		return this.cid;
	}

}
