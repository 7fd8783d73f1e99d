/*
 * Binds song items to quku_list_item rows showing name, artist, album, a quality tag and action
 * icons. The checkbox and action icons all forward to one listener supplied by the caller, which
 * tells rows apart by the tag set on each view. On tablets every row shows its actions inline. On
 * phones only the row at openIndex is expanded, and the row's arrow toggles it. Batch selection is
 * kept in each item's visible flag, which the checked-related methods read and write.
 */
package cn.zenrevik.ui.quku.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseQukuListAdapter extends BaseSingleTypeAdapter {
	private Context mContext = null;
	/**
	 * Caller-supplied handler for the checkbox and the MV, add, favor, download and share icons.
	 */
	private View.OnClickListener mOnClickListener;
	/**
	 * Arrow handler: reads the row position from the arrow's tag and makes that row the single
	 * expanded one, or collapses it if it was already open.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int mIndex = -1;
			try {
				// A missing or non-numeric tag leaves mIndex at -1, which then collapses whatever
				// row was open.
				mIndex = Integer.parseInt(v.getTag() + "");
			} catch (Exception e) {

			}
			if (openIndex == mIndex) {
				openIndex = -1;
			} else {
				openIndex = mIndex;
			}
			// Rebinding first shows the opened row's extra layout, so it is laid out before the
			// row is measured for scrolling.
			notifyDataSetChanged();
			if (openIndex != -1) {
				// Needs setListView to have been called; the lookup returns null when the row is
				// not on screen, and then no scroll happens.
				View itemView = getViewByPosition(listView, openIndex);
				if (itemView == null) {
					return;
				}
				// scroll so the expanded row is fully visible
				if (itemView.getBottom() + itemView.getHeight() > listView.getHeight()) {
					listView.setSelectionFromTop(openIndex, listView.getHeight() - itemView.getHeight() * 2);
				}
			}
		}

	};
	/**
	 * Position of the expanded row on phones, or -1 when none is open.
	 */
	int openIndex = -1;
	/**
	 * Used only to find and scroll to the expanded row; set through setListView.
	 */
	ListView listView;

	public BaseQukuListAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.mContext = context;
		this.mOnClickListener = listener;
	}

	public void addMusicList(List list) {
		addItems(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the items whose visible flag is set, in list order.
	 */
	public List getCheckedMusics() {
		List items = new ArrayList();
		for (int i = 0; i < getCount(); i++) {
			if (((BaseQukuItem) getItem(i)).visible)
				items.add(getItem(i));
		}
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseQukuListViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new BaseQukuListViewHolder();
			convertView = View.inflate(mContext, R.layout.quku_list_item, null);
			viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			viewHolder.divider = (ImageView) convertView.findViewById(R.id.divider);
			viewHolder.mViewGroup = (LinearLayout) convertView.findViewById(R.id.list_item);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.mMusicName = (TextView) convertView.findViewById(R.id.music_name);
			viewHolder.mMusicTag = (TextView) convertView.findViewById(R.id.music_tag);
			viewHolder.mMusicArtist = (TextView) convertView.findViewById(R.id.music_artist);
			viewHolder.mMusicAblum = (TextView) convertView.findViewById(R.id.music_ablum);
			viewHolder.mMVIcon = (ImageView) convertView.findViewById(R.id.mv_icon);
			viewHolder.mAddIcon = (ImageView) convertView.findViewById(R.id.add_icon);
			viewHolder.mFavorIcon = (ImageView) convertView.findViewById(R.id.favor_icon);
			viewHolder.mDownloadIcon = (ImageView) convertView.findViewById(R.id.download_icon);
			viewHolder.mShareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
			viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.extraLayout);
			viewHolder.mMVIcon.setOnClickListener(this.mOnClickListener);
			viewHolder.mCheckBox.setOnClickListener(this.mOnClickListener);
			viewHolder.mFavorIcon.setOnClickListener(this.mOnClickListener);
			viewHolder.mAddIcon.setOnClickListener(this.mOnClickListener);
			viewHolder.mDownloadIcon.setOnClickListener(this.mOnClickListener);
			viewHolder.mShareIcon.setOnClickListener(this.mOnClickListener);
			viewHolder.arrow.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BaseQukuListViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled arrow may now belong to a different position.
		viewHolder.arrow.setTag(position);
		// Tablets never show the arrow, so openIndex has no effect on them.
		if (DeviceUtils.isTablet) {
			viewHolder.mViewGroup.setOrientation(LinearLayout.HORIZONTAL);
			viewHolder.extraLayout.setVisibility(View.VISIBLE);
			viewHolder.arrow.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.extraLayout.setGravity(Gravity.CENTER);
			viewHolder.mViewGroup.setOrientation(LinearLayout.VERTICAL);
			if (openIndex == position) {
				viewHolder.arrow.setImageResource(R.drawable.phone_room_gift_arrow_up);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.extraLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.arrow.setImageResource(R.drawable.phone_room_gift_arrow_down);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.extraLayout.setVisibility(View.GONE);
			}
		}

		BaseQukuItem item = (BaseQukuItem) getItem(position);
		// Rows whose item is not a MusicInfo keep whatever text and icons the recycled view last
		// showed.
		if (item != null && item instanceof MusicInfo) {
			Music music = ((MusicInfo) item).getMusic();
			if (music.hasMv && !music.isMvDisabled()) {
				viewHolder.mMVIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mMVIcon.setVisibility(View.GONE);
			}
			// Lossless takes precedence over HQ; with neither, the tag is hidden.
			if (music.hasLossless()) {
				viewHolder.mMusicTag.setText("无损");
				viewHolder.mMusicTag.setVisibility(View.VISIBLE);
			} else if (music.hasHighQuality()) {
				viewHolder.mMusicTag.setText("HQ");
				viewHolder.mMusicTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mMusicTag.setVisibility(View.GONE);
			}
			// The action icons carry the Music so the shared listener knows which song was hit;
			// the checkbox carries the position instead.
			viewHolder.mFavorIcon.setTag(music);
			viewHolder.mAddIcon.setTag(music);
			viewHolder.mDownloadIcon.setTag(music);
			viewHolder.mShareIcon.setTag(music);
			viewHolder.mMVIcon.setTag(music);
			viewHolder.mCheckBox.setTag(position);
			// The checkbox shows music.checked, which is separate from the item's visible flag
			// that the batch-selection methods use.
			viewHolder.mCheckBox.setChecked(music.checked);
			viewHolder.mMusicName.setText(music.name);
			viewHolder.mMusicArtist.setText(music.artist);
			viewHolder.mMusicAblum.setText(music.album);
		}
		return convertView;

	}

	/**
	 * Scans the list's touchable views and returns the first whose enclosing row is at position.
	 * The result may be a child such as a button rather than the row itself, and it is null if no
	 * visible row matches.
	 */
	protected View getViewByPosition(ListView listview, int position) {
		View targetView = null;
		List<View> viewList = listview.getTouchables();
		Iterator<View> it = viewList.iterator();
		View temp = null;
		while (it.hasNext()) {
			temp = it.next();
			int index = listview.getPositionForView(temp);
			if (index == position) {
				targetView = temp;
				break;
			}
		}
		return targetView;
	}

	/**
	 * True when every item's visible flag is set, and also true for an empty list.
	 */
	public boolean isAllChecked() {
		boolean ret = true;
		for (int i = 0; i < getCount(); i++) {
			if (!((BaseQukuItem) getItem(i)).visible) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Marks every item as selected, as setAllChecked(true) does, and refreshes.
	 */
	public void resetMusicChecked() {
		for (int i = 0; i < getCount(); i++) {
			((BaseQukuItem) getItem(i)).visible = true;
		}
		notifyDataSetChanged();
	}

	public void setAllChecked(boolean flag) {
		for (int i = 0; i < getCount(); i++) {
			((BaseQukuItem) getItem(i)).visible = flag;
		}
		notifyDataSetChanged();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setMusicList(List list) {
		setItems(list);
		notifyDataSetChanged();
	}

	/**
	 * Positions at or past the end are ignored; nothing is redrawn here, so callers refresh if the
	 * row must update.
	 */
	public void updateItem(int position, boolean isCheck) {
		if (position < getCount()) {
			((BaseQukuItem) getItem(position)).visible = isCheck;
		}
	}

}
