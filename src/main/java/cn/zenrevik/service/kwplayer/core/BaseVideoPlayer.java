/*
 * Holds a video engine's play state, one of six constants, and five listener slots. setPlayState
 * reports every change to the state listener, and the other four listeners sit in protected fields
 * that subclasses can call.
 */
package cn.zenrevik.service.kwplayer.core;

/**
 * A video engine: its play state and the listeners the MV screen sets.
 */
public abstract class BaseVideoPlayer {
    /**
     * The states run from idle through preparing and prepared to paused, playing and completed;
     * only setPlayState changes the value.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(BaseVideoPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(BaseVideoPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(BaseVideoPlayer mp);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BaseVideoPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(BaseVideoPlayer mp, int width, int height);
    }

    /**
     * These are protected so subclasses can fire them, and each stays null until it is set.
     */
    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnErrorListener errorListener;
    protected OnPreparedListener preparedListener;
    protected OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * Private, so it is reached only through setPlayState.
     */
    private OnStateChangedListener stateChangedListener;
    private int playState = STATE_IDLE;

    public int getPlayState() {
        return playState;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public boolean isComplete() {
        return playState == STATE_COMPLETED;
    }

    protected void setPlayState(int state) {
        // Unlike BaseAudioPlayer.setState, the listener is called even when the state has not
        // changed.
        playState = state;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(this);
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateChangedListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }
}
