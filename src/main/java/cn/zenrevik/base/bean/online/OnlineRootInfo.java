/*
 * Top-level container that keeps page sections in the order they were added.
 */
package cn.zenrevik.base.bean.online;

import java.util.ArrayList;
import java.util.List;

public class OnlineRootInfo {
	
	private List sections;

	public OnlineRootInfo() {
		super();
		
		sections = new ArrayList();
	}

	public List getSections() {
		return sections;
	}
	
	public void add(BaseOnlineSection section) {
		sections.add(section);
	}
	
	/**
	 * Returns null instead of throwing when nothing was added; otherwise the first added section,
	 * cast back from the raw list.
	 */
	public BaseOnlineSection getFirstSection() {
		if (sections.size() == 0) {
			return null;
		} else {
			return (BaseOnlineSection)sections.get(0);
		}
	}

	@Override
	public String toString() {
		return "OnlineRootInfo [onlineSections=" + sections + "]";
	}
	
}
