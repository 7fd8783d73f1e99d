/*
 * Handles the confirm button of the MV delete dialog opened by ClickListener, handing the deletion
 * to DeleteTaskRunnable through the thread pool as an IMMEDIATELY job.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

 class DeleteDialogListener implements DialogFragmentUtils.SimpleDialogListener {
    final ClickListener clickListener;

    DeleteDialogListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onOKClick() {
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new DeleteTaskRunnable(this));
    }
}
