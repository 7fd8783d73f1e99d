package cn.zenrevik.base.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;

import java.io.File;

/**
 * Reads a local file's tags into a new Music. A song without a title is named after its file,
 * e.g. "/sdcard/a.mp3" is named "a"; without artist or album it gets the unknown names.
 */
public class ScanMusicTag {

    /** Null when the file does not exist. */
    public static Music scanMusicTag(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        Music music = new Music();
        music.filePath = file.getAbsolutePath();
        music.fileSize = file.length();
        music.fileFormat = KwFileUtils.getFileExtension(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(music.filePath);
            music.name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            music.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            music.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            music.duration = StringUtils.String2Int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0) / 1000;
        } catch (Exception e) {
            // no readable tags: the file name stands in below
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(music.name)) {
            music.name = KwFileUtils.getFileNameByPath(path);
        }
        if (TextUtils.isEmpty(music.artist)) {
            music.artist = Constants.UNKNOWN_ARTIST;
        }
        if (TextUtils.isEmpty(music.album)) {
            music.album = Constants.UNKNOWN_ALBUM;
        }
        return music;
    }
}
