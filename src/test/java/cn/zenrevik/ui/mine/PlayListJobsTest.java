package cn.zenrevik.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.zenrevik.Screen;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.list.ListMgrImpl;

/**
 * Play lists from the my-music tab: the create, rename, delete and "add to list" dialogs, removing
 * and favouring songs, all kept after a restart. A class of its own (its own JVM), so the list
 * module lives over one database for the whole run.
 */
public class PlayListJobsTest extends MyMusicScreen {
    private void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playListsCreateRenameDeleteAddRemoveAndFavouriteAreKept() throws Exception {
        audio(music, "晴天.mp3", null, null);
        audio(music, "b.ogg", "Apple", "歌手甲");
        scanned();
        // all songs checked, then "add to list" into a new list made from the dialog
        click(detail(R.id.total_checkbox));
        tap("添加到");
        tap(dialog("TAG_RENAME_PLAYLIST"), "<创建列表>");
        name("TAG_CREATE_PALYLIST", "跑步");
        toast("歌曲成功添加到跑步");
        click(row(rows(), R.id.music_name, "晴天").findViewById(R.id.add_icon));
        tap(dialog("TAG_RENAME_PLAYLIST"), "确定"); // 默认列表 is checked
        toast("歌曲成功添加到默认列表");
        click(row(rows(), R.id.music_name, "晴天").findViewById(R.id.favor_icon));
        toast("歌曲成功添加至我喜欢听列表");
        click(row(rows(), R.id.music_name, "晴天").findViewById(R.id.favor_icon));
        toast("已取消喜欢");
        click(row(rows(), R.id.music_name, "Apple").findViewById(R.id.favor_icon));
        back();

        tap("创建播放列表");
        name("TAG_CREATE_PALYLIST", " ");
        toast("请输入列表名");
        name("TAG_CREATE_PALYLIST", "跑步");
        toast("列表跑步已存在");
        name("TAG_CREATE_PALYLIST", "临时");
        toast("列表临时创建成功");
        tap("编辑");
        click(row(grid(), R.id.list_name, "跑步").findViewById(R.id.list_rename));
        name("TAG_RENAME_PLAYLIST", "晨跑");
        Thread.sleep(500); // a second dialog within 500 ms is not shown
        click(row(grid(), R.id.list_name, "临时").findViewById(R.id.list_delete));
        tap(dialog("BASE DIALOG"), "确定");
        toast("删除成功");
        assertEquals(null, Screen.find((ViewGroup) grid(), "临时"));
        assertEquals(null, Screen.find((ViewGroup) grid(), "跑步"));

        tap("晨跑");
        assertEquals(Arrays.asList("Apple", "晴天"), texts(rows(), R.id.music_name));
        click(row(rows(), R.id.music_name, "Apple").findViewById(R.id.delete_icon));
        tap(dialog("TAG_DELETE_MUSIC"), "确定");
        assertEquals(Arrays.asList("晴天"), texts(rows(), R.id.music_name));

        Screen.idle(3000); // the saves run in the background
        ListMgrImpl again = new ListMgrImpl(); // a restart: a new module over the same database
        again.init2();
        assertEquals("晴天", again.getListByName("晨跑").get(0).name);
        assertEquals(1, again.getListByName("晨跑").size());
        assertNull(again.getListByName("临时"));
        assertNull(again.getListByName("跑步"));
        assertEquals("Apple", again.getListByName("我喜欢听").get(0).name);
        assertEquals(1, again.getListByName("我喜欢听").size());
        assertEquals(1, again.getListByName("默认列表").size());
        again.destroy();
    }
}
