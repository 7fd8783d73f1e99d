package cn.zenrevik.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zenrevik.kwmusichd.App;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The app database: the music lists (kwhd_list), their music (kwhd_music) and the downloaded MVs
 * (mvdown). Work that must not interleave with other threads holds the lock between lock and
 * unlock (acquire and release are the same lock); the name only says who takes it.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    private static final String[] TABLES = {"kwhd_list", "kwhd_music", "mvdown"};
    private static final String MUSIC_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, listid INTEGER,"
            + " rid INTEGER, name TEXT, artist TEXT, artistid INTEGER, album TEXT, duration INTEGER,"
            + " hot INTEGER, source TEXT, resource TEXT, hasmv INTEGER, mvquality TEXT, haskalaok INTEGER,"
            + " downsize INTEGER, downquality TEXT, filepath TEXT, fileformat TEXT, filesize INTEGER,"
            + " createtime TEXT";

    private static DataBaseManager instance;
    private final ReentrantLock lock = new ReentrantLock();
    private final Context app;

    private DataBaseManager(Context app) {
        super(app, "kwmusichd.db", null, 1);
        this.app = app;
    }

    /** Opens the database of the application of context (again only for another application). */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new DataBaseManager(app);
        }
    }

    /** Opens the database of the running app if init has not run yet. */
    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            init(App.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kwhd_list (id INTEGER PRIMARY KEY AUTOINCREMENT, cloudid INTEGER, name TEXT,"
                + " showname TEXT, username TEXT, uid INTEGER DEFAULT 0, type TEXT, picture TEXT, listpath TEXT,"
                + " version INTEGER, syncflag INTEGER, radioid INTEGER, listsource TEXT, createtime TEXT)");
        db.execSQL("CREATE TABLE kwhd_music (" + MUSIC_COLUMNS + ")");
        db.execSQL("CREATE TABLE mvdown (" + MUSIC_COLUMNS + ", mviconurl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void lock(String name) {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void acquire(String name) {
        lock(name);
    }

    public void release() {
        unlock();
    }

    /** Deletes the rows of the given tables, or of every table for null. */
    public void clearAll(String[] tables) {
        lock("clearAll");
        try {
            for (String table : tables == null ? TABLES : tables) {
                getDatabase().delete(table, null, null);
            }
        } finally {
            unlock();
        }
    }
}
