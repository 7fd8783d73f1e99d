/*
 * Plays a track while it downloads. open() starts a music download task and puts the controller
 * into buffering, and the DownloadDelegate callbacks feed file length, bytes received, format and
 * bitrate into shared fields. The timer and the download callbacks call process(); the step
 * methods return the next Step by comparing downloaded bytes with a start threshold, or buffered
 * time with the play position, to decide when to start, pause for buffering, resume or fail. A
 * fully downloaded file goes to the system player first, with the kw player as fallback, while a
 * partial file goes to the kw player. If the download fails after playback has begun, a network
 * observer is attached and the download is added again once the network comes back.
 */
package cn.zenrevik.service.kwplayer;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadDelegate.HttpInfo;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.DownloadMgr;
import cn.zenrevik.service.kwplayer.codec.NativeAACDecoder;
import cn.zenrevik.service.kwplayer.core.BaseAudioPlayer;

/**
 * All per-track fields are reset by init() on every open(), so nothing from the previous track
 * carries over.
 */
public class NetPlayCtrl extends BasePlayCtrl implements DownloadDelegate
{
    public static final String  TAG                    = "NetPlayCtrl";
    /**
     * 缓冲开始的时间最长20秒,如果线路太差,
     */
    final private static long   START_BUFFER_TIME_OUT  = 20000;

    /**
     * Longest wait, in milliseconds, for enough data to resume after playback was paused for
     * mid-track buffering; checkBuffer measures it from lastCheckPlayBufferPosTime.
     */
    final private static long   WAITING_BUFFER_TIME_OUT  = 20000;


    /**
     * Seconds of audio needed before a non-AAC stream may start; converted to bytes with the
     * bitrate in initStartLenInfo and updateBlankAACDataLen.
     */
    final private static int    BUFFER_START_SECOND    = 8;
    /**
     * Playback pauses to buffer once less than this many seconds of buffered audio remain ahead of
     * the play position; seek uses the same margin.
     */
    final private static int    BUFFER_PAUSE_SECOND    = 2;
    /**
     * After a buffering pause, playback resumes only once more than this many seconds are buffered
     * ahead, giving a gap between pausing and resuming.
     */
    final private static int    BUFFER_RESUME_SECOND   = 18;
    /**
     * Start threshold for AAC, 409600 bytes; it is replaced by a bitrate-based value once a valid
     * frame position is found.
     */
    final private static int    AAC_BUFFER_START_LEN   = 1024 * 400;
    /**
     * Set when the download fails while playing or paused, so that checkBuffer can fail on the
     * next buffering and the network observer knows to retry.
     */
    volatile boolean                   downFailed          = false;           // 下载是否失败



    private DataSrc             dataSrc;
    private int                 musicBitrate;

    private String              musicFormatStr;
    private String              cacheFile;
    Music              music;
    Quality quality;
    int                         downTaskID;

    private int                 totalFileLen;
    private int                 downloadedLen;
    private int                 startLen;


    /**
     * Downloaded length at the last valid-frame scan, used to rescan only when a new 10240-byte
     * boundary is crossed.
     */
    private int                 lastCheckblankAACDataLen;
    /**
     * Byte offset of the first valid AAC frame; getBufferPos subtracts it so that leading data
     * does not count as playable time.
     */
    private int                 blankAACDataLen;

    /**
     * Together with the next field, detects a play position that stops advancing while in the
     * playing step.
     */
    private int                 lastCheckPlayPos;
    private long                lastCheckPlayPosTime;

    /**
     * Together with the next field, detects a download that stops growing before the first start.
     */
    private int                 lastCheckStartBufferLen;
    private long                lastCheckStartBufferLenTime;

    /**
     * Time at which playback was paused for buffering, the base for WAITING_BUFFER_TIME_OUT.
     */
    private long                lastCheckPlayBufferPosTime;

