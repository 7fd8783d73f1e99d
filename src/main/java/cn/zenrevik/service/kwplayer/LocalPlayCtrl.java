/*
 * Plays a song file already on the device through the step handling of BasePlayCtrl, sharing the
 * status and currentStep fields with it. open checks the file, picks a player and starts it. Each
 * timer tick runs process, and stepPlaying reports progress and returns WAITING. Pause, resume,
 * seek and cancle change status and currentStep. Player callbacks come on the engine's thread and
 * are posted to the control thread, where the notify version drops those of a track that has since
 * been replaced.
 */
package cn.zenrevik.service.kwplayer;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer;

import java.io.File;

/**
 * Plays a complete file on the device, so there is nothing to buffer. The timer reports progress;
 * completion and player errors go to the control thread, as in NetPlayCtrl.
 */
public class LocalPlayCtrl extends BasePlayCtrl {
    /**
     * Extension of the opened file in lower case, for example "mp3" for "Song.MP3"; getPlayLogInfo
     * reports it.
     */
    private String format;

    public LocalPlayCtrl(ThreadMessageHandler msgHandler) {
        super(msgHandler);
    }

    /**
     * A missing or unplayable file is returned as the error and not sent to the delegate.
     */
    @Override
    public ErrorCode open(Music music, int playFrom) {
        // A track that is still open is stopped before the new one's player starts.
        if (status != Status.INIT && status != Status.STOP) {
            stepStop();
        }
        status = Status.STOP;
        savePath = music.filePath;
        // Status is already STOP here, so a missing file leaves the controller stopped with no
        // start sent.
        if (savePath == null || !new File(savePath).isFile()) {
            return ErrorCode.IO_ERROR;
        }
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole path
        // becomes the format.
        format = savePath.substring(savePath.lastIndexOf('.') + 1).toLowerCase();
        // As NetPlayCtrl.realStart does for a complete file: the system player, then the kw player.
        useSystemPlayer();
        // If both players refuse the file, status stays STOP and no start is notified.
        if (!player().play(savePath, format)) {
            useKwPlayer();
            if (!player().play(savePath, format)) {
                return ErrorCode.DECODE_FAILE;
            }
        }
        status = Status.PLAYING;
        setStatus(status);
        currentStep = Step.PLAYING;
        // The seek comes only after play succeeded; 0 or less starts from the beginning.
        if (playFrom > 0) {
            player().seekTo(playFrom);
        }
        notifyStart(player().getRealStartTime());
        startTimer();
        return ErrorCode.SUCCESS;
    }

    @Override
    protected Step stepPlaying() {
        // The duration goes in as both first and last argument, matching getBufferPos, which also
        // equals the duration for a complete file.
        int duration = player().getDuration();
        notifyProgress(duration, player().getCurrentPosition(), duration);
        return Step.WAITING;
    }

    @Override
    public void cancle(boolean notifyStop) {
        status = Status.STOP;
        setStatus(status);
        // The stop notice goes out only when the caller asks for it.
        if (notifyStop) {
            notifyStop(false);
        }
        currentStep = Step.STOP;
        process();
    }

    @Override
    public void pause() {
        if (status == Status.PLAYING) {
            player().pause();
            status = Status.PAUSE;
            currentStep = Step.PAUSED;
            setStatus(status);
            notifyPause();
        }
    }

    @Override
    public void resume() {
        if (status == Status.PAUSE) {
            player().resume();
            status = Status.PLAYING;
            currentStep = Step.PLAYING;
            setStatus(status);
            notifyResume();
        }
    }

    @Override
    public void seek(int pos) {
        // Ignored unless a track is open; a position past the duration is dropped, not clamped.
        if ((status == Status.PLAYING || status == Status.PAUSE) && pos <= getDuration()) {
            player().seekTo(pos);
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getDuration() {
        // Outside PLAYING and PAUSE, 0 is returned without asking the player.
        return status == Status.PLAYING || status == Status.PAUSE ? player().getDuration() : 0;
    }

    @Override
    public int getCurrentPos() {
        return status == Status.PLAYING || status == Status.PAUSE ? player().getCurrentPosition() : 0;
    }

    /**
     * The whole file is there.
     */
    @Override
    public int getBufferPos() {
        return getDuration();
    }

    @Override
    public int getPreparingPercent() {
        return 100;
    }

    @Override
    public boolean getPlayLogInfo(PlayLogInfo info) {
        // There is nothing to log before the first open; a local file has no bitrate or download
        // speed, so both are 0 and online is false.
        if (status == Status.INIT) {
            return false;
        }
        info.format = format;
        info.bitrate = 0;
        info.online = false;
        info.averageSpeed = 0;
        return true;
    }

    @Override
    public boolean onError(BaseAudioPlayer pl, int type, String info) {
        // Only ERR_NO_DECODER maps to NO_DECODER; every other type counts as a decode failure.
        final ErrorCode err = type == BaseAudioPlayer.ERR_NO_DECODER ? ErrorCode.NO_DECODER : ErrorCode.DECODE_FAILE;
        // The version drops an error of a track that has been replaced meanwhile.
        MessageManager.getInstance().postRunner(msgHandler.getHandler(), new Runner(currentNotifyVersion) {
            @Override
            public void call() {
                // The error is also ignored once the track has stopped or completed.
                if (callVersion == currentNotifyVersion && (status == Status.PLAYING || status == Status.PAUSE)) {
                    goError(err);
                }
            }
        });
        return true;
    }

    @Override
    public void onCompletion(BaseAudioPlayer pl) {
        MessageManager.getInstance().postRunner(msgHandler.getHandler(), new Runner(currentNotifyVersion) {
            @Override
            public void call() {
                // Only a track still in PLAYING moves to COMPLETE.
                if (callVersion == currentNotifyVersion && status == Status.PLAYING) {
                    currentStep = Step.COMPLETE;
                    process();
                }
            }
        });
    }

    @Override
    public void onStateChanged(BaseAudioPlayer pl) {
    }

    @Override
    public void onTimer(KwTimer timer) {
        process();
    }
}
