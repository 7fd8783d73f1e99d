/*
 * Orders two MusicListInner objects by the ordinal of their ListType and, when the types match, by
 * the difference of their ids cast to int.
 */
package cn.zenrevik.mod.list;

import java.util.Comparator;

class ListSet$ListComparable implements Comparator {
    public int compareLists(MusicListInner li, MusicListInner ri) {
        return li.getType().ordinal() != ri.getType().ordinal() ? li.getType().ordinal()
                - ri.getType().ordinal() : (int) (li.getId() - ri.getId());
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareLists((MusicListInner) o, (MusicListInner) o2);
    }
}
