/*
 * Each public method hands its RingtoneManager type and the matching MediaStore flag column to one
 * shared routine. That routine checks the file, adds it to the media store with the flag set, and
 * makes the new entry the system default for that type.
 */
package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zenrevik.base.bean.Music;

import java.util.Locale;

/**
 * Makes a local song the phone's ringtone, notification sound or alarm: 0 done, -2 a format the
 * system player cannot play, -3 no such file or the system refused.
 */
public class RingtoneUtils {
    public static int setRingtone(Activity act, Music music) {
        return set(act, music, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE);
    }

    public static int setNotification(Activity act, Music music) {
        return set(act, music, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
    }

    public static int setAlarm(Activity act, Music music) {
        return set(act, music, RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM);
    }

    private static int set(Activity act, Music music, int type, String column) {
        if (music == null || !KwFileUtils.isExist(music.filePath)) {
            return -3;
        }
        // The extension is lowercased with Locale.US so that "MP3" becomes "mp3" on any device
        // locale. It is used both for the format check and as the MIME subtype, so "a.mp3" gets
        // "audio/mp3".
        String ext = KwFileUtils.getFileExtension(music.filePath).toLowerCase(Locale.US);
        if (!KwMediaInfo.getAudioTypes().contains(ext)) {
            return -2;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, music.filePath);
            values.put(MediaStore.MediaColumns.TITLE, music.name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + ext);
            values.put(column, true);
            // getContentUriForPath picks the media table for the volume the path lies on. A null
            // Uri means the provider added no row.
            Uri uri = act.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(music.filePath), values);
            if (uri == null) {
                return -3;
            }
            RingtoneManager.setActualDefaultRingtoneUri(act, type, uri);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }
}
