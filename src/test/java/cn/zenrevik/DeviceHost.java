package cn.zenrevik;

import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

/**
 * The host set-up of the start and of every test (src/test/resources/robolectric.properties names these shadows):
 * where Robolectric behaves otherwise than a device, these behave as the device does.
 */
public final class DeviceHost {
    private DeviceHost() {
    }

    /** As on a device, a folder of the assets lists its own entries (Robolectric lists every file below it). */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class DeviceAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            TreeSet<String> names = new TreeSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.replaceFirst("/.*", ""));
            }
            return names.toArray(new String[0]);
        }
    }

    /** As on a device, an asset is decoded from its start each time (Robolectric goes on where the last read ended). */
    @Implements(value = BitmapFactory.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class DeviceBitmapFactory extends ShadowNativeBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect padding, BitmapFactory.Options opts) {
            if (is instanceof AssetManager.AssetInputStream) {
                try {
                    is.reset();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ShadowNativeBitmapFactory.decodeStream(is, padding, opts);
        }
    }

    /** A device grants legacy external storage to an app that targets an SDK before 29 (this one targets 19). */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        @Implementation
        protected static boolean isExternalStorageLegacy() {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q;
        }
    }

    /** With legacy storage a device makes the public folder itself, of any name, and downloads into it. */
    @Implements(DownloadManager.Request.class)
    public static class DeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (!Environment.isExternalStorageLegacy()) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
            }
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * The device's widget service: an update for a provider reaches each of its placed widgets and replaces what they
     * show; a partial update applies its changes to what they show.
     */
    @Implements(AppWidgetManager.class)
    public static class DeviceWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            setAlwaysRecreateViewsDuringUpdate(true);
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }
}
