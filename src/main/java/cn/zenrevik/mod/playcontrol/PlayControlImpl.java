/*
 * Keeps the current list, song, index and play mode, and turns user calls and player callbacks
 * into PlayProxy calls and observer messages. play, playNext, playPrev, continuePlay and the end
 * and error callbacks all choose an index through pick and start it through playAt. failCount
 * counts failures in a row since the last user choice or real start, and onPlayError stops once it
 * reaches the list size. init2 has to run before the volume calls and before player events can
 * arrive, since it fetches the AudioManager and registers this object as the PlayProxy delegate.
 * Every change goes through send, which calls the matching IPlayControlObserver method on
 * OBSERVER_PLAYCONTROL.
 */
package cn.zenrevik.mod.playcontrol;

import android.content.Context;
import android.media.AudioManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy.Status;

import java.util.Random;

/**
 * The playing list, the song in it and the play mode. It drives the service's PlayProxy, hears the
 * player's events as its PlayDelegate and tells each change to the IPlayControlObserver observers.
 * A song's end goes on by the play mode; a failed song is skipped until each song of the list has
 * failed once.
 */
public class PlayControlImpl implements IPlayControl, PlayDelegate {
    /**
     * Message codes, used only by send to choose the observer method.
     */
    private static final int READY = 0, PLAY = 1, PRESTART = 2, REAL_PLAY = 3, PAUSE = 4, CONTINUE = 5,
            BUFFERING = 6, BUFFERING_FINISH = 7, FAILED = 8, STOP = 9, CUR_LIST = 10, MODE = 11, MUTE = 12,
            VOLUME = 13, PROGRESS = 14, SEEK = 15;

    private MusicList list;
    private Music music;
    private int index;
    /**
     * As pick reads it: 0 repeats a song at its end, 1 stops at the list's end, 3 is random, and
     * any other value, the initial 2 included, wraps around the list.
     */
    private int playMode = 2;
    private int failCount;
    private final Random random = new Random();
    private AudioManager audioManager;

    @Override
    public void init2() {
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        MainService.getPlayProxy().setDelegate(this);
    }

    @Override
    public void destroy() {
        MainService.getPlayProxy().stop();
    }

    @Override
    public boolean play(MusicList list, int index) {
        // An invalid request returns before any state changes, so the old list keeps playing.
        if (list == null || index < 0 || index >= list.size()) {
            return false;
        }
        setList(list);
        failCount = 0;
        return playAt(index);
    }

    /**
     * A new radio list may still be empty: then the old song stops, and RadioMgrImpl starts the
     * list when its songs arrive.
     */
    @Override
    public boolean playRadio(MusicList list) {
        if (list.size() > 0) {
            return play(list, 0);
        }
        setList(list);
        music = null;
        stop();
        return true;
    }

    private void setList(MusicList l) {
        // Only a different list object sends CUR_LIST; replaying the same list does not.
        if (l != list) {
            list = l;
            send(CUR_LIST, null);
        }
    }

    private boolean playAt(int i) {
        index = i;
        music = list.get(i);
        send(READY, music);
        // On failure onPlayError reports it and may start another song, yet this call still
        // returns false.
        ErrorCode err = MainService.getPlayProxy().play(music, list.getType() == ListType.LIST_RADIO, 0);
        if (err != ErrorCode.SUCCESS) {
            onPlayError(err);
            return false;
        }
        send(PLAY, music);
        // PRESTART tells whether the proxy is already buffering.
        send(PRESTART, getStatus() == Status.BUFFERING);
        return true;
    }

