/*
 * Keeps every music list in one name-keyed ListSet and is reached as a single shared instance.
 * Each edit looks its list up by name, changes it, then calls changed or modified: the list is
 * marked for the cloud, saved, and, through changed, UPDATE_MUSIC is sent. Saves use the uid and
 * userName read by readUser, so reload saves under the old user before load reads the new one.
 * init2 must run first, since it creates recentMgr and loads the lists; destroy relies on
 * recentMgr existing.
 */
package cn.zenrevik.mod.list;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The list module. Lists are kept by name in a ListSet and stored through MusicListInner; the
 * shared lists are loaded once, the user's own lists again on each login and logout. Each change
 * is marked for the cloud, saved, and told on OBSERVER_LIST. The lists hold their own copies of
 * the songs, one per song.
 */
public class ListMgrImpl implements IListMgr {
    static final String TAG = "ListMgrImpl";
    /** "列表名不能超过20个汉字" */
    static final int MAX_NAME_LENGTH = 20;
    /**
     * Nine characters (the backslash and quote are Java escapes) that checkListName rejects and
     * formatListName strips.
     */
    static final String ILLEGAL_CHARS = "\\/:*?\"<>|";
    /** Songs a play list may hold; local and download lists have no limit. */
    static final int MAX_MUSIC_COUNT = 3000;
    /**
     * Event codes for notify; any code its switch does not name, INSERT_OVERFLOW included, falls
     * to insertOverflow.
     */
    private static final int INIT_COMPLETE = 0, START_LOAD = 1, LOAD_COMPLETE = 2, INSERT_LIST = 3,
            DELETE_LIST = 4, CHANGE_NAME = 5, UPDATE_MUSIC = 6, INSERT_OVERFLOW = 7;
    private static ListMgrImpl instance;

