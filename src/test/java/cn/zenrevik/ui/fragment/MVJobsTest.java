/*
 * Opens MVs from the main window on a landscape 1280×800 dp screen and checks the MV fragment's
 * player, its address and the music player's state. mv() looks the fragment up by tag on each
 * call, so it turns null once back closes it. waitForPlay polls until that fragment's player is
 * playing an address ending in the given path. The first test checks that an MV pauses the music
 * and that closing the MV resumes it. The second reads an MV once through the local proxy so the
 * cache manager stores it, then expects the second opening to play the cached file.
 */
package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.zenrevik.Screen;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;

/** MVs of the stand-in server's MV grid and song rows played full screen from the main window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MVJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Screen.start();
    }

    private MVFragment mv() {
        return (MVFragment) main.getSupportFragmentManager().findFragmentByTag("mv_fragment");
    }

    private void waitForPlay(String path) throws Exception {
        // All three parts must hold at once: the fragment exists, its player is in the playing
        // state, and its address ends with the path, so a previous MV's address doesn't pass.
        Screen.waitFor(() -> mv() != null && mv().getPlayer().getPlayState() == SystemVideoPlayer.STATE_PLAYING
                && mv().strUrl.getPath().endsWith(path));
    }

    /** The library's MV grid, then one of its MVs. */
    private void openMv(String name) throws Exception {
        View window = main.getWindow().getDecorView();
        // Each tap is followed by an idle so the next screen has loaded before its text is
        // searched.
        Screen.tap(window, "MV");
        Screen.idle(500);
        Screen.tap(window, "热门MV");
        Screen.idle(500);
        Screen.tap(window, name);
    }

    private void back() throws Exception {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.idle(300);
    }

    @Test
    public void playsAnMvOfTheGridInEitherQualityWhileTheMusicWaits() throws Exception {
        IPlayControl player = ModMgr.getPlayControl();
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        Music song = new Music();
        song.rid = 1002;
        song.name = "微风";
        song.artist = "林晓雨";
        list.add(song);
        // A song is started first so the test can check that the MV pauses it and that leaving the
        // MV resumes it.
        player.play(list, 0);
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING);

        openMv("晨光 MV");
        // the address the server gives, through the cache's loopback proxy
        waitForPlay("/6001.MP4.mp4");
        // The player is given a loopback address rather than the server's; the path above still
        // ends with the server's file name.
        assertEquals("127.0.0.1", mv().strUrl.getHost());
        assertEquals(main.findViewById(R.id.main_framelayout), mv().getView().getParent());
        // Texts under the top bar, each preceded by the separator, in view order.
        assertEquals("|返回|晨光 MV|高清|下载|联播列表", Screen.texts(mv().getView().findViewById(R.id.mv_topbar)));
        assertEquals(PlayProxy.Status.PAUSE, player.getStatus());

        Screen.tap(mv().getView(), "高清");
        // Opening the quality menu from 高清 and choosing 流畅 reloads the MV from the MP4L address.
        Screen.tap(mv().getView(), "流畅");
        waitForPlay("/6001.MP4L.mp4");
        // substring(1) drops the leading separator that Screen.texts puts before each text.
        assertEquals("流畅", Screen.texts(mv().getView().findViewById(R.id.mv_quality)).substring(1));

        back();
        // The back key removes the MV fragment, so lookup by tag finds nothing.
        assertNull(mv());
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING);

        // a song row's MV icon plays that song's MV
        back();
        // Two more backs leave the MV grid for the library's top so its categories can be tapped.
        back();
        View window = main.getWindow().getDecorView();
        Screen.tap(window, "热门分类");
        Screen.idle(500);
        Screen.tap(window, "夏日清风");
        Screen.idle(500);
        View row = Screen.find(window, "晨光");
        // Climbs from the matching text view to the list item whose parent is the AdapterView,
        // because the MV icon is a sibling of the title in that item.
        for (; !(row.getParent() instanceof AdapterView); row = (View) row.getParent()) {
        }
        row.findViewById(R.id.mv_icon).performClick();
        // A song row's MV icon plays the MV of that song's rid, 1001, not the MV grid's 6001.
        waitForPlay("/1001.MP4.mp4");
        assertEquals(PlayProxy.Status.PAUSE, player.getStatus());
    }

    @Test
    public void playsAnMvFromTheCacheTheSecondTime() throws Exception {
        openMv("旧信 MV");
        waitForPlay("/6002.MP4.mp4");
        // the device's player reads it through the proxy, which keeps it
        InputStream in = new URL(mv().strUrl.toString()).openStream();
        // Reading the whole stream through the proxy is what lets the cache manager keep the file.
        byte[] played = in.readAllBytes();
        in.close();
        // 800 kbps is 100000 bytes a second, so 201 s gives 20100000 bytes.
        assertEquals(20100000, played.length); // 201 s at 800 kbps
        // The cache may finish writing after the stream closes, so the test waits until a cached
        // path exists.
        Screen.waitFor(() -> ModMgr.getMVCacheMgr().getCachedFilePath(mv().mvMusic, "MP4") != null);
        back();

        Screen.tap(main.getWindow().getDecorView(), "旧信 MV");
        waitForPlay("/6002_MP4.mp4");
        // The second opening plays a local file; its bytes must equal those first read through the
        // proxy.
        assertEquals("file", mv().strUrl.getScheme());
        assertArrayEquals(played, Files.readAllBytes(Paths.get(mv().strUrl.getPath())));
    }
}
