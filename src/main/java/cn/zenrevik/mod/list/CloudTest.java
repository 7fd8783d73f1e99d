/*
 * Runs an end-to-end check of list syncing as a fixed sequence of cases spread over successive
 * cloud sync rounds. The single instance registers for cloud notifications when it is built. A
 * case's setUp makes local changes, the start of the next sync calls its tearDown, and the end of
 * that sync calls verify on the main thread before advancing and running the next setUp. Cases
 * build on each other's lists, so they must run in declaration order with one sync between each.
 * Every list created is a user list whose name starts with PREFIX, for example "CloudT1".
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICloudObserver;

import java.util.Collection;

public class CloudTest implements ICloudObserver {

    /**
     * Starts every test list name; InitData deletes any user list whose name contains it.
     */
    static String PREFIX = "CloudT";
    /**
     * Eager singleton: initialising the class creates it, and the constructor registers it as a
     * cloud observer.
     */
    static CloudTest INSTANCE = new CloudTest();
    /**
     * null before the first case and for one round after the last case; the round after that
     * starts again from InitData.
     */
    TestCase currentCase = null;

    private CloudTest() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CLOUD, this);
    }

    public static enum TestCase {
        InitData {
            public void setUp() {
                // Requires the flag keyed by the user's uid followed by "merger" in the list
                // config to be true, then removes test lists left from earlier runs.
                TestTool.assertTrue(ConfMgr.getBoolean("list", ModMgr.getUserInfoMgr().getUserInfo().getUid() + "merger", false));
                // clean data
                for (String name : (Collection<String>) ModMgr.getListMgr().getListNames(ListType.LIST_USER_CREATE)) {
                    if (name.contains(PREFIX)) {
                        ModMgr.getListMgr().deleteList(name);
                    }
                }
            }

            public void verify() {
            }

            public void tearDown() {
            }

        },

        InsertList {
            @Override
            public void setUp() {
                // Six user lists: three numbered ones filled below, and three named for the sync
                // cases that come later.
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + 1);
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + 2);
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + 3);
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + "NoSyncDelete");
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + "SyncDelete");
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + "SyncRename");
                // Each pass adds the same Music object to lists 1 to 3, so each list ends with
                // rids 1, 2 and 3.
                for (int i = 1; i <= 3; ++i) {
                    Music music = new Music();
                    music.rid = i;
                    music.name = String.valueOf(i);
                    ModMgr.getListMgr().addMusic(PREFIX + "1", music);
                    ModMgr.getListMgr().addMusic(PREFIX + "2", music);
                    ModMgr.getListMgr().addMusic(PREFIX + "3", music);
                }
            }

            @Override
            public void verify() {
                // After one sync, each numbered list must have a cloud id and a server version and
                // still hold its three songs.
                for (int i = 1; i <= 3; ++i) {
                    MusicListInner list = (MusicListInner) ModMgr.getListMgr().getListByName(PREFIX + i);
                    TestTool.assertTrue(list.getRadioId() > 0);
                    TestTool.assertTrue(list.getVersion() > 0);
                    TestTool.assertTrue(list.size() == 3);
                }
            }

            @Override
            public void tearDown() {
            }

        },

        DeleteList {
            @Override
            public void setUp() {
                // CloudT1 is kept because Rename and every later case work on it.
                ModMgr.getListMgr().deleteList(PREFIX + 3);
                ModMgr.getListMgr().deleteList(PREFIX + 2);
            }

            @Override
            public void verify() {
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + 3) == null);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + 2) == null);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + 1) != null);
            }

            @Override
            public void tearDown() {
            }
        },

        Rename {
            @Override
            public void setUp() {
                // The bare prefix becomes the list name that InsertMusic, DeleteMusic and
                // SyncModify use.
                ModMgr.getListMgr().renameList(PREFIX + 1, PREFIX);
            }

            @Override
            public void verify() {
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + 1) == null);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX) != null);
            }

            @Override
            public void tearDown() {
            }
        },

        InsertMusic {
            @Override
            public void setUp() {
                // Adds rids 1 to 10 to a list that already holds rids 1 to 3; verify expects
                // exactly 10 songs afterwards.
                for (int i = 1; i <= 10; ++i) {
                    Music music = new Music();
                    music.rid = i;
                    music.name = String.valueOf(i);
                    ModMgr.getListMgr().addMusic(PREFIX, music);
                }
            }

            @Override
            public void verify() {
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX).size() == 10);
            }

            @Override
            public void tearDown() {
            }
        },

        DeleteMusic {
            @Override
            public void setUp() {
                // Positions are zero-based: with rids 1 to 10, index 4 removes rid 5, then index 2
                // removes rid 3. Removing the higher index first keeps the lower index pointing at
                // the same song.
                ModMgr.getListMgr().removeMusicAt(PREFIX, 4);
                ModMgr.getListMgr().removeMusicAt(PREFIX, 2);
            }

            @Override
            public void verify() {
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX).size() == 8);
                MusicListInner list = (MusicListInner) ModMgr.getListMgr().getListByName(PREFIX);
                TestTool.assertTrue(list.indexOfId(3) == -1);
                TestTool.assertTrue(list.indexOfId(5) == -1);
                TestTool.assertTrue(list.indexOfId(1) != -1);
                TestTool.assertTrue(list.indexOfId(2) != -1);
                TestTool.assertTrue(list.indexOfId(8) != -1);
            }

            @Override
            public void tearDown() {
            }
        },

        SyncModify {
            // Version of the renamed list, taken in tearDown just before song 1000 is added, then
            // compared with its version after that sync.
            int expectedVersion;
            @Override
            public void setUp() {
                // nocloudid is deleted again in tearDown as the next sync starts, before it has
                // ever been sent. NoSyncDelete already has a cloud id from InsertList, and it is
                // deleted here, one sync earlier.
                ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, PREFIX + "nocloudid");
                ModMgr.getListMgr().deleteList(PREFIX + "NoSyncDelete");
            }

            @Override
            public void verify() {
                // After the round in which song 1000 was added, the version must be unchanged and
                // both modified lists must have a non-negative sync flag. NoSyncDelete's copy must
                // be gone, while SyncDelete's copy has moved to LIST_DELETE_CACHE1.
                MusicListInner list = (MusicListInner) ModMgr.getListMgr().getListByName(PREFIX);
                TestTool.assertTrue(expectedVersion == list.getVersion());
                TestTool.assertTrue(list.getSyncFlag() >= 0);
                TestTool.assertTrue(((MusicListInner) ModMgr.getListMgr().getListByName(PREFIX + "SyncNewName")).getSyncFlag() >= 0);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "NoSyncDelete_fordelete") == null);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "SyncDelete_fordelete").getType() == ListType.LIST_DELETE_CACHE1);
            }

            @Override
            public void tearDown() {
                // Runs as the sync starts, so these changes are made while that round is in
                // progress. The deletions expect three outcomes: a list never sent leaves no
                // _fordelete copy, the list deleted in setUp is held as LIST_DELETE_CACHE1, and a
                // list deleted now is held as LIST_DELETE_CACHE2.
                MusicListInner list = (MusicListInner) ModMgr.getListMgr().getListByName(PREFIX);
                expectedVersion = list.getVersion();
                Music music = new Music();
                music.rid = 1000;
                music.name = "1000";
                ModMgr.getListMgr().addMusic(list.getName(), music);

                ModMgr.getListMgr().renameList(PREFIX + "SyncRename", PREFIX + "SyncNewName");
                ModMgr.getListMgr().deleteList(PREFIX + "nocloudid");
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "nocloudid_fordelete") == null);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "NoSyncDelete_fordelete").getType() == ListType.LIST_DELETE_CACHE1);
                ModMgr.getListMgr().deleteList(PREFIX + "SyncDelete");
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "SyncDelete_fordelete").getType() == ListType.LIST_DELETE_CACHE2);
            }

        },

        SyncModifyResult {
            @Override
            public void setUp() {
            }
            @Override
            public void verify() {
                // One round later, both modified lists must report a sync flag of 0, and
                // SyncDelete's _fordelete copy must be gone.
                TestTool.assertTrue(((MusicListInner) ModMgr.getListMgr().getListByName(PREFIX)).getSyncFlag() == 0);
                TestTool.assertTrue(((MusicListInner) ModMgr.getListMgr().getListByName(PREFIX + "SyncNewName")).getSyncFlag() == 0);
                TestTool.assertTrue(ModMgr.getListMgr().getListByName(PREFIX + "SyncDelete_fordelete") == null);
            }
            @Override
            public void tearDown() {
            }

        };

        /**
         * Looks up the case whose ordinal is one higher. Gives InitData for null and null after
         * the last case.
         */
        public static TestCase nextCase(TestCase current) {
            if (current == null) {
                return InitData;
            } else {
                int nextCaseInt = current.ordinal() + 1;
                for (TestCase iterator : values()) {
                    if (iterator.ordinal() == nextCaseInt) {
                        return iterator;
                    }
                }
                return null;
            }
        }

        public abstract void setUp();

        public abstract void verify();

        public abstract void tearDown();
    }

    @Override
    public void ICloudObserver_start() {
        // Sync start: tears down the case that was set up after the previous sync ended.
        if (currentCase != null) {
            currentCase.tearDown();
        }
    }

    @Override
    public void ICloudObserver_end(boolean showUI) {
        // Only a sync that ends with showUI advances the sequence; any other ending leaves the
        // current case waiting. On the main thread, verify, the advance and the next setUp run in
        // that order.
        if (!showUI) {
            return;
        }
        MessageManager.getInstance().postOnMain(new Runner() {
            @Override
            public void call() {
                if (currentCase != null) {
                    currentCase.verify();
                }
                currentCase = TestCase.nextCase(currentCase);
                if (currentCase != null) {
                    currentCase.setUp();
                }
            }
        });
    }
}
