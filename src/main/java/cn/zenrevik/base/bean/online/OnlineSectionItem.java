/*
 * Name and count pair with getters only, so both keep their defaults null and 0.
 */
package cn.zenrevik.base.bean.online;

public class OnlineSectionItem {
	
	private String name;
	private int count;
	
	public OnlineSectionItem() {
		super();
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
	
}
