/*
 * Maps the integer type constants to directory paths, mostly under external storage, and creates
 * the directories on demand. getDirectory builds most paths as storage root plus the /KwPlayerHD
 * home plus a subfolder, adds a trailing separator and makes the directory if it is missing. The
 * download folder can be overridden through the download/save_path setting. External card
 * locations come from the dev_mount lines of the system vold.fstab file, read either into a shared
 * static list cached behind SdPath or into a fresh list on each EXT_ROOT call. Root paths are
 * fixed when the class loads.
 */
package cn.zenrevik.base.util;

import android.os.Environment;
import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusichd.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DirUtils {

    public static final int DIR_ROOT = 0;// root

    public static final int KWDIR_HOME = 1;

    public static final int KWDIR_DOWNLOAD = 2;

    public static final int KWDIR_CACHE = 3;

    public static final int KWDIR_LYRIC = 4;

    public static final int KWDIR_PLAYLISTS = 5;

    public static final int KWDIR_CODECS = 6;

    public static final int KWDIR_PLAYCACHE = 7;

    public static final int KWDIR_CRASH = 8;

    public static final int EXTERNAL_SD_PATH = 9;// SD path

    public static final int SETTING = 10;

    public static final int LOG = 11;

    public static final int OFFLINE_LOG = 12;

    public static final int SKIN = 13;

    public static final int TEMP = 14;

    public static final int LIBS = 15;

    public static final int DEFDOWNLOAD = 16;

    public static final int PICTURE = 17;

    public static final int WELCOME = 18;

    public static final int EXT_ROOT = 19;
    
    public final static int MVCACHE = 20;
    
    public final static int MVDOWNED = 21;

    public final static int RINGTONE = 22;

    private static String HOME_PATH = "/KwPlayerHD";
    private static String BasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String SD_ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Computed once at class load. If a player.zhp marker file exists at the storage root, this is
     * /KwPlayerHD/ and MVCACHE and RINGTONE stay visible. Otherwise it is /KwPlayerHD/. and those
     * folders become dot-prefixed hidden names such as .mvcache.
     */
    private static final String HOME_PATH_FOR_HIDE = HOME_PATH + File.separator + (new File(SD_ROOTPATH + File.separator + "player.zhp").exists() ? "" : ".");
    private static String SdPath = null;
    private static File VOLD_FSTAB = new File(Environment.getRootDirectory()
            .getAbsoluteFile()
            + File.separator + "etc" + File.separator + "vold.fstab");
    /**
     * Shared list of dev_mount lines filled by initVoldFstabToCache and read only by the
     * EXTERNAL_SD_PATH case.
     */
    private static ArrayList cache = new ArrayList();

    /**
     * For most types it returns a path ending in a separator and creates the directory first.
     * EXTERNAL_SD_PATH returns early. An unknown type leaves path empty.
     */
    public static String  getDirectory(int type) {

        String path = "";
        switch (type) {
            case DIR_ROOT:
                path = BasePath;
                break;
            case KWDIR_HOME:
                path = BasePath + HOME_PATH;
                break;
            case KWDIR_DOWNLOAD:
                String defPath = BasePath + HOME_PATH + "/Song";
                // A non-empty configured save path replaces the default Song folder.
                path = ConfMgr.getString("download",
                        "save_path", null);
                if (TextUtils.isEmpty(path)) {
                    path = defPath;
                }
                break;

            case KWDIR_CODECS:
                path = BasePath + HOME_PATH + "/codecs";
                break;
            case KWDIR_CACHE:
                path = BasePath + HOME_PATH + "/Cache";
                break;
            case KWDIR_LYRIC:
                path = BasePath + HOME_PATH + "/Lyrics";
                break;
            // The playlist location is the app's database path for playlist, not a folder on
            // external storage.
            case KWDIR_PLAYLISTS:
                path = App.getInstance().getApplicationContext()
                .getDatabasePath("playlist")
                .getPath();
                break;
            case KWDIR_PLAYCACHE:
                path = BasePath + HOME_PATH + "/playcache";
                break;
            case KWDIR_CRASH:
                path = BasePath + HOME_PATH + "/crash";
                break;
            case EXTERNAL_SD_PATH:
                if (null == SdPath) {
                    // Set to empty before reading, so the file is read at most once per process:
                    // after a failed read, later calls also get an empty string.
                    SdPath = "";
                    try {
                        initVoldFstabToCache();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "";
                    }
                    // Uses the second dev_mount line, split on tabs, and takes its third field; a
                    // line dev_mount, sdcard, /mnt/sdcard, ... joined by tabs yields /mnt/sdcard.
                    // Fewer than two lines or fewer than three fields leaves it empty.
                    if (cache.size() > 1) {
                        String info = (String) cache.get(1);
                        String[] infos = info.split("\t");
                        if (infos.length > 2) {
                            SdPath = infos[2];
                        }
                    }
                }
                // Returns directly, so this path gets no trailing separator and no directory
                // creation.
                return SdPath;
            case SETTING:
                path = BasePath + HOME_PATH + "/setting";
                break;
            case LOG:
                path = BasePath + HOME_PATH + "/log";
                break;
            case OFFLINE_LOG:
                path = BasePath + HOME_PATH + "/offlinelog";
                break;
            case SKIN:
                path = BasePath + HOME_PATH + "/skin";
                break;
            case TEMP:
                path = BasePath + HOME_PATH + "/temp";
                break;
            case LIBS:
                path = BasePath + HOME_PATH + "/libs";
                break;
            case DEFDOWNLOAD:
                path = BasePath + HOME_PATH + "/Song";
                break;
            case PICTURE:
                path = BasePath + HOME_PATH + "/picture";
                break;
            case WELCOME:
                path = BasePath + HOME_PATH + "/welcome";
                break;
            case EXT_ROOT:
                ArrayList arr;
                try {
                    // Rereads vold.fstab on every call; nothing is cached for this case.
                    arr = initVoldFstabToCache2();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
                // More than one dev_mount line is required; with a single line, path stays empty.
                if (arr != null && arr.size() > 1) {
                    arr.trimToSize();
                    for (Iterator ir = arr.iterator(); ir.hasNext();) {
                        String conf = (String) ir.next();
                        // Splits on a single space or tab, so field 1 is the label and field 2 the
                        // mount point. For example, dev_mount sdcard /mnt/sdcard auto gives
                        // /mnt/sdcard/.
                        String item[] = conf.split(" |\t");
                        if (item.length > 2) {
                            String type_value = item[1].toLowerCase();
                            if ("sdcard".equals(type_value)) { // ext sd lable
                                path = item[2] + File.separator;
                                if (path.toLowerCase().equals(
                                        SD_ROOTPATH.toLowerCase())) { // the
                                                                      // found
                                                                      // sd is
                                                                      // internal
                                                                      // sd,
                                    path = ""; // just return empty
                                }
                                break; // only the first ext sd entry is used
                            }
                        }
                    }
                }
                break;
            case MVCACHE:
                // Without the marker file, this resolves to storage root + /KwPlayerHD/.mvcache.
                path = BasePath + HOME_PATH_FOR_HIDE + "mvcache";
                break;
            case MVDOWNED:
                path = BasePath + HOME_PATH + "/mvDownload";
                break;
            case RINGTONE:
                path = BasePath + HOME_PATH_FOR_HIDE + "ringtone";
                break;
            default:
                break;
        }
        // An empty result is left empty rather than turned into a bare separator.
        if (!TextUtils.isEmpty(path)) {
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
    
    /**
     * Refills the shared cache with the lines that start with dev_mount exactly as read, so
     * indented lines are not matched.
     */
    private static void initVoldFstabToCache() throws IOException {
        cache.clear();
        BufferedReader bufferedReader = new BufferedReader(new FileReader(
                VOLD_FSTAB));
        String str = "";
        while ((str = bufferedReader.readLine()) != null) {
            if (str.startsWith("dev_mount")) {
                cache.add(str);
            }
        }
        bufferedReader.close();
        cache.trimToSize();
    }
    
    /**
     * Unlike initVoldFstabToCache, it trims each line before the check, so indented dev_mount
     * lines count. It returns a new list and leaves the shared cache untouched, and the reader is
     * closed even when reading fails.
     */
    private static ArrayList initVoldFstabToCache2() throws IOException {
        File VOLD_FSTAB3 = new File(Environment.getRootDirectory()
                .getAbsoluteFile()
                + File.separator + "etc" + File.separator + "vold.fstab");
        BufferedReader bufferedReader = new BufferedReader(new FileReader(
                VOLD_FSTAB3));
        ArrayList cache = new ArrayList();
        String str = "";
        try {
            while ((str = bufferedReader.readLine()) != null) {
                str = str.trim();
                if (str.startsWith("dev_mount")) {
                    cache.add(str);
                }
            }
        } finally {
            bufferedReader.close();
        }
        return cache;
    }
}
