/*
 * Binds quku items to grid cells inflated from quku_grid_item, keeping each cell's view references
 * in a holder stored in the view tag. Callers replace or append the backing list with setGridList
 * or addGridList, and both refresh the grid. Callers call release to shut down the image loader
 * once the grid is gone. Cells built for items of type mv are widened and get a download button
 * that opens the MV quality dialog.
 */
package cn.zenrevik.ui.quku.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.image.ListImageLoader;
import cn.zenrevik.mod.quku.QukuUtils;
import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.quku.QukuGridType;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class BaseQukuGridAdapter extends BaseSingleTypeAdapter {

	private FragmentActivity mContext;
	private ListImageLoader listImageLoader;
	/**
	 * Decides how QukuUtils builds each cell's subtitle; the constructor always overwrites this
	 * default with the given type.
	 */
	private QukuGridType mGridType = QukuGridType.DEFAULT_GRID;

	public BaseQukuGridAdapter(FragmentActivity context, QukuGridType gridType) {
		super(context);
		this.listImageLoader = new ListImageLoader(context);
		this.mContext = context;
		this.mGridType = gridType;
	}

	public void addGridList(List list) {
		addItems(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseQukuItem item = (BaseQukuItem) getItem(position);
		BaseQukuGridViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new BaseQukuGridViewHolder();
			convertView = View.inflate(mContext, R.layout.quku_grid_item, null);
			viewHolder.mGridBg = (RelativeLayout) convertView.findViewById(R.id.grid_bg);
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.grid_image);
			viewHolder.mListName = (TextView) convertView.findViewById(R.id.list_name);
			viewHolder.mListDetail = (TextView) convertView.findViewById(R.id.list_detail);
			// The MV shape is decided only when a cell is first inflated, from the item at that
			// position; a recycled cell keeps the width and button it was built with.
			if("mv".equalsIgnoreCase(item.getType())){
				// MV covers use a wider 16:10 frame
				ViewGroup.LayoutParams layoutParams = viewHolder.mGridBg.getLayoutParams();
				if(layoutParams != null){
					// Width follows height with integer math, so a 100 px tall frame becomes 100 *
					// 16 / 10 = 160 px wide.
					layoutParams.width = layoutParams.height * 16 / 10;
					layoutParams.height = layoutParams.height;
					viewHolder.mGridBg.setLayoutParams(layoutParams);
				}
				viewHolder.mDownloadMV = (ImageView) convertView.findViewById(R.id.quku_mv_download);
				// If decoding the selector runs out of memory, the error is swallowed and the
				// button is still made visible.
				try {
					viewHolder.mDownloadMV.setImageResource(R.drawable.btn_mvdownload_selector);
				} catch (OutOfMemoryError e) {
				}
				viewHolder.mDownloadMV.setVisibility(View.VISIBLE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BaseQukuGridViewHolder) convertView.getTag();
		}
		if (item != null) {
			viewHolder.mListName.setText(item.getName());
			String textName = QukuUtils.getItemSubtitle(item, mGridType);
			viewHolder.mListDetail.setText(textName);
			this.listImageLoader.display(item.getImageUrl(), viewHolder.mImage);
			// Only cells built for MV items have this button; the listener captures this
			// position's item and opens the dialog only when it is an MvInfo.
			if(viewHolder.mDownloadMV != null){
				viewHolder.mDownloadMV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item instanceof MvInfo){
							DialogFragmentUtils.showMVQualityDialog(((MvInfo) item).getMusic());
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Stops the loader that this adapter created in its constructor; call it once the grid no
	 * longer needs images.
	 */
	public void release() {
		if(listImageLoader != null){
			listImageLoader.shutdown();
		}
	}

	public void setGridList(List list) {
		setItems(list);
		notifyDataSetChanged();
	}



}
