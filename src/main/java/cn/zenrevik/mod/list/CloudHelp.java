/*
 * Translates between local list types and the type strings the sync server uses, finds loaded
 * lists by local or cloud id, and writes the text of sync requests. Each append method checks
 * whether a list qualifies. If it does, it appends one line of semicolon-separated key=value
 * fields ending in CRLF to the shared StringBuilder and returns true; otherwise it leaves the
 * builder untouched and returns false. Callers can therefore loop over lists and build one request
 * body from many lines. For a named, non-null list the ADD and UPDATE conditions are exact
 * complements, so each such list qualifies for exactly one of the two.
 */
package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;

import java.util.Iterator;

public class CloudHelp {
    private static String TAG = "CloudHelp";

    /**
     * Matches the server string exactly and case-sensitively, so type must not be null. Anything
     * unrecognised is logged and gives LIST_ERROR_TYPE; "general" in lower case is one example.
     */
    public static ListType toListType(String type) {
        if (type.equals("MOBI_DEFAULT")) {
            return ListType.LIST_DEFAULT;
        } else if (type.equals("PC_DEFAULT")) {
            return ListType.LIST_PC_DEFAULT;
        } else if (type.equals("GENERAL")) {
            return ListType.LIST_USER_CREATE;
        } else if (type.equals("RADIO")) {
            return ListType.LIST_RADIO;
        } else if (type.equals("MYFAVORITE")) {
            return ListType.LIST_MY_FAVORITE;
        } else if (type.equals("ORDER")) {
            return ListType.LIST_ORDER;
        } else {
            LogMgr.e(TAG, "getLocalType" + ':' + type);
        }
        return ListType.LIST_ERROR_TYPE;
    }

    /**
     * 获得id 等于 id的List
     */
    public static MusicListInner findListById(ListType type, long id) {
        // Walks every list held by the ListMgrImpl singleton and returns the first whose local id
        // equals id, or null when none matches.
        MusicListInner list = null;
        Iterator<MusicListInner> it = ListMgrImpl.getInstance().getListIterator();
        while (it.hasNext()) {
            list = it.next();
            if (list.getId() == id) {
                return list;
            }
        }
        return null;
    }

    /**
     * Maps back the five types that toListType produces from server strings. Any other type,
     * LIST_ORDER included, is logged by its type name and gives null. type must not be null, since
     * the switch needs a value.
     */
    public static String toServerType(ListType type) {
        String cloudType = null;
        switch (type) {
            case LIST_DEFAULT:
                cloudType = "MOBI_DEFAULT";
                break;
            case LIST_PC_DEFAULT:
                cloudType = "PC_DEFAULT";
                break;
            case LIST_USER_CREATE:
                cloudType = "GENERAL";
                break;
            case LIST_RADIO:
                cloudType = "RADIO";
                break;
            case LIST_MY_FAVORITE:
                cloudType = "MYFAVORITE";
                break;
            default:
                LogMgr.e(TAG, "getServerType" + ':' + type.getTypeName());
                break;
        }
        return cloudType;
    }

    /**
     * The first flag puts a comma only before the second and later ids actually written, so
     * skipped songs leave no empty slots. For example, rids 0, 5, 0, 9 give "5,9". A list with no
     * positive rid writes nothing and still returns true.
     */
    public static boolean appendMusicIds(StringBuilder requestStr, MusicListInner list) {
        boolean first = true;
        for (Music music : list) {
            if (music.rid > 0) {
                if (!first) {
                    requestStr.append(",");
                }
                requestStr.append(music.rid);
                first = false;
            }
        }
        return true;
    }

    /**
     * 获得pid 等于 pid的List
     */
    public static MusicListInner findListByPid(ListType type, long pid) {
        // Same scan as findListById, but compares the cloud id from getRadioId with pid. Passing 0
        // returns the first list that has no cloud id yet.
        MusicListInner list = null;
        Iterator<MusicListInner> it = ListMgrImpl.getInstance().getListIterator();
        while (it.hasNext()) {
            list = it.next();
            if (list.getRadioId() == pid) {
                return list;
            }
        }
        return null;
    }

