package cn.zenrevik.ui.quku;

import android.os.Bundle;

import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.fragment.FragmentCtroller;

import cn.zenrevik.kwmusichd.R;

public class QukuArtistInfoChildFragment extends QukuChildFragment {

	@Override
	public OnlineType getDefaultOnlineType() {
	    return OnlineType.LIBRARY_ARTIST_MUSIC_LIST;
    }
	
	@Override
	protected void onMasterEvent(int regionId) {
		// Stored before the switch, so an unhandled region id is still recorded even though the
		// detail pane stays as it is.
		mCurrentRadioID = regionId;
		
		Bundle bundle = new Bundle();
		// Each region passes the artist id plus a "key" naming the content kind. Only ids 1, 3, 4
		// and 6 change the detail pane.
		switch (regionId) {
		case 1://单曲
		// Region 6 shows the same list as region 1, under the default detail tag.
		case 6:
			bundle.putLong("id", mId);
			bundle.putString("key", "artist");
			mDetailFragment= (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, getDetailFragment(), getDefaultDetailTag(), R.id.detail_container, bundle);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
			break;
		case 3://专辑
			bundle.putLong("id", mId);
			bundle.putString("key","album");
			// Albums and MVs each get their own detail tag, distinct from the default one used by
			// regions 1 and 6.
			String detailTag = mTag+"_album"+FragmentCtroller.DETAIL_TAG;
			mDetailFragment= (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, QukuGridDetailFragment.class, detailTag, R.id.detail_container, bundle);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_ARTIST_ALBUM_LIST);
			break;
		case 4://MV
			bundle.putLong("id", mId);
			bundle.putString("key", "mv");
			detailTag = mTag+"_mv"+FragmentCtroller.DETAIL_TAG;
			mDetailFragment= (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, QukuGridDetailFragment.class, detailTag, R.id.detail_container, bundle);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
			mDetailFragment.setGridType(QukuGridType.MV_GRID);
			break;
		}
		
	}
	
	@Override
	public Class getDetailFragment() {
        return QukuListDetailFragment.class;
    }
}
