package cn.zenrevik.mod.localmgr;

import java.util.ArrayList;

public interface DirectoryScanner$DirectoryScanListener {
    /**
     * Called at most once per scan; musics is cleared right after this returns, so keep a copy if
     * it is needed later.
     */
    void onFinish(boolean stopped, int foundCount, int failedCount, ArrayList musics);

    void onStart();

    /**
     * dir is the parent directory of the file that triggered this update.
     */
    void onProgress(int foundCount, int scannedCount, int musicCount, String dir);

}
