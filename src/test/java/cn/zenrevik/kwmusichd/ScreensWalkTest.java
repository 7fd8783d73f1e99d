/*
 * Drives one MainActivity under Robolectric through the tabs, the library and my-music screens,
 * and the dialogs with their pages, recording the simple class name of every fragment added,
 * nested ones included. It then requires each name in a fixed list to have been recorded. The stub
 * server, a connected Wi-Fi network and a fixed media duration are set up first. Each step idles
 * the main looper for a set time, so posted work and fragment transactions finish before the next
 * step. Pop-ups, outside activities, widgets and the service notification are checked separately,
 * each by asserting that it shows or inflates.
 */
package cn.zenrevik.kwmusichd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.AutoTagInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.TabInfo;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.quku.LocalItem;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.QukuUtils;
import cn.zenrevik.service.MainService;
import cn.zenrevik.ui.fragment.WebFragment;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.lockscreen.LockScreenActivity;
import cn.zenrevik.ui.mine.MineUtility;
import cn.zenrevik.ui.skin.SkinController;
import cn.zenrevik.ui.topbar.VoiceSearchActivity;

/**
 * Every screen opens from the started main window without a missing resource (a
 * layout id, view type or custom view the code needs fails the walk): tabs, library and my-music screens, dialogs
 * and their pages, pop-ups, and the screens outside the window.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private FragmentManager fm;
    /**
     * Holds the names of every fragment ever seen added, sorted; later removal leaves the name in
     * place, so a screen counts once it has opened.
     */
    private final Set<String> seen = new TreeSet<String>();

    /** Runs the main looper and notes every fragment now added, nested ones included. */
    private void idle(long ms) {
        // idleFor advances the looper clock by ms, so messages posted with delays up to that long
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        record(fm);
    }

    private void record(FragmentManager m) {
        for (Fragment f : m.getFragments()) {
            if (f != null && f.isAdded()) {
                seen.add(f.getClass().getSimpleName());
                // Child managers are walked too, so fragments nested inside tab and master
                // fragments are recorded.
                record(f.getChildFragmentManager());
            }
        }
    }

    private void back() {
        // Back goes through MainActivity's onKeyDown, the app's own back handling, and the idle
        // lets the resulting pop finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(200);
    }

    /**
     * Sets the id and name on any item, and the source URL only when the item is a
     * BaseQukuItemList; for other kinds the source is dropped.
     */
    private static <T extends BaseQukuItem> T item(T it, String id, String name, String source) {
        it.setId(id);
        it.setName(name);
        if (it instanceof BaseQukuItemList) {
            ((BaseQukuItemList) it).setSourceUrl(source);
        }
        return it;
    }

    /** Shows a dialog, opens the given pages (cn.zenrevik.ui.*) in it as its rows build them, then closes it. */
    private void dialog(Runnable show, String... pages) throws Exception {
        Thread.sleep(510); // DialogFragmentUtils drops a dialog shown within 500 ms of the last one
        show.run();
        idle(300);
        // The dialog just shown is taken as the last fragment in the manager; the cast fails the
        // test if that is not a DialogFragment.
        DialogFragment d = (DialogFragment) fm.getFragments().get(fm.getFragments().size() - 1);
        // The dialog's class name is the failure message, so a failure names the dialog that did
        // not show.
        assertTrue(d.getClass().getSimpleName(), d.getDialog().isShowing());
        for (String page : pages) {
            FragmentItem current = ((BaseMutillevelDialogFragment) d).getCurrentFragmentItem();
            // Each page class is found by name under cn.zenrevik.ui and built with the first
            // constructor getConstructors returns; FragmentItem parameters get the current page,
            // and any other parameter gets the dialog.
            Constructor<?> make = Class.forName("cn.zenrevik.ui." + page).getConstructors()[0];
            Object[] args = new Object[make.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = make.getParameterTypes()[i] == FragmentItem.class ? current : d;
            }
            FragmentItem item = (FragmentItem) make.newInstance(args);
            // The new page is shown over the current one, and the assert requires it to have
            // become current, with the page name as the message.
            item.show(current);
            idle(100);
            assertSame(page, item, ((BaseMutillevelDialogFragment) d).getCurrentFragmentItem());
        }
        // Closing the dialog keeps the last-fragment lookup in the next call pointing at the new
        // dialog.
        d.dismissAllowingStateLoss();
        idle(100);
    }

    @Test
    public void everyScreenOpensFromTheMainWindow() throws Exception {
        // start returns at once if the proxy port property is already set, so a server started by
        // an earlier test in this JVM is reused; requests from screens go to it.
        StubServer.start();
        // Every MediaPlayer data source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A connected Wi-Fi network is reported as active for any code that checks connectivity
        // before a request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Two rows the library's category list can hold besides its own: the audio zone and a template zone.
        QukuUtils.getItemList().add(QukuUtils.buildItemList(LocalItem.PATTERN_CONTENT));
        QukuUtils.getItemList().add(QukuUtils.buildItemList(LocalItem.DJ));
        // setup takes the activity from creation to visible, and the long first idle lets its
        // startup work and first fragments settle.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = main.getSupportFragmentManager();
        idle(1000);

        // The tabs, then each row of the library's category list.
        for (int radio : new int[] {R.id.radio_lyric, R.id.radio_mine, R.id.radio_quku}) {
            main.findViewById(radio).performClick();
            idle(300);
        }
        // The library root is found by its tag; its category rows are clicked from last to first,
        // each click opening that row's screen.
        ViewGroup rows = fm.findFragmentByTag("qukuroot").getView().findViewById(R.id.quku_root_master_group);
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            rows.getChildAt(i).performClick();
            idle(300);
        }

        // The library's screens, as a tapped item of each kind opens them (items of the stand-in's catalogue).
        BillboardInfo billboard = item(new BillboardInfo(), "101", "新歌榜", "5");
        billboard.addItem(item(new TabInfo(), "111", "新歌榜", "2"));
        OnlineType lib = OnlineType.LIBRARY_SUBLIST, pan = OnlineType.PANCONTENT;
        // items pairs each item with the online type it is opened with, so the loop below reads
        // two entries per step.
        Object[] items = {billboard, lib, item(new BaseQukuItemList(), "5", "热门分类", "5"), lib,
                item(new BaseQukuItemList(), "5", "热门分类", "5"), pan, item(new MvPlInfo(), "2101", "热门MV", "5"), lib,
                item(new ArtistInfo(), "201", "林晓雨", null), lib, item(new AlbumInfo(), "301", "晨光", null), lib,
                item(new AlbumInfo(), "302", "旧信", null), pan, item(new AutoTagInfo(), "503", "好心情", "5"), lib,
                item(new BaseQukuItemList("qz_list"), "901", "专区", "5"), lib,
                item(new BaseQukuItemList(), "0", LocalItem.PATTERN_CONTENT.getName(), "37"), lib};
        Fragment qukuRoot = fm.findFragmentByTag("qukuroot");
        // onDetailEvent is looked up on the root fragment's superclass, where it is declared, and
        // made accessible before the call.
        Method onDetail = qukuRoot.getClass().getSuperclass().getDeclaredMethod("onDetailEvent", List.class, int.class,
                OnlineExtra.class);
        onDetail.setAccessible(true);
        for (int i = 0; i < items.length; i += 2) {
            // Each item goes alone into a one-element list at position 0, with an extra built from
            // its paired type.
            onDetail.invoke(qukuRoot, Arrays.asList(items[i]), 0, OnlineExtra.create(0L, "", (OnlineType) items[i + 1]));
            idle(300);
        }
        JumperUtils.JumpToSearch(main);
        idle(300);
        JumperUtils.JumpToSearchResult(main, "晨光");
        idle(300);
        Music song = new Music();
        song.rid = 1001;
        song.name = "晨光";
        song.artist = "林晓雨";
        ArrayList<Music> songs = new ArrayList<Music>(Arrays.asList(song));
        // The MV screen opens for the song within a one-song list.
        JumperUtils.jumpToMVFragmentFromDownloadedList(song, songs);
        idle(300);
        // The .example host is answered by the stub server through the proxy that start set.
        WebFragment.openNewWebPage(main, "http://www.music.example/push/1001.html", "网页");
        idle(300);
        // Two back presses leave the screens opened last before switching to my music.
        back();
        back();

        // My music: each list of the grid and each tab of its header; the last cell creates a list.
        main.findViewById(R.id.radio_mine).performClick();
        idle(300);
        GridView lists = fm.findFragmentByTag("localroot").getView().findViewById(R.id.grid_view);
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            // Cells are clicked by position, with no view passed.
            lists.performItemClick(null, i, i);
            idle(300);
            // The top of the mine tag stack is the screen now shown; if it is still localroot, the
            // cell opened nothing and no tabs are walked.
            String top = main.getFragmentCtroller().getMineTagStack().peek();
            RadioGroup tabs = top.equals("localroot") ? null : fm.findFragmentByTag(top).getView().findViewById(R.id.master_group);
            for (int j = 0; tabs != null && j < tabs.getChildCount(); j++) {
                tabs.getChildAt(j).performClick();
                idle(200);
            }
            // Back after each cell returns to the grid, so the next position is clicked there.
            back();
        }

        // Dialogs and their pages (the two pages after an SMS code, which carry the server's code, open in AccountJobsTest).
        dialog(() -> DialogFragmentUtils.showTipDialog(main, "提示", "内容", "确定", "取消", null, null));
        dialog(() -> DialogFragmentUtils.showProgressDialog(main, "请稍候"));
        dialog(() -> DialogFragmentUtils.showV5TipDialog(true));
        dialog(() -> DialogFragmentUtils.showSearchLrcDialog(main));
        dialog(() -> DialogFragmentUtils.showSearchPicDialog(main));
        dialog(() -> DialogFragmentUtils.showWebviewDialog("http://www.music.example/push/1001.html", main));
        dialog(() -> DialogFragmentUtils.showMVQualityDialog(song));
        dialog(() -> DialogFragmentUtils.ShowRingtonDialog(song));
        dialog(() -> MineUtility.addToList(song, null));
        dialog(() -> MineUtility.renameList(ModMgr.getListMgr().getListByName("默认列表")));
        dialog(() -> MineUtility.deleteMusics(ModMgr.getListMgr().getListByName("默认列表"), songs));
        // Names after the show call are pages opened in that dialog in order, each over the one
        // before.
        dialog(() -> DialogFragmentUtils.showDownloadQualityDialog(songs), "setting.SelectDownloadPathItem");
        dialog(() -> DialogFragmentUtils.showScanMusicDialog(main), "mine.scan.ScanProgressItem");
        dialog(() -> DialogFragmentUtils.showShareDialog(song, main), "share.SinaWeboItem");
        dialog(() -> DialogFragmentUtils.showLoginDialog(main), "userinfo.LoginKwItem", "userinfo.FindPassTabItem",
                "userinfo.FindPassByMobileItem", "userinfo.FindPassByEmailItem", "userinfo.RegKwTabItem",
                "userinfo.RegByMobileItem", "userinfo.RegByEmailItem", "userinfo.ProtocolItem");
        dialog(() -> DialogFragmentUtils.showSettingDialog(main), "setting.SettingOrientation", "setting.SettingListenQuality",
                "setting.SettingDownloadQuality", "setting.SelectDownloadPathItem", "setting.SettingSleep",
                "setting.SettingClearCache", "fragment.dialog.WebViewFragmentItem");

        String[] screens = {"LyricFragment", "LocalRootFragment", "LocalRootMasterFragment", "LocalGridDetailFragment",
                "QukuRootFragment", "QukuRootMasterFragment", "RecommendFragment", "QukuGridDetailFragment",
                "KuwoSectionFragment", "PatternContentFragment", "TemplateFragment", "QukuListChildFragment",
                "QukuChildMasterFragment", "QukuListDetailFragment", "QukuGridChildFragment", "PatternGridChildFragment",
                "PatternChildMasterFragment", "QukuMvGridChildFragment", "QukuArtistInfoChildFragment",
                "QukuAlbumMusicChildFragment", "PatternAlbumMusicChildFragment", "QukuAutoDataFragment",
                "KuwoSectionContentFragment", "KuwoAudioSectionContentFragment", "SearchFragment", "SearchResultFragment",
                "MVFragment", "WebFragment", "LocalMusicListFragment", "LocalMasterFragment", "LocalListDetailFragment",
                "LocalDownloadListFragment", "LocalDownloadDetailFragment", "LocalMvFragment", "LocalGridMvFragment",
                "LocalRadioFragment", "BaseDialogFragment", "BaseFixedSizeDialogFragment", "BaseProgressDialog",
                "MVQualityDialogFragment", "RingtonSettingDialog", "DownlaodQualityDialog", "ScanDialogFragment",
                "ShareDialogFragment", "LoginDialogFragment", "SettingDialogFragment"};
        // Removing every recorded name leaves only the listed screens that never opened; TreeSet
        // keeps the failure message sorted.
        Set<String> missing = new TreeSet<String>(Arrays.asList(screens));
        missing.removeAll(seen);
        assertTrue("not opened: " + missing, missing.isEmpty());

        // The pop-ups: the play list (of a song now playing) and the skin list.
        File tune = File.createTempFile("tune", ".mp3");
        // The file holds 150 KiB of zero bytes; the media info provider set at the start answers
        // for any data source, so a player given this file gets a 1000 ms duration.
        try (FileOutputStream out = new FileOutputStream(tune)) {
            out.write(new byte[150 * 1024]);
        }
        ModMgr.getLocalMgr().addFromUri(Uri.fromFile(tune));
        idle(500);
        main.findViewById(R.id.showlist).performClick();
        idle(200);
        // getLatestPopupWindow returns the most recently shown pop-up, here the play list opened
        // by the showlist click.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        main.mSkinController.showSkinList();
        idle(200);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Outside the main window: crop, lock screen, voice search, the five widgets and the play notification.
        File picture = File.createTempFile("skin", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // cropImage starts an activity instead of showing one; getNextStartedActivity below takes
        // its intent as the first of the three to build.
        SkinController.cropImage(main, Uri.fromFile(picture), 48, 32, 3, false);
        for (Intent start : new Intent[] {shadowOf(main).getNextStartedActivity(), new Intent(main, LockScreenActivity.class),
                new Intent(main, VoiceSearchActivity.class)}) {
            // Each class is loaded from the intent's component and built with that same intent, so
            // the activity receives what its caller put in it.
            Activity a = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                    .asSubclass(Activity.class), start).setup().get();
            idle(200);
            assertNotNull(a.findViewById(android.R.id.content));
        }
        String[] widgets = {"Large", "Small", "LargeTcl", "MiddleTcl", "SmallTcl"};
        // The arrays are parallel: name i gives the provider class
        // cn.zenrevik.ui.desktopwidget.<name>AppWidgetProvider and layouts[i] gives its layout, so
        // i = 2 pairs LargeTcl with widget_tcl_large.
        int[] layouts = {R.layout.widget_large, R.layout.widget_small, R.layout.widget_tcl_large, R.layout.widget_tcl_middle,
                R.layout.widget_tcl_small};
        for (int i = 0; i < widgets.length; i++) {
            int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Class.forName("cn.zenrevik.ui.desktopwidget."
                    + widgets[i] + "AppWidgetProvider").asSubclass(AppWidgetProvider.class), layouts[i]);
            // getViewFor gives the view built for that widget id.
            assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id));
        }
        // The service is created directly; if it posted no foreground notification, playing is
        // null and the lines below throw.
        Notification playing = shadowOf(Robolectric.buildService(MainService.class).create().get())
                .getLastForegroundNotification();
        // Applying each remote view inflates it into a throwaway frame, so a missing layout or
        // view type in either the normal or the expanded view fails here.
        assertNotNull(playing.contentView.apply(app, new FrameLayout(app)));
        assertNotNull(playing.bigContentView.apply(app, new FrameLayout(app)));
    }
}
