/*
 * A full-screen activity shown over the keyguard that mirrors the player with song, artist,
 * background picture and play/pause, previous and next buttons. It finishes when mHandler receives
 * MSG_LOCK_SUCESS, when the unlock broadcast arrives, when the app prepares to exit, or when the
 * user leaves. onCreate registers three observers and a broadcast receiver, and onDestroy removes
 * them; player, lyric and app events arrive through those observers and update the views. onResume
 * and onPause start and stop the arrow animation and the lyrics background loop as a pair.
 */
package cn.zenrevik.ui.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.uilib.KwImageView;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.KwExceptionHandler;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.lockscreen.ManageKeyguard;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

/**
 * 锁屏activity
 */
public final class LockScreenActivity extends Activity implements View.OnClickListener, KwTimer.Listener {

    private final static String TAG = "LockScreenActivity";
    private static final int MASKCOLOR = 0x4C000000;

    /**
     * Broadcast action that makes this screen finish; the receiver for it is registered on the
     * application context in onCreate.
     */
    public static final String UNLOCK_RECEIVER_ACTION = "com.kuwo.player.intent.action.unlock";
    /**
     * mHandler treats this message code as a completed unlock: vibrate, finish, and suppress the
     * exit animation.
     */
    public static int MSG_LOCK_SUCESS = 1;
    public static int UPDATE_BIG_PIC = 2;

    private IPlayControl mPlayControl;

    private SliderRelativeLayout sliderLayout = null;
    private KwImageView play_btn = null;
    private KwImageView play_pre = null;
    private KwImageView play_nxt = null;
    private KwImageView mbackground = null;
    private KwImageView imgView_getup_arrow = null;

    private TextView song = null;
    private TextView artist = null;

    AnimationDrawable animArrowDrawable = null;
    private DisplayMetrics mMetrics = new DisplayMetrics();


