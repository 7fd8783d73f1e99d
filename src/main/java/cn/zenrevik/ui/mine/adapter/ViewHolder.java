/*
 * Holds the views of one local_list_item row, so getView looks them up once per inflated view and
 * then reuses them through the view's tag.
 */
package cn.zenrevik.ui.mine.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	public LinearLayout mViewGroup;
	public CheckBox mCheckBox;
	public TextView mMusicName;
	public TextView mMusicArtist;
	public TextView mMusicAblum;
	public TextView mMusicTag;
	public ImageView mMVIcon;
	public ImageView mFavorIcon;
	public ImageView mAddIcon;
	public ImageView mDownloadIcon;
	public ImageView mShareIcon;
	public ImageView mDeleteIcon;
	public TextView mCatalog;
	public ImageView mDivider;
	public ImageView mRing;
	public LinearLayout extraLayout;
	public ImageView arrow;
	public ImageView divider;
}
