/*
 * App item typed "unicombag", otherwise the same as AppInfo.
 */
package cn.zenrevik.base.bean.quku;

public class UnicomFlowInfo extends AppInfo {

	public UnicomFlowInfo() {
		super("unicombag");
	}

}
