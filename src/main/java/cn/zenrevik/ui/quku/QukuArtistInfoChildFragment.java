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
		// Each region passes the artist id plus a "key" naming the content kind. Only SINGLE_ID,
		// ALBUM_ID, MV_ID and PROGRAM_ID change the detail pane.
		switch (regionId) {
		case QukuChildMasterFragment.SINGLE_ID://单曲
		// PROGRAM_ID shows the same list as SINGLE_ID, under the default detail tag.
		case QukuChildMasterFragment.PROGRAM_ID:
			bundle.putLong("id", mId);
			bundle.putString("key", "artist");
			mDetailFragment= (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, getDetailFragment(), getDefaultDetailTag(), R.id.detail_container, bundle);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
			break;
		case QukuChildMasterFragment.ALBUM_ID://专辑
			bundle.putLong("id", mId);
			bundle.putString("key","album");
			// Albums and MVs each get their own detail tag, distinct from the default one used by
			// SINGLE_ID and PROGRAM_ID.
			String detailTag = mTag+"_album"+FragmentCtroller.DETAIL_TAG;
			mDetailFragment= (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, QukuGridDetailFragment.class, detailTag, R.id.detail_container, bundle);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_ARTIST_ALBUM_LIST);
			break;
		case QukuChildMasterFragment.MV_ID://MV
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