    /**
     * When true, play-while-download has failed and getStartLen demands the whole file.
     */
    private boolean             startWhenDownFinish;
    private volatile PlayDelegate.ErrorCode downFailedCode;                  // 下载失败错误码
    /**
     * Position to seek to right after playback starts; 0 means play from the beginning.
     */
    private int                 continuePos;
    private long                startDownloadTime;
    private HttpInfo httpInfo;
    private int                 averageSpeed;
    /**
     * Duration fixed once the download is complete; 0 means not cached yet.
     */
    private int                 durationCache;
    private NetWorkStateChangeTool networkStateChangeTool = new NetWorkStateChangeTool();

    public NetPlayCtrl(ThreadMessageHandler msgHandler)
    {
        super(msgHandler);
    }

    @Override
    public PlayDelegate.ErrorCode open(Music music, int continuePos)
    {
        LogMgr.i(TAG, "open " + music.name);
        if (status != Status.INIT && status != Status.STOP)
        {
            // A controller still busy with an earlier track is stopped first, which also cancels
            // its download task and detaches the network observer.
            stepStop();
        }
        init();
        if (!ConfMgr.getBoolean("", "download_when_play_setting_enable", true) && !NetworkStateUtil.isAvaliable())
        {
            return PlayDelegate.ErrorCode.DOWNWHENPLAY;
        }
        this.music = music;
        savePath = null;
        this.continuePos = continuePos;
        long quality = ConfMgr.getLong("", "music_quality_when_play", 0L);
        // The configured quality value is used directly as an index into Quality.values(); with
        // the default 0 the first constant is chosen.
        this.quality = Quality.values()[(int) quality];
        downTaskID = DownloadMgr.getDownloader(DownGroup.MUSIC).addTask(music, isRadio ? DownType.RADIO : DownType.PLAY,
                                                               this.quality, this, msgHandler.getHandler());
        setStatus(Status.BUFFERING);
        status = Status.BUFFERING;
        currentStep = Step.BUFFERING;
        // Starts the clock for the start-buffer timeout, so a download that never reports data
        // still times out in checkStart.
        lastCheckStartBufferLenTime = System.currentTimeMillis();
        startTimer();
        return PlayDelegate.ErrorCode.SUCCESS;
    }

    @Override
    public Step stepBuffering()
    {
        if (TextUtils.isEmpty(cacheFile))
        {
            // 第一次缓冲
            return Step.WAITING;
        }
        else if (player().isPaused())
        {
            // 播放中途缓冲
            return checkBuffer();
        }
        else
        {
            // 准备时
            return checkStart();
        }
    }

    @Override
    public Step stepPlaying()
    {
        int pos = player().getCurrentPosition();
        int duration = player().getDuration();
        if (lastCheckPlayPos == pos)
        {
            if (isOutOfTime(lastCheckPlayPosTime))
            {
                setError(PlayDelegate.ErrorCode.UNKNOWN);
                LogMgr.e(TAG, "play pos pause out of time");
                return Step.ERROR;
            }
        }
        else
        {
            lastCheckPlayPosTime = System.currentTimeMillis();
            lastCheckPlayPos = pos;
        }

        Step nextStep = Step.WAITING;
        int bufferlen = getBufferPos();
        notifyProgress(duration, pos, bufferlen);
        // Example: buffered to 61000 ms while playing at 59500 ms leaves 1500 ms < 2000, so the
        // player pauses; a completed download never triggers this.
        if (!isDownComplete() && bufferlen - pos < BUFFER_PAUSE_SECOND * 1000)
        {
            player().pause();
            // Records when the buffering pause began, for the timeout in checkBuffer.
            lastCheckPlayBufferPosTime = System.currentTimeMillis();
            status = Status.BUFFERING;
            setStatus(status);
            // 有缓冲
            notifyBuffering();
            LogMgr.i(TAG, "need buffer");
            nextStep = Step.BUFFERING;
        }
        return nextStep;
    }

    @Override
    public Step stepStop()
    {
        if (downTaskID > 0)
        {
            DownloadMgr.stopTask(downTaskID);
            downTaskID = 0;
        }
        networkStateChangeTool.detach();
        return super.stepStop();
    }

