/*
 * Loads lyrics for one track and reports each stage through LyricsSendNotice. run first sends
 * BEGIN. loadLyrics then uses cached text when the cache reports it present, and otherwise fetches
 * from the server, falling back to a lyrics file beside the audio. Text from any source is parsed
 * by the verbatim or plain parser according to its type, laid out to the screen width and sent as
 * SUCCESS. When nothing parses, FAILED or NONE is sent based on the fetch result code. The running
 * flag from the base class is checked between steps, and each check that finds it true ends the
 * work early.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.mod.lyric.LyricsDefine.DownloadStatus;
import cn.zenrevik.mod.lyric.LyricsDefine.LyricsInfo;

public final class LyricsRunner extends LyricsBaseRunner {
    /**
     * cancelled is passed on unchanged: here it skips the cache and local-file lookups, in
     * LyricsStream.fetchLyricsInfo it selects bigMusic's URL, and it is sent onward as the
     * isLocalResult flag.
     */
    public LyricsRunner(Music music, boolean cancelled, Music bigMusic) {
        this.music = music;
        this.cancelled = cancelled;
        this.bigMusic = bigMusic;
    }

    private void loadLyrics() {
        LyricsInfo cachedLyrics = null;
        // With cancelled true the cache is never read, so cachedLyrics stays null and the fetch
        // path runs.
        if (!cancelled) cachedLyrics = LyricsStream.loadCachedLyrics(music);

        if (!running) {
            // Only an entry the cache reports as present counts here. Otherwise whatever was
            // loaded, possibly null, is handed to fetchAndSendLyrics, which skips its retry loop
            // when given a non-null info.
            boolean hasCachedText = cachedLyrics != null && cachedLyrics.text != null && cachedLyrics.cached;
            if (hasCachedText) {
                parseAndSendLyrics(cachedLyrics);
            } else {
                fetchAndSendLyrics(cachedLyrics);
            }
        }
    }

    private void parseAndSendLyrics(LyricsInfo info) {
        if (info != null) {
            // Types whose isVerbatim is true go to the verbatim parser and all others to the line
            // parser. A null parse result falls through to a fresh fetch.
            ILyrics lyrics = (info.type.isVerbatim() ? new VerbatimLyricsParserImpl() : new LyricsParserImpl()).parse(info.text);
            if (running) return;

            if (lyrics != null) {
                ILyrics verticalLyrics = lyrics.layout(getLyricWidth());
                LyricsSendNotice.sendLyricsResult(music, DownloadStatus.SUCCESS, lyrics, verticalLyrics, cancelled);
            } else {
                fetchAndSendLyrics(null);
                return;
            }
        }

        // Refresh the lyrics cache from the server, at most two tries within 15 seconds
        long startTime = System.currentTimeMillis();
        int[] result = {0};
        boolean timedOut = false;
        LyricsInfo remoteInfo = null;
        int retries = 2;
        while (remoteInfo == null && retries-- > 0 && !timedOut) {
            remoteInfo = LyricsStream.fetchLyricsInfo(music, cancelled, bigMusic, result);
            if (System.currentTimeMillis() - startTime > 15000L) {
                result[0] = 2;
                timedOut = true;
            }
            if (running) break;
        }
    }

    /**
     * Falls back to 1000 while DeviceUtils.WIDTH is still 0, so layout never receives a zero
     * width.
     */
    private int getLyricWidth() {
        if (DeviceUtils.WIDTH == 0) {
            return 1000;
        }
        return DeviceUtils.WIDTH;
    }

    private void fetchAndSendLyrics(LyricsInfo initialInfo) {
        // At most two tries within 15 seconds
        long startTime = System.currentTimeMillis();
        int[] result = {0};
        boolean timedOut = false;
        LyricsInfo info = initialInfo;
        int retries = 2;
        // The loop continues only while no info has arrived. For example, a first try that returns
        // null after 16000 ms sets result[0] to 2 and skips the second try, while a quick null
        // still allows one more try.
        while (info == null && retries-- > 0 && !timedOut) {
            info = LyricsStream.fetchLyricsInfo(music, cancelled, bigMusic, result);
            if (System.currentTimeMillis() - startTime > 15000L) {
                result[0] = 2;
                timedOut = true;
            }
            if (running) return;
        }

        // The lyrics file beside the audio is the last source tried, and it is skipped when
        // cancelled is true.
        if (!cancelled && info == null) {
            info = LyricsStream.loadLocalLyrics(music);
        }

        if (running) return;

        if (info != null) {
            ILyrics lyrics = (info.type.isVerbatim() ? new VerbatimLyricsParserImpl() : new LyricsParserImpl()).parse(info.text);
            if (running) return;

            if (lyrics != null) {
                ILyrics verticalLyrics = lyrics.layout(getLyricWidth());
                LyricsSendNotice.sendLyricsResult(music, DownloadStatus.SUCCESS, lyrics, verticalLyrics, cancelled);
                return;
            }
        }

        // result[0] holds the code from the last fetchLyricsInfo call, or 0 when the loop never
        // ran. A code of 3 maps to NONE, codes 0, 1 and 2 map to FAILED, and any other value sends
        // nothing.
        if (result[0] == 0) {
            LyricsSendNotice.sendLyricStatusWithFlag(music, DownloadStatus.FAILED, cancelled);
        } else if (result[0] == 1 || result[0] == 2) {
            LyricsSendNotice.sendLyricStatusWithFlag(music, DownloadStatus.FAILED, cancelled);
        } else if (result[0] == 3) {
            LyricsSendNotice.sendLyricStatusWithFlag(music, DownloadStatus.NONE, cancelled);
        }
    }

    @Override
    public void run() {
        // BEGIN is queued before any later status from this run.
        if (!running) LyricsSendNotice.sendLyricStatusWithFlag(music, DownloadStatus.BEGIN, cancelled);

        // A null music has nothing to look up, so FAILED follows BEGIN at once.
        if (!running && music == null) {
            LyricsSendNotice.sendLyricStatusWithFlag(music, DownloadStatus.FAILED, cancelled);
        } else if (!running) {
            loadLyrics();
        }
    }
}
