/*
 * Pan banner section; adds no state and only reports PAN_BANNER.
 */
package cn.zenrevik.base.bean.online;

public class OnlinePanBanner extends BaseOnlineSection {

	public OnlinePanBanner() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.PAN_BANNER;
	}
}