    @Override
    public void pause()
    {
        if (status == Status.PLAYING || status == Status.BUFFERING)
        {
            status = Status.PAUSE;
            currentStep = Step.PAUSED;
            setStatus(Status.PAUSE);
            notifyPause();
            if (player().isPlaying())
            {
                player().pause();
            }
        }
    }

    @Override
    public void resume()
    {
        if (status == Status.PAUSE)
        {
            if (canStart())
            {
                if (!player().isPaused())
                {
                    // start程序没开始播,开始播
                    realStart();
                    return;
                }
                else
                {
                    // 确实是一时停了,先播着
                    player().resume();
                    setStatus(Status.PLAYING);
                    status = Status.PLAYING;
                    currentStep = Step.PLAYING;
                }
            }
            else
            {
                // 无法播,缓冲
                setStatus(Status.BUFFERING);
                status = Status.BUFFERING;
                currentStep = Step.BUFFERING;
            }
            notifyResume();
        }
    }

    @Override
    public void seek(int pos)
    {
        if (status != Status.INIT && downloadedLen != 0 && getDuration() != 0
                && (player().isPlaying() || player().isPaused()))
        {
            if (pos > getDuration())
            {
                return;
            }
            else if (!isDownComplete() && getBufferPos() - pos <= BUFFER_PAUSE_SECOND * 1000)
            {
                return;
            }
            else
            {
                player().seekTo(pos);
            }
        }
    }

    @Override
    public void cancle(boolean notifyStop)
    {
        LogMgr.i(TAG, "cancle");
        status = Status.STOP;
        setStatus(status);
        if (notifyStop)
        {
            notifyStop(false);
        }
        currentStep = Step.STOP;
        process();
    }

    @Override
    public int getBufferPos()
    {
        if (status == Status.INIT)
        {
            return 0;
        }
        int duration = getDuration();
        if (downloadedLen == 0 || duration == 0)
        {
            return 0;
        }
        // Example: downloaded 2000000 of 4000000 bytes, blank 100000, duration 240000 ms gives
        // 1900000 / 3900000 * 240000, about 116923 ms. If the blank length is not below the total,
        // the whole total is the divisor.
        return (int) ((float) (downloadedLen - blankAACDataLen)
                / ((totalFileLen - blankAACDataLen) <= 0 ? totalFileLen : (totalFileLen - blankAACDataLen)) * duration);
    }

