package cn.zenrevik.service.downloader;

import android.text.TextUtils;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The play cache (DirUtils playcache) and the index of downloaded songs. Two small property files
 * there keep the full length of each file the downloader wrote (so a complete file is known) and
 * the downloaded file of each song id.
 */
public class DownCacheMgr {

    public static class DownloadSongInfo {
        public long rid;
        public int bitrate;
        public String path;
    }

    private static Properties sizes;
    private static Properties songs;

    private static synchronized Properties load(String name) {
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE) + name);
            p.load(in);
            in.close();
        } catch (Exception e) {
        }
        return p;
    }

    private static synchronized void save(Properties p, String name) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE) + name);
            p.store(out, null);
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static synchronized Properties sizes() {
        if (sizes == null) {
            sizes = load("size.idx");
        }
        return sizes;
    }

    private static synchronized Properties songs() {
        if (songs == null) {
            songs = load("song.idx");
        }
        return songs;
    }

    /** Records the full length of a file being downloaded. */
    static synchronized void setTotalSize(String path, long total) {
        sizes().setProperty(path, String.valueOf(total));
        save(sizes, "size.idx");
    }

    /** True when the file is there with the full length recorded for it. */
    public static synchronized boolean isCompleteFile(String path) {
        String total = sizes().getProperty(path);
        return total != null && KwFileUtils.isExist(path) && new File(path).length() == Long.parseLong(total);
    }

    /** A file in the play cache. */
    public static boolean isCacheFile(String path) {
        return path != null && path.startsWith(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE));
    }

    /** An unfinished file is dropped once the next track plays; a complete one stays for replay. */
    public static boolean needDeleteAfterPlay(String path) {
        return !isCompleteFile(path);
    }

    public static synchronized boolean moveCacheFile(String from, String to) {
        if (!KwFileUtils.fileMove(from, to, true)) {
            return false;
        }
        String total = (String) sizes().remove(from);
        if (total != null) {
            sizes.setProperty(to, total);
        }
        save(sizes, "size.idx");
        return true;
    }

    public static synchronized boolean copyCacheFile(String from, String to) {
        if (!KwFileUtils.fileCopy(new File(from), new File(to))) {
            return false;
        }
        if (sizes().getProperty(from) != null) {
            sizes.setProperty(to, sizes.getProperty(from));
            save(sizes, "size.idx");
        }
        return true;
    }

    public static synchronized boolean deleteCacheFile(String path) {
        if (sizes().remove(path) != null) {
            save(sizes, "size.idx");
        }
        return KwFileUtils.deleteFile(path);
    }

    /** "aac" for "1.48.l.aac.dat" or "1.48.aac.song", "mp3" for "a-b.mp3"; null when unknown. */
    public static String getFileFormat(String cacheFile) {
        String ext = KwFileUtils.getFileExtension(cacheFile.replaceAll("\\.(dat|song)$", ""));
        return TextUtils.isEmpty(ext) ? null : ext.toLowerCase();
    }

    public static synchronized void addDownloadSongInfo(long rid, int bitrate, String path) {
        songs().setProperty(String.valueOf(rid), bitrate + "," + path);
        save(songs, "song.idx");
    }

    /** The downloaded file of the song; bitrate 0 takes any bitrate. */
    public static synchronized DownloadSongInfo getDownloadSongInfo(long rid, int bitrate) {
        String value = songs().getProperty(String.valueOf(rid));
        if (value == null) {
            return null;
        }
        DownloadSongInfo info = new DownloadSongInfo();
        info.rid = rid;
        info.bitrate = Integer.parseInt(value.substring(0, value.indexOf(',')));
        info.path = value.substring(value.indexOf(',') + 1);
        return bitrate == 0 || bitrate == info.bitrate ? info : null;
    }

    public static synchronized void removeDownloadSongInfo(long rid) {
        if (songs().remove(String.valueOf(rid)) != null) {
            save(songs, "song.idx");
        }
    }
}
