/*
 * Abstract two-pane screen that, the first time its view is built, inflates a layout with master
 * and detail containers and fills them through the FragmentCtroller. The master pane always gets
 * the class from getMasterFragment(); the detail pane gets the subclass's class from
 * getDetailFragment(). onCreate must run before onCreateView, because it supplies the tag,
 * arguments and controller that the fragment placement uses. Items passed to setItems are kept in
 * mItems and handed to whichever of three known detail types is present, either at once or when
 * the view is first created. Rotation switches the panes between side-by-side and stacked.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.FragmentCtroller;

import cn.zenrevik.kwmusichd.R;

import java.lang.reflect.Field;
import java.util.List;

public abstract class LocalBaseFragment extends Fragment{
	/**
	 * Built only once; while non-null, onCreateView returns this same view and does not add the
	 * child fragments again.
	 */
	private LinearLayout mRootLayout = null;
	private View mMasterView = null;
	private View mDetailView = null;
	public Fragment mMasterFragment = null;
	public Fragment mDetailFragment = null;
	
	public String mTag = FragmentCtroller.LOCALROOT_TAG;
	public Bundle mBundle = null;
	public FragmentCtroller mFragmentCtroller = null;
	/**
	 * Raw list whose meaning depends on the detail type: grid and download details take the whole
	 * list, and the list detail takes element 0 as a MusicList.
	 */
	private List mItems = null; //设置的items
	
	/**
	 * Element 0 of mItems, set only when the detail is a LocalListDetailFragment, and resent by
	 * refreshPlayingState.
	 */
	private MusicList mMusicList = null;
	
	/**
	 * 返回master区使用的Fragment类
	 */
	protected Class getMasterFragment() {
		return LocalMasterFragment.class;
	}

	/**
	 * 返回detail区使用的Fragment类
	 */
	public abstract Class getDetailFragment();

	/**
	 * 获取当前的tag
	 */
	public String getCurentTag(){
		return mTag;
	}

	/**
	 * 获取detail的tag
	 */
	protected String getDetailTag() {
		return mTag+FragmentCtroller.DETAIL_TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reads the resources' current configuration rather than newConfig. Landscape puts the
		// master beside the detail, wrapping its width and filling the height; portrait stacks
		// them, with the master filling the width.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Null until the first onCreateView; mMasterView is assigned in the same block, so it
			// is non-null whenever this check passes.
			if(mRootLayout != null){
				mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
				mMasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			if(mRootLayout != null){
				mRootLayout.setOrientation(LinearLayout.VERTICAL);
				mMasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the LOCALROOT_TAG default with the tag this fragment was added under; the
		// master and detail tags are derived from it.
		mTag = getTag();
		mBundle = getArguments();
		// Requires the host activity to be MainActivity, otherwise the cast throws.
		mFragmentCtroller = ((MainActivity)getActivity()).getFragmentCtroller();
		// push
		mFragmentCtroller.getMineTagStack().push(mTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if(mRootLayout == null){
			mRootLayout = (LinearLayout)inflater.inflate(R.layout.frame_base_twopane, null);
			mMasterView = mRootLayout.findViewById(R.id.master_container);
			mDetailView = mRootLayout.findViewById(R.id.detail_container);
			// The master is tagged mTag+MASTER_TAG and receives this fragment's arguments; the
			// detail below gets no arguments.
			mMasterFragment = mFragmentCtroller.turnToFragment(getChildFragmentManager(), null, 
					getMasterFragment(), mTag+FragmentCtroller.MASTER_TAG, R.id.master_container, mBundle);
			
			mDetailFragment = mFragmentCtroller.turnToFragment(getChildFragmentManager(), null, 
					getDetailFragment(), getDetailTag(), R.id.detail_container, null);
			// Delivers items that were set before the view existed. Grid and download details
			// accept a null list, but the list detail is only fed when mItems is non-null, and it
			// then needs at least one element.
			if(mDetailFragment instanceof LocalGridDetailFragment ) {
				((LocalGridDetailFragment)mDetailFragment).setGridList(mItems);
			} else if (mDetailFragment instanceof LocalListDetailFragment) {
				if(mItems != null) {
					mMusicList = (MusicList)mItems.get(0);
					((LocalListDetailFragment)mDetailFragment).setMusicList(mMusicList);
				}
			} else if(mDetailFragment instanceof LocalDownloadDetailFragment ) {
				((LocalDownloadDetailFragment)mDetailFragment).setDownloadTasks(mItems);
			}
		}
		return mRootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.log("LocalBaseFragment", "onDestroy:"+mTag);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 清掉子FragmentManager，避免再次attach时沿用已失效的实例
		try {
			// Uses reflection on the support Fragment's private field; if the field is missing or
			// not accessible, the error is rethrown unchecked, so detaching crashes.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
    /**
     * Not registered here; a subclass must register it (LocalDownloadListFragment does so in
     * onAttach). Only Play refreshes the view; Pause and Continue do nothing.
     */
    protected PlayControlObserver playControlObserver = new PlayControlObserver(){

		@Override
		public void IPlayControlObserver_Play(Music music) {
			refreshPlayingState();
		}

		@Override
		public void IPlayControlObserver_Pause() {
		}

		@Override
		public void IPlayControlObserver_Continue() {
		}
		
	};
	
	/**
	 * Resends the same MusicList so that the list detail can redraw its playing state; it does
	 * nothing for other detail types or before a list is known.
	 */
	final void refreshPlayingState(){
		if(mMusicList != null && mDetailFragment != null && mDetailFragment instanceof LocalListDetailFragment) {
			((LocalListDetailFragment)mDetailFragment).setMusicList(mMusicList);
		}
	}
	
	/**
	 * Uses the same dispatch as onCreateView. If the detail is not yet created, the items are only
	 * stored and are delivered when the view is built.
	 */
	protected void setItems(List items) {
		mItems = items;
		if(mDetailFragment != null) {
			if(mDetailFragment instanceof LocalGridDetailFragment ) {
				((LocalGridDetailFragment)mDetailFragment).setGridList(mItems);
			} else if (mDetailFragment instanceof LocalListDetailFragment) {
				if(mItems != null) {
					mMusicList = (MusicList)mItems.get(0);
					((LocalListDetailFragment)mDetailFragment).setMusicList(mMusicList);
				}
			} else if(mDetailFragment instanceof LocalDownloadDetailFragment ) {
				((LocalDownloadDetailFragment)mDetailFragment).setDownloadTasks(mItems);
			}
		}
	}

	/**
	 * Empty hooks with no default behaviour; subclasses override those they need.
	 */
	protected void onMasterEvent(int event) {
		
	}
	
	protected void onDetailEvent(MusicList musiclist) {
		
	}
	
	protected void update() {
		
	}
	
	protected void updateMaster() {
		
	}
}
