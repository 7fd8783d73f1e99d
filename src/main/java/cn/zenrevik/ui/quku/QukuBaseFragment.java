/*
 * Two-pane base for the online library pages: a master fragment and a detail fragment are placed
 * as child fragments inside the frame_base_twopane layout. onCreate records the fragment tag,
 * pushes it on the controller's tag stack and keeps the arguments, and onCreateView builds both
 * panes once from the classes and online type that subclasses supply. Clicks in the detail pane
 * arrive at onDetailEvent, which picks a reaction from the item's type: opening a new page in
 * R.id.realtabcontent, playing a radio or song, or opening a web page. Rotation switches the pane
 * layout for every subclass except QukuRootFragment.
 */
package cn.zenrevik.ui.quku;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.AutoTagInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.quku.TabInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.quku.LocalItem;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.fragment.WebFragment;
import cn.zenrevik.ui.widget.BaseViewGroupAdapter;

import cn.zenrevik.kwmusichd.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*
 * 基类
 */
public abstract class QukuBaseFragment extends Fragment{
	/**
	 * Inflated once and reused, so a later onCreateView returns the same tree without adding the
	 * child fragments again.
	 */
	private LinearLayout mRootLayout = null;
	protected View mMasterView=null;
	protected View mDetailView=null;
	public BaseQukuMasterFragment mMasterFragment = null;
	public BaseQukuDetailFragment mDetailFragment = null;
	/**
	 * Placeholder until onCreate replaces it with the real fragment tag, which also prefixes the
	 * master, detail and child page tags.
	 */
	public String mTag = FragmentCtroller.QUKUROOT_TAG;
	public Bundle mMasterBundle = null;
	
	public FragmentCtroller mFragmentCtroller = null;

	protected Bundle mDetailBundle = null;
	
	public String getCurentTag(){
		return mTag;
	}
	/**
	 * Class of the master pane, created in onCreateView.
	 */
	public abstract Class getMasterFragment();
	
	public abstract Class getDetailFragment();
	
	/**
	 * Applied to the detail fragment right after onCreateView creates it.
	 */
	public abstract OnlineType getDefaultOnlineType();
	
