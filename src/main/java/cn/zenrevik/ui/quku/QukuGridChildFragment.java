/*
 * Library child screen that shows its details in a grid and defaults to the library sublist.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class QukuGridChildFragment extends QukuChildFragment {

	@Override
	public Class getDetailFragment() {
		return QukuGridDetailFragment.class;
	}

	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.LIBRARY_SUBLIST;
	}

}
