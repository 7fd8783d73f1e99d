package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.lyric.LyricsDefine.DownloadStatus;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageType;

/**
 * Finds the head picture of one song, from the cache or else the server, and reports BEGIN, then
 * SUCCESS with the picture's file path, NONE when the server has none, or FAILED. Nothing more is
 * sent once running becomes true.
 */
public final class HeadPicRunner extends LyricsBaseRunner {
    public HeadPicRunner(Music music) {
        this.music = music;
    }

    @Override
    public void run() {
        if (running) return;
        LyricsSendNotice.sendLyricsPath(music, DownloadStatus.BEGIN, null);
        if (music == null) {
            LyricsSendNotice.sendLyricsPath(music, DownloadStatus.FAILED, null);
            return;
        }
        KwImage image = new KwImage();
        image.setImageType(ImageType.HEADPIC);
        LyricsDefine.ImageInfo info = image.getCachedImageInfo(music, false);
        // At most two tries, no new one after 15 seconds
        long startTime = System.currentTimeMillis();
        for (int tries = 2; info == null && !image.noPic && tries-- > 0 && System.currentTimeMillis() - startTime < 15000L; ) {
            info = image.getImageInfo(music, false);
            if (running) return;
        }
        if (running) return;
        // The downloaded info holds the cache key, so the file path is read from the cache.
        String path = info == null ? null : KwImage.getHeadPicPath(music);
        if (path != null) {
            LyricsSendNotice.sendLyricsPath(music, DownloadStatus.SUCCESS, path);
        } else {
            LyricsSendNotice.sendLyricsPath(music, image.noPic ? DownloadStatus.NONE : DownloadStatus.FAILED, null);
        }
    }
}
