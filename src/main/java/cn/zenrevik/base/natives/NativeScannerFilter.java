package cn.zenrevik.base.natives;

import java.util.Collection;
import java.util.HashSet;

/**
 * What NativeScannerManager skips and reports: ignored dirs and files (lowercased absolute paths),
 * extensions with their dot (".mp3"), and files under MIN_FILE_SIZE bytes while isSkipMinFile.
 */
public class NativeScannerFilter {
    static final long MIN_FILE_SIZE = 100 * 1024;

    private final Collection<String> ignoreDirs = new HashSet<String>();
    private final Collection<String> ignoreFiles = new HashSet<String>();
    private final Collection<String> formats = new HashSet<String>();
    private boolean checkDuration = true;
    private boolean skipMinFile = true;

    public Collection<String> getIgnoreDirs() {
        return ignoreDirs;
    }

    public Collection<String> getIgnoreFiles() {
        return ignoreFiles;
    }

    public Collection<String> getmFormats() {
        return formats;
    }

    public void setIsCheckDuration(boolean check) {
        checkDuration = check;
    }

    public boolean isCheckDuration() {
        return checkDuration;
    }

    public void setIsSkipMinFile(boolean skip) {
        skipMinFile = skip;
    }

    public boolean isSkipMinFile() {
        return skipMinFile;
    }

    /**
     * In seconds, as Music.duration.
     */
    public int getMinSongDuration() {
        return 60;
    }
}
