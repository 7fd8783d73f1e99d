package cn.zenrevik.service.kwplayer.core;

/**
 * An audio engine that plays one file at a time. Listeners are called on the engine's own thread.
 */
public abstract class BaseAudioPlayer {
    /** Error types passed to OnErrorListener. */
    public static final int ERR_NO_DECODER = 0x1000001;
    public static final int ERR_DECODE_FAILE = 0x1000002;

    protected static final int STATE_STOP = 0;
    protected static final int STATE_PLAYING = 1;
    protected static final int STATE_PAUSED = 2;

    public interface OnCompletionListener {
        void onCompletion(BaseAudioPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(BaseAudioPlayer player, int type, String info);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BaseAudioPlayer player);
    }

    private volatile int state = STATE_STOP;
    protected String lastError;
    protected long realStartTime;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnStateChangedListener stateListener;

    /**
     * Starts playing the file; false if it cannot be played (getLastError tells why).
     */
    public abstract boolean play(String path, String format);

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public String getLastError() {
        return lastError;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateListener = l;
    }

    protected void setState(int s) {
        if (state != s) {
            state = s;
            if (stateListener != null) {
                stateListener.onStateChanged(this);
            }
        }
    }

    protected void notifyCompletion() {
        setState(STATE_STOP);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * The listener is told while the state is still playing or paused; then the engine stops.
     */
    protected void notifyError(int type, String info) {
        lastError = info;
        if (errorListener != null) {
            errorListener.onError(this, type, info);
        }
        stop();
    }
}