    /**
     * Posted 300 ms after each resume; it starts the arrow hint animation and refreshes the title
     * on the main thread. onPause removes it if it is still pending.
     */
    private Runnable AnimationDrawableTask = new Runnable() {
        public void run() {
            if (animArrowDrawable != null) {
                animArrowDrawable.start();
            }
            MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                public void call() {
                    refreshTitle();
                }
            });
        }
    };

    /**
     * lastbk is the url last shown successfully and lastBitmap its bitmap; setBg compares against
     * lastbk to skip reloads and recycles lastBitmap when it is replaced.
     */
    String lastbk = null;
    Bitmap lastBitmap = null;

    /**
     * Closes the lock screen when the app announces it is about to exit.
     */
    private AppObserver appObserver = new AppObserver() {
        public void IAppObserver_PrepareExitApp() {
            finish();
        }
    };

    private ILyricsObserver mLyricsObserver = new ILyricsObserver() {
        public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus requestStatus, String pic) {
        }

        // Only SUCCESS or BEGIN statuses change the background, and only when the picture's
        // orientation matches the app's: portrait pictures while not horizontal, landscape ones
        // while horizontal.
        public void ILyricObserver_BackgroundPic(LyricsDefine.DownloadStatus requestStatus, String pic, boolean changed, boolean isPortrait) {
            // 此处处理竖屏判断
            if (LyricsDefine.DownloadStatus.SUCCESS == requestStatus
                    || LyricsDefine.DownloadStatus.BEGIN == requestStatus) {
                // 竖版
                if (isPortrait == !App.getInstance().isHorizonal()) {
                    setBg(pic);
                }
            }
        }

        public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus requestStatus, ILyrics pre, ILyrics now, boolean has) {
        }

        public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus requestStatus, List list) {
        }

        @Override
        public void ILyricObserver_BackgroundPic_Changed(String pic, boolean cache, boolean hd,boolean isPortrait) {
            // When the background config flag reads false, the background is cleared whatever pic
            // is; otherwise the same orientation filter as above applies.
            if (!ConfMgr.getBoolean("", "kuwo_background", true)) {
                setBg(null);
            }else if (isPortrait == !App.getInstance().isHorizonal()) {
                setBg(pic);
            }
        }


    };

    /**
     * State changes refresh only the play/pause icon; a new track refreshes the title and clears
     * the old track's background.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        public void IPlayControlObserver_Continue() {
            refreshState();
        }

        public void IPlayControlObserver_Pause() {
            refreshState();
        }

        public void IPlayControlObserver_Play(Music music) {
            refreshTitle();
            setBg(null);
        }

        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode error) {
            refreshState();

        }

        public void IPlayControlObserver_PlayStop(boolean isTryOver) {
            refreshState();
        }

        public void IPlayControlObserver_RealPlay(Music music) {
            refreshState();
        }

    };

    /**
     * Created with the activity, so it runs on the main thread; it also carries
     * AnimationDrawableTask.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (MSG_LOCK_SUCESS == msg.what) {
                virbate();
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * isRegist guards both calls, so a repeated regist does not register twice and an unregist
     * without a registration does not reach unregisterReceiver, which throws for an unknown
     * receiver.
     */
    ReceiverHelper receiverHelper = new ReceiverHelper() {
        @Override
        public void regist() {
            if (!isRegist) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(UNLOCK_RECEIVER_ACTION);
                getApplicationContext().registerReceiver(mUnlockReceiver,
                        filter);
                isRegist = true;
            }
        }

        @Override
        public void unregist() {
            if (isRegist) {
                getApplicationContext().unregisterReceiver(
                        mUnlockReceiver);
                isRegist = false;
            }
        }
    };

    BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ModMgr.getPlayControl().getStatus();
            try {
                // Only the unlock action closes the screen; other actions are ignored.
                if (UNLOCK_RECEIVER_ACTION.equals(action)) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    private void playNext() {
        if (mPlayControl != null) {
            mPlayControl.playNext();
        }
    }

    /**
     * Only PAUSE and PLAYING toggle; any other status leaves the button without effect.
     */
    private void playOrPause() {
        if (mPlayControl != null) {
            PlayProxy.Status status = mPlayControl.getStatus();
            if (PlayProxy.Status.PAUSE == status) {
                mPlayControl.continuePlay();
            } else if (PlayProxy.Status.PLAYING == status) {
                mPlayControl.pause();
            }
        }
    }

    private void playPrev() {
        if (mPlayControl != null) {
            mPlayControl.playPrev();

        }
    }

    /**
     * Every status other than PLAYING, including PAUSE, shows the play icon. Errors while setting
     * the image are printed and do not stop the caller.
     */
    final void refreshState() {
        if (mPlayControl != null) {
            final PlayProxy.Status status = mPlayControl.getStatus();
            if (status != null) {
                boolean isPlaying = false;
                if (status == PlayProxy.Status.PLAYING) {
                    isPlaying = true;
                }
                try {
                    if (isPlaying) {
                        play_btn.setStatusImage("player_btn_pause", this);
                    } else {
                        play_btn.setStatusImage("player_btn_play", this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Text changes only when both artist and name are non-null; they are trimmed, and otherwise
     * the previous text remains.
     */
    final void refreshTitle() {
        if (mPlayControl != null) {
            Music music = mPlayControl.getCurrentMusic();
            if (music != null) {
                String artistStr = music.artist;
                String nameStr = music.name;
                if (artistStr != null && nameStr != null) {
                    try {
                        song.setText(nameStr.trim());
                        artist.setText(artistStr.trim());
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * One 200 ms vibration as feedback for a completed unlock.
     */
    final void virbate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_play:
                playOrPause();
                break;
            case R.id.play_pre:
                playPrev();
                break;
            case R.id.play_nxt:
                playNext();
                break;
        }
    }

    /**
     * Orientation is read from the current resources rather than newConfig. Both branches replace
     * the slider layout's params with full width, wrap height, bottom aligned, and differ only in
     * the side dimension. That value becomes the left padding and the right margin, for example
     * side 40 px gives padding (40, pad, 0, pad) and right margin 40. Other orientations leave the
     * layout unchanged.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sliderLayout != null) {
                int pad = getResources().getDimensionPixelSize(
                        R.dimen.lockscreen_lockclock_padding);
                int padbottom = pad;
                int padright = getResources().getDimensionPixelSize(
                        R.dimen.lockscreen_sliderlayout_padding_land);
                int padleft = 0;
                sliderLayout.setPadding(padright, pad, padleft, padbottom);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, padright, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                sliderLayout.setLayoutParams(lp);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (sliderLayout != null) {
                int pad = getResources().getDimensionPixelSize(
                        R.dimen.lockscreen_lockclock_padding);
                int padbottom = pad;
                int padright = getResources().getDimensionPixelSize(
                        R.dimen.lockscreen_sliderlayout_padding_port);
                int padleft = 0;
                sliderLayout.setPadding(padright, pad, padleft, padbottom);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, padright, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                sliderLayout.setLayoutParams(lp);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window win = getWindow();
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard, with the wallpaper
        // drawn behind it.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If inflation fails, onCreate returns with no views, observers or receiver. In onDestroy,
        // isRegist then skips the unregister and the try block absorbs the null background view.
        try {
            setContentView(R.layout.lock_screen);
        } catch (Throwable e1) {
            LogMgr.logException(TAG, e1);
            return;
        }

        sliderLayout = (SliderRelativeLayout) findViewById(R.id.slider_layout);
        sliderLayout.setMainHandler(mHandler);

        play_btn = (KwImageView) findViewById(R.id.play_play);
        play_btn.setOnClickListener(this);
        play_pre = (KwImageView) findViewById(R.id.play_pre);
        play_pre.setOnClickListener(this);
        play_nxt = (KwImageView) findViewById(R.id.play_nxt);
        play_nxt.setOnClickListener(this);
        song = (TextView) findViewById(R.id.song);
        song.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        artist = (TextView) findViewById(R.id.artist);
        artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        mbackground = (KwImageView) findViewById(R.id.lockscreen_bg);
        imgView_getup_arrow = (KwImageView) findViewById(R.id.getup_arrow);
        // If the drawable is missing or not an AnimationDrawable, animArrowDrawable stays null;
        // onPause and AnimationDrawableTask check for that.
        try {
            animArrowDrawable = (AnimationDrawable) getResources()
                    .getDrawable(R.drawable.slider_tip_anim);
            imgView_getup_arrow.setImageDrawable(animArrowDrawable);
        } catch (Throwable e) {
        }

        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, appObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LYRICS, mLyricsObserver);

        // Observer callbacks that arrive before this assignment find mPlayControl null and do
        // nothing; the two refresh calls below bring the views up to date afterwards.
        mPlayControl = ModMgr.getPlayControl();
        receiverHelper.regist();

        refreshState();
        refreshTitle();

        // Same rule as the background-changed callback: a false config flag means no background
        // picture.
        if (!ConfMgr.getBoolean("", "kuwo_background", true)) {
            setBg(null);
        }else{
            setBg(ModMgr.getLyricsMgr().getBgPicPath());
        }

        // Marks the lock screen as visible and has App recompute its foreground state; onDestroy
        // reverses both.
        KwExceptionHandler.lockScreenVisible = true;
        App.updateForgroundState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks ManageKeyguard to exit the keyguard as this screen is destroyed; the success
        // callback does nothing.
        ManageKeyguard.exitKeyguard(new ManageKeyguard.LaunchOnKeyguardExit() {

            @Override
            public void LaunchOnKeyguardExitSuccess() {
            }
        });
        KwExceptionHandler.lockScreenVisible = false;

        App.updateForgroundState();
        receiverHelper.unregist();

        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, appObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LYRICS, mLyricsObserver);

        try {
            mbackground.setImageDrawable(null);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false for BACK without calling super keeps the activity from tracking the key,
        // so back does not close the lock screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onLowMemory() {
        // Sets the global low-memory flag, notifies every app observer, then requests a garbage
        // collection.
        KwExceptionHandler.lowMemory = true;
        MessageManager.getInstance().send(MessageID.OBSERVER_APP, new MessageManager.Caller() {
            public void call() {
                ((IAppObserver) ob).IAppObserver_OnLowMemory();
            }
        });
        super.onLowMemory();
        // 手动触发一次gc
        System.gc();
    }

    @Override
    protected void onPause() {
        // Stops everything onResume starts: the arrow animation, the lyrics background loop and
        // the pending animation task.
        if (animArrowDrawable != null) {
            animArrowDrawable.stop();
        }
        ModMgr.getLyricsMgr().stopBackgroundLoop();
        mHandler.removeCallbacks(AnimationDrawableTask);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The configured orientation is requested before super.onResume, on every resume.
        requestedOrientation();
        super.onResume();
        mHandler.postDelayed(AnimationDrawableTask, 300);
        ModMgr.getLyricsMgr().startBackgroundLoop();
    }

    /**
     * Pressing home or switching away finishes the lock screen instead of leaving it in the back
     * stack.
     */
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    @Override
    public void onTimer(KwTimer timer) {
    }

    public void requestedOrientation() {
        // Stored values map 0 to unspecified, 1 to landscape and 2 to portrait; any other value
        // leaves the current request unchanged.
        int orientation = ConfMgr.getInt("", "key_orientation_setting", 0);
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Skips loading when url equals lastbk, so "a" after "a" does nothing, while null after "a"
     * proceeds. The previous bitmap is recycled only after the new one is on screen, so the view
     * never draws a recycled bitmap. An OutOfMemoryError leaves lastbk and lastBitmap untouched,
     * so the same url is tried again next time. Nothing is recorded while mbackground is null.
     */
    public void setBg(String url) {
        boolean error = false;
        if( lastbk==null||(lastbk!=null&&!lastbk .equals( url))){
             Bitmap b =null;
            if (mbackground != null) {
                try {
                    Bitmap bb = GraphicsUtils.getBitmap(url);
                    b = bb;
                    mbackground.setImageBitmap(bb);
                    lastbk = url;
                } catch (OutOfMemoryError e) {
                    error = true;
                }
                if (!error) {
                    if (null != lastBitmap && !lastBitmap.isRecycled()) {
                        try {
                            lastBitmap.recycle();
                        } catch (Exception e) {
                        }
                    }
                    lastBitmap = b;
                }
            }
        }

    }

    /**
     * Registration state shared by regist and unregist; it starts false.
     */
    public abstract class ReceiverHelper {
        boolean isRegist;

        public ReceiverHelper() {
            this.isRegist = false;
        }

        abstract public void regist();

        abstract public void unregist();
    }
}
