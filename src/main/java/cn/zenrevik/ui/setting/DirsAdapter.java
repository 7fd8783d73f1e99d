/*
 * Supplies the rows of a list of Files for the download-path picker and keeps a separate selection
 * list of those same File objects. Selection is matched with contains/equals, so each file is
 * added once. update swaps the data and clears the selection. Row and checkbox clicks all go to
 * the single listener passed in, which reads the tags set in getView.
 */
package cn.zenrevik.ui.setting;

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

	private List mFiles = new ArrayList();
	/**
	 * Holds File objects taken from mFiles; the checkbox state in getView is derived from this
	 * list.
	 */
	private List mSelectedFile = new ArrayList();
	private Context mContext;
	private View.OnClickListener listener;
	private boolean isUserNewStrategy;
	private Map nameMaps;

	public DirsAdapter(List files, Context context,
			View.OnClickListener listener, boolean isUserNewStrategy,
			Map nameMaps) {
		mFiles = files;
		this.isUserNewStrategy = isUserNewStrategy;
		this.nameMaps = nameMaps;
		mContext = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		if (mFiles != null && mFiles.size() > position)
			return mFiles.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_download_path, null);
		}
		// Reuses the holder stored on a recycled view and creates one only for a freshly inflated
		// view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = ViewHolder.getHolder(convertView);
		}
		convertView.setTag(holder);
		File file = (File) mFiles.get(position);
		if(file.isFile()){
			holder.dirIcon.setImageResource(R.drawable.scan_music);
		}else{
			holder.dirIcon.setImageResource(R.drawable.dir_icon_selector);
		}
		// A mapped name such as the storage label is shown only under the new strategy and when it
		// is non-empty; otherwise the file's own name is used.
		String name = (String) nameMaps.get(file);
		if (isUserNewStrategy && !"".equals(name) && name != null) {
			holder.dirName.setText(name);
		} else {
			holder.dirName.setText(file.getName());
		}
		holder.isSeleted.setChecked(mSelectedFile.contains(file));
		holder.isSeleted.setOnClickListener(listener);
		// The position is stored on both the checkbox tag and holder.pos so the shared listener
		// can tell which row was clicked.
		holder.isSeleted.setTag(position);
		holder.pos = position;
		convertView.setOnClickListener(listener);
		return convertView;
	}

	public List getmSelectedFiles() {
		return mSelectedFile;
	}

	public boolean isAllSelected() {
		// Compares sizes only; an empty file list gives false, so "all selected" never holds for
		// nothing.
		return mFiles.size() == mSelectedFile.size() && mSelectedFile.size() != 0;
	}

	public boolean isAllUnSelected() {
		return mSelectedFile.size() == 0;
	}

	public void select(int position) {
		if (mFiles.size() <= position)
			return;
		File file = (File) mFiles.get(position);
		if (!mSelectedFile.contains(file)) {
			mSelectedFile.add(file);
		}
		notifyDataSetChanged();
	}

	public void selectAll() {
		mSelectedFile.clear();
		mSelectedFile.addAll(mFiles);
		notifyDataSetChanged();
	}

	public void unSelect(int position) {
		// Out-of-range positions are ignored, but a negative position is not checked here.
		if (mFiles.size() <= position)
			return;
		File file = (File) mFiles.get(position);
		if (mSelectedFile.contains(file)) {
			mSelectedFile.remove(file);
		}
		notifyDataSetChanged();
	}

	public void unSelectAll() {
		mSelectedFile.clear();
		notifyDataSetChanged();
	}

	public void update(List files) {
		// Replacing the list drops every selection, because the selected Files may not exist in
		// the new directory.
		mFiles = files;
		mSelectedFile.clear();
		notifyDataSetChanged();
	}

}
