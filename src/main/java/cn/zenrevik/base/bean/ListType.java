package cn.zenrevik.base.bean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Kinds of music list, in the order the list screen shows them. Each kind has one name: the name
 * of its one list for the kinds that have one (e.g. "local.all", "我喜欢听"), and the tag the list
 * screens use for the kind.
 */
public enum ListType {
    LIST_LOCAL_ALL("local.all", "本地歌曲"),
    LIST_DOWNLOAD_FINISHED("download.finish", "我的下载"),
    LIST_DOWNLOAD_UNFINISHED("download.unfinish"),
    LIST_DOWNLOAD_MV("download.mv", "我的MV"),
    LIST_MY_FAVORITE("我喜欢听"),
    LIST_DEFAULT("默认列表"),
    LIST_PC_DEFAULT("电脑默认列表"),
    LIST_RECENTLY_PLAY("最近播放"),
    LIST_RADIO("我的电台"),
    LIST_USER_CREATE("user.create"),
    LIST_LOCAL_ARTIST("local.artist"),
    LIST_LOCAL_PATH("local.path"),
    LIST_DELETE_CACHE1("delete.cache1"),
    LIST_DELETE_CACHE2("delete.cache2"),
    LIST_ORDER("order"),
    LIST_ERROR_TYPE("error");

    /** Device lists, kept for every user: stored without a user and loaded whoever is logged in. */
    public static final ArrayList<ListType> SHARED_TYPES = new ArrayList<ListType>(Arrays.asList(
            LIST_LOCAL_ALL, LIST_LOCAL_ARTIST, LIST_LOCAL_PATH, LIST_DOWNLOAD_FINISHED,
            LIST_DOWNLOAD_UNFINISHED, LIST_DOWNLOAD_MV, LIST_RECENTLY_PLAY));
    public static final ArrayList<ListType> COMMON_LIST_TYPES = SHARED_TYPES;
    /** Kinds loaded for the user whose uid a stored list carries (uid 0 when logged out). */
    public static final ArrayList<ListType> USER_LIST_TYPES = new ArrayList<ListType>(Arrays.asList(
            LIST_LOCAL_ALL, LIST_DOWNLOAD_FINISHED, LIST_DOWNLOAD_UNFINISHED, LIST_DOWNLOAD_MV,
            LIST_RECENTLY_PLAY, LIST_MY_FAVORITE, LIST_DEFAULT, LIST_PC_DEFAULT, LIST_RADIO,
            LIST_USER_CREATE, LIST_DELETE_CACHE1, LIST_DELETE_CACHE2));
    /** Kinds that have exactly one list. */
    public static final ArrayList<ListType> UNIQUE_LIST_TYPES = new ArrayList<ListType>(Arrays.asList(
            LIST_LOCAL_ALL, LIST_LOCAL_ARTIST, LIST_LOCAL_PATH, LIST_DOWNLOAD_FINISHED,
            LIST_DOWNLOAD_UNFINISHED, LIST_DOWNLOAD_MV, LIST_RECENTLY_PLAY, LIST_MY_FAVORITE,
            LIST_DEFAULT, LIST_PC_DEFAULT, LIST_RADIO));
    public static final ArrayList<ListType> UNIQUE_TYPES = UNIQUE_LIST_TYPES;
    /** Lists made when missing, logged out and logged in; the PC list comes only from the cloud. */
    public static final ArrayList<ListType> DEFAULT_LOGOUT_TYPES = new ArrayList<ListType>(Arrays.asList(
            LIST_LOCAL_ALL, LIST_LOCAL_ARTIST, LIST_LOCAL_PATH, LIST_DOWNLOAD_FINISHED,
            LIST_DOWNLOAD_UNFINISHED, LIST_DOWNLOAD_MV, LIST_RECENTLY_PLAY, LIST_MY_FAVORITE,
            LIST_DEFAULT, LIST_RADIO));
    public static final ArrayList<ListType> DEFAULT_LOGIN_TYPES = DEFAULT_LOGOUT_TYPES;
    /** Lists of the local music screen. */
    public static final ArrayList<ListType> LIST_TYPES = new ArrayList<ListType>(Arrays.asList(
            LIST_LOCAL_ALL, LIST_LOCAL_ARTIST, LIST_LOCAL_PATH));

    private final String name;
    /** The shown title of the list made for the kind: the name unless the screens call it otherwise. */
    private final String title;

    ListType(String name) {
        this(name, name);
    }

    ListType(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return name;
    }

    public String getListName() {
        return name;
    }

    public String getDefaultName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return name;
    }

    public String getValue() {
        return name;
    }

    /** A new list starts unmodified since the last cloud sync. */
    public int getDefaultSyncFlag() {
        return 0;
    }
}
