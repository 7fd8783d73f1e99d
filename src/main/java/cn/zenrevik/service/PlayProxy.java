/*
 * Chooses the controller for each song in play, and sends every other call to whichever controller
 * played last. Both controllers get the same delegate, so events keep reaching it after a switch.
 */
package cn.zenrevik.service;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.kwplayer.IPlayCtrl;
import cn.zenrevik.service.kwplayer.LocalPlayCtrl;
import cn.zenrevik.service.kwplayer.NetPlayCtrl;

import java.io.File;

/**
 * The service's player: a file on the device plays through LocalPlayCtrl, any other song through
 * NetPlayCtrl and the downloader. Both controllers share one control thread.
 */
public class PlayProxy {
    /**
     * The ordinal is sent to KuwoSdk, so the order is fixed.
     */
    public enum Status {
        INIT, PLAYING, BUFFERING, PAUSE, STOP
    }

    public static class PlayLogInfo {
        public String format;
        public int bitrate;
        public boolean online;
        public int averageSpeed;
    }

    private final ThreadMessageHandler msgHandler = new ThreadMessageHandler("PlayProxy");
    private final IPlayCtrl localCtrl = new LocalPlayCtrl(msgHandler);
    private final IPlayCtrl netCtrl = new NetPlayCtrl(msgHandler);
    /**
     * Until the first play, status and position calls go to the local controller.
     */
    private IPlayCtrl ctrl = localCtrl;

    public void setDelegate(PlayDelegate delegate) {
        localCtrl.setDelegate(delegate);
        netCtrl.setDelegate(delegate);
    }

    public PlayDelegate.ErrorCode play(Music music, boolean isRadio, int continuePos) {
        // A song with no online id (rid 0 or less) or with an existing file plays locally.
        // Example: rid 0 goes to localCtrl even when it has no file.
        IPlayCtrl next = music.rid <= 0 || (music.filePath != null && new File(music.filePath).isFile()) ? localCtrl : netCtrl;
        if (next != ctrl) {
            // The controller being left is stopped before the switch. When the same controller
            // plays again, nothing is stopped here.
            ctrl.stop(false);
            ctrl = next;
        }
        return ctrl.play(music, isRadio, continuePos);
    }

    public void stop() {
        ctrl.stop(false);
    }

    public void pause() {
        ctrl.pause();
    }

    public void resume() {
        ctrl.resume();
    }

    public void seek(int msec) {
        ctrl.seek(msec);
    }

    public Status getStatus() {
        return ctrl.getStatus();
    }

    public int getDuration() {
        return ctrl.getDuration();
    }

    public int getCurrentPos() {
        return ctrl.getCurrentPos();
    }

    public int getBufferPos() {
        return ctrl.getBufferPos();
    }

    public int getPreparingPercent() {
        return ctrl.getPreparingPercent();
    }
}
