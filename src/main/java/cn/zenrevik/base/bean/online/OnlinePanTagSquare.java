/*
 * Pan tag square section; adds no state, only reports PAN_TAG_SQUARE.
 */
package cn.zenrevik.base.bean.online;

public class OnlinePanTagSquare extends BaseOnlineSection {

	public OnlinePanTagSquare() {
		super();
	}
	
	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.PAN_TAG_SQUARE;
	}
	
}
