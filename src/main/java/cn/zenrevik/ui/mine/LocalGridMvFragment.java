/*
 * Shows the downloaded MVs from the MV download manager in a grid. In edit mode a tap asks to
 * delete the MV. Otherwise a tap plays it if the file or a cache exists, or offers to re-download
 * or delete it. updateList reloads the list when the view is created, on every resume, and
 * whenever the download manager reports a list change, through an observer registered between
 * onAttach and onDetach. After each updateList, the fragment's list and the adapter's list are the
 * same object, and onItemClick relies on this to map grid positions to MVs. Columns follow
 * R.integer.mv_columns in landscape and one fewer in portrait.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils.SimpleDialogListener;

import cn.zenrevik.kwmusichd.R;

public class LocalGridMvFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IMVDownloadMgrObserver {

	private GridView gridView;
	MVAdapter adapter = null;
	private TextView textEdit;
	private View emptyListView;
	private ImageView mEmptyImage;
	/**
	 * Replaced on each updateList; onItemClick indexes into it using the grid position.
	 */
	private MusicList list;
	int mNumColumns = 3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_MVDOWNLOAD, this);
	}

	@Override
	public void IDownloadObserver_OnStateChanged(DownloadTask task) {
	}

	@Override
	public void IDownloadObserver_OnProgressChanged(DownloadTask task) {

	}

	@Override
	public void IDownloadObserver_OnListChanged(int listId) {
		updateList();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_MVDOWNLOAD, this);
	}

	/**
	 * Binds each Music entry to a tile with thumbnail, quality badge, name, artist and a delete
	 * icon that is visible only in edit mode.
	 */
	static class MVAdapter extends BaseAdapter {
		private boolean isEditMode = false;
		private Context mContext;
		private MusicList list;

		public MVAdapter(LocalGridMvFragment gridMvFragment, Context mContext) {
			super();
			this.fragment = gridMvFragment;
			this.mContext = mContext;
		}

		/**
		 * Removes the downloaded file through the manager and redraws; this adapter's list itself
		 * is replaced only when updateList calls setList.
		 */
		public void deleteSelectedItem(Music m) {
			if (m != null) {
				ModMgr.getMVDownloadMgr().deleteDownloadedMV(m, m.mvFormat);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// A list that has not been set yet gives zero items, so getItem and getItemId are only
			// asked for positions in a set list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.get(position).rid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled. A holder is created once per inflated view and stored as its
			// tag, so the findViewById lookups happen only once.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.mv_grid_item,
						null);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(this);
				holder.mGridBg = (RelativeLayout) convertView
						.findViewById(R.id.grid_bg);
				holder.mvImage = (ImageView) convertView
						.findViewById(R.id.mv_image);
				holder.artist = (TextView) convertView
						.findViewById(R.id.list_detail);
				holder.name = (TextView) convertView
						.findViewById(R.id.list_name);
				holder.quality = (ImageView) convertView
						.findViewById(R.id.mv_quality);
				holder.mv_delete = (ImageView) convertView
						.findViewById(R.id.mv_delete);

				ViewGroup.LayoutParams lp = holder.mGridBg.getLayoutParams();
				if (lp != null) {
					// The tile width is derived from the layout height at a 16:10 ratio with
					// integer division: a height of 100 gives 160, and 75 gives 1200 / 10 = 120.
					lp.width = lp.height * 16 / 10;
					lp.height = lp.height;
					holder.mGridBg.setLayoutParams(lp);
				}
				convertView.setTag(holder);
			}
			Music m = list.get(position);
			try {
				// When the loader returns no bitmap yet, the default MV picture is shown; if it
				// throws, the exception is swallowed and the recycled view keeps whatever image it
				// had.
				Bitmap bitmap = AsyncImageLoader.getInstance().loadImage(
						m.imageUrl,
						CacheCategoryNames.CATEGORY_MVPIC_TYPE,
						holder.mvImage, false);
				if (bitmap == null) {
					holder.mvImage.setImageResource(R.drawable.mv_defualt);
				}
			} catch (Exception e) {
			}
			// The badge is shown on every tile, as HQ for high-quality MVs and SQ otherwise.
			holder.quality.setVisibility(View.VISIBLE);
			if (m.isHighQuality()) {
				holder.quality.setImageResource(R.drawable.mv_hq);
			} else {
				holder.quality.setImageResource(R.drawable.mv_sq);
			}
			holder.name.setText(m.name);
			holder.artist.setText(m.artist);
			// INVISIBLE rather than GONE keeps the delete icon's space, so tiles do not shift when
			// edit mode is toggled.
			if (isEditMode) {
				holder.mv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.mv_delete.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public Context getmContext() {
			return mContext;
		}

		public boolean isEditMode() {
			return isEditMode;
		}

		/**
		 * Redraws immediately so every visible tile shows or hides its delete icon.
		 */
		public void setEditMode(boolean isEditMode) {
			this.isEditMode = isEditMode;
			notifyDataSetChanged();
		}

		public void setList(MusicList list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		final LocalGridMvFragment fragment;

		static class ViewHolder {
			final MVAdapter adapter;
			TextView name;
			TextView artist;
			RelativeLayout mGridBg;
			ImageView mvImage;
			ImageView quality;
			ImageView mv_delete;

			ViewHolder(MVAdapter adapter) {
				super();
				this.adapter = adapter;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (gridView != null) {
				gridView.setNumColumns(mNumColumns);// 横屏幕时设置GRIDVIEW显示列数
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (gridView != null) {
				gridView.setNumColumns(mNumColumns - 1);// 竖屏幕时设置GRIDVIEW显示列数
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.mv_grid_fragment, null);
		gridView = ((GridView) contentView.findViewById(R.id.mv_grid));
		// This value replaces the default of 3 before any columns are set.
		mNumColumns = getResources().getInteger(
				R.integer.mv_columns);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(mNumColumns);// 横屏幕时设置GRIDVIEW显示列数
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(mNumColumns - 1);// 竖屏幕时设置GRIDVIEW显示列数
		}

		textEdit = (TextView) contentView.findViewById(R.id.mv_edit);
		emptyListView = contentView.findViewById(R.id.list_empty);
		mEmptyImage = (ImageView) contentView.findViewById(R.id.empty_image);
		textEdit.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		// The list is loaded before setAdapter, so the grid has data on its first layout.
		adapter = new MVAdapter(this, getActivity());
		updateList();
		gridView.setAdapter(adapter);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This uses the fragment's list, which matches the adapter's because updateList sets both.
		final Music music = list.get(position);
		if (adapter.isEditMode()) {
			DialogFragmentUtils.showSimpleDialog("您确定要删除选中的MV?", "删除",
					new SimpleDialogListener() {
						@Override
						public void onOKClick() {
							adapter.deleteSelectedItem(music);
						}
					});
		} else {
			// If the file is missing, the download manager's cache is checked. Only when both are
			// absent does the dialog offer to re-download (reset the size, drop the old entry,
			// then start a new download in the same format) or to delete the entry.
			boolean isExist = ModMgr.getMVDownloadMgr().isMusicFileExist(music);
			boolean isNetProxy = false;
			if (!isExist) {
				isNetProxy = ModMgr.getMVDownloadMgr()
						.isMvCached(music);
			}
			if (!isExist && !isNetProxy) {
				DialogFragmentUtils.showSimpleDialog("提示", "本地文件已被删除，是否重新下载？",
						"重新下载", "删除", new SimpleDialogListener() {
							@Override
							public void onOKClick() {
								music.downSize = 0;
								ModMgr.getMVDownloadMgr()
										.deleteDownloadedMV(music, music.mvFormat);
								ModMgr.getMVDownloadMgr().startDownload(music,
										music.mvFormat, 1, null);
							}
						}, new SimpleDialogListener() {
							@Override
							public void onOKClick() {
								ModMgr.getMVDownloadMgr()
										.deleteDownloadedMV(music, music.mvFormat);
							}
						});

			} else {
				// Passes the whole downloaded list along with the tapped MV, or null if there is
				// no list.
				JumperUtils.jumpToMVFragmentFromDownloadedList(music,
						list != null ? list.toList() : null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mv_edit:
			// The label shows the action the next tap performs: "完成" while editing, "编辑"
			// otherwise.
			if (adapter.isEditMode()) {
				textEdit.setText("编辑");
				adapter.setEditMode(false);
			} else {
				textEdit.setText("完成");
				adapter.setEditMode(true);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		// The list is reloaded before super.onResume, so files changed while the page was away
		// show up.
		updateList();
		super.onResume();
	}

	/**
	 * Precondition: the manager must return a non-null list once the view exists, because its size
	 * is read to choose between the empty view and the grid.
	 */
	public void updateList() {
		list = ModMgr.getMVDownloadMgr().getDownloadMusicList();
		if (adapter != null) {
			adapter.setList(list);
		}
		// emptyListView is null until onCreateView, so an early observer call only stores the
		// list; an empty list also hides the edit button.
		if (emptyListView != null) {
			if (list.size() <= 0) {
				try {
					mEmptyImage.setImageResource(R.drawable.emptymusic);
				} catch (OutOfMemoryError e) {
				}
				emptyListView.setVisibility(View.VISIBLE);
				if (textEdit != null) {
					textEdit.setVisibility(View.GONE);
				}
			} else {
				// Clearing the image stops the hidden empty view from keeping its drawable.
				mEmptyImage.setImageResource(0);
				emptyListView.setVisibility(View.GONE);
				if (textEdit != null) {
					textEdit.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
