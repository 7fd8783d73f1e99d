/*
 * Carries one snapshot of widget state: title, artist, current lyric, cover bitmap, position, play
 * mode and whether playback is running. Plain getters and setters read and write these fields
 * directly.
 */
package cn.zenrevik.ui.desktopwidget;

import android.graphics.Bitmap;

public class WidgetInfo {
    /**
     * The strings start empty rather than null, so readers that never called a setter get "".
     */
    String mTitle = "";
    String mArtist = "";
    String mCurrentLyric = "";
    /**
     * Package-private with no accessor, so only code in this package can read or set it.
     */
    Bitmap mBitmap = null;
    /**
     * Stays at -1 until setPos is called.
     */
    int mPos = -1;
    int mMode = 0;
    boolean mIsPlaying = false;

    public String getArtist() {
        return mArtist;
    }

    public String getCurrentLyric() {
        return mCurrentLyric;
    }

    public int getMode() {
        return mMode;
    }

    public int getPos() {
        return mPos;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setCurrentLyric(String mCurrentLyric) {
        this.mCurrentLyric = mCurrentLyric;
    }

    public void setMode(int mMode) {
        this.mMode = mMode;
    }

    public void setPlaying(boolean mIsPlaying) {
        this.mIsPlaying = mIsPlaying;
    }

    public void setPos(int mPos) {
        this.mPos = mPos;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
