/*
 * Drives MainActivity, built and resumed before each test with StubServer running, through jobs
 * that cross activities, services and fragments: the skin list with a gallery photo that is
 * cropped twice, voice search, a push message from heartbeat to notification click, and the web
 * page opened from a banner ad together with its script bridge. Robolectric does not route results
 * or start components between built activities and services, so every hand-off is done here: the
 * next started intent is taken with next or getNextStartedActivity, the target is built from it,
 * and its result is delivered back with receiveResult. Screen's idleFor, settle and waitFor let
 * queued and background work catch up between the steps; the taps and bridge calls sleep 510 ms
 * first, because the app drops a repeat within 500 ms.
 */
package cn.zenrevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.zenrevik.Screen.idleFor;
import static cn.zenrevik.Screen.settle;
import static cn.zenrevik.Screen.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.TimerTask;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.push.PushManager;
import cn.zenrevik.mod.push.PushService;
import cn.zenrevik.mod.skinmgr.ISkinManager;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.fragment.KwJavaScriptInterfaceEx;
import cn.zenrevik.ui.fragment.WebFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.skin.CropImageActivity;
import cn.zenrevik.ui.topbar.VoiceSearchActivity;

/**
 * From the main window: skins, push messages, the in-app web page and its script bridge, voice search; with the
 * stand-in servers running.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWindowJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that the push test can pause the activity, deliver a new intent and resume it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Every media source lasts 180 s, so a song started from the web page is still playing
        // when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // setup() runs the activity up to resumed; the 1000 ms idle afterwards lets start-up work
        // finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleFor(1000);
    }

    /** The top bar drops a click within 500 ms of the last one. */
    private void tap(int id) throws Exception {
        // The sleep is real time, because the 500 ms window is measured on the clock, not on the
        // looper.
        Thread.sleep(510);
        main.findViewById(id).performClick();
        idleFor(600);
    }

    private Bitmap background() {
        // The cast fails if the skin view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.main_skin)).getDrawable()).getBitmap();
    }

    /** The skin list's row at a position, as the list shows it: bound into the recycled view of the "add" tile. */
    private View skinRow(int position) {
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.skin_listview);
        ListAdapter skins = list.getAdapter();
        // The view of the last position, the "add" tile, is built first and then passed as
        // convertView for the requested position, so a row is checked after it has been recycled
        // from the tile and any tile state it keeps shows up.
        return skins.getView(position, skins.getView(skins.getCount() - 1, null, list), list);
    }

    private static ShadowActivity.IntentForResult next(Activity from) {
        // Takes the next unconsumed activity started for a result, or null when there is none.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Crops with the screen's OK button; the result comes back to the caller. */
    private static CropImageActivity crop(Intent intent) throws Exception {
        // visible() is needed so the crop screen's button can take the click.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
        idleFor(100);
        crop.findViewById(R.id.cropimg_okbtn).performClick();
        return crop;
    }

    @Test
    public void skinListChangesTheBackgroundTakesAGalleryPhotoAndDeletes() throws Exception {
        ISkinManager skins = ModMgr.getSkinManager();
        Bitmap first = background();
        // Same object, not an equal copy: the window shows the bitmap that the skin manager holds.
        assertSame(skins.getBackground(), first);
        tap(R.id.btnSkin);
        // the two packs of assets/skin and the "add" tile
        assertEquals(3, shadowOf(app).getLatestPopupWindow().getContentView().<ListView>findViewById(R.id.skin_listview)
                .getAdapter().getCount());
        // Selecting pack 1 replaces the background bitmap and moves the current index.
        skinRow(1).findViewById(R.id.rl_skin_item).performClick();
        idleFor(100);
        assertNotSame(first, background());
        assertEquals(1, skins.getCurrentIndex());

        // a photo from the gallery, cropped twice (landscape, portrait), becomes the third skin
        Intent gallery = new Intent("android.intent.action.GET_CONTENT");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery";
        info.activityInfo.name = "Gallery";
        // Registers a handler for GET_CONTENT on images, so the package manager finds an activity
        // for the intent that the app starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), info);
        // With 3 entries, position 2 is the "add" tile; it opens the picker dialog tagged
        // TAG_SKIN.
        skinRow(2).findViewById(R.id.rl_skin_item).performClick();
        idleFor(100);
        BaseDialogFragment picker = (BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_SKIN");
        // The dialog's negative button leads to the gallery, as the following assertion on
        // GET_CONTENT shows.
        picker.getView().findViewById(R.id.button_negative).performClick();
        ShadowActivity.IntentForResult pick = next(main);
        assertEquals("android.intent.action.GET_CONTENT", pick.intent.getAction());
        File photo = tmp.newFile("photo.png");
        // A 400 × 300 red image, wider than it is tall.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file to the main window starts the first crop screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult landscape = next(main);
        CropImageActivity wide = crop(landscape.intent);
        ShadowActivity.IntentForResult portrait = null;
        // The wide crop starts the portrait crop only some time after OK, so its started intent is
        // polled for up to 100 rounds.
        for (int i = 0; i < 100 && portrait == null; i++) {
            Thread.sleep(20);
            idleFor(50);
            portrait = next(wide);
        }
        CropImageActivity second = crop(portrait.intent);
        // Results are passed back by hand, innermost first: from the second crop to the wide crop,
        // which then finishes, and from the wide crop to the main window.
        settle(second::isFinishing);
        shadowOf(wide).receiveResult(portrait.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(wide.isFinishing());
        shadowOf(main).receiveResult(landscape.intent, shadowOf(wide).getResultCode(), shadowOf(wide).getResultIntent());
        idleFor(100);
        assertEquals(3, skins.getSkinPacks().size());
        assertEquals(2, skins.getCurrentIndex());
        int pixel = background().getPixel(5, 5); // red, through JPEG
        // The loose bounds of more than 240 and less than 16 allow for lossy compression.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        // no pack row shows the "add" tile's icon, text or background
        for (int i = 0; i < 3; i++) {
            View row = skinRow(i);
            assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_skin_add).getVisibility());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_addmore_skin).getVisibility());
            assertNull(row.findViewById(R.id.rl_skin_content).getBackground());
        }
        assertEquals(View.VISIBLE, skinRow(3).findViewById(R.id.tv_addmore_skin).getVisibility());

        // deleting the current skin goes back to the first
        skinRow(2).findViewById(R.id.tv_skin_tip).performClick();
        idleFor(100);
        assertEquals("删除皮肤成功，还原为默认皮肤！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, skins.getSkinPacks().size());
        assertEquals(0, skins.getCurrentIndex());
    }

    @Test
    public void voiceSearchShowsTheRetryMessageWhenNothingWasHeard() throws Exception {
        tap(R.id.btnVoiceSearch);
        ShadowActivity.IntentForResult started = next(main);
        // The started intent has to carry this request code for the main window to handle the
        // result.
        assertEquals(MainActivity.VOICE_SEARCH, started.requestCode);
        VoiceSearchActivity voice = Robolectric.buildActivity(VoiceSearchActivity.class, started.intent).setup().get();
        // No speech comes in, so after 300 ms the screen shows the retry text and its retry
        // button.
        idleFor(300);
        assertEquals("没听清，请重试", ((TextView) voice.findViewById(R.id.titleId)).getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.retry_record).getVisibility());
        voice.findViewById(R.id.cancel).performClick();
        assertTrue(voice.isFinishing());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the owner's own class, not in superclasses, and throws if
        // the name is not there; setAccessible lets a private field be read.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static boolean logged(String tag, String part) {
        // True if any message logged under the tag contains the given text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushMessageNotifiesAndItsClickOpensThePageAndIsLogged() throws Exception {
        // The external storage is reported as mounted before the push code runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's clock reads about midday, inside the code's 08:30-22:30 hours for notifications
        TimeZone zone = TimeZone.getDefault();
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset makes the local hour 12 whatever the UTC hour h is. For h = 20: (12 − 20 +
        // 35) % 24 − 11 = −8, and 20 − 8 = 12; for h = 0 it is +12. The +35 keeps the dividend
        // between 24 and 47, so the offset stays between −11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((12 - hour + 35) % 24 - 11)));
        try {
            // MainActivity started the push service; the system creates it, and it asks to be started every minute
            Intent started;
            // Other services may have been started first, so started services are skipped until
            // one names PushService.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (!PushService.class.getName().equals(started.getComponent().getClassName()));
            // Starting a service only records the intent, so the service is created here from that
            // same intent.
            Robolectric.buildService(PushService.class, started).create();
            assertEquals(60000L, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());

            // the heart timer's minute is up: the heartbeat goes to the stand-in, whose message becomes a notification
            ((TimerTask) field(field(PushManager.getInstance(), "handler"), "heartTask")).run();
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            settle(() -> shadowOf(nm).getAllNotifications().size() == 1);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("本周新歌已上线，点击收听", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // "recv" and "show" are logged after the notification is shown, so they are waited for
            // separately.
            settle(() -> logged("Pushhandler", "LTYPE:recv") && logged("Pushhandler", "LTYPE:show"));

            // its click opens WelcomeActivity, which hands it to MainActivity: the page opens and the click is logged
            n.contentIntent.send();
            Intent welcome = shadowOf(app).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            Activity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
            idleFor(2000);
            // The order pause, newIntent, resume matches how a running activity gets a new intent.
            controller.pause().newIntent(shadowOf(w).getNextStartedActivity()).resume(); // as for a singleTask activity
            idleFor(600);
            WebFragment web = (WebFragment) main.getSupportFragmentManager().findFragmentByTag(FragmentCtroller.WEBVIEW_TAG);
            KwWebView page = web.getView().findViewById(R.id.web_kwwebview);
            assertEquals("http://www.music.example/push/1001.html", shadowOf(page).getLastLoadedUrl());
            // The click is logged after the page has opened, so it is waited for.
            settle(() -> logged("Pushhandler", "LTYPE:click"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void libraryAdOpensTheWebPageWhoseScriptCallsReachTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the recommend page's banner holds the catalogue's "ad" row
        AdapterView<?> banner = main.findViewById(R.id.quku_recom_banner);
        // Waits until the recommend page's banner has items from the server.
        settle(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        int ad = 0;
        // Finds the first item whose type is "ad" among positions 0 to 8.
        while (ad < 9 && !"ad".equals(((BaseQukuItem) banner.getAdapter().getItem(ad)).getType())) {
            ad++;
        }
        // No item view is passed; the position and the id are both the index of the ad.
        banner.performItemClick(null, ad, ad);
        idleFor(600);
        WebFragment web = (WebFragment) main.getSupportFragmentManager().findFragmentByTag(FragmentCtroller.WEBVIEW_TAG);
        KwWebView page = web.getView().findViewById(R.id.web_kwwebview);
        assertEquals("http://www.music.example/ad/905.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("新歌速递", ((TextView) web.getView().findViewById(R.id.web_title)).getText().toString());

        // the page's script calls the bridge: play a song (it joins the default list), share, open another page
        KwJavaScriptInterfaceEx bridge = (KwJavaScriptInterfaceEx) shadowOf(page).getJavascriptInterface("kwmusichd");
        bridge.jsCallNative("{\"action\":\"control_playselect\",\"musiclist\":[{\"musicrid\":1002,\"name\":\"微风\","
                + "\"artist\":\"晴天\",\"album\":\"晨光\",\"formats\":\"MP3128\"}]}");
        IPlayControl pc = ModMgr.getPlayControl();
        waitFor(() -> pc.getStatus() == Status.PLAYING && "微风".equals(pc.getCurrentMusic().name)); // its download runs in real time
        // The song played from the page is added at the end of the default list.
        MusicList list = ModMgr.getListMgr().getListByName("默认列表");
        assertEquals("微风", list.get(list.size() - 1).name);
        Thread.sleep(510); // dialogs opened within 500 ms of the last are dropped
        bridge.jsCallNative("{\"action\":\"control_shareselect\",\"title\":\"微风\",\"url\":\"http://www.music.example/s/1002\"}");
        idleFor(600);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TagShare"));
        // a value the page keeps, under a name the app's settings also use: the page reads its own back
        ConfMgr.setString("", "login_nickname", "听众", false);
        bridge.jsCallNative("{\"action\":\"data_keyvalue\",\"key\":\"login_nickname\",\"value\":\"访客\"}");
        bridge.jsCallNative("{\"action\":\"data_getkeyvalue\",\"key\":\"login_nickname\"}");
        idleFor(100);
        // The answer reaches the page as a javascript: URL that calls feedback_getkeyvalue with
        // code 0 and the page's own value.
        assertEquals("javascript:feedback_getkeyvalue('{\"code\":0,\"key\":\"login_nickname\",\"value\":\"访客\"}')",
                shadowOf(page).getLastLoadedUrl());
        // The settings' value is unchanged, so the page's store is kept apart from ConfMgr.
        assertEquals("听众", ConfMgr.getString("", "login_nickname", ""));
        bridge.jsCallNative("{\"action\":\"control_inapp_url\",\"url\":\"http://www.music.example/list/501.html\",\"title\":\"夏日清风\"}");
        idleFor(600);
        // The fragment and its web view are looked up again after the new page has opened, since
        // the references taken above may no longer be the ones on screen.
        web = (WebFragment) main.getSupportFragmentManager().findFragmentByTag(FragmentCtroller.WEBVIEW_TAG);
        page = web.getView().findViewById(R.id.web_kwwebview);
        assertEquals("http://www.music.example/list/501.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("夏日清风", ((TextView) web.getView().findViewById(R.id.web_title)).getText().toString());
    }
}
