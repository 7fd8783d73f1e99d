package cn.zenrevik.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.MvQualityUtils;
import cn.zenrevik.base.util.PinYinUtility;
import cn.zenrevik.kwmusichd.CopyrightInfo;
import cn.zenrevik.service.DownloadProxy;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A song or MV: the online resource id, tags, the local file, download and MV details. Rows of
 * kwhd_music and mvdown are written by toContentValues and read back by loadFromCursor.
 * equals is left as identity; lists compare songs with isSameMusic and its relatives.
 */
public class Music implements Serializable, Cloneable {

    public enum LocalFileState {
        EXIST, NOT_EXIST
    }

    public static final Comparator<Music> COMPARATOR_BY_NAME = new Comparator<Music>() {
        @Override
        public int compare(Music lhs, Music rhs) {
            return PinYinUtility.compare(lhs.name, rhs.name);
        }
    };

    public static final Comparator<Music> COMPARATOR_BY_SINGER = new Comparator<Music>() {
        @Override
        public int compare(Music lhs, Music rhs) {
            int ret = PinYinUtility.compare(lhs.artist, rhs.artist);
            return ret != 0 ? ret : PinYinUtility.compare(lhs.name, rhs.name);
        }
    };

    /** Newest first. */
    public static final Comparator<Music> COMPARATOR_BY_TIME = new Comparator<Music>() {
        @Override
        public int compare(Music lhs, Music rhs) {
            return rhs.createDate.before(lhs.createDate) ? -1 : (lhs.createDate.before(rhs.createDate) ? 1 : 0);
        }
    };

    /** Online resource id of the song or MV; 0 or less for a file that exists only on this device. */
    public long rid;
    /** Id of a lyric picked by hand from the lyrics search list, sent with the lyrics request. */
    public long id;
    public String name;
    public String artist;
    public long artistId;
    public String album;
    /** Seconds. */
    public int duration;
    public int bitrate;
    public String rating;
    public int sourceType;
    public boolean kw32;
    public String imageUrl;

    public String filePath;
    public long fileSize;
    /** Bytes downloaded so far. */
    public long downSize;
    public String fileFormat;
    /** Quality of the download (the file) of this song or MV. */
    public DownloadProxy.Quality downQuality = DownloadProxy.Quality.Q_AUTO;
    public LocalFileState localFileState = LocalFileState.EXIST;
    public KwDate createDate = new KwDate();

    /** Quality descriptor of the online resources, see parseQualities. */
    public String formats;
    private ArrayList<NetResource> resources;

    public boolean hasMv;
    public boolean isMv;
    /** MV qualities offered, as the MV tags give them. */
    public String mvQuality;
    /** MV quality tag ("MP4"/"MP4L") of a download, its shown name and its server resource key. */
    public String mvFormat;
    public String qualityName;
    public String resourceKey;

    /** Ticked in a list in edit mode. */
    public boolean checked;

    /** Row id in the table the music was stored in; 0 when not stored. */
    private long storageId;

    public long getStorageId() {
        return storageId;
    }

    public void setStorageId(long storageId) {
        this.storageId = storageId;
    }

    public boolean isLocalFile() {
        return rid <= 0;
    }

    /** Found by the local scan rather than fetched online. */
    public boolean isScanned() {
        return isLocalFile();
    }

    public boolean isDownloaded() {
        return !TextUtils.isEmpty(filePath);
    }

    /** Same song: same online id, or for local files the same file. */
    public boolean isSameMusic(Music m) {
        if (m == null) {
            return false;
        }
        if (rid > 0 || m.rid > 0) {
            return rid == m.rid;
        }
        return filePath != null && filePath.equals(m.filePath);
    }

    public boolean matches(Music m) {
        return isSameMusic(m);
    }

    public boolean isSameSong(Music m) {
        return isSameMusic(m);
    }

    /** Same tags: name, artist, album and duration. */
    public boolean equalsMusic(Music m) {
        return m != null && TextUtils.equals(name, m.name) && TextUtils.equals(artist, m.artist)
                && TextUtils.equals(album, m.album) && duration == m.duration;
    }

    /** Equal for two music that isSameMusic finds the same. */
    public String getMusicKey() {
        return rid > 0 ? "rid:" + rid : "path:" + filePath;
    }

    public Music copy() {
        try {
            return (Music) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setPicUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            imageUrl = url;
        }
    }

