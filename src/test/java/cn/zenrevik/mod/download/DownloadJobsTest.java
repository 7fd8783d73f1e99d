package cn.zenrevik.mod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.Screen;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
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

/**
 * Song downloads from the main window, songs of the stand-in server's catalogue: the play bar's download through the
 * quality dialog, and the download list of My music.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DownloadJobsTest {
    private MainActivity main;
    private Fragment downloads;

    @Before
    public void setUp() throws Exception {
        main = Screen.start();
    }

    private static Music song(long rid, String name) {
        Music song = new Music();
        song.rid = rid;
        song.name = name;
        song.artist = "林晓雨";
        return song;
    }

    /** My music, its download list, on the finished (6) or the downloading (7) tab. */
    private void openDownloads(int tab) throws Exception {
        main.findViewById(R.id.radio_mine).performClick();
        Screen.idle(300);
        Screen.tap(main.getWindow().getDecorView(), "我的下载");
        Screen.idle(300);
        downloads = main.getSupportFragmentManager().findFragmentByTag(ListType.LIST_DOWNLOAD_FINISHED.getTypeName());
        downloads.getView().findViewById(tab).performClick();
        Screen.idle(300);
    }

    /** The rows of the downloading tab, their texts. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) downloads.getView().findViewById(R.id.downloadlist_view);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            rows.add(Screen.texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void downloadsThePlayingSongInTheQualityChosenAndPlaysItFromTheFile() throws Exception {
        openDownloads(7);
        final List<String> shown = new ArrayList<String>();
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_DOWNLOAD, new IDownloadMgrObserver() {
            public void IDownloadObserver_OnStateChanged(DownloadTask task) {
            }

            public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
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
        player.play(list, 0);
        // played while listening, it is kept in 48 kbps
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING);

        main.findViewById(R.id.musicdown).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_QULITY_SELECT") != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_QULITY_SELECT")).getDialog();
        assertEquals("|流畅品质[1.07Mb/MP3]|高品质[2.86Mb/MP3]|超高品质[7.16Mb/MP3]",
                Screen.texts(dialog.findViewById(R.id.dialog_download_select_radiogroup)));
        ((RadioButton) dialog.findViewById(3)).setChecked(true);
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        File file = new File(DirUtils.getDirectory(2) + "微风-林晓雨.mp3");
        Screen.waitFor(() -> ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED).indexOfId(1002) != -1);
        assertEquals(7512624, file.length());
        assertTrue(shown.toString(), shown.get(0).matches("\\|微风\\|林晓雨\\|\\|[0-9.]+M?/7\\.16M\\|\\d+%.*"));
        assertTrue(Screen.texts(downloads.getView()).endsWith("|暂无下载任务"));
        downloads.getView().findViewById(6).performClick();
        Screen.idle(300);
        ListView finished = (ListView) downloads.getView().findViewById(R.id.list_view);
        assertTrue(Screen.texts(finished), Screen.texts(finished).contains("|微风|SQ|林晓雨|"));
        finished.performItemClick(finished.getChildAt(0), 0, 0);
        Screen.waitFor(() -> player.getStatus() == PlayProxy.Status.PLAYING && file.getPath().equals(player.getCurrentMusic().filePath));
    }

    @Test
    public void pausesResumesAndDeletesTasksAndPausesThemOffWifi() throws Exception {
        openDownloads(7);
        IDownloadMgr mgr = ModMgr.getDownloadMgr();
        String[] names = {"在路上", "雨夜", "远方", "青石板"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(0, mgr.addMusic(song(new long[] {1003, 1004, 1006, 1007}[i], names[i]), Quality.Q_HIGH, true));
        }
        assertEquals(-1, mgr.addMusic(song(1004, "雨夜"), Quality.Q_HIGH, true));
        Screen.tap(main.getWindow().getDecorView(), "全部暂停");
        Screen.idle(300);
        String paused = "暂停状态，点击可恢复";
        assertEquals(4, rows().size());
        for (String row : rows()) {
            assertTrue(row, row.endsWith(paused));
        }

        // a paused row resumes on a tap and goes to the finished list when done
        Screen.tap(main.getWindow().getDecorView(), "雨夜");
        Screen.waitFor(() -> rows().size() == 3 && ModMgr.getListMgr().getListByType(ListType.LIST_DOWNLOAD_FINISHED).indexOfId(1004) != -1);
        assertEquals(-2, mgr.addMusic(song(1004, "雨夜"), Quality.Q_HIGH, true));
        ListView list = (ListView) downloads.getView().findViewById(R.id.downloadlist_view);
        list.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        Screen.idle(300);
        assertEquals("[|在路上|林晓雨||" + paused + ", |青石板|林晓雨||" + paused + "]", rows().toString());

        // started again, then Wi-Fi goes while only Wi-Fi may be used: all wait
        ConfMgr.setBoolean("", "audition_use_only_wifi_enable", true, false);
        Screen.tap(main.getWindow().getDecorView(), "全部开始");
        Screen.network(ConnectivityManager.TYPE_MOBILE);
        Screen.idle(300);
        assertTrue(rows().size() >= 1);
        for (String row : rows()) {
            assertTrue(row, row.endsWith(paused));
        }

        Screen.tap(main.getWindow().getDecorView(), "全部清空");
        Screen.idle(300);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BASE DIALOG")).getDialog()
                .findViewById(R.id.button_positive).performClick();
        Screen.idle(300);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(0, mgr.getTaskCount());
    }
}
