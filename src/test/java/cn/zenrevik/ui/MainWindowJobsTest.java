package cn.zenrevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.push.PushManager;
import cn.zenrevik.mod.push.PushService;
import cn.zenrevik.mod.skinmgr.ISkinManager;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(1000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The top bar drops a click within 500 ms of the last one. */
    private void tap(int id) throws Exception {
        Thread.sleep(510);
        main.findViewById(id).performClick();
        idle(600);
    }

    private Bitmap background() {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.main_skin)).getDrawable()).getBitmap();
    }

    /** The skin list's row at a position, as the list shows it. */
    private View skinRow(int position) {
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.skin_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static ShadowActivity.IntentForResult next(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Crops with the screen's OK button; the result comes back to the caller. */
    private static CropImageActivity crop(Intent intent) throws Exception {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
        idle(100);
        crop.findViewById(R.id.cropimg_okbtn).performClick();
        return crop;
    }

    @Test
    public void skinListChangesTheBackgroundTakesAGalleryPhotoAndDeletes() throws Exception {
        ISkinManager skins = ModMgr.getSkinManager();
        Bitmap first = background();
        assertSame(skins.getBackground(), first);
        tap(R.id.btnSkin);
        // the two packs of assets/skin and the "add" tile
        assertEquals(3, shadowOf(app).getLatestPopupWindow().getContentView().<ListView>findViewById(R.id.skin_listview)
                .getAdapter().getCount());
        skinRow(1).findViewById(R.id.rl_skin_item).performClick();
        idle(100);
        assertNotSame(first, background());
        assertEquals(1, skins.getCurrentIndex());

        // a photo from the gallery, cropped twice (landscape, portrait), becomes the third skin
        Intent gallery = new Intent("android.intent.action.GET_CONTENT");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery";
        info.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), info);
        skinRow(2).findViewById(R.id.rl_skin_item).performClick();
        idle(100);
        BaseDialogFragment picker = (BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_SKIN");
        picker.getView().findViewById(R.id.button_negative).performClick();
        ShadowActivity.IntentForResult pick = next(main);
        assertEquals("android.intent.action.GET_CONTENT", pick.intent.getAction());
        File photo = tmp.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult landscape = next(main);
        CropImageActivity wide = crop(landscape.intent);
        ShadowActivity.IntentForResult portrait = null;
        for (int i = 0; i < 100 && portrait == null; i++) {
            Thread.sleep(20);
            idle(50);
            portrait = next(wide);
        }
        CropImageActivity second = crop(portrait.intent);
        waitFor(second::isFinishing);
        shadowOf(wide).receiveResult(portrait.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(wide.isFinishing());
        shadowOf(main).receiveResult(landscape.intent, shadowOf(wide).getResultCode(), shadowOf(wide).getResultIntent());
        idle(100);
        assertEquals(3, skins.getSkinPacks().size());
        assertEquals(2, skins.getCurrentIndex());
        assertEquals(Color.RED, background().getPixel(5, 5));

        // deleting the current skin goes back to the first
        skinRow(2).findViewById(R.id.tv_skin_tip).performClick();
        idle(100);
        assertEquals("删除皮肤成功，还原为默认皮肤！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, skins.getSkinPacks().size());
        assertEquals(0, skins.getCurrentIndex());
    }

    @Test
    public void voiceSearchShowsTheRetryMessageWhenNothingWasHeard() throws Exception {
        tap(R.id.btnVoiceSearch);
        ShadowActivity.IntentForResult started = next(main);
        assertEquals(MainActivity.VOICE_SEARCH, started.requestCode);
        VoiceSearchActivity voice = Robolectric.buildActivity(VoiceSearchActivity.class, started.intent).setup().get();
        idle(300);
        assertEquals("没听清，请重试", ((TextView) voice.findViewById(R.id.titleId)).getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.retry_record).getVisibility());
        voice.findViewById(R.id.cancel).performClick();
        assertTrue(voice.isFinishing());
    }
}
