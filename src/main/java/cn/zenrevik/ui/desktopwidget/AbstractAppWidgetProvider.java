/*
 * Base home-screen widget provider that mirrors the player's state into widgets: title, artist,
 * play button, play mode, progress, lyrics and cover. The AppWidgetHelper does the rendering,
 * while subclasses pick the layout, drawables and which controls exist. Refreshes come from widget
 * broadcasts (onReceive, onUpdate), from observers that initAttach registers with MessageManager
 * for playback, app and list events, and from a KwTimer whose onTimer calls notifyChange.
 * notifyChange copies the current play control state into a shared WidgetInfo and asks the helper
 * for a full refresh. isStop, the timer flags and mContext are shared by all of these paths.
 */
package cn.zenrevik.ui.desktopwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.lyric.LyricsImpl;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public abstract class AbstractAppWidgetProvider extends AppWidgetProvider implements KwTimer.Listener, ILyricsObserver {
    private static final String TAG = "AbstractAppWidgetProvider";
    /**
     * Lyric wrap width in pixels, set by init to 220 scaled by display density; for example,
     * density 2.0 gives 440. It stays 0 until init runs, and being static it is shared by every
     * provider instance.
     */
    private static float maxWidth = 0;

    // {{{ constant for intent

    /**
     * Play
     */
    public static final String WIDGET_PLAY = "cn.zenrevik.playerhd.play";

    /**
     * Pause
     */
    public static final String WIDGET_PAUSE = "cn.zenrevik.playerhd.pause";

    /**
     * Stop
     */
    public static final String WIDGET_STOP = "cn.zenrevik.playerhd.stop";

    /**
     * Toggle play/pause
     */
    public static final String WIDGET_TOGGLE_PAUSE = "cn.zenrevik.playerhd.TOGGLE_PAUSE";


    /**
     * 切到下一首
     */
    public static final String WIDGET_NEXT = "cn.zenrevik.playerhd.NEXT";

    /**
     * 切到上一首
     */
    public static final String WIDGET_PREV = "cn.zenrevik.playerhd.PREV";

    /**
     * 切换播放模式
     */
    public static final String WIDGET_CHANGE_MODE = "cn.zenrevik.playerhd.CHANGE_MODE";

    /**
     * 页面跳转
     */
    public static final String WIDGET_JUMP_ACTION = "cn.zenrevik.playerhd.JUMP_ACTION";

    public static final String INIT_START = "cn.zenrevik.playerhd.INIT_START";

    // }}}

    /**
     * widget 类型
     */
    public static final String WIDGET_TYPE = "widget_type";

    /**
     * Set by the stop and failure callbacks and by exit, and cleared on play. While it is true,
     * refreshPicture shows the default image.
     */
    volatile boolean isStop = false;
    private IPlayControl mPlayController = null;
    /**
     * Last context seen by onReceive or init and passed to every helper call. It is null before
     * either runs, and pushUpdate then falls back to the application instance.
     */
    Context mContext = null;
    AbstractAppWidgetProvider$AppWidgetHelper mAppWidgetHelper = new AbstractAppWidgetProvider$AppWidgetHelper(this);
    /**
     * Created only in init; startTimer and stopTimer do nothing while it is null.
     */
    private KwTimer timer = null;

    /**
     * Output object reused by getPlayInfo on each lyric refresh; setLyrics reads lineIndex from it
     * afterwards.
     */
    private LyricsDefine.LyricsPlayInfo lyricInfo = new LyricsDefine.LyricsPlayInfo();
    /**
     * tempLyrics receives the raw lines and times on each lyric refresh, and currentLyrics holds
     * the copy wrapped to maxWidth that is actually displayed.
     */
    private LyricsImpl tempLyrics = new LyricsImpl();
    private LyricsImpl currentLyrics = new LyricsImpl();
    /**
     * Reused by every notifyChange, which overwrites all five fields before refreshAll reads them.
     */
    private WidgetInfo playingWidgetInfo = new WidgetInfo();
    /**
     * Gates onTimer. It is read once without the lock as a quick check and again under timerLock.
     */
    private volatile Boolean isTimerStop = true;
    private final Object timerLock = new Object();
    private Bitmap headBitmap = null;
    private String headPath = null;

    /**
     * The full refresh, the picture update and the timer start run before the instance check. Only
     * INIT_START handling requires a placed widget and a non-empty action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // and onDisabled, so those handlers run before the refresh below.
        super.onReceive(context, intent);
        mContext = context;
        notifyChange();
        setPicture();
        // Has an effect only if init has already created the timer on this instance.
        startTimer();
        if (!hasInstances(context)) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(INIT_START)) {
            init(context);
        }
    }

    /**
     * Defaults to false. Subclasses override it to have refreshProgress fill the used-time text;
     * hasTotalTime does the same for the total-time text.
     */
    protected boolean hasUsedTime() {
        return false;
    }


    protected boolean hasTotalTime() {
        return false;
    }
    /**
     * Creates the timer once and sizes maxWidth. It posts the first full refresh after a 1000
     * delay through WidgetInitRefreshRunner but does not start the timer; callers such as onUpdate
     * do that afterwards.
     */
    protected void init(Context context) {
        mContext = context;
        if (timer == null) {
            timer = new KwTimer(this);
        }

        maxWidth = 220 * mContext.getResources().getDisplayMetrics().density;
        MessageManager.getInstance().runDelayed(1000, new WidgetInitRefreshRunner(this));
    }

    /**
     * Undoes the four registrations made in initAttach; the app-exit observer calls it last.
     */
    protected void release() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LYRICS, AbstractAppWidgetProvider.this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, appObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, listObserver);
    }

    protected void initAttach() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LYRICS, AbstractAppWidgetProvider.this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, appObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, listObserver);
    }

    /**
     * Default mode icons used by refreshPlayMode: mode 0 single, 1 the order drawable, 2 the list
     * drawable, 3 random. Subclasses can override any of them.
     */
    protected int getSingleModDrawable() {
        return R.drawable.btn_widget_large_mode_single;
    }

    protected int getAllModDrawable() {
        return R.drawable.btn_widget_large_mode_order;
    }

    protected int getRandomModDrawbable() {
        return R.drawable.btn_widget_large_mode_random;
    }

    protected int getCircleModDrawable() {
        return R.drawable.btn_widget_large_mode_list;
    }

    /**
     * Hooks each widget kind provides. getClassName also becomes the widget_type extra and the
     * source of the broadcast request codes, getAppComponentName selects which widget ids receive
     * updates, and hasTitle and hasArtist decide whether getTitle and getArtist read the current
     * music.
     */
    protected abstract int getDefaultPic();

    protected abstract int getRemoteViewsLayout();

    protected abstract String getClassName();

    protected abstract int getPlayButton();

    protected abstract int getPauseButton();

    protected abstract boolean hasPreButton();

    protected abstract boolean hasNextButton();

    protected abstract boolean hasProgress();

    protected abstract boolean hasArtist();

    protected abstract boolean hasLyrics();

    protected abstract boolean hasTitle();

    protected abstract boolean hasPlayMode();

    protected abstract ComponentName getAppComponentName();

    private AppObserver appObserver = new WidgetAppObserver(this);

    private PlayControlObserver playControlObserver = new WidgetPlayControlObserver(this);

    /**
     * Reads ModMgr's play control fresh on every call, so it always reflects the current
     * controller.
     */
    final void notifyChange() {
        mPlayController = ModMgr.getPlayControl();
        playingWidgetInfo.setTitle(getTitle(mPlayController));
        playingWidgetInfo.setArtist(getArtist(mPlayController));
        playingWidgetInfo.setMode(getMode(mPlayController));
        playingWidgetInfo.setPos(getProgress(mPlayController));
        playingWidgetInfo.setPlaying(getIsPlaying(mPlayController));
        mAppWidgetHelper.refreshAll(mContext, playingWidgetInfo, false);
    }

    /**
     * Unlike notifyChange, the idle branch builds a fresh WidgetInfo and bypasses getTitle and
     * getArtist. The first song's name and artist are used without the hasTitle or hasArtist
     * checks or the file-name fallback, so an empty name ends up as the placeholder in refreshAll.
     */
    final void notifyChangeOnUpdate() {
        mPlayController = ModMgr.getPlayControl();

        if (mPlayController.getPlayList() == null &&
                ModMgr.getLocalMgr().getCurrentList() != null &&
                ModMgr.getLocalMgr().getCurrentList().size() > 0) {

            // 空闲状态，播放列表不为空，播放列表第一首歌曲为当前歌曲
            WidgetInfo info = new WidgetInfo();
            info.setTitle(ModMgr.getLocalMgr().getCurrentList().get(0).name);
            info.setArtist(ModMgr.getLocalMgr().getCurrentList().get(0).artist);
            info.setMode(getMode(mPlayController));
            info.setPos(getProgress(mPlayController));
            info.setPlaying(getIsPlaying(mPlayController));
            mAppWidgetHelper.refreshAll(mContext, info, false);
            return;
        }
        notifyChange();
    }

    final void setLyrics() {
        ILyrics lyric = ModMgr.getLyricsMgr().getLyrics();
        if (lyric == null) {
            mAppWidgetHelper.refreshDefaultLyric(mContext, "听音乐 用悦听");
            return;
        }
        tempLyrics.setLyrics(lyric.getLines(), lyric.getTimes());
        tempLyrics.setLyricsType(lyric.getType());
        if (currentLyrics == null) {
            mAppWidgetHelper.refreshDefaultLyric(mContext, "听音乐 用悦听");
            return;
        }
        currentLyrics.copyWrapped(tempLyrics, (int) maxWidth);
        if (!currentLyrics.getPlayInfo(ModMgr.getPlayControl().getCurrentPos(), lyricInfo)) {
            mAppWidgetHelper.refreshDefaultLyric(mContext, "正在加载歌词...");
        } else {
            List<String> list = currentLyrics.getLines();
            int id = lyricInfo.lineIndex;
            if (id + 1 < list.size()) {
                mAppWidgetHelper.refreshLyric(mContext, list.get(id), list.get(id + 1));
            } else {
                mAppWidgetHelper.refreshDefaultLyric(mContext, list.get(id));
            }
        }
    }

    /**
     * The cover path comes from the lyrics manager; a null path shows the default picture.
     */
    final void setPicture() {
        mAppWidgetHelper.refreshPicture(mContext, ModMgr.getLyricsMgr().getLyricPath());
    }

    final void setPlayBtnStatus() {
        mAppWidgetHelper.refreshButton(mContext, getIsPlaying(ModMgr.getPlayControl()));
    }

    final void setPlayModeStatus(int playMode) {
        mAppWidgetHelper.refreshPlayMode(mContext, playMode);
    }

    /**
     * Converts the play position to the 0 to 1000 scale via getProgress before handing it to the
     * helper.
     */
    final void setProgress() {
        mAppWidgetHelper.refreshProgress(mContext, getProgress(ModMgr.getPlayControl()));
    }

    /**
     * Uses the same 0 to 3 mode numbering as refreshPlayMode; any other value shows no toast.
     */
    final void showPlayModeToast(int playMode) {
        switch (playMode) {
            case 0:
                ToastUtil.showPlayModeToast("单曲循环");
                break;
            case 1:
                ToastUtil.showPlayModeToast("顺序播放");
                break;
            case 2:
                ToastUtil.showPlayModeToast("循环播放");
                break;
            case 3:
                ToastUtil.showPlayModeToast("随机播放");
                break;
            default:
                break;
        }
    }


    /**
     * 把定时器打开
     * just for timer status
     */
    final void startTimer() {
        // Starts the timer only when it is not already running, so the repeated calls from
        // onReceive and the observers do not restart it. With a null timer, isTimerStop stays true
        // and onTimer remains gated.
        synchronized (timerLock) {
            if (timer != null) {
                if (!timer.isRunnig()) {
                    timer.start(200);
                }
                isTimerStop = false;
            }
        }
    }


    /**
     * 把定时器关闭
     */
    private void stopTimer() {
        // isTimerStop is set under the lock first, so an onTimer waiting for the lock sees true
        // and skips its refresh.
        synchronized (timerLock) {
            isTimerStop = true;
            if (timer != null && timer.isRunnig()) {
                timer.stop();
            }
        }
    }

    // {{{ Observer
    @Override
    public void onTimer(KwTimer timer) {
        // The unlocked read avoids taking the lock while stopped, and the locked re-check lets a
        // stop that raced in between win. notifyChange runs while holding timerLock, so stopTimer
        // waits for an in-progress refresh to finish.
        if (!isTimerStop) {
            synchronized (timerLock) {
                if (!isTimerStop) {
                    notifyChange();
                }
            }
        }
    }

    private ListObserver listObserver = new WidgetListObserver(this);


    /**
     * 加入widget时完成的函数
     */
    final void doOnAddWidget() {
        mPlayController = ModMgr.getPlayControl();
        if (mPlayController.getPlayList() == null &&
                ModMgr.getLocalMgr().getCurrentList() != null &&
                ModMgr.getLocalMgr().getCurrentList().size() > 0) {
        }
    }

    @Override
    public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus downloadStatus, ILyrics prefer, ILyrics alternate, boolean isWrapLyric) {
    }

    @Override
    public void ILyricObserver_BackgroundPic(LyricsDefine.DownloadStatus downloadStatus, String path, boolean isChange, boolean onlyCheck) {
    }

    /**
     * Any head-picture event refreshes the cover from the current lyric path; the download status
     * is not checked.
     */
    @Override
    public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus downloadStatus, String artist) {
        setPicture();
    }

    @Override
    public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus downloadStatus, List list) {
    }

    // }}}

    private boolean hasInstances(Context context) {
        // True when at least one widget of this provider's component is placed.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getAppComponentName());
        return appWidgetIds.length > 0;
    }

    /**
     * Returns the placeholder when the subclass has no title view or there is no current music. An
     * empty name falls back to the last '/'-separated piece of filePath, so
     * "/sdcard/music/song.mp3" gives "song.mp3".
     */
    private String getTitle(IPlayControl controller) {
        String title = "悦听";
        if (hasTitle() && controller.getCurrentMusic() != null) {
            if (!TextUtils.isEmpty(controller.getCurrentMusic().name)) {
                title = controller.getCurrentMusic().name;
            } else {
                String[] temp = StringUtils.split(
                        controller.getCurrentMusic().filePath, '/');
                if (temp != null && temp.length > 0) {
                    title = temp[temp.length - 1];
                }
            }
        }
        return title;
    }

    /**
     * Returns empty when the subclass has no artist view, there is no current music, or the artist
     * is empty.
     */
    private String getArtist(IPlayControl controller) {
        String artist = "";
        if (hasArtist() && controller.getCurrentMusic() != null && !TextUtils.isEmpty(controller.getCurrentMusic().artist)) {
            artist = controller.getCurrentMusic().artist;
        }
        return artist;
    }

    private boolean getIsPlaying(IPlayControl controller) {
        boolean isPlaying = false;
        // Only PLAYING counts as playing; every other status shows the play icon.
        isPlaying = controller.getStatus() == PlayProxy.Status.PLAYING;
        return isPlaying;
    }

    private int getMode(IPlayControl controller) {
        int mode = 0;
        if (hasPlayMode() && controller != null) {
            mode = controller.getPlayMode();
        }
        return mode;
    }

    /**
     * Returns position as a fraction of duration on a 0 to 1000 scale, and 0 when either value is
     * 0 or less. usedTime is a long, so the multiplication by 1000 cannot overflow int. For
     * example, 90000 of 240000 gives 90000000 / 240000 = 375.
     */
    private int getProgress(IPlayControl controller) {
        int progress = 0;
        int totalTime = 0;
        totalTime = controller.getDuration();
        long usedTime = controller.getCurrentPos();

        if (usedTime > 0 && totalTime > 0) {
            progress = (int) (usedTime * 1000 / totalTime);
        }
        return progress;
    }

    /**
     * Default true, which makes the helper prefix the artist with a dash.
     */
    protected boolean isArtistAndTitleOneLine() {
        return true;
    }

    /**
     * Broadcasts INIT_START so that onReceive runs init again where widgets exist. It then
     * initializes directly; init must come before startTimer because that is where the timer is
     * created. The first refresh uses the idle-list fallback so a loaded list can show its first
     * song.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogMgr.info(TAG, "onUpdate!");
        Intent intent = new Intent();
        intent.setAction(INIT_START);
        //广播：启动 widget 定时更新
        context.sendBroadcast(intent);
        init(context);
        notifyChangeOnUpdate();
        doOnAddWidget();
        setPicture();
        startTimer();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogMgr.info(TAG, "onDeleted!");
        super.onDeleted(context, appWidgetIds);
        // Stops the timer on any deletion, even when other instances of this widget remain.
        stopTimer();
    }

    @Override
    public void onEnabled(Context context) {
        LogMgr.info(TAG, "onEnabled!");
        super.onEnabled(context);
        // Has no effect unless init has already created the timer on this instance.
        startTimer();
    }

    @Override
    public void onDisabled(Context context) {
        LogMgr.info(TAG, "onDisabled!");
        super.onDisabled(context);
        stopTimer();
    }

    /**
     * Stops the timer first so no later tick overwrites the reset state, then sets isStop so later
     * refreshPicture calls show the default image.
     */
    public void exit() {
        stopTimer();
        isStop = true;
    }

    /**
     * Carries out the delayed first refresh that init schedules.
     */
    static class WidgetInitRefreshRunner extends Runner {
        final AbstractAppWidgetProvider provider;

        WidgetInitRefreshRunner(AbstractAppWidgetProvider abstractAppWidgetProvider) {
            this.provider = abstractAppWidgetProvider;
        }

        @Override
        public void call() {
            this.provider.notifyChange();
            this.provider.setPicture();
        }
    }

    /**
     * Translates playback events into widget refreshes. Stop and failure set isStop before
     * refreshing, and play clears it before setPicture, so the cover follows the playback state.
     */
    static class WidgetPlayControlObserver extends PlayControlObserver {
        final AbstractAppWidgetProvider provider;

        WidgetPlayControlObserver(AbstractAppWidgetProvider abstractAppWidgetProvider) {
            this.provider = abstractAppWidgetProvider;
        }

        @Override
        public void IPlayControlObserver_PlayStop(boolean arg) {
            LogMgr.debug("AbstractAppWidgetProvider", "Stop");
            // Set before setPicture so the stopped widget falls back to the default picture.
            this.provider.isStop = true;
            this.provider.setPlayBtnStatus();
            this.provider.notifyChangeOnUpdate();
            this.provider.setPicture();
        }

        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode arg) {
            this.provider.isStop = true;
            this.provider.setPlayBtnStatus();
            this.provider.notifyChange();
        }

        @Override
        public void IPlayControlObserver_Continue() {
            LogMgr.debug("AbstractAppWidgetProvider", "continue");
            this.provider.setPlayBtnStatus();
            this.provider.startTimer();
        }

        @Override
        public void IPlayControlObserver_SetMute(boolean mute) {
        }

        @Override
        public void IPlayControlObserver_Seek(int msec) {
            LogMgr.debug("AbstractAppWidgetProvider", "Seek");
            this.provider.notifyChange();
            this.provider.setPlayBtnStatus();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            LogMgr.debug("AbstractAppWidgetProvider", "pause");
            this.provider.setPlayBtnStatus();
        }

        @Override
        public void IPlayControlObserver_WaitForBufferingFinish() {
        }

        @Override
        public void IPlayControlObserver_WaitForBuffering() {
        }

        @Override
        public void IPlayControlObserver_ChangePlayMode(int playMode) {
            // Updates the mode icon and also shows the mode name as a toast.
            this.provider.setPlayModeStatus(playMode);
            this.provider.showPlayModeToast(playMode);
        }

        @Override
        public void IPlayControlObserver_Play(Music music) {
            // Cleared before setPicture so the new song's cover can load instead of the default.
            this.provider.isStop = false;
            this.provider.notifyChange();
            this.provider.setPicture();
            LogMgr.debug("AbstractAppWidgetProvider", "play");
            this.provider.startTimer();
        }

        @Override
        public void IPlayControlObserver_ReadyPlay(Music music) {
            LogMgr.debug("AbstractAppWidgetProvider", "ReadyPlay");
            this.provider.notifyChange();
            this.provider.setPicture();
        }

        @Override
        public void IPlayControlObserver_PreSart(Music music, boolean isPlay) {
            LogMgr.debug("AbstractAppWidgetProvider", "preStart");
            this.provider.notifyChange();
            this.provider.setPicture();
        }

        @Override
        public void IPlayControlObserver_RealPlay(Music music) {
            this.provider.notifyChange();
            this.provider.setPlayBtnStatus();
        }

        @Override
        public void IPlayControlObserver_SetVolumn(int volumn) {
        }

        @Override
        public void IPlayControlObserver_ChangeCurList() {
            LogMgr.debug("AbstractAppWidgetProvider", "changeList");
            this.provider.setPlayBtnStatus();
            this.provider.notifyChangeOnUpdate();
            this.provider.setPicture();
        }
    }

    /**
     * On app exit it first calls exit, then pushes an idle display: play icon, zero progress,
     * slogan lyrics, placeholder title and artist, and the default picture. Finally it unregisters
     * the observers.
     */
    static class WidgetAppObserver extends AppObserver {
        final AbstractAppWidgetProvider provider;

        WidgetAppObserver(AbstractAppWidgetProvider abstractAppWidgetProvider) {
            this.provider = abstractAppWidgetProvider;
        }

        @Override
        public void IAppObserver_PrepareExitApp() {
            this.provider.exit();
            this.provider.mAppWidgetHelper.refreshButton(this.provider.mContext, false);
            if (this.provider.hasProgress()) {
                // Progress 0 writes zero into both time texts and empties the bar.
                this.provider.mAppWidgetHelper.refreshProgress(this.provider.mContext, 0);
            }
            if (this.provider.hasLyrics()) {
                this.provider.mAppWidgetHelper.refreshDefaultLyric(this.provider.mContext, "听音乐 用悦听");
            }
            this.provider.mAppWidgetHelper.refreshTitle(this.provider.mContext, null);
            this.provider.mAppWidgetHelper.refreshPicture(this.provider.mContext, null);
            this.provider.release();
            ConfMgr.getBoolean("", "key_kw_widget_big_is_exist", false, false);
            ConfMgr.getBoolean("", "key_kw_widget_small_is_exsit", false, false);
        }
    }

    /**
     * When the local list finishes loading, refreshes with the idle-list fallback so the first
     * song can appear before anything plays.
     */
    static class WidgetListObserver extends ListObserver {
        final AbstractAppWidgetProvider provider;

        WidgetListObserver(AbstractAppWidgetProvider abstractAppWidgetProvider) {
            this.provider = abstractAppWidgetProvider;
        }

        @Override
        public void IListObserver_loadComplete() {
            this.provider.notifyChangeOnUpdate();
            this.provider.setPicture();
            this.provider.doOnAddWidget();
        }
    }
}
