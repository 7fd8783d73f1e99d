/*
 * Shows download tasks in a list with start-all, pause-all and clear-all buttons, or an empty
 * image and text when there are no tasks. The "isMv" argument decides whether every action goes to
 * the music download manager or the MV download manager. After each bulk or delete action, the
 * parent is asked to update(), so this fragment must be a child of a LocalBaseFragment. Tasks may
 * arrive through setDownloadTasks before or after the view exists: they are kept in
 * mDownloadTasks, and mHasInited stops visibility changes until the views are found. Scrolling
 * reports the visible row range to the adapter.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils.SimpleDialogListener;
import cn.zenrevik.ui.mine.adapter.BaseDownloadAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class LocalDownloadDetailFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	
	private View mDownloadView;
	private View mEmptyView;
	private ImageView mEmptyImage;
	private TextView mEmptyText;
	private TextView mStartAllView;
	private TextView mPauseAllView;
	private TextView mCleanAllView;
	private ListView mListView = null;
	private BaseDownloadAdapter mDownloadAdapter = null;
	/**
	 * Chosen once in onCreate; it routes every start, pause, resume and delete to one of the two
	 * managers.
	 */
	boolean mIsMV = false;
	private String mParentTag = "";
	private List mDownloadTasks = null;
	
	private boolean mHasInited = false;
	
	@SuppressWarnings({ "unchecked" })
	private void initViews(View v){
		mDownloadAdapter.setItems(mDownloadTasks);
		mListView.setAdapter(mDownloadAdapter);

		mListView.setOnItemClickListener(this);
		
		updateVisibleViews();
	}
	
	private void updateVisibleViews(){
		// setDownloadTasks can run before onCreateView, when the view fields are still null; this
		// flag skips the view work until then.
		if (mHasInited) {
			if(mDownloadTasks == null || mDownloadTasks.size() == 0){
				mDownloadView.setVisibility(View.GONE);
				// If the image runs out of memory, the error is swallowed and the empty view is
				// shown without its image.
				try {
					mEmptyImage.setImageResource(R.drawable.emptymusic);
				} catch (OutOfMemoryError outMemory) {
				}
				mEmptyView.setVisibility(View.VISIBLE);
			}else{
				mDownloadView.setVisibility(View.VISIBLE);
				// Resource 0 clears the empty image while the list is visible.
				mEmptyImage.setImageResource(0);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.startall_button:
			// Starts all tasks only after the Wi-Fi limit dialog's connect callback and a passing
			// SD card check; otherwise nothing starts and the parent is not updated.
			WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
				
				@Override
				public void onClickConnnet() {
					if(MineUtility.checkSDCard()){
						if(!mIsMV){
							ModMgr.getDownloadMgr().startAllTasks(true);
						}else{
							ModMgr.getMVDownloadMgr().startAllTasks();
						}
						((LocalBaseFragment)getParentFragment()).update();
					}
				}
			});
			break;
		case R.id.pauseall_button:
			if(!mIsMV){
				ModMgr.getDownloadMgr().pauseAllTasks();
			}else{
				ModMgr.getMVDownloadMgr().pauseAllTasks();
			}
			((LocalBaseFragment)getParentFragment()).update();
			break;
		case R.id.cleantall_button:
			// Deletes all tasks only after the user confirms; the parent is refreshed before the
			// toast is shown.
			DialogFragmentUtils.showSimpleDialog("您确定要清空全部下载任务吗？", new SimpleDialogListener() {
				@Override
				public void onOKClick() {
					if(!mIsMV){
						ModMgr.getDownloadMgr().deleteAllTasks();
					}else{
						ModMgr.getMVDownloadMgr().deleteAllTasks();
					}
					((LocalBaseFragment)getParentFragment()).update();
					ToastUtil.show("清空成功");
				}
			});
			break;
		case  R.id.delete_icon:
			// The task comes from the clicked view's tag; a view with no tag is ignored.
			DownloadTask task = (DownloadTask)v.getTag();
			if(task != null) {
				if(!mIsMV){
					ModMgr.getDownloadMgr().deleteTask(task);
				}else{
					ModMgr.getMVDownloadMgr().deleteTask(task);
				}
				((LocalBaseFragment)getParentFragment()).update();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// A missing bundle or a missing key means music downloads.
		if(bundle != null && bundle.getBoolean("isMv")){
			mIsMV = true;
		}else{
			mIsMV = false; 
		}
		// Needs a parent fragment; the parent's tag is read here, so a top-level instance would
		// throw.
		mParentTag = getParentFragment().getTag();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.local_downloaddetail_fragment, null);
		mDownloadView = v.findViewById(R.id.download_view);
		mEmptyView = v.findViewById(R.id.list_empty);
		mEmptyImage = (ImageView)v.findViewById(R.id.empty_image);
		mEmptyText = (TextView)v.findViewById(R.id.empty_text);
		mEmptyText.setText("暂无下载任务");

		mStartAllView = (TextView)v.findViewById(R.id.startall_button);
		mPauseAllView = (TextView)v.findViewById(R.id.pauseall_button);
		mCleanAllView = (TextView)v.findViewById(R.id.cleantall_button);
		
		mStartAllView.setOnClickListener(this);
		mPauseAllView.setOnClickListener(this);
		mCleanAllView.setOnClickListener(this);
		
		mListView = (ListView)v.findViewById(R.id.downloadlist_view);
		mListView.setOnScrollListener(this);
		mDownloadAdapter = new BaseDownloadAdapter(getActivity(),this);
		// Set before initViews so that the updateVisibleViews call inside it actually applies.
		mHasInited = true;
		initViews(v);
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
		// Clicking a task toggles it. Waiting or downloading pauses it; paused or failed resumes
		// it after the Wi-Fi dialog and SD card check. Any other state does nothing. The music and
		// MV managers use different pause and resume calls.
		final DownloadTask task = (DownloadTask)mDownloadAdapter.getItem(pos);
		switch (task.state) {
		case Waiting:
		case Downloading:
			if(!mIsMV)
				ModMgr.getDownloadMgr().pauseTask(task);
			else
				ModMgr.getMVDownloadMgr().pauseDownload(task);
			break;
		case Paused:
		case Failed:
			WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
				@Override
				public void onClickConnnet() {
					if(MineUtility.checkSDCard()){
						if(mIsMV)
							ModMgr.getMVDownloadMgr().resumeTask(task);
						else
							ModMgr.getDownloadMgr().startTask(task,true);
					}
				}
			});
			
			break;
		default:
			break;
		}
		// Runs after every branch, including states that changed nothing.
		mDownloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mDownloadAdapter != null) {
			// The end index is exclusive: for example, firstVisibleItem 5 with 8 visible rows
			// gives a start of 5 and an end of 13.
			mDownloadAdapter.startVisableIndex = firstVisibleItem;
			mDownloadAdapter.endVisableIndex = firstVisibleItem+visibleItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@SuppressWarnings("unchecked")
	public void setDownloadTasks(List downloadtasks) {
		mDownloadTasks = downloadtasks;
		// Before onCreateView there is no adapter, so the list is only stored; initViews passes it
		// on later.
		if(mDownloadAdapter != null) {
			mDownloadAdapter.setItems(mDownloadTasks);
			mDownloadAdapter.notifyDataSetChanged();
		}
		updateVisibleViews();
	}
	
	/**
	 * Forwards to the adapter; updates that arrive before the view exists are dropped.
	 */
	public void updateProgress(DownloadTask task) {
		if(mDownloadAdapter != null) 
			mDownloadAdapter.refreshProgress(task);
	}
	
	public void updateAllState(DownloadTask task) {
		if(mDownloadAdapter != null) 
			mDownloadAdapter.refreshAllState(task);
	}
}
