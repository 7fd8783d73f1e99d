/*
 * Feeds a ListView with the File entries of one directory level and keeps a second list of the
 * Files the user has ticked. getView binds each row through a ViewHolder. It stores the row
 * position in the holder and puts an Integer position tag on the checkbox, so the shared click
 * listener can tell a row tap from a checkbox tap. The select and unSelect methods change only the
 * selection list and then redraw. update swaps in a new level and clears the selection, so ticks
 * never carry over between directories.
 */
package cn.zenrevik.ui.mine.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DirsAdapter extends BaseAdapter {
    /**
     * Holds the same File objects as mFiles; contains and remove match them with File.equals,
     * which compares paths.
     */
    private List mFiles = new ArrayList();
    private List mSelectedFile = new ArrayList();
    private Context mContext;
    private View.OnClickListener listener;
    private boolean isUserNewStrategy;
    private Map nameMaps;

    public DirsAdapter(List files, Context context, View.OnClickListener listener, boolean isUserNewStrategy, Map nameMaps) {
        this.mFiles = files;
        this.isUserNewStrategy = isUserNewStrategy;
        this.nameMaps = nameMaps;
        this.mContext = context;
        this.listener = listener;
    }

    public int getCount() {
        return this.mFiles.size();
    }

    public Object getItem(int position) {
        return this.mFiles.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_select_scan_path, null);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = ViewHolder.getHolder(convertView);
        }
        convertView.setTag(holder);

        File file = (File) this.mFiles.get(pos);

        if (file.isFile()) {
            holder.dirIcon.setImageResource(R.drawable.scan_music);
        } else {
            holder.dirIcon.setImageResource(R.drawable.dir_icon_selector);
        }

        // A mapped display name is used only when isUserNewStrategy is set and the name is
        // non-null and non-empty; any other case falls back to the plain file name.
        String name = (String) this.nameMaps.get(file);
        if (this.isUserNewStrategy && !"".equals(name) && name != null) {
            holder.dirName.setText(name);
        } else {
            holder.dirName.setText(file.getName());
        }
        holder.isSeleted.setChecked(this.mSelectedFile.contains(file));
        holder.isSeleted.setOnClickListener(this.listener);
        holder.isSeleted.setTag(Integer.valueOf(pos));

        // pos is rewritten on every bind because a recycled row view may now stand for a different
        // position.
        holder.pos = pos;
        convertView.setOnClickListener(this.listener);
        return convertView;
    }

    public List getmSelectedFiles() {
        return this.mSelectedFile;
    }

    public boolean isAllSelected() {
        // An empty list never counts as fully selected: with 0 files and 0 ticks this returns
        // false, so the header box is not ticked.
        return this.mFiles.size() == this.mSelectedFile.size() && this.mSelectedFile.size() != 0;
    }

    public boolean isAllUnSelected() {
        return this.mSelectedFile.size() == 0;
    }

    public void select(int pos) {
        // Positions at or past the end of the list are ignored without a redraw.
        if (this.mFiles.size() > pos) {
            File file = (File) this.mFiles.get(pos);
            if (!this.mSelectedFile.contains(file)) {
                this.mSelectedFile.add(file);
            }
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        this.mSelectedFile.clear();
        this.mSelectedFile.addAll(this.mFiles);
        notifyDataSetChanged();
    }

    public void unSelect(int pos) {
        if (this.mFiles.size() > pos) {
            File file = (File) this.mFiles.get(pos);
            if (this.mSelectedFile.contains(file)) {
                this.mSelectedFile.remove(file);
            }
            notifyDataSetChanged();
        }
    }

    public void unSelectAll() {
        this.mSelectedFile.clear();
        notifyDataSetChanged();
    }

    public void update(List files) {
        this.mFiles = files;
        // Each new level starts with no ticks, and SelectScanPathItem.showFiles unticks the header
        // to match.
        this.mSelectedFile.clear();
        notifyDataSetChanged();
    }
}
