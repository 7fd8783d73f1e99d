/*
 * Sends push log messages to logcat and to a file logger, each behind its own flag; both flags
 * start false. getLogger creates the file logger once, using double-checked locking on lock, and
 * turns off that logger's own logcat echo.
 */
package cn.zenrevik.mod.push;

import android.util.Log;

import cn.zenrevik.base.log.DebugLogger;
import cn.zenrevik.base.util.DirUtils;

public class PushLog
{
    private static boolean fileLogEnabled = false;
    private static DebugLogger logger = null;
    private static final Object lock;
    private static boolean logcatEnabled;

    static {
        lock = new Object();
        PushLog.logcatEnabled = false;
    }

    public static DebugLogger getLogger() {
        if (PushLog.logger == null) {
            synchronized (PushLog.lock) {
                if (PushLog.logger == null) {
                    PushLog.logger = DebugLogger.getInstance(DirUtils.getDirectory(DirUtils.LOG) + "kuwo_service_logcat.log");
                }
                if (PushLog.logger != null) {
                    PushLog.logger.disableLogcat();
                } else {
                    // Without a logger the file flag is forced off, because logError and logInfo
                    // call logger directly whenever that flag is on.
                    PushLog.fileLogEnabled = false;
                }
            }
        }
        return PushLog.logger;
    }

    public static void logError(final String tag, final String msg) {
        if (PushLog.logcatEnabled) {
            Log.e(tag, msg);
        }
        if (PushLog.fileLogEnabled) {
            PushLog.logger.error(tag, msg);
        }
    }

    public static void logInfo(final String tag, final String msg) {
        if (PushLog.logcatEnabled) {
            Log.i(tag, msg);
        }
        if (PushLog.fileLogEnabled) {
            PushLog.logger.info(tag, msg);
        }
    }
}
