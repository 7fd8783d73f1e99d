/*
 * Abstract base for an ordered list of Music items plus a name, title, tag, source, order and a
 * fixed list type. Items sit in a MyArrayList that records its owning list; this class only reads
 * them and leaves insertion to subclasses. Each lookup returns the first index or -1, and each
 * uses its own test: matches, equalsMusic, the rid field, or plain equals. copy and clone give a
 * new list that holds each element's copy().
 */
package cn.zenrevik.base.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MusicList<T extends Music> implements Cloneable, Iterable<T> {
    protected final ListType type;
    protected String name;
    protected String source;
    protected String tag;
    protected String title;
    protected int order;
    protected MusicList$MyArrayList items = new MusicList$MyArrayList(this);

    public abstract void attachMusic(Music music);

    public abstract void setOrder(int i);

    public abstract void setSource(String str);

    /**
     * title starts as the same string, so toString reports the name until title is changed.
     */
    public MusicList(ListType type, String name) {
        this(type);
        this.name = name;
        this.title = this.name;
    }

    public MusicList(ListType type) {
        this.type = type;
    }

    public int indexOfMusic(Music music, int fromPos) {
        // A fromPos equal to size() passes this check and the loop finds nothing; with size 3,
        // fromPos 3 gives -1 from the loop, while fromPos 4 gives -1 from this check.
        if (music == null || fromPos < 0 || fromPos > this.items.size()) {
            return -1;
        }
        for (int i = fromPos; i < this.items.size(); i++) {
            if (((Music) this.items.get(i)).matches(music)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfMusicEqual(Music music, int fromPos) {
        if (music == null || fromPos < 0 || fromPos > this.items.size()) {
            return -1;
        }
        for (int i = fromPos; i < this.items.size(); i++) {
            if (((Music) this.items.get(i)).equalsMusic(music)) {
                return i;
            }
        }
        return -1;
    }

    public ListType getType() {
        return this.type;
    }

    public int indexOfId(long id) {
        return indexOfIdFrom(id, 0);
    }

    /**
     * Compares only the rid field and returns the first hit at or after pos.
     */
    public int indexOfIdFrom(long id, int pos) {
        // There is no range check here: a pos past the end gives -1, but a negative pos makes
        // items.get throw IndexOutOfBoundsException.
        for (int i = pos; i < this.items.size(); i++) {
            if (((Music) this.items.get(i)).rid == id) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFirst(Music music) {
        return indexOfMusic(music, 0);
    }

    public int indexOfFirstEqual(Music music) {
        return indexOfMusicEqual(music, 0);
    }

    public void setTag(String tag) {
        // With a non-null tag, a null argument is compared as "": a tag of "" survives
        // setTag(null), while a tag of "a" becomes null.
        if (this.tag == null) {
            this.tag = tag;
        } else if (!this.tag.equals(tag == null ? "" : tag)) {
            this.tag = tag;
        }
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public MusicList copy() {
        try {
            MusicList list = (MusicList) super.clone();
            // super.clone copied the items reference too, so a fresh list owned by the clone
            // replaces it; adding to or removing from one list then leaves the other unchanged.
            list.items = new MusicList$MyArrayList(list);
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                list.items.add(((Music) it.next()).copy());
            }
            return list;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object clone() {
        return copy();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public Music get(int position) {
        return (Music) this.items.get(position);
    }

    public int getOrder() {
        return this.order;
    }

    public String getSource() {
        return this.source;
    }

    public int size() {
        return this.items.size();
    }

    public Iterator<T> iterator() {
        return this.items.iterator();
    }

    public List toList() {
        return new ArrayList(this.items.subList(0, this.items.size()));
    }

    public List copySubList(int start, int end) {
        // The bounds follow List.subList, 0 <= start <= end <= size(); anything else throws
        // IndexOutOfBoundsException.
        return new ArrayList(this.items.subList(start, end));
    }

    public int indexOfItem(Music music) {
        // Relies on Music.equals through ArrayList.indexOf.
        return this.items.indexOf(music);
    }

    public String toString() {
        // Can return null, unlike getTitle.
        return this.title;
    }

    public String getTitle() {
        return this.title == null ? "" : this.title;
    }
}
