/*
 * Builds the filter the native scanner receives: a lowercased set of directories to skip and a
 * list of accepted file extensions, both stored inside a NativeScannerFilter, plus a duration rule
 * for songs that were already read. configure is the entry point. It first calls reset, then
 * optionally adds the default ignored directories, sets the duration flags and finally loads the
 * formats. Because addIgnoreDir and loadSupportFormats only append, calling configure again is
 * what keeps repeated scans from piling up entries. The scanner's worker later calls checkDuration
 * on each tagged song, using the minimum duration held by the native filter.
 */
package cn.zenrevik.mod.localmgr;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.natives.NativeScannerFilter;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwMediaInfo;
import cn.zenrevik.service.kwplayer.codec.DecoderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirectoryScanFilter {
    public NativeScannerFilter nativeFilter = new NativeScannerFilter();

    @SuppressLint("DefaultLocale")
    private void addIgnoreDir(String dir) {
        // Strips one trailing slash and lowercases the path, so "/sdcard/DCIM/" is stored as
        // "/sdcard/dcim" and compares the same however it was typed.
        String path = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        this.nativeFilter.getIgnoreDirs().add(path.toLowerCase());
    }

    /**
     * Collects decoder formats plus "ogg". When the media-info list is non-empty, the two lists
     * are merged through a HashSet, which drops duplicates and leaves set iteration order. When
     * that list is null or empty, no deduplication happens here.
     */
    private void loadSupportFormats() {
        ArrayList<String> formats = DecoderManager.getSupportFormats();
        formats.add("ogg");
        List<String> audioType = KwMediaInfo.getAudioTypes();
        if (!(audioType == null || audioType.isEmpty())) {
            // merge both format lists without duplicates
            Set<String> formatSet = new HashSet<>();
            for (String format : audioType) {
                formatSet.add(format);
            }
            for (String format : formats) {
                formatSet.add(format);
            }
            formats.clear();
            for (String format : formatSet) {
                formats.add(format);
            }
        }
        // Each format is stored with exactly one leading dot: "mp3" becomes ".mp3", while ".flac"
        // is kept as is.
        for (String format2 : formats) {
            if (!format2.startsWith(".")) {
                this.nativeFilter.getmFormats().add("." + format2);
            } else {
                this.nativeFilter.getmFormats().add(format2);
            }
        }
    }

    /**
     * Only the three lists are cleared; the duration flags and the minimum duration in the native
     * filter keep their values.
     */
    public void reset() {
        this.nativeFilter.getIgnoreDirs().clear();
        this.nativeFilter.getIgnoreFiles().clear();
        this.nativeFilter.getmFormats().clear();
    }

    public void configure(boolean checkDuration, boolean addDefaultDir) {
        reset();
        if (addDefaultDir) {
            addDefaultIgnoreDirs();
        }
        this.nativeFilter.setIsCheckDuration(checkDuration);
        // With the duration check off, skipping small files is also forced off; with it on, the
        // existing skip setting is left untouched.
        if (!checkDuration) {
            this.nativeFilter.setIsSkipMinFile(false);
        }
        loadSupportFormats();
    }

    /**
     * A song passes when checking is disabled, when its duration is unknown (zero or negative), or
     * when it reaches the minimum. With a minimum of 30, a duration of 12 fails, while 0 and 45
     * pass. A null song fails.
     */
    public boolean checkDuration(Music song) {
        if (song == null) {
            return false;
        }
        return !this.nativeFilter.isCheckDuration() || song.duration <= 0 || song.duration >= this.nativeFilter.getMinSongDuration();
    }

    /**
     * "/mnt/shell" is always added, but the entries below are added only when
     * DirUtils.getDirectory(DirUtils.DIR_ROOT) is non-empty.
     */
    public void addDefaultIgnoreDirs() {
        addIgnoreDir("/mnt/shell");
        // Entries are formed by plain concatenation, so an sdRoot of "/sdcard/" yields
        // "/sdcard/DCIM", stored as "/sdcard/dcim".
        String sdRoot = DirUtils.getDirectory(DirUtils.DIR_ROOT);
        if (!TextUtils.isEmpty(sdRoot)) {
            addIgnoreDir(sdRoot + "DCIM");
            addIgnoreDir(sdRoot + "LOST.DIR");
            addIgnoreDir(sdRoot + "mediaringtone");
            addIgnoreDir(sdRoot + "91PandaReader");
            addIgnoreDir(sdRoot + "CamScanner");
            addIgnoreDir(sdRoot + "NengApps");
            addIgnoreDir(sdRoot + "RMS");
            addIgnoreDir(sdRoot + "YYFarm");
            addIgnoreDir(sdRoot + "bugtogo");
            addIgnoreDir(sdRoot + "byread");
            addIgnoreDir(sdRoot + "cardiotrainer");
            addIgnoreDir(sdRoot + "gameloft");
            addIgnoreDir(sdRoot + "goweatherlog");
            addIgnoreDir(sdRoot + "tencehnt");
            addIgnoreDir(sdRoot + "tigermap");
            addIgnoreDir(sdRoot + "viva2");
            addIgnoreDir(sdRoot + "droidhen");
            addIgnoreDir(sdRoot + "iReader");
            addIgnoreDir(sdRoot + "openfeint");
            addIgnoreDir(sdRoot + "Tencent/MicroMsg");
            addIgnoreDir(sdRoot + "Tencent/com/tencent");
            addIgnoreDir(sdRoot + "netease/vopen");
            addIgnoreDir(sdRoot + "Mstore/TempImage");
            addIgnoreDir(sdRoot + "DUOMIcache");
            addIgnoreDir(sdRoot + "Mstore/TempImage");
            addIgnoreDir(sdRoot + "Recorder");
            addIgnoreDir(sdRoot + "Ringtones");
            addIgnoreDir(sdRoot + "MIUI/ringtone");
            addIgnoreDir("/storage_int");
            addIgnoreDir("/cache");
            addIgnoreDir("/config");
            addIgnoreDir("/data");
            addIgnoreDir("/dev");
            addIgnoreDir("/etc");
            addIgnoreDir("/init");
            addIgnoreDir("/proc");
            addIgnoreDir("/sys");
            addIgnoreDir("/system");
            addIgnoreDir("/tmp");
            addIgnoreDir("/root");
            addIgnoreDir("/sbin");
            if (new File("/storage/emulated/legacy").exists()) {
                addIgnoreDir("/storage/emulated/0");
            }
            // The program's own working directories from DirUtils are excluded as well, each going
            // through addIgnoreDir so trailing slashes are trimmed.
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_CACHE));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_LYRIC));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_CODECS));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_CRASH));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.TEMP));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.LOG));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.SKIN));
            addIgnoreDir(DirUtils.getDirectory(DirUtils.KWDIR_PLAYLISTS));
        }
    }
}
