/*
 * Stores MV download records in one SQLite table, "mvdown", through a database handle taken once
 * from DataBaseManager when the singleton is built. The listid column splits rows into two lists:
 * downloadingListId (10) for downloads in progress and downloadedListId (0) for finished ones.
 * Within those lists a record is identified by rid plus mvquality. Each database method checks
 * isDbOpen first and does its SQL between DataBaseManager lock and unlock. Rows are written
 * through buildContentValues and read back with Music.readFromCursor, with imageUrl taken from the
 * mviconurl column. Exceptions are printed and swallowed, so callers see 0, false or a partial
 * list.
 */
package cn.zenrevik.mod.mvcache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.mod.list.MusicListInner;

import java.util.List;

public class MVCacheDBHelper {
    /**
     * Eager singleton: the constructor runs when the class loads, so the handle is fetched only
     * once. If that fails, db stays null and every database method returns its empty result.
     */
    private static MVCacheDBHelper instance = new MVCacheDBHelper();
    /**
     * Null when getDatabase threw a SQLiteException; isDbOpen also treats a closed handle as
     * unusable.
     */
    private SQLiteDatabase db;
    private static String tableName = "mvdown";
    private static String ridColumn = "rid";
    private static String listIdColumn = "listid";
    private static String nameColumn = "name";
    private static String artistColumn = "artist";
    private static String artistIdColumn = "artistid";
    private static String albumColumn = "album";
    private static String durationColumn = "duration";
    private static String hotColumn = "hot";
    private static String sourceColumn = "source";
    private static String resourceColumn = "resource";
    private static String hasMvColumn = "hasmv";
    private static String mvQualityColumn = "mvquality";
    private static String hasKalaOkColumn = "haskalaok";
    private static String downSizeColumn = "downsize";
    private static String downQualityColumn = "downquality";
    private static String filePathColumn = "filepath";
    private static String fileFormatColumn = "fileformat";
    private static String fileSizeColumn = "filesize";
    private static String createTimeColumn = "createtime";
    private static String mvIconUrlColumn = "mviconurl";
    /**
     * Projection for every full-row query. It includes mviconurl so the loaders can find that
     * column by name after readFromCursor.
     */
    private static String[] columnNames = new String[] { "id", ridColumn,
            nameColumn, artistColumn, artistIdColumn, albumColumn,
            durationColumn, hotColumn, sourceColumn, resourceColumn,
            hasMvColumn, mvQualityColumn, hasKalaOkColumn, downSizeColumn,
            downQualityColumn, filePathColumn, fileFormatColumn,
            fileSizeColumn, createTimeColumn, mvIconUrlColumn, listIdColumn };
    // list id of MVs that are still being downloaded
    public static long downloadingListId = 10;
    // list id of MVs whose download has finished
    public static long downloadedListId = 0;

    public static MVCacheDBHelper getInstance() {
        return instance;
    }

    private MVCacheDBHelper() {
        try {
            this.db = DataBaseManager.getInstance().getDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            this.db = null;
        }
    }

    private boolean isDbOpen() {
        boolean ret = true;
        if (this.db == null || !this.db.isOpen()) {
            LogMgr.e("MVCacheDBHelper", " game Download Db open Error");
            ret = false;
        }
        return ret;
    }

