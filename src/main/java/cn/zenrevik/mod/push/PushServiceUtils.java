/*
 * Tracks whether external storage is readable and writable and computes the push directory under
 * it. register installs a receiver for media mount and removal broadcasts that refreshes the two
 * flags, and refreshes them once at once; unregister removes it and must follow a register.
 * isStorageReady is true only while storage is mounted read-write.
 */
package cn.zenrevik.mod.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

public class PushServiceUtils
{
    private static final String externalStorageDir;
    private static final String kwPlayerDir;
    private static final String pushBaseDir;
    BroadcastReceiver mediaReceiver;
    boolean mediaReadable;
    boolean mediaWritable;

    public PushServiceUtils() {
        this.mediaReadable = false;
        this.mediaWritable = false;
    }

    /**
     * With the marker file this gives <external storage>/KwPlayerHD/push/, without it <external
     * storage>/KwPlayerHD/.push/.
     */
    public static String getPushDir() {
        return PushServiceUtils.pushBaseDir + "push" + File.separator;
    }

    public boolean isStorageReady() {
        return this.mediaReadable && this.mediaWritable;
    }

    public void register(final ContextWrapper contextWrapper) {
        this.mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                PushServiceUtils.this.updateMediaState();
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        // Media broadcasts carry file URIs, and an intent with data matches only filters naming
        // its scheme, so without this line the receiver gets nothing.
        intentFilter.addDataScheme("file");
        contextWrapper.registerReceiver(this.mediaReceiver, intentFilter);
        this.updateMediaState();
    }

    public void unregister(final ContextWrapper contextWrapper) {
        // A second unregister of the same receiver makes the platform throw
        // IllegalArgumentException; PushService's stopped flag keeps onDestroy from repeating the
        // call made by shutdown.
        contextWrapper.unregisterReceiver(this.mediaReceiver);
    }

    public void updateMediaState() {
        String externalStorageState = null;
        try {
            externalStorageState = Environment.getExternalStorageState();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null state from a failed lookup falls to the last branch and clears both flags.
        if ("mounted".equals(externalStorageState)) {
            this.mediaReadable = true;
            this.mediaWritable = true;
        }
        else if ("mounted_ro".equals(externalStorageState)) {
            this.mediaReadable = true;
            this.mediaWritable = false;
        }
        else {
            this.mediaReadable = false;
            this.mediaWritable = false;
        }
    }

    static {
        // Runs once when the class loads, so the marker file is checked once per process; creating
        // or deleting it later changes nothing until a restart.
        externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        kwPlayerDir = PushServiceUtils.externalStorageDir + "KwPlayerHD" + File.separator;
        boolean hasMarker;
        if (new File(PushServiceUtils.externalStorageDir + File.separator + "kuwo.zhp").exists()) {
            hasMarker = true;
        }
        else {
            hasMarker = false;
        }
        // without the marker file the push folder is kept hidden
        String prefix = "";
        if (!hasMarker) {
            prefix = ".";
        }
        pushBaseDir = PushServiceUtils.kwPlayerDir + prefix;
    }
}
