/*
 * startScan copies the observer list, then walks each root depth-first on a new thread named
 * NativeScanner. The scanning flag is set under the lock and cleared by that thread, which keeps
 * scans from overlapping. stopScan only sets a flag that the walk checks before each entry, so a
 * stopped scan still clears scanning and sends OnScanComplete. Observers added during a scan are
 * reached only by the next scan.
 */
package cn.zenrevik.base.natives;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the given roots on its own thread, one scan at a time, and reports each file whose
 * extension the filter lists; the observers get OnScanStart, onScanFileFound for each file and
 * OnScanComplete, also after stopScan.
 */
public class NativeScannerManager {
    private static final NativeScannerManager instance = new NativeScannerManager();

    private final ArrayList<NativeScannerInterface> observers = new ArrayList<NativeScannerInterface>();
    private volatile boolean scanning;
    private volatile boolean stopped;

    public static NativeScannerManager getInstance() {
        return instance;
    }

    public synchronized void addObserver(NativeScannerInterface ob) {
        if (!observers.contains(ob)) {
            observers.add(ob);
        }
    }

    /**
     * False while another scan runs.
     */
    public synchronized boolean startScan(final ArrayList<String> roots, final NativeScannerFilter filter) {
        if (scanning) {
            return false;
        }
        scanning = true;
        stopped = false;
        final List<NativeScannerInterface> obs = new ArrayList<NativeScannerInterface>(observers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (NativeScannerInterface ob : obs) {
                    ob.OnScanStart();
                }
                for (String root : roots) {
                    walk(new File(root), filter, obs);
                }
                // scanning is cleared before OnScanComplete, so an observer may start a new scan
                // from inside that callback.
                scanning = false;
                for (NativeScannerInterface ob : obs) {
                    ob.OnScanComplete();
                }
            }
        }, "NativeScanner").start();
        return true;
    }

    public void stopScan() {
        stopped = true;
    }

    private void walk(File dir, NativeScannerFilter filter, List<NativeScannerInterface> obs) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or a path that is not a directory,
        // which skips it; a root that does not exist is therefore ignored.
        for (int i = 0; files != null && i < files.length && !stopped; i++) {
            String path = files[i].getAbsolutePath();
            // Matching ignores case, so the filter sets must hold lowercase entries;
            // /sdcard/Music/A.MP3 matches .mp3.
            String lower = path.toLowerCase();
            // The dot must come after the last slash, so a dot in a folder name, as in /a.b/song,
            // does not count as an extension.
            int dot = lower.lastIndexOf('.');
            if (files[i].isDirectory()) {
                if (!filter.getIgnoreDirs().contains(lower)) {
                    // An ignored directory is skipped together with everything beneath it.
                    walk(files[i], filter, obs);
                }
            } else if (dot > lower.lastIndexOf('/') && filter.getmFormats().contains(lower.substring(dot))
                    && !filter.getIgnoreFiles().contains(lower)
                    && !(filter.isSkipMinFile() && files[i].length() < NativeScannerFilter.MIN_FILE_SIZE)) {
                // Each match is reported right away on the scanning thread, before the walk goes
                // on.
                for (NativeScannerInterface ob : obs) {
                    ob.onScanFileFound(path);
                }
            }
        }
    }
}
