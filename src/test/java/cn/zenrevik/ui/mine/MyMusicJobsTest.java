package cn.zenrevik.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;

/**
 * The my-music tab's jobs, run from MainActivity: scan through the scan dialog, the local list
 * screens, play lists and their dialogs, recently played, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MyMusicJobsTest {
    private MainActivity main;
    private final File music = new File(Environment.getExternalStorageDirectory(), "music");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MainService.class).create(); // the service the start asked for
        idle(500);
        // the modules outlive a test in this JVM: start each with empty local and recent lists
        ModMgr.getListMgr().clearList(ListType.LIST_LOCAL_ALL.getName());
        ModMgr.getListMgr().clearList(ListType.LIST_RECENTLY_PLAY.getName());
        main.findViewById(R.id.radio_mine).performClick();
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private File audio(File dir, String name, String title, String artist) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[150 * 1024]);
        out.close();
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        return f;
    }

    /** The screen on top of the my-music tab. */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentByTag(main.getFragmentCtroller().getMineTagStack().peek());
    }

    private View find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Clicks the cell or row whose text view `id` shows text. */
    private void click(AdapterView<?> list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle(300);
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** The texts of view `id` in each row. */
    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The local songs screen's list (the detail of the all-songs screen). */
    private Fragment detail() {
        return ((LocalBaseFragment) top()).mDetailFragment;
    }

    private void openLocal() {
        click((AdapterView<?>) find(top(), R.id.grid_view), R.id.list_name, "local.all");
    }

    private void scan() throws Exception {
        find(detail(), R.id.scan_button).performClick();
        idle(300);
        DialogFragment d = dialog("BASE DIALOG");
        ListView dirs = (ListView) d.getView().findViewById(R.id.dir_list);
        // none, then only the music folder
        dirs.getChildAt(0).findViewById(R.id.isSelected).performClick();
        idle(100);
        for (int i = 1; i < dirs.getChildCount(); i++) {
            if ("music".equals(((TextView) dirs.getChildAt(i).findViewById(R.id.dir_name)).getText().toString())) {
                dirs.getChildAt(i).findViewById(R.id.isSelected).performClick();
            }
        }
        d.getView().findViewById(R.id.button_positive).performClick();
    }

    @Test
    public void scanDialogFillsTheLocalListWithTheAudioFilesAndCancelStops() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(new File(music, "专辑"), "b.ogg", "Apple", "歌手甲");
        audio(music, "notes.txt", null, null);
        audio(new File(Environment.getExternalStorageDirectory(), "other"), "c.mp3", null, null);
        openLocal();
        scan();
        DialogFragment d = dialog("BASE DIALOG");
        assertEquals("正在扫描", ((TextView) d.getView().findViewById(R.id.dialog_header_title)).getText().toString());
        assertEquals("后台扫描", ((TextView) d.getView().findViewById(R.id.button_positive)).getText().toString());
        TextView percent = (TextView) d.getView().findViewById(R.id.tv_percent);
        ProgressBar bar = (ProgressBar) d.getView().findViewById(R.id.musicprogress);
        waitFor(() -> dialog("BASE DIALOG") == null);
        assertEquals("100%", percent.getText().toString());
        assertEquals(100, bar.getProgress());
        ListView rows = (ListView) find(detail(), R.id.list_view);
        assertEquals(Arrays.asList("Apple", "晴天"), texts(rows, R.id.music_name));
        assertEquals(Arrays.asList("歌手甲", "未知歌手"), texts(rows, R.id.music_artist));
        assertEquals("共2首", ((TextView) find(detail(), R.id.text_total)).getText().toString());

        for (int i = 0; i < 300; i++) {
            audio(new File(music, "more"), i + ".mp3", null, null);
        }
        scan();
        dialog("BASE DIALOG").getView().findViewById(R.id.button_negative).performClick();
        waitFor(() -> "取消扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog("BASE DIALOG") == null);
    }

    /** Scans the music folder from the local songs screen and waits for the dialog to close. */
    private void scanned() throws Exception {
        openLocal();
        scan();
        waitFor(() -> dialog("BASE DIALOG") == null);
    }

    @Test
    public void localSongsBySongArtistAndFolderWithTheSideBarAndPlayFromARow() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(new File(music, "专辑"), "b.ogg", "Apple", "歌手甲");
        audio(new File(music, "专辑"), "c.mp3", "稻香", "歌手甲");
        scanned();
        ListView rows = (ListView) find(detail(), R.id.list_view);
        assertEquals(Arrays.asList("Apple", "稻香", "晴天"), texts(rows, R.id.music_name));
        assertEquals(Arrays.asList("A", "D", "Q"), texts(rows, R.id.catalog));
        SideBar bar = (SideBar) find(detail(), R.id.listview_sidebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 16.5f / 27, 0));
        assertEquals("Q", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getSelectedItemPosition());

        find(top(), LocalMasterFragment.SOURCE_ID).performClick();
        idle(300);
        assertEquals(Arrays.asList("专辑", "music"), texts((AdapterView<?>) find(detail(), R.id.grid_view), R.id.list_name));
        find(top(), LocalMasterFragment.ARTIST_ID).performClick();
        idle(300);
        AdapterView<?> artists = (AdapterView<?>) find(detail(), R.id.grid_view);
        assertEquals(Arrays.asList("歌手甲", "未知歌手"), texts(artists, R.id.list_name));
        click(artists, R.id.list_name, "歌手甲");
        rows = (ListView) find(detail(), R.id.list_view);
        assertEquals(Arrays.asList("Apple", "稻香"), texts(rows, R.id.music_name));
        click(rows, R.id.music_name, "稻香");
        waitFor(() -> ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING);
        assertEquals("稻香", ModMgr.getPlayControl().getCurrentMusic().name);
    }
}
