/*
 * Item list typed "mvpl" with no state of its own.
 */
package cn.zenrevik.base.bean.quku;

public class MvPlInfo extends BaseQukuItemList {

	public MvPlInfo() {
		super("mvpl");
	}

}
