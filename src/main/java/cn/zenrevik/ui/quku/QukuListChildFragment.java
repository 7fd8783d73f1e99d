/*
 * Library child screen that shows its details as a list, defaulting to library sublist.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class QukuListChildFragment extends QukuChildFragment {

	@Override
	public Class getDetailFragment() {
		return QukuListDetailFragment.class;
	}

    @Override
    public OnlineType getDefaultOnlineType() {
        return OnlineType.LIBRARY_SUBLIST;
    }

}
