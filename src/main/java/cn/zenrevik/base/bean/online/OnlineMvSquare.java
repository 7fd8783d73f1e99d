/*
 * MV square section; adds no state and only reports MV_SQUARE.
 */
package cn.zenrevik.base.bean.online;

public class OnlineMvSquare extends BaseOnlineSection {
	public OnlineMvSquare() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.MV_SQUARE;
	}
}
