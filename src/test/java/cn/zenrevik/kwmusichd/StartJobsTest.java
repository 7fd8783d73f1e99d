/*
 * Drives the app through Robolectric as a device does: a test opens WelcomeActivity with an
 * intent, takes the intent it starts next, and builds MainActivity from that intent. It then
 * checks the window's views, the player module reached through ModMgr, and the fragments shown.
 * The static helpers share the `welcome` field, which `launcher` sets and the first test reads
 * afterwards. `waitFor` polls a condition while advancing the main looper, so work posted by the
 * app or done on other threads can land. Before each test, setUp starts StubServer and makes every
 * media source report three minutes of playback.
 */
package cn.zenrevik.kwmusichd;

import static cn.zenrevik.Screen.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.fragment.WebFragment;
import cn.zenrevik.ui.mine.LocalMusicListFragment;
import cn.zenrevik.ui.quku.QukuAlbumMusicChildFragment;
import cn.zenrevik.ui.quku.QukuListChildFragment;
import cn.zenrevik.ui.search.SearchResultFragment;
import cn.zenrevik.ui.setting.SettingDialogFragment;

/**
 * The start and the main window, from the launcher as a device opens it, with the stand-in servers.
 * Methods run in name order: the first start shows the welcome screen; quitting, in the last, destroys the
 * modules the others use.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
    /**
     * Holds the audio files made by `audio`. JUnit gives each test a fresh folder and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // MediaInfo(180000, 0) gives each data source a duration of 180000 ms and no preparation
        // delay, so the player can prepare files whose bytes are only zeros.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * Polls up to 100 rounds. Each round advances the main looper 100 ms and sleeps 10 ms of real
     * time for other threads, giving about 10 s of looper time. The final assert checks once more,
     * so a condition that never holds fails the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Static because the helpers that fill it are static; it keeps the last welcome screen so a
     * test can inspect it after `start` returns.
     */
    private static WelcomeActivity welcome;

    /** The launcher with this intent (icon, widget, notification or file); returns the intent it passes on. */
    private static Intent launcher(Intent intent) {
        // setup() runs create, start and resume. The 1500 ms of looper time lets the welcome
        // screen's delayed hand-off run. getNextStartedActivity then takes the intent it started,
        // which must name MainActivity.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        idleFor(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // MainActivity is built from the intent the welcome screen started, not from the one given
        // here, so it sees only what the launcher forwards. The 500 ms let its first posted work
        // run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher(intent)).setup();
        idleFor(500);
        return main;
    }

    /** A new intent for the running window: as on a device, it pauses, gets the intent and resumes. */
    private static void deliver(ActivityController<MainActivity> main, Intent intent) {
        main.pause().newIntent(intent).resume();
    }

    private File audio(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file holds 150 * 1024 = 153600 zero bytes; playback relies on the media info
            // faked in setUp, not on the contents.
            out.write(new byte[150 * 1024]);
        }
        return f;
    }

    private static boolean shown(FragmentManager fm, String tag, Class<?> type) {
        Fragment f = fm.findFragmentByTag(tag);
        // isInstance is false for null, so a tag with no fragment gives false, as does a fragment
        // that exists but is hidden or not on screen.
        return type.isInstance(f) && f.isVisible();
    }

    private static void back(MainActivity main) {
        // The key goes straight to onKeyDown, which must report it handled. idleFor(0) then runs
        // what it posted without moving the clock.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleFor(0);
    }

    /** The welcome screen, then the main window with its bars, tabs and skin; offline, the toast after 3 s. */
    @Test
    public void launcherOpensTheMainWindow() throws Exception {
        // Without an active network the app sees itself offline, which leads to the toast checked
        // at the end of this test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = start(new Intent(Intent.ACTION_MAIN)).get();
        // A single child in the welcome screen's content shows its layout was set before it
        // finished.
        assertEquals(1, welcome.<ViewGroup>findViewById(android.R.id.content).getChildCount());
        assertTrue(welcome.isFinishing());
        assertTrue(main.findViewById(R.id.toppanel).isShown());
        assertTrue(main.findViewById(R.id.playcontrol).isShown());
        assertNotNull(main.<ImageView>findViewById(R.id.main_skin).getDrawable());
        RadioGroup tabs = main.findViewById(R.id.tabhost_radio);
        assertEquals(R.id.radio_quku, tabs.getCheckedRadioButtonId());
        assertTrue(shown(main.getSupportFragmentManager(), "qukuroot", Fragment.class));
        // No toast yet at this point; the offline one appears only after the next 3000 ms of
        // looper time.
        assertNull(ShadowToast.getTextOfLatestToast());
        idleFor(3000);
        assertEquals("还没有联网呢，先听听本地歌曲吧~", ShadowToast.getTextOfLatestToast());
    }

    /** An audio file a file manager opens (VIEW, audio type): the system finds MainActivity for it, by its intent filters. */
    private static Intent opened(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        // Resolving through the package manager checks the manifest's filters for VIEW with
        // audio/mpeg. The test then builds MainActivity from this intent directly, without the
        // welcome screen.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** A file or media-store URI to open plays it; widget actions reach the player; push messages open their pages. */
    @Test
    public void openedIntentsPlayFilesDriveThePlayerAndOpenPushPages() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, opened(Uri.fromFile(a))).setup();
        IPlayControl pc = ModMgr.getPlayControl();
        // getCurrentMusic is checked for null first, since nothing may be loaded yet when polling
        // starts.
        waitFor(() -> pc.getCurrentMusic() != null && a.getPath().equals(pc.getCurrentMusic().filePath));
        // a content:// URI is looked up in the media store, as a device's file manager hands it on
        File d = audio("d.mp3");
        Uri media = Uri.parse("content://media/external/audio/media/4");
        // Registers a provider under the "media" authority. Its query answers any columns asked
        // with one row, holding d's path for exactly this URI and null for any other, so the app
        // turns the content URI into d's file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[] {uri.equals(media) ? d.getPath() : null});
                return row;
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        deliver(c, opened(media));
        waitFor(() -> d.getPath().equals(pc.getCurrentMusic().filePath));
        deliver(c, opened(Uri.fromFile(b)));
        waitFor(() -> b.getPath().equals(pc.getCurrentMusic().filePath));

        String[] actions = {"PREV", "NEXT", "TOGGLE_PAUSE", "TOGGLE_PAUSE", "CHANGE_MODE"};
        // Paired with `actions` by index. From b, PREV is expected to reach the song named "d" and
        // NEXT to return to "b". The two TOGGLE_PAUSE switch to PAUSE and back to PLAYING.
        // CHANGE_MODE advances the play mode in a cycle of four, so a mode of 3 becomes (3 + 1) %
        // 4 = 0. The expected mode is computed from the mode before the loop starts.
        Object[] expected = {"d", "b", PlayProxy.Status.PAUSE, PlayProxy.Status.PLAYING, (pc.getPlayMode() + 1) % 4};
        for (int i = 0; i < actions.length; i++) {
            // Each action goes through the launcher as a widget's intent would, with the action
            // name after the package prefix; the forwarded intent then goes to the running window.
            deliver(c, launcher(new Intent().putExtra("widget_action", "cn.zenrevik.playerhd." + actions[i])));
            final Object want = expected[i];
            // The expected value's type picks what to read: a String is compared with the current
            // song's name, an Integer with the play mode, anything else with the player status.
            // The Object cast gives both branches of the inner conditional one type.
            waitFor(() -> want.equals(want instanceof String ? pc.getCurrentMusic().name : want instanceof Integer
                    ? (Object) pc.getPlayMode() : pc.getStatus()));
        }

        FragmentManager fm = c.get().getSupportFragmentManager();
        // Read in pairs, as pushes[2 * i] for the type and pushes[2 * i + 1] for the content: type
        // 1 with a page URL, type 3 with an id, type 4 with an id. They are matched by index with
        // `pages`.
        String[] pushes = {"1", "http://www.music.example/push/1001.html", "3", "501", "4", "301"};
        Class<?>[] pages = {WebFragment.class, QukuListChildFragment.class, QukuAlbumMusicChildFragment.class};
        for (int i = 0; i < pages.length; i++) {
            deliver(c, launcher(new Intent().putExtra("cn.zenrevik.playerhd.PushHandler", true)
                    .putExtra("PushHandler.pushid", 1001L).putExtra("PushHandler.type", Integer.parseInt(pushes[2 * i]))
                    .putExtra("PushHandler.title", "推送").putExtra("PushHandler.content", pushes[2 * i + 1])));
            final Class<?> page = pages[i];
            // All fragments are searched by type, since push pages are not looked up by a known
            // tag here.
            waitFor(() -> fm.getFragments().stream().anyMatch(f -> page.isInstance(f) && f.isVisible()));
        }
    }

    /** Each tab shows its root; BACK walks a tab's stack, then moves the task back; the settings' exit stops all. */
    @Test
    public void tabsBackAndQuit() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN)).get();
        FragmentManager fm = main.getSupportFragmentManager();
        // Matched with `roots` by index. The library tab comes last so it stays selected for the
        // search that follows.
        int[] radios = {R.id.radio_lyric, R.id.radio_mine, R.id.radio_quku};
        String[] roots = {"lyric", "localroot", "qukuroot"};
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            idleFor(300);
            assertTrue(roots[i], shown(fm, roots[i], Fragment.class));
        }

        // Quku: a search result over the root; my music: a list opened from the grid. BACK closes each.
        EditText search = main.findViewById(R.id.EdtSearch);
        search.setText("晨光");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(300);
        // The result's tag joins the root's tag, "_searchresult" and the query's
        // String.hashCode(), so it depends on the exact query text.
        String result = "qukuroot_searchresult" + "晨光".hashCode();
        assertTrue(shown(fm, result, SearchResultFragment.class));
        back(main);
        assertNull(fm.findFragmentByTag(result));
        assertTrue(shown(fm, "qukuroot", Fragment.class));
        back(main); // at the library's root: the task goes to the back, the window keeps running
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        // No confirmation dialog is left by BACK at the root; the task only moved to the back.
        assertNull(fm.findFragmentByTag("BASE DIALOG"));
        main.findViewById(R.id.radio_mine).performClick();
        idleFor(300);
        GridView lists = fm.findFragmentByTag("localroot").getView().findViewById(R.id.grid_view);
        // Clicks the first grid item with a null view and id 0, which is enough for the grid's
        // item listener.
        lists.performItemClick(null, 0, 0);
        idleFor(300);
        // The top of the My music tag stack is the list the click just opened.
        String list = main.getFragmentCtroller().getMineTagStack().peek();
        assertTrue(list, shown(fm, list, LocalMusicListFragment.class));
        back(main);
        assertNull(fm.findFragmentByTag(list));
        assertTrue(shown(fm, "localroot", Fragment.class));

        // the settings' exit quits
        Thread.sleep(510);
        main.findViewById(R.id.BtnSettings).performClick();
        idleFor(600);
        SettingDialogFragment settings = (SettingDialogFragment) fm.findFragmentByTag(SettingDialogFragment.TAG_SETT_DIALOG);
        // The exit item lives in the view of the settings dialog's current page, not in the
        // activity's own layout.
        settings.getCurrentFragmentItem().getView().findViewById(R.id.item_exit).performClick();
        idleFor(0);
        assertTrue(App.isExiting());
        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The search module's history is gone after exit, one sign that the modules were torn
        // down.
        assertNull(ModMgr.getSearchMgr().getHistory());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
