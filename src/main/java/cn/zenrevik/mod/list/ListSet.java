/*
 * Holds the music lists in memory as an insertion-ordered ArrayList paired with a HashSet of their
 * names, which add and the remove methods keep in step so that no two lists share a name.
 * loadFromDatabase fills the set from the kwhd_list table under the DataBaseManager lock, choosing
 * rows by login state and user id. For each row it keeps, it pulls the songs from kwhd_music
 * through loadMusic before adding the list. addDefaultLists supplies a list for each default type
 * still missing. Lookups scan the ArrayList linearly and return the first match in insertion
 * order.
 */
package cn.zenrevik.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ListSet implements Iterable {
    private static String TAG;

    static {
        TAG = "ListSet";
    }

    /**
     * Lists in insertion order; every lookup scans this linearly.
     */
    private ArrayList lists;
    /**
     * Names of the lists held in lists; add refuses a name already here, and the remove methods
     * take names out along with their lists.
     */
    private HashSet names;

    public ListSet() {
        this.lists = new ArrayList();
        this.names = new HashSet();
    }

    /**
     * Returns a new ArrayList of names in list order, so callers can change it without touching
     * the set.
     */
    public Collection getNames() {
        Collection ret;
        ret = new ArrayList();
        Iterator iterator = this.lists.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                return ret;
            }

            MusicListInner li = (MusicListInner) iterator.next();
            ret.add(li.getName());
        }
    }

    /**
     * Matches are collected first and removed after the scan, because removing from lists while
     * its iterator is live would throw ConcurrentModificationException.
     */
    public void removeListsOfType(ListType type) {
        List dels = new ArrayList();
        Iterator ret = this.lists.iterator();

        while (true) {
            MusicListInner li;
            do {
                if (!ret.hasNext()) {
                    this.lists.removeAll(dels);
                    return;
                }

                li = (MusicListInner) ret.next();
            }
            while (li.getType() != type);

            dels.add(li);
            this.names.remove(li.getName());
        }
    }

    /**
     * Picks the login or logout default types and creates a list named by the type's default name
     * for each type not yet present; add still rejects it if another list already has that name.
     */
    public void addDefaultLists(boolean isLogin) {
        Iterator mi = null;
        if (isLogin) {
            mi = ListType.DEFAULT_LOGIN_TYPES.iterator();
        } else {
            mi = ListType.DEFAULT_LOGOUT_TYPES.iterator();
        }

        while (mi.hasNext()) {
            ListType li = (ListType) mi.next();
            if (getListByType(li) == null) {
                MusicListInner iLi = new MusicListInner(li, li.getDefaultName());
                iLi.setPicture(li.getTitle());
                iLi.setSyncFlag(li.getDefaultSyncFlag());
                this.add(iLi);
            }
        }
    }

    /**
     * Returns false only when the database is unavailable or the list query fails; a row that
     * throws is logged and skipped, and the method still returns true.
     */
    public boolean loadFromDatabase(long uid, boolean isLoggedIn) {
        boolean ret;
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        if (db != null && db.isOpen()) {
            // The lock is released on every path after this: directly when the query fails,
            // otherwise in the finally after the cursor is closed.
            DataBaseManager.getInstance().lock("ListSet.load");
            Cursor cur = null;

            try {
                cur = db.query("kwhd_list", null, null, null, null, null, "id");
            } catch (SQLException e) {
                LogMgr.e(TAG, "load: query " + e.getMessage());
                DataBaseManager.getInstance().unlock();
                return false;
            }

            while (cur != null && cur.moveToNext()) {
                try {
                    ListType type = null;
                    boolean rename = false;
                    String listName = cur.getString(cur.getColumnIndex("name"));

                    try {
                        // A type string that ListType does not know makes valueOf throw, and the
                        // row is skipped.
                        type = ListType.valueOf(cur.getString(cur.getColumnIndex("type")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        continue;
                    }

                    long listUid = cur.getLong(cur.getColumnIndex("uid"));
                    // && binds tighter than ||, so a common type loads only when logged in and a
                    // user type only when its uid matches; for example, logged out with uid 5, a
                    // user-type row with uid 5 loads while a common-type row does not.
                    boolean shouldLoad = isLoggedIn && ListType.COMMON_LIST_TYPES.contains(type)
                            || uid == listUid && ListType.USER_LIST_TYPES.contains(type);
                    if (shouldLoad) {
                        // Rows arrive ordered by id, so for a unique type the lowest-id row wins
                        // and later ones are logged and skipped.
                        if (ListType.UNIQUE_LIST_TYPES.contains(type)
                                && this.getListByType(type) != null) {
                            LogMgr.e(TAG, "load: " + "该列表类型已经有加载了的。不能加载多个。 " + type.getDefaultName());
                            continue;
                        }

                        MusicListInner mli = new MusicListInner(type,
                                listName);
                        // Only user-created lists are renamed on a clash; a list of another type
                        // whose name is already taken is refused by add.
                        if (type == ListType.LIST_USER_CREATE) { //本地自建列表重名时需要更名
                            Collection cNames = this.getNames();

                            String nName;
                            // Appends _load plus a random digit 0-9 until the name is free; for
                            // example, a taken Rock may become Rock_load4, and if that is taken
                            // too, Rock_load4_load1.
                            for (nName = listName; cNames.contains(nName); nName = nName + "_load"
                                    + (int) (Math.random() * 10.0D)) {
                            }

                            // A renamed list gets its new name as picture in place of the showname
                            // column, and is marked dirty below.
                            if (!nName.equals(listName)) {
                                mli.setName(nName);
                                mli.setPicture(nName); // 同步显示名；
                                rename = true;
                                LogMgr.e(TAG, "load name error.");
                            }
                        }

                        // loadMusic needs this id, since it refuses a storage id of 0.
                        mli.setStorageId(cur.getInt(cur
                                .getColumnIndex("id")));
                        // Columns feed setters in this pairing: showname to picture, picture to
                        // tag, listpath to source, cloudid to radioId, radioid to order.
                        if (!rename) {
                            mli.setPicture(StringUtils.getNotNullString(cur
                                    .getString(cur.getColumnIndex("showname"))));
                        }
                        mli.setTag(StringUtils.getNotNullString(cur
                                .getString(cur.getColumnIndex("picture"))));
                        mli.setSource(StringUtils.getNotNullString(cur
                                .getString(cur.getColumnIndex("listpath"))));
                        mli.setRadioId(cur.getInt(cur
                                .getColumnIndex("cloudid")));
                        mli.setVersion(cur.getInt(cur
                                .getColumnIndex("version")));
                        mli.setSyncFlag(cur.getInt(cur
                                .getColumnIndex("syncflag")));
                        mli.setOrder(cur.getInt(cur
                                .getColumnIndex("radioid")));
                        mli.listSource = StringUtils
                                .getNotNullString(cur.getString(cur
                                        .getColumnIndex("listsource")));
                        mli.createTime = new KwDate(StringUtils.getNotNullString(cur.getString(cur
                                .getColumnIndex("createtime"))));
                        // Songs are loaded before add, so a list that add refuses for a duplicate
                        // name is discarded together with its songs.
                        this.loadMusic(db, mli);
                        // Only lists renamed during load start out dirty.
                        mli.setDirty(rename);
                        this.add(mli);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMgr.e(TAG, "load:" + e.getMessage());
                }
            }

            try {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            } finally {
                DataBaseManager.getInstance().unlock();
            }

            ret = true;
        } else {
            LogMgr.e(TAG, "load:db open error");
            ret = false;
        }

        return ret;
    }

    /**
     * Runs inside the caller's lock. Returns false only for a null list or a storage id of 0, and
     * returns true even if the song query failed, in which case the list keeps whatever songs were
     * appended before the error.
     */
    boolean loadMusic(SQLiteDatabase db, MusicListInner inner) {
        if (inner != null && inner.getStorageId() != 0L) {
            Cursor cur = null;

            try {
                cur = db.query("kwhd_music", null, "listid = ?", new String[]{Long
                        .toString(inner.getStorageId())}, null, null, null);

                while (cur != null && cur.moveToNext()) {
                    Music music = new Music();
                    // Rows for which loadFromCursor returns false are skipped.
                    if (music.loadFromCursor(cur)) {
                        inner.appendMusic(music);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                LogMgr.e(TAG, "loadMusic:" + e.getMessage());
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }

            return true;
        } else {
            LogMgr.e(TAG, "loadMusic: check error");
            return false;
        }
    }

    public boolean containsName(String name) {
        return this.names.contains(name);
    }

    /**
     * Touches only the name set, not the list object's own name; returns whether old was present,
     * and nname is added either way.
     */
    public boolean renameName(String old, String nname) {
        boolean ret = this.names.remove(old);
        this.names.add(nname);
        return ret;
    }

    /**
     * Returns true only when list is non-null, has a non-empty name and that name is not already
     * held; on success both structures gain it.
     */
    public boolean add(MusicListInner list) {
        boolean ret = false;
        if (list != null && !TextUtils.isEmpty(list.getName())) {
            if (this.containsName(list.getName())) {
                LogMgr.e(TAG, "add: 重名");
            } else {
                this.lists.add(list);
                this.names.add(list.getName());
                ret = true;
            }
        } else {
            LogMgr.e(TAG, "add:check error");
        }

        return ret;
    }

    /**
     * Returns the first list of the type in insertion order, or null.
     */
    public MusicListInner getListByType(ListType type) {
        Iterator mi = this.lists.iterator();

        MusicListInner li;
        do {
            if (!mi.hasNext()) {
                return null;
            }

            li = (MusicListInner) mi.next();
        }
        while (li.getType() != type);

        return li;
    }

    /**
     * Removes every list with this name from both structures, collecting matches first for the
     * same iterator reason as removeListsOfType.
     */
    public void removeByName(String name) {
        if (name == null) {
            LogMgr.e(TAG, "remove:name null");
        } else {
            ArrayList dels = new ArrayList();
            Iterator iterator = this.lists.iterator();

            while (true) {
                MusicListInner li;
                do {
                    if (!iterator.hasNext()) {
                        this.lists.removeAll(dels);
                        return;
                    }

                    li = (MusicListInner) iterator.next();
                }
                while (!li.getName().equals(name));

                dels.add(li);
                this.names.remove(li.getName());
            }
        }
    }

    /**
     * A null name is logged and yields null; otherwise returns the first exact match, or null.
     */
    public MusicListInner getListByName(String name) {
        if (name != null) {
            Iterator iterator = this.lists.iterator();

            MusicListInner li;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                li = (MusicListInner) iterator.next();
            }
            while (!li.getName().equals(name));

            return li;
        } else {
            LogMgr.e(TAG, "getList:name null");
            return null;
        }
    }

    /**
     * Returns a new ArrayList holding the lists of the type in insertion order; it is empty when
     * none match.
     */
    public Collection getListsByType(ListType type) {
        ArrayList ret = new ArrayList();
        Iterator iterator = this.lists.iterator();

        while (true) {
            MusicListInner li;
            do {
                if (!iterator.hasNext()) {
                    return ret;
                }

                li = (MusicListInner) iterator.next();
            }
            while (li.getType() != type);

            ret.add(li);
        }
    }

    public Collection getListsOfType(ListType type) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.lists.iterator();

        while (true) {
            MusicListInner li;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                li = (MusicListInner) iterator.next();
            }
            while (li.getType() != type);

            result.add(li);
        }
    }

    /**
     * Returns the names of lists of the given type, in insertion order.
     */
    public Collection getNamesByType(ListType type) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.lists.iterator();

        while (true) {
            MusicListInner li;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                li = (MusicListInner) iterator.next();
            }
            while (type != li.getType());

            result.add(li.getName());
        }
    }

    /**
     * Positional access; an out-of-range index makes ArrayList throw IndexOutOfBoundsException.
     */
    public MusicListInner get(int index) {
        return (MusicListInner)lists.get(index);
    }

    /**
     * Iterates the backing list directly, so a remove through this iterator would not update
     * names.
     */
    @Override
    public Iterator iterator() {
        return this.lists.iterator();
    }

    public int size() {
        return this.lists.size();
    }
}
