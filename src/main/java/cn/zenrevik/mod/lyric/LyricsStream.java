/*
 * Fetches, caches and reads lyric text for a Music track. fetchLyricsInfo downloads from the lyric
 * URL, parses the reply with LyricsProtocolImpl and stores it in LYRICS_CACHE under a name derived
 * from the track: raw bytes for LRCX and text otherwise. loadCachedLyrics reads that name back,
 * trying .lrcx before .lrc. loadLocalLyrics reads a .lrc file kept beside the audio file, and
 * searchLyricsList asks the search URL for candidate lyrics. Outcomes are reported through an
 * int[] slot or a status field rather than through exceptions.
 */
package cn.zenrevik.mod.lyric;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.UrlManagerUtils;

public final class LyricsStream {
    /**
     * result[0] is reset to 0. It becomes 1 when the request fails or is not OK, and 3 when a
     * parsed reply carries no content. It stays 0 for null music, a missing bigMusic, an empty URL
     * or an unparsable reply. With useBigMusic true the URL comes from bigMusic, but the cache
     * name still comes from music.
     */
    public static LyricsDefine.LyricsInfo fetchLyricsInfo(Music music, boolean useBigMusic, Music bigMusic, int[] result) {
        LyricsDefine.LyricsInfo info = null;
        if (result != null) result[0] = 0;

        if (music != null) {
            boolean canFetch = !useBigMusic || bigMusic != null;
            if (canFetch) {
                String url = null;
                if (useBigMusic) {
                    url = UrlManagerUtils.getLyricUrl(bigMusic);
                } else {
                    url = UrlManagerUtils.getLyricUrl(music);
                }
                if (!TextUtils.isEmpty(url)) {
                    HttpSession session = new HttpSession();
                    // Each request is capped at 15000 ms. LyricsRunner's loop separately stops
                    // retrying once 15000 ms have passed overall.
                    session.setTimeout(15000L);
                    // The event opened here is closed on both branches: it is ended on an OK
                    // reply, even one that later fails to parse, and is logged and removed
                    // otherwise.
                    long log_id = LyricsSendNotice.startLyricLog();
                    HttpResult httpResult = session.get(url);

                    if (httpResult != null && httpResult.isOk()) {
                        LyricsSendNotice.endLyricLog(log_id);
                        LyricsProtocolImpl protocol = new LyricsProtocolImpl();
                        if (protocol.parseResponse(httpResult.data)) {
                            if (protocol.isContent()) {
                                info = protocol.toLyricsInfo();
                                // LRCX keeps the undecoded response bytes so that loadCachedLyrics
                                // can decode them again later; any other content is stored as its
                                // text under .lrc.
                                if (protocol.isLrcx()) {
                                    cacheLyricsBytes(music, protocol.getRawData(), LyricsDefine.LyricsType.LRCX);
                                } else {
                                    cacheLyricsText(music, info.text, LyricsDefine.LyricsType.LRC);
                                }
                            } else if (result != null) {
                                result[0] = 3;
                            }
                        }
                    } else {
                        LyricsSendNotice.endLyricLogResult(log_id, httpResult, null);
                        if (result != null) result[0] = 1;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Always builds the URL from music itself, never from a second track.
     */
    public static LyricsDefine.LyricsInfo fetchLyricsInfoSimple(Music music,int[] result) {
        return fetchLyricsInfo(music, false, null,result);
    }

    /**
     * A local file gives its name followed directly by its artist, e.g. "Song" and "Band" give
     * "SongBand". An online track gives its rid, e.g. 123 gives "123". Null music gives null.
     */
    public static String getLyricsCacheName(Music music) {
        String cacheName = null;
        if (music != null) {
            if (music.isLocalFile()) {
                if (TextUtils.isEmpty(music.name)) {
                    // An unnamed local file is keyed by the full file name taken from its path,
                    // and this value is returned directly.
                    return KwFileUtils.getFullFileNameByPath(music.filePath);
                }
                cacheName = music.name;
                if (!TextUtils.isEmpty(music.artist)) cacheName = cacheName + music.artist;
            } else {
                cacheName = String.valueOf(music.rid);
            }
        }
        if (cacheName != null && cacheName.length() == 0) cacheName = null;
        return cacheName;
    }

    /**
     * For example, rid 123 gives "123.lrcx" for LRCX and "123.lrc" for any other type. A null
     * cache name gives null, and the cache writers then store nothing.
     */
    public static String getLyricsFileName(Music music, LyricsDefine.LyricsType type) {
        String fileName = getLyricsCacheName(music);
        if (fileName != null) {
            if (type == LyricsDefine.LyricsType.LRCX) {
                fileName = fileName + ".lrcx";
            } else {
                fileName = fileName + ".lrc";
            }
        }
        return fileName;
    }

    public static void cacheLyricsText(Music music, String lyrics, LyricsDefine.LyricsType type) {
        cacheLyricsTextWithCategory(music, lyrics, type, CacheCategoryNames.CATEGORY_LYRICS_TYPE.getExpireSeconds());
    }

    /**
     * Expiry comes from the argument, while the level always comes from the lyrics category.
     */
    public static void cacheLyricsTextWithCategory(Music music, String lyrics, LyricsDefine.LyricsType type, int defaultCache) {
        String fileName = getLyricsFileName(music, type);
        if (fileName != null) {
            CacheMgr.getInstance().put("LYRICS_CACHE", defaultCache, CacheCategoryNames.CATEGORY_LYRICS_TYPE.getLevel(), fileName, lyrics);
        }
    }

    public static void cacheLyricsBytes(Music music, byte[] bytes, LyricsDefine.LyricsType type) {
        cacheLyricsBytesWithCategory(music, bytes, type, CacheCategoryNames.CATEGORY_LYRICS_TYPE.getExpireSeconds());
    }

    /**
     * Byte counterpart of cacheLyricsTextWithCategory, used for raw LRCX replies.
     */
    public static void cacheLyricsBytesWithCategory(Music music, byte[] bytes, LyricsDefine.LyricsType type, int defaultCache) {
        String fileName = getLyricsFileName(music, type);
        if (fileName != null) {
            CacheMgr.getInstance().putBytes("LYRICS_CACHE", defaultCache, CacheCategoryNames.CATEGORY_LYRICS_TYPE.getLevel(), fileName, bytes);
        }
    }

    public static LyricsDefine.LyricsInfo loadCachedLyrics(Music music) {
        LyricsDefine.LyricsInfo info = null;
        String fileName = getLyricsCacheName(music);
        if (fileName != null) {
            LyricsDefine.LyricsInfo cachedInfo = new LyricsDefine.LyricsInfo();
            cachedInfo.cached = false;
            // The .lrcx entry wins. For example, with both "123.lrcx" and "123.lrc" cached, when
            // the former decodes to non-null text the .lrc entry is never read.
            byte[] lrcxBytes = CacheMgr.getInstance().getBytes("LYRICS_CACHE", fileName + ".lrcx");
            if (lrcxBytes != null) {
                LyricsProtocolImpl protocol = new LyricsProtocolImpl();
                cachedInfo.text = protocol.decodeContent(lrcxBytes, LyricsDefine.LyricsType.LRCX);
                cachedInfo.type = LyricsDefine.LyricsType.LRCX;
                // cached turns true only when exists also reports the entry, and LyricsRunner uses
                // cached text directly only in that case.
                if (CacheMgr.getInstance().exists("LYRICS_CACHE", fileName + ".lrcx")) {
                    cachedInfo.cached = true;
                }
            }

            // The .lrc entry is tried only when no LRCX text was decoded, and it sets the type to
            // LRC.
            if (cachedInfo.text == null) {
                cachedInfo.text = CacheMgr.getInstance().getString("LYRICS_CACHE", fileName + ".lrc");
                cachedInfo.type = LyricsDefine.LyricsType.LRC;
                if (CacheMgr.getInstance().exists("LYRICS_CACHE", fileName + ".lrc")) {
                    cachedInfo.cached = true;
                }
            }

            // Null or empty text gives null, so a returned info always has non-empty text.
            if (!TextUtils.isEmpty(cachedInfo.text)) info = cachedInfo;
        }
        return info;
    }

    /**
     * status starts at 1 and stays there for null music, a missing name and artist, an empty URL,
     * a failed request or an unparsable reply. It becomes 0 with items when the reply is a list,
     * or 2 when the protocol type is NONE.
     */
    public static LyricsDefine.LyricsListInfo searchLyricsList(Music music) {
        LyricsDefine.LyricsListInfo info = new LyricsDefine.LyricsListInfo();
        info.items = null;
        info.status = 1;

        if (music != null && (!TextUtils.isEmpty(music.name) || !TextUtils.isEmpty(music.artist))) {
            // Either name or artist may be empty, but not both.
            String url = UrlManagerUtils.getSearchLyricUrl(music.name, music.artist);
            HttpSession session = new HttpSession();
            session.setTimeout(15000L);
            HttpResult httpResult = null;
            if (!TextUtils.isEmpty(url)) httpResult = session.get(url);
            if (httpResult != null && httpResult.isOk()) {
                LyricsProtocolImpl protocol = new LyricsProtocolImpl();
                if (protocol.parseListResponse(httpResult.data)) {
                    if (protocol.isList()) {
                        info.status = 0;
                        info.items = protocol.getListItems();
                    } else if (protocol.protocolType == LyricsDefine.ProtocolType.NONE) {
                        info.status = 2;
                    }
                }
            }
        }
        return info;
    }

    public static LyricsDefine.LyricsInfo loadLocalLyrics(Music music) {
        String localLyricsText = null;
        LyricsDefine.LyricsType localLyricsType = LyricsDefine.LyricsType.LRC;
        LyricsDefine.LyricsInfo info = null;

        if (music != null) {
            String fullPathName = KwFileUtils.getFileNameWithoutSuffix(music.filePath);
            if (!TextUtils.isEmpty(fullPathName)) {
                String fileName = fullPathName + ".lrc";
                localLyricsText = KwFileUtils.fileRead(fileName);
                if (!TextUtils.isEmpty(localLyricsText)) {
                    // A file starting with the six characters "utf8\r\n" keeps its first read
                    // minus that marker. Any other file is read again with the charset detected
                    // for it, or read with the default when no charset is detected.
                    if (localLyricsText.startsWith("utf8\r\n")) {
                        localLyricsText = localLyricsText.substring(6);
                    } else {
                        String charset = KwFileUtils.getFileCharset(fileName);
                        if (TextUtils.isEmpty(charset)) {
                            localLyricsText = KwFileUtils.fileRead(fileName);
                        } else {
                            localLyricsText = KwFileUtils.fileRead(fileName, charset);
                        }
                    }
                }
                localLyricsType = LyricsDefine.LyricsType.LRC;
            }

            // Local results are marked not cached and always typed LRC; an empty or unreadable
            // file gives null.
            if (!TextUtils.isEmpty(localLyricsText)) {
                info = new LyricsDefine.LyricsInfo();
                info.cached = false;
                info.text = localLyricsText;
                info.type = localLyricsType;
            }
        }
        return info;
    }
}
