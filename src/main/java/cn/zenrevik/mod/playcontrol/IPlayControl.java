package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * Playback module. Media keys map to resume, pause, stop, hasNext and hasPrevious, and play/pause
 * toggling picks between them by getStatus.
 */
public interface IPlayControl extends IModuleBase {
    boolean playList(MusicList list);

    boolean playListAt(MusicList list, int initialPosition);

    MusicList getPlayList();

    Music getCurrentMusic();

    int getCurrentPosition();

    int getDuration();

    void setPlayMode(int playMode);

    int getPlayMode();

    int getBufferPercent();

    void setVolume(int volume);

    Status getStatus();

    boolean resume();

    void stop();

    void pause();
    void setLooping(boolean loop);
    void seekTo(int msec);

    boolean hasNext();

    boolean hasPrevious();

    int getErrorCode();

    int getMusicCount();

    int getBufferedPosition();

    int getLoopCount();

    boolean isPrepared();
}