	/**
	 * Only used when the detail fragment is a QukuGridDetailFragment.
	 */
	public QukuGridType getGridType(){
		return QukuGridType.DEFAULT_GRID;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogMgr.log("横竖屏","orientation:"+getResources().getConfiguration().orientation);
		// QukuRootFragment always stays side by side, as set in onCreateView, so only other pages
		// follow the rotation.
		if(!(this instanceof QukuRootFragment)){
			// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: the master sits beside the
			// detail, wrapping its width and filling the height.
			if((getResources().getConfiguration().orientation == 2)){//横屏				
				// The view may not exist yet, since mRootLayout is only set in onCreateView.
				if(mRootLayout == null){
					return;
				}
				mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
				mMasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
				
			}else if(getResources().getConfiguration().orientation == 1){//竖屏				
				if(mRootLayout == null){
					return;
				}
				mRootLayout.setOrientation(LinearLayout.VERTICAL);
				mMasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = getTag();
		mMasterBundle = getArguments();
		// The cast requires the host activity to be MainActivity, which owns the shared
		// controller.
		mFragmentCtroller = ((MainActivity)getActivity()).getFragmentCtroller();
		
		//初始化的时候，入栈，记录母tag
		mFragmentCtroller.getQukuTagStack().push(mTag); 
		Bundle b = getArguments();
		// Without arguments mMasterBundle stays null, while the detail side still gets an empty
		// bundle.
		if(b == null) {
			b = new Bundle();
		}
		setDetailArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On a repeat call the cached layout is returned as is, keeping the panes created the
		// first time.
		if (mRootLayout == null) {
			// Inflated without a parent; the framework attaches the returned view to the
			// container.
			mRootLayout = (LinearLayout) inflater.inflate(R.layout.frame_base_twopane, null);
			mMasterView = mRootLayout.findViewById(R.id.master_container);
			mDetailView = mRootLayout.findViewById(R.id.detail_container);
			if (this instanceof QukuRootFragment){
				mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
				mMasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// The master tag is this fragment's tag plus MASTER_TAG; null as the current fragment
			// means nothing is replaced.
			mMasterFragment = (BaseQukuMasterFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(), null, getMasterFragment(), mTag
					+ FragmentCtroller.MASTER_TAG, R.id.master_container, mMasterBundle);

			// Only runs while no detail bundle is set; the detail bundle then becomes the same
			// object as the master arguments, so these puts write into it, turning a missing id
			// into 0 and missing strings into null entries.
			if (mDetailBundle == null && mMasterBundle != null) {
				mDetailBundle = mMasterBundle;
				long id = mMasterBundle.getLong("id");
				mDetailBundle.putLong("id", id);
				mDetailBundle.putString("digest", mMasterBundle.getString("digest"));
				mDetailBundle.putString("key", mMasterBundle.getString("key"));
				mDetailBundle.putString("classify", mMasterBundle.getString("classify"));
			}

			mDetailFragment = (BaseQukuDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(), null, getDetailFragment(),
					getDefaultDetailTag(), R.id.detail_container, mDetailBundle);
			mDetailFragment.setOnlineType(getDefaultOnlineType());
			if(mDetailFragment instanceof QukuGridDetailFragment){
				mDetailFragment.setGridType(getGridType());
			}
		}
		LogMgr.log("UI", getClass().getName()+"  onCreateView");
		return mRootLayout;
	}
	
	protected String getDefaultDetailTag(){
		// For a tag "x" this yields "x_default" followed by DETAIL_TAG; subclasses swap in other
		// detail pages under differently suffixed tags so each kind keeps its own instance.
		return mTag + "_default" + FragmentCtroller.DETAIL_TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child manager so getChildFragmentManager builds a
		// fresh one on the next attach; if the field is absent or inaccessible, detaching throws.
		try {
			// 通过反射清空子FragmentManager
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
	 * Hook for subclasses; empty by default.
	 */
	protected void onMasterItemClick(BaseViewGroupAdapter adapter, int position){}
	
	/**
	 * Hook for the master pane's region events; subclasses swap the detail pane here.
	 */
	protected void onMasterEvent(int regionId){}
	
	protected void update(){
		
	}

	/**
	 * Position must fall inside data; null data or an out-of-range position ends in the
	 * NullPointerException below.
	 */
	protected void onDetailEvent(List data, int position, OnlineExtra extra) {
		BaseQukuItem item = null;
		if (data != null && data.size() > position) {
			item = (BaseQukuItem) data.get(position);
		}
		if (item == null) {
			throw new NullPointerException("QukuBaseFragment onDetailEvent qukuItem is null");
		}

		String itemType = item.getType();
		// Type names are compared ignoring case, so "RADIO" and "radio" behave the same.
		if("radio".equalsIgnoreCase(itemType)){
			// A radio plays in place without a new page, and only while the network is available.
			if(NetworkStateUtil.isAvaliable()){
				RadioInfo radioInfo = (RadioInfo) item;
				ModMgr.getRadioMgr().playRadio(radioInfo.getCid(),radioInfo.getName(),"");
			}else{
				ToastUtil.show("没有联网，暂时不能使用哦");
			}
		}else{
			Bundle bundle = new Bundle();
			// Name plus hash code gives each clicked item its own page tag, e.g. tag "root", name
			// "Top", hash 123 gives "root_Top123".
			String tag = mTag + "_" + item.getName() + item.hashCode();
			bundle.putLong("id", item.getId());
			bundle.putString("quku_master_title",item.getName());
			bundle.putString("quku_fromitem_type", itemType);
			if (extra != null && extra.getParserConfig() != null) {
				bundle.putSerializable("key_config", extra.getParserConfig());
			}
			// A non-empty summary is used as the header picture URL in preference to the image
			// URL.
			if(TextUtils.isEmpty(item.getSummary())){
				bundle.putString("quku_master_picurl", item.getImageUrl());
			}else{
				bundle.putString("quku_master_picurl", item.getSummary());
			}
			
			// Matched by exact item name before any type check, so this item opens the audio
			// section page whatever its type.
			if(LocalItem.PATTERN_CONTENT.getName().equals(item.getName())){
				bundle.putString("digest", ((BaseQukuItemList) item).getSourceUrl());
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, KuwoAudioSectionContentFragment.class,
						tag, R.id.realtabcontent, bundle);
			}else if ("Billboard".equalsIgnoreCase(itemType)) {
				List<TabInfo> tabs = ((BillboardInfo) item).getTabs();
				// An empty tab list shows a toast and opens nothing.
				if(tabs.size() == 0){
					ToastUtil.show("此榜单暂无数据！");
				}else{
					TabInfo tabInfo = tabs.get(0);
					//默认选中第一个tab
					if (tabInfo != null) {
						bundle.putLong("id", tabInfo.getId());
						bundle.putString("quku_master_desc", tabInfo.getDescription());
						bundle.putString("digest", tabInfo.getSourceUrl());
					} else {
						bundle.putString("quku_master_desc", ((BillboardInfo) item).getDescription());
						bundle.putString("digest", ((BillboardInfo) item).getSourceUrl());
					}
					mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuListChildFragment.class, tag,
							R.id.realtabcontent, bundle);
				}
			} else if ("list".equalsIgnoreCase(itemType)) {
				BaseQukuItemList listItem = (BaseQukuItemList) item;
				// Lists whose source URL equals "2" open as a song list with a description,
				// defaulting to a fixed text when empty.
				if ("2".equals(listItem.getSourceUrl())) {
					String description = listItem.getDescription();
					if (TextUtils.isEmpty(description)) {
						description = "暂无简介";
					}
					bundle.putLong("id", listItem.getId());
					bundle.putString("quku_master_desc", description);
					bundle.putString("digest", listItem.getSourceUrl());

					mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuListChildFragment.class, tag,
							R.id.realtabcontent, bundle);
				} else {
					bundle.putString("digest", ((BaseQukuItemList) item).getSourceUrl());
					// Lists reached from PANCONTENT or PANCONTENT_SUBLIST open a pattern grid,
					// with the list's more-URL passed as "classify"; all others open the plain
					// grid.
					if(extra!=null && (extra.getType() ==  OnlineType.PANCONTENT || extra.getType() ==  OnlineType.PANCONTENT_SUBLIST)){
						bundle.putString("classify", ((BaseQukuItemList) item).getMoreUrl());
						mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, PatternGridChildFragment.class, tag,
								R.id.realtabcontent, bundle);
					}else{
						mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuGridChildFragment.class, tag,
								R.id.realtabcontent, bundle);
					}
				}
			} else if ("mvpl".equalsIgnoreCase(itemType)) {
				bundle.putString("digest", ((MvPlInfo) item).getSourceUrl());
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuMvGridChildFragment.class, tag,
						R.id.realtabcontent, bundle);
			} else if ("artist".equalsIgnoreCase(itemType)) {
				// The artist page reads "key" and the tab type, and takes these three counts for
				// its master tabs.
				bundle.putString("key", "artist");
				bundle.putString("quku_master_tabtype", "artistinfo_tab");
				bundle.putInt("single_count", ((ArtistInfo) item).getAlbumCount());
				bundle.putInt("album_count", ((ArtistInfo) item).getMvCount());
				bundle.putInt("mv_count", ((ArtistInfo) item).getFans());
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuArtistInfoChildFragment.class, tag,
						R.id.realtabcontent, bundle);
			} else if ("Songlist".equalsIgnoreCase(itemType)) {
				String description = ((SongListInfo) item).getDescription();
				if (TextUtils.isEmpty(description)) {
					description = "暂无简介";
				}
				bundle.putString("quku_master_desc", description);
				bundle.putString("digest", ((SongListInfo) item).getSourceUrl());
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuListChildFragment.class, tag,
						R.id.realtabcontent, bundle);
			} else if ("album".equalsIgnoreCase(itemType)) {// 加载专辑
				bundle.putString("key", "album");
				// The publisher serves as the album description, with a fixed text when it is
				// empty.
				String desc = ((AlbumInfo) item).getPublisher();
				if (TextUtils.isEmpty(desc)) {
					desc = "暂无简介";
				}
				bundle.putString("quku_master_desc", desc);
				// Albums from PANCONTENT lists open the pattern album page with the
				// "moreprogram_tab" tab type plus the album id and artist.
				if (extra != null
						&& (extra.getType() == OnlineType.PANCONTENT || extra.getType() == OnlineType.PANCONTENT_SUBLIST)) {
					bundle.putString("quku_master_tabtype", "moreprogram_tab");
					bundle.putLong("more_program_artistid", ((AlbumInfo) item).getAlbumId());
					bundle.putString("more_program_artist", ((AlbumInfo) item).getArtist());
					mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, PatternAlbumMusicChildFragment.class, tag, R.id.realtabcontent, bundle);
				} else {
					mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuAlbumMusicChildFragment.class, tag, R.id.realtabcontent, bundle);
				}
			} else if ("mv".equalsIgnoreCase(itemType)) {
				// Every MusicInfo in data, not only the clicked one, goes into the MV list handed
				// to the MV page; other item kinds are skipped, and nothing happens when the
				// clicked item is not a MusicInfo.
				if(item instanceof MusicInfo){
					List<Music> mvMusicList = new ArrayList<Music>();
					for(BaseQukuItem it : (List<BaseQukuItem>)data){
						if(it instanceof MusicInfo){
							mvMusicList.add(((MusicInfo)it).getMusic());
						}
					}
					JumperUtils.jumpToMVFragment(((MusicInfo)item).getMusic(), mvMusicList);
				}
			} else if ("ad".equalsIgnoreCase(itemType)) {
				// Both ad types open a web page from the item's banner value, titled with the
				// item's name.
				WebFragment.openNewWebPage((MainActivity)getActivity(), item.getBanner(), item.getName());
			} else  if ("ad_ar".equalsIgnoreCase(itemType)) {
				WebFragment.openNewWebPage((MainActivity)getActivity(), item.getBanner(), item.getName());
			} else if ("pancontent".equalsIgnoreCase(itemType)) {
				ToastUtil.show("暂不支持泛内容！");
			} else if ("autotag".equalsIgnoreCase(itemType)) {
				bundle.putString("quku_master_desc", ((AutoTagInfo) item).getDescription());
				bundle.putString("digest", ((AutoTagInfo) item).getSourceUrl());
				// The auto tag travels as "auto_data" to the page that loads auto-tag content.
				bundle.putString("auto_data", ((AutoTagInfo) item).getTag());
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, QukuAutoDataFragment.class, tag,
						R.id.realtabcontent, bundle);
			} else if("qz_list".equalsIgnoreCase(itemType)){
				// This page gets only the common fields set above.
				mFragmentCtroller.turnToFragment(getActivity().getSupportFragmentManager(), this, KuwoSectionContentFragment.class, tag,
						R.id.realtabcontent, bundle);
			}else if("music".equalsIgnoreCase(itemType)){
				// A single song is wrapped in a one-element list and goes through the same checks
				// as batch playback.
				Music mus = ((MusicInfo)item).getMusic();
				List<Music> list = new ArrayList<Music>();
				list.add(mus);
				playMusic(list);
			}else {
				ToastUtil.show("暂不支持此类型！");
			}
		} 
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Child fragments are not told when their parent is hidden or shown, so the change is
		// passed to both panes by hand.
		super.onHiddenChanged(hidden);
		if(mMasterFragment != null){
			mMasterFragment.onHiddenChanged(hidden);
		}
		if(mDetailFragment != null){
			mDetailFragment.onHiddenChanged(hidden);
		}
	}
	
	protected void updateMaster(int lv, int pos){
		// Does nothing before onCreateView has created the master pane.
		if(mMasterFragment != null){
			mMasterFragment.updateMaster(lv, pos);
		}
	}
	
	protected void setDetailArguments(Bundle args) {
		// Stores the reference given; onCreate passes the arguments or an empty bundle.
		this.mDetailBundle = args;
	}
	
	protected void playMusic(List list) {
		// Checks run in order: network, a non-empty list, then SD card, each stopping with its own
		// toast.
		if (!NetworkStateUtil.isAvaliable()) {
			ToastUtil.show("没有网络无法播放");
			return;
		}

		if (list.size() < 1) {
			ToastUtil.show("没有选中的歌曲！");
			return;
		}

		if (!SDCardUtils.isAvaliable()) {
			ToastUtil.show("SD卡不可用");
			return;
		}
		
		// Songs are appended to the list named "默认列表"; -1 and -2 are error results that stop
		// playback, and any other value is passed to play together with that list.
		int id = ModMgr.getListMgr().addMusics("默认列表", list);
		if (id == -1) {
			ToastUtil.show("歌曲或播放列表不存在");
			return;
		} else if (id == -2) {
			ToastUtil.show("默认播放列表已达到上限，清理后重试");
		} else {
			MusicList mList = ModMgr.getListMgr().getListByName("默认列表");
			if (list.size() == 1) {
				LogMgr.log("播放", "单曲播放");
			} else {
				// Several songs set play mode 2 first; a single song leaves the mode unchanged.
				ModMgr.getPlayControl().setPlayMode(2);
				LogMgr.log("播放", "批量播放");
			}
			ModMgr.getPlayControl().play(mList, id);
		}
	}
}
