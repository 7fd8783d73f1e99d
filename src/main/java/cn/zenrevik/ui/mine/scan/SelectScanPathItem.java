/*
 * Dialog page for browsing directories and ticking the ones to scan. A header row above the list
 * works both as a back-to-parent row and as a select-all checkbox, and one click listener handles
 * the header, the rows and the checkboxes. The top level is either the storage mount points
 * (internal, external, USB) with display names, or the list getDirsExHidden returns for the scan
 * root. Every move to another directory goes through DirsAdapter.update and showFiles, which clear
 * the ticks and reset the header. getSelectedDirs hands the current level's ticks to
 * ScanDialogFragment.
 */
package cn.zenrevik.ui.mine.scan;

import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.SDCardInfo;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectScanPathItem extends FragmentItem {

	private ListView dirListView;

	private TextView mNoMediaFile = null;
	View mHeaderView;

	File mCurrentDir;
	DirsAdapter mAdapter;
	List files = null;
	/**
	 * Maps mount-point Files to display names; filled only when the mount-point strategy is used.
	 */
	private Map nameMaps = new HashMap();
	/**
	 * True when the top level lists mount points; this also changes how back navigation leaves a
	 * mount point.
	 */
	boolean isUseNewPathStrategy = false;

	public SelectScanPathItem(BaseMutillevelDialogFragment parent) {
		super(parent, R.layout.dialog_select_scan_path);

		View root = getView();
		dirListView = (ListView) root.findViewById(R.id.dir_list);

		mNoMediaFile = (TextView) root.findViewById(R.id.no_music);

		mHeaderView = LayoutInflater.from(parent.getActivity()).inflate(R.layout.item_select_scan_path, null);
		mHeaderView.setOnClickListener(listener);
		ViewHolder holder = ViewHolder.getHolder(mHeaderView);

		holder.isSeleted.setOnClickListener(listener);
		// Tag -1 marks the header checkbox, and the header holder keeps its default pos -1, so the
		// listener treats both as header clicks.
		holder.isSeleted.setTag(Integer.valueOf(-1));
		mHeaderView.setTag(holder);

		dirListView.addHeaderView(mHeaderView);

		mCurrentDir = SDCardUtils.getScanRootFile();
		// Mount points are used only on API 14 or later and when SDCardUtils returns a non-empty
		// map. Each of the three keys adds its entry only if present, so the list holds up to
		// three entries.
		if (Build.VERSION.SDK_INT >= 14) {
			Map infos = SDCardUtils.getSDCardInfo(getActivity());
			if (infos != null && infos.size() >= 1) {
				this.isUseNewPathStrategy = true;
				this.files = new ArrayList();
				SDCardInfo internalCard = (SDCardInfo) infos.get("internal");
				if (internalCard != null) {
					File file = new File(internalCard.getMountPoint());
					this.files.add(file);
					nameMaps.put(file, "系统存储");
				}

				SDCardInfo externalCard = (SDCardInfo) infos.get("external");
				if (externalCard != null) {
					File file = new File(externalCard.getMountPoint());
					this.files.add(file);
					nameMaps.put(file, "SDCard存储");
				}

				SDCardInfo usbCard = (SDCardInfo) infos.get("usb");
				if (usbCard != null) {
					File file = new File(usbCard.getMountPoint());
					this.files.add(file);
					nameMaps.put(file, "USB设备");
				}
			} else {
				this.files = KwFileUtils.getDirsExHidden(this.mCurrentDir
						.getAbsolutePath());
			}

		} else {
			this.files = KwFileUtils
					.getDirsExHidden(this.mCurrentDir.getAbsolutePath());
		}

		if ((this.files != null) && (this.files.size() > 0)) {
			this.mNoMediaFile.setVisibility(View.GONE);
		} else {
			this.mNoMediaFile.setVisibility(View.VISIBLE);
		}

		mAdapter = new DirsAdapter(this.files, parent.getActivity(),
				this.listener, this.isUseNewPathStrategy, this.nameMaps);
		dirListView.setAdapter(mAdapter);

		showFiles(this.mCurrentDir, this.files);

		this.setTitle("选择扫描目录");

		ViewGroup contentGroup = (ViewGroup) getView();
		contentGroup.removeView(contentGroup.findViewById(R.id.btnSelectDownloadPath));

		// This runs after showFiles, which unticks the header, so the first level starts fully
		// ticked and the header box is re-ticked by hand.
		mAdapter.selectAll();
		((CheckBox) this.mHeaderView.findViewById(R.id.isSelected))
				.setChecked(true);

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		// Replaces the adapter contents, which also clears the ticks, and only then records dir
		// and refreshes the header.
		private void gotoDir(File dir) {
			List<File> files = KwFileUtils.getDirsExHidden(dir
					.getAbsolutePath());
			mAdapter.update(files);
			mCurrentDir = dir;
			showFiles(dir, files);
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// Header tap does nothing at the scan root. Under the new strategy, leaving a
				// mount point goes back to the mount-point list with mCurrentDir set to the scan
				// root, instead of to the mount point's real parent.
				if (holder.pos < 0) {// 点击的为返回上一级目录
					File dir = mCurrentDir.getParentFile();

					if (!(mCurrentDir.equals(SDCardUtils.getScanRootFile()))) {
						if ((isUseNewPathStrategy)
								&& (SelectScanPathItem.this.files
										.contains(mCurrentDir))) {
							mAdapter.update(SelectScanPathItem.this.files);
							mCurrentDir = SDCardUtils.getScanRootFile();
							showFiles(mCurrentDir,
									SelectScanPathItem.this.files);
						} else {
							gotoDir(dir);
						}

					}
				} else {
					File item = (File) mAdapter.getItem(holder.pos);
					// Tapping a plain file does nothing; only directories are entered.
					if (item.isDirectory()) {
						// 下一级
						gotoDir(item);
					}

				}

			} else {
				// Only checkboxes carry an Integer tag; header and row views carry a ViewHolder,
				// so this cast holds here.
				Integer obj = (Integer) v.getTag();
				CheckBox cb = (CheckBox) v;
				if (obj.intValue() < 0) {// 全选或全不选
					if (cb.isChecked()) {
						mAdapter.selectAll();
					} else {
						mAdapter.unSelectAll();
					}
				} else {
					// The header is synced after each single change. For example, with 3 rows,
					// ticking the last unticked one makes isAllSelected true and ticks the header,
					// while unticking any row unticks it.
					if (cb.isChecked()) {
						mAdapter.select(obj.intValue());
						if (mAdapter.isAllSelected()) {
							CheckBox headerCheck = (CheckBox) mHeaderView
									.findViewById(R.id.isSelected);
							headerCheck.setChecked(true);
						}
					} else {
						mAdapter.unSelect(obj.intValue());
						if (!mAdapter.isAllSelected()) {
							CheckBox headerCheck = (CheckBox) mHeaderView
									.findViewById(R.id.isSelected);
							headerCheck.setChecked(false);
						}
					}
				}
			}

		}
	};

	/**
	 * Shows dir's absolute path in the header with a back label, or a root label and no icon when
	 * dir is the scan root. Also toggles the empty-list text and scrolls back to the top.
	 */
	final void showFiles(File dir, List files) {
		ViewHolder holder = (ViewHolder) mHeaderView.getTag();
		holder.dirIcon.setImageResource(R.drawable.scan_back_selector);

		holder.dirName.setText(dir.getAbsolutePath());
		holder.backToParent.setVisibility(View.VISIBLE);
		if ((dir == null) || (dir.equals(SDCardUtils.getScanRootFile()))) {
			holder.dirIcon.setVisibility(View.GONE);
			holder.backToParent.setText("已到根目录");
		} else {
			holder.dirIcon.setVisibility(View.VISIBLE);
			holder.backToParent.setText("返回上级目录");
		}

		if ((files != null) && (files.size() > 0)) {
			this.mNoMediaFile.setVisibility(View.GONE);
		} else {
			this.mNoMediaFile.setVisibility(View.VISIBLE);
		}
		// Unticked because a new level starts with an empty selection.
		holder.isSeleted.setChecked(false);
		mHeaderView.setTag(holder);
		holder.isSeleted.setTag(Integer.valueOf(-1));
		if (mAdapter.getCount() > 0)
			dirListView.setSelection(0);
	}

	public List getSelectedDirs() {
		return mAdapter.getmSelectedFiles();
	}

	/**
	 * Restores the scan and cancel labels whenever the picker becomes the current page.
	 */
	public void show(FragmentItem preFragmentItem) {
		super.show(preFragmentItem);
		getParent().setButton(DialogInterface.BUTTON_POSITIVE, "扫描");
		getParent().setButton(DialogInterface.BUTTON_NEGATIVE, "取消");
	}
}
