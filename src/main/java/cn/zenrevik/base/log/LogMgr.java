/*
 * Every public method ends in print, which writes one logcat entry through Log.println at the
 * chosen priority. The other names only forward: debug and log go to d, info and logInfo to i, and
 * error, logException and printStackTrace to e.
 */
package cn.zenrevik.base.log;

import android.util.Log;

/**
 * 日志输出，写到logcat。各级别都有短名和长名两种写法。
 */
public class LogMgr {

    private static void print(int priority, String tag, String msg, Throwable t) {
        // A throwable is appended as its stack trace after a newline, so the message and the trace
        // share one entry; without one the message is logged unchanged.
        Log.println(priority, tag, msg + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable t) {
        // The message is empty, so the entry starts with a newline followed by the trace.
        print(Log.ERROR, tag, "", t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        e(tag, t);
    }

    public static void error(Throwable t) {
        // Overloads that take no tag log under LogMgr.
        e("LogMgr", t);
    }

    public static void logException(Throwable t) {
        e("LogMgr", t);
    }

    public static void logException(String tag, Throwable t) {
        e(tag, t);
    }

    public static void printStackTrace(Throwable t) {
        e("LogMgr", t);
    }

    public static void printStackTrace(String tag, Throwable t) {
        e(tag, t);
    }
}
