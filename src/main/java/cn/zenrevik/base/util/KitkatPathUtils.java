package cn.zenrevik.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked picture's Uri: file://, content:// with a _data column, and the
 * document Uris of the KitKat picker (external storage and media documents).
 */
public class KitkatPathUtils {

    public static String getPath(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(ctx, uri)) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(id[0]) && id.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + id[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && id.length > 1) {
                return getDataColumn(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { id[1] });
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(ctx, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context ctx, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