    @Override
    public int getCurrentPos()
    {
        if (status != Status.INIT && (player().isPlaying() || player().isPaused()))
        {
            return player().getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration()
    {
        if (durationCache > 0)
        {
            return durationCache;
        }
        else if (status != Status.INIT && (player().isPlaying() || player().isPaused()))
        {
            int d = player().getDuration();
            if (isDownComplete())
            {
                durationCache = d;
            }
            return d;
        }
        else
        {
            return 0;
        }
    }

    /**
     * How far the first buffering is towards the start threshold, 0..100.
     */
    @Override
    public int getPreparingPercent()
    {
        int start = getStartLen();
        if (status != Status.BUFFERING || start <= 0)
        {
            return status == Status.PLAYING ? 100 : 0;
        }
        // Example: 65536 bytes downloaded against a start length of 131072 gives 50; the long cast
        // keeps downloadedLen * 100 from overflowing an int.
        return (int) Math.min(100, (long) downloadedLen * 100 / start);
    }

    @Override
    public Status getStatus()
    {
        return status;
    }

    @Override
    public boolean getPlayLogInfo(PlayLogInfo info)
    {
        if (status == Status.INIT || musicFormatStr == null)
        {
            return false;
        }
        info.format = musicFormatStr;
        info.bitrate = musicBitrate;
        info.online = dataSrc != DataSrc.LOCAL_FULL;
        info.averageSpeed = averageSpeed;
        return true;
    }

    @Override
    public boolean onError(BaseAudioPlayer pl, int type, String info)
    {
        if (player().isPlaying() || player().isPaused())
        {
            LogMgr.e(TAG, "onError");
            PlayDelegate.ErrorCode code = PlayDelegate.ErrorCode.UNKNOWN;
            if (type == 16777218)
            {
                code = PlayDelegate.ErrorCode.DECODE_FAILE;
            }
            else if (type == 16777217)
            {
                code = PlayDelegate.ErrorCode.NO_DECODER;
            }
            final PlayDelegate.ErrorCode err = code;

            MessageManager.getInstance().postRunner(msgHandler.getHandler(), new Runner() {

                @Override
                public void call()
                {
                    if (status == Status.PLAYING || status == Status.BUFFERING)
                    {
                        goError(err);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onCompletion(BaseAudioPlayer kwAudioPlayer)
    {
        LogMgr.i(TAG, "onCompletion");
        MessageManager.getInstance().postRunner(msgHandler.getHandler(), new Runner() {

            @Override
            public void call()
            {
                LogMgr.i(TAG, "onCompletion_run");
                currentStep = Step.COMPLETE;
                process();
            }
        });
    }

    @Override
    public void onStateChanged(BaseAudioPlayer pl) {

    }

    @Override
    public void DownloadDelegate_Finish(int taskId, final DownloadDelegate.ErrorCode success, final String cacheFile)
    {
        LogMgr.i(TAG, "down finish,success=" + success);
        downTaskID = 0;
        if (success != DownloadDelegate.ErrorCode.SUCCESS)
        {
            if (status == Status.BUFFERING)
            {
                goError(downErr2playErr(success));
            }
            else
            {
                downFailed = true;
                downFailedCode = downErr2playErr(success);
                networkStateChangeTool.attach();
            }
        }
        else
        {
            int useTime = (int) (System.currentTimeMillis() - startDownloadTime);
            if (useTime > 0)
            {
                // Integer division comes first: 4000000 bytes in 8000 ms gives 500 * 1000 =
                // 500000; a download slower than 1 byte per ms gives 0.
                averageSpeed = totalFileLen / useTime * 1000;
            }
            downloadedLen = totalFileLen;
            this.cacheFile = cacheFile;
            savePath = cacheFile;
            // Rescans the valid-frame offset on the complete file, since downloadedLen now equals
            // totalFileLen.
            updateBlankAACDataLen();
            rememberNeedDeleteWhenNext(cacheFile);
            if (delegate != null)
            {
                MessageManager.getInstance().postOnMain(
                                                        new Runner(currentNotifyVersion ) {
                                                            @Override
                                                            public void call()
                                                            {
                                                                if (delegate != null
                                                                        && status != Status.STOP
                                                                        &&callVersion==currentNotifyVersion)
                                                                {
                                                                    delegate.onSaveFile(cacheFile);
                                                                }
                                                            }
                                                        });
            }
        }

    }

    @Override
    public void DownloadDelegate_Start(int taskId, String url, String cacheFile, int totalFileLen, int downloadedLen,
            int bitrate, DataSrc dataSrc, HttpInfo httpInfo)
    {
        this.httpInfo = httpInfo;
        this.downloadedLen = downloadedLen;
        if (!downFailed)
        {
            this.musicBitrate = bitrate;
            this.dataSrc = dataSrc;
            startDownloadTime = System.currentTimeMillis();
            musicFormatStr = DownCacheMgr.getFileFormat(cacheFile);
            if(TextUtils.isEmpty(musicFormatStr))
            {
                musicFormatStr = "aac";// 无法识别格式时默认aac
            }
            // Must run after musicFormatStr and musicBitrate are set, because the threshold
            // depends on both.
            initStartLenInfo();
            this.cacheFile = cacheFile;
            this.totalFileLen = totalFileLen;
            doDeleteWhenNext(cacheFile);
            rememberNeedDeleteWhenNext(cacheFile);
            // Reacts at once while buffering, without waiting for the next timer tick.
            if (currentStep == Step.BUFFERING)
            {
                process();
            }
        }
        else
        {
            downFailed = false;
            downFailedCode = PlayDelegate.ErrorCode.SUCCESS;
        }
    }

    @Override
    public void DownloadDelegate_Progress(int taskId, int totalLen, int downLen, float percent)
    {
        if (downloadedLen < downLen)
        {
            downloadedLen = downLen;
        }
        int useTime = (int) (System.currentTimeMillis() - startDownloadTime);
        if (useTime > 0)
        {
            averageSpeed = downLen / useTime * 1000;
        }
        if (currentStep == Step.BUFFERING)
        {
            process();
        }
    }

    private void init()
    {
        music = null;
        quality = Quality.Q_AUTO;
        musicFormatStr = null;
        musicBitrate = 0;
        downTaskID = 0;
        cacheFile = null;
        totalFileLen = 0;
        downloadedLen = 0;
        startLen = 0;
        lastCheckblankAACDataLen = 0;
        blankAACDataLen = 0;
        lastCheckPlayPos = 0;
        lastCheckPlayPosTime = 0;
        lastCheckStartBufferLen = 0;
        lastCheckStartBufferLenTime = 0;
        lastCheckPlayBufferPosTime = 0;
        startWhenDownFinish = false;
        downFailedCode = PlayDelegate.ErrorCode.SUCCESS;
        downFailed = false;
        continuePos = 0;
        durationCache = 0;
        averageSpeed = 0;
    }
    
    private boolean isDownComplete()
    {
        // A zero total means the length is not known yet, which never counts as complete.
        return (totalFileLen > 0 && downloadedLen == totalFileLen);
    }
    
    /**
     * 判断尝试命令播放器播
     */
    private boolean canStart()
    {
        return (isDownComplete()) || (getStartLen() > 0 && downloadedLen >= getStartLen());
    }

    private int getStartLen()
    {
        // Capping at totalFileLen lets a file shorter than the threshold start once fully
        // received.
        return startWhenDownFinish ? totalFileLen : Math.min(startLen, totalFileLen);
    }

    private void initStartLenInfo()
    {
        // Needs musicFormatStr to be set, since it is dereferenced without a null check.
        if (musicFormatStr.equals("aac"))
        {
            startLen = AAC_BUFFER_START_LEN;
        }
        else
        {
            // Example: 128 kbps gives 128 * 8 * 1024 / 8 = 131072 bytes for 8 seconds of audio.
            startLen = musicBitrate * BUFFER_START_SECOND * 1024 / 8;
        }
    }

    private Step checkStart()
    {
        updateBlankAACDataLen();
        if (canStart())
        {
            LogMgr.i(TAG, "start buffer enough,play");
            return realStart();
        }
        else
        {
            if (lastCheckStartBufferLen == downloadedLen
                    && System.currentTimeMillis() - lastCheckStartBufferLenTime > START_BUFFER_TIME_OUT)
            {
                setError(PlayDelegate.ErrorCode.NETWORK_ERROR);
                LogMgr.e(TAG, "start buffer time out");
                return Step.ERROR;
            }
            else
            {
                if (lastCheckStartBufferLen != downloadedLen)
                {
                    lastCheckStartBufferLen = downloadedLen;
                    lastCheckStartBufferLenTime = System.currentTimeMillis();
                }
                return Step.WAITING;
            }
        }
    }
    

    private Step checkBuffer()
    {
        Step nextStep = Step.WAITING;
        // 如果剩余缓冲全部下完了
        if (isDownComplete() || getBufferPos() - player().getCurrentPosition() > BUFFER_RESUME_SECOND * 1000)
        {
            player().resume();
            setStatus(Status.PLAYING);
            status = Status.PLAYING;
            notifyBufferingFinish();
            // Restarts the stall clock so the time spent buffering is not counted as a frozen
            // position in stepPlaying.
            lastCheckPlayPosTime = System.currentTimeMillis();
            LogMgr.i(TAG, "enouth bufer,play");
            nextStep = Step.PLAYING;
        }
        else
        {
            if (downFailed || System.currentTimeMillis() - lastCheckPlayBufferPosTime > WAITING_BUFFER_TIME_OUT)
            {
                setError(downFailedCode == PlayDelegate.ErrorCode.SUCCESS ? PlayDelegate.ErrorCode.NETWORK_ERROR : downFailedCode);
                LogMgr.e(TAG, "wait buffer time out");
                nextStep = Step.ERROR;
            }
        }
        return nextStep;
    }

    private Step realStart()
    {
        LogMgr.i(TAG, "realStart:" + cacheFile);
        if (downloadedLen == totalFileLen)
        {
            useSystemPlayer();
            if (!player().play(cacheFile, musicFormatStr))
            {
                if (player().getLastError() == null)
                {
                    // TODO 上报短错误
                }
                // 系统播放器播不了,尝试用kwAudioPlayer
                useKwPlayer();
                if (!player().play(cacheFile, musicFormatStr))
                {
                    if (player().getLastError() == null)
                    {
                        // TODO 上报短错误
                    }
                    setError(PlayDelegate.ErrorCode.DECODE_FAILE);
                    return Step.ERROR;
                }
            }
        }
        else
        {
            useKwPlayer();
            if (!player().play(cacheFile, musicFormatStr))
            {
                // 边下边播失败,等下载完再播
                startWhenDownFinish = true;
                startLen = totalFileLen;
                return Step.BUFFERING;
            }
        }
        setStatus(Status.PLAYING);
        status = Status.PLAYING;
        lastCheckPlayPosTime = System.currentTimeMillis();

        // seek needs a non-zero duration and a playing or paused player, so this runs only after
        // play() has succeeded.
        if (continuePos > 0)
        {
            seek(continuePos);
        }
        notifyStart(player().getRealStartTime());
        return Step.PLAYING;
    }

    private void updateBlankAACDataLen()
    {
        if (downloadedLen == 0)
        {
            return;
        }
        if (musicFormatStr == null || !musicFormatStr.equals("aac"))
        {
            return;
        }
        // 如果已经下完了,或者每下完10KBaac库才去读一遍数位置
        if (downloadedLen == totalFileLen || (downloadedLen / 10240 > lastCheckblankAACDataLen / 10240))
        {
            lastCheckblankAACDataLen = downloadedLen;
            blankAACDataLen = NativeAACDecoder.getValidFramePosition(cacheFile);
            if (blankAACDataLen > 0)
            {
                startLen = blankAACDataLen + musicBitrate * BUFFER_START_SECOND * 1024 / 8;
            }
        }
    }
    
    @Override
    public void onTimer(KwTimer t)
    {
        process();
    }
    
    

    /**
     * Watches network state only while a download has failed during playback, so that the download
     * can be restarted when the network is available again.
     */
    class NetWorkStateChangeTool extends AppObserver
    {
        private boolean attached;

        @Override
        public void IAppObserver_NetworkStateChanged(boolean isAvaliable, boolean isWifi)
        {
            // Detaches first so that repeated network events cannot add more than one retry. The
            // retry runs on the message handler thread and checks downFailed again there, in case
            // a stop or a new track cleared it.
            if (downFailed && isAvaliable)
            {
                detach();
                // 有网,且下载失败
                MessageManager.getInstance().postRunner(msgHandler.getHandler(), new Runner() {

                    @Override
                    public void call()
                    {
                        if (downFailed)
                        {
                            downTaskID = DownloadMgr.getDownloader(DownGroup.MUSIC).addTask(music, DownType.PLAY,
                                                                                          quality, NetPlayCtrl.this,
                                                                                          msgHandler.getHandler());
                        }
                    }
                });

            }
        }

        /**
         * 要监听联网,下载失败情况
         */
        public void attach()
        {
            // The flag is set at once while registration is posted to the main thread, so a detach
            // called right after still unregisters.
            attached = true;
            MessageManager.getInstance().runOnMain(new Runner() {

                @Override
                public void call()
                {
                    MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, NetWorkStateChangeTool.this);
                }
            });
        }

        public void detach()
        {
            // Without the flag, each stop would post an unregister even when nothing was
            // registered.
            if (attached)
            {
                MessageManager.getInstance().runOnMain(new Runner() {

                    @Override
                    public void call()
                    {
                        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, NetWorkStateChangeTool.this);
                    }
                });
                attached = false;
            }

        }

    }    
    
}
