/*
 * Holds the checkbox, icon, name and tip views of one scan-path row, looked up by id once, so rows
 * and the header can be rebound without searching again.
 */
package cn.zenrevik.ui.mine.scan;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

class ViewHolder {
    CheckBox isSeleted;
    ImageView dirIcon;
    TextView dirName;
    TextView backToParent;
    /**
     * -1 marks the header row; DirsAdapter.getView overwrites it with the real position for list
     * rows.
     */
    int pos = -1;

    static ViewHolder getHolder(View v) {
        ViewHolder holder = new ViewHolder();
        // A null view yields a holder whose view fields are all null.
        if (v != null) {
            holder.dirIcon = ((ImageView) v.findViewById(R.id.dir_icon));
            holder.isSeleted = ((CheckBox) v.findViewById(R.id.isSelected));
            holder.dirName = ((TextView) v.findViewById(R.id.dir_name));
            holder.backToParent = ((TextView) v.findViewById(R.id.tip));
        }
        return holder;
    }
}
