/*
 * Runs the now-playing screen of the activity. It binds the play controls, the seek and volume
 * bars, the lyric and picture buttons and the background image, and keeps them in step with the
 * player. init, called from the constructor, registers for main-layout, lyrics and config
 * messages; play-control messages are registered only between onResume and onPause, and release
 * drops all of them. While resumed, a KwTimer tick every TIMER_INTER ms redraws progress, time and
 * buttons from ModMgr.getPlayControl() through refreshView, and counts idle time so
 * updateFloatTime can hide the floating panels. Click handlers, timer, player callbacks and lyric
 * callbacks all share the idle counter, the panel and tab state and the dragging flags held in
 * fields.
 */
package cn.zenrevik.ui.nowplaying;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILyricActionObserver;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.core.observers.ext.LyricsObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.MineUtility;
import cn.zenrevik.ui.topbar.TopBarController;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The class itself implements the timer listener and the main-layout and play-control observer
 * interfaces. Lyric and config events go to the anonymous observers held in fields, so those
 * fields must be registered and unregistered by their own references.
 */
public class NowplayingController implements KwTimer.Listener, IMainLayoutObserver, IPlayControlObserver {
    /**
     * The activity that init searches for every view id. It must already hold the now-playing
     * layout, because the found views are used without null checks.
     */
    FragmentActivity mainActivity = null;
    SongList songList = null;
    ImageView lyricBgPic = null;
    private View leftpanel = null;

    static final String IMAGE_SIMPLELYRIC = "floatview_simplelyric";
    static final String IMAGE_FULLLYRIC = "floatview_fulllyric";
    /**
     * Timer period in milliseconds. onResume passes it to timer.start, and updateFloatTime
     * multiplies tick counts by it, so changing it changes both the refresh rate and the tick
     * count before the panels hide.
     */
    private final int TIMER_INTER = 200;
    int count = 0;
    /**
     * Set to true in init when the player is already playing and on every PreSart callback. It is
     * read only by the auto-hide test in updateFloatTime.
     */
    boolean bplaymusic = false;
    private TextView infoview = null; // 歌曲信息
    private SeekBar seekbar = null; // 播放进度
    private TextView timeview = null;// 播放时间
    private ImageView playbtn = null;// 播放
    private SeekBar volseekbar = null;
    private ImageView volumesep;// 分隔线
    TextView loadingtip;// 加载
    private ImageView listbtn = null;
    private ImageView modebtn = null;
    private ImageView favorbtn = null;// 喜欢
    private ImageView downbtn = null;// 下载
    private ImageView playMVbtn = null;// MV播放按钮
    private ImageView sharebtn = null;// 分享
    private ImageView sharesep;// 分享分隔线
    private ImageView downsep;// 分割线
    private ImageView mvsep;// MV分割线
    private TextView setSkin = null; // 设为皮肤
    private ImageView prebtn = null;// 上一首
    private ImageView nextbtn = null;// 下一首
    private ImageView volumnbtn = null; // 音量控制
    private TextView searchLrc = null; // 搜索歌词
    private TextView searchPic = null; // 搜索写真
    private TextView twoLineLrc = null; // 全屏和双行歌词显示
    /**
     * Mirrors the persisted lyric_fullscreen setting. setFullScreenLyric assigns it last, and the
     * two_line_lrc click flips it.
     */
    boolean bFullLyric = true;
    /**
     * Pixel size read from an integer resource and used as bounds for each left-panel compound
     * drawable. setCompoundDrawables draws nothing for a drawable whose bounds were never set.
     */
    private int leftSearchIconSize;
    private RelativeLayout bottom = null;// 底部面板
    private View toppanel = null;// 顶部面板
    private ImageView artistSmallPic = null;// 小图
    /**
     * Play-mode labels indexed by mode number 0 to 3. The playmode click wraps on this array's
     * length and toasts strtip[mode], so the order must match the numbers setPlayMode maps to
     * icons.
     */
    static final String[] strtip = {"单曲循环", "顺序播放", "循环播放", "随机播放"};
    // 设置皮肤
    private IConfigMgrObserver configMgrObserver = new IConfigMgrObserver() {

        @Override
        public void IConfigMgrObserver_UpdateFinish(boolean succ) {

        }

        @Override
        public void IConfigMgrObserver_ItemChanged(String moudle, String name) {
            if ("kuwo_background".equals(name)) {
                setSkinEnable();
            }
        }
    };

    /**
     * Handles lyrics-manager events for search results, the head picture and the background
     * picture. The ILyricObserver_Lyrics body is empty, so lyric text itself is left to other
     * observers.
     */
    private LyricsObserver lyricsObserver = new LyricsObserver() {

        @Override
        public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status, List list) {
            // On success only the first result is loaded, and an empty list does nothing. A
            // SUCCESS with a null list matches neither FAILED nor NONE, so it shows nothing
            // either.
            if (status == LyricsDefine.DownloadStatus.SUCCESS && list != null) {
                if (list.size() > 0) {
                    ModMgr.getLyricsMgr().startLyricsByItem((LyricsDefine.LyricsListItem) list.get(0));
                }
            } else if (status == LyricsDefine.DownloadStatus.FAILED) {
                ToastUtil.show("网络异常，请稍后再试");
            } else if (status == LyricsDefine.DownloadStatus.NONE) {
                ToastUtil.show("没有找到对应的歌词");
            }
        }

        @Override
        public void ILyricObserver_Lyrics(final LyricsDefine.DownloadStatus status,
                                          final ILyrics lyrics, final ILyrics transLyrcs, boolean isSmallLrcAll) {

        }

