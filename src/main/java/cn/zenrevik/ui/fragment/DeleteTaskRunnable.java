/*
 * Searches the MV download manager's tasks for one whose music rid matches the fragment's current
 * mvMusic, deletes it and toasts the result.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.util.List;

 class DeleteTaskRunnable implements Runnable {
    final DeleteDialogListener dialogListener;

    DeleteTaskRunnable(DeleteDialogListener deleteDialogListener) {
        this.dialogListener = deleteDialogListener;
    }

    public void run() {
        for (DownloadTask task : (List<DownloadTask>) ModMgr.getMVDownloadMgr().getDownloadTasks()) {
            // Only the first matching task is deleted; if nothing matches, the loop ends and the
            // not-found toast is shown.
            if (task.music.rid == this.dialogListener.clickListener.fragment.mvMusic.rid) {
                ModMgr.getMVDownloadMgr().deleteTask(task);
                ToastUtil.show("已删除下载任务");
                return;
            }
        }
        ToastUtil.show("下载任务不存在");
    }
}
