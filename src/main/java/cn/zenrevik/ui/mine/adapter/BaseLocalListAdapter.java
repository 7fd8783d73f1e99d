/*
 * Binds a MusicList to the rows of a ListView of local songs. Each row gets a check box, action
 * icons, a quality badge and playing or missing-file colouring, and the all-local-songs list also
 * gets alphabetical catalog headers. setMusicList must run first, because it loads the items and
 * fills titles with the first position of each letter, which getView and getCatalogPosition then
 * read. Action icons and the check box send clicks to the caller's listener, which finds the song
 * or position in each view's tag. The arrow and ring icons go to the inner listener, which expands
 * one row on phones through openIndex and needs setListView to have been called.
 */
package cn.zenrevik.ui.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.Music.LocalFileState;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.PinYinUtility;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.MineUtility;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseLocalListAdapter extends BaseSingleTypeAdapter {
	private String mParentTag = "";
	private MusicList mMusicList = null;
	private Context mContext = null;
	ListView listView;
	// catalog letter -> first position in the list, -1 if none
	private Map titles = new HashMap();
	/**
	 * True only when the tag passed in equals the all-local-songs list name; it turns on catalog
	 * headers in getView.
	 */
	private boolean isShowCatalog = false;

	/**
	 * Counts the rows inflated by getView; recycled rows are not counted, so it only grows.
	 */
	private int cacheNum = 0;

	/**
	 * Supplied by the caller; it receives clicks on the action icons and the check box.
	 */
	private View.OnClickListener mOnClickListener;

	public BaseLocalListAdapter(Context context,
			View.OnClickListener onClickListener, String tag) {
		super(context);
		this.mContext = context;
		this.mParentTag = tag;
		this.mOnClickListener = onClickListener;
		if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName())) {
			isShowCatalog = true;
		} else {
			isShowCatalog = false;
		}
	}

	/**
	 * Sets text colour in two passes: the highlight colour for the now-playing song, else white,
	 * and then grey for a missing file in a local or download list. Grey is applied last, so a
	 * playing song whose file is gone shows grey.
	 */
	private void setPlayingState(ViewHolder holder, int position,
			LocalFileState localFileState) {
		if (mMusicList != null
				&& MineUtility.isNowPlayingSong(mMusicList.getTitle(),
						(Music) getItem(position))) {
			holder.mMusicName.setTextColor(Color.parseColor("#46b4e6"));
			holder.mMusicArtist.setTextColor(Color.parseColor("#46b4e6"));
			holder.mMusicAblum.setTextColor(Color.parseColor("#46b4e6"));
		} else {
			holder.mMusicName.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.mMusicArtist.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.mMusicAblum.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		if (mMusicList != null && ListHelp.isLocalOrDownloadList(mMusicList)
				&& localFileState == Music.LocalFileState.NOT_EXIST) {
			holder.mMusicName.setTextColor(Color.parseColor("#a7a7a7"));
			holder.mMusicArtist.setTextColor(Color.parseColor("#a7a7a7"));
			holder.mMusicAblum.setTextColor(Color.parseColor("#a7a7a7"));
		}
	}

	/**
	 * An unknown key yields null, whose unboxing throws and is caught, so the result is -1, the
	 * same as for a letter that has no songs.
	 */
	public int getCatalogPosition(String catalog) {
		int ret = -1;
		try {
			ret = (Integer) titles.get(catalog);
		} catch (NullPointerException e) {
		}
		return ret;
	}

	/**
	 * Returns the items whose checked flag is set, in adapter order; the list is empty when none
	 * are set.
	 */
	public List getCheckedMusics() {
		List list = new ArrayList();
		for (int i = 0; i < getCount(); i++) {
			if (((Music) getItem(i)).checked) {
				list.add(getItem(i));
			}
		}
		return list;
	}

	/**
	 * Position of the expanded row on phones, or -1 when none is open; the arrow click handler
	 * toggles it and getView reads it.
	 */
	int openIndex = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A reused row keeps its ViewHolder in the tag, so the lookups and listener wiring below
		// run once per inflated view.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.local_list_item, null);
			cacheNum++;
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.arrow = (ImageView) view.findViewById(R.id.arrow);
			holder.divider = (ImageView) view.findViewById(R.id.divider2);
			holder.mViewGroup = (LinearLayout) view
					.findViewById(R.id.viewgroup);
			holder.extraLayout = (LinearLayout) view
					.findViewById(R.id.extraLayout);
			holder.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
			holder.mMusicName = (TextView) view.findViewById(R.id.music_name);
			holder.mMusicTag = (TextView) view.findViewById(R.id.music_tag);
			holder.mMusicArtist = (TextView) view
					.findViewById(R.id.music_artist);
			holder.mMusicAblum = (TextView) view.findViewById(R.id.music_ablum);

			holder.mMVIcon = (ImageView) view.findViewById(R.id.mv_icon);
			holder.mAddIcon = (ImageView) view.findViewById(R.id.add_icon);
			holder.mFavorIcon = (ImageView) view.findViewById(R.id.favor_icon);
			holder.mDownloadIcon = (ImageView) view
					.findViewById(R.id.download_icon);
			holder.mShareIcon = (ImageView) view.findViewById(R.id.share_icon);
			holder.mDeleteIcon = (ImageView) view
					.findViewById(R.id.delete_icon);
			holder.mCatalog = (TextView) view.findViewById(R.id.catalog);
			holder.mDivider = (ImageView) view.findViewById(R.id.divider);
			holder.mRing = (ImageView) view.findViewById(R.id.setting_as_ring);

			holder.mMVIcon.setOnClickListener(mOnClickListener);
			holder.mCheckBox.setOnClickListener(mOnClickListener);
			holder.mFavorIcon.setOnClickListener(mOnClickListener);
			holder.mAddIcon.setOnClickListener(mOnClickListener);
			holder.mDownloadIcon.setOnClickListener(mOnClickListener);
			holder.mDeleteIcon.setOnClickListener(mOnClickListener);
			holder.mShareIcon.setOnClickListener(mOnClickListener);
			holder.arrow.setOnClickListener(onClickListener);
			holder.mRing.setOnClickListener(onClickListener);
			view.setTag(holder);
		}
		// The ring and arrow carry positions, not songs, because the inner listener parses the tag
		// as an int index.
		holder.mRing.setTag(position);
		holder.arrow.setTag(position);
		// Tablets always show the extra icon row side by side and hide the expand arrow. Phones
		// stack the row vertically and show the extra row only at openIndex.
		if (DeviceUtils.isTablet) {
			holder.mViewGroup.setOrientation(LinearLayout.HORIZONTAL);
			holder.extraLayout.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);

		} else {
			holder.extraLayout.setGravity(Gravity.CENTER);
			holder.mViewGroup.setOrientation(LinearLayout.VERTICAL);
			if (openIndex == position) {
				holder.arrow
						.setImageResource(R.drawable.phone_room_gift_arrow_up);
				holder.arrow.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.extraLayout.setVisibility(View.VISIBLE);
			} else {
				holder.arrow
						.setImageResource(R.drawable.phone_room_gift_arrow_down);
				holder.arrow.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
				holder.extraLayout.setVisibility(View.GONE);

			}
		}

		Music music = (Music) getItem(position);
		if (music != null) {
			// Local, path, artist and finished-download lists offer set-as-ring instead of
			// download. Other lists show download only for songs not yet downloaded.
			if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName())
					|| mParentTag.equals(ListType.LIST_LOCAL_ARTIST.getName())
					|| mParentTag.equals(ListType.LIST_LOCAL_PATH.getName())
					|| mParentTag.equals(ListType.LIST_DOWNLOAD_FINISHED.getName())) {
				holder.mDownloadIcon.setVisibility(View.GONE);
				holder.mRing.setVisibility(View.VISIBLE);
			} else {
				holder.mRing.setVisibility(View.GONE);
				if (music.isDownloaded()) {
					holder.mDownloadIcon.setVisibility(View.GONE);
				} else {
					holder.mDownloadIcon.setVisibility(View.VISIBLE);
				}
			}

			if (music.hasMv && !music.isDownloaded()) {
				holder.mMVIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mMVIcon.setVisibility(View.GONE);
			}
			// Maps the download quality to a badge; any other quality hides the badge so a
			// recycled row does not keep an old label.
			if (music.downQuality.equals(Quality.Q_LOSSLESS)) {
				holder.mMusicTag.setText("无损");
				holder.mMusicTag.setVisibility(View.VISIBLE);
			} else if (music.downQuality.equals(Quality.Q_PERFECT)) {
				holder.mMusicTag.setText("SQ");
				holder.mMusicTag.setVisibility(View.VISIBLE);
			} else if (music.downQuality.equals(Quality.Q_HIGH)) {
				holder.mMusicTag.setText("HQ");
				holder.mMusicTag.setVisibility(View.VISIBLE);
			} else {
				holder.mMusicTag.setVisibility(View.GONE);
			}

			// The icons carry the Music itself for the external listener, while the check box
			// carries its position.
			holder.mFavorIcon.setTag(music);
			holder.mAddIcon.setTag(music);
			holder.mDownloadIcon.setTag(music);
			holder.mDeleteIcon.setTag(music);
			holder.mShareIcon.setTag(music);
			holder.mMVIcon.setTag(music);
			holder.mCheckBox.setTag(position);
			holder.mCheckBox.setChecked(music.checked);
			holder.mMusicName.setText(music.name);
			holder.mMusicArtist.setText(music.artist);
			holder.mMusicAblum.setText(music.album);
			setPlayingState(holder, position, music.localFileState);
			// A header shows when this row is the first of its letter in titles. For example, with
			// B mapped to 4, row 4 shows B and later B rows show a divider instead. Letters
			// outside A–Z map to '#'.
			if (isShowCatalog) {
				String catalogTemp;
				String catalogName = PinYinUtility.getSorkKey(music.name);

				LogMgr.e("ajh.list", "catalog: " + catalogName);
				if (!TextUtils.isEmpty(catalogName)) {
					catalogTemp = catalogName.charAt(0) + "";
					catalogTemp = catalogTemp.toUpperCase();
				} else {
					catalogTemp = "#";
				}
				if (!titles.containsKey(catalogTemp)) {
					catalogTemp = "#";
				}

				if ((Integer) titles.get(catalogTemp) == -1
						|| ((Integer) titles.get(catalogTemp)).intValue() == position) {
					holder.mCatalog.setVisibility(View.VISIBLE);
					holder.mCatalog.setText(catalogTemp);
					holder.mDivider.setVisibility(View.GONE);
				} else {
					holder.mCatalog.setVisibility(View.GONE);
					holder.mDivider.setVisibility(View.VISIBLE);
				}
			} else {
				holder.mCatalog.setVisibility(View.GONE);
				holder.mDivider.setVisibility(View.VISIBLE);
			}
			// The favourite state depends on whether the list manager finds the song in the list
			// with this name.
			boolean isFavor = ModMgr.getListMgr().indexOfMusic("我喜欢听", music) >= 0;
			if (isFavor) {
				holder.mFavorIcon
						.setImageResource(R.drawable.favor_button_drawable);
			} else {
				holder.mFavorIcon
						.setImageResource(R.drawable.nofavor_button_drawable);
			}
		}
		return view;
	}

	/**
	 * Scans the list's touchable views and returns the first one whose position resolves to the
	 * given position, or null if none does. The match can be a view inside the row rather than the
	 * row itself.
	 */
	protected View getViewByPosition(ListView listView, int position) {
		View ret = null;
		Iterator<View> iter = listView.getTouchables().iterator();
		while (iter.hasNext()) {
			View view = iter.next();
			if (listView.getPositionForView(view) == position) {
				ret = view;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns true for an empty list, because no unchecked item is found.
	 */
	public boolean isAllChecked() {
		for (int i = 0; i < getCount(); ++i) {
			if (!((Music) getItem(i)).checked) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears the flags without calling notifyDataSetChanged, so visible check boxes change only on
	 * the next redraw.
	 */
	public void resetMusicChecked() {
		for (int i = 0; i < getCount(); ++i) {
			((Music) getItem(i)).checked = false;
		}
	}

	public void setAllChecked(boolean isAllChecked) {
		for (int i = 0; i < getCount(); ++i) {
			((Music) getItem(i)).checked = isAllChecked;
		}
		notifyDataSetChanged();
	}

	/**
	 * Must be set before an arrow click expands a row, because the inner listener measures and
	 * scrolls this ListView.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * A null list keeps the old items but still notifies.
	 */
	public void setMusicList(MusicList musicList) {
		if (musicList != null) {
			mMusicList = musicList;
			// catalog keys 'A'..'Z' and '#'
			for (int i = 65; i <= 90; ++i) {
				titles.put(String.format("%c", i), -1);
			}
			titles.put(String.format("%c", 35), -1);
			setItems(mMusicList.toList());
			// Records the first index of each letter. A slot is written only while it is -1 or
			// already equals i, so later songs with the same letter leave it unchanged. For
			// example, names sorting as apple, bell, berry give A->0 and B->1. Any exception here,
			// such as charAt on an empty sort key, is swallowed and that song gets no entry.
			for (int i = 0; i < mMusicList.toList().size(); i++) {

				try {
					String catalog = PinYinUtility
							.getSorkKey(((Music) mMusicList.toList().get(i)).name);
					LogMgr.e("ajh.list", "catalog: " + catalog);
					catalog = (catalog.charAt(0) + "").toUpperCase();
					if (!titles.containsKey(catalog)) {
						catalog = "#";
					}

					if ((Integer) titles.get(catalog) == -1
							|| (Integer) titles.get(catalog) == i) {
						titles.put(catalog, i);
					}
				} catch (Exception ex) {
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Changes one flag without notifying; positions at or past getCount are ignored.
	 */
	public void updateItem(int position, boolean isChecked) {
		if (position < getCount()) {
			((Music) getItem(position)).checked = isChecked;
		}
	}

	/**
	 * Handles the arrow and ring icons, whose tags hold the row position; a tag that does not
	 * parse leaves index at -1.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			int index = -1;
			try {
				index = Integer.parseInt(v.getTag() + "");
			} catch (Exception e) {

			}
			switch (v.getId()) {
			// Clicking the open row's arrow collapses it; clicking any other arrow opens that row
			// and closes the previous one.
			case R.id.arrow:
				if (openIndex == index) {
					openIndex = -1;
				} else {
					openIndex = index;
				}
				notifyDataSetChanged();
				// If the expanded row would run past the bottom of the list, it is scrolled to sit
				// two row heights above the bottom. For example, with list height 1000, row height
				// 100 and row bottom 950, the sum 950+100 exceeds 1000, so the row is placed at
				// 800 from the top.
				if (openIndex != -1) {
					View selectView = getViewByPosition(listView, openIndex);
					if (selectView != null) {
						if (selectView.getBottom() + selectView.getHeight() > listView
								.getHeight()) {
							listView.setSelectionFromTop(openIndex,
									listView.getHeight()
											- (selectView.getHeight() * 2));
						}
					}
				}
				break;
			case R.id.setting_as_ring:
				DialogFragmentUtils.ShowRingtonDialog((Music) (getItem(index)));
				break;
			default:
				break;
			}
		}
	};

}
