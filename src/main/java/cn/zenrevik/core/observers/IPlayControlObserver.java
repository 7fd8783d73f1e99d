/*
 * Playback event callbacks that follow a track from preparation and start, through pauses,
 * buffering, progress and seeks, to stop or failure. They also cover play-mode, mute and volume
 * changes. ReadyPlay, PreSart, Play and RealPlay each carry the Music item concerned. Progress and
 * seek positions are documented in milliseconds.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.service.PlayDelegate;

/**
 * Pause, Continue and the buffering callbacks carry no track, so an implementer that needs the
 * current song must keep the Music it received from an earlier ReadyPlay, Play or RealPlay call.
 */
public interface IPlayControlObserver extends IObserverBase {

    /**
     * 开始准备播放，播放信息发生变化
     */
    public void IPlayControlObserver_ReadyPlay(Music mPlayMusic);

    /**
     * 暂停
     */
    public void IPlayControlObserver_Pause();

    /**
     * 继续
     */
    public void IPlayControlObserver_Continue();

    /**
     * 播放开始
     *
     * @param music 曲目
     */
    public void IPlayControlObserver_RealPlay(Music music);

    /**
     * 整个当前列表的播放过程结束
     *
     * @param isHide
     */
    public void IPlayControlObserver_PlayStop(boolean isHide);

    /**
     * 播放曲目
     *
     * @param music 曲目
     */
    public void IPlayControlObserver_Play(Music music);

    /**
     * 播放过程中的buffering
     */
    public void IPlayControlObserver_WaitForBuffering();

    /**
     * 播放过程中的buffering完成！
     */
    public void IPlayControlObserver_WaitForBufferingFinish();

    /**
     * 播放失败
     */
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode);

    /**
     * 预先开始播放
     *
     * @param music    播放曲目
     * @param playFlag 是否需要播放旋律
     */
    public void IPlayControlObserver_PreSart(Music music, boolean playFlag);

    /**
     * 非播放列表发生变化，可以重新读取一次播放模式
     */
    public void IPlayControlObserver_ChangeCurList();

    /**
     * 播放模式发生变化
     */
    public void IPlayControlObserver_ChangePlayMode(int mode);

    /**
     * 播放静音状态变化
     */
    void IPlayControlObserver_SetMute(boolean mute);

    /**
     * 音量调节
     */
    void IPlayControlObserver_SetVolumn(int volume);

    /**
     * 播放进度（毫秒）
     */
    void IPlayControlObserver_Progress(int currentPos, int duration);

    /**
     * 拖动到新位置（毫秒）
     */
    void IPlayControlObserver_Seek(int pos);

}
