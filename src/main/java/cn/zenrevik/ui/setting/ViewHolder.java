/*
 * Caches the views of one directory-list row, each found once by id. A null view gives a holder
 * whose view fields are all null; the selection radio starts invisible, and pos starts at -1.
 */
package cn.zenrevik.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

class ViewHolder {
	ImageView dirIcon;
	RadioButton isSeleted;
	TextView dirName;
	TextView backToParent;
	int pos=-1;
	static ViewHolder getHolder(View parant){
		ViewHolder holder=new ViewHolder();
		if (parant != null) {
			holder.dirIcon = (ImageView) parant.findViewById(R.id.dir_icon);
			holder.isSeleted = (RadioButton) parant.findViewById(R.id.isSelected);
			holder.isSeleted.setVisibility(View.INVISIBLE);
			holder.dirName = (TextView) parant.findViewById(R.id.dir_name);
			holder.backToParent = (TextView) parant.findViewById(R.id.tip);
		}
		return holder;
	}
}
