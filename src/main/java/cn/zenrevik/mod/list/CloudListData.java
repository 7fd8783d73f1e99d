/*
 * Holds one list as described by a server response and fills itself from the response lines.
 * parseLine splits each line at its first '=' and passes key and value to applyField, which sets
 * the matching field. Values of info lines are broken further into a Music by parseMusic, which
 * uses findValue. Fields with no line in the response keep their defaults.
 */
package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器响应的列表，以行格式传输
 */
public class CloudListData {

    /**
     * Music objects from info lines, in arrival order; only songs with a positive rid are kept.
     */
    public List musics = new ArrayList();
    public String name = "";
    /**
     * Filled from pid and stays 0 until a valid pid line arrives.
     */
    public int cloudId;
    /**
     * Filled from tmpid but parsed as an int, so a value outside int range is rejected and leaves
     * this unchanged.
     */
    public long localId;
    public int version; //服务器上这个id对应的版本
    private static String TAG = "CloudListData";
    public String operation ="";
    public String status ="";
    public ListType type = ListType.LIST_ERROR_TYPE;

    /**
     * 从逗号分隔的 key=value 串中解析一首歌
     */
    private Music parseMusic(String input) {
        // songrid is required: when it is missing, Integer.valueOf(null) throws
        // NumberFormatException and the method returns null. duration and mvflag are optional and
        // skipped when empty, and hasMv is true for any mvflag above 0. A key that ends the input
        // with nothing after it makes substring throw, which also gives null.
        Music music = new Music();
        String value = null;
        try {
            value = findValue("songrid", input);
            music.rid = Integer.valueOf(value);
            music.album = findValue("album", input);
            music.name = findValue("name", input);

            music.artist = findValue("artist", input);
            String time = findValue("duration", input);
            if (!TextUtils.isEmpty(time)) {
                music.duration = Integer.valueOf(time);
            }
            value = findValue("mvflag", input);
            if (!TextUtils.isEmpty(value)) {
                music.hasMv = (Integer.valueOf(value) > 0);
            }
            music.mvQuality = findValue("mvquality", input);
            return music;
        } catch (NumberFormatException e) {
            LogMgr.logException(TAG, e);
        } catch (IndexOutOfBoundsException e) {
            LogMgr.logException(TAG, e);
        }
        return null;
    }

    /**
     * Locates key with a plain substring search, skips the key and one separator, and reads up to
     * the next comma or the end. Example: for "songrid=5,album=X,name=Y" and key album, k is 10,
     * moves to 16, and the comma is at 17, giving "X". Returns null when the key does not occur.
     */
    String findValue(String key, String input) {
        int k = input.indexOf(key);
        if (-1 == k) {
            return null;
        }
        k += key.length() + 1;
        int end = input.indexOf(',', k);
        if (-1 == end) {
            return input.substring(k);
        }
        return input.substring(k, end);
    }

    /**
     * Splitting at the first '=' lets a value contain '=' itself. Returns false for a line without
     * '=' or on OutOfMemoryError; otherwise returns true whether or not applyField knew the key.
     */
    public boolean parseLine(String line) {
        int k = line.indexOf('=', 0);
        if (-1 == k) {
            return false;
        }
        try {
        String key = line.substring(0, k);
        String value = line.substring(k + 1);
        applyField(key, value);
        return true;
        } catch (OutOfMemoryError e) {
        }
        return false;
    }


    /**
     * A pid, tmpid or ver value that is not an integer leaves that field as it was. songinfo is
     * accepted and ignored, and any other unknown key is only logged.
     */
    public void applyField(String key, String value) {
        if (key.equals("info")) {
            Music music = parseMusic(value);
            if (music != null && music.rid > 0) {
                musics.add(music);
            }
        } else if (key.equals("name")) {
            name = value;
        } else if (key.equals("pid")) {
            try {
                cloudId = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (key.equals("tmpid")) {
            try {
                localId = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (key.equals("ver")) { 
            try {
                version = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (key.equals("cliop")) {
            operation = value;
        } else if (key.equals("opret")) {
            status = value;
        } else if (key.equals("type")) {
            type = CloudHelp.toListType(value);
        } else if (key.equals("songinfo")){
        } else{
            LogMgr.e(TAG, "CloudListData: error key " + key);
        }
    }
}
