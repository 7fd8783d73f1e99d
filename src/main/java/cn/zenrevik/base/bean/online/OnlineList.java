/*
 * List section; adds no state and only reports the LIST kind.
 */
package cn.zenrevik.base.bean.online;

public class OnlineList extends BaseOnlineSection {
	
	public OnlineList() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.LIST;
	}
}