    /**
     * Reads the resource descriptor: entries "QUALITY,bitrate,FORMAT,size" separated by ';' or
     * line breaks, e.g. "HIGHQUALITY,320,MP3,9600000;LOSSLESS,900,FLAC,30000000". Entries that
     * do not read are skipped. Returns the number of resources read.
     */
    public int parseQualities(String data) {
        ArrayList<NetResource> list = new ArrayList<NetResource>();
        if (data != null) {
            for (String item : data.split("[;\r\n]+")) {
                String[] f = item.trim().split("\\s*,\\s*");
                try {
                    list.add(new NetResource(MusicQuality.valueOf(f[0].toUpperCase()), Integer.parseInt(f[1]),
                            MusicFormat.valueOf(f[2].toUpperCase()), Integer.parseInt(f[3])));
                } catch (RuntimeException e) {
                }
            }
        }
        formats = data;
        resources = list;
        return list.size();
    }

    /** Null while nothing is known of the song's resources. */
    public ArrayList<NetResource> getResourceCollection() {
        if (resources == null && !TextUtils.isEmpty(formats)) {
            parseQualities(formats);
        }
        return resources;
    }

    public ArrayList<NetResource> getResourceList() {
        return getResourceCollection();
    }

    public NetResource getResource(MusicQuality quality) {
        ArrayList<NetResource> list = getResourceCollection();
        if (list != null) {
            for (NetResource r : list) {
                if (r.quality == quality) {
                    return r;
                }
            }
        }
        return null;
    }

    public boolean hasLossless() {
        return getResource(MusicQuality.LOSSLESS) != null;
    }

    /** For an MV the MV tags decide, for a song its resources. */
    public boolean hasHighQuality() {
        return isMv ? MvQualityUtils.hasHighQuality(mvQuality) : getResource(MusicQuality.HIGHQUALITY) != null;
    }

    public boolean hasLowQuality() {
        return MvQualityUtils.hasLowQuality(mvQuality);
    }

    /** A downloaded MV in high quality. */
    public boolean isHighQuality() {
        return downQuality == DownloadProxy.Quality.Q_MV_HIGH
                || downQuality != DownloadProxy.Quality.Q_MV_LOW && "MP4".equals(mvFormat);
    }

    public boolean hasMv() {
        return hasMv;
    }

    public boolean hasMvQuality() {
        return !TextUtils.isEmpty(mvQuality);
    }

    /** MVs are not offered where the copyright check shuts them. */
    public boolean isMvDisabled() {
        return !CopyrightInfo.isOpenCopyRight();
    }

    /** A music from a JSON object with rid, name, artist, album, duration, mvquality, quality, img. */
    public static Music parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Music m = new Music();
            m.rid = o.optLong("rid");
            m.name = o.optString("name");
            m.artist = o.optString("artist");
            m.album = o.optString("album");
            m.duration = o.optInt("duration");
            m.mvQuality = o.optString("mvquality");
            m.qualityName = o.optString("quality");
            m.imageUrl = o.optString("img");
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /** Column values of a kwhd_music or mvdown row; listId is the row's list. */
    public ContentValues toContentValues(long listId) {
        ContentValues v = new ContentValues();
        v.put("listid", listId);
        v.put("rid", rid);
        v.put("name", name);
        v.put("artist", artist);
        v.put("artistid", artistId);
        v.put("album", album);
        v.put("duration", duration);
        v.put("resource", formats);
        v.put("hasmv", hasMv ? 1 : 0);
        v.put("mvquality", mvQuality);
        v.put("downsize", downSize);
        v.put("downquality", downQuality.name());
        v.put("filepath", filePath);
        v.put("fileformat", fileFormat);
        v.put("filesize", fileSize);
        v.put("createtime", createDate.toDateTimeString());
        return v;
    }

    /**
     * Reads the columns the cursor has. The local file state follows whether the file is there.
     * Returns false for a row that names no song.
     */
    public boolean loadFromCursor(Cursor c) {
        storageId = getLong(c, "id");
        rid = getLong(c, "rid");
        name = getString(c, "name");
        artist = getString(c, "artist");
        artistId = getLong(c, "artistid");
        album = getString(c, "album");
        duration = (int) getLong(c, "duration");
        formats = getString(c, "resource");
        resources = null;
        hasMv = getLong(c, "hasmv") != 0;
        mvQuality = getString(c, "mvquality");
        downSize = getLong(c, "downsize");
        String q = getString(c, "downquality");
        for (DownloadProxy.Quality quality : DownloadProxy.Quality.values()) {
            if (quality.name().equals(q)) {
                downQuality = quality;
            }
        }
        filePath = getString(c, "filepath");
        fileFormat = getString(c, "fileformat");
        fileSize = getLong(c, "filesize");
        String time = getString(c, "createtime");
        if (!TextUtils.isEmpty(time)) {
            createDate = new KwDate(time);
        }
        localFileState = TextUtils.isEmpty(filePath) || new File(filePath).exists()
                ? LocalFileState.EXIST : LocalFileState.NOT_EXIST;
        return rid > 0 || !TextUtils.isEmpty(filePath);
    }

    public void readFromCursor(Cursor c) {
        loadFromCursor(c);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getLong(i);
    }
}
