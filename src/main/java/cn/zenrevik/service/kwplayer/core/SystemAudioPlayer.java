/*
 * Wraps one MediaPlayer for each play call. play releases any earlier player, prepares the file
 * synchronously and starts it. MediaPlayer's completion and error callbacks go through
 * BaseAudioPlayer's notify methods, which set the state and call the listeners.
 */
package cn.zenrevik.service.kwplayer.core;

import android.media.MediaPlayer;

/**
 * The device's MediaPlayer, for complete files.
 */
public class SystemAudioPlayer extends BaseAudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;

    @Override
    public boolean play(String path, String format) {
        // Releases the previous MediaPlayer so only one is held at a time.
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready; a failure throws, and play then returns
            // false with lastError set.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            lastError = e.toString();
            stop();
            return false;
        }
        lastError = null;
        realStartTime = System.currentTimeMillis();
        setState(STATE_PLAYING);
        return true;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(STATE_STOP);
    }

    @Override
    public void pause() {
        // The state check keeps pause from reaching a player that has not been created or is
        // already released.
        if (isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {
        if (isPaused()) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        // 0 when no file is open.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyCompletion();
    }

    /**
     * Returning true keeps MediaPlayer from also reporting a completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // MEDIA_ERROR_UNSUPPORTED in extra becomes ERR_NO_DECODER and anything else
        // ERR_DECODE_FAILE; notifyError then releases the player through stop.
        notifyError(extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? ERR_NO_DECODER : ERR_DECODE_FAILE,
                "MediaPlayer error " + what + "," + extra);
        return true;
    }
}
