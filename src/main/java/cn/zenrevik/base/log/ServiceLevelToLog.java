/*
 * The single shared instance keeps a synchronized map from type followed by id to a pair of start
 * time and limit in milliseconds.
 */
package cn.zenrevik.base.log;

import java.util.HashMap;

/**
 * 服务耗时统计：startEvent开始计时，endEvent结束，超过给定时限的记一条服务质量日志；removeEvent放弃计时。
 * 事件以类别加id区分。
 */
public class ServiceLevelToLog {
    public static final int connectTimeout = 5000;
    public static final int readTimeout = 10000;
    public static final int writeTimeout = 10000;
    public static final int longTimeout = 20000;

    private static final ServiceLevelToLog instance = new ServiceLevelToLog();
    private final HashMap<String, long[]> events = new HashMap<String, long[]>();

    public static ServiceLevelToLog getInstance() {
        return instance;
    }

    public synchronized void startEvent(String type, String msg, int timeout, long id) {
        // Starting again with the same type and id restarts the timer and replaces the limit.
        events.put(type + id, new long[]{System.currentTimeMillis(), timeout});
    }

    public synchronized void endEvent(String type, long id) {
        // remove lets each start be ended only once; an end without a start, or a second end, does
        // nothing.
        long[] event = events.remove(type + id);
        if (event != null) {
            long time = System.currentTimeMillis() - event[0];
            // Only a duration strictly above the limit is logged, with code 2 and the elapsed
            // milliseconds as the message; a limit of 5000 with 6200 ms elapsed logs time=6200.
            if (time > event[1]) {
                ServiceLevelLogger.sendLog(type, "time=" + time, 2);
            }
        }
    }

    public synchronized void removeEvent(String type, long id) {
        events.remove(type + id);
    }
}
