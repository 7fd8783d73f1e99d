/*
 * App item typed "recad" with size name constants and its own title and content fields.
 */
package cn.zenrevik.base.bean.quku;

public class RecadInfo extends AppInfo {
	public static String sizeSmall = "small";
	public static String sizeLong = "long";
	public static String sizeNone = "none";
	private String recadTitle = null; // 标题
	private String content = null; // 内容
	
	public RecadInfo()
    {
		super("recad");
    }
}
