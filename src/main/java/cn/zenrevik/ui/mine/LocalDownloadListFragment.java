/*
 * Download tab of the mine area, built on the two-pane base. The master selection chooses between
 * the finished-music list detail and the in-progress task detail. onAttach registers three
 * observers (download manager, play control and list) and onDetach removes them. Download and list
 * events funnel into update(), which refreshes the detail for the current selection and then
 * pushes finished and unfinished counts to the master.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogDef.LogType;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.mod.download.DownloadState;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Download tab. Master index FINISHED_ID shows the finished music list in a
 * LocalListDetailFragment; DOWNLOADING_ID shows the download manager's tasks in a
 * LocalDownloadDetailFragment.
 */
public class LocalDownloadListFragment extends LocalBaseFragment implements IDownloadMgrObserver {
	/**
	 * Starts on FINISHED_ID, which matches the default detail class LocalListDetailFragment.
	 */
	private int mCurrentMasterID = LocalMasterFragment.FINISHED_ID;
	/**
	 * Separate from the base class's private field of the same name; setMusicList fills this one,
	 * and the base fills its own through setItems.
	 */
	MusicList mMusicList = null;
	
	/**
	 * Returns silently when the current detail does not match the selection or has no data yet.
	 */
	private void refreshDetail(){
		switch(mCurrentMasterID){
		case LocalMasterFragment.FINISHED_ID:
				if(mMusicList == null || mDetailFragment == null || (!(mDetailFragment instanceof LocalListDetailFragment))) return;
				((LocalListDetailFragment)mDetailFragment).setMusicList(mMusicList);
			break;
		case LocalMasterFragment.DOWNLOADING_ID:
			// The downloading pane always shows the music download manager's tasks.
			List downloadlist = ModMgr.getDownloadMgr().getTasks();
			if(downloadlist == null || mDetailFragment == null || (!(mDetailFragment instanceof LocalDownloadDetailFragment))) return;
			((LocalDownloadDetailFragment)mDetailFragment).setDownloadTasks(downloadlist);
			break;
		}
	}

	@Override
	public void IDownloadObserver_OnListChanged(int process) {
		update();
	}

	@Override
	public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
		if(mDetailFragment != null && mDetailFragment instanceof LocalDownloadDetailFragment)
			((LocalDownloadDetailFragment)mDetailFragment).updateProgress(task);
	}

	@Override
	public void IDownloadObserver_OnStateChanged(DownloadTask task) {
		// A finished task triggers a full update because the counts and both lists change; any
		// other state only redraws that task. A failure also sends a DLMUSIC service log.
		if(task.state == DownloadState.Finished)
			update();
		else{
			if(mDetailFragment != null && mDetailFragment instanceof LocalDownloadDetailFragment)
				((LocalDownloadDetailFragment)mDetailFragment).updateAllState(task);
			if(task.state == DownloadState.Failed){
				ServiceLevelLogger.sendLog(LogType.DLMUSIC.name(), null, 1);
			}
		}
	}

	@Override
	public Class getDetailFragment() {
		return LocalListDetailFragment.class;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each registration is paired with an unregistration in onDetach.
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_DOWNLOAD, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, listObserver);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_DOWNLOAD, this);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, listObserver);

	}
	
	private ListObserver listObserver = new ListObserver() {
		
		@Override
		public final void IListObserver_initComplete() {
			update();
		}
		
		@Override
		public void IListObserver_updateMusic(String listName, List<Music> music_list,
				List<Music> music_add_list) {
			// Refreshes only when the changed list is the one shown or is the favourites list;
			// with no list set, only the favourites check applies.
			if ((mMusicList != null && mMusicList.getName().equals(listName))
					||listName.equals(ListType.LIST_MY_FAVORITE.getValue())) {
				update();
			}
		}
	};

	@Override
	protected void onMasterEvent(int index) {
		// Stored before switching so that refreshDetail takes the matching branch; an unknown
		// index is stored but leaves the detail unchanged.
		mCurrentMasterID = index;
		switch(index) {
    	case LocalMasterFragment.FINISHED_ID:
    		// Replaces the current detail. The downloading detail is tagged
    		// getDetailTag()+"_downloading", so the two detail kinds never share a tag.
    		mDetailFragment = mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, 
				getDetailFragment(), getDetailTag(), R.id.detail_container, null);
    		update();
    		break;
    	case LocalMasterFragment.DOWNLOADING_ID:
    		mDetailFragment = mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment, 
    				LocalDownloadDetailFragment.class, getDetailTag()+"_downloading", R.id.detail_container, null);
    		update();
    		break;
    	}
	}
	
	public void setMusicList(MusicList musiclist) {
		mMusicList = musiclist;
		// Wrapped in a one-element list because the base reads element 0 as a MusicList.
		List<MusicList> lists = new ArrayList<MusicList>();
		lists.add(mMusicList);
		setItems(lists);
	}
	
	protected void update() {
        refreshDetail();
        updateMaster();
    }

    protected void updateMaster() {
        if (mMasterFragment != null) {
            HashMap count = new HashMap();
            // For example, a 12-song finished list and 3 tasks send finished 12 and unfinished 3;
            // with no list, the finished count is 0.
            count.put(ListType.LIST_DOWNLOAD_FINISHED.getValue(), mMusicList == null ? 0 : mMusicList.size());
            count.put(ListType.LIST_DOWNLOAD_UNFINISHED.getValue(), ModMgr.getDownloadMgr().getTaskCount());
            ((LocalMasterFragment) mMasterFragment).updatCount(count);
        }
    }
}
