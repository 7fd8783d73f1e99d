/*
 * Tests downloads end to end against StubServer's catalogue. Each test opens the main window
 * through Screen.start and makes the user a VIP, then drives the UI or the download manager. It
 * waits on the finished-download list, the files written and the texts of the download rows. Two
 * tests point the http.proxyPort property at a socket of their own, one throttling and one
 * stalling, and restore it in a finally block. Songs are checked in DirUtils directory 2 and MVs
 * in directory 21.
 */
package cn.zenrevik.mod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.zenrevik.Screen;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.fragment.FragmentCtroller;

/**
 * Downloads from the main window, of songs and MVs of the stand-in server's catalogue: the play bar's download through
 * the quality dialog, the download list of My music, and an MV of the library's MV grid in a quality.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DownloadJobsTest {
    /**
     * Set fresh before each test by setUp.
     */
    private MainActivity main;
    /**
     * Set by openDownloads and read by rows(); rows() needs openDownloads to have run first.
     */
    private Fragment downloads;

    @Before
    public void setUp() throws Exception {
        // Screen.start opens the main window, following the launcher as a device would.
        main = Screen.start();
        Screen.vip(); // the server's config gives downloads to VIPs only
    }

    /**
     * Only rid picks the catalogue entry. The artist is fixed, so the saved files are named
     * "<name>-林晓雨.mp3".
     */
    private static Music song(long rid, String name) {
        Music song = new Music();
        song.rid = rid;
        song.name = name;
        song.artist = "林晓雨";
        return song;
    }

    /** A proxy in front of the stand-in server that passes its answers on at 4000 kb/s at most, as a slow network would. */
    private static ServerSocket slowNetwork() throws IOException {
        // Port 0 takes any free port, with a backlog of 50, bound to loopback only.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The current proxy port is where the relay sends each connection on.
        int server = Integer.getInteger("http.proxyPort");
        // The accept loop runs until the ServerSocket is closed and accept throws. Each accepted
        // connection opens its own socket to the server and starts two pipes: requests pass
        // unthrottled, answers at 4000 kb/s.
        new Thread(() -> {
            try {
                while (true) {
                    Socket app = proxy.accept(), stub = new Socket(InetAddress.getLoopbackAddress(), server);
                    new Thread(() -> pipe(app, stub, 0)).start();
                    new Thread(() -> pipe(stub, app, 4000)).start();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        return proxy;
    }

    /** Passes bytes on, at kbPerSecond (of 1024 bytes) at most unless 0. */
    private static void pipe(Socket from, Socket to, int kbPerSecond) {
        byte[] buffer = new byte[65536];
        // The try-with-resources closes both streams, and with them both sockets, once either side
        // ends.
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            long unpaid = 0; // bytes passed on since the last wait
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                unpaid += n;
                if (kbPerSecond > 0 && unpaid >= buffer.length) {
                    // After at least one buffer of bytes, the pipe sleeps as long as those bytes
                    // take at the rate. At 4000 kb/s, 65536 bytes give 65536 * 1000 / 1024 / 4000
                    // = 16 ms. Since unpaid is below 65536 before a read adds at most 65536, one
                    // burst is under 131072 bytes.
                    Thread.sleep(unpaid * 1000 / 1024 / kbPerSecond);
                    unpaid = 0;
                }
            }
        } catch (IOException | InterruptedException e) {
            // one side closed
        }
    }

    /** My music, the list of that type in its grid. */
    private Fragment openList(ListType type) throws Exception {
        main.findViewById(R.id.radio_mine).performClick();
        Screen.idle(300);
        GridView lists = (GridView) main.getSupportFragmentManager().findFragmentByTag(FragmentCtroller.LOCALROOT_TAG).getView()
                .findViewById(R.id.grid_view);
        // Clicks every grid item whose list has the wanted type; null items are skipped. The
        // opened list's fragment is then found by the type's name as its tag.
        for (int i = 0; i < lists.getCount(); i++) {
            if (lists.getItemAtPosition(i) != null && ((MusicList) lists.getItemAtPosition(i)).getType() == type) {
                lists.performItemClick(lists.getChildAt(i), i, i);
            }
        }
        Screen.idle(300);
        return main.getSupportFragmentManager().findFragmentByTag(type.getTypeName());
    }

    /** My music, its download list, on the finished (6) or the downloading (7) tab. */
    private void openDownloads(int tab) throws Exception {
        // The finished-download list holds both tabs; 6 and 7 are the view ids of its tab buttons.
        downloads = openList(ListType.LIST_DOWNLOAD_FINISHED);
        downloads.getView().findViewById(tab).performClick();
        Screen.idle(300);
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The quality dialog of an MV of the grid in the window, once it shows the sizes. */
    private Dialog mvQualities(View window, String name) throws Exception {
        ((View) Screen.find(window, name).getParent()).findViewById(R.id.quku_mv_download).performClick();
        // The dialog fragment appears first; its mv_quality group is shown only once the sizes
        // have come, so the test waits for both.
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("showtip") != null);
        Dialog dialog = dialog("showtip");
        Screen.waitFor(() -> dialog.findViewById(R.id.mv_quality).isShown());
        return dialog;
    }

    /** The rows of the downloading tab, their texts. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) downloads.getView().findViewById(R.id.downloadlist_view);
        // Only laid-out children are read, and none while the list is hidden, so an empty download
        // list gives an empty result.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            rows.add(Screen.texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void downloadsThePlayingSongInTheQualityChosenAndPlaysItFromTheFile() throws Exception {
        openDownloads(7);
        final List<String> shown = new ArrayList<String>();
        // Registered before the download starts, so every progress callback is seen.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_DOWNLOAD, new IDownloadMgrObserver() {
            public void IDownloadObserver_OnStateChanged(DownloadTask task) {
            }

            public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
                // The decor view is measured and laid out at its current size, so the rows show
                // the adapter's latest data before their texts are copied. Every row seen is kept
                // for the speed checks below.
                View root = main.getWindow().getDecorView(); // laid out as the next frame would
                root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), root.getHeight());
                shown.addAll(rows());
            }

            public void IDownloadObserver_OnListChanged(int count) {
            }
        });
        IPlayControl player = ModMgr.getPlayControl();
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(song(1002, "微风"));
        // A one-song list played from index 0.
        player.play(list, 0);
        // played while listening, it is kept in 128 kbps
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING);

        main.findViewById(R.id.musicdown).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_QULITY_SELECT") != null);
        Dialog dialog = dialog("TAG_QULITY_SELECT");
        // Three qualities, each with its size, in the order of their radio buttons.
        assertEquals("|流畅品质[1.07Mb/MP3]|高品质[2.86Mb/MP3]|超高品质[7.16Mb/MP3]",
                Screen.texts(dialog.findViewById(R.id.dialog_download_select_radiogroup)));
        ((RadioButton) dialog.findViewById(3)).setChecked(true);
        // on a network of 4000 kb/s at most
        String port = System.getProperty("http.proxyPort");
        // Closing the ServerSocket at the end of the try stops the relay's accept loop. The
        // finally block puts the real port back even when a wait fails.
        try (ServerSocket slow = slowNetwork()) {
            // Set before the click, so the download's requests go through the throttling relay.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            dialog.findViewById(R.id.button_positive).performClick();
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            Screen.waitFor(() -> ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED).indexOfId(1002) != -1);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        File file = new File(DirUtils.getDirectory(2) + "微风-林晓雨.mp3");
        // 7512624 bytes / 1048576 ≈ 7.16, the size the dialog showed for the quality chosen.
        assertEquals(7512624, file.length());
        // The first progress row: name, artist, an empty field, done of 7.16M, a percentage and a
        // speed in kb/s or M/s.
        assertTrue(shown.toString(), shown.get(0).matches("\\|微风\\|林晓雨\\|\\|[0-9.]+M?/7\\.16M\\|\\d+%\\|[0-9.]+(kb|M)/s"));
        // every speed shown (since the start) in kb/s or M/s (1000 kb/s), the first included: some, and no more than
        // the network's
        Pattern speedShown = Pattern.compile(".*\\|([0-9.]+)(kb|M)/s");
        for (String row : shown) {
            Matcher speed = speedShown.matcher(row);
            assertTrue(shown.toString(), speed.matches());
            // Converts each speed to kb/s, so "1.2M/s" gives 1.2 * 1000 = 1200. The upper bound of
            // 4500 leaves room above the relay's 4000 for uneven timing.
            float kb = Float.parseFloat(speed.group(1)) * (speed.group(2).equals("M") ? 1000 : 1);
            assertTrue(shown.toString(), kb > 100 && kb <= 4500);
        }
        // With the download done, the downloading tab shows only its empty message.
        assertTrue(Screen.texts(downloads.getView()).endsWith("|暂无下载任务"));
        downloads.getView().findViewById(6).performClick();
        Screen.idle(300);
        ListView finished = (ListView) downloads.getView().findViewById(R.id.list_view);
        assertTrue(Screen.texts(finished), Screen.texts(finished).contains("|微风|SQ|林晓雨|"));
        finished.performItemClick(finished.getChildAt(0), 0, 0);
        // Tapping the finished row must play the saved file, not the stream.
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING && file.getPath().equals(player.getCurrentMusic().filePath));
    }

    @Test
    public void pausesResumesAndDeletesTasksAndPausesThemOffWifi() throws Exception {
        openDownloads(7);
        IDownloadMgr mgr = ModMgr.getDownloadMgr();
        // addMusic returns 0 for each new task. The second 1004 gets -1 while that song is still
        // queued.
        assertEquals(0, mgr.addMusic(song(1003, "在路上"), Quality.Q_HIGH, true));
        assertEquals(0, mgr.addMusic(song(1004, "雨夜"), Quality.Q_HIGH, true));
        assertEquals(0, mgr.addMusic(song(1006, "远方"), Quality.Q_HIGH, true));
        assertEquals(0, mgr.addMusic(song(1007, "青石板"), Quality.Q_HIGH, true));
        assertEquals(-1, mgr.addMusic(song(1004, "雨夜"), Quality.Q_HIGH, true));
        Screen.tap(main.getWindow().getDecorView(), "全部暂停");
        Screen.idle(300);
        String paused = "暂停状态，点击可恢复";
        // Pausing all leaves every one of the four rows paused.
        assertEquals(4, rows().size());
        for (String row : rows()) {
            assertTrue(row, row.endsWith(paused));
        }

        // a paused row resumes on a tap and goes to the finished list when done
        Screen.tap(main.getWindow().getDecorView(), "雨夜");
        // The tap resumes only that row. The test waits until it leaves the downloading tab and
        // reaches the finished list.
        Screen.waitFor(() -> rows().size() == 3 && ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED).indexOfId(1004) != -1);
        // Once the song is finished, adding it again gives -2 instead of -1.
        assertEquals(-2, mgr.addMusic(song(1004, "雨夜"), Quality.Q_HIGH, true));
        ListView list = (ListView) downloads.getView().findViewById(R.id.downloadlist_view);
        // With 1004 gone, child 1 is the middle row, 远方; the next assert checks it was the one
        // deleted.
        list.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        Screen.idle(300);
        assertEquals("[|在路上|林晓雨||" + paused + ", |青石板|林晓雨||" + paused + "]", rows().toString());

        // started again, then Wi-Fi goes while only Wi-Fi may be used: all wait. The network is slow (a proxy
        // that never answers), so the first download is still asking for its address then.
        ConfMgr.setBoolean("", "audition_use_only_wifi_enable", true, false);
        // Saved to be restored in the finally block below.
        String port = System.getProperty("http.proxyPort");
        List<Socket> asked = new ArrayList<Socket>();
        // A plain ServerSocket that accepts but never answers stalls every request sent through
        // it.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            Screen.tap(main.getWindow().getDecorView(), "全部开始");
            // Accepts connections until one's first request line asks for "/anti.s?", the
            // download's address lookup. All accepted sockets are kept and closed in the finally
            // block.
            do {
                asked.add(slow.accept());
            } while (!new BufferedReader(new InputStreamReader(asked.get(asked.size() - 1).getInputStream())).readLine()
                    .contains("/anti.s?"));
            // Switching to a mobile network while only Wi-Fi is allowed must pause the started
            // tasks.
            Screen.network(ConnectivityManager.TYPE_MOBILE);
            Screen.idle(300);
        } finally {
            System.setProperty("http.proxyPort", port);
            for (Socket socket : asked) {
                socket.close();
            }
        }
        assertEquals("[|在路上|林晓雨||" + paused + ", |青石板|林晓雨||" + paused + "]", rows().toString());

        Screen.tap(main.getWindow().getDecorView(), "全部清空");
        Screen.idle(300);
        // The clear-all button asks for confirmation in a "BASE DIALOG" before deleting.
        dialog("BASE DIALOG").findViewById(R.id.button_positive).performClick();
        Screen.idle(300);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(0, mgr.getTaskCount());
        // Turned back off after being switched on for this test.
        ConfMgr.setBoolean("", "audition_use_only_wifi_enable", false, false);
    }

    @Test
    public void aDownloadByAUserWhoIsNoVipPromptsAndFetchesNothing() throws Exception {
        // Saved after setUp made the user a VIP, so the download runs as a guest.
        ModMgr.getUserInfoMgr().saveUserInfo(new UserInfo()); // a guest
        Screen.waitFor(() -> ConfMgr.getBoolean("vip", "vip_on", false)); // the server's config, fetched at the start
        openDownloads(7);
        IDownloadMgr mgr = ModMgr.getDownloadMgr();
        // The task is still accepted with 0; the refusal shows only as the row's failure and the
        // VIP dialog.
        assertEquals(0, mgr.addMusic(song(1008, "晚风"), Quality.Q_PERFECT, true));
        Screen.idle(300);
        assertEquals("[|晚风|林晓雨||下载失败]", rows().toString());
        assertTrue(Screen.texts(dialog("BASE DIALOG").getWindow().getDecorView()).contains("|Vip提示|"));
        assertFalse(new File(DirUtils.getDirectory(2) + "晚风-林晓雨.mp3").exists());
        // Deletes the failed task so it doesn't stay in the manager.
        mgr.deleteTask((DownloadTask) mgr.getTasks().get(0));
    }

    @Test
    public void songsTickedInALibraryListDownloadInTheQualityChosen() throws Exception {
        View window = main.getWindow().getDecorView();
        Screen.tap(window, "排行榜");
        Screen.idle(500);
        Screen.tap(window, "热歌榜");
        Screen.waitFor(() -> Screen.find(window, "共32首") != null);
        // all come ticked: none, then two
        View all = ((View) Screen.find(window, "共32首").getParent()).findViewById(R.id.total_checkbox);
        all.performClick();
        all.performClick();
        Screen.idle(300);
        for (String song : new String[] {"热歌 01", "热歌 02"}) {
            View row = Screen.find(window, song);
            // Climbs from the matched text to the row, the view whose parent is the ListView, to
            // find that row's checkbox.
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.checkbox).performClick();
        }
        Screen.tap(window, "下载");
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_QULITY_SELECT") != null);
        Dialog dialog = dialog("TAG_QULITY_SELECT");
        ((RadioButton) dialog.findViewById(3)).setChecked(true);
        assertEquals("优先下载超高品质", ((RadioButton) dialog.findViewById(3)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        // 320 kbps files: 180 s of frames of 1044 bytes
        MusicList done = ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED);
        // Both ticked songs must reach the finished list.
        Screen.waitFor(() -> done.indexOfId(1101) != -1 && done.indexOfId(1102) != -1);
        // 180 s at 44100 Hz is 180 * 44100 / 1152 ≈ 6890 frames of 1152 samples, and 6890 * 1044 =
        // 7193160 bytes.
        assertEquals(7193160, new File(DirUtils.getDirectory(2) + "热歌 01-众人合唱.mp3").length());
        assertEquals(7193160, new File(DirUtils.getDirectory(2) + "热歌 02-众人合唱.mp3").length());
        assertEquals(0, ModMgr.getDownloadMgr().getTaskCount());
    }

    @Test
    public void downloadsAnMvInAQualityAndPlaysItFromMyMusic() throws Exception {
        final List<DataSource> played = new ArrayList<DataSource>();
        // Records every data source handed to the player, so the test can check later that the
        // downloaded file was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        View window = main.getWindow().getDecorView();
        Screen.tap(window, "MV");
        Screen.idle(500);
        Screen.tap(window, "热门MV");
        Screen.idle(500);
        // each MV and quality has a size of its own (length at the quality's bitrate): this MV comes in both
        Dialog both = mvQualities(window, "晨光 MV");
        // Each MV lists a separate size for each quality it offers, in this order.
        assertEquals("|高清画质 [20996.1kb] |流畅画质 [10498.0kb] ", Screen.texts(both.findViewById(R.id.mv_quality)));
        both.findViewById(R.id.button_negative).performClick();
        Screen.idle(300);
        // this one in the fluent quality only
        Dialog dialog = mvQualities(window, "旧信 MV");
        assertEquals("|流畅画质 [9814.5kb] ", Screen.texts(dialog.findViewById(R.id.mv_quality)));
        ((RadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals("正在下载《旧信 MV》(流畅)", ShadowToast.getTextOfLatestToast());

        File file = new File(DirUtils.getDirectory(21) + "6002_MP4L.mp4"); // its 201 s at 400 kbps, the 9814.5kb shown
        // 201 s at 400 kbps is 201 * 400000 / 8 = 10050000 bytes, and 10050000 / 1024 ≈ 9814.5 kb.
        // The wait also needs the MV manager to count the download as completed.
        Screen.waitFor(() -> file.length() == 10050000 && ModMgr.getMVDownloadMgr().getCompletedCount() == 1);
        View grid = openList(ListType.LIST_DOWNLOAD_MV).getView().findViewById(R.id.mv_grid);
        assertEquals("|旧信 MV|陈默", Screen.texts(grid));
        // with its cover from the server
        ImageView cover = (ImageView) grid.findViewById(R.id.mv_image);
        // The cover counts as loaded once it is a bitmap 160 pixels wide.
        Screen.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && cover.getDrawable().getIntrinsicWidth() == 160);
        Screen.tap(grid, "旧信 MV");
        // Playback must come from the local file's URI, matched as a Robolectric DataSource.
        Screen.waitFor(() -> played.contains(DataSource.toDataSource(main, Uri.fromFile(file))));
        assertTrue(Screen.texts(main.findViewById(R.id.main_framelayout)).contains("|旧信 MV|流畅|"));
    }
}
