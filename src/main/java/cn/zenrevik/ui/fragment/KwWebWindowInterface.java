package cn.zenrevik.ui.fragment;

/**
 * The window that hosts a page: the script bridge calls the page's script functions through it.
 */
public interface KwWebWindowInterface {
	void nativeCallJavascript(String funcName, String params);
}
