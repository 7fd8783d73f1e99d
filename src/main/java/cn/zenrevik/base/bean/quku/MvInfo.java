package cn.zenrevik.base.bean.quku;

/**
 * Music item with type "mv" whose mv flag starts true.
 */
public class MvInfo extends MusicInfo {

	public MvInfo() {
		super("mv");
		setMv("1");
	}

}
