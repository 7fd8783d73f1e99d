/*
 * Base class for playback controllers. It runs playback as a step state machine, switches between
 * two shared audio engines, and posts versioned callbacks to the main thread. play stamps a fresh
 * shared notify version and then calls the subclass's open. Subclasses set currentStep and call
 * process, which runs step handlers until one returns WAITING; the error and complete steps hand
 * off to STOP, which stops the timer and the engine. Queued callbacks check the version they were
 * posted with, and most also check status, so stale events are dropped. The engines, the version
 * counters and the pending cache-file deletion are static and shared by all instances.
 */
package cn.zenrevik.service.kwplayer;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.KwTimer.Listener;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.KuwoSdk;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer.OnCompletionListener;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer.OnErrorListener;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer.OnStateChangedListener;
import cn.zenrevik.service.kwplayer.core.KwAudioPlayer;
import cn.zenrevik.service.kwplayer.core.SystemAudioPlayer;

public abstract class BasePlayCtrl implements Listener, IPlayCtrl, OnCompletionListener, OnErrorListener, OnStateChangedListener {
    /**
     * Limit in milliseconds that isOutOfTime checks against.
     */
    protected static final long PLAY_TIME_OUT = 5 * 1000;
    /**
     * Version stamped on queued notifications. play gives it a new value and stop sets it to 0, so
     * runners posted earlier fail their version check.
     */
    protected static int currentNotifyVersion = 0;
    /**
     * Created lazily on first use and shared by every controller through these static fields.
     */
    private static BaseAudioPlayer kwAudioPlayer;
    private static BaseAudioPlayer systemAudioPlayer;
    private static String TAG = "BasePlayCtrl";
    /**
     * One runner shared for all progress posts. Each notifyProgress repacks it, so a post that has
     * not run yet delivers the most recently packed values.
     */
    protected static ProgressRunner progressRunner = new ProgressRunner();
    /**
     * Starts at 100 and only increments, so a play version never equals the 0 that stop sets.
     */
    private static int nextNotifyVersion = 100;
    /**
     * Cache file that doDeleteWhenNext removes once a different file is played.
     */
    private static String lastNeedDelete;
    private BaseAudioPlayer currentPlayer;
    protected PlayDelegate delegate;
    protected volatile Status status = Status.INIT;
    private KwTimer timer;
    /**
     * Step that process runs next. It starts null, so subclasses must set it before calling
     * process, because a switch on null throws.
     */
    protected Step currentStep;
    protected PlayDelegate.ErrorCode lastError;
    protected ThreadMessageHandler msgHandler;
    protected boolean isRadio;
    protected String savePath;
    /**
     * Remembers the last logged step, so processStep logs only when the step changes.
     */
    private Step lastStep;

    /**
     * Built without a version, so progress callbacks skip the version and status checks and are
     * dropped only while the app exits.
     */
    static class ProgressRunner extends Runner {
        private PlayDelegate delegate;
        int totalTime;
        int currentTime;
        int bufferTime;

        @Override
        public void call() {
            if (!App.isExiting())
                delegate.onPlayProgress(totalTime, currentTime, bufferTime);

        }

        /**
         * Returns this, so the runner can be passed straight to postOnMain.
         */
        public ProgressRunner pack(PlayDelegate delegate, int totalTime, int currentTime, int bufferTime){
            this.delegate = delegate;
            this.totalTime = totalTime;
            this.currentTime = currentTime;
            this.bufferTime = bufferTime;
            return this;
        }
    }

    protected enum Step {
        BUFFERING, PLAYING, PAUSED, COMPLETE, ERROR, WAITING, STOP
    }

    public BasePlayCtrl(ThreadMessageHandler msgHandler) {
        super();
        this.msgHandler = msgHandler;
    }

    @Override
    public PlayDelegate.ErrorCode play(Music music, boolean isRadio, int playFrom) {
        // The first play gets 100 and the next gets 101; notifications posted with 100 are then
        // ignored.
        currentNotifyVersion = nextNotifyVersion++;
        this.isRadio = isRadio;
        return open(music, playFrom);
    }

    public abstract PlayDelegate.ErrorCode open(Music music, int playFrom);

    public abstract void cancle(boolean notifyDelegate);

    /**
     * Falls back to the system engine when no engine has been chosen yet.
     */
    protected BaseAudioPlayer player() {
        if (currentPlayer == null) {
            useSystemPlayer();
        }
        return currentPlayer;

    }

    /**
     * Runs on every switch because the engines are shared: the controller that switched last
     * receives their callbacks.
     */
    private void initPlayer() {
        currentPlayer.setOnStateChangedListener(this);
        currentPlayer.setOnErrorListener(this);
        currentPlayer.setOnCompletionListener(this);
    }

    /**
     * Stops the current engine even when it is already the Kw engine, then reattaches the
     * listeners.
     */
    protected final void useKwPlayer() {
        LogMgr.info(TAG, "useKwPlayer");
        if (currentPlayer != null)
            currentPlayer.stop();
        if (currentPlayer == null || currentPlayer != kwAudioPlayer) {
            if (kwAudioPlayer == null)
                kwAudioPlayer = new KwAudioPlayer();
            currentPlayer = kwAudioPlayer;
        }
        initPlayer();
    }

