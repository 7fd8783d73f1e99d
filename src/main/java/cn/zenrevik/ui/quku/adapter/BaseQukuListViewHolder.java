/*
 * Caches one quku_list_item row's views; extraLayout, arrow and divider are the parts
 * BaseQukuListAdapter shows or hides to expand a row on phones.
 */
package cn.zenrevik.ui.quku.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class BaseQukuListViewHolder {
	public ImageView divider;
	public ImageView arrow;
	public LinearLayout mViewGroup;
	public CheckBox mCheckBox;
	public TextView mMusicName;
	public TextView mMusicTag;
	public TextView mMusicArtist;
	public TextView mMusicAblum;
	public ImageView mMVIcon;
	public ImageView mAddIcon;
	public ImageView mFavorIcon;
	public ImageView mDownloadIcon;
	public ImageView mShareIcon;
	public LinearLayout extraLayout;
}
