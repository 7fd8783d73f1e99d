package cn.zenrevik.ui.desktopwidget;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.service.PlayDelegate;

/**
 * Keeps the widget in step with playback events.
 */
class AbstractAppWidgetProvider$2 extends PlayControlObserver {
    final AbstractAppWidgetProvider this$0;

    AbstractAppWidgetProvider$2(AbstractAppWidgetProvider abstractAppWidgetProvider) {
        this.this$0 = abstractAppWidgetProvider;
    }

    @Override
    public void IPlayControlObserver_PlayStop(boolean arg) {
        LogMgr.debug("AbstractAppWidgetProvider", "Stop");
        // Set before the refresh so that setPicture falls back to the default picture.
        this.this$0.isStop = true;
        this.this$0.setPlayBtnStatus();
        this.this$0.notifyChangeOnUpdate();
        this.this$0.setPicture();
    }

    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode arg) {
        this.this$0.isStop = true;
        this.this$0.setPlayBtnStatus();
        this.this$0.notifyChange();
    }

    @Override
    public void IPlayControlObserver_Continue() {
        LogMgr.debug("AbstractAppWidgetProvider", "continue");
        this.this$0.setPlayBtnStatus();
        // Resuming restarts the timer so progress and lyrics move again.
        this.this$0.startTimer();
    }

    @Override
    public void IPlayControlObserver_SetMute(boolean mute) {
    }

    @Override
    public void IPlayControlObserver_Seek(int msec) {
        LogMgr.debug("AbstractAppWidgetProvider", "Seek");
        this.this$0.notifyChange();
        this.this$0.setPlayBtnStatus();
    }

    @Override
    public void IPlayControlObserver_Pause() {
        LogMgr.debug("AbstractAppWidgetProvider", "pause");
        this.this$0.setPlayBtnStatus();
    }

    @Override
    public void IPlayControlObserver_WaitForBufferingFinish() {
    }

    @Override
    public void IPlayControlObserver_WaitForBuffering() {
    }

    @Override
    public void IPlayControlObserver_ChangePlayMode(int playMode) {
        this.this$0.setPlayModeStatus(playMode);
        this.this$0.showPlayModeToast(playMode);
    }

    @Override
    public void IPlayControlObserver_Play(Music music) {
        // Cleared before setPicture so the head picture is shown again.
        this.this$0.isStop = false;
        this.this$0.notifyChange();
        this.this$0.setPicture();
        LogMgr.debug("AbstractAppWidgetProvider", "play");
        this.this$0.startTimer();
    }

    @Override
    public void IPlayControlObserver_ReadyPlay(Music music) {
        LogMgr.debug("AbstractAppWidgetProvider", "ReadyPlay");
        this.this$0.notifyChange();
        this.this$0.setPicture();
    }

    @Override
    public void IPlayControlObserver_PreSart(Music music, boolean isPlay) {
        LogMgr.debug("AbstractAppWidgetProvider", "preStart");
        this.this$0.notifyChange();
        this.this$0.setPicture();
    }

    @Override
    public void IPlayControlObserver_RealPlay(Music music) {
        this.this$0.notifyChange();
        this.this$0.setPlayBtnStatus();
    }

    @Override
    public void IPlayControlObserver_SetVolumn(int volumn) {
    }

    @Override
    public void IPlayControlObserver_ChangeCurList() {
        LogMgr.debug("AbstractAppWidgetProvider", "changeList");
        this.this$0.setPlayBtnStatus();
        this.this$0.notifyChangeOnUpdate();
        this.this$0.setPicture();
    }
}
