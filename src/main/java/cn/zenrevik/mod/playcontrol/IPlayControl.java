package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * Playback module. Media keys map to continuePlay, pause, stop, playNext and playPrev, and
 * play/pause toggling picks between them by getStatus. Play modes are plain ints: 0 repeats the
 * song, 1 plays the list once in order, 2 loops the list, 3 plays at random.
 */
public interface IPlayControl extends IModuleBase {
    boolean play(MusicList list, int index);

    boolean playRadio(MusicList list);

    MusicList getPlayList();

    Music getCurrentMusic();

    int getCurrentPos();

    int getDuration();

    void setPlayMode(int playMode);

    int getPlayMode();

    int getBufferPos();

    void setVolume(int volume);

    Status getStatus();

    boolean continuePlay();

    void stop();

    void pause();
    void setMute(boolean mute);
    void seekTo(int msec);

    boolean playNext();

    boolean playPrev();

    int getMaxVolume();

    int getNowPlayMusicIndex();

    int getPreparingPercent();

    int getVolume();

    boolean isMute();
}
