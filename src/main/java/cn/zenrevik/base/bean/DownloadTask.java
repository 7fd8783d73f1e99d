package cn.zenrevik.base.bean;

import android.view.View;

import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.DownloadProxy;

/**
 * One song or MV download job as the download managers and their list views keep it.
 */
public class DownloadTask {
    /** Task id the download proxy returned for the running transfer. */
    public int id;
    public Music music;
    public DownloadProxy.Quality quality = DownloadProxy.Quality.Q_AUTO;
    public DownloadState state = DownloadState.Waiting;
    /** 0..1 */
    public float progress;
    public float speed;
    /** Row view and position of the task in the list showing it. */
    public View view;
    public int position;
    /** Set for tasks started on request of another app: code and broadcast action of its reply. */
    public int notifyCode;
    public String callbackAction;
}
