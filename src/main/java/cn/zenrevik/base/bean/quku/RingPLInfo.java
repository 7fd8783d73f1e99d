/*
 * Item list typed "ringpl" with no state of its own.
 */
package cn.zenrevik.base.bean.quku;

public class RingPLInfo extends BaseQukuItemList {

	public RingPLInfo() {
		super("ringpl");
	}

}
