/*
 * Gives every IPlayControlObserver callback an empty body, so a subclass overrides only the
 * playback events it reacts to.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.service.PlayDelegate;

public class PlayControlObserver implements IPlayControlObserver {

    @Override
    public void IPlayControlObserver_ReadyPlay(Music mPlayMusic) {

    }

    @Override
    public void IPlayControlObserver_Pause() {

    }

    @Override
    public void IPlayControlObserver_Continue() {

    }

    @Override
    public void IPlayControlObserver_RealPlay(Music mPlayMusic) {

    }

    /**
     * The boolean is the interface's isHide argument, passed by position despite the different
     * name here.
     */
    @Override
    public void IPlayControlObserver_PlayStop(boolean isPlayList) {

    }

    @Override
    public void IPlayControlObserver_Play(Music music) {

    }

    @Override
    public void IPlayControlObserver_WaitForBuffering() {

    }

    @Override
    public void IPlayControlObserver_WaitForBufferingFinish() {

    }

    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errortype) {

    }

    /**
     * prelisten receives the argument the interface documents as playFlag.
     */
    @Override
    public void IPlayControlObserver_PreSart(Music music, boolean prelisten) {

    }

    @Override
    public void IPlayControlObserver_ChangeCurList() {

    }

    @Override
    public void IPlayControlObserver_ChangePlayMode(int playMode) {

    }

    /**
     * Arguments arrive in interface order, with the current position first and the duration
     * second.
     */
    @Override
    public void IPlayControlObserver_Progress(int curProgressSec, int totalProgressSec) {

    }

    @Override
    public void IPlayControlObserver_Seek(int curProgressSec) {

    }

    @Override
    public void IPlayControlObserver_SetMute(boolean isMute) {

    }

    @Override
    public void IPlayControlObserver_SetVolumn(int volume) {

    }

}
