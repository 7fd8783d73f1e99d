/*
 * Bridges playback and lyric events to the status-bar notification. An inner play-control observer
 * and this class's lyric callbacks turn events into show calls. Every display or cancel request is
 * forwarded to one KwNotificationManager created in the constructor. init2 registers both
 * observers with MessageManager, and destroy unregisters them before clearing all notifications.
 */
package cn.zenrevik.mod.notification;

import android.app.Service;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.notification.manager.KwNotificationManager;

import java.util.List;

public class NotificationMgrImpl implements ILyricsObserver, INotificationMgr {
    private KwNotificationManager kwManager = null;
    /**
     * Kept in a field so the same instance is handed to both registerObserver and
     * unregisterObserver.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_ReadyPlay(Music music) {
            // Null ticker: the notification is only redrawn to show the track that is about to
            // play.
            NotificationMgrImpl.this.showNotification(music, null);
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_RealPlay(Music music) {
            // Reads the play control's current track instead of the argument, and skips the update
            // when there is none. The ticker becomes artist-name: artist A with title B gives
            // "A-B".
            Music current = ModMgr.getPlayControl().getCurrentMusic();
            if (current != null) {
                NotificationMgrImpl.this.showNotification(current, current.artist + "-" + current.name);
            }
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_Play(Music music) {
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_Pause() {
            // Redrawn on pause, and likewise on continue, because buildNotification reads the play
            // status to pick the play or pause icon and to show or hide the desk-lyric button.
            NotificationMgrImpl.this.showNotification(ModMgr.getPlayControl().getCurrentMusic(), null);
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_Continue() {
            NotificationMgrImpl.this.showNotification(ModMgr.getPlayControl().getCurrentMusic(), null);
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_ChangeCurList() {
            // Only a play list that became null triggers a redraw; a switch to another list leaves
            // the notification as it is.
            if (ModMgr.getPlayControl().getPlayList() == null) {
                NotificationMgrImpl.this.showNotification(ModMgr.getPlayControl().getCurrentMusic(), null);
            }
        }

        @Override // cn.zenrevik.core.observers.ext.PlayControlObserver
        public void IPlayControlObserver_PreSart(Music music, boolean wait) {
            String msg = null;
            // When the start must wait, a fixed buffering text is used as the ticker; otherwise no
            // ticker is shown.
            if (wait) {
                msg = "正在缓冲";
            }
            NotificationMgrImpl.this.showNotification(music, msg);
        }
    };

    /**
     * Of the lyric callbacks only the head-picture one acts; the others are empty.
     */
    @Override // cn.zenrevik.core.observers.ILyricsObserver
    public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus type, ILyrics lyric, ILyrics otherLyric, boolean isLrc) {
    }

    @Override // cn.zenrevik.core.observers.ILyricsObserver
    public void ILyricObserver_BackgroundPic(LyricsDefine.DownloadStatus errcode, String bgPath, boolean isFromNet, boolean isRecomm) {
    }

    @Override // cn.zenrevik.core.observers.ILyricsObserver
    public void ILyricObserver_BackgroundPic_Changed(String path, boolean isFromNet, boolean isDef, boolean success) {
    }

    @Override // cn.zenrevik.core.observers.ILyricsObserver
    public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus sErrorCode_NoList, List list) {
    }

    @Override // cn.zenrevik.core.observers.ILyricsObserver
    public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus downloadStatus, String path) {
        // With a null path nothing is redrawn. The download status is passed on so that a BEGIN
        // status draws the notification without reading the image file.
        if (path != null) {
            showNotificationWithStatus(ModMgr.getPlayControl().getCurrentMusic(), null, downloadStatus);
        }
    }

    public NotificationMgrImpl() {
        // The field is always null at this point, so each instance creates exactly one manager.
        if (this.kwManager == null) {
            this.kwManager = new KwNotificationManager();
        }
    }

    @Override // cn.zenrevik.core.modulemgr.IModuleBase
    public void init2() {
        registerObservers();
    }

    @Override // cn.zenrevik.core.modulemgr.IModuleBase
    public void destroy() {
        // Observers are removed first, so later play or lyric events no longer redraw the
        // notification once it has been cleared.
        unregisterObservers();
        cancelAllNotifications();
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void registerObservers() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, this.playControlObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LYRICS, this);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void startForeground(Service service) {
        this.kwManager.startForeground(service);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void onDownloadTask(DownloadTask task) {
        this.kwManager.onDownloadProgress(task);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void showNotification(Music music, String tickertText) {
        this.kwManager.showNotification(music, tickertText);
    }

    /**
     * Not part of INotificationMgr; the head-picture callback uses it to pass the lyric download
     * status through.
     */
    public void showNotificationWithStatus(Music music, String tickertText, LyricsDefine.DownloadStatus downloadStatus) {
        this.kwManager.showNotificationWithStatus(music, tickertText, downloadStatus);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void unregisterObservers() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, this.playControlObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LYRICS, this);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void cancelDownloadNotification(DownloadTask task) {
        this.kwManager.cancelDownloadNotification(task);
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void cancelAllNotifications() {
        this.kwManager.cancelAll();
    }

    @Override // cn.zenrevik.mod.notification.INotificationMgr
    public void showDownloadFailed(DownloadTask task) {
        this.kwManager.showDownloadFailed(task);
    }
}
