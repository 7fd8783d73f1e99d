/*
 * Stores key/value rows in one SQLite table named push and serves them through the ContentProvider
 * insert, query, update and delete calls. Every call works on that table whatever URI it receives;
 * the URI is used only for change notifications and, in insert, to build the result. One
 * DataBaseHelper is created lazily, under a lock, by whichever call comes first, since onCreate
 * builds nothing.
 */
package cn.zenrevik.mod.push;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class PushContentProvider extends ContentProvider {
    /**
     * Opens the database under the name passed to super with schema version 1; raising that number
     * runs onUpgrade, which drops the push table and rebuilds it empty, so stored rows do not
     * survive a version change.
     */
    private static class DataBaseHelper extends SQLiteOpenHelper {
        public DataBaseHelper(Context context) {
            super(context, "cn.zenrevik.kwmusichd.PushContentProvider", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE push (_id INTEGER PRIMARY KEY,key VARCHAR(50),stringvalue  VARCHAR(50),intvalue INTEGER,defaultvalue  VARCHAR(50));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS push");
            onCreate(db);
        }
    }

    /**
     * Maps each exposed column to itself; SQLiteQueryBuilder rejects a projected column missing
     * from this map with IllegalArgumentException, so a new column must be added both here and in
     * the CREATE TABLE statement.
     */
    private static HashMap projectionMap = new HashMap();

    static {
        projectionMap.put(PushProviderMetaData.NoteTableMetaData._ID, PushProviderMetaData.NoteTableMetaData._ID);
        projectionMap.put("key", "key");
        projectionMap.put("stringvalue", "stringvalue");
        projectionMap.put("intvalue", "intvalue");
        projectionMap.put("defaultvalue", "defaultvalue");
    }

    private DataBaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        // The lock keeps two first calls from building separate helpers; insert, query and update
        // repeat the same check so any of them can come first.
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = new DataBaseHelper(this.getContext());
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // -1 is returned when the delete throws; the error is logged and no notification is sent.
        int i = -1;
        try {
            i = db.delete("push", selection, selectionArgs);
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            PushLog.logError("PushContentProvider", e.toString());
        }
        return i;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = new DataBaseHelper(this.getContext());
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert yields the new row id or -1 on failure; row id 5 gives CONTENT_URI with /5
        // appended, while failure returns null without notifying.
        long l = db.insert("push", null, values);
        if (l > 0) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(PushProviderMetaData.NoteTableMetaData.CONTENT_URI, l);
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("push");
        builder.setProjectionMap(projectionMap);
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = new DataBaseHelper(this.getContext());
            }
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null projection selects every column listed in projectionMap.
        return builder.query(db,
                projection, selection, selectionArgs, null,
                null, null);
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = new DataBaseHelper(this.getContext());
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Unlike delete, an exception here reaches the caller; the notification is sent for any
        // returned count, including 0.
        int i = db.update("push", values,
                selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }
}
