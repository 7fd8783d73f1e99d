/*
 * Drives MainActivity under Robolectric against the stub server, playing one song at a time and
 * then reading what the lyric, picture and desk-lyric views actually draw. setUp starts the
 * server, mounts external storage and gives every media source a long duration so playback runs
 * well past the lyric timestamps. Each test plays through play(), whose wait lets it continue only
 * once the play control reports PLAYING. drawn() records text by overriding Canvas.drawText, so
 * assertions check rendered strings and their paint rather than view fields. click() sleeps past
 * the 500 ms debounce before pressing, and the search-dialog helpers look the dialog up by the tag
 * "BASE DIALOG".
 */
package cn.zenrevik.ui.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static cn.zenrevik.Screen.idleFor;
import static cn.zenrevik.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

import cn.zenrevik.Screen;
import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * Lyrics and pictures of the playing song in the main window: the lyric tab, the search dialogs,
 * the play bar's picture, the background and the desk lyric, with the stand-in server's lyrics
 * (晨光: 0.5 s "窗外的天慢慢亮了", 4 s "晨光落在你的肩上") and pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LyricJobsTest {
    /**
     * The two timed lines of the server's lyric for catalogue id 1001; the tab highlights LINE1
     * from 0.5 s and LINE2 from 4 s.
     */
    static final String LINE1 = "窗外的天慢慢亮了", LINE2 = "晨光落在你的肩上";

    /**
     * Holds the files written for rid 0 songs; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept beside the activity so the desk-lyric test can send it to the background and bring it
     * back.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaInfo(600000, 0) makes every data source 600,000 ms long with no prepare delay, so a
        // song is still playing when the tests wait for the 4 s lyric mark.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the startup work posted to the main looper before any test touches a view.
        idleFor(500);
    }

    /** Plays one song: from the catalogue (rid > 0) or a file of the device (rid 0). */
    private void play(long rid, String name, String artist) throws Exception {
        Music m = new Music();
        m.rid = rid;
        m.name = name;
        m.artist = artist;
        // A rid of 0 has no catalogue entry, so a 4096-byte file of zeros is written under the
        // temp folder and the song is played from its path.
        if (rid == 0) {
            File f = new File(tmp.getRoot(), name + ".mp3");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[4096]);
            }
            m.filePath = f.getPath();
        }
        // The list holds only this song, so index 0 in the play call is it.
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(m);
        // play returns false when it refuses the list; the lambda then given to settle is the
        // condition that the status has reached PLAYING.
        assertTrue(ModMgr.getPlayControl().play(list, 0));
        settle(() -> ModMgr.getPlayControl().getStatus() == Status.PLAYING);
    }

    /** The texts the view draws, each followed by what mark says of the paint it is drawn with. */
    private static List<String> drawn(View v, Function<Paint, String> mark) {
        List<String> texts = new ArrayList<String>();
        // Math.max(..., 1) keeps the bitmap at least 1x1, since Bitmap.createBitmap throws on a
        // zero width or height, as for a view not yet laid out; only the drawText(String, float,
        // float, Paint) overload is captured.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Each text gets the mark's suffix, e.g. with the white test below a highlighted
                // LINE1 is recorded as LINE1 followed by "*".
                texts.add(text + mark.apply(paint));
            }
        });
        return texts;
    }

    /** The lyric tab's texts, the highlighted (white) one marked with "*". */
    private List<String> lyricTab() {
        // The lyric tab is the fragment tagged "lyric"; its root view is drawn, so every line it
        // paints is captured.
        View v = main.getSupportFragmentManager().findFragmentByTag("lyric").getView();
        // Example: LINE1 painted white and LINE2 in another colour give [LINE1*, LINE2].
        return drawn(v, p -> p.getColor() == Color.WHITE ? "*" : "");
    }

    /** The play bar's button clicks within 500 ms of the last are dropped, and so are dialogs. */
    private void click(View v) throws Exception {
        // Sleeping 510 ms clears the 500 ms window before the press; idleFor(300) then runs what
        // the click posted.
        Thread.sleep(510);
        v.performClick();
        idleFor(300);
    }

    /** Types into a field of the open dialog. */
    private void type(int id, String text) {
        ((EditText) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BASE DIALOG")).getView().findViewById(id)).setText(text);
    }

    /**
     * Presses the positive button of the open search dialog and idles 100 ms for the work it
     * posts.
     */
    private void pressSearch() {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BASE DIALOG")).getView().findViewById(R.id.button_positive).performClick();
        idleFor(100);
    }

    private View topWindow() {
        // The shadow lists the views added to the window manager in order, so the last is the
        // newest window: the desk lyric once shown, then its panel after a tap.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.get(windows.size() - 1);
    }

    /** The colour of the picture an image view shows (each of the server's pictures is one colour of its own). */
    private static Integer shown(ImageView v) {
        // Reading pixel (0, 0) is enough because each served picture is one colour; null means no
        // bitmap yet, which the settle conditions test for.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) : null;
    }

    private static Integer served(String picture) throws Exception {
        // Fetches the same picture straight from the server and decodes it, so the assertions
        // compare colours without writing them into the test.
        byte[] png = new URL("http://img.music.example/pic/" + picture).openStream().readAllBytes();
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    @Test
    public void lyricTabShowsTheLinesAndHighlightsTheCurrentOne() throws Exception {
        // The lyric tab is opened before the song starts so its fragment exists when the lyric
        // arrives.
        click(main.findViewById(R.id.radio_lyric));
        play(1001, "晨光", "林晓雨");
        // Waits for both lines to be drawn first, so a half-loaded lyric cannot fail the highlight
        // checks.
        settle(() -> lyricTab().contains(LINE2));
        // 600 ms is past LINE1's 0.5 s mark but before LINE2's 4 s, so only LINE1 is white; 4100
        // ms then passes the 4 s mark and the highlight moves.
        settle(() -> ModMgr.getPlayControl().getCurrentPos() >= 600);
        assertEquals(Arrays.asList(LINE1 + "*", LINE2), lyricTab());
        settle(() -> ModMgr.getPlayControl().getCurrentPos() >= 4100);
        assertEquals(Arrays.asList(LINE1, LINE2 + "*"), lyricTab());

        // Verbatim lyrics come keyed and compressed; their words make the lines.
        play(1008, "晚风", "青石乐队");
        // A later line on the tab shows the lyric arrived; the first line is then read from the
        // lyrics manager rather than the tab.
        settle(() -> lyricTab().contains("吹散了云和雨"));
        assertEquals("晚风轻轻吹", ModMgr.getLyricsMgr().getLyrics().getLines().get(0));

        // A device file with no lyric found draws the placeholder as its only, highlighted, line.
        play(0, "无词之歌", "");
        settle(() -> lyricTab().equals(Arrays.asList("暂无歌词*")));
    }

    @Test
    public void lyricsSearchedByHandShowAndAreReadFromTheCacheNextTime() throws Exception {
        click(main.findViewById(R.id.radio_lyric));
        play(0, "旧时光", "");
        settle(() -> lyricTab().equals(Arrays.asList("暂无歌词*")));

        click(main.findViewById(R.id.search_lyric));
        // An empty song name is answered with a toast and no search.
        type(R.id.et_search_songname, "");
        pressSearch();
        assertEquals("请填写歌曲名", ShadowToast.getTextOfLatestToast());
        // The typed name and singer match the catalogue lyric, so the search fills the tab with
        // LINE1 and LINE2.
        type(R.id.et_search_songname, "晨光");
        type(R.id.et_search_singer, "林晓雨");
        pressSearch();
        settle(() -> lyricTab().contains(LINE1));

        // The same file played again must show the lyric without the dialog, which checks that the
        // searched lyric was kept for this song.
        play(0, "旧时光", "");
        settle(() -> lyricTab().contains(LINE1));
    }

    @Test
    public void artistPicturesShowOnThePlayBarAndRotateBehindTheLyrics() throws Exception {
        // Sets the connection type the app reads to Wi-Fi before the picture fetches begin.
        Screen.network(ConnectivityManager.TYPE_WIFI);
        click(main.findViewById(R.id.radio_lyric));
        play(1001, "晨光", "林晓雨");
        ImageView head = main.findViewById(R.id.artistSmallPic), back = main.findViewById(R.id.lyricbk);
        // Both the play bar's small picture and the lyric background must hold a bitmap before
        // colours are compared.
        settle(() -> shown(head) != null && shown(back) != null);
        assertEquals(served("201_0_48x48.png"), shown(head));
        Integer first = shown(back);
        // The background counts as rotated once its colour differs from the first one captured.
        settle(() -> !first.equals(shown(back)));

        // A local song with no artist, so the background can only come from the manual picture
        // search.
        play(0, "无名曲", "");
        click(main.findViewById(R.id.search_pic));
        type(R.id.et_searchpic_singer, "陈默");
        pressSearch();
        // The toast shows at once, before the search result arrives.
        assertEquals("正在搜索图片", ShadowToast.getTextOfLatestToast());
        // The new picture must differ from the first so the old rotating one cannot pass.
        settle(() -> shown(back) != null && !shown(back).equals(first));
        assertEquals(served("202_1_160x90.png"), shown(back));
    }

    @Test
    public void deskLyricShowsTheTwoLinesAndTakesLockColourAndSize() throws Exception {
        // Waits for a loaded lyric and 600 ms of play, so LINE1 is the current line when the desk
        // lyric appears.
        play(1001, "晨光", "林晓雨");
        settle(() -> ModMgr.getLyricsMgr().getLyrics() != null && ModMgr.getPlayControl().getCurrentPos() >= 600);
        // The notification's desk lyric button turns it on; it shows once the app is in the background.
        main.sendBroadcast(new Intent("kuwo.musichd.desklrc.enable"));
        idleFor(100);
        controller.pause().stop();
        idleFor(100);
        // The desk lyric may paint a line more than once, so LinkedHashSet drops repeats while
        // keeping the order of first drawing.
        View desk = topWindow().findViewById(1);
        assertEquals(Arrays.asList(LINE1, LINE2), new ArrayList<>(new LinkedHashSet<>(drawn(desk, p -> ""))));

        // A tap opens the panel; its open button shows the colours and sizes.
        desk.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        desk.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        View panel = topWindow();
        panel.findViewById(R.id.open).performClick();
        panel.findViewById(R.id.radio_pink).performClick();
        panel.findViewById(R.id.text_size_big).performClick();
        // The mark appends the paint colour in hex and the text size as an int, so the check wants
        // LINE1 drawn with the colour and size the pink and big choices set.
        assertTrue(drawn(desk, p -> " " + Integer.toHexString(p.getColor()) + " " + (int) p.getTextSize()).contains(LINE1 + " ffff6eb4 30"));

        panel.findViewById(R.id.lock).performClick();
        idleFor(100);
        // Locking changes the notification's title and sets FLAG_NOT_TOUCHABLE on the overlay's
        // window, so touches pass through it.
        assertEquals(main.getString(R.string.desk_lyric_islock_title),
                shadowOf(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(67585)).getContentTitle());
        assertNotEquals(0, ((WindowManager.LayoutParams) desk.getRootView().getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Back in the app the overlay goes.
        controller.start().resume();
        // Once the activity resumes, the overlay's root is removed from the window manager and has
        // no parent.
        idleFor(100);
        assertEquals(null, desk.getRootView().getParent());
    }
}
