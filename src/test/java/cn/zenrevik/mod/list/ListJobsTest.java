package cn.zenrevik.mod.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.mod.localmgr.ILocalMgr;

/**
 * The jobs of the list and local modules, driven through ModMgr over files in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        ModMgr.ensureModules();
        ModMgr.getListMgr();
        ModMgr.getLocalMgr();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File audio(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[150 * 1024]);
        out.close();
        return f;
    }

    private static Music song(long rid) {
        Music m = new Music();
        m.rid = rid;
        m.name = "歌" + rid;
        return m;
    }

    /** Scans dir through the local module and waits for the result. */
    private static void scan(File dir) throws Exception {
        final List<Collection> done = new ArrayList<Collection>();
        ILocalMgrObserver ob = new ILocalMgrObserver() {
            public void ILocalMgrObserver_OnProgress(int lisID, int total, int i, String cur) {
            }

            public void ILocalMgrObserver_OnFinished(int lisID, int listID2, int count, Collection c) {
                done.add(c);
            }
        };
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LOCAL, ob);
        ModMgr.getLocalMgr().addMusicList(Arrays.asList(dir.getPath()), true, null);
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LOCAL, ob);
        assertFalse("scan finished", done.isEmpty());
        idle(0);
    }

    private static Set<String> localPaths(File dir) {
        Set<String> paths = new HashSet<String>();
        for (Object o : ModMgr.getLocalMgr().getCurrentList()) {
            String path = ((Music) o).filePath;
            if (path.startsWith(dir.getPath())) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static Music local(String path) {
        for (Object o : ModMgr.getLocalMgr().getCurrentList()) {
            if (path.equals(((Music) o).filePath)) {
                return (Music) o;
            }
        }
        return null;
    }

    @Test
    public void scanFindsExactlyTheAudioFiles() throws Exception {
        File dir = tmp.newFolder("music");
        File a = audio(dir, "晴天.mp3");
        File b = audio(new File(dir, "专辑"), "second.ogg");
        audio(dir, "notes.txt");
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "第二首");
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "歌手甲");
        scan(dir);
        assertEquals(new HashSet<String>(Arrays.asList(a.getPath(), b.getPath())), localPaths(dir));
        assertEquals("晴天", local(a.getPath()).name);
        assertEquals("第二首", local(b.getPath()).name);
        assertEquals("歌手甲", local(b.getPath()).artist);
    }

    @Test
    public void playListsAreCheckedRenamedDeletedAndKept() throws Exception {
        IListMgr lists = ModMgr.getListMgr();
        assertEquals(IListMgr.NameErrorType.EMPTY, lists.checkListName(""));
        assertNull(lists.createList(ListType.LIST_USER_CREATE, ""));
        assertNotNull(lists.createList(ListType.LIST_USER_CREATE, "跑步"));
        assertEquals(IListMgr.NameErrorType.EXISTS_NAME, lists.checkListName("跑步"));
        assertNull(lists.createList(ListType.LIST_USER_CREATE, "跑步"));
        assertEquals(IListMgr.NameErrorType.ILLEGAL_CHAR, lists.checkListName("a/b"));
        assertNotNull(lists.createList(ListType.LIST_USER_CREATE, "临时"));
        assertEquals(0, lists.addMusic("跑步", song(7)));
        assertEquals(0, lists.addMusic("跑步", song(7)));
        assertEquals(1, lists.addMusics("跑步", Arrays.asList(song(8), song(7))));
        assertTrue(lists.renameList("跑步", "晨跑"));
        assertTrue(lists.deleteList("临时"));
        // a favourite song is un-favoured by another copy of it
        lists.addMusic(ListType.LIST_MY_FAVORITE.getName(), song(9));
        assertTrue(lists.removeMusic(ListType.LIST_MY_FAVORITE.getName(), song(9)));
        assertEquals(-1, lists.indexOfMusic(ListType.LIST_MY_FAVORITE.getName(), song(9)));

        // saves and the removal of deleted lists run in the background
        for (int i = 0; i < 100 && (i < 5 || !saved(ListMgrImpl.getInstance())); i++) {
            idle(300);
            Thread.sleep(20);
        }
        ListMgrImpl again = new ListMgrImpl();
        again.init2();
        try {
            MusicList kept = again.getListByName("晨跑");
            assertEquals(2, kept.size());
            assertEquals(7, kept.get(0).rid);
            assertEquals("晨跑", kept.getTitle());
            assertNull(again.getListByName("跑步"));
            assertNull(again.getListByName("临时"));
        } finally {
            again.destroy();
        }
    }

    private static boolean saved(ListMgrImpl mgr) {
        for (Iterator it = mgr.getListIterator(); it.hasNext(); ) {
            MusicListInner l = (MusicListInner) it.next();
            if (l.saving || l.dirty || l.musicDirty || l.getStorageId() == 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void recentlyPlayedIsNewestFirstWithoutRepeatsUpToItsLimit() {
        IListMgr lists = ModMgr.getListMgr();
        lists.clearList(ListType.LIST_RECENTLY_PLAY.getName());
        int max = RecentPlayListMgr.MAX_RECENT_COUNT;
        for (int i = 1; i <= max + 5; i++) {
            play(song(1000 + i));
        }
        play(song(1050));
        MusicList recent = lists.getListByType(ListType.LIST_RECENTLY_PLAY);
        assertEquals(max, recent.size());
        assertEquals(1050, recent.get(0).rid);
        assertEquals(1000 + max + 5, recent.get(1).rid);
        assertEquals(1006, recent.get(max - 1).rid);
        assertEquals(1, lists.lastIndexOfMusic(recent.getName(), song(1000 + max + 5)));
        assertEquals(0, lists.lastIndexOfMusic(recent.getName(), song(1050)));
    }

    private static void play(final Music m) {
        MessageManager.getInstance().send(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_Play(m);
            }
        });
    }

    @Test
    public void deletedLocalSongsLeaveTheListsAndOnlyKeptFilesComeBack() throws Exception {
        File dir = tmp.newFolder("local");
        File keep = audio(dir, "keep.mp3");
        File gone = audio(dir, "gone.mp3");
        scan(dir);
        ILocalMgr local = ModMgr.getLocalMgr();
        IListMgr lists = ModMgr.getListMgr();
        String finished = ListType.LIST_DOWNLOAD_FINISHED.getName();
        lists.addMusic(finished, local(gone.getPath()));

        local.moveMusic(local.getCurrentList(), Arrays.asList(local(keep.getPath())), false);
        // with the file: also out of the finished downloads; the file itself goes by the service
        local.moveMusic(local.getCurrentList(), Arrays.asList(local(gone.getPath())), true);
        Music goneSong = new Music();
        goneSong.filePath = gone.getPath();
        assertEquals(-1, lists.indexOfMusic(finished, goneSong));
        assertTrue(gone.delete());
        assertTrue(localPaths(dir).isEmpty());
        assertTrue(keep.exists());

        scan(dir);
        assertEquals(new HashSet<String>(Arrays.asList(keep.getPath())), localPaths(dir));
    }
}