    /**
     * The song to go to, or -1. At a song's end (auto) mode 0 repeats it and mode 1 ends with the
     * list; a radio list goes on in order and ends with its songs.
     */
    private int pick(int step, boolean auto) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        int n = list.size();
        int cur = getNowPlayMusicIndex();
        boolean radio = list.getType() == ListType.LIST_RADIO;
        // Repeat applies only at a song's end; a user's next in mode 0 still moves on.
        if (auto && playMode == 0 && !radio && cur >= 0 && cur < n) {
            return cur;
        }
        if (playMode == 3 && !radio && n > 1) {
            // r runs from 0 to n-2 and skips over cur: with n=5 and cur=2, r=2 gives 3 and r=1
            // gives 1, so 2 never comes back.
            int r = random.nextInt(n - 1);
            return r >= cur ? r + 1 : r;
        }
        int i = cur + step;
        if (i >= 0 && i < n) {
            return i;
        }
        // With n=4, next from 3 gives 4 and wraps to 0; previous from 0 gives -1 and wraps to 3.
        return (auto && playMode == 1) || radio ? -1 : (i + n) % n;
    }

    private boolean skip(int step) {
        // A user's skip starts a new round of failures.
        failCount = 0;
        int i = pick(step, false);
        return i >= 0 && playAt(i);
    }

    @Override
    public boolean playNext() {
        return skip(1);
    }

    @Override
    public boolean playPrev() {
        return skip(-1);
    }

    /**
     * Resumes a paused song, or plays the current song again once it has stopped.
     */
    @Override
    public boolean continuePlay() {
        Status s = getStatus();
        if (s == Status.PAUSE) {
            MainService.getPlayProxy().resume();
        } else if (s == Status.STOP || s == Status.INIT) {
            int i = getNowPlayMusicIndex();
            failCount = 0;
            return i >= 0 && i < list.size() && playAt(i);
        }
        return true;
    }

    @Override
    public void pause() {
        MainService.getPlayProxy().pause();
    }

    @Override
    public void stop() {
        MainService.getPlayProxy().stop();
        send(STOP, false);
    }

    @Override
    public void seekTo(int msec) {
        MainService.getPlayProxy().seek(msec);
        send(SEEK, msec);
    }

    @Override
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        send(MODE, playMode);
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public MusicList getPlayList() {
        return list;
    }

    @Override
    public Music getCurrentMusic() {
        return music;
    }

    /**
     * The list may have changed around the song (the radio drops the songs played before it).
     */
    @Override
    public int getNowPlayMusicIndex() {
        if (music == null) {
            return -1;
        }
        // The stored index is kept while it still holds the same song object; else the song is
        // searched, and when it is gone the old index stays. A song at 5 becomes 3 after two
        // earlier songs are dropped.
        if (index >= list.size() || list.get(index) != music) {
            int i = list.indexOfFirst(music);
            if (i >= 0) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public Status getStatus() {
        return MainService.getPlayProxy().getStatus();
    }

    @Override
    public int getCurrentPos() {
        return MainService.getPlayProxy().getCurrentPos();
    }

    @Override
    public int getDuration() {
        return MainService.getPlayProxy().getDuration();
    }

    @Override
    public int getBufferPos() {
        return MainService.getPlayProxy().getBufferPos();
    }

    @Override
    public int getPreparingPercent() {
        return MainService.getPlayProxy().getPreparingPercent();
    }

    @Override
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        send(VOLUME, volume);
    }

    @Override
    public boolean isMute() {
        return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setMute(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        send(MUTE, mute);
    }

    @Override
    public void onPlayStart(long realStartTime) {
        // A song that really starts resets failures, so a later failure gets a full round of the
        // list again.
        failCount = 0;
        send(REAL_PLAY, music);
    }

    @Override
    public void onPlayPause() {
        send(PAUSE, null);
    }

    @Override
    public void onPlayResume() {
        send(CONTINUE, null);
    }

    @Override
    public void onPlayBuffering() {
        send(BUFFERING, null);
    }

    @Override
    public void onPlayBufferingFinish() {
        send(BUFFERING_FINISH, null);
    }

    @Override
    public void onPlayProgress(int totalTime, int currentTime, int bufferTime) {
        send(PROGRESS, new int[] {currentTime, totalTime});
    }

    @Override
    public void onPlayStop(boolean end, String savePath) {
        // A stop that is not a song's end starts nothing more.
        if (end) {
            int i = pick(1, true);
            if (i >= 0) {
                playAt(i);
            } else {
                send(STOP, false);
            }
        }
    }

    @Override
    public void onPlayError(ErrorCode errorCode) {
        send(FAILED, errorCode);
        // The count rises before the test: with 3 songs, three failures in a row stop playing.
        // Mode 0 passes auto false so a failed song is not repeated, and playAt failing again
        // re-enters here until the count ends it.
        int i = list != null && ++failCount < list.size() ? pick(1, playMode != 0) : -1;
        if (i >= 0) {
            playAt(i);
        } else {
            send(STOP, false);
        }
    }

    /**
     * The downloader keeps the saved file; nothing to do here.
     */
    @Override
    public void onSaveFile(String path) {
    }

    /**
     * PRESTART hands observers the music field as it is when call runs, not a value taken here.
     */
    private void send(final int what, final Object arg) {
        MessageManager.getInstance().send(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                switch (what) {
                    case READY: ob.IPlayControlObserver_ReadyPlay((Music) arg); break;
                    case PLAY: ob.IPlayControlObserver_Play((Music) arg); break;
                    case PRESTART: ob.IPlayControlObserver_PreSart(music, (Boolean) arg); break;
                    case REAL_PLAY: ob.IPlayControlObserver_RealPlay((Music) arg); break;
                    case PAUSE: ob.IPlayControlObserver_Pause(); break;
                    case CONTINUE: ob.IPlayControlObserver_Continue(); break;
                    case BUFFERING: ob.IPlayControlObserver_WaitForBuffering(); break;
                    case BUFFERING_FINISH: ob.IPlayControlObserver_WaitForBufferingFinish(); break;
                    case FAILED: ob.IPlayControlObserver_PlayFailed((ErrorCode) arg); break;
                    case STOP: ob.IPlayControlObserver_PlayStop((Boolean) arg); break;
                    case CUR_LIST: ob.IPlayControlObserver_ChangeCurList(); break;
                    case MODE: ob.IPlayControlObserver_ChangePlayMode((Integer) arg); break;
                    case MUTE: ob.IPlayControlObserver_SetMute((Boolean) arg); break;
                    case VOLUME: ob.IPlayControlObserver_SetVolumn((Integer) arg); break;
                    case PROGRESS: ob.IPlayControlObserver_Progress(((int[]) arg)[0], ((int[]) arg)[1]); break;
                    // SEEK and any unlisted code land here.
                    default: ob.IPlayControlObserver_Seek((Integer) arg); break;
                }
            }
        });
    }
}