        @Override
        public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus status, String picPath) {
            // setHeadPic skips the reload when picPath equals the last head picture applied.
            setHeadPic(picPath);
        }

        @Override
        public void ILyricObserver_BackgroundPic(final LyricsDefine.DownloadStatus status,
                                                 final String picPath, boolean notify, boolean isLivePic) {
            // With the background switch off, the picture is cleared. Otherwise it is applied only
            // when isLivePic equals the negation of isHorizonal(): if isHorizonal() is false,
            // bLand is true, and only pictures reported with isLivePic true are shown.
            if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                if (ConfMgr.getBooleanValue("", "kuwo_background", true) == false) {
                    setBackgroudPic(null);
                } else {
                    boolean bLand = !App.getInstance().isHorizonal();
                    if (bLand == isLivePic) {
                        setBackgroudPic(picPath);
                        count = 0;
                    }
                }
            } else {
                // When notify is set, a failed or empty result is only toasted and the current
                // picture stays. Without notify, picPath is applied as given, with no switch or
                // orientation check.
                if (notify) {
                    if (status == LyricsDefine.DownloadStatus.FAILED) {
                        ToastUtil.show("网络异常，请稍后再试");
                    } else if (status == LyricsDefine.DownloadStatus.NONE) {
                        ToastUtil.show("暂无写真");
                    }
                } else {
                    setBackgroudPic(picPath);
                    count = 0;
                }
            }
        }

        @Override
        public void ILyricObserver_BackgroundPic_Changed(String picUrl, boolean isSmallPic, boolean isTmpPic, boolean isLivePic) {
            LogMgr.debug("bgpic", "isVertical: " + isLivePic + " sys: " + !App.getInstance().isHorizonal());
            LogMgr.debug("bgpic", "isVertical: " + picUrl);
            // Same switch and orientation test as the SUCCESS branch above. This path does not
            // reset count.
            if (ConfMgr.getBooleanValue("", "kuwo_background", true) == false) {
                setBackgroudPic(null);
                return;
            }
            boolean bLand = !App.getInstance().isHorizonal();
            if (bLand == isLivePic) {
                setBackgroudPic(picUrl);
            }
        }
    };

    /**
     * Holds a Configuration orientation value; the initial 2 equals ORIENTATION_LANDSCAPE. init
     * and onConfigurationChanged overwrite it. refreshView reads it to allow the MV button only in
     * landscape.
     */
    private int mOrientation = 2;
    /**
     * Static, so the 500 ms click throttle is shared by every instance. It holds the time of the
     * last click that got through.
     */
    static long preActionTime = 0;

    /**
     * One listener serves every button. It dispatches on the view id, and any id not listed falls
     * to default and does nothing.
     */
    private View.OnClickListener createBtnOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click, even one throttled below, restarts the idle count so the panels do
                // not hide right after user input.
                nfloattime = 0;
                // 忽略500毫秒内的连续点击
                if (preActionTime == 0) {
                    preActionTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - preActionTime < 500) {
                    return;
                }
                preActionTime = System.currentTimeMillis();
                IPlayControl playControl = ModMgr.getPlayControl();
                switch (v.getId()) {
                    case R.id.musicplay: // 播放
                        IPlayControl control = ModMgr.getPlayControl();
                        // Any status other than PLAYING, including buffering and pause, leads to
                        // continuePlay.
                        if (control.getStatus() == PlayProxy.Status.PLAYING) {
                            control.pause();
                        } else {
                            control.continuePlay();
                        }
                        break;
                    case R.id.musicpre: // 前一首
                        playControl.playPrev();
                        break;
                    case R.id.musicnext: // 后一首
                        playControl.playNext();
                        break;
                    case R.id.showlist: // 歌单列表
                        // The song list is shown anchored to the background image view.
                        // onConfigurationChanged closes it again.
                        songList.showMyList(lyricBgPic);
                        break;
                    case R.id.artistSmallPic: // 歌手图片
                        // The header-picture click is broadcast to every main-layout observer.
                        // This class's own IMainLayoutOb_HeaderPicClick is empty, so the reaction
                        // comes from other observers.
                        MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT, new MessageManager.Caller<IMainLayoutObserver>() {
                            @Override
                            public void call() {
                                ob.IMainLayoutOb_HeaderPicClick();
                            }
                        });
                        break;
                    case R.id.search_pic: // 搜索写真
                        new SearchLyricAndPic(mainActivity).showSearchBackgroundPicDialog();
                        break;
                    case R.id.search_lyric: // 搜索歌词
                        new SearchLyricAndPic(mainActivity).showSearchLyricDialog();
                        break;
                    case R.id.playmode: // 播放模式
                        // Cycles the mode 0, 1, 2, 3, then back to 0. Example: mode 3 becomes 4,
                        // which exceeds strtip.length - 1 = 3, so the mode is set to 0 and
                        // strtip[0] is toasted.
                        int mode = playControl.getPlayMode();
                        mode++;
                        if (mode > strtip.length - 1)
                            mode = 0;
                        playControl.setPlayMode(mode);
                        // setPlayMode reads the mode back from the player rather than using the
                        // local value.
                        setPlayMode();
                        ToastUtil.showPlayModeToast(strtip[mode]);
                        break;
                    case R.id.musicfavor: // 喜欢
                        Music music = playControl.getCurrentMusic();
                        if (music != null)
                            MineUtility.favoriteSong(music);
                        break;
                    case R.id.pic_as_skin:// 写真换肤
                        // More than 30 existing skin packs blocks the action with a toast. At
                        // exactly 30, one more can still be added.
                        int nCount = ModMgr.getSkinManager().getSkinPacks().size();
                        if (nCount > 30) {
                            ToastUtil.show("皮肤添加的有点多了，到皮肤列表中删除一些吧！");
                            break;
                        }
                        setPicAsSkin();

                        break;
                    case R.id.two_line_lrc: // 设置歌词显示行数
                        // setFullScreenLyric persists the new mode and broadcasts it, besides
                        // updating the label and the field.
                        setFullScreenLyric(!bFullLyric);
                        break;
                    case R.id.musicshare: // 分享
                        music = playControl.getCurrentMusic();
                        if (music != null) {
                            DialogFragmentUtils.showShareDialog(music, mainActivity);
                        }
                        break;
                    case R.id.musicdown: // 下载
                        music = playControl.getCurrentMusic();
                        if (music != null)
                            MineUtility.downloadMusic(music);
                        break;
                    case R.id.volumnbtn: // 静音
                        // The new state is the negation of isMute(). setMuteStats reads the same
                        // call to pick the icon.
                        boolean bQiet = playControl.isMute();
                        playControl.setMute(!bQiet);
                        break;
                    case R.id.mvPlay: // MV播放
                        // The music is passed without a null check. The MV button is visible only
                        // after refreshView or onConfigurationChanged found a current music that
                        // has an MV.
                        Music currentMusic = playControl.getCurrentMusic();
                        List<Music> playMusicList = new ArrayList<Music>();
                        playMusicList.add(currentMusic);
                        JumperUtils.jumpToMVFragment(currentMusic, playMusicList);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * One listener serves both the progress bar and the volume bar, told apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarOnClickListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                if (seekbar.getId() == R.id.musicprogress) {
                    // The progress value is treated as parts per thousand of the duration, the
                    // same scale refreshView writes. Example: 250 on a 240000 ms track seeks to
                    // 60000 ms. The long cast matters for long tracks: 3000000 ms times 1000 does
                    // not fit in an int.
                    IPlayControl control = ModMgr.getPlayControl();
                    int duration = control.getDuration();
                    int msec = (int) (((long) duration * seekbar.getProgress()) / 1000);
                    control.seekTo(msec);
                    // Clearing the flag lets refreshView move the bar again. While it is set, the
                    // timer leaves the bar alone, so the bar does not jump back under the finger.
                    bdragingseekbar = false;
                } else if (seekbar.getId() == R.id.volumn_seekbar) {
                    // The bar position is scaled to the range of getMaxVolume(). For example,
                    // progress 50 of max 100 with getMaxVolume() at 15 gives 50 * 15 / 100 = 7.
                    int volume = seekbar.getProgress() * ModMgr.getPlayControl().getMaxVolume() / seekbar.getMax();
                    ModMgr.getPlayControl().setVolume(volume);
                    // Clearing the flag lets refreshView and IPlayControlObserver_SetVolumn move
                    // the volume bar again.
                    bdragingvolumn = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                // These flags are the only signal to refreshView and
                // IPlayControlObserver_SetVolumn that the user holds a bar.
                if (seekbar.getId() == R.id.musicprogress) {
                    bdragingseekbar = true;
                } else if (seekbar.getId() == R.id.volumn_seekbar) {
                    bdragingvolumn = true;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // User drags on either bar keep the floating panels from auto-hiding.
                if (fromUser == true) {
                    nfloattime = 0;
                }
                // Volume is applied live while dragging, with the same scaling as
                // onStopTrackingTouch. The progress bar seeks only on release.
                if (seekbar.getId() == R.id.volumn_seekbar && fromUser == true) {
                    int maxvoulme = ModMgr.getPlayControl().getMaxVolume();
                    ModMgr.getPlayControl().setVolume(maxvoulme * progress / seekbar.getMax());
                }
            }
        };
    }

    /**
     * The timer is created here but only starts in onResume. init runs at once, so the activity's
     * content view must already be set.
     */
    public NowplayingController(FragmentActivity activity) {
        mainActivity = activity;
        timer = new KwTimer(this);
        init();
    }

    /**
     * Clears both images and forgets the last paths. The next setHeadPic or setBackgroudPic call
     * then reloads even for the same path, instead of skipping it as unchanged.
     */
    private void hidePicLayer() {
        lyricBgPic.setImageBitmap(null);
        artistSmallPic.setImageBitmap(null);
        lastBackground = null;
        lastHeadpic = null;
    }

    private void init() {
        // The play-control observer is not registered here. onResume registers it and onPause
        // removes it.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_MAINLAYOUT, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CONF, configMgrObserver);
        // The orientation at start picks the default background drawable. A value that is neither
        // landscape nor portrait leaves the layout's background as it is.
        Configuration conf = mainActivity.getResources().getConfiguration();
        mOrientation = conf.orientation;
        infoview = (TextView) mainActivity.findViewById(R.id.musicinfo);
        seekbar = (SeekBar) mainActivity.findViewById(R.id.musicprogress);
        timeview = (TextView) mainActivity.findViewById(R.id.musictime);
        playbtn = (ImageView) mainActivity.findViewById(R.id.musicplay);
        volseekbar = (SeekBar) mainActivity.findViewById(R.id.volumn_seekbar);
        volumesep = (ImageView) mainActivity.findViewById(R.id.volumnsep);
        loadingtip = (TextView) mainActivity.findViewById(R.id.loadingtip);
        listbtn = (ImageView) mainActivity.findViewById(R.id.showlist);
        modebtn = (ImageView) mainActivity.findViewById(R.id.playmode);
        bottom = (RelativeLayout) mainActivity.findViewById(R.id.playcontrol);
        toppanel = mainActivity.findViewById(R.id.toppanel);
        lyricBgPic = (ImageView) mainActivity.findViewById(R.id.lyricbk);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lyricBgPic.setBackgroundResource(R.drawable.artist_land_defaultbg);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            lyricBgPic.setBackgroundResource(R.drawable.artist_port_defaultbg);
        }
        leftpanel = mainActivity.findViewById(R.id.leftsearchpanel);
        favorbtn = (ImageView) mainActivity.findViewById(R.id.musicfavor);
        downbtn = (ImageView) mainActivity.findViewById(R.id.musicdown);
        playMVbtn = (ImageView) mainActivity.findViewById(R.id.mvPlay);
        sharesep = (ImageView) mainActivity.findViewById(R.id.sharesep);
        downsep = (ImageView) mainActivity.findViewById(R.id.downsep);
        mvsep = (ImageView) mainActivity.findViewById(R.id.mvsep);
        artistSmallPic = (ImageView) mainActivity.findViewById(R.id.artistSmallPic);
        sharebtn = (ImageView) mainActivity.findViewById(R.id.musicshare);
        prebtn = (ImageView) mainActivity.findViewById(R.id.musicpre);
        nextbtn = (ImageView) mainActivity.findViewById(R.id.musicnext);
        volumnbtn = (ImageView) mainActivity.findViewById(R.id.volumnbtn);
        searchLrc = (TextView) mainActivity.findViewById(R.id.search_lyric);
        leftSearchIconSize = mainActivity.getResources().getInteger(R.integer.left_search_iconsize);
        Drawable left = mainActivity.getResources().getDrawable(R.drawable.searchlyric_button_drawable);
        left.setBounds(0, 0, leftSearchIconSize, leftSearchIconSize);
        searchLrc.setCompoundDrawables(left, null, null, null);
        searchPic = (TextView) mainActivity.findViewById(R.id.search_pic);
        Drawable left_pic = mainActivity.getResources().getDrawable(R.drawable.searchpic_button_drawable);
        left_pic.setBounds(0, 0, leftSearchIconSize, leftSearchIconSize);
        searchPic.setCompoundDrawables(left_pic, null, null, null);
        twoLineLrc = (TextView) mainActivity.findViewById(R.id.two_line_lrc);
        // Restores the saved lyric mode, defaulting to true. setFullScreenLyric also writes it
        // back and broadcasts the line count, so lyric views receive the state at startup.
        bFullLyric = ConfMgr.getBooleanValue("nowplay", "lyric_fullscreen", true);

        setFullScreenLyric(bFullLyric);

        View.OnClickListener clistener = createBtnOnClickListener();
        artistSmallPic.setOnClickListener(clistener);
        favorbtn.setOnClickListener(clistener);
        sharebtn.setOnClickListener(clistener);
        downbtn.setOnClickListener(clistener);
        playMVbtn.setOnClickListener(clistener);
        prebtn.setOnClickListener(clistener);
        playbtn.setOnClickListener(clistener);
        modebtn.setOnClickListener(clistener);
        listbtn.setOnClickListener(clistener);
        nextbtn.setOnClickListener(clistener);
        volumnbtn.setOnClickListener(clistener);
        searchLrc.setOnClickListener(clistener);
        searchPic.setOnClickListener(clistener);
        twoLineLrc.setOnClickListener(clistener);
        // setSkin is looked up here, and setSkinEnable dereferences it, so that call must stay
        // after this assignment.
        setSkin = (TextView) mainActivity.findViewById(R.id.pic_as_skin);
        setSkin.setOnClickListener(clistener);
        setSkinEnable();
        Drawable left_skin = mainActivity.getResources().getDrawable(R.drawable.skin_drawable);
        left_skin.setBounds(0, 0, leftSearchIconSize, leftSearchIconSize);
        setSkin.setCompoundDrawables(left_skin, null, null, null);
        setSkin.setText("写真换肤");


        // Only ACTION_UP toggles the panels. Returning true for every event consumes the gesture,
        // which is what lets the view receive ACTION_UP after ACTION_DOWN.
        lyricBgPic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showFloatView(!bshowfloat);
                        break;
                }
                return true;
            }
        });
        SeekBar.OnSeekBarChangeListener listener = createSeekBarOnClickListener();
        seekbar.setOnSeekBarChangeListener(listener);
        volseekbar.setOnSeekBarChangeListener(listener);
        // First paint before the timer's first tick, followed by the mode icon and mute icon from
        // the player's current state.
        refreshView();
        setPlayMode();
        setMuteStats();
        IPlayControl play = ModMgr.getPlayControl();
        if (play.getStatus() == PlayProxy.Status.PLAYING) {
            bplaymusic = true;
        }
        // The song list is created last. The showlist click and onConfigurationChanged use it.
        songList = new SongList(mainActivity);
    }

    /**
     * 刷新播放界面
     */
    private void refreshView() {
        // Called on every timer tick and from most player callbacks. It reads every value fresh
        // from the player, so it holds no state of its own beyond the dragging flags it honours.
        IPlayControl control = ModMgr.getPlayControl();
        Music m = control.getCurrentMusic();
        // The volume bar is synced only while the user is not dragging it.
        if (bdragingvolumn == false) {
            int seekmax = volseekbar.getMax();
            int maxvoulme = control.getMaxVolume();
            // This is the reverse of the seek bar listener's scaling. For example, getVolume()
            // 7 with getMaxVolume() 15 and bar max 100 gives 46. A zero ceiling gives 0 instead of
            // a division by zero.
            int progress = maxvoulme == 0 ? 0 : control.getVolume()
                    * seekmax / maxvoulme;
            volseekbar.setProgress(progress);
        }
        // With no current music the screen is reset to an idle state and the method returns early.
        // The MV, favorite, time and list-icon updates below are skipped.
        if (m == null) {
            loadingtip.setText("正在播放");
            loadingtip.setVisibility(View.INVISIBLE);

            infoview.setText("听音乐，用声悦");
            seekbar.setProgress(0);
            seekbar.setSecondaryProgress(0);
            timeview.setText("00:00 | 00:00");
            playbtn.setImageResource(R.drawable.play_button_drawable);

            favorbtn.setEnabled(false);
            downbtn.setEnabled(false);
            sharebtn.setEnabled(false);
            mvsep.setVisibility(View.GONE);
            playMVbtn.setVisibility(View.GONE);
            return;
        } else {
            favorbtn.setEnabled(true);
            // Local files keep the download button disabled; other music enables it.
            if (m.isLocalFile()) {
                downbtn.setEnabled(false);
            } else {
                downbtn.setEnabled(true);
            }
            sharebtn.setEnabled(true);
            // The MV button needs both an MV on the music and landscape orientation. In portrait,
            // onConfigurationChanged hides the whole control group anyway.
            if ((m.hasMv() || m.hasMvQuality())
                    && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mvsep.setVisibility(View.VISIBLE);
                playMVbtn.setVisibility(View.VISIBLE);
            } else {
                mvsep.setVisibility(View.GONE);
                playMVbtn.setVisibility(View.GONE);
            }
            sharebtn.setEnabled(true);
            // The favorite icon shows whether the music is in the list with this fixed name; an
            // index of 0 or more means it is present.
            int index = ModMgr.getListMgr().indexOfMusic("我喜欢听", m);
            if (index >= 0) {
                favorbtn.setImageResource(R.drawable.favor_button_drawable);
            } else {
                favorbtn.setImageResource(R.drawable.nofavor_button_drawable);
            }
            // 显示缓冲进度
            if (loadingtip.getVisibility() == View.VISIBLE) {
                int bufferpro = control.getPreparingPercent();
                if (bufferpro > 0 && bufferpro < 100)
                    loadingtip.setText(" 缓冲" + bufferpro + "%");
            }

            String text = "";
            // artist is dereferenced, so it must not be null. An empty artist shows the name
            // alone.
            if (m.artist.isEmpty()) {
                text = m.name;
            } else {
                text = m.name + " - " + m.artist;
            }
            infoview.setText(text);

            int msec = control.getCurrentPos();
            int max = control.getDuration();
            int minute = 0;
            int sec = 0;
            int maxminute = 0;
            int maxsec = 0;
            String currenttime = "";

            // Integer math on milliseconds. Example: 125300 ms gives sec 125 % 60 = 5 and minute
            // 2, shown as 02:05. Minutes are not reduced by hours, so a 75-minute track shows 75.
            sec = msec / 1000 % 60;
            minute = msec / 60000;
            maxsec = max / 1000 % 60;
            maxminute = max / 60000;
            currenttime = String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d",
                    minute, sec, maxminute, maxsec);
            timeview.setText(currenttime);
            if (bdragingseekbar == false) {
                // Both bars use parts per thousand; 60000 ms of 240000 ms gives 250. A zero
                // duration, for example before the track is prepared, sets both to 0 instead of
                // dividing by zero.
                if (max != 0) {
                    seekbar.setProgress((int) ((long) msec * 1000 / max));
                    int second = control.getBufferPos();
                    seekbar.setSecondaryProgress((int) ((long) second * 1000 / max));

                } else {
                    seekbar.setProgress(0);
                    seekbar.setSecondaryProgress(0);
                }
            }

            // INIT, BUFFERING, STOP and PAUSE show the play icon; every other status shows pause.
            if (control.getStatus() == PlayProxy.Status.INIT
                    || control.getStatus() == PlayProxy.Status.BUFFERING
                    || control.getStatus() == PlayProxy.Status.STOP
                    || control.getStatus() == PlayProxy.Status.PAUSE)
                playbtn.setImageResource(R.drawable.play_button_drawable);
            else {
                playbtn.setImageResource(R.drawable.pause_button_drawable);
            }
            MusicList list = control.getPlayList();
            // For the radio list, the list icon changes and the mode button is fixed to the random
            // icon and disabled. Other lists restore the real mode icon and re-enable the button.
            // getName() is called on the list, so a non-null list must have a non-null name.
            if (list != null && (list.getName().equals(ListType.LIST_RADIO.getName()))) {
                listbtn.setImageResource(R.drawable.showradiolist_button_drawable);
                modebtn.setImageResource(R.drawable.radomplay_button_drawable);
                modebtn.setEnabled(false);
            } else {
                setPlayMode();
                modebtn.setEnabled(true);
                listbtn.setImageResource(R.drawable.showlist_button_drawable);
            }

        }
    }

    /**
     * The parameter shadows the field, so this.bFullLyric keeps the previous mode until the last
     * line. The label, the saved setting and the broadcast all use the new value.
     */
    final void setFullScreenLyric(final boolean bFullLyric) {
        if (bFullLyric) {
            Drawable left = mainActivity.getResources().getDrawable(R.drawable.lyricmode_drawable);
            left.setBounds(0, 0, leftSearchIconSize, leftSearchIconSize);
            twoLineLrc.setCompoundDrawables(left, null, null, null);
            twoLineLrc.setText("全屏歌词");
        } else {
            Drawable left = mainActivity.getResources().getDrawable(R.drawable.enjoymode_drawable);
            left.setBounds(0, 0, leftSearchIconSize, leftSearchIconSize);
            twoLineLrc.setCompoundDrawables(left, null, null, null);
            twoLineLrc.setText("欣赏模式");
        }
        ConfMgr.setBooleanValue("nowplay", "lyric_fullscreen", bFullLyric, false);
        // Lyric-action observers are told the new line mode through
        // ILyricActionObserver_LineNumSet.
        MessageManager.getInstance().send(MessageID.OBSERVER_LYRICSACTION, new MessageManager.Caller<ILyricActionObserver>() {
            @Override
            public void call() {
                ob.ILyricActionObserver_LineNumSet(bFullLyric);
            }
        });
        this.bFullLyric = bFullLyric;
    }

    /**
     * The last applied paths let setHeadPic and setBackgroudPic skip reloading the same picture.
     * The last bitmaps are kept so each can be recycled once it has been replaced.
     */
    private String lastHeadpic = null;
    private String lastBackground = null;
    private Bitmap lastBitmap = null;
    private Bitmap lastHeadBitmap = null;

    /**
     * Reloads when nothing is cached or the path differs; a null picPath with a cached path counts
     * as different. The old bitmap is recycled only after the new one is in the view, so the view
     * is never left drawing a recycled bitmap. On OutOfMemoryError the path is not stored, so the
     * same path is retried on the next call.
     */
    final void setHeadPic(String picPath) {
        if ((lastHeadpic != null && !lastHeadpic.equals(picPath))
                || lastHeadpic == null) {
            boolean noMem = false;
            Bitmap bitmap = null;

            try {
                Bitmap tbitmap = GraphicsUtils.getBitmap(picPath);
                bitmap = tbitmap;
                artistSmallPic.setImageBitmap(tbitmap);
                lastHeadpic = picPath;
            } catch (OutOfMemoryError e) {
                noMem = true;
            }
            if (!noMem) {
                if (lastHeadBitmap != null && !lastHeadBitmap.isRecycled()) {
                    try {
                        lastHeadBitmap.recycle();
                    } catch (Exception e) {

                    }
                }
                lastHeadBitmap = bitmap;
            }
        }
    }

    /**
     * Picks the mute or normal volume icon from isMute(). It runs at init and on every SetMute
     * callback.
     */
    private void setMuteStats() {
        IPlayControl play = ModMgr.getPlayControl();
        if (play.isMute()) {
            volumnbtn.setImageResource(R.drawable.volumnmute_button_drawable);
        } else {
            volumnbtn.setImageResource(R.drawable.volumn_button_drawable);
        }
    }

    /**
     * The skin is saved on a pool thread. isHorizonal() decides which of saveSingerSkin's first
     * two arguments gets the background path; the other gets null. The current music, possibly
     * null, is passed along.
     */
    final void setPicAsSkin() {
        if (ModMgr.getLyricsMgr().getBgPicPath() != null) {
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {

                @Override
                public void run() {
                    Music m = ModMgr.getPlayControl().getCurrentMusic();
                    boolean isHorizonal = App.getInstance().isHorizonal();
                    if (isHorizonal)
                        MainActivity.getInstance().saveSingerSkin(null, ModMgr.getLyricsMgr().getBgPicPath(), m);
                    else
                        MainActivity.getInstance().saveSingerSkin(ModMgr.getLyricsMgr().getBgPicPath(), null, m);
                }
            });
        } else
            ToastUtil.show("没有写真图片");
    }

    /**
     * Maps mode numbers 0 to 3 to icons in the order of strtip. Any other value leaves the icon
     * unchanged.
     */
    final void setPlayMode() {
        IPlayControl play = ModMgr.getPlayControl();
        int mode = play.getPlayMode();
        if (mode == 0) { // 单曲循环
            modebtn.setImageResource(R.drawable.repeatplay_button_drawable);
        } else if (mode == 1) { // 顺序播放
            modebtn.setImageResource(R.drawable.orderplay_button_drawable);
        } else if (mode == 2) { // 循环播放
            modebtn.setImageResource(R.drawable.cycledplay_button_drawable);
        } else if (mode == 3) { // 随机播放
            modebtn.setImageResource(R.drawable.radomplay_button_drawable);
        }
    }

    /**
     * The switch defaults to true when never set, so the skin button starts enabled.
     */
    final void setSkinEnable() {
        boolean enable = ConfMgr.getBooleanValue("", "kuwo_background", true);
        setSkin.setEnabled(enable);
    }

    /**
     * Counts open popups. While the count is above zero, updateFloatTime does not count idle
     * ticks. The count is clamped at zero so extra close events cannot drive it negative, and
     * reaching zero restarts the idle countdown.
     */
    @Override
    public void IMainLayoutOb_PopNowplayFloatView(Boolean bPopup) {
        if (bPopup) {
            nPopViewNum++;
        } else {
            nPopViewNum--;
        }
        if (nPopViewNum <= 0) {
            nPopViewNum = 0;
            nfloattime = 0;
        }
    }

    boolean bdragingseekbar = false;
    boolean bdragingvolumn = false;

    /**
     * Stops refreshing and drops only the play-control observer. Main-layout, lyrics and config
     * observers stay registered until release.
     */
    public void onPause() {
        timer.stop();
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, this);
    }

    /**
     * Restarts the timer and reapplies the head and background pictures from the lyrics manager.
     * Those calls skip unchanged paths. Play-control callbacks are accepted again only from this
     * point.
     */
    public void onResume() {
        timer.start(TIMER_INTER);
        setHeadPic(ModMgr.getLyricsMgr().getLyricPath());
        if (ConfMgr.getBooleanValue("", "kuwo_background", true) == false) {
            setBackgroudPic(null);
        } else {
            setBackgroudPic(ModMgr.getLyricsMgr().getBgPicPath());
        }
        count = 0;
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, this);
    }

    @Override
    public void IMainLayoutOb_HeaderPicClick() {

    }

    @Override
    public void IMainLayoutOb_ListSelect(String listname) {

    }

    /**
     * The current top-bar tab, set by IMainLayoutOb_TabClick. setBackgroudPic and updateFloatTime
     * read it to act only on the lyric tab.
     */
    int nCurTab = TopBarController.Tab_MusicLib;

    /**
     * Closes the song list and switches the control group for the new orientation. Landscape shows
     * favorite, share, download and volume controls, with MV only for a current music that has
     * one. Portrait hides all of them. An OutOfMemoryError while loading the default background
     * keeps the old background.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        if (songList != null) {
            songList.closeMyList();
        }
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (favorbtn != null) {
                favorbtn.setVisibility(View.VISIBLE);
                sharesep.setVisibility(View.VISIBLE);
                sharebtn.setVisibility(View.VISIBLE);
                downsep.setVisibility(View.VISIBLE);
                downbtn.setVisibility(View.VISIBLE);
                volumesep.setVisibility(View.VISIBLE);
                volseekbar.setVisibility(View.VISIBLE);
                volumnbtn.setVisibility(View.VISIBLE);
                Music m = ModMgr.getPlayControl().getCurrentMusic();
                if (m != null) {
                    if (m.hasMv() || m.hasMvQuality()) {
                        mvsep.setVisibility(View.VISIBLE);
                        playMVbtn.setVisibility(View.VISIBLE);
                    } else {
                        mvsep.setVisibility(View.GONE);
                        playMVbtn.setVisibility(View.GONE);
                    }
                } else {
                    mvsep.setVisibility(View.GONE);
                    playMVbtn.setVisibility(View.GONE);
                }
            }
            if (lyricBgPic != null) {
                try {
                    lyricBgPic.setBackgroundResource(R.drawable.artist_land_defaultbg);
                } catch (OutOfMemoryError e) {

                }
            }
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (favorbtn != null) {
                favorbtn.setVisibility(View.GONE);
                sharesep.setVisibility(View.GONE);
                sharebtn.setVisibility(View.GONE);
                downsep.setVisibility(View.GONE);
                downbtn.setVisibility(View.GONE);
                volumesep.setVisibility(View.GONE);
                volseekbar.setVisibility(View.GONE);
                volumnbtn.setVisibility(View.GONE);
                mvsep.setVisibility(View.GONE);
                playMVbtn.setVisibility(View.GONE);
            }
            if (lyricBgPic != null) {
                try {
                    lyricBgPic.setBackgroundResource(R.drawable.artist_port_defaultbg);
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    /**
     * Whether the floating panels are shown. It starts true and is changed only in showFloatView.
     */
    boolean bshowfloat = true;
    int nPopViewNum = 0;
    /**
     * Number of consecutive idle timer ticks. Clicks, user drags, tab changes and playback events
     * reset it.
     */
    int nfloattime = 0;
    private KwTimer timer;

    /**
     * A music-library click forces the panels visible; any other source toggles them.
     */
    @Override
    public void IMainLayoutOb_ChangeFloatState(boolean clickMusiclib) {
        if (clickMusiclib) {
            showFloatView(true);
        } else {
            showFloatView(!bshowfloat);
        }
    }

    /**
     * Acts only on a real tab change. Leaving the lyric tab forces the panels shown and hides the
     * background and left panel; entering it shows both.
     */
    @Override
    public void IMainLayoutOb_TabClick(int index, int lastIndex) {
        nCurTab = index;
        if (index != lastIndex) {
            if (index == TopBarController.Tab_Lyric) {
                lyricBgPic.setVisibility(View.VISIBLE);
                leftpanel.setVisibility(View.VISIBLE);
            } else {
                showFloatView(true);
                lyricBgPic.setVisibility(View.INVISIBLE);
                leftpanel.setVisibility(View.INVISIBLE);
                nfloattime = 0;
            }
        }
    }

    public void IMainLayouOb_NoEnoughSDSpace() {

    }

    public void IMainLayoutOb_HasNoCopyright() {

    }

    long lastTime = 0;

    public void IPlayControlObserver_Progress(final int progress, final int max) {
    }

    /**
     * Showing fades the tip in over 300 ms. Hiding is immediate, with no animation.
     */
    void showLoadingTip(boolean bshow) {
        if (bshow == true) {
            AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
            a.setDuration(300);
            loadingtip.startAnimation(a);
            loadingtip.setVisibility(View.VISIBLE);
        } else
            loadingtip.setVisibility(View.INVISIBLE);
    }

    /**
     * isBuffer reaches updateStateIcon as bPlaying, so true shows the buffering tip for music that
     * is not a local file.
     */
    @Override
    public void IPlayControlObserver_PreSart(Music music, boolean isBuffer) {
        bplaymusic = true;
        refreshView();
        nfloattime = 0;
        updateStateIcon(isBuffer);
    }

    /**
     * The pictures are cleared only when no music remains. An offline stop also hides the loading
     * tip.
     */
    @Override
    public void IPlayControlObserver_PlayStop(boolean online) {
        Music m = ModMgr.getPlayControl().getCurrentMusic();
        if (m == null) {
            hidePicLayer();
            if (online == false)
                loadingtip.setVisibility(View.INVISIBLE);
        }
        refreshView();
    }

    @Override
    public void IPlayControlObserver_Pause() {
        refreshView();
    }

    @Override
    public void IPlayControlObserver_Continue() {
        refreshView();
        nfloattime = 0;
    }

    /**
     * A null music is ignored. Otherwise the view is refreshed and updateStateIcon(false) hides
     * the tip for online music.
     */
    @Override
    public void IPlayControlObserver_ReadyPlay(Music music) {
        if (music != null) {
            refreshView();
            count = 0;
            updateStateIcon(false);
        }
    }

    /**
     * A visible tip shows the failure text, and a second later it hides only if that text is still
     * there. A newer message set in between stays.
     */
    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
        refreshView();
        hidePicLayer();
        if (loadingtip.getVisibility() == View.VISIBLE) {
            loadingtip.setText("缓冲失败");
            MessageManager.getInstance().runDelayed(1000, new MessageManager.Runner() {
                @Override
                public void call() {
                    if (loadingtip.getText().equals("缓冲失败")) {
                        showLoadingTip(false);
                    }
                }
            });
        }
    }

    @Override
    public void IPlayControlObserver_SetMute(boolean bMute) {
        setMuteStats();
    }

    @Override
    public void IPlayControlObserver_ChangeCurList() {

    }

    @Override
    public void IPlayControlObserver_ChangePlayMode(int mode) {

    }

    /**
     * percent is scaled by getMaxVolume like a volume value. Example: 7 of 15 on a bar of 100
     * gives 46. It is skipped while the user drags the volume bar.
     */
    @Override
    public void IPlayControlObserver_SetVolumn(int percent) {
        if (bdragingvolumn == false) {
            int max = volseekbar.getMax();
            int maxvoulme = ModMgr.getPlayControl().getMaxVolume();
            volseekbar.setProgress(max * percent / maxvoulme);
        }
    }

    /**
     * A visible tip switches to the waiting text. One second later it hides if that text is
     * unchanged or preparing has reached 100 percent.
     */
    @Override
    public void IPlayControlObserver_RealPlay(Music music) {
        if (loadingtip.getVisibility() == View.VISIBLE) {
            loadingtip.setText(" 缓冲完毕，等待播放");
            MessageManager.getInstance().runDelayed(1000, new MessageManager.Runner() {
                @Override
                public void call() {
                    IPlayControl control = ModMgr.getPlayControl();
                    int bufferpro = control.getPreparingPercent();
                    if (loadingtip.getText().equals(" 缓冲完毕，等待播放") || bufferpro >= 100) {
                        showLoadingTip(false);
                    }
                }
            });
        }
        refreshView();
    }

    @Override
    public void IPlayControlObserver_Play(Music music) {

    }

    public void IPlayControlObserver_Seek(int isMove) {

    }

    @Override
    public void IPlayControlObserver_WaitForBuffering() {

    }

    @Override
    public void IPlayControlObserver_WaitForBufferingFinish() {
    }

    /**
     * Runs every TIMER_INTER ms between onResume and onPause.
     */
    @Override
    public void onTimer(KwTimer timer) {
        refreshView();
        updateFloatTime();
    }

    /**
     * Drops every registration made in init and onResume and stops the timer. After this no
     * message callbacks reach the controller.
     */
    public void release() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_MAINLAYOUT, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CONF, configMgrObserver);
        timer.stop();
    }

    /**
     * Uses the same path caching, OutOfMemoryError handling and recycle order as setHeadPic.
     * Visibility is matched to the lyric tab only when a reload actually happened.
     */
    void setBackgroudPic(String picPath) {
        if ((lastBackground != null && !lastBackground.equals(picPath)) || lastBackground == null) {
            boolean noMem = false;
            Bitmap bitmap = null;

            try {
                Bitmap tbitmap = GraphicsUtils.getBitmap(picPath);
                bitmap = tbitmap;
                lyricBgPic.setImageBitmap(tbitmap);
                lastBackground = picPath;
            } catch (OutOfMemoryError e) {
                noMem = true;
            }
            if (!noMem) {
                if (lastBitmap != null && !lastBitmap.isRecycled()) {
                    try {
                        lastBitmap.recycle();
                    } catch (Exception e) {

                    }
                }
                lastBitmap = bitmap;
            }
            if (nCurTab == TopBarController.Tab_Lyric) {
                lyricBgPic.setVisibility(View.VISIBLE);
            } else {
                lyricBgPic.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Showing always resets the idle count, even if the panels are already up. Only a state change
     * acts: hiding slides the bottom panel down by its height and the left panel left by its width
     * and fades the top panel, over 800 ms each, while showing is instant.
     */
    public void showFloatView(boolean bshow) {
        if (bshow) {
            nfloattime = 0;

        }
        if (bshowfloat != bshow) {
            bshowfloat = bshow;
            if (bshow == false) {
                int height = bottom.getHeight();
                TranslateAnimation bottomhide = new TranslateAnimation(0.0f,
                        0.0f, 0.0f, height);
                bottomhide.setDuration(800);
                bottom.startAnimation(bottomhide);
                bottom.setVisibility(View.INVISIBLE);
                int width = leftpanel.getWidth();
                TranslateAnimation lefthide = new TranslateAnimation(0.0f, -width,
                        0.0f, 0.0f);
                lefthide.setDuration(800);
                leftpanel.startAnimation(lefthide);
                leftpanel.setVisibility(View.INVISIBLE);
                AlphaAnimation tophide = new AlphaAnimation(1.0f, 0.0f);
                tophide.setDuration(800);
                toppanel.startAnimation(tophide);
                toppanel.setVisibility(View.INVISIBLE);
                nfloattime = 0;
            } else {
                bottom.setVisibility(View.VISIBLE);
                toppanel.setVisibility(View.VISIBLE);
                leftpanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The idle count advances inside the lyric-action callback, so a drag reported by
     * ILyricActionObserver_isDragging resets it. Counting needs music started, the lyric tab,
     * visible panels, no popups and PLAYING status. The panels hide once nfloattime * 200 exceeds
     * 5000, which happens on the 26th counting tick, after about 5.2 seconds.
     */
    public void updateFloatTime() {
        MessageManager.getInstance().send(MessageID.OBSERVER_LYRICSACTION, new MessageManager.Caller<ILyricActionObserver>() {
            @Override
            public void call() {
                if (ob.ILyricActionObserver_isDragging()) {
                    nfloattime = 0;

                } else {
                    // 歌词页播放中无操作超过5秒后隐藏浮动面板
                    if (bplaymusic == true
                            && nCurTab == TopBarController.Tab_Lyric
                            && bshowfloat == true
                            && nPopViewNum == 0
                            && ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                        nfloattime++;
                        if (nfloattime * TIMER_INTER > 5 * 1000) {
                            showFloatView(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only music that is not a local file changes the tip; with no music nothing happens. While
     * buffering, the text is set and the fade-in runs only if the tip is not already visible, so
     * repeated calls do not restart the animation.
     */
    void updateStateIcon(boolean bPlaying) {
        Music m = ModMgr.getPlayControl().getCurrentMusic();
        if (m != null && !m.isLocalFile()) {
            if (bPlaying == true) {
                loadingtip.setText(" 正在缓冲...");
                if (loadingtip.getVisibility() != View.VISIBLE) {
                    showLoadingTip(true);
                }
            } else {
                showLoadingTip(false);
            }
        }
    }
}
