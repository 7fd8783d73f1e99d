/*
 * Child page for pattern sublists that pairs the PANCONTENT_SUBLIST type and
 * QukuGridDetailFragment with the pattern grid type.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class PatternGridChildFragment extends QukuChildFragment {
	
	public PatternGridChildFragment() {
		super();
	}

	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.PANCONTENT_SUBLIST;
	}

	@Override
	public Class getDetailFragment() {
    	return QukuGridDetailFragment.class;
    }

	@Override
	public QukuGridType getGridType() {
		return QukuGridType.PATTERN_GRID;
	}

}