    public static boolean appendAddRequest(StringBuilder requestStr, MusicListInner list) {
        // ADD covers only a user-created list that has a name but no cloud id yet, so pid is
        // always written as 0. tmpid carries the local id, which CloudListData reads back into
        // localId. Example: list id 7, version 0 and songs with rids 12 and 34 give name=<encoded
        // name>;pid=0;ver=0;type=GENERAL;op=ADD;tmpid=7;data=12,34 followed by CRLF.
        if (list != null && !TextUtils.isEmpty(list.getName()) && list.getRadioId() == 0 && list.getType() == ListType.LIST_USER_CREATE) {
            requestStr.append("name=").append(ListMgrImpl.encodeName(list.getName()));
            requestStr.append(";pid=").append(list.getRadioId());
            requestStr.append(";ver=").append(list.getVersion());
            requestStr.append(";type=").append(toServerType(list.getType()));
            requestStr.append(";op=ADD");//非云端id，加
            requestStr.append(";tmpid=").append(list.getId());
            requestStr.append(";data=");
            appendMusicIds(requestStr, list);
            requestStr.append("\r\n");
            return true;
        }
        return false;
    }

    public static boolean appendUpdateRequest(StringBuilder requestStr, MusicListInner list) {
        // UPDATE applies to any named list that already has a cloud id or is not user-created,
        // such as the default lists. The layout is the same as ADD, with the full set of positive
        // rids as data.
        if (list != null && !TextUtils.isEmpty(list.getName()) && (list.getRadioId() != 0 || list.getType() != ListType.LIST_USER_CREATE)) {
            requestStr.append("name=").append(ListMgrImpl.encodeName(list.getName()));
            requestStr.append(";pid=").append(list.getRadioId());
            requestStr.append(";ver=").append(list.getVersion());
            requestStr.append(";type=").append(toServerType(list.getType()));
            requestStr.append(";op=UPDATE");
            requestStr.append(";tmpid=").append(list.getId());
            requestStr.append(";data=");
            appendMusicIds(requestStr, list);
            requestStr.append("\r\n");
            return true;
        }
        return false;
    }

    public static boolean appendDeleteRequest(StringBuilder requestStr, MusicListInner list) {
        // Every "_fordelete" in the name is removed before encoding, so a list kept as
        // "Mine_fordelete" is sent as "Mine". The type is always GENERAL and data is left empty.
        if (list != null && !TextUtils.isEmpty(list.getName()) && list.getRadioId() != 0) {
            String cloudName = list.getName().replace("_fordelete", "");
            requestStr.append("name=").append(ListMgrImpl.encodeName(cloudName));
            requestStr.append(";pid=").append(list.getRadioId());
            requestStr.append(";ver=").append(list.getVersion());
            requestStr.append(";type=").append(toServerType(ListType.LIST_USER_CREATE));
            requestStr.append(";op=DEL");
            requestStr.append(";tmpid=").append(list.getId());
            requestStr.append(";data=");
            requestStr.append("\r\n");
            return true;
        }
        return false;
    }

    public static boolean appendCheckRequest(StringBuilder requestStr, MusicListInner list) {
        // Applies to the same lists as UPDATE. Instead of song ids, it leaves data empty and
        // appends sig with the list's computeChecksum value.
        if (list != null && !TextUtils.isEmpty(list.getName()) && (list.getRadioId() != 0 || list.getType() != ListType.LIST_USER_CREATE)) {
            requestStr.append("name=").append(ListMgrImpl.encodeName(list.getName()));
            requestStr.append(";pid=").append(list.getRadioId());
            requestStr.append(";ver=").append(list.getVersion());
            requestStr.append(";type=").append(toServerType(list.getType()));
            requestStr.append(";op=CHECK");
            requestStr.append(";tmpid=").append(list.getId());
            requestStr.append(";data=");
            requestStr.append(";sig=").append(list.computeChecksum());
            requestStr.append("\r\n");
            return true;
        }
        return false;
    }
}
