package cn.zenrevik.mod.download;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.StubServer;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class P7Explore2Test {
    static void idle(long ms) throws Exception {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = android.os.SystemClock.uptimeMillis() + ms; android.os.SystemClock.uptimeMillis() < end; Thread.sleep(1)) {
            long next = looper.getNextScheduledTaskTime().toMillis(), now = android.os.SystemClock.uptimeMillis();
            if (next == 0 || next > now + 10) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(10, end - now)));
            } else {
                looper.runOneTask();
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        }
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { TextView r = find(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }

    static void tap(View root, String text) {
        View v = find(root, text);
        System.out.println("TAP " + text + " -> " + v);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView a = (AdapterView) c.getParent();
                int pos = a.getPositionForView(c);
                a.performItemClick(c, pos, a.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) { c.performClick(); return; }
        }
    }

    @Test
    public void explore() throws Exception {
        StubServer.start(); org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> sources = new ArrayList<String>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { sources.add(ds.toString()); return new ShadowMediaPlayer.MediaInfo(180000, 0); });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(cn.zenrevik.service.MainService.class).create();
        idle(2000);
        View decor = main.getWindow().getDecorView();
        tap(decor, "MV");
        idle(1500);
        dump(main.findViewById(R.id.realtabcontent), " ");
        tap(decor, "热门MV");
        idle(1500);
        dump(main.findViewById(R.id.realtabcontent), " ");
        View cell = find(decor, "晨光 MV");
        ((View) cell.getParent()).findViewById(R.id.quku_mv_download).performClick();
        idle(1500);
        android.support.v4.app.DialogFragment dlg = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showtip");
        System.out.println("DLG " + dlg);
        dump(dlg.getDialog().getWindow().getDecorView(), " ");
        ((android.widget.RadioButton) dlg.getDialog().findViewById(R.id.height_quality)).setChecked(true);
        dlg.getDialog().findViewById(R.id.button_positive).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        idle(3000);
        main.findViewById(R.id.radio_mine).performClick();
        idle(500);
        tap(decor, "download.mv");
        idle(1500);
        dump(main.findViewById(R.id.realtabcontent), " ");
        tap(decor, "晨光 MV");
        idle(2000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " " + f.isVisible());
        dump(main.findViewById(R.id.main_framelayout), " ");
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
