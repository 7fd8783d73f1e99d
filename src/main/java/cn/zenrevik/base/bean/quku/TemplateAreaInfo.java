/*
 * Item list typed "qz_list"; adds nothing else.
 */
package cn.zenrevik.base.bean.quku;

public class TemplateAreaInfo extends BaseQukuItemList {

	public TemplateAreaInfo() {
		super("qz_list");
	}

}
