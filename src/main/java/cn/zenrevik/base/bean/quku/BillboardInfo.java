/*
 * Item list typed "Billboard" whose children are read back as tabs.
 */
package cn.zenrevik.base.bean.quku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillboardInfo extends BaseQukuItemList {
	private int count = 0;

	/**
	 * Unparsable text keeps the previous count.
	 */
	public void setCount(String count) {
		try {
			this.count = Integer.parseInt(count);
		} catch (Exception e) {
		}
	}

	public BillboardInfo() {
		super("Billboard");
	}

	/**
	 * Casts each child to TabInfo; at the first child that is not one, the loop stops and the tabs
	 * gathered so far are returned. An empty list yields the shared immutable empty list.
	 */
	public List getTabs() {
		List list = getItems();

		if ((list == null) || (list.size() == 0)) {
			return Collections.EMPTY_LIST;
		}

		List<TabInfo> tabList = new ArrayList<TabInfo>();
		try {
			for (int i = 0; i < list.size(); i++)
				tabList.add((TabInfo) list.get(i));
		} catch (ClassCastException e) {
		}
		return tabList;
	}
}
