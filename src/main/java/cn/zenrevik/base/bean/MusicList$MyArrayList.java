package cn.zenrevik.base.bean;

import java.util.ArrayList;

/**
 * Item storage for a MusicList. owner is the list passed in at creation.
 */
public class MusicList$MyArrayList extends ArrayList {
    final MusicList owner;

    protected MusicList$MyArrayList(MusicList musicList) {
        owner = musicList;
    }

    // Exposes the protected ArrayList.removeRange to the owning list
    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }
}
