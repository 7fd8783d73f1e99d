/*
 * Supplies the content level of the quality dialog. The constructor sets the layout resource and
 * the title. init creates a DownloadQualityDialogListener for one Music or for a list. getListener
 * binds that listener to a dialog before returning it. show reveals the parent's button group and
 * displays the current download save path.
 */
package cn.zenrevik.ui.download;

import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.mine.DownloadQualityDialogListener;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class DownloadQualityItem extends FragmentItem {

    private TextView downloadPath;
    private DownloadQualityDialogListener listener;

    public DownloadQualityItem(BaseMutillevelDialogFragment aParent) {
        super(aParent, R.layout.download_dialog_quality_select);
        setTitle("下载音质选择");
    }

    /**
     * Returns null if init never received a non-null argument; otherwise it rebinds the same
     * listener to aDlg on each call.
     */
    public DownloadQualityDialogListener getListener(BaseDialogFragment aDlg) {
        if (listener != null) {
            listener.setDialog(aDlg);
        }
        return listener;
    }

    /**
     * A null Music leaves any earlier listener in place.
     */
    public void init(Music aMusic) {
        if (aMusic != null) {
            listener = new DownloadQualityDialogListener(this, getActivity(),
                    getView(), aMusic);
        }
    }

    public void init(List aList) {
        init(aList, true);
    }

    /**
     * isClosePrev goes straight to the listener, and a null list leaves the current listener
     * unchanged.
     */
    public void init(List aList, boolean isClosePrev) {
        if (aList != null) {
            listener = new DownloadQualityDialogListener(this, getActivity(),
                    getView(), aList, isClosePrev);
        }
    }

    @Override
    public void show(FragmentItem aPrev) {
        super.show(aPrev);
        // If the parent view is missing or lacks the button group, the resulting exception is
        // swallowed, so the save path below is still filled in.
        try {
            View topView = getParent().getView();
            topView.findViewById(R.id.button_group).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        downloadPath = (TextView) getView().findViewById(R.id.dialog_download_path_tv);
        // Shows the configured save path, falling back to
        // DirUtils.getDirectory(DirUtils.DEFDOWNLOAD) when none is stored.
        String path = ConfMgr.getString("download",
                "save_path", DirUtils.getDirectory(DirUtils.DEFDOWNLOAD));
        downloadPath.setText(path);
    }


}
