/*
 * Exercises the list module as an IListObserver: a static instance is built when the class is
 * initialised, and its constructor subscribes it to list notifications. When the initComplete
 * notification arrives, it runs checkModuleState, testUserListLookup and testSongOperations in
 * that order. Each of them calls the shared list manager from ModMgr and asserts the outcome
 * through TestTool. testSongOperations depends on the lookup test having deleted any list named
 * after logTag, because the manager refuses a second list with an existing name. The other
 * observer callbacks have empty bodies.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表模块测试
 */
public class ListMgrTest implements IListObserver {

    /**
     * Single instance created in the static block; constructing it is what subscribes the test, so
     * loading this class is enough for the tests to run on the next initComplete.
     */
    private static ListMgrTest instance;

    static {
        instance = new ListMgrTest();
    }

    /**
     * Name of the user list the tests create, find and delete; the cleanup in testUserListLookup
     * matches this same text.
     */
    private String logTag = "ListMgrTest";

    ListMgrTest() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST,
                this);
    }

    /**
     * 检查模块状态
     */
    final void checkModuleState() {
        // The manager must be ready and not mid-load, because the later tests assume its lists are
        // already in memory.
        TestTool.assertTrue(ModMgr.getListMgr().isReady());
        TestTool.assertTrue(!ModMgr.getListMgr().isLoading());
    }

    /**
     * 列表查找 各类型列表测试
     */
    final void testUserListLookup() {
        // The test expects a name containing |, * or @ to be rejected, while parentheses and an
        // underscore are accepted.
        TestTool.assertTrue(ModMgr.getListMgr().checkListName("|*32@@") != IListMgr.NameErrorType.OK);
        TestTool.assertTrue(ModMgr.getListMgr().checkListName("li()st_1") == IListMgr.NameErrorType.OK);
        // createList is expected to return null for the default type, the error type, an empty
        // name and a name the checker rejects; the empty-name case is asserted twice.
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_DEFAULT, "sdsdfsd") == null);
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_ERROR_TYPE, "sdsdfsd") == null); // 有一个错误类型
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, "") == null); // 名字为零
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, "") == null);
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, "*/*") == null);
        // Removes any list left behind by an earlier run, since the following create must succeed
        // and a duplicate name makes createList return null.
        ModMgr.getListMgr().deleteList("ListMgrTest");
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, logTag) != null); // 成功的添加列表
        TestTool.assertTrue(ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, logTag) == null); // 不允许重名字，返回null
        MusicList list = ModMgr.getListMgr().findListByName(
                ListType.LIST_USER_CREATE, logTag);
        TestTool.assertTrue(list != null);

        Collection<String> names = ModMgr.getListMgr().getListNames(
                ListType.LIST_USER_CREATE);
        // Deletes every user list whose name contains the tag, which also catches copies that
        // ListSet renamed on load with a _load suffix.
        for (String valueUnit : names) {
            if (valueUnit.contains("ListMgrTest")) {
                ModMgr.getListMgr().deleteList(valueUnit);
                TestTool.assertTrue(list != null);
            }
        }

        // Each common list type must already have a list, and so must each unique user type other
        // than LIST_PC_DEFAULT.
        for (ListType tempType : ListType.COMMON_LIST_TYPES) {
            TestTool.assertTrue(ModMgr.getListMgr().getListByType(tempType) != null);
        }
        for (ListType tempType : ListType.USER_LIST_TYPES) {
            if (ListType.UNIQUE_LIST_TYPES.contains(tempType)
                    && tempType != ListType.LIST_PC_DEFAULT) { // 单例列表类型
                TestTool.assertTrue(ModMgr.getListMgr().getListByType(
                        tempType) != null);
            }
        }
    }

    /**
     * 歌曲操作测试
     */
    final void testSongOperations() {
        // Reuses the name that testUserListLookup deleted; if a list with this name still existed,
        // createList would return null and the next assertion would fail.
        String name = logTag; // 不变
        MusicList list = ModMgr.getListMgr().createList(
                ListType.LIST_USER_CREATE, name);
        TestTool.assertTrue(list != null);

        // A Music with no rid assigned is expected to be ignored, leaving the new list empty.
        ModMgr.getListMgr().addMusic(name, new Music()); // 插入零，无效
        TestTool.assertTrue(list.size() == 0);

        Music music1 = new Music();
        music1.rid = 1;
        ModMgr.getListMgr().addMusic(name, music1);
        ModMgr.getListMgr().addMusic(name, music1); // 多次插入一样的
        // The stored entry is expected not to be the caller's object: indexOfItem misses it and
        // equals is false, yet indexOfFirst and isSameMusic treat it as the same song.
        TestTool.assertTrue(list.indexOfItem(music1) == -1);
        TestTool.assertTrue(list.indexOfFirst(music1) == 0);
        TestTool.assertTrue(list.size() == 1);

        TestTool.assertTrue(!list.get(0).equals(music1));
        TestTool.assertTrue(list.get(0).isSameMusic(music1));

        Music music2 = new Music();
        music2.rid = 2;
        ModMgr.getListMgr().addMusic(name, music2);
        TestTool.assertTrue(list.size() == 2);
        TestTool.assertTrue(!list.get(1).equals(music2));
        TestTool.assertTrue(list.get(1).isSameMusic(music2));

        Music music3 = new Music();
        music3.rid = 1;
        // music3 is a different object with rid 1, so it counts as a duplicate of music1 and the
        // size stays 2.
        ModMgr.getListMgr().addMusic(name, music3);
        TestTool.assertTrue(list.size() == 2); // 已经插入了
        TestTool.assertTrue(!list.get(0).equals(music3));
        TestTool.assertTrue(list.get(0).isSameMusic(music3));
        TestTool.assertTrue(list.indexOfItem(music3) == -1);
        TestTool.assertTrue(list.indexOfFirst(music3) == 0);

        Music music4 = new Music();
        music4.rid = 3;
        List<Music> musics = new ArrayList<Music>();
        musics.add(music4);
        musics.add(music1);
        musics.add(music2);
        // Inserting [rid 3, rid 1, rid 2] at 0 twice adds only rid 3, and only once, giving [3, 1,
        // 2] as the index checks below confirm.
        ModMgr.getListMgr().addMusicsAt(name, musics, 0); // 批量插入
        ModMgr.getListMgr().addMusicsAt(name, musics, 0); // 再次批量插入
        TestTool.assertTrue(list.size() == 3);
        TestTool.assertTrue(list.indexOfItem(music4) == -1);
        TestTool.assertTrue(list.indexOfFirst(music4) == 0);
        TestTool.assertTrue(list.indexOfFirst(music1) == 1);
        TestTool.assertTrue(list.indexOfFirst(music2) == 2);

        // Removing with the caller's objects is expected to change nothing; removing index 1
        // afterwards drops rid 1.
        ModMgr.getListMgr().removeMusics(name, musics);
        TestTool.assertTrue(list.size() == 3);
        ModMgr.getListMgr().removeMusicAt(name, 1);
        TestTool.assertTrue(list.size() == 2);

        // 删除某范围段
        ModMgr.getListMgr().clearList(name);
        TestTool.assertTrue(list.size() == 0);
        ModMgr.getListMgr().addMusicsAt(name, musics, 0);
        // From [3, 1, 2], the range 0..2 removes the two entries at positions 0 and 1, leaving rid
        // 2.
        ModMgr.getListMgr().deleteMusicRange(name, 0, 2);
        TestTool.assertTrue(list.size() == 1);
        TestTool.assertTrue(list.get(0).isSameMusic(music2));

        // 删除单个
        ModMgr.getListMgr().removeMusic(name, list.get(0));
        TestTool.assertTrue(list.size() == 0);

        // 按下标删除
        ModMgr.getListMgr().addMusicsAt(name, musics, 0);
        // From [3, 1, 2], indexes 2, 2 and 0 remove positions 2 and 0 once each, leaving rid 1;
        // the duplicate index must not remove a second item.
        Collection<Integer> indexes = new ArrayList<Integer>();
        indexes.add(2);
        indexes.add(2);
        indexes.add(0);
        ModMgr.getListMgr().deleteMusicsAt(name, indexes);
        TestTool.assertTrue(list.size() == 1);
        TestTool.assertTrue(list.get(0).isSameMusic(music1)); // 删除重复的。

        ModMgr.getListMgr().clearList(name);
        List<Music> bigList = new ArrayList<Music>();
        for (int i = 1; i <= 1000; i++) {
            Music music = new Music();
            music.rid = i;
            bigList.add(music);
        }
        // Rids 1..1000 are inserted first, then rids 1001..1200 are appended, then rids 1..200
        // again, which are all duplicates, so the size stays 1200.
        ModMgr.getListMgr().addMusicsAt(name, bigList, 0); // 批量
        TestTool.assertTrue(list.size() == 1000);

        for (int i = 1; i <= 200; i++) { // 添加到队列未尾
            Music music = new Music();
            music.rid = i + 1000;
            ModMgr.getListMgr().addMusic(name, music);
        }
        TestTool.assertTrue(list.size() == 1200);

        for (int i = 1; i <= 200; i++) { // 无效添加
            Music music = new Music();
            music.rid = i;
            ModMgr.getListMgr().addMusic(name, music);
        }
        TestTool.assertTrue(list.size() == 1200);

        // Each call removes whatever sits at index i at that moment, since earlier removals shift
        // later entries left; 200 removals bring 1200 down to 1000.
        for (int i = 1; i <= 200; i++) { // 单独删除
            ModMgr.getListMgr().removeMusicAt(name, i);
        }
        TestTool.assertTrue(list.size() == 1000);

        ModMgr.getListMgr().clearList(name);
        TestTool.assertTrue(list.size() == 0);
        // Deletes the list so that a later run can create it again.
        ModMgr.getListMgr().deleteList(name);
    }

    @Override
    public void IListObserver_initComplete() { // 初始化完成
        // The timer's callback has an empty body; it is started only after all three tests have
        // run.
        KwTimer mTestTimer = new KwTimer(new KwTimer.Listener() {

            @Override
            public void onTimer(KwTimer timer) {
            }
        });

        // The tests run synchronously inside the notification, in this order.
        checkModuleState();
        testUserListLookup();
        testSongOperations();
        mTestTimer.start(14 * 1000);
    }

    /**
     * The remaining callbacks satisfy IListObserver and do nothing.
     */
    @Override
    public void IListObserver_startLoad() { // 开始加载
    }

    @Override
    public void IListObserver_loadComplete() { // 加载完成
    }

    @Override
    public void IListObserver_insertList(String name) { // 添加列表 <列表名>
    }

    @Override
    public void IListObserver_deleteList(String name) { // 删除列表 <列表名>
    }

    @Override
    public void IListObserver_changeName(String oldName, String newName) { // 列表修改命切换 <旧列表名><新列表名>
    }

    @Override
    public void IListObserver_updateMusic(String listName,
                                          List changeInfos, List deleteInof) { // 修改歌曲信息、播放信息
    }

    @Override
    public void IListObserver_insertOverflow(String listName) { // 列表项目数超过上限

    }
}
