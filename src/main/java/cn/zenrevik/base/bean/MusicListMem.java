/*
 * In-memory MusicList that adds ways to insert, replace and remove items. Bad input to add, set or
 * removeAll is logged through LogMgr.e and answered with false, null or nothing rather than an
 * exception. setSource, setTitle and setTag share one replace rule, while setName refuses null.
 * copy, clone and duplicate all return a MusicListMem made by MusicList.copy.
 */
package cn.zenrevik.base.bean;

import cn.zenrevik.base.log.LogMgr;

import java.util.Collection;
import java.util.HashSet;

public class MusicListMem extends MusicList {
    private static String TAG = "MusicListMem";

    @Override // cn.zenrevik.base.bean.MusicList
    public void setSource(String newSource) {
        String compared;
        // Same rule as MusicList.setTag: a null source takes any value; otherwise null is compared
        // as "", so a source of "" survives setSource(null).
        if (this.source == null) {
            this.source = newSource;
            return;
        }
        String current = this.source;
        if (newSource == null) {
            compared = "";
        } else {
            compared = newSource;
        }
        if (!current.equals(compared)) {
            this.source = newSource;
        }
    }

    public void setTitle(String title) {
        String compared;
        // Follows the setSource rule.
        if (this.title == null) {
            this.title = title;
            return;
        }
        String current = this.title;
        if (title == null) {
            compared = "";
        } else {
            compared = title;
        }
        if (!current.equals(compared)) {
            this.title = title;
        }
    }

    @Override // cn.zenrevik.base.bean.MusicList
    public void setOrder(int order) {
        this.order = order;
    }

    @Override // cn.zenrevik.base.bean.MusicList
    public void attachMusic(Music m) {
    }

    public void setName(String name) {
        // A null name is logged and dropped, and the old name is kept; a new list's name stays
        // null until set, and getName shows that as "".
        if (name == null) {
            LogMgr.e(TAG, "setName:null");
        } else if (this.name == null) {
            this.name = name;
        } else if (!this.name.equals(name)) {
            this.name = name;
        }
    }

    @Override // cn.zenrevik.base.bean.MusicList
    public void setTag(String tag) {
        String compared;
        if (this.tag == null) {
            this.tag = tag;
            return;
        }
        String current = this.tag;
        if (tag == null) {
            compared = "";
        } else {
            compared = tag;
        }
        if (!current.equals(compared)) {
            this.tag = tag;
        }
    }

    public MusicListMem duplicate() {
        // super.copy runs MusicList.copy directly, and its Object.clone keeps the runtime class,
        // so the cast holds; calling copy() here would loop back through the override.
        return (MusicListMem) super.copy();
    }

    public MusicListMem(ListType listType) {
        super(listType);
    }

    @Override // cn.zenrevik.base.bean.MusicList
    public MusicListMem copy() {
        return duplicate();
    }

    @Override // cn.zenrevik.base.bean.MusicList
    public Object clone() {
        return duplicate();
    }

    public boolean removeAll(Collection<?> items) {
        boolean ok = true;
        int count = 0;
        // Only a null or empty argument returns false; otherwise the result is true even if
        // nothing matched.
        if (items == null || items.isEmpty()) {
            LogMgr.e(TAG, "remove:check error");
            ok = false;
        } else {
            HashSet<?> set = new HashSet<>(items);
            // Pass one nulls every hit in place, so indices stay fixed during the scan.
            for (int i = 0; i < this.items.size(); i++) {
                if (set.contains(this.items.get(i))) {
                    this.items.set(i, null);
                }
            }
            // Pass two shifts survivors forward in order, with count as the next free slot:
            // [A,B,C,D] minus {B,D} gives [A,null,C,null], then [A,C,C,null] with count 2. Nulls
            // already in the list are dropped too.
            for (int i = 0; i < this.items.size(); i++) {
                Music item = (Music) this.items.get(i);
                if (item != null) {
                    this.items.set(count, item);
                    count++;
                }
            }
            // Trims the stale tail, turning [A,C,C,null] into [A,C].
            this.items.removeRange(count, this.items.size());
        }
        return ok;
    }

    public boolean add(Music element) {
        if (element == null) {
            LogMgr.e(TAG, "add:null");
            return false;
        }
        this.items.add(element);
        return true;
    }

    public void add(int index, Music element) {
        // index == size() appends; on error nothing is inserted and the caller gets no signal.
        if (element == null || index < 0 || index > size()) {
            LogMgr.e(TAG, "add:check error");
        } else {
            this.items.add(index, element);
        }
    }

    public Music set(int index, Music element) {
        if (element == null || index < 0 || index >= this.items.size() || element == null) {
            LogMgr.e(TAG, "set:error");
            return null;
        }
        Music old = (Music) this.items.get(index);
        // Putting back the instance already at that index skips the write.
        if (old == element) {
            return old;
        }
        return (Music) this.items.set(index, element);
    }
}
