/*
 * Records each played music at the head of the recently played list. On every play event it first
 * requires the list manager to be ready, then skips null music and plays whose current list is the
 * radio or recently played list; otherwise it removes the music from the recent list, inserts it
 * at position 0 and trims entries beyond RecentPlayListMgr.MAX_RECENT_COUNT from the end.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;

import java.util.ArrayList;

class RecentPlayListMgrObserver extends PlayControlObserver {

	final RecentPlayListMgr owner;

	RecentPlayListMgrObserver(RecentPlayListMgr owner) {
		this.owner = owner;
	}

	@Override
	public void IPlayControlObserver_Play(Music music) {
        // The load flag is latched on the owner the first time the list manager reports ready, and
        // is never reset here.
        if ( !owner.mIsPlLoadComplete
                && ModMgr.getListMgr().isReady()) {
			owner.mIsPlLoadComplete = true;
		}
		if ( !owner.mIsPlLoadComplete) {
			LogMgr.d("RecentPlayListMgr", "[IPlayControlObserver_Play] mIsPlLoadComplete = false");
			return;
		} else if (music == null) {
			LogMgr.e("RecentPlayListMgr", "[IPlayControlObserver_Play] music = null");
			return;
		}
		
    	MusicList list = ModMgr.getPlayControl().getPlayList();
		if (list != null) {
			if (list.getType() == ListType.LIST_RADIO) {
				LogMgr.d("RecentPlayListMgr", "[IPlayControlObserver_Play] now playing list is radio");
				return;
			} else if (list.getType() == ListType.LIST_RECENTLY_PLAY) {
				LogMgr.d("RecentPlayListMgr", "[IPlayControlObserver_Play] now playing list is recent");
				return;
			
			} 
		}
		
        // Removing first keeps one entry per music, so a replay moves it to the top instead of
        // duplicating it.
        ModMgr.getListMgr().removeMusic(ListType.LIST_RECENTLY_PLAY.getListName(), music);
		ArrayList list1 = new ArrayList();
		list1.add(music);
		int ret = ModMgr.getListMgr().addMusicsAt(ListType.LIST_RECENTLY_PLAY.getListName(), list1, 0);
		if (-1 == ret) {
			LogMgr.e("RecentPlayListMgr", "[IPlayControlObserver_Play] insert music failed");
		}
		MusicList recentlyList = ModMgr.getListMgr().getListByType(ListType.LIST_RECENTLY_PLAY);
		if (recentlyList == null) {
			LogMgr.e("RecentPlayListMgr", "[IPlayControlObserver_Play] list is null");
		} else {
			int needRemoveNum = recentlyList.size() - RecentPlayListMgr.MAX_RECENT_COUNT;
			LogMgr.d("RecentPlayListMgr", "[IPlayControlObserver_Play] need erase num = " + needRemoveNum);

			// Example: if the list holds three more than the maximum, needRemoveNum is 3 and the
			// last three entries, the oldest, are deleted.
			if (needRemoveNum > 0) {
				if (ModMgr.getListMgr().deleteMusicRange(ListType.LIST_RECENTLY_PLAY.getListName(), (recentlyList.size() - needRemoveNum), needRemoveNum) == false) {
					LogMgr.e("RecentPlayListMgr", "[IPlayControlObserver_Play] delete failed");
				}
			}
		}
	}
}
