/*
 * MV list child page: uses LIBRARY_SUBLIST data and opens it in a QukuGridDetailFragment laid out
 * as an MV grid.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

/**
 * title: 视频列表页面
 * 
 */
public class QukuMvGridChildFragment extends QukuChildFragment 
{
	
	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.LIBRARY_SUBLIST;
	}

	@Override
	public Class getDetailFragment() {
		return QukuGridDetailFragment.class;
	}

	@Override
	public QukuGridType getGridType() {
		return QukuGridType.MV_GRID;
	}
}