    /**
     * Deletes the rows whose rid and quality both match and returns how many went, or 0 when the
     * database is closed or the delete throws. For example, rid 123 with quality "MP4" binds
     * {"123", "MP4"}. The brackets quote the column names as SQLite identifiers.
     */
    public int deleteDownTask(long rid, String mvQuality) {
        int size = 0;
        if (isDbOpen()) {
            String where = " [" + ridColumn + "] = ?" + " and" + " ["
                    + mvQualityColumn + "] = ?";
            String[] whereArgs = new String[] { "" + rid, mvQuality };

            try {
                DataBaseManager.getInstance().lock("DownloadDBMgr.delDownTask");
                size = this.db.delete(tableName, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DataBaseManager.getInstance().unlock();
            }
        }
        return size;
    }

    /**
     * Replaces rather than duplicates: an existing rid+quality row is deleted first, then a new
     * row is inserted with listid 0, so the record goes straight into the finished list.
     * hasDownTask and deleteDownTask take and release the lock themselves, so they finish before
     * this method locks. Returns the insert result, which SQLiteDatabase.insert sets to -1 on
     * failure, or 0 for a null music, a closed database or an exception.
     */
    public long addDownTask(Music music) {
        if (music != null && isDbOpen()) {
            if (hasDownTask(music.rid, music.mvQuality)) {
                deleteDownTask(music.rid, music.mvQuality);
            }
            ContentValues values = buildContentValues(music,downloadedListId);
            if (values != null) {
                try {
                    DataBaseManager.getInstance().lock("MVCacheDBHelper.addDownTask");
                    return this.db.insert(tableName, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DataBaseManager.getInstance().unlock();
                }
            }
        }
        return 0;
    }

    /**
     * Returns null for a null music. Otherwise the cover address (imageUrl) goes through StringUtils.getNotNullString
     * before it is stored.
     */
    public ContentValues buildContentValues(Music music, long listId) {
        ContentValues values = null;
        if (music == null) {
            values = null;
        } else {
            values = music.toContentValues(listId);
            String mvIconUrl = StringUtils.getNotNullString(music.imageUrl);
            values.put(mvIconUrlColumn, mvIconUrl);
        }
        return values;
    }

    /**
     * Appends the finished rows (listid 0) to the caller's list, newest createtime first. A null
     * list or a closed database leaves it untouched. A failure part-way keeps whatever rows were
     * already appended.
     */
    public void fillDownloadedMusics(List musics) {
        if (musics == null) {
            return;
        }
        if (!isDbOpen()) {
            return;
        }
        Cursor cursor = null;
        try {

            // The list id is bound as the string "0".
            String[] whereArgs = { downloadedListId + "" };

            DataBaseManager.getInstance().lock("DownloadDBMgr.getDownedsList1");
            cursor = this.db.query(tableName, columnNames, " " + listIdColumn
                    + "=? ", whereArgs, null, null, " ["+createTimeColumn +"] desc");
            if(cursor != null){
                while(cursor.moveToNext()){
                    Music music = new Music();
                    music.readFromCursor(cursor);
                    String mvIconUrl = cursor.getString(cursor.getColumnIndex(mvIconUrlColumn));
                    music.imageUrl = mvIconUrl;
                    musics.add(music);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DataBaseManager.getInstance().unlock();
        }
    }
    /**
     * Updates only the icon column, on every row with this rid, whatever its quality or list.
     * imageUrl is stored as given, without the null-to-string step in buildContentValues. Returns
     * the number of rows changed.
     */
    public int updateMvIconUrl(Music music) {
        if (music == null) {
            return 0;
        }
        if (!isDbOpen()) {
            return 0;
        }
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put(mvIconUrlColumn, music.imageUrl);

        String where = " [" + ridColumn + "] = ? ";
        String[] whereArgs = { music.rid + "" };
        DataBaseManager.getInstance().lock("DownloadDBMgr.updateDownloadingMusicMvIconUrl");
        try {
            ret = this.db.update(tableName, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataBaseManager.getInstance().unlock();
        }
        return ret;
    }
    /**
     * Rewrites all columns from music with the given listId on every row with music.rid. Passing
     * downloadedListId (0) for a row written with downloadingListId (10) moves it from the
     * in-progress list to the finished list. Returns 0 for a null music or a closed database.
     */
    public int updateDownloadedInfo(Music music, long listId) {
        if (music == null) {
            return 0;
        }
        if (!isDbOpen()) {
            return 0;
        }
        int ret = 0;
        ContentValues values = buildContentValues(music, listId);
        String where = " [" + ridColumn + "] = ? ";
        String[] whereArgs = { music.rid + "" };
        DataBaseManager.getInstance().lock("DownloadDBMgr.updateDownloadedInfo");
        try {
            ret = this.db.update(tableName, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataBaseManager.getInstance().unlock();
        }
        return ret;
    }

    /**
     * Returns the in-progress rows, oldest first, because the order clause has no direction and
     * SQL defaults to ascending. The result is never null: it is an empty list when the database
     * is closed.
     */
    public MusicList loadDownloadingMusics() {
        MusicListInner musicList = new MusicListInner(ListType.LIST_DOWNLOAD_MV);
        if (!isDbOpen()) {
            return musicList;
        }
        Cursor cursor = null;
        try {

            // The list id goes into the SQL text itself, giving " listid=10 ", so no bind
            // arguments are passed.
            String where = " " + listIdColumn + "=" + downloadingListId + " ";
            DataBaseManager.getInstance().lock("MVCacheDBHelper.loadDownloadingMusics");
            cursor = this.db.query(tableName, columnNames, where, null, null,
                    null, " ["+createTimeColumn +"] ");
            if(cursor != null){
                while(cursor.moveToNext()){
                    Music music = new Music();
                    music.readFromCursor(cursor);
                    String mvIconUrl = cursor.getString(cursor.getColumnIndex(mvIconUrlColumn));
                    music.imageUrl = mvIconUrl;
                    musicList.appendMusic(music);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DataBaseManager.getInstance().unlock();
        }
        return musicList;
    }
    /**
     * Returns true when at least one row matches both rid and quality, in either list. Only the
     * count is used, so the query selects just two columns. The cursor is closed before returning,
     * and finally still unlocks. Returns false when the database is closed, the cursor is null or
     * the query throws.
     */
    public boolean hasDownTask(long rid, String mvQuality) {
        if (isDbOpen()) {
            Cursor cursor = null;
            String[] columns = new String[] { ridColumn, mvQualityColumn };
            String where = " [" + ridColumn + "] = ?" + " and" + " ["
                    + mvQualityColumn + "]= ?";
            String[] whereArgs = new String[] { "" + rid, mvQuality };

            DataBaseManager.getInstance().lock("DownloadDBMgr.hasDownTask");
            try {
                cursor = this.db.query(tableName, columns, where, whereArgs,
                        null, null, null);
                if (cursor != null) {
                    int cnt = cursor.getCount();
                    cursor.close();
                    cursor = null;
                    if (cnt > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                DataBaseManager.getInstance().unlock();
            }
        }
        return false;
    }

    /**
     * Unlike addDownTask, this never replaces anything. If a rid+quality row exists in any list,
     * nothing is inserted and 0 is returned. Otherwise the row is inserted with listid 10.
     */
    public long addDownloadingMusic(Music music) {
        if (music != null && isDbOpen() && !hasDownTask(music.rid,music.mvQuality)) {
            ContentValues values = buildContentValues(music,downloadingListId);
            if (values != null) {
                try {
                    DataBaseManager.getInstance().lock("DownloadDBMgr.addDownloadingMusic");
                    return this.db.insert(tableName, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DataBaseManager.getInstance().unlock();
                }
            }
        }
        return 0;
    }
    /**
     * Same query and order as fillDownloadedMusics (listid 0, newest first), but the rows are
     * collected into a new MusicListInner. The result is empty when the database is closed.
     */
    public MusicList loadDownloadedMusics() {
        MusicListInner musicList = new MusicListInner(ListType.LIST_DOWNLOAD_MV);
        if (!isDbOpen()) {
            return musicList;
        }
        Cursor cursor = null;
        try {
            String[] whereArgs = { downloadedListId + "" };
            DataBaseManager.getInstance().lock("MVCacheDBHelper.loadDownloadedMusics");
            cursor = this.db.query(tableName, columnNames, " " + listIdColumn
                    + "=? ", whereArgs, null, null, " ["+createTimeColumn +"] desc");
            if(cursor != null){
                while(cursor.moveToNext()){
                    Music music = new Music();
                    music.readFromCursor(cursor);
                    String mvIconUrl = cursor.getString(cursor.getColumnIndex(mvIconUrlColumn));
                    music.imageUrl = mvIconUrl;
                    musicList.appendMusic(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DataBaseManager.getInstance().unlock();
        }
        return musicList;
    }
    /**
     * Deletes every in-progress row (listid 10) at once and returns how many were removed.
     */
    public int deleteDownloadingTasks() {
        int size = 0;
        if (isDbOpen()) {
            String where = " [" + listIdColumn + "] = ?";
            String[] whereArgs = new String[] { downloadingListId + "" };

            try {
                DataBaseManager.getInstance().lock("DownloadDBMgr.delDownTask");
                size = this.db.delete(tableName, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DataBaseManager.getInstance().unlock();
            }
        }
        return size;
    }
}
