/*
 * Album-music child page that uses PatternChildMasterFragment as its master and, on that master's
 * program event, opens QukuArtistInfoChildFragment for the artist stored in the master bundle.
 */
package cn.zenrevik.ui.quku;

import android.os.Bundle;

import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

public class PatternAlbumMusicChildFragment extends QukuAlbumMusicChildFragment {
	
	/**
	 * Event MORE_PROGRAM_ID is what PatternChildMasterFragment sends when a program button is
	 * clicked; other events are ignored.
	 */
	@Override
	protected void onMasterEvent(int event) {
		switch (event) {
		case QukuChildMasterFragment.MORE_PROGRAM_ID:
			String more_program_artist = null;
			long more_program_artistid = 0;
			if (mMasterBundle != null) {
				more_program_artist = mMasterBundle.getString("more_program_artist");
				more_program_artistid = mMasterBundle.getLong("more_program_artistid");
			}
			// The tag joins mTag, the artist name and the id, with no separator between the last
			// two; e.g. mTag "x", "A" and 12 give "x_A12", and without a master bundle it is
			// "x_null0".
			String tagInfo = mTag + "_" + more_program_artist + more_program_artistid;
			LogMgr.log("tag信息", tagInfo);
			// The new page receives the artist id and name, with key "artist" and the program-info
			// tab type.
			Bundle arg = new Bundle();
			arg.putLong("id", more_program_artistid);
			arg.putString("quku_master_title", more_program_artist);
			arg.putString("key", "artist");
			arg.putString("quku_master_tabtype", "programinfo_tab");
	        mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuArtistInfoChildFragment.class,
	        		tagInfo, R.id.realtabcontent, arg);

			break;
		}
	}
	
	@Override
    public Class getMasterFragment() {
        return PatternChildMasterFragment.class;
    }

}
