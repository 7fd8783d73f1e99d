/*
 * Shows a directory browser dialog page where the user picks the download folder and can create
 * folders. The constructor builds a header row that acts as "back to parent", computes the storage
 * root list in initFiles, then lists the saved download directory through DirsAdapter. One click
 * listener serves the header, the rows and both buttons. It navigates with gotoDir/showFiles,
 * which keep mCurrentDir and the header in step. The positive button saves the current directory
 * to ConfMgr, or the external-card default path, depending on KwFileUtils.canDirWrite.
 */
package cn.zenrevik.ui.setting;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.SDCardInfo;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.StorageList;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnDialogViewCreateListener;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils.SimpleDialogListener;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDownloadPathItem extends FragmentItem {

    private static final String MNT = "/mnt";
    private static final String STORAGE = "/storage";
	File mCurrentDir ;
	DirsAdapter mAdapter;
	private ListView dirListView;
	private View mHeaderView;
	List mFiles = null;
	private Map nameMaps = new HashMap();
	private TextView mNoMediaFile = null;
	boolean isUseNewPathStrategy = false;

	/**
	 * Uses the second volume path as the removable card and appends Android/data/<package>/. For
	 * example, volume "X" becomes "X/Android/data/<package>/". The result is empty when fewer than
	 * two volumes are reported.
	 */
	final String getDefaultPath() {
			String path = "";
			StorageList sl = new StorageList(getActivity());
			String[] volumePaths = sl.getVolumePaths();
			if (volumePaths != null && volumePaths.length > 1) {
				path = volumePaths[1];
			}
			
			if (!TextUtils.isEmpty(path)) {
				if (!path.endsWith(File.separator)) {
					path += File.separator;
				}
				path = path + "Android/data/" + App.getInstance().getPackageName() + File.separator;
			}
			return path;
		}
	
	public SelectDownloadPathItem(BaseMutillevelDialogFragment parent) {
		super(parent, R.layout.dialog_select_scan_path);
		View root = getView();
		dirListView = (ListView) root.findViewById(R.id.dir_list);
		mNoMediaFile = (TextView) root.findViewById(R.id.no_music);
		root.findViewById(R.id.btnSelectDownloadPath).setVisibility(View.VISIBLE);
		root.findViewById(R.id.button_negative).setOnClickListener(listener);
		root.findViewById(R.id.button_positive).setOnClickListener(listener);
		mHeaderView = LayoutInflater.from(parent.getActivity()).inflate(
				R.layout.item_download_path, null);
		// The header checkbox gets tag -1 here; the listener treats a holder with negative pos as
		// this back-to-parent row.
		final ViewHolder holder = ViewHolder.getHolder(mHeaderView);
		holder.isSeleted.setOnClickListener(listener);
		holder.isSeleted.setTag(-1);
		mHeaderView.setTag(holder);
		mHeaderView.setOnClickListener(listener);
		dirListView.addHeaderView(mHeaderView);
		// Must run before the adapter is built, because it sets isUseNewPathStrategy and nameMaps,
		// which the constructor passes to DirsAdapter.
		initFiles();

		// Starts in the saved download directory, falling back to the DirUtils default download
		// directory.
		String downloadPath = ConfMgr.getString("download", "save_path",
				DirUtils.getDirectory(DirUtils.DEFDOWNLOAD));
		File downloadFile = new File(downloadPath);
		mCurrentDir = downloadFile;
		// This first listing uses getDirsExHiddenAndSongs, while later navigation in gotoDir uses
		// getDirsExHidden.
		List files = KwFileUtils.getDirsExHiddenAndSongs(mCurrentDir.getAbsolutePath());
		if (files == null || files.size() <= 0) {
			mNoMediaFile.setVisibility(View.VISIBLE);
		} else {
			mNoMediaFile.setVisibility(View.GONE);
		}
		mAdapter = new DirsAdapter(files, parent.getActivity(), listener,isUseNewPathStrategy, nameMaps);
		dirListView.setAdapter(mAdapter);
		showFiles(mCurrentDir, files);
		holder.dirIcon.setImageResource(R.drawable.scan_back_selector);
		holder.dirName.setText(mCurrentDir.getAbsolutePath());
		holder.backToParent.setText("返回上级目录");
		holder.backToParent.setVisibility(View.VISIBLE);

		setTitle("选择下载目录");
	}

	/**
	 * On API 14 and above, when SDCardUtils reports any card, the root list holds the internal,
	 * external and usb mount points in that order. Each gets a display label in nameMaps, and the
	 * new strategy is enabled. Otherwise the root list is the directories under the scan root.
	 */
	private void initFiles() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Map<String, SDCardInfo> SDCardInfos = SDCardUtils
					.getSDCardInfo(getActivity());
			if (SDCardInfos == null || SDCardInfos.size() < 1) {
				mFiles = KwFileUtils.getDirsExHidden(SDCardUtils
						.getScanRootFile().getAbsolutePath());
			} else {
				isUseNewPathStrategy = true;
				mFiles = new ArrayList();
				SDCardInfo internal = SDCardInfos.get("internal");
				if (internal != null) {
					File file = new File(internal.getMountPoint());
					mFiles.add(file);
					nameMaps.put(file, "系统存储");
				}
				SDCardInfo extral = SDCardInfos.get("external");
				if (extral != null) {
					File file = new File(extral.getMountPoint());
					mFiles.add(file);
					nameMaps.put(file, "SDCard存储");
				}
				SDCardInfo usb = SDCardInfos.get("usb");
				if (usb != null) {
					File file = new File(usb.getMountPoint());
					mFiles.add(file);
					nameMaps.put(file, "USB设备");
				}
			}
		} else {
			mFiles = KwFileUtils.getDirsExHidden(SDCardUtils.getScanRootFile()
					.getAbsolutePath());
		}
	}

	/**
	 * Refreshes the header for the directory now shown. The back icon and "返回上级目录" appear unless
	 * this is the scan root, where "已到根目录" is shown. The code also toggles the empty notice,
	 * resets the header checkbox, and scrolls to the top when rows exist.
	 */
	final void showFiles(File selectedDir, List files) {
		final ViewHolder holder = (ViewHolder) mHeaderView.getTag();
		holder.dirIcon.setImageResource(R.drawable.scan_back_selector);
		holder.dirName.setText(selectedDir.getAbsolutePath());
		holder.backToParent.setVisibility(View.VISIBLE);
		if (selectedDir != null
				&& !(selectedDir.equals(SDCardUtils.getScanRootFile()))) {
			holder.dirIcon.setVisibility(View.VISIBLE);
			holder.backToParent.setText("返回上级目录");
		} else {
			holder.dirIcon.setVisibility(View.GONE);
			holder.backToParent.setText("已到根目录");
		}
		if (files == null || files.size() <= 0) {
			mNoMediaFile.setVisibility(View.VISIBLE);
		} else {
			mNoMediaFile.setVisibility(View.GONE);
		}
		holder.isSeleted.setChecked(false);
		mHeaderView.setTag(holder);
		holder.isSeleted.setTag(-1);
		if (mAdapter.getCount() > 0) {
		    dirListView.setSelection(0);
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		// Null is ignored, for example when getParentFile has no parent. The adapter is updated
		// first, clearing the selection, and mCurrentDir is set before showFiles reads it.
		final void gotoDir(File file) {
			if (mAdapter == null || file == null) {
				return;
			}
			ArrayList files = KwFileUtils.getDirsExHidden(file.getAbsolutePath());
			mAdapter.update(files);
			mCurrentDir = file;
			showFiles(mCurrentDir, files);
		}

		@Override
		public void onClick(View v) {
		    // Opens a name dialog prefilled with a sample name; confirming creates that folder
		    // inside mCurrentDir.
		    if (v.getId() == R.id.button_negative) {//下载目录新建
		        BaseDialogFragment fg = new BaseDialogFragment();
		        fg.setContentView(R.layout.dialog_create_list);
		        fg.setTitle("新建文件");
		        fg.setOnDialogViewCreateListener(new OnDialogViewCreateListener() {
                    
                    @Override
                    public void onCreate(View contentView) {
                        ((EditText)contentView.findViewById(R.id.edt_mine_list_add)).setText("示例应用");
                    }
                });
		        fg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnClickListener() {
                    
                    @Override
                    public void onClick(BaseDialogFragment dialog, int which) {
                        String text = ((EditText)dialog.getView().findViewById(R.id.edt_mine_list_add)).getEditableText()+"";
                        if (!TextUtils.isEmpty(text)) {
                            String path = mCurrentDir.getAbsolutePath() + File.separator + text;
                            int result = KwFileUtils.dirCreate(path);
                            // Result 1 moves into the new folder; 2 and 3 only show a toast; any
                            // other value does nothing.
                            switch (result) {
                            case 1:
                                File file = new File(path);
                                gotoDir(file);
                                break;
                            case 2:
                                ToastUtil.show("目录已存在");
                                break;
                            case 3:
                                ToastUtil.show("目录创建失败");
                                break;
                            default:
                                break;
                            }
                        }else {
                            ToastUtil.show("目录名不能为空");
                        }
                    }
                });
		        fg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消");
		        fg.show(getParent().getFragmentManager(), "new dirs");
            }
			//确定下载目录
			else
		         if (v.getId() == R.id.button_positive) {
				// The code of canDirWrite decides the action: 1 saves the current directory, 2
				// accepts only the external-card default path, and 3 offers that default in a
				// dialog.
				int canWrite = KwFileUtils.canDirWrite(mCurrentDir.getAbsolutePath(),getActivity());
				switch (canWrite) {
				case 1://可写
					ConfMgr.getBoolean("download", "save_path", mCurrentDir.getAbsolutePath(), true);
					ToastUtil.show("下载目录设置成功，请下载");
					getParent().onBackClick();
					break;
					//外置SD卡
				case 2://外置SD卡只可以用"/Android/data/package_name" 路径
				    // A trailing "/" is appended because getDefaultPath ends with a separator, so
				    // an exact string match is possible.
				    String path = mCurrentDir.getAbsolutePath()+"/";
				    String defaultPath = getDefaultPath();
                    // Called only when the default directory is missing, and its return value is
                    // discarded.
                    if (!new File(defaultPath).exists()) {
                        getActivity().getExternalCacheDir();
                    }
				    if (path.equals(defaultPath)) {//可用目录
				        ConfMgr.getBoolean("download", "save_path", getDefaultPath(), true);
				        ToastUtil.show("下载目录设置成功，请下载");
				        getParent().onBackClick();
				    }else {
				        ToastUtil.show("此目录无法设置为下载目录，请重新选择");
				    }
					break;
					//外置SD卡下建文件夹提示框
				case 3:
					DialogFragmentUtils.showSimpleDialog("提示","由于系统限制，外置SD卡仅可以使用默认目录","我知道了", "使用默认",null, new SimpleDialogListener(){
						@Override
						public void onOKClick() {
							// Runs only when the user picks "使用默认"; the default path is stored
							// only if non-empty, but the success toast and closing happen either
							// way.
							String defaultPath = getDefaultPath();
							File file = new File(defaultPath);
					           if (!file.exists()) {
					                if (getActivity() != null) {
					                    getActivity().getExternalCacheDir();
					                }else {
					                    App.getInstance().getExternalCacheDir();
					                }
					                    
					           }
                            if (!TextUtils.isEmpty(defaultPath)) {
                                ConfMgr.getBoolean("download", "save_path",defaultPath, true);
                            }
                            ToastUtil.show("下载目录设置成功，请下载");
							getParent().onBackClick();
						}
					});
					break;
				}
            }else if ( v.getTag() instanceof ViewHolder) {
			    ViewHolder holder = (ViewHolder) v.getTag();
			    if(holder.pos < 0) {
			        File parent = mCurrentDir.getParentFile();
			    	// At the scan root, going up does nothing. Under the new strategy, leaving one
			    	// of the storage mount points returns to the root list instead of its real
			    	// parent directory.
			    	if (!mCurrentDir.equals(SDCardUtils.getScanRootFile())) {
			    		if (isUseNewPathStrategy && mFiles.contains(mCurrentDir)) {
			    			mAdapter.update(mFiles);
			    			mCurrentDir = SDCardUtils.getScanRootFile();
			    			showFiles(mCurrentDir, mFiles);
			    		} else {
			    		    gotoDir(parent);
			    		}
			    	}
			    }else {
			        // getItem returns null past the end, and plain files are not opened, so only
			        // existing directories are entered.
			        File file = (File) mAdapter.getItem(holder.pos);
			        if (file != null && file.isDirectory()) {
                        gotoDir(file);
                    }
			    }
			}
		}
	};

	public List getSelectedDirs() {
		return mAdapter.getmSelectedFiles();
	}
	@Override
	public void show(FragmentItem sender) {
		super.show(sender);
		// Hides the parent dialog's shared button group, since this page's layout has its own
		// buttons.
		getParent().getView().findViewById(R.id.button_group).setVisibility(View.GONE);
	}

}
