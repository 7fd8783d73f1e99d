/*
 * Runs one MV screen, where the source is chosen in resetMV and every source path ends in play,
 * which hands the uri to the shared SystemVideoPlayer. A downloaded MV and a network MV are
 * requested from the cache manager, and its IMVCacheObserver callbacks call play later; a cached
 * file plays at once. The player's listeners and the touch, click and seek listeners are the
 * separate classes built in onCreateView, and all of them work on this fragment's package-visible
 * fields. A one-second ticker on the main thread refreshes the play button and progress and hides
 * idle controls. onDestroyView undoes the setup: it stops the ticker, unregisters the observers,
 * logs the play, releases the player and resumes the music if doPlayListener paused it.
 */
package cn.zenrevik.ui.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.uilib.VerticalSeekBar;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVCacheObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.playcontrol.MVAntistealing;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;

import java.io.File;
import java.util.List;

/**
 * The full-screen MV player. The MV plays from its download, its cache, or through the cache's
 * loopback proxy (the direct address when that fails); the music that was playing pauses meanwhile
 * and goes on when the MV closes. Its listeners and runners are the classes beside it.
 */
public class MVFragment extends FullScreenFragment implements IMVCacheObserver {

    /**
     * Turns touches into gestures: a drag is vertical (types 1 up, 2 down) or horizontal (3 right,
     * 4 left) by its first clear direction; the point given is where it began.
     */
    static abstract class MediaPlayerTouchListener implements View.OnTouchListener {
        /**
         * Mutable; the same down instance is handed to every callback of a gesture and is
         * overwritten on the next ACTION_DOWN.
         */
        static class Point {
            float x, y;
        }

        private final Point down = new Point();
        /**
         * 0 means the direction is still undecided. It is reset on each down and, once set, stays
         * fixed until the next gesture.
         */
        private int type;

        /**
         * The fragment argument is not kept here.
         */
        MediaPlayerTouchListener(MVFragment fragment) {
        }

        abstract void onActionDown(Point p, View v);

        abstract void onActionUP(Point p, View v);

        abstract void onPostionChanged(Point p, float diffX, float diffY, int type, View v);

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // These are offsets from the current gesture's start; on ACTION_DOWN they still refer
            // to the previous gesture and go unused.
            float dx = e.getX() - down.x, dy = e.getY() - down.y;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down.x = e.getX();
                    down.y = e.getY();
                    type = 0;
                    onActionDown(down, v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: dx 15 and dy -25 give a larger offset of 25, which is above 20;
                    // since |dy| > |dx| and dy < 0, the type is 1 (up). When |dx| equals |dy|, the
                    // drag counts as horizontal.
                    if (type == 0 && Math.max(Math.abs(dx), Math.abs(dy)) > 20) {
                        type = Math.abs(dy) > Math.abs(dx) ? (dy < 0 ? 1 : 2) : (dx > 0 ? 3 : 4);
                    }
                    // After the type is fixed, every move reports offsets from the start point,
                    // even if the finger later turns another way.
                    if (type != 0) {
                        onPostionChanged(down, dx, dy, type, v);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A fresh Point is used so that down still holds the start of the gesture.
                    Point up = new Point();
                    up.x = e.getX();
                    up.y = e.getY();
                    onActionUP(up, v);
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        }
    }

    /** The play list panel; the row of the MV playing is marked. */
    class PlaylistAdapter extends BaseAdapter {
        /**
         * -1 marks no row.
         */
        private int selected = -1;

        /** True when pos is already the marked row. */
        boolean setSelected(int pos) {
            // An unchanged row skips the redraw.
            if (pos == selected) {
                return true;
            }
            selected = pos;
            notifyDataSetChanged();
            return false;
        }

