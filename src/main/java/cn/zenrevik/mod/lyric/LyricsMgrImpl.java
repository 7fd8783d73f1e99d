/*
 * Runs the lyric, head picture, background picture and lyric-list searches for the current song,
 * each as a runner on the NET thread pool whose newest instance is kept in a volatile field.
 * Play-control observer events start fresh searches, while a current-list change or app exit calls
 * stopAllRunners and broadcasts empty results. Results flow back through setLyrics, setLyricPath
 * and setBgPicPath, whose stored values the getters return. init2 must run before
 * startBackgroundLoop, because only init2 creates the timer whose ticks periodically re-send the
 * stored background picture while music plays.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IBigBackgroundDownloadObserver;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.service.PlayProxy;

public final class LyricsMgrImpl implements KwTimer.Listener, IBigBackgroundDownloadObserver, ILyricsMgr {
    /**
     * Shared by every instance because it is static; setDefaultLyricCount keeps it positive by
     * falling back to 20.
     */
    static int defaultLyricCount = 20;
    private KwTimer timer;
    /**
     * Each start method flags the runner held here through its running field and then replaces it,
     * so each field only refers to the newest search of its kind.
     */
    private volatile LyricsRunner lyricsRunner = null;
    private volatile BackgroudPicRunner bgPicRunner = null;
    private volatile HeadPicRunner headPicRunner = null;
    private volatile LyricsListRunner lyricsListRunner = null;
    private ILyrics lyrics = null;
    private ILyrics subLyrics = null;
    private String lyricPath = null;
    String bgPicPath = null;
    /**
     * Starts as INITIALIZATION, becomes SEARCHING in startLyricsSearch and is then settled by
     * setLyrics.
     */
    private LyricsDefine.LyricsSearchStatus searchStatus;
    private BackgroundRunnable backgroundRunnable;
    private PlayControlObserver playControlObserver;
    private AppObserver appObserver;
    /**
     * Counts timer ticks seen while a song is playing; startBackgroundLoop resets it to 0.
     */
    int tickCount;

    public LyricsMgrImpl() {
        this.searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
        this.backgroundRunnable = null;
        // ReadyPlay and Play both launch all three searches for the song, so whichever event
        // arrives last supersedes the runners started by the first.
        this.playControlObserver = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_ChangeCurList() {
                // Runners are dropped and empty notices sent before the superclass handling of the
                // list change.
                LyricsMgrImpl.this.stopAllRunners();
                super.IPlayControlObserver_ChangeCurList();
            }

            @Override
            public void IPlayControlObserver_Play(Music music) {
                LyricsMgrImpl.this.startLyricsSearch(music, false, (Music)null);
                LyricsMgrImpl.this.startHeadPicSearch(music);
                LyricsMgrImpl.this.startBackgroundPicSearch(music, false, (Music)null);
            }

            @Override
            public void IPlayControlObserver_ReadyPlay(Music music) {
                LyricsMgrImpl.this.startLyricsSearch(music, false, (Music)null);
                LyricsMgrImpl.this.startHeadPicSearch(music);
                LyricsMgrImpl.this.startBackgroundPicSearch(music, false, (Music)null);
            }
        };
        this.appObserver = new AppObserver() {
            @Override
            public void IAppObserver_PrepareExitApp() {
                // Clears runners on exit so no search result is delivered for a song that is going
                // away.
                LyricsMgrImpl.this.stopAllRunners();
                super.IAppObserver_PrepareExitApp();
            }
        };
        this.tickCount = 0;
    }

    @Override
    public String setLyricPath(LyricsDefine.DownloadStatus status, String v) {
        // The status argument is ignored; the path is always replaced and the previous value
        // returned.
        String old = this.lyricPath;
        this.lyricPath = v;
        return old;
    }

    @Override
    public String setBgPicPath(LyricsDefine.DownloadStatus status, String v, boolean needCheck) {
        String old = null;
        // With needCheck, only a SUCCESS status replaces the path; for any other status nothing
        // changes and null is returned instead of the old path.
        if(needCheck) {
            if(status == LyricsDefine.DownloadStatus.SUCCESS) {
                old = this.bgPicPath;
                this.bgPicPath = v;
            }
        } else {
            old = this.bgPicPath;
            this.bgPicPath = v;
        }

        return old;
    }

    @Override
    public void init2() {
        // The timer is created only here, so startBackgroundLoop dereferences null if it is called
        // before init2.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, this.playControlObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, this.appObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_BACKGROUND, this);
        this.timer = new KwTimer(this);
    }

    @Override
    public void setDefaultLyricCount(int v) {
        // Non-positive counts fall back to 20, for example 0 gives 20 while 5 is kept as 5.
        if(v <= 0) {
            defaultLyricCount = 20;
        } else {
            defaultLyricCount = v;
        }

    }

    @Override
    public void downloadLyrics(Music music) {
        // The second argument is true whenever the app is not in horizontal layout.
        LyricsDownloadRunner.enqueue(music, !App.getInstance().isHorizonal());
    }

    @Override
    public void onBackgroundDownloadResult(Music music, int count, boolean isVertical) {
        if(music != null) {
            // A newly built runnable is not yet running, so the condition below always cancels and
            // replaces it and then starts the replacement.
            if(this.backgroundRunnable == null) {
                this.backgroundRunnable = new BackgroundRunnable();
                this.backgroundRunnable.setMusic(music);
                this.backgroundRunnable.setCount(count);
                this.backgroundRunnable.setHorizontal(isVertical);
            }

            // A new job replaces the current one when it has no song, is not running, or is
            // running for a different song; only a running job for the same song is kept and no
            // second job starts.
            if(this.backgroundRunnable.getMusic() == null || !this.backgroundRunnable.isRunning() || this.backgroundRunnable.isRunning() && this.backgroundRunnable.getMusic() != null && !this.backgroundRunnable.getMusic().isSameSong(music)) {
                LogMgr.debug("lyric.test", "不存在，添加新的线程");
                this.backgroundRunnable.cancel();
                this.backgroundRunnable = new BackgroundRunnable();
                this.backgroundRunnable.setMusic(music);
                this.backgroundRunnable.setCount(count);
                this.backgroundRunnable.setHorizontal(isVertical);
                KwThreadPool.runThread(KwThreadPool.JobType.NET, this.backgroundRunnable);
            } else {
                LogMgr.debug("lyric.test", "已存在");
            }
        }

    }

    public void startLyricsSearch(Music music, boolean isManual, Music manualSong) {
        if(this.lyricsRunner != null) {
            this.lyricsRunner.running = true;
            this.lyricsRunner = null;
        }

        // The status becomes SEARCHING before the runner is queued, so getSearchStatus reports the
        // search at once, even before the thread starts.
        this.searchStatus = LyricsDefine.LyricsSearchStatus.SEARCHING;
        this.lyricsRunner = new LyricsRunner(music, isManual, manualSong);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this.lyricsRunner);
    }

    @Override
    public void setLyrics(LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics subLyrics, boolean needStatusCheck) {
        // With the check, only SUCCESS replaces the lyrics, and any status but BEGIN then derives
        // the search status from whether lyrics are held, so a failure after an earlier success
        // still reports SUCCESS.
        if(needStatusCheck) {
            if(status == LyricsDefine.DownloadStatus.SUCCESS) {
                this.lyrics = lyrics;
                this.subLyrics = subLyrics;
            }

            if(status != LyricsDefine.DownloadStatus.BEGIN) {
                if(this.lyrics == null) {
                    this.searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
                } else {
                    this.searchStatus = LyricsDefine.LyricsSearchStatus.SUCCESS;
                }
            }
        } else {
            // Without the check, the lyrics are always replaced; BEGIN and any status other than
            // SUCCESS, FAILED or NONE leave searchStatus unchanged.
            this.lyrics = lyrics;
            this.subLyrics = subLyrics;
            if(status == LyricsDefine.DownloadStatus.SUCCESS) {
                this.searchStatus = LyricsDefine.LyricsSearchStatus.SUCCESS;
            } else if(status == LyricsDefine.DownloadStatus.FAILED) {
                this.searchStatus = LyricsDefine.LyricsSearchStatus.FAIL;
            } else if(status == LyricsDefine.DownloadStatus.NONE) {
                this.searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
            }
        }

    }

    @Override
    public void startLyricsByItem(LyricsDefine.LyricsListItem item) {
        if(item == null) {
            // A null item still starts a manual search for the current song, only with no chosen
            // match.
            this.searchLyrics(null);
        } else {
            Music music = new Music();
            music.name = item.name;
            music.artist = item.artist;

            try {
                // The path is read as a numeric id, for example "123" gives 123, while a
                // non-numeric, null or out-of-range path gives 0.
                music.id = (long)Integer.parseInt(item.path);
            } catch (NumberFormatException e) {
                music.id = 0L;
            }

            this.searchLyrics(music);
        }

    }

    @Override
    public void searchBackgroundPic(String artist) {
        // The current song is searched manually, and a Music holding only the given artist serves
        // as the manual target.
        Music manualSong = ModMgr.getPlayControl().getCurrentMusic();
        Music manualArtist = new Music();
        manualArtist.artist = artist;
        this.startBackgroundPicSearch(manualSong, true, manualArtist);
    }

    @Override
    public void searchLyricsList(String name, String artist) {
        Music music = new Music();
        music.name = name;
        music.artist = artist;
        this.startLyricsListSearch(music);
    }

    @Override
    public void destroy() {
        // Only the timer is stopped here; running searches are cleared by stopAllRunners, not by
        // destroy.
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, this.appObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, this.playControlObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_BACKGROUND, this);
        this.stopBackgroundLoop();
    }

    @Override
    public void notifyBackgroundPic(Music music) {
        // Nothing happens during app exit or for a null song; otherwise the stored background
        // image for the current orientation is looked up and broadcast only when its file exists.
        if(!App.isExiting()) {
            if(music != null) {
                KwImage img = new KwImage();
                img.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
                final boolean vertical = !App.getInstance().isHorizonal();
                LyricsDefine.ImageInfo imageInfo = img.getBackgroundImage(music, vertical, true);
                if(imageInfo == null || !KwFileUtils.isExist(imageInfo.path)) {
                    return;
                }

                // The path is stored before broadcasting, so the observer callback reads the new
                // value through bgPicPath.
                bgPicPath = imageInfo.path;
                MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new MessageManager.Caller() {
                    @Override
                    public void call() {
                        ((ILyricsObserver)ob).ILyricObserver_BackgroundPic_Changed(LyricsMgrImpl.this.bgPicPath, false, false, vertical);
                    }
                });
            }

        }
    }

    public void startBackgroundPicSearch(Music music, boolean isManual, Music manualArtist) {
        if(this.bgPicRunner != null) {
            this.bgPicRunner.running = true;
            this.bgPicRunner = null;
        }

        this.bgPicRunner = new BackgroudPicRunner(music, isManual, manualArtist);
        // The background runner starts paused whenever the app is not in horizontal layout.
        this.bgPicRunner.setPaused(!App.getInstance().isHorizonal());
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this.bgPicRunner);
    }

    @Override
    public LyricsDefine.LyricsSearchStatus getSearchStatus() {
        return this.searchStatus;
    }

    public void searchLyrics(Music manualSong) {
        // Manual searches always target the song that play control currently reports.
        this.startLyricsSearch(ModMgr.getPlayControl().getCurrentMusic(), true, manualSong);
    }

    @Override
    public ILyrics getLyrics() {
        return this.lyrics;
    }

    public void startHeadPicSearch(Music music) {
        if(this.headPicRunner != null) {
            this.headPicRunner.running = true;
            this.headPicRunner = null;
        }

        this.headPicRunner = new HeadPicRunner(music);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this.headPicRunner);
    }

    @Override
    public ILyrics getSubLyrics() {
        return this.subLyrics;
    }

    public void startLyricsListSearch(Music music) {
        // Only this method replaces the list runner; stopAllRunners leaves it alone.
        if(this.lyricsListRunner != null) {
            this.lyricsListRunner.running = true;
            this.lyricsListRunner = null;
        }

        this.lyricsListRunner = new LyricsListRunner(music);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this.lyricsListRunner);
    }

    @Override
    public String getLyricPath() {
        return this.lyricPath;
    }

    @Override
    public String getBgPicPath() {
        return this.bgPicPath;
    }

    @Override
    public void stopBackgroundLoop() {
        LogMgr.error("lyric.background", "stop background loop");
        if(this.timer != null) {
            this.timer.stop();
        }

    }

    @Override
    public void startBackgroundLoop() {
        LogMgr.error("lyric.background", "start background loop");
        // Starts only when the backgroundChange setting is true, which is the default; resetting
        // tickCount means the first refresh comes after ten playing ticks.
        if(ConfMgr.getBoolean("", "backgroundChange", true)) {
            this.timer.start(1000);
            this.tickCount = 0;
        }

    }

    public void stopAllRunners() {
        // The list runner is not touched here, so a pending lyric-list search survives a song
        // change.
        if(this.lyricsRunner != null) {
            this.lyricsRunner.running = true;
            this.lyricsRunner = null;
        }

        if(this.headPicRunner != null) {
            this.headPicRunner.running = true;
            this.headPicRunner = null;
        }

        if(this.bgPicRunner != null) {
            this.bgPicRunner.running = true;
            this.bgPicRunner = null;
        }

        if(this.backgroundRunnable != null) {
            this.backgroundRunnable.cancel();
            this.backgroundRunnable = null;
        }

        // The three NONE notices tell observers to clear lyrics status, lyric path and background
        // picture.
        LyricsSendNotice.sendLyricStatusWithFlag(null, LyricsDefine.DownloadStatus.NONE, false);
        LyricsSendNotice.sendLyricsPath((Music)null, LyricsDefine.DownloadStatus.NONE, (String)null);
        LyricsSendNotice.sendBackgroundPicNotice(null, LyricsDefine.DownloadStatus.NONE, null, false, true);
    }

    @Override
    public void onTimer(KwTimer timer) {
        LogMgr.error("lyric.background", "onTimer");
        // The refresh is posted to the main thread through runOnMain, using the song captured on
        // this tick.
        final Music music = ModMgr.getPlayControl().getCurrentMusic();
        if(music != null && ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            // Refresh the background picture every tenth tick while playing
            if(this.tickCount++ % 10 == 9) {
                MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        notifyBackgroundPic(music);
                    }
                });
            }
        }

        // Wraps well before int overflow; the counter only grows while playing, so the wrap is
        // rarely reached.
        if(this.tickCount > 1073741823) {
            this.tickCount = 0;
        }

    }

    /**
     * One background picture download job; running is true only while run executes, and cancel
     * also cancels the image download.
     */
    class BackgroundRunnable implements Runnable {
        private Music music;
        private int count;
        private boolean horizontal;
        KwImage image;
        private boolean running;

        BackgroundRunnable() {
            this.horizontal = false;
            this.image = new KwImage();
            this.running = false;
        }

        public Music getMusic() {
            return this.music;
        }

        public void setMusic(Music music) {
            this.music = music;
        }

        /**
         * The value is stored as given and later passed unchanged as the last argument of
         * downloadBackground.
         */
        public void setHorizontal(boolean isVertical) {
            this.horizontal = isVertical;
        }

        public boolean isRunning() {
            return this.running;
        }

        public void cancel() {
            this.image.cancel();
            this.running = false;
        }

        @Override
        public void run() {
            LogMgr.info("bigpicRunner", "还差" + this.count + "张大图");
            // The flag brackets the blocking download, which is what lets
            // onBackgroundDownloadResult tell an active job from a finished one.
            this.running = true;
            this.image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
            this.image.downloadBackground(this.music, false, null, this.count, this.horizontal);
            this.running = false;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
