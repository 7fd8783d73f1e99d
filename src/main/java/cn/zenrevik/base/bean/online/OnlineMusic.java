/*
 * Music section; adds no state and only reports the MUSIC kind.
 */
package cn.zenrevik.base.bean.online;

public class OnlineMusic extends BaseOnlineSection {

	public OnlineMusic() {
		super();
	}

	@Override
	public OnlineSectionType getSectionType() {
		return OnlineSectionType.MUSIC;
	}

}