    /**
     * Same switch sequence as useKwPlayer, but for the system engine.
     */
    protected final void useSystemPlayer() {
        LogMgr.info(TAG, "useSystemPlayer");
        if (currentPlayer != null)
            currentPlayer.stop();
        if (currentPlayer == null || currentPlayer != systemAudioPlayer) {
            if (systemAudioPlayer == null)
                systemAudioPlayer = new SystemAudioPlayer();
            currentPlayer = systemAudioPlayer;
        }
        initPlayer();
    }

    /**
     * Feeds each non-WAITING result back into currentStep. Example: ERROR runs stepError, which
     * returns STOP; stepStop then returns WAITING, so the loop ends with currentStep STOP. A
     * handler that never returns WAITING keeps the loop running.
     */
    protected final void process() {
        Step step = Step.WAITING;
        while (true) {
            step = processStep();
            if (step == Step.WAITING)
                break;
            else
                currentStep = step;
        }
    }

    private final Step processStep() {
        if (currentStep != lastStep) {
            LogMgr.info(TAG, "processStep：" + currentStep);
            lastStep = currentStep;
        }
        Step ret;
        switch (currentStep) {
            case BUFFERING:
                ret = stepBuffering();
                break;
            case PLAYING:
                ret = stepPlaying();
                break;
            case PAUSED:
                ret = stepPaused();
                break;
            case ERROR:
                ret = stepError();
                break;
            case STOP:
                ret = stepStop();
                break;
            case COMPLETE:
                ret = stepComplete();
                break;
            // WAITING and any unhandled step end the loop.
            default:
                ret = Step.WAITING;
                break;
        }
        return ret;
    }

    /**
     * Default hooks that stop the loop; subclasses override them to advance playback.
     */
    protected Step stepBuffering() {
        return Step.WAITING;
    }

    protected Step stepPlaying() {
        return Step.WAITING;
    }

    protected Step stepPaused() {
        return Step.WAITING;
    }

    protected Step stepError() {
        // Status becomes STOP before notifyError, which is why notifyError has no status check.
        status = Status.STOP;
        notifyError(lastError);
        return Step.STOP;
    }

    protected Step stepComplete() {
        status = Status.STOP;
        // Passes end=true so the delegate sees a natural end and not a cancel.
        notifyStop(true);
        return Step.STOP;
    }

    protected Step stepStop() {
        status = Status.STOP;
        stopTimer();
        player().stop();
        return Step.WAITING;
    }

    /**
     * Creates the timer once and reuses it. It ticks every 1000 ms in the foreground and every
     * 3000 ms in the background.
     */
    protected final void startTimer() {
        if (timer == null) {
            timer = new KwTimer(this);
        }
        timer.setListener(this);
        timer.start(App.IS_FORGROUND ? 1000 : 3000);
    }

    @Override
    public abstract void onTimer(KwTimer timer);

    protected final void stopTimer() {
        if (timer != null)
            timer.stop();
    }

    /**
     * True once more than 5000 ms have passed since start, a currentTimeMillis value.
     */
    protected boolean isOutOfTime(long start) {
        return System.currentTimeMillis() - start > PLAY_TIME_OUT;
    }

    protected void goError(PlayDelegate.ErrorCode errCode) {
        goError(errCode, null);
    }

    protected void goError(PlayDelegate.ErrorCode errCode, String err) {
        // lastError must be set before the machine runs, because stepError reports it.
        setError(errCode, err);
        currentStep = Step.ERROR;
        process();
    }