        @Override
        public int getCount() {
            // musicList can still be null if setMusicList has not been called.
            return musicList == null ? 0 : musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are only ever created by this method, so a recycled view is always a TextView.
            TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            Music music = musicList.get(position);
            row.setPadding(24, 24, 24, 24);
            row.setText(music.name + " - " + music.artist);
            row.setTextColor(position == selected ? Color.rgb(0x33, 0xb5, 0xe5) : Color.WHITE);
            return row;
        }
    }

    /** One MV play, for the play log. endType 0 completed, 1 user exit, 2 error. */
    static class MVPlayLog {
        /**
         * The default counts as a user exit unless a listener records completion or an error.
         */
        int endType = 1;
        /**
         * startBufferingTime stays 0 until buffering is recorded, and sendPlayLog skips a log
         * whose value is still 0.
         */
        long startPlayTime, startBufferingTime, bufferCompleteTime;
        int bufPercent;
        boolean isSeek;
    }

    /**
     * Counts ticker seconds since showFloatView last reset it.
     */
    int floatcount;
    List<Music> musicList;
    Music mvMusic;
    boolean bChangingQuality, bdragingseekbar, mIsSurfviewDestoryed;
    MVAntistealing.Quality mvQuality = MVAntistealing.Quality.HIGH;
    /**
     * oldPlayPos survives a quality change, and timeCount stays -1 until startPlay first runs.
     */
    int oldPlayPos, oldDuration, timeCount = -1;
    SystemVideoPlayer mediaPlayer;
    View rootView;
    View mVideoRelativeLayout;
    SurfaceView mVideoView;
    Uri strUrl;
    TextView mDownload;
    MVPlayLog loginfo = new MVPlayLog();
    private PlaylistAdapter playlistAdapter;
    private VolumeObserver volumeObserver;
    private boolean musicWasPlaying;
    /**
     * Posting to the main looper keeps the ticker's view updates on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mIsSurfviewDestoryed = false;
            // A player that is already open is moved onto the new surface; otherwise startPlay
            // attaches the holder when a source arrives.
            getPlayer().setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mIsSurfviewDestoryed = true;
            // With the surface gone, playback pauses, and the flag keeps startPlay from attaching
            // the dead holder.
            getPlayer().pause();
        }
    };

    /** Every second: the progress, and the controls hide after five idle seconds. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refreshView();
            // The count is reset to 0 when the controls are shown and reaches 6 on the sixth tick,
            // so any call to showFloatView restarts the countdown.
            if (rootView.findViewById(R.id.mv_title_layout).getVisibility() == View.VISIBLE && ++floatcount > 5) {
                showFloatView(false);
            }
            // The ticker reposts itself, so it keeps running until onDestroyView removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mv_player_fragment, container, false);
        mvMusic = (Music) getArguments().getSerializable("music");
        // Low quality is chosen only when the low-quality download exists and the high-quality one
        // does not.
        if (ModMgr.getMVDownloadMgr().isLowMVExists(mvMusic) && !ModMgr.getMVDownloadMgr().isMVExists(mvMusic)) {
            mvQuality = MVAntistealing.Quality.LOW;
        }
        mVideoRelativeLayout = rootView.findViewById(R.id.mv_video_layout);
        mVideoView = (SurfaceView) rootView.findViewById(R.id.mv_surfaceview);
        // The callback is added before any source is played, so a surface created later still
        // reaches the player.
        mVideoView.getHolder().addCallback(mSHCallback);
        mDownload = (TextView) rootView.findViewById(R.id.mv_download);
        ClickListener click = new ClickListener(this);
        for (int id : new int[] {R.id.mv_playlist, R.id.playlistLayout, R.id.mv_btnplay, R.id.mv_btnquality_high,
                R.id.mv_btnquality_low, R.id.mv_quality, R.id.mv_btnreturn, R.id.playBufferingAnimBack, R.id.mv_btnpre,
                R.id.mv_btnnext, R.id.guideLayout, R.id.mv_download}) {
            rootView.findViewById(id).setOnClickListener(click);
        }
        SeekBarListener seekListener = new SeekBarListener(this);
        ((SeekBar) rootView.findViewById(R.id.mv_progress)).setOnSeekBarChangeListener(seekListener);
        VerticalSeekBar volume = (VerticalSeekBar) rootView.findViewById(R.id.mv_volumnslide);
        // The 0 to 100 scale matches the percentage that showFloatView computes.
        volume.setMax(100);
        volume.setOnSeekBarChangeListener(seekListener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each view gets its own instance, so the two views keep separate gesture state.
        mVideoRelativeLayout.setOnTouchListener(new MVTouchListener(this, metrics));
        rootView.findViewById(R.id.playBufferingAnimPanel).setOnTouchListener(new MVTouchListener(this, metrics));
        ListView list = (ListView) rootView.findViewById(R.id.mv_playlist_list);
        playlistAdapter = new PlaylistAdapter();
        list.setAdapter(playlistAdapter);
        list.setOnItemClickListener(new PlaylistItemClickListener(this));
        list.setOnTouchListener(new TouchListener(this));

        // The listeners are set on the shared player before the first openVideo, and they carry
        // over to each later open.
        SystemVideoPlayer player = getPlayer();
        player.setOnStateChangedListener(new PlayerStateListener(this));
        player.setOnPreparedListener(new PlayerPreparedListener(this));
        player.setOnErrorListener(new PlayerErrorListener(this));
        player.setOnBufferingUpdateListener(new BufferingListener(this));
        player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        volumeObserver = new VolumeObserver(this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, volumeObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_MVCACHE, this);
        // The first tick comes one second after the view is created.
        showGuide();
        doPlayListener();
        handler.postDelayed(ticker, 1000);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing here resumes playback when the fragment comes back.
        getPlayer().pause();
    }

    @Override
    public void onDestroyView() {
        // The ticker is stopped before release, and the play is logged before release so that
        // loginfo is still the current play's.
        handler.removeCallbacks(ticker);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, volumeObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_MVCACHE, this);
        sendPlayLog();
        getPlayer().release();
        // The music resumes only if doPlayListener paused it.
        if (musicWasPlaying) {
            ModMgr.getPlayControl().continuePlay();
        }
        super.onDestroyView();
    }

    /** BACK closes the MV. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false leaves every other key to the caller.
            return false;
        }
        MainActivity.getInstance().getFragmentCtroller().removeFragment(getFragmentManager(), "mv_fragment");
        return true;
    }

    /** Closes the MV as BACK does. */
    void closeFragment() {
        // Goes through the activity's key handling rather than removing the fragment directly.
        MainActivity.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    SystemVideoPlayer getPlayer() {
        // Created lazily on first use and kept for the fragment's life. release only frees the
        // MediaPlayer inside it, and openVideo makes a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new SystemVideoPlayer(getActivity());
        }
        return mediaPlayer;
    }

