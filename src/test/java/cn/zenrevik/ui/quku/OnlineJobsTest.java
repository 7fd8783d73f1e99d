/*
 * Drives MainActivity's online pages against the stub server, finding views by the text they show
 * wherever rows come from server data. waitFor is the common sync point: it alternates 100 ms of
 * main-looper time with 10 ms of real sleep so the app's worker threads can answer, and fails the
 * test after 300 rounds. shown, texts and ticks walk the decor view through collect and take only
 * visible TextViews, so pages hidden under the current one are not matched. tap climbs from the
 * found text to the list row or clickable ancestor, clicks it and waits for the next page's text.
 * setUp waits for the recommend page before each test.
 */
package cn.zenrevik.ui.quku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.zenrevik.Screen;
import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.pullrefresh.PullToRefreshListView;
import cn.zenrevik.ui.setting.SettingDialogFragment;

/**
 * The online jobs from MainActivity against the stand-in music server (stubs/server): the library tab, the top
 * bar's search, radio, and a page's error state while the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OnlineJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports 1,000 ms with no prepare delay, so playing starts without
        // waiting on real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row title appears only once the recommend page has loaded from the server.
        waitFor(() -> shown("今日精华") != null);
    }

    /** Runs the main looper while the app's worker threads answer, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before each round, so a true one costs no idling; at most 300
        // rounds give 300 × 100 ms = 30 s of looper time plus about 3 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth first with a parent before its children, so the list follows layout order; isShown
     * also requires every ancestor to be visible, so texts of hidden pages are left out.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns the first visible TextView in tree order whose whole text equals the given one, or
     * null.
     */
    private View shown(String text) {
        List<TextView> all = new ArrayList<TextView>();
        collect(main.getWindow().getDecorView(), all);
        for (TextView t : all) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** The texts of the shown views with this id, in order. */
    private List<String> texts(int id) {
        List<TextView> all = new ArrayList<TextView>();
        collect(main.getWindow().getDecorView(), all);
        List<String> out = new ArrayList<String>();
        for (TextView t : all) {
            if (t.getId() == id) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Taps the row, tab or button that shows this text, then waits for the page it opens to show the next text. */
    private void tap(String text, String then) throws Exception {
        waitFor(() -> shown(text) != null);
        // Climbs from the text's view: the first ancestor whose parent is an AdapterView is
        // clicked as an item, so the list's item listener runs; otherwise the first ancestor with
        // a click listener or a compound button is clicked.
        for (View p = shown(text); p != null; p = (View) p.getParent()) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                // getPositionForView maps the row back to its adapter position, which counts any
                // header rows.
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                break;
            } else if (p.hasOnClickListeners() || p instanceof CompoundButton) {
                p.performClick();
                break;
            }
        }
        // Runs what the click posted before polling for the next page's text.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown(then) != null);
    }

    private void back(String then) throws Exception {
        // Goes back through the activity's own onBack handler rather than a key event.
        main.onBack();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown(then) != null);
    }

    private void pullUp(PullToRefreshListView pull) throws Exception {
        ListView list = pull.getRefreshableView();
        // The pull-up only loads more at the end of the list, so the last row is selected and
        // awaited before the drag.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // A down at y = 400, a move to y = 200 after 50 ms and an up 10 ms later make a 200-pixel
        // upward drag.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void libraryTabShowsEachPageAndPlaysASongRow() throws Exception {
        // the recommend page: the banner and the rows of song lists
        assertTrue(((AdapterView<?>) main.findViewById(R.id.quku_recom_banner)).getAdapter().getCount() > 0);
        for (String row : new String[] {"今日精华", "夏日清风", "雨夜", "好心情", "华语精选"}) {
            assertNotNull(row, shown(row));
        }

        // a billboard: the chart grid, then its songs, 30 a page; pulling up at the end loads the rest
        tap("排行榜", "热歌榜");
        // Exactly these two charts are shown, in this order.
        assertEquals("[新歌榜, 热歌榜]", texts(R.id.list_name).toString());
        // The chart page states 32 songs while only the first 30 rows load; the pull-up then
        // brings the count to 32.
        tap("热歌榜", "共32首");
        PullToRefreshListView pull = main.findViewById(R.id.pulltorefresh_listview);
        assertEquals(30, pull.getRefreshableView().getCount());
        pullUp(pull);
        waitFor(() -> pull.getRefreshableView().getCount() == 32);
        back("新歌榜");

        // an artist: singles, then the albums and MV tabs; an album opens its songs
        tap("歌手", "林晓雨");
        tap("林晓雨", "在路上");
        assertEquals("[晨光, 微风, 在路上]", texts(R.id.music_name).toString());
        tap("MV", "晨光 MV");
        tap("专辑", "2013-05-20");
        assertEquals("[晨光]", texts(R.id.list_name).toString());
        tap("晨光", "青蓝唱片");
        assertEquals("[晨光, 微风, 在路上]", texts(R.id.music_name).toString());
        back("2013-05-20");
        back("林晓雨");

        // an MV list opens the MV grid
        tap("MV", "热门MV");
        tap("热门MV", "旧信 MV");
        assertEquals("[晨光 MV, 旧信 MV]", texts(R.id.list_name).toString());
        back("热门MV");

        // a song list; its row plays the song from the URL the server gives
        tap("热门分类", "夏日清风");
        tap("夏日清风", "共4首");
        assertEquals("[晨光, 微风, 远方, 晚风]", texts(R.id.music_name).toString());
        // Set before the tap so the played song is also kept as a file.
        Screen.vip(); // a played song is kept for VIPs only (the server's config)
        tap("微风", "微风");
        waitFor(() -> ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING);
        assertEquals("微风", ModMgr.getPlayControl().getCurrentMusic().name);
        ImageView head = main.findViewById(R.id.artistSmallPic); // the play bar shows the artist's picture
        // The play bar's picture counts as shown once its drawable holds a bitmap.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap() != null);
        // played while it downloads: the server's MP3 frames, kept as the song's file
        File song = new File(DirUtils.getDirectory(2), "微风-林晓雨.mp3");
        // The kept file is named song-artist.mp3 in DirUtils directory 2.
        waitFor(song::exists);
        // An MP3 frame header begins with a 0xFF byte, so the file holds the served audio.
        assertEquals((byte) 0xFF, Files.readAllBytes(song.toPath())[0]);
    }

    @Test
    public void playAllPlaysTheTickedSongs() throws Exception {
        tap("热门分类", "夏日清风");
        tap("夏日清风", "共4首");
        // every row comes ticked, and its box shows it; the box above the rows ticks or clears them all
        assertEquals("[true, true, true, true]", ticks().toString());
        // The box that ticks or clears every row sits in the header that also holds the song
        // count.
        View all = ((View) shown("共4首").getParent()).findViewById(R.id.total_checkbox);
        // Clicked twice; the rows end all cleared, which the wait below checks.
        all.performClick();
        all.performClick();
        waitFor(() -> "[false, false, false, false]".equals(ticks().toString()));
        shown("播放全部").performClick();
        // Play all with nothing ticked only shows a toast.
        assertEquals("还没有选中歌曲哦！", ShadowToast.getTextOfLatestToast());

        for (String song : new String[] {"晨光", "远方"}) {
            View row = shown(song);
            // Climbs to the row, the ListView's direct child, so the checkbox found is that row's
            // own.
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.checkbox).performClick();
        }
        // The first and third rows are now the only ticked ones.
        assertEquals("[true, false, true, false]", ticks().toString());
        shown("播放全部").performClick();
        waitFor(() -> ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING
                && "晨光".equals(ModMgr.getPlayControl().getCurrentMusic().name));
        // Waits out the 500 ms debounce before pressing next.
        Thread.sleep(510);
        main.findViewById(R.id.musicnext).performClick();
        // Play all queues only the ticked songs, so next jumps from the first row's song to the
        // third, skipping the second.
        waitFor(() -> "远方".equals(ModMgr.getPlayControl().getCurrentMusic().name));
    }

    /** The ticks of the shown song rows. */
    private List<Boolean> ticks() {
        // Collecting TextViews is enough because CheckBox is a TextView subclass.
        List<TextView> all = new ArrayList<TextView>();
        collect(main.getWindow().getDecorView(), all);
        List<Boolean> ticks = new ArrayList<Boolean>();
        for (TextView t : all) {
            if (t.getId() == R.id.checkbox) {
                ticks.add(((CheckBox) t).isChecked());
            }
        }
        return ticks;
    }

    @Test
    public void searchShowsTipsAndResultTabsAndKeepsHistoryTillCleared() throws Exception {
        AutoCompleteTextView edit = main.findViewById(R.id.EdtSearch);
        edit.requestFocus();
        edit.setText("林");
        // Typing one character fetches suggestions; the first is the artist and the popup is open.
        waitFor(() -> edit.getAdapter() != null && edit.getAdapter().getCount() > 0);
        assertEquals("林晓雨", edit.getAdapter().getItem(0));
        assertTrue(edit.isPopupShowing());

        // The search action runs the search as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown("\"林\"的搜索结果") != null && shown("在路上") != null);
        assertEquals("[晨光, 微风, 在路上]", texts(R.id.music_name).toString());
        tap("歌手", "3首歌曲");
        assertEquals("[林晓雨]", texts(R.id.list_name).toString());
        tap("专辑", "2013-05-20");
        tap("MV", "晨光 MV");
        // The query is kept once in history although several result tabs were opened.
        assertEquals("[林]", ModMgr.getSearchMgr().getHistory().toString());

        // an empty query searches nothing: a hint, the result page stays
        edit.setText("");
        // Waits out the 500 ms debounce before pressing the search button.
        Thread.sleep(510);
        main.findViewById(R.id.btnSearch_land).performClick();
        assertEquals("请输入歌曲名或歌手名", ShadowToast.getTextOfLatestToast());
        // The earlier result page stays shown after the refused empty query.
        assertNotNull(shown("\"林\"的搜索结果"));

        // the empty field offers the history, till the settings' "clear cache" clears it
        edit.requestFocus();
        // Focusing the empty field gives it the history as suggestions.
        assertEquals("林", edit.getAdapter().getItem(0));
        Thread.sleep(510);
        main.findViewById(R.id.BtnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingDialogFragment settings = (SettingDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SettingDialogFragment.TAG_SETT_DIALOG);
        settings.getCurrentFragmentItem().getView().findViewById(R.id.item_clean_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = settings.getCurrentFragmentItem().getView();
        ((CompoundButton) page.findViewById(R.id.cb_search_history_cache)).setChecked(true);
        page.findViewById(R.id.bt_yes_cache).performClick();
        waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared history reads as null, and refocusing the empty field then leaves it with no
        // adapter.
        assertNull(ModMgr.getSearchMgr().getHistory());
        edit.clearFocus();
        edit.requestFocus();
        assertNull(edit.getAdapter());
    }

    @Test
    public void radioPlaysAndFetchesMoreSongsWhenItsListRunsLow() throws Exception {
        tap("电台", "清晨电台");
        // The station's name is both the row tapped and the text awaited on the page that opens.
        tap("清晨电台", "清晨电台");
        waitFor(() -> ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING);
        // The play list built for the station is of type LIST_RADIO.
        assertEquals(ListType.LIST_RADIO, ModMgr.getPlayControl().getPlayList().getType());
        assertEquals("[晨光, 在路上, 旧信, 青石板]", names().toString());
        // a song played leaves the list; with fewer than three left the radio asks the server for more
        for (String song : new String[] {"在路上", "旧信", "青石板"}) {
            Thread.sleep(510);
            main.findViewById(R.id.musicnext).performClick();
            waitFor(() -> song.equals(ModMgr.getPlayControl().getCurrentMusic().name));
            assertEquals(song, names().get(0));
        }
        waitFor(() -> names().size() > 1);
        // The current song stays first and the server's new songs follow it.
        assertEquals("[青石板, 晨光, 在路上, 旧信]", names().toString());
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // The play list is iterated untyped, so each element is cast to Music.
        for (Object m : ModMgr.getPlayControl().getPlayList()) {
            names.add(((Music) m).name);
        }
        return names;
    }

    @Test
    public void pageShowsNetworkErrorWhileServerIsDownAndRetryLoadsIt() throws Exception {
        // The server answers with failures until setUp(true), which the finally block runs even if
        // the tap fails, so later tests find it up.
        StubServer.setUp(false);
        try {
            tap("心情", "加载失败");
        } finally {
            StubServer.setUp(true);
        }
        // The retry button reloads the page, which then shows a row the failed load lacked.
        tap("重新加载", "好心情");
    }
}
