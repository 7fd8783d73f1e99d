package cn.zenrevik.ui.mine;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.Screen;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.service.PlayProxy;

/**
 * The app started as on a device (Screen.start) on its my-music tab, and the user's moves there:
 * open a screen or a dialog, tap a row or a button, read the rows shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class MyMusicScreen {
    MainActivity main;
    final File music = new File(Environment.getExternalStorageDirectory(), "music");

    @Before
    public void setUp() throws Exception {
        main = Screen.start();
        // the modules outlive a test in this JVM: each starts with empty local and recent lists
        ModMgr.getListMgr().clearList(ListType.LIST_LOCAL_ALL.getName());
        ModMgr.getListMgr().clearList(ListType.LIST_RECENTLY_PLAY.getName());
        click(main.findViewById(R.id.radio_mine));
    }

    /** A file of 150 KB in dir, tagged with title and artist unless title is null. */
    File audio(File dir, String name, String title, String artist) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[150 * 1024]);
        out.close();
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        return f;
    }

    /** Taps the text shown in the main window. */
    void tap(String text) throws Exception {
        tap(main.getWindow().getDecorView(), text);
    }

    /** Taps the text shown under root; a radio or check box is checked by a tap of its own. */
    static void tap(View root, String text) throws Exception {
        View v = Screen.find(root, text);
        if (v instanceof CompoundButton) {
            v.performClick();
        } else {
            Screen.tap(root, text);
        }
        Screen.idle(300);
    }

    static void click(View v) throws Exception {
        v.performClick();
        Screen.idle(300);
    }

    void back() throws Exception {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.idle(300);
    }

    /** The open dialog with this tag, or null. */
    View dialog(String tag) {
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null ? null : d.getView();
    }

    /** The screen on top of the my-music tab. */
    Fragment top() {
        return main.getSupportFragmentManager().findFragmentByTag(main.getFragmentCtroller().getMineTagStack().peek());
    }

    /** The lower part of the screen on top (its songs or its grid of lists). */
    View detail(int id) {
        Fragment f = top() instanceof LocalBaseFragment ? ((LocalBaseFragment) top()).mDetailFragment : top();
        return f.getView().findViewById(id);
    }

    ListView rows() {
        return (ListView) detail(R.id.list_view);
    }

    AdapterView<?> grid() {
        return (AdapterView<?>) detail(R.id.grid_view);
    }

    /** The row (a new view of it) whose text view `id` shows text. */
    static View row(AdapterView<?> list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** The texts of view `id` in each row. */
    static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** From the local songs screen: the scan dialog, only the music folder chosen, "扫描". */
    void scan() throws Exception {
        tap("扫描歌曲");
        ListView dirs = (ListView) dialog("BASE DIALOG").findViewById(R.id.dir_list);
        click(dirs.getChildAt(0).findViewById(R.id.isSelected)); // none
        ((View) Screen.find(dirs, "music").getParent().getParent()).findViewById(R.id.isSelected).performClick();
        Screen.tap(dialog("BASE DIALOG"), "扫描");
    }

    /** Opens the local songs, scans the music folder and waits for the dialog to close. */
    void scanned() throws Exception {
        tap("本地歌曲");
        scan();
        Screen.waitFor(() -> dialog("BASE DIALOG") == null);
    }

    /** Types name into the open create or rename dialog and confirms. */
    void name(String tag, String name) throws Exception {
        ((TextView) dialog(tag).findViewById(R.id.edt_mine_list_add)).setText(name);
        tap(dialog(tag), "确定");
    }

    /** Plays the song from its row. */
    void play(String name) throws Exception {
        tap(rows(), name);
        Screen.waitFor(() -> ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING
                && name.equals(ModMgr.getPlayControl().getCurrentMusic().name));
    }
}
