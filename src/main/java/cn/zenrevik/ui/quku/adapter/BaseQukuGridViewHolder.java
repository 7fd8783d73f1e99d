/*
 * Caches one grid cell's views for BaseQukuGridAdapter; mDownloadMV stays null except in cells
 * built for MV items.
 */
package cn.zenrevik.ui.quku.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BaseQukuGridViewHolder {
	public RelativeLayout mGridBg;
	public ImageView mImage;
	public TextView mListName;
	public TextView mListDetail;
	public ImageView mDownloadMV;
}
