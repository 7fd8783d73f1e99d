/*
 * getInstance keeps one logger per path in a static map, so all code that logs to the same path
 * shares one instance and its write lock. Each line first goes to logcat unless disableLogcat was
 * called, which affects every user of that path. write then reopens the file in append mode, adds
 * one line stamped with local time to the millisecond, and closes the file.
 */
package cn.zenrevik.base.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 写到文件的日志，每个文件一个实例；默认同时输出到logcat。
 */
public class DebugLogger {
    private static final HashMap<String, DebugLogger> loggers = new HashMap<String, DebugLogger>();
    private final String path;
    private boolean logcat = true;

    private DebugLogger(String path) {
        this.path = path;
    }

    public static synchronized DebugLogger getInstance(String path) {
        DebugLogger logger = loggers.get(path);
        if (logger == null) {
            logger = new DebugLogger(path);
            loggers.put(path, logger);
        }
        return logger;
    }

    public void disableLogcat() {
        logcat = false;
    }

    public void info(String tag, String msg) {
        if (logcat) {
            Log.i(tag, msg);
        }
        write("I", tag, msg);
    }

    public void error(String tag, String msg) {
        if (logcat) {
            Log.e(tag, msg);
        }
        write("E", tag, msg);
    }

    private synchronized void write(String level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try {
            FileWriter writer = new FileWriter(path, true);
            try {
                // Each line has the form timestamp, space, level letter, slash, tag, colon and
                // message, as in I/Player: started after the time.
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A failed write is printed and dropped; the caller never learns of it.
            e.printStackTrace();
        }
    }
}
