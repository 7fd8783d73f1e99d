/*
 * Item typed "innerlink" with no state of its own.
 */
package cn.zenrevik.base.bean.quku;

public class InnerLinkInfo extends BaseQukuItem {

	public InnerLinkInfo() {
		super("innerlink");
	}

}
