/*
 * Drives ModMgr.getPlayControl() over MusicListMem lists of files in a temporary folder, and
 * records what the play-control observers report in heard, in order. The media info provider sets
 * how long each data source plays and where it fails; listen() has to be registered before play is
 * called, so that the first event is caught. waitFor advances the main looper and gives the
 * player's thread real time, because songs end and switch only as looper time passes. The order of
 * heard is what the assertions check, so every step waits for a given entry or a given count
 * before it looks.
 */
package cn.zenrevik.mod.playcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

/**
 * Plays local files from a temp folder through ModMgr.getPlayControl(); the device "decodes" each
 * file as one second of audio.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the observer callbacks with entries such as "play a", "failed IO_ERROR" or "stop",
     * and printed as the failure message when waitFor gives up.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        // Every data source has a duration of 1000 ms and no preparation delay, so each song ends
        // one second of looper time after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ModMgr.ensureModules();
    }

    /**
     * When exists is false, no file is written, and the Music points at a path that does not
     * exist; otherwise the file holds 4096 zero bytes.
     */
    private Music song(String name, boolean exists) throws Exception {
        File f = new File(tmp.getRoot(), name + ".mp3");
        if (exists) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[4096]);
            out.close();
        }
        Music m = new Music();
        m.name = name;
        m.filePath = f.getPath();
        return m;
    }

    /** Runs the main looper (and waits for the player's control thread) until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of 100 ms of looper time plus 5 ms of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(heard.toString(), condition.getAsBoolean());
    }

    private void listen() {
        // Only these three callbacks are overridden; other play-control events are not recorded.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_RealPlay(Music music) {
                heard.add("play " + music.name);
            }

            @Override
            public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
                heard.add("failed " + errorCode);
            }

            @Override
            public void IPlayControlObserver_PlayStop(boolean isHide) {
                heard.add("stop");
            }
        });
    }

    @Test
    public void playsTheListAndMovesOnByPlayMode() throws Exception {
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(song("a", true));
        list.add(song("gone", false));
        list.add(song("b", true));
        listen();
        IPlayControl pc = ModMgr.getPlayControl();
        // In mode 1 the control moves to the next song when one ends, and stops after the last.
        pc.setPlayMode(1);
        assertTrue(pc.play(list, 0));
        assertEquals(PlayProxy.Status.PLAYING, pc.getStatus());
        // Playing "a" is reported through RealPlay after play() has returned, so the entry is
        // waited for.
        waitFor(() -> heard.contains("play a"));

        // In order: the missing file fails and is skipped, then b plays.
        waitFor(() -> heard.contains("play b"));
        // The missing "gone" gives IO_ERROR and no "play" entry, and the control moves on to b by
        // itself.
        assertEquals(List.of("play a", "failed IO_ERROR", "play b"), heard);
        assertEquals("b", pc.getCurrentMusic().name);

        // Mode 0 repeats b; mode 1 then ends with the list.
        pc.setPlayMode(0);
        // b is still playing when the mode changes; when its second ends, b starts again as the
        // fourth entry.
        waitFor(() -> heard.size() == 4);
        assertEquals("play b", heard.get(3));
        pc.setPlayMode(1);
        // Back in mode 1, there is nothing after b when it ends, so the fifth entry is "stop".
        waitFor(() -> heard.size() == 5);
        assertEquals("stop", heard.get(4));
        assertEquals(PlayProxy.Status.STOP, pc.getStatus());

        // The widget's play button plays the current song again.
        assertTrue(pc.continuePlay());
        pc.pause();
        assertEquals(PlayProxy.Status.PAUSE, pc.getStatus());
    }

    /** A player error mid-song skips on; once every song of the list has failed, play stops. */
    @Test
    public void playerErrorsReachTheObserversThenPlayStops() throws Exception {
        Music broken = song("broken", true), undecodable = song("undecodable", true);
        // Each source now lasts 60 s but raises MEDIA_ERROR_UNKNOWN with extra
        // MEDIA_ERROR_UNSUPPORTED 300 ms in; the control reports this as NO_DECODER after the song
        // has started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            return info;
        });
        // Setting this file as the data source throws, so it fails as DECODE_FAILE before any
        // "play" entry.
        ShadowMediaPlayer.addException(DataSource.toDataSource(undecodable.filePath), new IOException("bad"));
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(broken);
        list.add(undecodable);
        listen();
        IPlayControl pc = ModMgr.getPlayControl();
        // In mode 2, once both songs of the list have failed, the control stops rather than going
        // round again.
        pc.setPlayMode(2);
        assertTrue(pc.play(list, 0));
        waitFor(() -> heard.contains("stop"));
        assertEquals(List.of("play broken", "failed NO_DECODER", "failed DECODE_FAILE", "stop"), heard);
        assertEquals(PlayProxy.Status.STOP, pc.getStatus());
    }
}
