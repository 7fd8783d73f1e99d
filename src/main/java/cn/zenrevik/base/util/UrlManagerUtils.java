package cn.zenrevik.base.util;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.quku.OnlineType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the request URLs of the music service. Library, search, lyrics, pictures and config go to the
 * service host HostNameResolver.KWTT_SERVER, song and MV addresses to the anti-stealing server; every URL
 * passes through HostNameResolver so a mapped host is used.
 */
public class UrlManagerUtils {
    private static final String SERVER = "http://" + HostNameResolver.KWTT_SERVER + "/";
    private static final String ANTI_SERVER = "http://antiserver.musicsite.example/anti.s?";

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String url(String s) {
        return HostNameResolver.resovleURL(s);
    }

    /**
     * One page of a library list: key names the content of an artist page (artist, album, mv), digest is the
     * entry's section type and link the tag of an auto-tag list.
     */
    public static String getQukuRequestNew(OnlineType type, long id, int offset, int rn, String key,
            String digest, String link) {
        return url(SERVER + "q.k?type=" + type.getRequestType() + "&id=" + id + "&offset=" + offset + "&rn=" + rn
                + "&key=" + enc(key) + "&digest=" + enc(digest) + "&link=" + enc(link));
    }

    public static String getPanContentHomeRequest() {
        return url(SERVER + "q.k?type=" + OnlineType.PANCONTENT.getRequestType());
    }

    public static String getPanContentTagListRequest(long id, int from, int count, String tag) {
        return url(SERVER + "q.k?type=" + OnlineType.PANCONTENT_SUBLIST.getRequestType() + "&id=" + id
                + "&offset=" + from + "&rn=" + count + "&tag=" + enc(tag));
    }

    /**
     * Page pn (from 0) of rn results of one search type.
     */
    public static String getSearchRequest(String keyword, OnlineType type, int pn, int rn) {
        return url(SERVER + "s.s?ft=" + type.getRequestType() + "&all=" + enc(keyword) + "&pn=" + pn + "&rn=" + rn);
    }

    public static String getSearchTipsRequest(String keyword) {
        return url(SERVER + "tips.s?word=" + enc(keyword));
    }

    /**
     * The address of an MV, format "MP4" or "MP4L".
     */
    public static String getMVUrl(long mvId, String format) {
        return url(ANTI_SERVER + "type=convert_url&rid=MUSIC_" + mvId + "&format=" + format);
    }

    public static String getMvFileSizeUrl(long mvId) {
        return url(SERVER + "mvsize.s?rid=MUSIC_" + mvId);
    }

    public static String getLyricUrl(Music music) {
        return url(SERVER + "lrc.s?type=lyric&rid=" + music.rid + "&id=" + music.id + "&name=" + enc(music.name)
                + "&artist=" + enc(music.artist));
    }

    public static String getSearchLyricUrl(String name, String artist) {
        return url(SERVER + "lrc.s?type=list&name=" + enc(name) + "&artist=" + enc(artist));
    }

    public static String getSongSmallPicUrl(long rid, String name, String artist, String album) {
        return url(SERVER + "pic.s?type=small&rid=" + rid + "&name=" + enc(name) + "&artist=" + enc(artist)
                + "&album=" + enc(album));
    }

    public static String getSongPicUrl(long rid, String artist, String fileName) {
        return bigPicUrl("rid=" + rid, artist, fileName, false);
    }

    public static String getVerticalSongPicUrl(long rid, String artist, String fileName) {
        return bigPicUrl("rid=" + rid, artist, fileName, true);
    }

    public static String getArtistPicUrl(long artistId, String artist, String fileName) {
        return bigPicUrl("artistid=" + artistId, artist, fileName, false);
    }

    public static String getVerticalArtistPicUrl(long artistId, String artist, String fileName) {
        return bigPicUrl("artistid=" + artistId, artist, fileName, true);
    }

    private static String bigPicUrl(String id, String artist, String fileName, boolean vertical) {
        return url(SERVER + "pic.s?type=big&" + id + "&artist=" + enc(artist) + "&file=" + enc(fileName)
                + "&vertical=" + (vertical ? 1 : 0));
    }

    public static String getUpdateServerConfigRequest() {
        return url(SERVER + "conf.s?ver=" + enc(DeviceUtils.VERSION_NAME) + "&src=" + enc(DeviceUtils.INSTALL_SOURCE));
    }

    public static String getCheckCopyrightRequest() {
        return url(SERVER + "ipcheck.s");
    }
}
