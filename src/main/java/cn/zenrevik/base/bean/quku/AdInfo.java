/*
 * App item whose type string is "ad"; no fields of its own.
 */
package cn.zenrevik.base.bean.quku;

public class AdInfo extends AppInfo {

	public AdInfo() {
		super("ad");
	}

}
