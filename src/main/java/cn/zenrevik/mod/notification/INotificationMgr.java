package cn.zenrevik.mod.notification;

import android.app.Service;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * The app's notifications: the playing song (with its buttons) and the download tickers.
 */
public interface INotificationMgr extends IModuleBase {
    void registerObservers();

    void unregisterObservers();

    void startForeground(Service service);

    void onDownloadTask(DownloadTask task);

    void showNotification(Music music, String tickerText);

    void cancelDownloadNotification(DownloadTask task);

    void cancelAllNotifications();

    void showDownloadFailed(DownloadTask task);
}
