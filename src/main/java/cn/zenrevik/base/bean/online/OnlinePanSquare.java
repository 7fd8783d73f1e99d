/*
 * Pan square section; adds no state and only reports PAN_SQUARE.
 */
package cn.zenrevik.base.bean.online;

public class OnlinePanSquare extends BaseOnlineSection {

	public OnlinePanSquare() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.PAN_SQUARE;
	}
}