    public void setMusicList(List<Music> list) {
        musicList = list;
        // This may be called before onCreateView, when no adapter exists yet; getCount reads the
        // list once the adapter is attached.
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /** Pauses the music for the MV and plays it. */
    void doPlayListener() {
        // Music that was paused or stopped is left as it is. musicWasPlaying is never set back to
        // false, so once true it stays true for this fragment.
        if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            musicWasPlaying = true;
            ModMgr.getPlayControl().pause();
        }
        resetMV();
    }

    /** Plays mvMusic from the start, from its download, its cache or the network. */
    void resetMV() {
        // A quality change keeps the old position, while a new MV starts from 0. bChangingQuality
        // is not cleared here.
        if (!bChangingQuality) {
            oldPlayPos = 0;
        }
        // The finished play is logged before its log record is replaced.
        sendPlayLog();
        loginfo = new MVPlayLog();
        // After release the state is idle, so refreshView shows the play icon and skips the
        // progress until the new source is prepared.
        getPlayer().release();
        ((TextView) rootView.findViewById(R.id.mv_title_text)).setText(mvMusic.name);
        ((TextView) rootView.findViewById(R.id.mv_quality)).setText(mvQuality == MVAntistealing.Quality.HIGH ? "高清" : "流畅");
        // A queued download of the MV can be deleted here; otherwise the button offers the download.
        mDownload.setText(ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4")
                || ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4L") ? "删除" : "下载");
        if (musicList != null) {
            // indexOf returns -1 for an MV not in the list, which clears the mark.
            playlistAdapter.setSelected(musicList.indexOf(mvMusic));
        }
        showLoading(true);
        String cached = ModMgr.getMVCacheMgr().getCachedFilePath(mvMusic, qualityTag());
        // The order is download first, then cache, then network, then a tip. The download and
        // network paths answer later through the observer callbacks; the cached file plays at
        // once.
        if (ModMgr.getMVDownloadMgr().isMVDownloaded(mvMusic, qualityTag())) {
            ModMgr.getMVCacheMgr().requestDownedFile(mvMusic, qualityTag());
        } else if (cached != null) {
            play(Uri.fromFile(new File(cached)));
        } else if (NetworkStateUtil.isAvaliable()) {
            ModMgr.getMVCacheMgr().requestMVPlayerUrl(mvMusic, qualityTag());
        } else {
            showTip("没有网络也没有缓存无法播放MV");
        }
    }

    private String qualityTag() {
        // These are the same tags that resetMV checks for download tasks.
        return mvQuality == MVAntistealing.Quality.HIGH ? "MP4" : "MP4L";
    }

    private void play(Uri uri) {
        // Observer callbacks can arrive after the fragment is detached, when there is no activity
        // to build a player with.
        if (isAdded()) {
            strUrl = uri;
            startPlay();
            // With false, the player does not start itself; starting is left to the listener set
            // with setOnPreparedListener.
            getPlayer().openVideo(false);
        }
    }

    /** Readies the player for strUrl. */
    void startPlay() {
        timeCount = 0;
        getPlayer().setVideoURI(strUrl);
        // If the surface is gone, surfaceCreated attaches it when the surface returns.
        if (!mIsSurfviewDestoryed) {
            getPlayer().setDisplay(mVideoView.getHolder());
        }
    }

    /** Plays the MV in the other quality from where it is. */
    void changeQuality(MVAntistealing.Quality quality) {
        mvQuality = quality;
        // This must be set before resetMV so that the position is not reset to 0.
        bChangingQuality = true;
        showChangeQualityLoading(true);
        resetMV();
    }

    void refreshView() {
        SystemVideoPlayer player = getPlayer();
        ((ImageView) rootView.findViewById(R.id.mv_btnplay)).setImageResource(
                player.getPlayState() == SystemVideoPlayer.STATE_PLAYING ? R.drawable.pause_button_drawable : R.drawable.play_button_drawable);
        // The duration check avoids dividing by 0 before preparation, and the long arithmetic
        // avoids overflow. Example: position 30000 of 120000 ms gives 250, in thousandths of the
        // duration.
        if (!bdragingseekbar && player.getDuration() > 0) {
            ((SeekBar) rootView.findViewById(R.id.mv_progress)).setProgress(
                    (int) (player.getCurrentPosition() * 1000L / player.getDuration()));
        }
    }

    /** Fits the video to the screen, keeping its proportions. */
    void doVideoSizeChanged(int w, int h) {
        // The layout has no size before its first layout pass.
        if (w <= 0 || h <= 0 || mVideoRelativeLayout.getWidth() == 0) {
            return;
        }
        // Example: a 1280x720 layout and a 640x480 video give min(2, 1.5) = 1.5, so the video is
        // drawn at 960x720.
        float scale = Math.min((float) mVideoRelativeLayout.getWidth() / w, (float) mVideoRelativeLayout.getHeight() / h);
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.width = (int) (w * scale);
        params.height = (int) (h * scale);
        mVideoView.setLayoutParams(params);
    }

    void showPlayList(boolean show, boolean anim) {
        View panel = rootView.findViewById(R.id.playlistLayout);
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (anim) {
            // A fade is played only when anim is true; otherwise the panel just switches
            // visibility.
            panel.startAnimation(AnimationUtils.loadAnimation(getActivity(), show ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }

    void showQualityPanel(boolean show) {
        rootView.findViewById(R.id.mv_quality_panel).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The controls, with the volume slider at the current volume. */
    void showFloatView(boolean show) {
        // Both showing and hiding restart the ticker's countdown.
        floatcount = 0;
        rootView.findViewById(R.id.mv_title_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.mv_volume_panel).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Example: volume 7 of a maximum of 15 gives 700 / 15 = 46; a maximum of 0 gives 0
            // instead of dividing.
            int max = ModMgr.getPlayControl().getMaxVolume();
            ((VerticalSeekBar) rootView.findViewById(R.id.mv_volumnslide)).setProgressAndThumb(
                    max > 0 ? ModMgr.getPlayControl().getVolume() * 100 / max : 0);
        } else {
            // Hiding the controls also closes the quality panel.
            showQualityPanel(false);
        }
    }

    void showLoading(boolean show) {
        rootView.findViewById(R.id.playBufferingAnimPanel).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showChangeQualityLoading(boolean show) {
        ((TextView) rootView.findViewById(R.id.mv_quality)).setText(show ? "切换中"
                : mvQuality == MVAntistealing.Quality.HIGH ? "高清" : "流畅");
    }

    /** The gesture guide, on the first MV only; a tap on it closes it for good. */
    void showGuide() {
        View guide = rootView.findViewById(R.id.guideLayout);
        // Calling this while the guide is visible hides it and saves the pref, so a tap that calls
        // it again closes the guide for good.
        boolean show = guide.getVisibility() != View.VISIBLE && !PrefsUtils.loadPref(getActivity(), "mv_guide_shown", false);
        guide.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            PrefsUtils.savePref(getActivity(), "mv_guide_shown", true);
        }
    }

    void showTip(String tip) {
        // Any tip ends the loading state.
        showLoading(false);
        ToastUtil.show(tip);
    }

    private void sendPlayLog() {
        // BUF is the time from buffering start to play start, or -1 when play never started;
        // endType goes along as the last argument.
        if (loginfo.startBufferingTime > 0) {
            ServiceLevelLogger.sendLog("MVPLAY", "RID:" + mvMusic.rid + "|BUF:" + (loginfo.startPlayTime > 0
                    ? loginfo.startPlayTime - loginfo.startBufferingTime : -1) + "|BUFPCT:" + loginfo.bufPercent
                    + "|SEEK:" + (loginfo.isSeek ? 1 : 0), loginfo.endType);
        }
    }

    @Override
    public void onGetMVPlayerUrl(Uri source, String url) {
        // The proxy's uri is played; the url argument is not used here.
        play(source);
    }

    /** The proxy could not be had: the MV plays from its address directly. */
    @Override
    public void onGetMVPlayerUrlFailed(int errorCode) {
        // The fallback request is made only while the fragment is resumed.
        if (isResumed()) {
            MVAntistealing.getInstance().requestMvUrl(new AntistealingListener(this), mvQuality, mvMusic.rid);
        }
    }

    @Override
    public void onGetMVPlayerCacheFile(Uri source, boolean isCache) {
        play(source);
    }

    @Override
    public void onGetMVPlayerDownedFile(Uri source) {
        play(source);
    }

    /**
     * This screen shows nothing for the progress of cache downloads.
     */
    @Override
    public void onDownCacheFileStart() {
    }

    @Override
    public void onDownCacheFileProcess(int iProcee) {
    }

    @Override
    public void onDownCacheFileFailed(int errorCode) {
    }

    @Override
    public void onDownCacheFileSuccess(String path) {
    }

    @Override
    public void onWoProxyChanged(boolean woProxy) {
    }

    @Override
    public void onOldCacheLoaded(long totalSize) {
    }
}
