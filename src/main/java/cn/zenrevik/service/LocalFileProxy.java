package cn.zenrevik.service;

import cn.zenrevik.base.bean.Music;

import java.io.File;
import java.util.List;

/**
 * Song files on the device.
 */
public class LocalFileProxy {
    /**
     * Deletes the file of each song that has one.
     */
    public void deleteFiles(List<Music> musics) {
        for (Music music : musics) {
            if (music.filePath != null) {
                new File(music.filePath).delete();
            }
        }
    }
}
