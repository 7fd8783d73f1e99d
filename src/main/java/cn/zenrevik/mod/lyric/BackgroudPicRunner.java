package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.lyric.LyricsDefine.DownloadStatus;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageType;

/**
 * Finds a background picture of one song. cancelled marks a search by hand for the artist in
 * bigMusic, which skips the cache and the network settings; paused is true in portrait and picks
 * the vertical pictures. Reports SUCCESS with the file path, NONE or FAILED.
 */
public final class BackgroudPicRunner extends LyricsBaseRunner {
    public BackgroudPicRunner(Music music, boolean isManual, Music manualArtist) {
        this.music = music;
        this.cancelled = isManual;
        this.bigMusic = manualArtist;
    }

    @Override
    public void run() {
        if (running) return;
        KwImage image = new KwImage();
        image.setImageType(ImageType.BACKGROUNDPIC);
        LyricsDefine.ImageInfo info = null;
        if (music != null && !cancelled) info = image.getBackgroundImage(music, paused, true);
        long startTime = System.currentTimeMillis();
        for (int tries = 2; music != null && info == null && !image.noPic && tries-- > 0
                && (cancelled || LyricsDownloadRunner.isBackgroundAllowed()) && System.currentTimeMillis() - startTime < 15000L; ) {
            info = image.downloadBackground(music, cancelled, bigMusic, 1, paused);
            if (running) return;
        }
        if (running) return;
        if (info != null) {
            LyricsSendNotice.sendBackgroundPicNotice(music, DownloadStatus.SUCCESS, info.path, cancelled, paused);
        } else {
            LyricsSendNotice.sendBackgroundPicNotice(music, image.noPic ? DownloadStatus.NONE : DownloadStatus.FAILED, null, cancelled, paused);
        }
    }
}
