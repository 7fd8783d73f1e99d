/*
 * Drives playback of three silent local files through each user-facing control and checks the play
 * control's state after every action. Every test shares one setup: StubServer is started, the
 * media player shadow reports 180000 ms for any source, MainActivity is built, and the module
 * manager's play control is taken and put in mode 2. playList loads a, b and c and waits until a
 * plays. waitFor and playing poll the play control while advancing the looper, so each step waits
 * for the asynchronous player rather than a fixed delay. Tests that need the service's receivers,
 * notification or screen-off handling call startService first, since the runner records
 * MainActivity's start request but does not create the service.
 */
package cn.zenrevik.ui;

import static cn.zenrevik.Screen.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.ui.desktopwidget.AbstractAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.LargeAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.LargeTclAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.MiddleTclAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.SmallAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.SmallTclAppWidgetProvider;
import cn.zenrevik.ui.desktopwidget.WidgetReceiver;
import cn.zenrevik.ui.lockscreen.LockScreenActivity;

/**
 * Playback from the program's own entry points: the play bar, the notification's buttons, the
 * widgets and their buttons, the headset and the lock screen, over three local files of three
 * minutes each.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Gives each test a fresh folder for the audio files, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private IPlayControl pc;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Every data source gets a duration of 180000 ms (03:00) and no preparation delay, so
        // files of zero bytes still play with a known length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the activity's startup work run before the play control is fetched and used.
        idleFor(500);
        pc = ModMgr.getPlayControl();
        // In mode 2, next and previous step through the list in order (a, b, c), which every skip
        // assertion relies on. The widgets show the list icon for this mode, and the mode button
        // moves it to 3.
        pc.setPlayMode(2);
    }

    /**
     * Polls up to 200 times, each advancing the looper 50 ms and sleeping 5 ms of real time so
     * background threads can progress. That gives about 10 s of looper time, and the final assert
     * fails the test if the condition never held.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(50);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until the play control both reports PLAYING and has the named song as current, so a
     * status left over from the previous song doesn't pass.
     */
    private void playing(String name) throws Exception {
        waitFor(() -> pc.getStatus() == Status.PLAYING && name.equals(pc.getCurrentMusic().name));
    }

    /** Plays a, b, c (by 甲, 乙, 丙) from a temp folder. */
    private void playList() throws Exception {
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        String[] artists = {"甲", "乙", "丙"};
        for (int i = 0; i < 3; i++) {
            File f = tmp.newFile((char) ('a' + i) + ".mp3");
            // The content is 4096 zero bytes; only the file's existence matters, because the
            // shadow player supplies the duration.
            Files.write(f.toPath(), new byte[4096]);
            Music m = new Music();
            m.name = String.valueOf((char) ('a' + i));
            m.artist = artists[i];
            m.filePath = f.getPath();
            list.add(m);
        }
        // Starts at index 0, so a is the first song and the skip tests can count from it.
        assertTrue(pc.play(list, 0));
        playing("a");
    }

    /** The system creates the service MainActivity started. */
    private void startService() {
        // Only checks that MainActivity asked for MainService; the buildService call below is what
        // actually creates it, so the service's receivers register.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MainService.class).create();
        idleFor(100);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The play bar drops a click within 500 ms of the last one. */
    private void click(int id) throws Exception {
        Thread.sleep(510);
        main.get().findViewById(id).performClick();
        idleFor(100);
    }

    @Test
    public void playBarPausesResumesSkipsSeeksAndSetsVolume() throws Exception {
        playList();
        // Gives the play bar time to refresh its song text after the play started.
        idleFor(300);
        MainActivity a = main.get();
        assertEquals("a - 甲", text(a, R.id.musicinfo));
        click(R.id.musicplay);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        click(R.id.musicplay);
        playing("a");
        click(R.id.musicnext);
        playing("b");
        idleFor(300);
        assertEquals("b - 乙", text(a, R.id.musicinfo));
        click(R.id.musicpre);
        playing("a");

        SeekBar progress = a.findViewById(R.id.musicprogress);
        // The bar runs to 1000 as this test uses it, so 500 is half of 180000 ms, a seek to 90000.
        // The listener acts only on onStopTrackingTouch, which is why it is called by hand.
        progress.setProgress(500);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        waitFor(() -> pc.getCurrentPos() >= 90000);
        idleFor(300);
        // The time text ends with the total duration; the full text is the assertion message if it
        // fails.
        assertTrue(text(a, R.id.musictime), text(a, R.id.musictime).endsWith("| 03:00"));
        // a 40-minute song: duration times progress is past an int
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2400000, 0));
        click(R.id.musicnext);
        playing("b");
        // With the 2400000 ms duration, 900 of 1000 is 2160000 ms. The product 2400000 × 900 =
        // 2160000000 exceeds Integer.MAX_VALUE (2147483647), so the seek reaches it only if
        // computed without int overflow.
        progress.setProgress(900);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        waitFor(() -> pc.getCurrentPos() >= 2160000);

        SeekBar volume = a.findViewById(R.id.volumn_seekbar);
        // Half the bar must map to exactly half the play control's maximum volume, as the next
        // assertion checks.
        volume.setProgress(volume.getMax() / 2);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(pc.getMaxVolume() / 2, pc.getVolume());
        // The volume button toggles mute without changing the level just set.
        click(R.id.volumnbtn);
        assertTrue(pc.isMute());

        // One tap moves the mode from 2 to 3 and shows the mode's name as a toast.
        click(R.id.playmode);
        assertEquals(3, pc.getPlayMode());
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());

        // the play list: the song playing (b, not the row of the mode) is lit, and a tap on it pauses
        click(R.id.showlist);
        // The list opens in a popup window, so its list view is found through the latest popup
        // rather than the activity.
        ListView songs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_mylist_list);
        // Row 1 is b, the song playing; it must carry the highlight colour even though the mode's
        // value 3 points at another row.
        assertEquals(0xff00c4ff, ((TextView) songs.getAdapter().getView(1, null, songs)
                .findViewById(R.id.tv_mylist_songname)).getCurrentTextColor());
        // Tapping the row of the song already playing pauses it rather than restarting it.
        songs.performItemClick(null, 1, 1);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
    }

    /** The playing song's notification as its expanded view shows it. */
    private View notification() {
        // The notification is looked up by the id the service posts it under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(67331);
        // The expanded RemoteViews are inflated into a real view so their text views can be read.
        return n.bigContentView.apply(app, null);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlPlay() throws Exception {
        // The service must exist before playing, because it posts the notification and receives
        // the button broadcasts.
        startService();
        playList();
        View big = notification();
        assertEquals("a", text(big, R.id.trackname));
        assertEquals("甲", text(big, R.id.artistalbum));

        // The notification's play button sends this action; it toggles, so the first send pauses
        // and the second resumes.
        app.sendBroadcast(new Intent("kuwo.musichd.playing"));
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        app.sendBroadcast(new Intent("kuwo.musichd.playing"));
        playing("a");
        app.sendBroadcast(new Intent("kuwo.musichd.next"));
        playing("b");
        // Lets the service repost the notification for b before it is read again.
        idleFor(100);
        assertEquals("b", text(notification(), R.id.trackname));
        app.sendBroadcast(new Intent("kuwo.musichd.pre"));
        playing("a");
    }

    @Test
    public void widgetButtonsGoToTheServiceOrThroughMainActivity() throws Exception {
        playList();
        // No service yet: the button opens the launcher, which hands the action to MainActivity.
        new WidgetReceiver().onReceive(app, new Intent(AbstractAppWidgetProvider.WIDGET_NEXT));
        // With no service running, the widget receiver launches WelcomeActivity with the action
        // instead of calling the service.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // WelcomeActivity forwards to MainActivity after a delay, which this idle covers.
        idleFor(1500);
        // The forwarded intent goes to the existing MainActivity as a new intent; pause and resume
        // surround it as the system would, and MainActivity then performs the next-song action.
        main.pause().newIntent(shadowOf(welcome).getNextStartedActivity()).resume();
        playing("b");

        startService();
        // With the service created, the same receiver reaches the service directly and no activity
        // is started.
        new WidgetReceiver().onReceive(app, new Intent(AbstractAppWidgetProvider.WIDGET_TOGGLE_PAUSE));
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        new WidgetReceiver().onReceive(app, new Intent(AbstractAppWidgetProvider.WIDGET_TOGGLE_PAUSE));
        playing("b");
        new WidgetReceiver().onReceive(app, new Intent(AbstractAppWidgetProvider.WIDGET_PREV));
        playing("a");
        new WidgetReceiver().onReceive(app, new Intent(AbstractAppWidgetProvider.WIDGET_CHANGE_MODE));
        assertEquals(3, pc.getPlayMode());
    }

    @Test
    public void widgetsShowTheSongProgressAndMode() throws Exception {
        playList();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        Class<?>[] providers = {LargeAppWidgetProvider.class, SmallAppWidgetProvider.class, LargeTclAppWidgetProvider.class,
                MiddleTclAppWidgetProvider.class, SmallTclAppWidgetProvider.class};
        int[] layouts = {R.layout.widget_large, R.layout.widget_small, R.layout.widget_tcl_large, R.layout.widget_tcl_middle,
                R.layout.widget_tcl_small};
        int[] ids = new int[5];
        // Lets playback advance so the large widget's progress bar is above zero when read.
        idleFor(2000);
        for (int i = 0; i < 5; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AbstractAppWidgetProvider> c = (Class<? extends AbstractAppWidgetProvider>) providers[i];
            // Creating the widget runs its provider's update, so the view already shows the
            // current song.
            ids[i] = widgets.createWidget(c, layouts[i]);
            View v = widgets.getViewFor(ids[i]);
            assertEquals("a", text(v, R.id.widget_title));
            // Only the first two providers (large and small) prefix the artist with a dash; the
            // three Tcl layouts show the bare name.
            assertEquals(i < 2 ? "—甲" : "甲", text(v, R.id.widget_artist));
        }
        View large = widgets.getViewFor(ids[0]);
        ProgressBar bar = large.findViewById(R.id.widget_progress);
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() > 0);
        // The Tcl large layout shows the 180000 ms duration as 03:00.
        assertEquals("03:00", text(widgets.getViewFor(ids[2]), R.id.widget_total_time));
        assertEquals(R.drawable.btn_widget_large_mode_list, modeIcon(large));

        pc.playNext();
        playing("b");
        idleFor(300);
        assertEquals("b", text(widgets.getViewFor(ids[0]), R.id.widget_title));
        // Mode 0 shows the single-song icon and the toast 单曲循环, checked below.
        pc.setPlayMode(0);
        idleFor(100);
        assertEquals(R.drawable.btn_widget_large_mode_single, modeIcon(widgets.getViewFor(ids[0])));
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
    }

    private static int modeIcon(View widget) {
        // Reads the resource id the mode button's drawable was created from, so the icon can be
        // compared with a drawable id.
        return shadowOf(((ImageView) widget.findViewById(R.id.widget_mode_button)).getDrawable()).getCreatedFromResId();
    }

    private static void key(int action, long time) {
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A headset hook key event whose down and event times are both the given time, handed
        // straight to the receiver.
        i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        new HeadsetControlReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
    }

    /** Short clicks, counted for 600 ms: one toggles, two skip on, three go back. */
    private void clicks(int n) {
        long t = System.currentTimeMillis();
        // Each click is a down at t and an up 100 ms later, and clicks start 200 ms apart, so
        // three clicks fit in 500 ms, inside the counting window.
        for (int i = 0; i < n; i++, t += 200) {
            key(KeyEvent.ACTION_DOWN, t);
            key(KeyEvent.ACTION_UP, t + 100);
        }
        // 700 ms passes the 600 ms window, so the counted clicks act before the next assertion.
        idleFor(700);
    }

    @Test
    public void headsetClicksControlPlayAndUnpluggingPauses() throws Exception {
        startService();
        playList();
        clicks(1);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        clicks(1);
        playing("a");
        clicks(2);
        playing("b");
        clicks(3);
        playing("a");
        // The becoming-noisy broadcast, sent when audio output leaves the headset, must pause
        // playback.
        new HeadsetControlReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> pc.getStatus() == Status.PAUSE);
    }

    @Test
    public void lockScreenShowsTheSongAndItsButtonsWork() throws Exception {
        startService();
        playList();
        // Clears the starts made during setup so the next check sees only what the screen-off
        // broadcast starts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        // Before lock_screen is set to true, turning the screen off must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ConfMgr.setBoolean("", "lock_screen", true, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // Builds the activity from the intent the app sent, so it reads the same extras it would
        // on a device.
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertEquals("a", text(screen, R.id.song));
        assertEquals("甲", text(screen, R.id.artist));

        screen.findViewById(R.id.play_play).performClick();
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        screen.findViewById(R.id.play_play).performClick();
        playing("a");
        screen.findViewById(R.id.play_nxt).performClick();
        playing("b");
        idleFor(100);
        assertEquals("b", text(screen, R.id.song));
        screen.findViewById(R.id.play_pre).performClick();
        playing("a");
    }

    /**
     * Reads a text view from the activity's whole window, including views outside its content
     * layout.
     */
    private String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
