/*
 * Top item list typed "root" that adds a title and a sig string, plus shared type name constants.
 */
package cn.zenrevik.base.bean.quku;

public class RootInfo extends BaseQukuItemList {

	private String title = null;
	private String sig = null;

	public static String gridMenuType = "grid_menu";
	public static String billboardType = "billbord";

	public RootInfo() {
		super("root");
	}

	public String getSig() {
		return this.sig;
	}

	/**
	 * Returns this root's own title field, not the cached display title of the base class.
	 */
	public String getTitle() {
		return this.title;
	}


	public void setSig(String sig) {
		this.sig = sig;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
