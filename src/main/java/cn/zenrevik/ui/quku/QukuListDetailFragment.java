/*
 * Shows one online song list in a pull-to-refresh list with per-row actions, a select-all box and
 * bulk play, add and download buttons. onCreateContentView inflates the layout, builds the adapter
 * and routes every click back to this fragment. Each page of data arrives through
 * updateContentView, which fixes the song total once, appends the rows and turns off pulling when
 * isLoadMore says no pages remain. The checked state lives in the adapter, which the row
 * checkboxes and the select-all box both read and write. Every play request ends in playMusic,
 * which adds the songs to the default list and starts playback.
 */
package cn.zenrevik.ui.quku;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.MineUtility;
import cn.zenrevik.ui.pullrefresh.PullToRefreshBase;
import cn.zenrevik.ui.pullrefresh.PullToRefreshListView;
import cn.zenrevik.ui.quku.adapter.BaseQukuListAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment handling row clicks, button clicks and pull events itself, so one instance is the
 * listener for all of them.
 */
public class QukuListDetailFragment extends BaseQukuDetailFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView mPullRefreshListView = null;
	private BaseQukuListAdapter mListAdapter = null;
	private CheckBox mCheckBox;
	private TextView mTextTotal;
	private TextView mPlayAllView;
	private TextView mDownloadView;
	private TextView mAddView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Row views carry tags by kind: the row checkbox holds its Integer position, while the
		// icons hold their Music, so only one of these two locals gets set per click.
		Integer checkPosition = -1;
		Music item = null;
		if(v.getId()==R.id.checkbox){
			checkPosition = (Integer) v.getTag();
		}else{
			item = (Music) v.getTag();
		}
		switch (v.getId()) {
		case R.id.checkbox:
			boolean ischecked = ((CheckBox) v).isChecked();
          	// A negative position is ignored, so a checkbox without a real position never touches
          	// the adapter.
          	if(checkPosition>-1)
          		mListAdapter.updateItem(checkPosition, ischecked);
          	
          	// Keeps the select-all box in step with the rows: unchecking any row clears it, and
          	// checking the last unchecked row sets it again.
          	if(!ischecked){
          		mCheckBox.setChecked(ischecked);
          	}else if(mListAdapter.isAllChecked()){
          		// 全部选中时同步勾选全选框
          		mCheckBox.setChecked(true);
          	}
			break;
		case R.id.mv_icon:
			List<Music> mvList =  new ArrayList<Music>();
		    mvList.add(item);
		    JumperUtils.jumpToMVFragment(item,mvList);
			break;
		case R.id.download_icon:
			if(item!=null)
				MineUtility.downloadMusic(item);
			break;
		case R.id.share_icon:
			if(item != null)
				DialogFragmentUtils.showShareDialog(item, this.getActivity());
			break;
		case R.id.favor_icon:
			if(item!=null)
				MineUtility.favoriteSong(item);
			break;
		case R.id.add_icon:
			if(item!=null)
				MineUtility.addToList(item , null);
			break;
		case R.id.total_checkbox:
			// Applies the select-all box's new state to every row at once.
			mListAdapter.setAllChecked(mCheckBox.isChecked());
			break;
		case R.id.add_button:
			// All three bulk buttons share one rule: only checked rows that are MusicInfo give a
			// Music, and other item kinds are skipped. If nothing is checked, a toast says no song
			// is selected. For play all, a selection with no MusicInfo leaves an empty list, and
			// playMusic then shows its own toast.
			if(mListAdapter.getCheckedMusics().size()>0){
				List<Music> addList = new ArrayList<Music>();
				for(BaseQukuItem qukuItem : (List<BaseQukuItem>) mListAdapter.getCheckedMusics()){
					if(qukuItem instanceof MusicInfo)
						addList.add(((MusicInfo)qukuItem).getMusic());
				}
				MineUtility.addToList(addList, null);
			}else{
				ToastUtil.show("还没有选中歌曲哦！");
			}
			break;
		case R.id.download_button:
			if(mListAdapter.getCheckedMusics().size()>0){
				List<Music> addList = new ArrayList<Music>();
				for(BaseQukuItem qukuItem : (List<BaseQukuItem>) mListAdapter.getCheckedMusics()){
					if(qukuItem instanceof MusicInfo)
						addList.add(((MusicInfo)qukuItem).getMusic());
				}
				MineUtility.downloadMusic(addList);
			}else{
				ToastUtil.show("还没有选中歌曲哦！");	
			}
			break;
		case R.id.playall_button:
			if(mListAdapter.getCheckedMusics().size()>0){
				List<Music> addList = new ArrayList<Music>();
				for(BaseQukuItem qukuItem : (List<BaseQukuItem>) mListAdapter.getCheckedMusics()){
					if(qukuItem instanceof MusicInfo)
						addList.add(((MusicInfo)qukuItem).getMusic());
				}
				playMusic(addList);
			}else{
				ToastUtil.show("还没有选中歌曲哦！");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogMgr.info("QukuFragment", "QukuListDetailFragment onCreate " + getTag());
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.quku_listdetail_fragment, null);
		mCheckBox = (CheckBox) root.findViewById(R.id.total_checkbox);
		mTextTotal = (TextView) root.findViewById(R.id.text_total);
		mPlayAllView = (TextView) root.findViewById(R.id.playall_button);
		mAddView = (TextView) root.findViewById(R.id.add_button);
		mDownloadView = (TextView) root.findViewById(R.id.download_button);
		mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pulltorefresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		// The adapter receives this fragment too, so the row icons and checkboxes tagged above
		// report to onClick.
		mListAdapter = new BaseQukuListAdapter(getActivity(),this);
		initViews(root);
		mCheckBox.setOnClickListener(this);
		mAddView.setOnClickListener(this);
		mPlayAllView.setOnClickListener(this);
		mDownloadView.setOnClickListener(this);
		return root;
	}

	private void initViews(View root) {
		// The adapter is bound to the ListView inside the pull-to-refresh wrapper, not to the
		// wrapper, and is also given that inner view.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mListAdapter);
		mListAdapter.setListView(actualListView);
		actualListView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.info("QukuFragment", "QukuListDetailFragment onDestroy " + getTag());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    @Override
 	public void onItemClick(final AdapterView<?> listView, final View v, final int pos, final long id) {
    	// Only MusicInfo rows react to a tap. The song plays as a one-item list, so playMusic
    	// leaves the play mode unchanged.
    	BaseQukuItem info = (BaseQukuItem) mListAdapter.getItem(pos);
		if (info instanceof MusicInfo) {
			Music song = ((MusicInfo) info).getMusic();
			List<Music> arr = new ArrayList<Music>();
			arr.add(song);
			playMusic(arr);
		}

	}

	@Override
	public void onRefresh(int id) {
		// Id 1 only closes the refresh indicator and loads nothing. Id 2 asks for the next page,
		// and updateContentView closes the indicator when it arrives.
		if(id==1){
			mPullRefreshListView.onRefreshComplete();
		}else if(id==2){
			requestLoadMore();
		}
	}
	private void updateCount(int total){
		// Shows the total in the form "共N首", e.g. 120 becomes "共120首". Nothing happens before the
		// view exists.
		if(mTextTotal!=null)
			mTextTotal.setText("共" + total + "首");
	}
	
	@Override
	public void updateContentView(OnlineRootInfo root) {
		if (root != null) {
			// Only the first section of each response is read.
			BaseOnlineSection list = (BaseOnlineSection) root.getSections().get(0);
			if(list!=null){
				// The total is taken only once, from the first response whose section order is
				// positive; later pages never change it. For search-all and artist song lists, the
				// same total is also sent to the parent's master column, with a different first
				// argument for each type.
				if(mTotal==0&&list.getOrder()>0){
					mTotal = list.getOrder();
					updateCount(mTotal);
					if(mOnlineType == OnlineType.SEARCH_ALL){
						//更新父布局中主布局的列表总数
						((QukuBaseFragment)getParentFragment()).updateMaster(1, mTotal);
					}else if(mOnlineType == OnlineType.LIBRARY_ARTIST_MUSIC_LIST){
						((QukuBaseFragment)getParentFragment()).updateMaster(6, mTotal);
					}
				}
				mListAdapter.addMusicList(list.getItems());
				// Fast scrolling is switched on once more than 500 rows have been loaded, and is
				// not switched off again.
				if(mListAdapter.getCount()>500){
					mPullRefreshListView.getRefreshableView().setFastScrollEnabled(true);
				}
			}
		}
		// Runs even when root is null, so a failed load still stops further pulling and ends a
		// running refresh.
		if(!isLoadMore(mTotal))
			mPullRefreshListView.setPullToRefreshEnabled(false);
		if(mPullRefreshListView.isRefreshing())
			mPullRefreshListView.onRefreshComplete();
	} 

	private void playMusic(List<Music> playList) {
		// An empty list only shows a toast and stops, so the mode and play calls below always get
		// at least one song.
		if (playList.size() < 1) {
			ToastUtil.show("没有选中的歌曲！");
			return;
		}
		if (SDCardUtils.isAvaliable()) {
			String listName = "默认列表";
			// Songs go into the list named "默认列表". A result of -1 means the song or list does not
			// exist and -2 means the list is full; each shows a toast and nothing plays. Any other
			// result is passed to play together with that list.
			int result = ModMgr.getListMgr().addMusics(listName, playList);
			if (result == -1) {
				ToastUtil.show("歌曲或播放列表不存在");
			} else if (result == -2) {
				ToastUtil.show("默认播放列表已达到上限，清理后重试");
			} else {
				MusicList playMLlist = ModMgr.getListMgr().getListByName(listName);
				// Only a batch of more than one song sets play mode 2 before playing. A single
				// song keeps whatever mode is already set.
				if (playList.size() == 1) {
					// 不设置播放模式，还是使用当前模式
					LogMgr.info("播放", "单曲播放");
				} else {
					// 批量播放时设置播放模式
					ModMgr.getPlayControl().setPlayMode(2);
					LogMgr.info("播放", "批量播放");
				}
				ModMgr.getPlayControl().play(playMLlist, result);
			}
		} else {
			ToastUtil.show("SD卡不可用");
		}
	}
}
