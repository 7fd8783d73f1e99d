/*
 * Caches the grid cell views that KuwoSectionAdapter binds for each section.
 */
package cn.zenrevik.ui.quku.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class KuwoSectionViewHolder {
	public RelativeLayout mGridBg;
	public ImageView mImage;
	public TextView mListName;
	public TextView mListDetail;
}
