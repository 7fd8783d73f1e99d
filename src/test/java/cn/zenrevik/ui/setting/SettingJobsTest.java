package cn.zenrevik.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.zenrevik.Screen.idleFor;
import static cn.zenrevik.Screen.settle;
import static cn.zenrevik.Screen.vip;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.BuildConfig;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.upgrade.UpgradeManager;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

/**
 * The settings dialog of the top bar, its sleep timer and its "check update", from MainActivity with the
 * stand-in servers running. The sleep timer's test ends the app, so it runs last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 3 × 3600 × 1000 = 10,800,000 ms; the timer test idles about 9 + 1 + 5 + 30 + 1 = 46
        // minutes, well inside it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3 * 3600 * 1000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the start's fetches from the server, including the one the update test depends on,
        // time to finish.
        idleFor(1000);
    }

    private SettingDialogFragment dialog() {
        return (SettingDialogFragment) main.getSupportFragmentManager().findFragmentByTag(SettingDialogFragment.TAG_SETT_DIALOG);
    }

    /** The page the dialog shows now. */
    private View page() {
        // Looked up again on each call because the dialog swaps its page on every navigation.
        return dialog().getCurrentFragmentItem().getView();
    }

    /**
     * Returns the page shown after the click, which may be a different one.
     */
    private View click(int id) {
        page().findViewById(id).performClick();
        idleFor(600);
        return page();
    }

    /** The top bar and the dialogs drop a click within 500 ms of the last one. */
    private View openSettings() throws Exception {
        Thread.sleep(510);
        main.findViewById(R.id.BtnSettings).performClick();
        idleFor(600);
        return page();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void settingsDialogKeepsEachChoiceForTheCodeThatUsesIt() throws Exception {
        openSettings();
        // listen and download quality, orientation: the row shows the choice, the player and the window use it
        click(R.id.item_listen_quality);
        click(R.id.item_high);
        dialog().onBackClick();
        assertEquals(main.getString(R.string.setting_listen_quality_high), text(R.id.tv_listen_quality));
        // The high listen quality is stored as 2 under this key in the empty section.
        assertEquals(2L, ConfMgr.getLong("", "music_quality_when_play", 0L));
        click(R.id.item_download_quality);
        click(R.id.item_super);
        dialog().onBackClick();
        assertEquals(main.getString(R.string.setting_download_quality_super), text(R.id.tv_download_quality));
        click(R.id.item_orientation_setting);
        // The orientation page reuses the id of the quality pages' high item for its portrait-only
        // choice, which the window then requests.
        click(R.id.item_high);
        dialog().onBackClick();
        assertEquals("仅竖屏", text(R.id.tv_orientation_setting));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // download path: the folders are listed, one is chosen, the next download lands there
        File folder = new File(DirUtils.getDirectory(DirUtils.DEFDOWNLOAD), "新歌");
        // Made before the path page opens so the folder list includes it.
        folder.mkdirs();
        click(R.id.item_download_path);
        ListView dirs = (ListView) page().findViewById(R.id.dir_list);
        // The ListView has a header, so its adapter is a HeaderViewListAdapter wrapping the
        // DirsAdapter whose items are Files.
        DirsAdapter adapter = (DirsAdapter) ((android.widget.HeaderViewListAdapter) dirs.getAdapter()).getWrappedAdapter();
        int row = -1;
        // Keeps the last matching row; -1 means the folder is not listed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (folder.equals(adapter.getItem(i))) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The row view is built from the adapter and clicked directly, which selects that folder.
        adapter.getView(row, null, dirs).performClick();
        click(R.id.button_positive);
        assertEquals("下载目录设置成功，请下载", ShadowToast.getTextOfLatestToast());
        Music song = new Music();
        song.rid = 1002;
        song.name = "微风";
        song.artist = "晴天";
        song.parseQualities("FLUENT,48,AAC,0;HIGHQUALITY,128,MP3,0");
        vip(); // downloads are for VIPs (the server's config)
        // addMusic returns 0 when the download is accepted.
        assertEquals(0, ModMgr.getDownloadMgr().addMusic(song, Quality.Q_HIGH, true));
        File file = new File(folder, "微风-晴天.mp3");
        // The file growing past 100,000 bytes in the chosen folder shows the new path was used.
        settle(() -> file.length() > 100000);

        // clear cache: search history and the picture folder are emptied
        ModMgr.getSearchMgr().addHistory("微风");
        File pic = new File(DirUtils.getDirectory(DirUtils.PICTURE), "a.jpg");
        pic.getParentFile().mkdirs();
        pic.createNewFile();
        click(R.id.item_clean_cache);
        click(R.id.bt_yes_cache);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        // The history adapter is still present but holds no rows.
        assertEquals(0, ModMgr.getSearchMgr().getHistoryAdapter().getCount());
        assertFalse(pic.exists());

        // about
        click(R.id.item_about);
        // The about text starts with the app's name followed by the build's version name.
        assertTrue(text(R.id.about_textview).startsWith("悦听音乐HD " + BuildConfig.VERSION_NAME));
        dialog().onBackClick();

        // every switch flips, is stored, and shows so when the dialog opens again
        int[] toggles = {R.id.sb_start_music_splitbutton, R.id.sb_download_at_listen_splitbutton,
                R.id.sb_allow_use_3g_splitbutton, R.id.sb_auto_get_big_pic_splitbutton, R.id.sb_desktop_lrc_splitbutton,
                R.id.sb_lock_lrc_splitbutton, R.id.sb_lockscreen_splitbutton, R.id.sb_backgound_change_splitbutton,
                R.id.sb_backgound_splitbutton, R.id.sb_ear_phone_control_splitbutton};
        // Each switch's state is read before its click, since its default may be on or off.
        boolean[] was = new boolean[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            was[i] = ((ToggleButton) page().findViewById(toggles[i])).isChecked();
            click(toggles[i]);
        }
        // Each key sits at the same index as its switch in toggles.
        String[] keys = {"need_play_start_sound", "download_when_play_setting_enable", "audition_use_only_wifi_enable",
                "2g3g_fecth_artist_big_picture_enable", "desk_lrc_enable", "desk_lrc_lock_status", "lock_screen",
                "backgroundChange", "kuwo_background", "manual_earphone_wire_control"};
        // Dismissing and reopening rebuilds the page, so the switches are read back from storage.
        dialog().dismiss();
        idleFor(600);
        openSettings();
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(keys[i], !was[i], ((ToggleButton) page().findViewById(toggles[i])).isChecked());
            // The default given is the old state, so a missing key fails the check.
            assertEquals(keys[i], !was[i], ConfMgr.getBoolean("", keys[i], was[i]));
        }
        // Holds because the third switch, the only-Wi-Fi one, ended on.
        assertTrue(NetworkStateUtil.isOnlyWifiConnect());
    }

    private String dialogMessage(String tag) {
        // Reads the message text of the dialog fragment with this tag.
        BaseDialogFragment d = (BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) d.getView().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void checkUpdateReportsTheServersNewerVersionOrUpToDate() throws Exception {
        // the start fetched conf.s; its NewestSoft is 2.6.6.0, the app is 2.6.5.0
        settle(UpgradeManager::hasNewerVersion);
        openSettings();
        // The settings page shows the new-version mark once the newer version is known.
        assertEquals(View.VISIBLE, page().findViewById(R.id.hasNew).getVisibility());
        click(R.id.item_check_update);
        // Gives the check time to post the update dialog before its message is read.
        idleFor(1100);
        assertTrue(dialogMessage("TAG_UPDATE"), dialogMessage("TAG_UPDATE").startsWith("新版本2.6.6.0"));
        // 更新: the system DownloadManager takes the server's apk
        ((BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_UPDATE")).getView()
                .findViewById(R.id.button_positive).performClick();
        idleFor(600);
        // Request 0 is the first one the update button enqueued.
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("http://dl.cdn.music.example/resource/kwplayerhd_2.6.6.0.apk", shadowOf(request).getUri().toString());
        // The version is set to the newest one so the second check reports up to date; it is reset
        // afterwards so later code sees the build's version.
        DeviceUtils.VERSION_CODE = "2.6.6.0";
        click(R.id.item_check_update);
        idleFor(1100);
        assertEquals("你当前使用的是最新版本", dialogMessage("TAG_CHECK_UP"));
        DeviceUtils.VERSION_CODE = BuildConfig.VERSION_NAME;
    }

    @Test
    public void timerStopsPlaybackOrExitsAndCancellingKeepsPlaying() throws Exception {
        // A local 4096-byte file is played so no server download is involved.
        File f = tmp.newFile("a.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[4096]);
        }
        Music m = new Music();
        m.name = "a";
        m.artist = "甲";
        m.filePath = f.getPath();
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(m);
        IPlayControl pc = ModMgr.getPlayControl();
        assertTrue(pc.play(list, 0));
        settle(() -> pc.getStatus() == Status.PLAYING);

        openSettings();
        click(R.id.item_sleep);
        // This row turns the timer on here; clicked again later, it cancels the timer.
        click(R.id.rl_stop_sleep);
        click(R.id.rb_tenmin_sleep);
        click(R.id.bt_yes_sleep);
        assertEquals("已设置10分钟后停止播放", ShadowToast.getTextOfLatestToast());
        // 9 × 60,000 = 540,000 ms leaves the player running; another 61,000 ms reaches 601,000,
        // past the 600,000 ms of ten minutes, and playback pauses.
        idleFor(9 * 60000);
        assertEquals(Status.PLAYING, pc.getStatus());
        idleFor(61000);
        assertEquals(Status.PAUSE, pc.getStatus());

        // cancelled after 5 of 30 minutes: still playing after the 30
        pc.continuePlay();
        // A new 30-minute timer is set after playback resumes.
        click(R.id.rb_thirtymin_sleep);
        click(R.id.bt_yes_sleep);
        // Cancelled after 5 minutes, then 30 more pass, 35 in all and past the old deadline, yet
        // playback goes on.
        idleFor(5 * 60000);
        click(R.id.rl_stop_sleep);
        assertEquals("已取消睡眠定时", ShadowToast.getTextOfLatestToast());
        idleFor(30 * 60000);
        assertEquals(Status.PLAYING, pc.getStatus());
        dialog().onBackClick();
        // After going back, the settings row shows the timer as not started.
        assertEquals("未启动", text(R.id.sleepTime));

        // a custom minute, then stop and exit
        click(R.id.item_sleep);
        click(R.id.rl_stop_sleep);
        click(R.id.rb_self_define_sleep);
        // The custom choice opens a number dialog tagged dialog_sleep, where 1 minute is entered.
        BaseDialogFragment input = (BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_sleep");
        ((TextView) input.getView().findViewById(R.id.edit_number)).setText("1");
        input.getView().findViewById(R.id.button_positive).performClick();
        idleFor(600);
        assertEquals("自定义 1分钟", text(R.id.rb_self_define_sleep));
        click(R.id.bt_yes_sleep_exit);
        assertEquals("已设置1分钟后停止播放并退出", ShadowToast.getTextOfLatestToast());
        // 59 s is short of the minute, so playback continues; 2 s more makes 61 s, after which
        // playback stops and the activity finishes.
        idleFor(59000);
        assertEquals(Status.PLAYING, pc.getStatus());
        idleFor(2000);
        assertEquals(Status.STOP, pc.getStatus());
        assertTrue(main.isFinishing());
    }
}
