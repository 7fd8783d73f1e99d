/*
 * Supplies a fixed grid of ten local sections, built once in the constructor in display order.
 * Each section is drawn with the shared quku_grid_item layout, showing a local icon resource and a
 * name. Cells are recycled through a holder kept in the view tag. The detail line is hidden when a
 * cell is inflated and is never filled.
 */
package cn.zenrevik.ui.quku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.mod.quku.LocalItem;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KuwoSectionAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Filled only in the constructor, so its count and order stay fixed afterward.
	 */
	private List items = new ArrayList();

	public KuwoSectionAdapter(Context context) {
		this.mContext = context;
		items.addAll(Arrays.asList(LocalItem.PATTERN_CONTENT, LocalItem.KUWO, LocalItem.DJ, LocalItem.CARTOON, LocalItem.CHILDREN_SONG, LocalItem.ANCIENT,
				LocalItem.BUDDHISM_MUSIC, LocalItem.ENGLISH, LocalItem.FILM, LocalItem.SOFT_MUSIC));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LocalItem getItem(int position) {
		return (LocalItem) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the section itself rather than from its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocalItem item = getItem(position);
		KuwoSectionViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new KuwoSectionViewHolder();
			// Reuses the grid cell layout; mGridBg is looked up but keeps its layout size.
			convertView = View.inflate(mContext, R.layout.quku_grid_item, null);
			viewHolder.mGridBg = (RelativeLayout) convertView.findViewById(R.id.grid_bg);
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.grid_image);
			viewHolder.mListName = (TextView) convertView.findViewById(R.id.list_name);
			viewHolder.mListDetail = (TextView) convertView.findViewById(R.id.list_detail);
			viewHolder.mListDetail.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (KuwoSectionViewHolder) convertView.getTag();
		}
		if (item != null) {
			viewHolder.mImage.setImageResource(item.getIconRes());
			viewHolder.mListName.setText(item.getName());
		}
		return convertView;
	}

}
