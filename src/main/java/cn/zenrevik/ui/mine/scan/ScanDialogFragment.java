/*
 * Hosts a two-step scan dialog: a directory picker (SelectScanPathItem), then a progress page
 * (ScanProgressItem), with one button listener whose behaviour depends on the current page. On the
 * picker, the positive button turns the ticked Files into absolute path strings, switches to the
 * progress page and hands the paths to OnScanListener.onScan. On the progress page, the two
 * buttons report a background scan or a cancel and then close the dialog. A back press during
 * progress counts as a background scan. Without an OnScanListener, pressing scan with a selection
 * does nothing.
 */
package cn.zenrevik.ui.mine.scan;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanDialogFragment extends BaseMutillevelDialogFragment {
    OnScanListener onScanListener;
    BaseDialogFragment.OnClickListener mListener = new BaseDialogFragment.OnClickListener() {
        public void onClick(BaseDialogFragment dialog, int which) {

            ScanDialogFragment parent = (ScanDialogFragment) dialog;
            if (parent.getCurrentFragmentItem() instanceof SelectScanPathItem) {
                // -1 is DialogInterface.BUTTON_POSITIVE; any other button closes the picker
                // without scanning.
                if (which == -1) {
                    SelectScanPathItem item = (SelectScanPathItem) parent.getCurrentFragmentItem();
                    List files = item.getSelectedDirs();
                    List selectedFiles = new ArrayList();

                    if (files != null && files.size() > 0) {
                        for (File file : (List<File>) files) {

                            selectedFiles.add(file.getAbsolutePath());
                        }
                        if (onScanListener != null) {

                            // The progress page is shown with the picker as its predecessor. Both
                            // buttons are then relabelled for the scanning stage and keep this
                            // same listener.
                            new ScanProgressItem(ScanDialogFragment.this).show(item);
                            //修改按钮+"后台扫描"
                            setButton(DialogInterface.BUTTON_POSITIVE, "后台扫描", mListener);
                            setButton(DialogInterface.BUTTON_NEGATIVE, "取消", mListener);

                            onScanListener.onScan(selectedFiles, parent);
                        }
                    } else {
                        // An empty or null selection stays on the picker and only shows a toast.
                        ToastUtil.show("没有选择任何目录或文件");
                    }

                } else {
                    parent.dismiss();
                }
            } else {
                if (which == -1) {
                    //后台扫描

                    if (onScanListener != null) {
                        onScanListener.onBackgroundScan(parent);
                    }

                } else {
                    if (onScanListener != null) {
                        onScanListener.onScanCancel(parent);
                    }
                }
                // Dismissal is done here by hand in both progress branches, because onCreate calls
                // setDefualtDismiss(false).
                parent.dismiss();
            }

        }
    };

    @Override
    public void onBackClick() {
        if (getCurrentFragmentItem() instanceof ScanProgressItem) {

            if (onScanListener != null) {
                onScanListener.onBackgroundScan(ScanDialogFragment.this);
            }
            this.dismiss();
        } else {
            super.onBackClick();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is shown first with no predecessor. Its show sets the labels too, and the
        // next two lines set them again with this listener attached.
        new SelectScanPathItem(this).show(null);
        setButton(DialogInterface.BUTTON_POSITIVE, "扫描", mListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", mListener);
        this.setDefualtDismiss(false);

    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }

    public interface OnScanListener {

        /**
         * 扫描按钮
         * @param selectrdFile 选取的文件/目录
         */
        public void onScan(List<String> selectrdFile, ScanDialogFragment dialog);
        /**
         * 后台扫描按钮
         */
        public void onBackgroundScan(ScanDialogFragment dialog);
        /**
         * 取消扫描按钮
         */
        public void onScanCancel(ScanDialogFragment dialog);

    }

}
