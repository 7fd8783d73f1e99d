/*
 * Checks two list-manager rules under Robolectric: a list name with a slash, a question mark or 21
 * characters is refused, and the recently-played list keeps only its cap, newest first. setUp has
 * to run before each test so that the database, the modules and the list manager exist, and so
 * that work they posted to the main looper has run. The second test never touches the recent list
 * directly: it broadcasts IPlayControlObserver_Play to whatever observers are registered under
 * OBSERVER_PLAYCONTROL.
 */
package cn.zenrevik.mod.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IPlayControlObserver;

/**
 * The list module's rules under the my-music jobs (the jobs themselves: ui.mine.MyMusicJobsTest,
 * ui.mine.PlayListJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    @Before
    public void setUp() {
        // The database is initialised with the Robolectric application before any module is
        // created.
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        ModMgr.ensureModules();
        // The result is discarded; the call only makes sure the list manager exists before a test
        // starts.
        ModMgr.getListMgr();
        // Drains the main looper, so tasks posted during module start-up have run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listNamesWithIllegalCharsOrTooLongAreRefused() {
        IListMgr lists = ModMgr.getListMgr();
        assertEquals(IListMgr.NameErrorType.ILLEGAL_CHAR, lists.checkListName("a/b"));
        assertEquals(IListMgr.NameErrorType.TOO_LONG, lists.checkListName("一二三四五六七八九十一二三四五六七八九十一"));
        // createList gives null, not a list, when the name check fails.
        assertNull(lists.createList(ListType.LIST_USER_CREATE, "a?b"));
    }

    @Test
    public void recentlyPlayedKeepsOnlyItsLimit() {
        int max = RecentPlayListMgr.MAX_RECENT_COUNT;
        // Plays rids 1 to max + 5, which is five songs more than the recent list may hold.
        for (int i = 1; i <= max + 5; i++) {
            final Music m = new Music();
            m.rid = i;
            m.name = "歌" + i;
            // The list is read right after the loop with no looper idling, so the assertions rely
            // on each send having been handled by the time it returns.
            MessageManager.getInstance().send(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_Play(m);
                }
            });
        }
        MusicList recent = ModMgr.getListMgr().getListByType(ListType.LIST_RECENTLY_PLAY);
        assertEquals(max, recent.size());
        // Newest first: index 0 holds the last rid sent, max + 5, and the oldest kept is rid 6, so
        // rids 1 to 5 were dropped.
        assertEquals(max + 5, recent.get(0).rid);
        assertEquals(6, recent.get(max - 1).rid);
    }
}
