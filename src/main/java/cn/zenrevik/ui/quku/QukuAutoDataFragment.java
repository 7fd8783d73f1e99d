/*
 * Child page whose detail pane is a list, loaded by default with the library auto-tag content.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class QukuAutoDataFragment extends QukuChildFragment {

	@Override
	public Class getDetailFragment() {
		return QukuListDetailFragment.class;
	}

	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.LIBRARY_AUTO_TAG;
	}

}
