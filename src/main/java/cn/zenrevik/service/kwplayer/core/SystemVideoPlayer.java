/*
 * Wraps one Android MediaPlayer at a time behind the play states kept by BaseVideoPlayer, and
 * passes its callbacks on to the listeners held by that base class. Callers set the uri and, when
 * they have one, a surface holder, then call openVideo, which drops any earlier player and
 * prepares the new one asynchronously. onPrepared later moves the state to prepared and either
 * starts playback or leaves the start to the prepared listener. The control and query methods
 * check the play state before touching the player, so calls made before preparation are ignored or
 * return 0.
 */
package cn.zenrevik.service.kwplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * The device's MediaPlayer drawing on the MV screen's surface.
 */
public class SystemVideoPlayer extends BaseVideoPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Needed by setDataSource to resolve the uri.
     */
    private final Context context;
    private Uri uri;
    /**
     * Kept so that a player opened after setDisplay still gets the surface.
     */
    private SurfaceHolder holder;
    private MediaPlayer mediaPlayer;
    /**
     * Read only in onPrepared, so it applies to the player opened by the latest openVideo call.
     */
    private boolean startWhenPrepared;

    public SystemVideoPlayer(Context context) {
        this.context = context;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
    }

    /**
     * Opens the uri set before. With startWhenPrepared false, the start is left to whoever hears
     * the prepared state.
     */
    public void openVideo(boolean startWhenPrepared) {
        // Frees the earlier player first; the state drops to idle only if there was one.
        release();
        this.startWhenPrepared = startWhenPrepared;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(context, uri);
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            // From here until onPrepared, the state stays below prepared, so start, seekTo and the
            // getters do nothing or return 0.
            setPlayState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in any step above reaches the error listener as MEDIA_ERROR_UNKNOWN with
            // extra 0, and the state becomes idle.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        // A live player is switched to the new surface at once; otherwise openVideo picks up the
        // holder later.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * Starts from the prepared, paused or completed state.
     */
    public void start() {
        // This relies on the base class ordering its state constants so that prepared and every
        // later state compare above idle and preparing.
        if (mediaPlayer != null && getPlayState() >= STATE_PREPARED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        // There is no null check because the playing state is set only by start after its own null
        // check, and release resets the state to idle.
        if (getPlayState() == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && getPlayState() >= STATE_PREPARED) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        // Returns 0 until preparation, so callers that divide by the duration must check for 0
        // first.
        return mediaPlayer != null && getPlayState() >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && getPlayState() >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that the state checks and setDisplay see no player until openVideo makes
            // a new one.
            mediaPlayer = null;
            setPlayState(STATE_IDLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayState(STATE_PREPARED);
        // The listener runs before the automatic start, so it still sees the prepared state even
        // when startWhenPrepared is true.
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (startWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is not released here; the idle state just turns the controls into no-ops
        // until the next openVideo.
        setPlayState(STATE_IDLE);
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
        // Returning true tells MediaPlayer that the error was handled, so onCompletion is not
        // called afterwards.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }
}