    /**
     * Lists are found by name here, so every name is unique across all types.
     */
    private ListSet listSet = new ListSet();
    private boolean initialized;
    /**
     * True only while reload runs; isReady is false meanwhile.
     */
    private boolean loading;
    /**
     * Keeps at most one delayed save retry scheduled at a time.
     */
    private boolean savePending;
    /**
     * 0 when nobody is logged in; load then passes false to loadFromDatabase and addDefaultLists.
     */
    private int uid;
    private String userName = "";
    private RecentPlayListMgr recentMgr;
    /**
     * Only a successful login or logout reloads; a failed one leaves the lists as they are.
     */
    private final UserInfoMgrObserver userObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean ok, String msg, String code) {
            if (ok) {
                reload();
            }
        }

        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean ok, String msg, int type) {
            if (ok) {
                reload();
            }
        }
    };

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized ListMgrImpl getInstance() {
        if (instance == null) {
            instance = new ListMgrImpl();
        }
        return instance;
    }

    public static IListMgr g() {
        return getInstance();
    }

    /** Escapes the characters the cloud request uses between its fields. */
    public static String encodeName(String name) {
        // "%" is replaced first so the escapes added for ";" and "=" are not escaped again: "a;b%"
        // becomes "a;b%25", then "a%3Bb%25".
        return name.replace("%", "%25").replace(";", "%3B").replace("=", "%3D");
    }

    /** A server's list name made valid here: without the illegal characters, cut to length. */
    public static String formatListName(String name) {
        StringBuilder b = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            if (ILLEGAL_CHARS.indexOf(c) == -1) {
                b.append(c);
            }
        }
        // The cut comes after the removal: " a/b " trims to "a/b" and gives "ab", and a
        // 25-character name with 3 illegal characters keeps 22, then is cut to 20.
        return b.length() > MAX_NAME_LENGTH ? b.substring(0, MAX_NAME_LENGTH) : b.toString();
    }

    @Override
    public void init2() {
        recentMgr = new RecentPlayListMgr();
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userObserver);
        // Loading comes before initialized is set, so isInitialized and isReady stay false until
        // the lists are in memory.
        load();
        initialized = true;
        // posted, so the modules made right after this one hear them too
        notify(INIT_COMPLETE, null, null, true);
        notify(LOAD_COMPLETE, null, null, true);
    }

    @Override
    public void destroy() {
        // Unregistering first means no login or logout reload can start during shutdown; the final
        // save only starts async saves.
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userObserver);
        recentMgr.destroy();
        save();
    }

    private void readUser() {
        uid = ModMgr.getUserInfoMgr().getUid();
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        // a user's lists are stored with a user name; an empty one stores them for nobody
        userName = uid == 0 ? "" : TextUtils.isEmpty(user.getAccount()) ? String.valueOf(uid) : user.getAccount();
    }

    /** Keeps the device's shared lists and loads the lists of the user now logged in. */
    private void load() {
        readUser();
        for (ListType type : ListType.values()) {
            if (!ListType.SHARED_TYPES.contains(type)) {
                // Drops the previous user's lists from memory; reload has already started saving
                // them, so their changes are kept.
                listSet.removeListsOfType(type);
            }
        }
        listSet.loadFromDatabase(uid, uid != 0);
        listSet.addDefaultLists(uid != 0);
        // Stores the default lists that addDefaultLists may just have added.
        save();
    }

    void reload() {
        loading = true;
        notify(START_LOAD, null, null, false);
        // Saves still run with the old uid and userName, because load's readUser replaces them
        // right after.
        save();
        load();
        loading = false;
        notify(LOAD_COMPLETE, null, null, false);
    }

    private void notify(final int event, final String name, final String other, boolean post) {
        MessageManager.Caller<IListObserver> caller = new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                switch (event) {
                    case INIT_COMPLETE: ob.IListObserver_initComplete(); break;
                    case START_LOAD: ob.IListObserver_startLoad(); break;
                    case LOAD_COMPLETE: ob.IListObserver_loadComplete(); break;
                    case INSERT_LIST: ob.IListObserver_insertList(name); break;
                    case DELETE_LIST: ob.IListObserver_deleteList(name); break;
                    case CHANGE_NAME: ob.IListObserver_changeName(name, other); break;
                    // Observers get two empty song lists, so they learn only which list changed,
                    // not which songs.
                    case UPDATE_MUSIC: ob.IListObserver_updateMusic(name, new ArrayList<Music>(), new ArrayList<Music>()); break;
                    default: ob.IListObserver_insertOverflow(name);
                }
            }
        };
        if (post) {
            MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_LIST, caller);
        } else {
            MessageManager.getInstance().send(MessageID.OBSERVER_LIST, caller);
        }
    }

    /**
     * Starts a save of each changed list; a list still saving is tried again a little later.
     */
    void save() {
        boolean again = false;
        for (Object list : listSet) {
            // saveAsync returns false when the list could not start a save; the |= lets every list
            // still be tried after one fails.
            again |= !((MusicListInner) list).saveAsync(uid, userName);
        }
        if (again && !savePending) {
            savePending = true;
            MessageManager.getInstance().runDelayed(500, new MessageManager.Runner() {
                @Override
                public void call() {
                    // Cleared before save, so a retry that still finds a busy list schedules
                    // another one 500 ms later, and so on until all have saved.
                    savePending = false;
                    save();
                }
            });
        }
    }

    private void modified(MusicListInner list) {
        // The cloud mark comes before the save, so the marked state is what gets stored.
        CloudMgrImpl.getInstance().markModified(list);
        save();
    }

    private void changed(MusicListInner list) {
        modified(list);
        notify(UPDATE_MUSIC, list.getName(), null, false);
    }

    /** Drops the stored rows of a list taken out of the set, once its running save has ended. */
    private void deleteStored(final MusicListInner list) {
        // Polls every 200 ms until the running save has ended before deleting the list's rows.
        if (list.saving) {
            MessageManager.getInstance().runDelayed(200, new MessageManager.Runner() {
                @Override
                public void call() {
                    deleteStored(list);
                }
            });
            return;
        }
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        // A storage id of 0 means the list was never stored, so there are no rows to delete.
        if (list.getStorageId() == 0 || db == null || !db.isOpen()) {
            return;
        }
        String[] id = {Long.toString(list.getStorageId())};
        DataBaseManager.getInstance().lock("ListMgrImpl.delete");
        try {
            // Song rows go before the list row, both under the database lock; the finally releases
            // the lock even if a delete throws.
            db.delete("kwhd_music", "listid = ?", id);
            db.delete("kwhd_list", "id = ?", id);
        } finally {
            DataBaseManager.getInstance().unlock();
        }
    }

    private static boolean isValid(Music m) {
        // A song needs a positive rid or a non-empty file path; null is rejected.
        return m != null && (m.rid > 0 || !TextUtils.isEmpty(m.filePath));
    }

    @Override
    public MusicList getListByType(ListType type) {
        return listSet.getListByType(type);
    }

    @Override
    public MusicList createList(ListType type, String name) {
        // Only user-created lists go through checkListName, so other types skip the length and
        // character checks, while every type must still have a new, non-empty name.
        if (type == ListType.LIST_ERROR_TYPE || TextUtils.isEmpty(name) || listSet.containsName(name)
                || ListType.UNIQUE_LIST_TYPES.contains(type) && listSet.getListByType(type) != null
                || type == ListType.LIST_USER_CREATE && checkListName(name) != NameErrorType.OK) {
            return null;
        }
        MusicListInner list = new MusicListInner(type, name);
        return addList(list) ? list : null;
    }

    public boolean addList(MusicListInner list) {
        // listSet.add returning false leaves nothing marked, saved or told.
        if (!listSet.add(list)) {
            return false;
        }
        modified(list);
        notify(INSERT_LIST, list.getName(), null, false);
        return true;
    }

    @Override
    public MusicList getListByName(String listName) {
        return listSet.getListByName(listName);
    }

    @Override
    public MusicList findListByName(ListType type, String listName) {
        MusicList list = listSet.getListByName(listName);
        // A list with that name but another type gives null.
        return list != null && list.getType() == type ? list : null;
    }

    @Override
    public boolean containsList(String listName) {
        return listSet.containsName(listName);
    }

    /**
     * The lists the user sees, by type and age; the artist and folder lists, unfinished downloads
     * and the lists waiting for the cloud to delete them are left out. A new list each call.
     */
    @Override
    public List getAllLists() {
        ArrayList lists = new ArrayList();
        for (Object o : listSet) {
            ListType type = ((MusicList) o).getType();
            // Besides the kinds named in the javadoc, lists of LIST_ERROR_TYPE are left out too.
            if (type != ListType.LIST_LOCAL_ARTIST && type != ListType.LIST_LOCAL_PATH && type != ListType.LIST_DOWNLOAD_UNFINISHED
                    && type != ListType.LIST_DELETE_CACHE1 && type != ListType.LIST_DELETE_CACHE2 && type != ListType.LIST_ERROR_TYPE) {
                lists.add(o);
            }
        }
        Collections.sort(lists, new ListSet$ListComparable());
        return lists;
    }

    @Override
    public Collection getLists(ListType type) {
        return listSet.getListsByType(type);
    }

    public Iterator getListIterator() {
        return listSet.iterator();
    }

    /** The names of the lists songs can be added to: default, favourites and the user's own. */
    @Override
    public List getAllListNames() {
        ArrayList names = new ArrayList();
        for (Object o : getAllLists()) {
            ListType type = ((MusicList) o).getType();
            // Filters getAllLists, so the names come in its sorted order.
            if (type == ListType.LIST_DEFAULT || type == ListType.LIST_MY_FAVORITE || type == ListType.LIST_USER_CREATE) {
                names.add(((MusicList) o).getName());
            }
        }
        return names;
    }

    @Override
    public Collection getListNames(ListType type) {
        return listSet.getNamesByType(type);
    }

    /** Removes the first entry of the same song. */
    @Override
    public boolean removeMusic(String listName, Music music) {
        MusicListInner list = listSet.getListByName(listName);
        // Matches by song, not by object, then removes through removeMusicAt, which looks the list
        // up again by name.
        int i = list == null || music == null ? -1 : list.indexOfFirst(music);
        return i != -1 && removeMusicAt(listName, i);
    }

    /** Removes the entries that are these very objects. */
    @Override
    public boolean removeMusics(String listName, List musics) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null || !list.removeAllMusic(musics)) {
            return false;
        }
        changed(list);
        return true;
    }

    @Override
    public boolean removeMusicAt(String listName, int index) {
        MusicListInner list = listSet.getListByName(listName);
        // A null from removeAt counts as failure: nothing is saved or told.
        if (list == null || list.removeAt(index) == null) {
            return false;
        }
        changed(list);
        return true;
    }

    @Override
    public boolean deleteMusicRange(String listName, int start, int count) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null || !list.removeRange(start, count)) {
            return false;
        }
        changed(list);
        return true;
    }

    @Override
    public boolean deleteMusicsAt(String listName, Collection indexes) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null || !list.removeAtIndices(indexes)) {
            return false;
        }
        changed(list);
        return true;
    }

    @Override
    public boolean clearList(String listName) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null) {
            return false;
        }
        // The list is saved and UPDATE_MUSIC sent even when it was already empty.
        list.clearAll();
        changed(list);
        return true;
    }

    /**
     * A user list the cloud knows stays as "name_fordelete" until the server has deleted it too:
     * LIST_DELETE_CACHE2 while a sync is under way, else LIST_DELETE_CACHE1.
     */
    @Override
    public boolean deleteList(String id) {
        MusicListInner list = listSet.getListByName(id);
        if (list == null) {
            return false;
        }
        // Taken out of the set first, which frees the name before the mark is added under a new
        // one.
        listSet.removeByName(id);
        deleteStored(list);
        // Only user lists with a non-zero radio id get a mark; it carries no songs, just that id
        // and version, and "Rock" becomes "Rock_fordelete".
        if (list.getType() == ListType.LIST_USER_CREATE && list.getRadioId() != 0) {
            MusicListInner mark = new MusicListInner(CloudMgrImpl.getInstance().getCloudStatus() == ICloudMgr.CloudStatus.CLOUD_IDLE
                    ? ListType.LIST_DELETE_CACHE1 : ListType.LIST_DELETE_CACHE2, id + "_fordelete");
            mark.setRadioId(list.getRadioId());
            mark.setVersion(list.getVersion());
            listSet.add(mark);
            save();
        }
        notify(DELETE_LIST, id, null, false);
        return true;
    }

    public void deleteLists(ListType type) {
        // Rows are deleted and lists dropped without any cloud mark or DELETE_LIST notification.
        for (Object list : listSet.getListsOfType(type)) {
            deleteStored((MusicListInner) list);
        }
        listSet.removeListsOfType(type);
    }

    /** The shown name follows the new name. */
    @Override
    public boolean renameList(String oldListName, String newListName) {
        MusicListInner list = listSet.getListByName(oldListName);
        // Only empty or taken names are refused; length and illegal characters are not checked
        // here.
        if (list == null || TextUtils.isEmpty(newListName) || listSet.containsName(newListName)) {
            return false;
        }
        listSet.renameName(oldListName, newListName);
        list.setName(newListName);
        list.setPicture(newListName);
        modified(list);
        notify(CHANGE_NAME, oldListName, newListName, false);
        return true;
    }

    /** A new user list dst with src's songs. */
    @Override
    public boolean copyList(String src, String dst) {
        MusicListInner list = listSet.getListByName(src);
        // Short-circuits: no new list means no songs are copied, and an empty source needs no
        // addMusics call.
        return list != null && createList(ListType.LIST_USER_CREATE, dst) != null
                && (list.isEmpty() || addMusics(dst, list.toList()) >= 0);
    }

    @Override
    public boolean sortList(String listName, Comparator comparator) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null) {
            return false;
        }
        // Sorts in place; the new order is then stored and told like any other edit.
        list.sortMusic(comparator);
        changed(list);
        return true;
    }

    @Override
    public int addMusic(String listName, Music music) {
        MusicListInner list = listSet.getListByName(listName);
        // Appends by passing the current size as the index.
        return list == null ? -1 : addMusicAt(listName, music, list.size());
    }

    /**
     * A song already there is not added again, its index is returned; given the list's own entry,
     * that entry is stored again.
     */
    @Override
    public int addMusicAt(String listName, Music music, int index) {
        MusicListInner list = listSet.getListByName(listName);
        // -1 when the list is missing or the song fails isValid; otherwise the first position of
        // the same song, or -1 if it is absent.
        int i = list == null || !isValid(music) ? -1 : list.indexOfFirst(music);
        if (list == null || i != -1) {
            // Only when the given object is the list's own entry is it attached and stored again;
            // no UPDATE_MUSIC is sent for that case.
            if (i != -1 && list.get(i) == music) {
                list.attachMusic(music);
                modified(list);
            }
            return i;
        }
        ArrayList musics = new ArrayList();
        musics.add(music);
        return addMusicsAt(listName, musics, index);
    }

    @Override
    public int addMusics(String listName, List musics) {
        MusicListInner list = listSet.getListByName(listName);
        return list == null ? -1 : addMusicsAt(listName, musics, list.size());
    }

    /**
     * Inserts copies of the songs not yet in the list at index. Returns the index of the first
     * given song, -1 when the list or that song is missing, -2 (and insertOverflow) when the
     * songs would not fit.
     */
    @Override
    public int addMusicsAt(String listName, List musics, int index) {
        MusicListInner list = listSet.getListByName(listName);
        // Index may equal size, which appends; anything outside 0..size fails.
        if (list == null || musics == null || musics.isEmpty() || index < 0 || index > list.size()) {
            return -1;
        }
        ArrayList add = new ArrayList();
        HashSet keys = new HashSet();
        for (Object o : musics) {
            Music m = (Music) o;
            // keys drops songs repeated inside the batch by music key; songs already in the list
            // are skipped, and the rest are copied so the list owns its entries.
            if (isValid(m) && list.indexOfFirst(m) == -1 && keys.add(m.getMusicKey())) {
                add.add(m.copy());
            }
        }
        boolean unlimited = ListHelp.isLocalOrDownloadType(list.getType()) || list.getType() == ListType.LIST_DOWNLOAD_UNFINISHED;
        // Only new songs count: a list of 2990 given 15 songs, 5 already there, adds 10 and
        // reaches 3000; 11 new would give -2 and add nothing.
        if (!unlimited && list.size() + add.size() > MAX_MUSIC_COUNT) {
            notify(INSERT_OVERFLOW, listName, null, false);
            return -2;
        }
        if (!add.isEmpty()) {
            if (index == list.size()) {
                list.addAllMusic(add);
            } else {
                list.addAllAt(index, add);
            }
            changed(list);
        }
        Music first = (Music) musics.get(0);
        // If the first song was already present, its old position is returned; if it is invalid,
        // -1 comes back even though others were added.
        return isValid(first) ? list.indexOfFirst(first) : -1;
    }

    /**
     * Takes the songs out of the list, matched as the same song, and returns how many went.
     */
    @Override
    public int countMusics(String listName, List musics) {
        MusicListInner list = listSet.getListByName(listName);
        int count = 0;
        // Each given song removes at most one entry, its first match; a second equal song removes
        // a later copy, or nothing once none is left.
        for (int i = 0; list != null && musics != null && i < musics.size(); i++) {
            int index = musics.get(i) == null ? -1 : list.indexOfFirst((Music) musics.get(i));
            if (index != -1 && list.removeAt(index) != null) {
                count++;
            }
        }
        if (count > 0) {
            // One save and one UPDATE_MUSIC cover all removals.
            changed(list);
        }
        return count;
    }

    @Override
    public int indexOfMusic(String listName, Music music) {
        MusicListInner list = listSet.getListByName(listName);
        return list == null || music == null ? -1 : list.indexOfFirst(music);
    }

    @Override
    public int lastIndexOfMusic(String listName, Music music) {
        MusicListInner list = listSet.getListByName(listName);
        // Starting at -1 skips the loop when the list or song is null; the scan runs from the end
        // back using matches.
        for (int i = list == null || music == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (list.get(i).matches(music)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean replaceMusics(String listName, Collection musics) {
        // clearList sends UPDATE_MUSIC, then addMusics sends another; null or empty songs leave an
        // empty list and give true.
        return clearList(listName) && (musics == null || musics.isEmpty() || addMusics(listName, new ArrayList(musics)) >= 0);
    }

    /** Moves one song from fromIndex to toIndex. */
    @Override
    public boolean moveMusic(String listName, int fromIndex, int toIndex) {
        MusicListInner list = listSet.getListByName(listName);
        // Both indexes are checked against the size before removal.
        if (list == null || fromIndex < 0 || toIndex < 0 || fromIndex >= list.size() || toIndex >= list.size()) {
            return false;
        }
        // After removal the list is one shorter, so toIndex is at most its new size: [A,B,C]
        // moving 0 to 2 gives [B,C] then [B,C,A].
        list.addAllAt(toIndex, Collections.singletonList(list.removeAt(fromIndex)));
        changed(list);
        return true;
    }

    @Override
    public boolean setListTitle(String listName, String title) {
        MusicListInner list = listSet.getListByName(listName);
        if (list == null) {
            return false;
        }
        list.setPicture(title);
        // Saved only: no cloud mark and no notification.
        save();
        return true;
    }

    @Override
    public NameErrorType checkListName(String name) {
        // A name of only spaces is empty, but the length limit is tested on the untrimmed name, so
        // trailing spaces count.
        if (name == null || name.trim().length() == 0) {
            return NameErrorType.EMPTY;
        } else if (name.length() > MAX_NAME_LENGTH) {
            return NameErrorType.TOO_LONG;
        }
        for (int i = 0; i < ILLEGAL_CHARS.length(); i++) {
            if (name.indexOf(ILLEGAL_CHARS.charAt(i)) != -1) {
                return NameErrorType.ILLEGAL_CHAR;
            }
        }
        // Checks run in order; the first failing one gives the result.
        return listSet.containsName(name) ? NameErrorType.EXISTS_NAME : NameErrorType.OK;
    }

    @Override
    public String getUniqueListName(String name) {
        String unique = name;
        for (int i = 1; listSet.containsName(unique); i++) {
            // "Mix" taken, "Mix(1)" taken gives "Mix(2)"; the result is not cut to
            // MAX_NAME_LENGTH.
            unique = name + "(" + i + ")";
        }
        return unique;
    }

    /** Debug check: each list of the type is known by its name. */
    public void checkLists(ListType type) {
        for (Object list : listSet.getListsByType(type)) {
            // A list of the type whose name no longer finds it is only logged, not repaired.
            if (!listSet.containsName(((MusicList) list).getName())) {
                LogMgr.e(TAG, "checkLists: " + ((MusicList) list).getName());
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /** Only while a save of the list runs. */
    @Override
    public boolean isLocked(String listName) {
        MusicListInner list = listSet.getListByName(listName);
        // False for an unknown name.
        return list != null && list.saving;
    }

    @Override
    public boolean isReady() {
        // False before init2 has loaded the lists and while reload runs.
        return initialized && !loading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /** Lists are kept under their names. */
    @Override
    public String getListKey(String listName) {
        // Null for a name with no list.
        return listSet.containsName(listName) ? listName : null;
    }
}
