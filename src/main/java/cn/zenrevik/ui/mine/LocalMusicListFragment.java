/*
 * Shows one music list inside the LocalBaseFragment master/detail layout and keeps it current.
 * Observers for play control, local scanning and list changes are registered in onAttach and
 * removed in onDetach, and the local and list callbacks rerun initData. A master radio event swaps
 * the fragment in the detail container and pushes data into it, while a detail event opens a new
 * instance of this fragment for the chosen list. initData ends by refreshing the master counts
 * through updateMaster.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.os.Bundle;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.FragmentCtroller;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LocalMusicListFragment extends LocalBaseFragment implements
		ILocalMgrObserver {

	/**
	 * Last radio id passed to onMasterEvent, including ids it does not switch on.
	 */
	private int mCurrentMasterID = LocalMasterFragment.NO_ID;

	/**
	 * The list this instance shows; it is set through setMusicList, which onDetailEvent calls on
	 * the new instance.
	 */
	MusicList mMusicList = null;

	/**
	 * Pushes data only if the current detail fragment has the expected type, and does nothing
	 * otherwise. NO_ID (the first view), download and MV ids fall to the default list case. Master
	 * counts are refreshed every time.
	 */
	final void initData() {
		switch (mCurrentMasterID) {
			case LocalMasterFragment.LOCAL_ID :
				if (mMusicList != null
						&& mDetailFragment instanceof LocalListDetailFragment) {
					((LocalListDetailFragment) mDetailFragment)
							.setMusicList(mMusicList);
				}
				break;
			case LocalMasterFragment.ARTIST_ID :
				if (mDetailFragment instanceof LocalGridDetailFragment) {
					((LocalGridDetailFragment) mDetailFragment)
							.setGridList(ModMgr.getLocalMgr().getArtists());
				}
				break;
			case LocalMasterFragment.SOURCE_ID :
				if (mDetailFragment instanceof LocalGridDetailFragment) {
					((LocalGridDetailFragment) mDetailFragment)
							.setGridList(ModMgr.getLocalMgr().getPaths());
				}
				break;
			default :
				if (mMusicList != null
						&& mDetailFragment instanceof LocalListDetailFragment) {
					((LocalListDetailFragment) mDetailFragment)
							.setMusicList(mMusicList);
				}
				break;
		}
		updateMaster();
	}

	@Override
	public Class getDetailFragment() {
		return LocalListDetailFragment.class;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LOCAL, this);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, listObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LOCAL, this);
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, listObserver);
	}

	/**
	 * Opens the chosen list as a new LocalMusicListFragment in the main content area, tagged with
	 * its type name. The title becomes the master's tag text, and for artist lists the list tag is
	 * passed as the master's picture path.
	 */
	@Override
	protected void onDetailEvent(MusicList musiclist) {
		if (null != musiclist) {
			String type = musiclist.getType().getTypeName();
			Bundle bundleForArgument = new Bundle();
			bundleForArgument.putString(LocalMasterFragment.MASTER_TAGKEY, musiclist.getTitle());
			if (type.equals(ListType.LIST_LOCAL_ARTIST.getTypeName()))
				bundleForArgument.putString(LocalMasterFragment.MASTER_PIC_PATH, musiclist.getTag());
			LocalMusicListFragment item = (LocalMusicListFragment) mFragmentCtroller
					.turnToFragment(getActivity().getSupportFragmentManager(),
							this, LocalMusicListFragment.class, type,
							R.id.realtabcontent, bundleForArgument);
			item.setMusicList(musiclist);
		}
	}

	/**
	 * Counts appear only on the all-local page. The map keys match those updatCount reads, so 120
	 * songs, 8 artists and 3 paths produce three labels. mMusicList must already be set, because
	 * its size is read.
	 */
	@Override
	protected void updateMaster() {
		if (mMasterFragment != null && getCurentTag().equals(ListType.LIST_LOCAL_ALL.getTypeName())) {
			HashMap param = new HashMap();
			param.put(ListType.LIST_LOCAL_ALL.getTypeName(), mMusicList.size());
			param.put(ListType.LIST_LOCAL_ARTIST.getTypeName(),
					ModMgr.getLocalMgr().getArtists().size());
			param.put(ListType.LIST_LOCAL_PATH.getTypeName(),
					ModMgr.getLocalMgr().getPaths().size());
			((LocalMasterFragment) mMasterFragment).updatCount(param);
		}
	}

	/**
	 * Wraps the single list in a one-element list for the base class's setItems.
	 */
	public void setMusicList(MusicList item) {
		mMusicList = item;
		List<MusicList> items = new ArrayList<MusicList>();
		items.add(mMusicList);
		setItems(items);
	}

	/**
	 * Stores the id before switching so that initData's switch sees it. The list and grid ids
	 * replace mDetailFragment in the detail container, with artist and source using distinct tags
	 * built from mTag. Download and MV ids are only recorded.
	 */
	@Override
	protected void onMasterEvent(int radioid) {
		mCurrentMasterID = radioid;
		switch (radioid) {
			case LocalMasterFragment.NO_ID :
				break;
			case LocalMasterFragment.LOCAL_ID :
				mDetailFragment = mFragmentCtroller.turnToFragment(
						getChildFragmentManager(), mDetailFragment,
						getDetailFragment(), getDetailTag(), R.id.detail_container, null);
				initData();
				break;
			case LocalMasterFragment.ARTIST_ID :
				mDetailFragment = (LocalGridDetailFragment) mFragmentCtroller
						.turnToFragment(
								getChildFragmentManager(), mDetailFragment,
								LocalGridDetailFragment.class, mTag + FragmentCtroller.DETAIL_TAG + "_artist",
								R.id.detail_container, null);
				initData();
				break;
			case LocalMasterFragment.SOURCE_ID :
				mDetailFragment = (LocalGridDetailFragment) mFragmentCtroller
						.turnToFragment(
								getChildFragmentManager(), mDetailFragment,
								LocalGridDetailFragment.class, mTag + FragmentCtroller.DETAIL_TAG + "_source",
								R.id.detail_container, null);
				initData();
				break;
			default :
				break;
		}
	}

	protected ListObserver listObserver = new ListObserver() {

		@Override
		public void IListObserver_loadComplete() {
			if (mMusicList != null && ListType.LIST_TYPES.contains(mMusicList.getType())) {
				if (MainActivity.getInstance() != null) {

				}
			}
		}


		// Reloads when the changed list is this one or the favorites list, or when this list's
		// name equals the current tag.
		@Override
		public void IListObserver_updateMusic(String name, List add, List remove) {
			LogMgr.log("updatemusic",name+"  当前列表："+getCurentTag()+ "mMusicList:"+(mMusicList != null ? mMusicList.getName() : null));
			if (mMusicList != null&&(mMusicList.getName().equals(name)||name.equals(ListType.LIST_MY_FAVORITE.getTypeName()))) {
				initData();
			}else if(mMusicList != null&&mMusicList.getName().equals(getCurentTag())){
				initData();
			}

		}

	};

	public void ILocalMgrObserver_OnListChanged(Collection list) {

	}

	/**
	 * A finished local scan reloads the detail data and the master counts.
	 */
	@Override
	public void ILocalMgrObserver_OnFinished(int completed, int musicCount,
			int failedCount, Collection newMusics) {
		initData();
	}

	/**
	 * Scan progress is ignored; only completion triggers a reload.
	 */
	@Override
	public void ILocalMgrObserver_OnProgress(int total, int scanned,
			int added, String file) {
	}

}
