/*
 * Shows a grid of music lists as a second-level page nested inside a parent fragment, and the
 * parent's tag decides its behaviour: whether there is an edit button, what the empty-page text
 * says, and where item taps go. The list arrives through setGridList, which can be called before
 * or after the view exists. The stored list is handed to the adapter once onCreateView builds it.
 * Between onAttach and onDetach it listens for MV download list changes and refreshes the grid
 * when one arrives. The column count comes from a resource: landscape uses it as is, and portrait
 * uses one fewer.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.mine.adapter.BaseLocalGridAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

/**
 * 二级页面
 */
public class LocalGridDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		IMVDownloadMgrObserver {

	private GridView mGridView = null;
	private TextView mEditorView = null;
	private BaseLocalGridAdapter mGridAdapter = null;
	private View mEmptyView;
	private ImageView mEmptyImage;
	private TextView mEmptyText;
	/**
	 * Read from the parent fragment in onCreate, then compared with LOCALROOT_TAG and the radio
	 * list name to decide editing and click handling.
	 */
	private String mParentTag = "";
	private boolean mIsEditored = false;
	/**
	 * Set only in onCreateView, after the empty views are found, so updateVisibleViews never
	 * touches them earlier.
	 */
	private boolean mHasInited = false;

	/**
	 * May be set before the view exists; initViews then passes it to the new adapter.
	 */
	private List<MusicList> mGridList = null;
	/**
	 * Used as the landscape column count, with portrait using one less; onCreateView overwrites it
	 * from R.integer.gridview_columns, so a value of 4 gives 4 columns in landscape and 3 in
	 * portrait.
	 */
	int mNumColumns = 4;

	/**
	 * Returns true as soon as any non-null entry is a user-created list, so a null or empty list
	 * gives false and onClick refuses to enter edit mode.
	 */
	private boolean checkHasEditoredList() {
		boolean ret = false;
		if (mGridList != null) {
			for (int i = 0; i < mGridList.size(); ++i) {
				if (mGridList.get(i) != null
						&& mGridList.get(i).getType() == ListType.LIST_USER_CREATE) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Runs once from onCreateView, after the adapter exists, so a list given earlier through
	 * setGridList is shown right away.
	 */
	private void initViews(View v) {
		if (mGridList != null) {
			mGridAdapter.setItems(mGridList);
		}
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(this);
		updateVisibleViews();
	}

	private void updateVisibleViews() {

		// Before onCreateView the empty views are still null, so this skips them; setGridList can
		// therefore be called early.
		if (mHasInited) {
			if (mGridList != null && mGridList.size() != 0) {
				// Clearing the image stops the hidden empty view from keeping its drawable.
				mEmptyImage.setImageResource(0);
				mEmptyView.setVisibility(View.GONE);
			} else {
				// If decoding the drawable runs out of memory, the error is swallowed and the
				// empty view is still shown, just without the image.
				try {
					mEmptyImage.setImageResource(R.drawable.emptymusic);
				} catch (OutOfMemoryError e) {
				}
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void IDownloadObserver_OnListChanged(int listId) {
		// The adapter is null until onCreateView, so a change event that arrives earlier is
		// ignored.
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IDownloadObserver_OnStateChanged(DownloadTask task) {
	}

	@Override
	public void IDownloadObserver_OnProgressChanged(DownloadTask task) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_MVDOWNLOAD, this);
	}

	@Override
	public void onClick(View v) {
		// The button toggles between entering edit mode ("完成") and leaving it ("编辑"); the adapter
		// is told the new mode and redrawn.
		if (!mIsEditored) {
			// 开始编辑
			if (!checkHasEditoredList()) {
				ToastUtil.show("暂无可编辑的列表");
				return;
			}
			mEditorView.setText("完成");
			mIsEditored = true;
			mGridAdapter.setEditored(true);
			mGridAdapter.notifyDataSetChanged();
		} else {
			mEditorView.setText("编辑");
			mIsEditored = false;
			mGridAdapter.setEditored(false);
			mGridAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Applies the same column rule as onCreateView, using the mNumColumns value read from
		// resources there.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mGridView != null) {
				mGridView.setNumColumns(mNumColumns);// 横屏幕时设置GRIDVIEW显示列数
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mGridView != null) {
				mGridView.setNumColumns(mNumColumns - 1);// 竖屏幕时设置GRIDVIEW显示列数
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: this fragment must be a child of another fragment, because the tag is read
		// from the parent without a null check.
		mParentTag = getParentFragment().getTag();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.local_griddetail_fragment, null);

		mEditorView = (TextView) v.findViewById(R.id.editor_button);
		mEmptyView = v.findViewById(R.id.list_empty);
		mEmptyImage = (ImageView) v.findViewById(R.id.empty_image);
		mEmptyText = (TextView) v.findViewById(R.id.empty_text);
		// The empty text is chosen by matching this fragment's own tag against the parent tag plus
		// DETAIL_TAG plus "_artist" or "_source"; any other tag keeps the layout's text.
		if (!TextUtils.isEmpty(getTag())) {
			if (getTag().equals(mParentTag + FragmentCtroller.DETAIL_TAG + "_artist"))
				mEmptyText.setText("暂无歌手分类");
			else if (getTag().equals(mParentTag + FragmentCtroller.DETAIL_TAG + "_source"))
				mEmptyText.setText("暂无歌曲来源分类");
		}
		// Only under the local root parent is the edit button shown and wired to onClick.
		if (mParentTag.equals(FragmentCtroller.LOCALROOT_TAG)) {
			mEditorView.setVisibility(View.VISIBLE);
			mEditorView.setOnClickListener(this);
		}
		mGridView = (GridView) v.findViewById(R.id.grid_view);

		mNumColumns = getResources().getInteger(R.integer.gridview_columns);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mGridView.setNumColumns(mNumColumns);// 横屏幕时设置GRIDVIEW显示列数
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGridView.setNumColumns(mNumColumns - 1);// 竖屏幕时设置GRIDVIEW显示列数
		}

		mGridAdapter = new BaseLocalGridAdapter(getActivity());
		// This is set before initViews so that its updateVisibleViews call applies the empty-page
		// state.
		mHasInited = true;
		initViews(v);
		LogMgr.log("LocalGridDetailFragment", "onCreateView");
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.log("local", "LocalGridDetailFragment " + getTag());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_MVDOWNLOAD, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Under the local root, a null item means "create a new list" and stops there. Under the
		// radio parent, a tap only toasts the title. Every other case, including a non-null root
		// item, goes to the parent, which must be a LocalBaseFragment for the cast.
		if (mParentTag.equals(FragmentCtroller.LOCALROOT_TAG)) {
			MusicList item = (MusicList) mGridAdapter.getItem(position);
			if (item == null) {
				MineUtility.createList(null);
				return;
			}
		} else if (mParentTag.equals(ListType.LIST_RADIO.getName())) {
			Toast.makeText(getActivity(),
					"播放电台：" + ((MusicList) mGridAdapter.getItem(position)).getTitle(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		((LocalBaseFragment) getParentFragment()).onDetailEvent((MusicList) mGridAdapter.getItem(position));
	}

	/**
	 * 设置列表显示内容
	 */
	public void setGridList(List<MusicList> list) {
		// The list is kept even when there is no adapter yet, and is applied later in initViews.
		mGridList = list;
		if (mGridAdapter != null) {
			mGridAdapter.setItems(mGridList);
			mGridAdapter.notifyDataSetChanged();
		}
		updateVisibleViews();

	}

}
