/*
 * Runs the my-music tab's local-list jobs on the app MyMusicScreen sets up, which starts each test
 * on that tab with empty local and recently played lists. Each test writes 150 KB files under the
 * external music folder, tagging some with a title and artist through the metadata retriever
 * shadow. It then scans only that folder through the scan dialog and reads the rows, tiles and
 * toasts the screens show. Untagged files appear under their file name without extension, with the
 * artist 未知歌手.
 */
package cn.zenrevik.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import cn.zenrevik.Screen;
import cn.zenrevik.kwmusichd.R;

/**
 * The my-music tab's jobs, run from MainActivity: scan through the scan dialog, the local list
 * screens, recently played, delete. Play lists: PlayListJobsTest.
 */
public class MyMusicJobsTest extends MyMusicScreen {
    @Test
    public void scanDialogFillsTheLocalListWithTheAudioFilesAndCancelStops() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(new File(music, "专辑"), "b.ogg", "Apple", "歌手甲");
        // Of the four files, only the two audio files inside the music folder may be listed:
        // notes.txt isn't audio, and c.mp3 lies outside the folder the scan chooses.
        audio(music, "notes.txt", null, null);
        audio(new File(Environment.getExternalStorageDirectory(), "other"), "c.mp3", null, null);
        // the lists' tiles and the list's header show their titles
        assertEquals(Arrays.asList("本地歌曲", "我的下载", "我的MV", "我喜欢听", "默认列表", "最近播放", "我的电台", "创建播放列表"),
                texts(grid(), R.id.list_name));
        tap("本地歌曲");
        assertEquals("本地歌曲", ((TextView) top().getView().findViewById(R.id.tag_text)).getText().toString());
        scan();
        View d = dialog("BASE DIALOG");
        assertEquals("|返回|正在扫描", Screen.texts(d.findViewById(R.id.dialog_header)));
        assertEquals("后台扫描", ((TextView) d.findViewById(R.id.button_positive)).getText().toString());
        TextView percent = (TextView) d.findViewById(R.id.tv_percent);
        ProgressBar bar = (ProgressBar) d.findViewById(R.id.musicprogress);
        // Waits for the dialog to close on its own; the percent and bar views were taken
        // beforehand so their final state can still be read.
        Screen.waitFor(() -> dialog("BASE DIALOG") == null);
        assertEquals("100%", percent.getText().toString());
        assertEquals(100, bar.getProgress());
        // The tagged file is listed under its tag title, Apple, and the untagged one under its
        // file name; the rows are sorted with Apple first.
        assertEquals(Arrays.asList("Apple", "晴天"), texts(rows(), R.id.music_name));
        assertEquals(Arrays.asList("歌手甲", "未知歌手"), texts(rows(), R.id.music_artist));
        assertEquals("共2首", ((TextView) detail(R.id.text_total)).getText().toString());

        for (int i = 0; i < 100; i++) {
            // A hundred more files keep the scan running long enough for 取消 to be tapped before it
            // finishes.
            audio(new File(music, "more"), i + ".mp3", null, null);
        }
        scan();
        Screen.tap(dialog("BASE DIALOG"), "取消");
        Screen.waitFor(() -> "取消扫描".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling closes the dialog and shows the toast 取消扫描.
        assertTrue(dialog("BASE DIALOG") == null);
    }

    @Test
    public void localSongsBySongArtistAndFolderWithTheSideBarAndPlayFromARow() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(new File(music, "专辑"), "b.ogg", "Apple", "歌手甲");
        audio(new File(music, "专辑"), "c.mp3", "稻香", "歌手甲");
        for (int i = 0; i < 12; i++) {
            audio(music, "Z" + i + ".mp3", null, null); // more rows than the screen holds
        }
        scanned();
        // The rows are grouped by the letters in the catalog column, so the Chinese titles fall
        // between Apple and Z0.
        assertEquals(Arrays.asList("Apple", "稻香", "晴天", "Z0"), texts(rows(), R.id.music_name).subList(0, 4));
        assertEquals(Arrays.asList("A", "D", "Q", "Z"), texts(rows(), R.id.catalog).subList(0, 4));
        SideBar bar = (SideBar) detail(R.id.listview_sidebar);
        assertTrue(bar.isShown());
        // The touch lands at 16.5/27 of the bar's height, the middle of slot 16 of 27 equal slots;
        // the toast shows that slot's letter, Q.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 16.5f / 27, 0));
        assertEquals("Q", ShadowToast.getTextOfLatestToast());
        Screen.idleFor(100);
        // Touching Q scrolls the list to its first Q row, 晴天, at position 2.
        assertEquals(2, rows().getFirstVisiblePosition());

        // The counts in the tab labels are the distinct folders and artists, 2 each here: the
        // untagged Z files share 未知歌手 and the music folder with 晴天.
        tap("来源(2)");
        assertEquals(Arrays.asList("专辑", "music"), texts(grid(), R.id.list_name));
        tap("歌手(2)");
        assertEquals(Arrays.asList("歌手甲", "未知歌手"), texts(grid(), R.id.list_name));
        tap("歌手甲");
        assertEquals(Arrays.asList("Apple", "稻香"), texts(rows(), R.id.music_name));
        // Plays from the artist's list, which also checks that row taps work there.
        play("稻香");
    }

    @Test
    public void playedSongsShowInRecentlyPlayedNewestFirstOnce() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(music, "b.ogg", "Apple", "歌手甲");
        scanned();
        play("Apple");
        play("晴天");
        // Playing Apple again must move it to the top without a second row, so the list reads
        // Apple, 晴天.
        play("Apple");
        back();
        tap("最近播放");
        assertEquals(Arrays.asList("Apple", "晴天"), texts(rows(), R.id.music_name));
    }

    @Test
    public void deleteDialogDeletesTheSongWithOrWithoutItsFile() throws Exception {
        File kept = audio(music, "晴天.mp3", null, null);
        File gone = audio(music, "b.ogg", "Apple", "歌手甲");
        scanned();
        click(row(rows(), R.id.music_name, "晴天").findViewById(R.id.delete_icon));
        CheckBox withFile = (CheckBox) dialog("TAG_DELETE_MUSIC").findViewById(R.id.cb_music_delete);
        // The option to delete the file as well is shown and checked by default.
        assertTrue(withFile.isShown() && withFile.isChecked());
        // Unchecking it makes the first deletion remove 晴天 from the list only, so its file stays.
        click(withFile);
        tap(dialog("TAG_DELETE_MUSIC"), "确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        click(row(rows(), R.id.music_name, "Apple").findViewById(R.id.delete_icon));
        // The box is left checked here, so Apple's file is deleted too.
        tap(dialog("TAG_DELETE_MUSIC"), "确定");
        assertEquals(Arrays.asList(), texts(rows(), R.id.music_name));
        // The file is removed asynchronously, so the test waits for it.
        Screen.waitFor(() -> !gone.exists());
        assertTrue(kept.exists());
        scan(); // only the kept file comes back
        Screen.waitFor(() -> dialog("BASE DIALOG") == null);
        assertEquals(Arrays.asList("晴天"), texts(rows(), R.id.music_name));
    }
}
