/*
 * Child page that lists an artist's music, pairing the LIBRARY_ARTIST_MUSIC_LIST type with
 * QukuListDetailFragment.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class QukuAlbumMusicChildFragment extends QukuChildFragment{
	
	@Override
	public OnlineType getDefaultOnlineType() {
        return OnlineType.LIBRARY_ARTIST_MUSIC_LIST;
    }
	
	@Override
	public Class getDetailFragment() {
		return QukuListDetailFragment.class;
	}

}