    protected void notifyStart(final long timestamp) {
        if (delegate == null)
            return;
        // A timestamp of 0 means now.
        final long realTime = timestamp == 0 ? System.currentTimeMillis() : timestamp;
        LogMgr.info(TAG, "notifyStart");
        // The runner keeps the version current at post time, and call compares it with the current
        // version on the main thread.
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {

            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null && callVersion == currentNotifyVersion && status != Status.STOP)
                    delegate.onPlayStart(realTime);

            }

        });
    }

    protected void notifyPause() {
        if (delegate == null)
            return;
        LogMgr.info(TAG, "notifyPause");
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {

            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null && callVersion == currentNotifyVersion && status != Status.STOP)
                    delegate.onPlayPause();

            }

        });
    }

    protected void notifyResume() {
        if (delegate == null)
            return;
        LogMgr.info(TAG, "notifyResume");
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {

            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null && callVersion == currentNotifyVersion && status != Status.STOP)
                    delegate.onPlayResume();

            }

        });
    }

    protected void notifyBuffering() {
        if (delegate == null)
            return;
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {

            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null && callVersion == currentNotifyVersion && status != Status.STOP)
                    delegate.onPlayBuffering();

            }

        });
    }

    protected void notifyBufferingFinish() {
        if (delegate == null)
            return;
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {

            @Override
            public void call() {
                if (App.isExiting())
                    return;
                // Unlike start, pause and resume, this has no status check, so it can still arrive
                // after STOP.
                if (delegate != null && callVersion == currentNotifyVersion)
                    delegate.onPlayBufferingFinish();

            }

        });
    }

    protected void notifyProgress(int totalTime, int currentTime, int bufferTime) {
        if (delegate == null)
            return;
        MessageManager.getInstance().postOnMain(progressRunner.pack(delegate, totalTime, currentTime, bufferTime));
    }

    /**
     * Has neither a version nor a status check, so it still fires after stop resets the version.
     */
    protected void notifyStop(final boolean end) {
        if (delegate == null)
            return;
        LogMgr.info(TAG, "notifyStop");
        // Copied at post time, so later changes to the field do not affect this callback.
        final String savePath = this.savePath;
        MessageManager.getInstance().postOnMain(new Runner() {
            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null)
                    delegate.onPlayStop(end, savePath);
            }
        });
    }

    protected void notifyError(final PlayDelegate.ErrorCode errCode) {
        if (delegate == null)
            return;
        MessageManager.getInstance().postOnMain(new Runner(currentNotifyVersion) {
            @Override
            public void call() {
                if (App.isExiting())
                    return;
                if (delegate != null && callVersion == currentNotifyVersion)
                    delegate.onPlayError(errCode);
            }
        });
    }

    protected void setError(PlayDelegate.ErrorCode errCode) {
        setError(errCode, null);
    }

    protected void setError(PlayDelegate.ErrorCode errCode, String err) {
        lastError = errCode;
        if (err == null) {
            LogMgr.error(TAG, "setError:" + errCode);
        } else {
            LogMgr.error(TAG, "setError:" + errCode + "," + err);
        }
    }

    /**
     * Download errors that are not listed here stay UNKNOWN.
     */
    protected PlayDelegate.ErrorCode downErr2playErr(DownloadDelegate.ErrorCode errorCode) {
        PlayDelegate.ErrorCode playErr = PlayDelegate.ErrorCode.UNKNOWN;
        switch (errorCode) {
            case SUCCESS:
                playErr = PlayDelegate.ErrorCode.SUCCESS;
                break;
            case ANTISTEALING_FAILED:
                playErr = PlayDelegate.ErrorCode.NETWORK_ERROR;
                break;
            case NO_NET:
                playErr = PlayDelegate.ErrorCode.NO_NETWORK;
                break;
            case OTHERS:
                playErr = PlayDelegate.ErrorCode.UNKNOWN;
                break;
            case NET_ERROR:
                playErr = PlayDelegate.ErrorCode.NETWORK_ERROR;
                break;
            case IO_ERROR:
                playErr = PlayDelegate.ErrorCode.IO_ERROR;
                break;
            case NO_SDCARD:
                playErr = PlayDelegate.ErrorCode.NO_SDCARD;
                break;
            case ONLYWIFI:
                playErr = PlayDelegate.ErrorCode.ONLYWIFI;
                break;
            case NOSPACE:
                playErr = PlayDelegate.ErrorCode.NO_SPACE;
                break;
        }
        return playErr;
    }

    @Override
    public void setDelegate(PlayDelegate delegate) {
        this.delegate = delegate;
    }

    protected void doDeleteWhenNext(String nextFilePath) {
        // A repeat of the same path keeps the file. A file that has already gone only clears the
        // record.
        if (lastNeedDelete != null && !lastNeedDelete.equals(nextFilePath)) {
            if (!KwFileUtils.isExist(lastNeedDelete)) {
                lastNeedDelete = null;
                return;
            }
            DownCacheMgr.deleteCacheFile(lastNeedDelete);
            lastNeedDelete = null;
        }
    }

    protected void rememberNeedDeleteWhenNext(String filePath) {
        lastNeedDelete = null;
        // Clears the record first, then keeps only files under the play-cache directory when this
        // is radio or DownCacheMgr marks the file for deletion after play.
        if ((!isRadio && !DownCacheMgr.needDeleteAfterPlay(filePath)) || !isCacheFile(filePath)) {
            return;
        }
        lastNeedDelete = filePath;
    }

    private boolean isCacheFile(String filePath) {
        // Plain prefix match against the play-cache directory path.
        return filePath.startsWith(DirUtils.getDirectory(DirUtils.KWDIR_PLAYCACHE));

    }

    @Override
    public void stop(boolean notifyDelegate) {
        // Zeroing the version drops every queued version-checked notification before cancle runs.
        currentNotifyVersion = 0;
        cancle(notifyDelegate);
    }

    public void setStatus(Status status) {
        this.status = status;
        // Broadcasts the ordinal with the current music. Assigning status directly, as the step
        // handlers do, sends no broadcast.
        KuwoSdk.sendPlayerStatusBroadcast(App.getInstance(), status.ordinal(), ModMgr.getPlayControl().getCurrentMusic());
    }
}
