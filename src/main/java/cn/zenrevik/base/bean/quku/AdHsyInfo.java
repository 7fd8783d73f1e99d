/*
 * App item typed "ad_ar" with a public priority defaulting to zero.
 */
package cn.zenrevik.base.bean.quku;

public class AdHsyInfo extends AppInfo {

	public int priority = 0;
	
	public AdHsyInfo() {
		super("ad_ar");
	}

}
