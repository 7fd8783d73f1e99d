/*
 * Contract for playback controllers: a delegate for callbacks, commands to play, stop, pause,
 * resume and seek by percent, and queries for status, duration, position, buffer, preparing
 * progress and play-log data.
 */
package cn.zenrevik.service.kwplayer;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

public interface IPlayCtrl {
    void setDelegate(PlayDelegate delegate);

    PlayDelegate.ErrorCode play(Music music, boolean isRadio, int playFrom);

    void stop(boolean notifyDelegate);

    void pause();

    void resume();

    void seek(int percent);

    PlayProxy.Status getStatus();

    int getDuration();

    int getCurrentPos();

    int getBufferPos();

    int getPreparingPercent();

    boolean getPlayLogInfo(PlayProxy.PlayLogInfo playLogInfo);
}
