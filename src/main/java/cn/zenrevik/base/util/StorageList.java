/*
 * Asks the system StorageManager for its volumes and turns each one into an absolute path string,
 * which SDCardUtils then filters and labels.
 */
package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The mounted storage volumes, the primary (built-in) one first. */
public class StorageList {
    private final StorageManager manager;

    public StorageList(Activity act) {
        manager = (StorageManager) act.getSystemService(Context.STORAGE_SERVICE);
    }

    public String[] getVolumePaths() {
        List<String> paths = new ArrayList<String>();
        for (StorageVolume volume : manager.getStorageVolumes()) {
            // getDirectory returns null for a volume that is not mounted, so such volumes are
            // skipped instead of adding a null path.
            File dir = volume.getDirectory();
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
