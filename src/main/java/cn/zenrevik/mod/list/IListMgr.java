/*
 * Contract of the list module, which keys every list by a name string. The download and local
 * lists use fixed names such as local.all, and user lists use the names users give them. Songs are
 * added, removed, moved and counted by list name together with songs, indexes or comparators.
 * checkListName reports why a candidate name would be refused.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface IListMgr extends IModuleBase {
    /**
     * 检测列表名的结果
     */
    public enum NameErrorType {
        OK, EMPTY, TOO_LONG, ILLEGAL_CHAR, EXISTS_NAME, OTHER_ERROR_NAME
    }

    public MusicList getListByType(ListType type);

    public MusicList createList(ListType type, String name);

    /**
     * CloudTest treats a null result as meaning no list has that name.
     */
    public MusicList getListByName(String listName);

    public MusicList findListByName(ListType type, String listName);

    public boolean containsList(String listName);

    public List getAllLists();

     public Collection getLists(ListType type);

    public List getAllListNames();

    public Collection getListNames(ListType type);

    public boolean removeMusic(String listName, Music music);

    public boolean removeMusics(String listName, List musics);

    /**
     * index is a zero-based position, which CloudTest's DeleteMusic case relies on.
     */
    public boolean removeMusicAt(String listName, int index);

    /**
     * Callers here pass a list name. CloudTest expects a synced user list to remain afterwards
     * under its name plus "_fordelete".
     */
    public boolean deleteList(String id);

    public boolean renameList(String oldListName, String newListName);

    public boolean copyList(String src, String dst);

    public boolean sortList(String listName, Comparator comparator);

    public int addMusic(String listName, Music music);

    public int addMusicAt(String listName, Music music, int index);

    public int addMusics(String listName, List musics);

    public int addMusicsAt(String listName, List musics, int index);

    /**
     * ListHelp logs the returned count as the number of songs deleted from that list.
     */
    public int countMusics(String listName, List musics);

    public int indexOfMusic(String listName, Music music);

    public int lastIndexOfMusic(String listName, Music music);

    public boolean replaceMusics(String listName, Collection musics);

    public boolean moveMusic(String listName, int fromIndex, int toIndex);

    public NameErrorType checkListName(String name);

    public boolean isInitialized();

    public boolean isLocked(String listName);

    /**
     * While this is false, ListHelp leaves the download and local lists untouched and returns
     * false.
     */
    public boolean isReady();

    public String getListKey(String listName);

    public boolean clearList(String listName);

    /** Removes count songs from start on. */
    public boolean deleteMusicRange(String listName, int start, int count);

    /** Indexes are positions before any removal; repeated or bad ones are skipped. */
    public boolean deleteMusicsAt(String listName, Collection indexes);

    public boolean setListTitle(String listName, String title);

    /** name itself when free, otherwise name(1), name(2)... */
    public String getUniqueListName(String name);

    /** True while the lists are being reloaded for another user. */
    public boolean isLoading();
}
