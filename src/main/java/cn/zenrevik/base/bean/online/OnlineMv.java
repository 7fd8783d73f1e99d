/*
 * MV section; adds no state and only reports the MV kind.
 */
package cn.zenrevik.base.bean.online;

public class OnlineMv extends BaseOnlineSection {

	public OnlineMv() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.MV;
	}
}
