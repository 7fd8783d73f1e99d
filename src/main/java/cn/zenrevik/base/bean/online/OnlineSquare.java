/*
 * Square section; adds no state and only reports the SQUARE kind.
 */
package cn.zenrevik.base.bean.online;

public class OnlineSquare extends BaseOnlineSection {

	public OnlineSquare() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.SQUARE;
	}
}
