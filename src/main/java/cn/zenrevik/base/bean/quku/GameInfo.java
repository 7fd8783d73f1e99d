/*
 * App item typed "game", otherwise the same as AppInfo.
 */
package cn.zenrevik.base.bean.quku;

public class GameInfo extends AppInfo {

	public GameInfo() {
		super("game");
	}

}
