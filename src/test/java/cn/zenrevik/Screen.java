package cn.zenrevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.service.MainService;

/** Drives the app's main window in a test as a user of a device would. */
public final class Screen {
    private Screen() {
    }

    /**
     * Starts the stand-in servers and opens MainActivity, and creates the music service it starts, on a device on Wi-Fi
     * with its SD card in that "decodes" each media file as three minutes long.
     */
    public static MainActivity start() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MainService.class).create();
        idle(1000);
        return main;
    }

    /**
     * Makes the user a VIP with downloads left, as the VIP service would call a paying user (the server's config gates
     * downloads to VIPs, and the stand-in's users are none): set by this test code only.
     */
    public static void vip() {
        UserInfo user = new UserInfo();
        user.setType(UserInfo.MODE_ONE);
        VipInfo vip = new VipInfo();
        vip.setVipType(1);
        vip.setAccessLeft(100);
        user.setVip(vip);
        ModMgr.getUserInfoMgr().saveUserInfo(user);
    }

    /** Connects the device to Wi-Fi or mobile data (a ConnectivityManager type) and says so, as the system does. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the main looper for ms of its clock one task at a time, the clock moving on by 1 ms a task, and gives the
     * background threads time. (idleFor runs the tasks of one instant without moving the clock, so the library's
     * banner gallery, whose fling re-posts itself until its scroller's time is up, would spin there forever.)
     */
    public static void idle(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; Thread.sleep(1)) {
            long next = looper.getNextScheduledTaskTime().toMillis(), now = SystemClock.uptimeMillis();
            if (next == 0 || next > now + 10) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(10, end - now)));
            } else {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        }
    }

    /** Idles until the condition holds, for 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper's tasks due within ms at once, the clock moving to their times (Robolectric's idleFor). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles as idleFor does, 100 ms at a time with 10 ms for the background threads, until the condition holds (300 times at most). */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts shown in v, in screen order, each after a '|'. */
    public static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            s.append('|').append(((TextView) v).getText());
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The shown view with this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.getVisibility() == View.VISIBLE ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text: the list or grid row it is in, else the nearest view that takes clicks. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue(text + " not shown", v != null);
        for (; !(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners(); v = (View) v.getParent()) {
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView list = (AdapterView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }
}
