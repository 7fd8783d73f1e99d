/*
 * Builds entries for a master list that BaseViewGroupAdapter places into a supplied ViewGroup, one
 * quku_root_master_list_item per item. Each getView call inflates a new view, and none is reused.
 * On a selection change the base class handles it first, and then the entry's background is
 * swapped between two selectors.
 */
package cn.zenrevik.ui.quku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.image.SimpleImageLoader;
import cn.zenrevik.ui.widget.BaseViewGroupAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class QukuRootMasterAdapter extends BaseViewGroupAdapter {

	public QukuRootMasterAdapter(ViewGroup layout, Context context) {
		super(layout, context);
	}

	public QukuRootMasterAdapter(ViewGroup layout, Context context, List items) {
		super(layout, context, items);
	}

	@Override
	public View getView(Context context, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.quku_root_master_list_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.quku_root_master_item_icon);
		TextView title = (TextView) view.findViewById(R.id.quku_root_master_item_title);
		BaseQukuItemList item = (BaseQukuItemList)get(position);
		// Unselected items load their remote image; a selected item instead shows the drawable
		// resource whose id is stored in its position field.
		if (!item.isSelected()) {
			SimpleImageLoader.getInstance(context).display(item.getImageUrl(), icon);
		} else {
			icon.setImageResource(item.getPosition());
		}
		title.setText(item.getName());
		return view;
	}

	@Override
	protected void onItemSelected(View view, int position) {
		super.onItemSelected(view, position);
		view.setBackgroundResource(R.drawable.quku_root_master_item_selected_selector);
	}

	@Override
	protected void onItemUnSelected(View view, int position) {
		super.onItemUnSelected(view, position);
		view.setBackgroundResource(R.drawable.quku_root_master_item_selector);
	}

}
