/*
 * Shows search results by swapping the detail pane to match the selected master tab. Each tab
 * passes the search key under "key" in a new bundle. Songs use the default list detail fragment
 * and tag. Albums, MVs and artists use the grid detail fragment, each under its own tag with its
 * own online type.
 */
package cn.zenrevik.ui.search;

import android.os.Bundle;

import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.quku.BaseQukuDetailFragment;
import cn.zenrevik.ui.quku.QukuChildFragment;
import cn.zenrevik.ui.quku.QukuChildMasterFragment;
import cn.zenrevik.ui.quku.QukuGridDetailFragment;
import cn.zenrevik.ui.quku.QukuGridType;
import cn.zenrevik.ui.quku.QukuListDetailFragment;

import cn.zenrevik.kwmusichd.R;

public class SearchResultFragment extends QukuChildFragment
{
	
	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.SEARCH_ALL;
	}
	
	@Override
	public Class getDetailFragment() {
		return QukuListDetailFragment.class;
	}

	@Override
	protected void onMasterEvent(int index) {
        // Stored before the switch, so even an unknown index is recorded while the detail pane
        // stays unchanged.
        mCurrentRadioID = index;
        Bundle bundle = null;
        switch (index) {
        case QukuChildMasterFragment.SINGLE_ID:
            bundle = new Bundle();
            bundle.putString("key", mKey);
            // SINGLE_ID uses the default detail tag. ALBUM_ID, MV_ID and ARTIST_ID build their
            // tags from mTag plus a type suffix, e.g. mTag "s" gives "s_album" + DETAIL_TAG, so
            // each type keeps its own fragment.
            mDetailFragment = (BaseQukuDetailFragment) mFragmentCtroller
                    .turnToFragment(getChildFragmentManager(), mDetailFragment, getDetailFragment(),
                            getDefaultDetailTag(), R.id.detail_container, bundle);
            // The online type is set on the instance that turnToFragment returns, since that
            // instance may differ from the old mDetailFragment.
            mDetailFragment.setOnlineType(OnlineType.SEARCH_ALL);
            break;
        case QukuChildMasterFragment.ALBUM_ID:
            bundle = new Bundle();
            bundle.putString("key", mKey);
            String albumTag = mTag + "_album" + FragmentCtroller.DETAIL_TAG;
            mDetailFragment = (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(),
                    mDetailFragment, QukuGridDetailFragment.class, albumTag, R.id.detail_container, bundle);
            mDetailFragment.setOnlineType(OnlineType.SEARCH_ALBUM);
            break;
        case QukuChildMasterFragment.MV_ID:// mv的事件
            bundle = new Bundle();
            bundle.putString("key", mKey);
            String mvTag = mTag + "_mv" + FragmentCtroller.DETAIL_TAG;
            mDetailFragment = (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(),
                    mDetailFragment, QukuGridDetailFragment.class, mvTag, R.id.detail_container, bundle);
            mDetailFragment.setOnlineType(OnlineType.SEARCH_MV);
            // Only the MV tab sets a grid type, which switches that grid to the MV layout.
            mDetailFragment.setGridType(QukuGridType.MV_GRID);
            break;
        case QukuChildMasterFragment.ARTIST_ID:// 歌手事件
            bundle = new Bundle();
            bundle.putString("key", mKey);
            String artistTag = mTag + "_artist" + FragmentCtroller.DETAIL_TAG;
            mDetailFragment = (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(),
                    mDetailFragment, QukuGridDetailFragment.class, artistTag, R.id.detail_container, bundle);
            mDetailFragment.setOnlineType(OnlineType.SEARCH_ARTIST);
            break;
        // For an unknown index no bundle is built and mDetailFragment keeps its previous fragment.
        default:
            break;
        }
	}

}
