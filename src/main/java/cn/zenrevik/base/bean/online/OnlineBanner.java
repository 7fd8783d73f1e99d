/*
 * Banner section; adds no state and only reports the BANNER kind.
 */
package cn.zenrevik.base.bean.online;

public class OnlineBanner extends BaseOnlineSection {

	public OnlineBanner() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.BANNER;
	}
}
