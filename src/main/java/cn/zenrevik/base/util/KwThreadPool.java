package cn.zenrevik.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background work by kind: NET for requests, NORMAL for local work (scans, files), IMMEDIATELY
 * for jobs that must not wait behind others. Threads are daemons, so they never hold up exit.
 */
public class KwThreadPool {

    public enum JobType {
        NET, NORMAL, IMMEDIATELY
    }

    private static final ThreadFactory FACTORY = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KwThreadPool");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService NET = Executors.newFixedThreadPool(5, FACTORY);
    private static final ExecutorService NORMAL = Executors.newFixedThreadPool(5, FACTORY);
    private static final ExecutorService IMMEDIATELY = Executors.newCachedThreadPool(FACTORY);

    public static void runThread(JobType type, Runnable r) {
        (type == JobType.NET ? NET : type == JobType.NORMAL ? NORMAL : IMMEDIATELY).execute(r);
    }
}
