/*
 * Adapts a list of Strings to rows inflated from search_list_item, one text per row. Recycled rows
 * keep their TextView in a ViewHolder set as the view tag, so lookup runs once per inflated row.
 */
package cn.zenrevik.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;

import cn.zenrevik.kwmusichd.R;

public class SearchListAdapter extends BaseSingleTypeAdapter<String> {

	public SearchListAdapter(Context context) {
		super(context);
	}

	static class ViewHolder {
		TextView textView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row must be inflated. Otherwise the holder is read back
		// from the tag set here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.search_list_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.search_listitem_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = getItem(position);
		holder.textView.setText(text);
		return convertView;
	}

}
