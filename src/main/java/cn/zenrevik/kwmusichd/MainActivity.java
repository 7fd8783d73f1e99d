/*
 * Main screen of the app: it brings up the app's modules, builds the UI controllers and listens on
 * the message bus for app, layout, skin and config events. onCreate runs the global setup in
 * resumeSaveInstanceState, then the layout, then init, and stores the launch intent. onResume
 * handles that intent through processIntent, which tries a widget action, then a push command,
 * then a file or content URI. The back key goes first to the top full-screen fragment, then to the
 * current tab's fragment stack. On destroy the headset receiver is moved to the application
 * context and kept in a static field, so the next onCreate can unregister it.
 */
package cn.zenrevik.kwmusichd;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.IresearchUtil;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.KitkatPathUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.Umeng;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.core.observers.IUserPicMgrObserver;
import cn.zenrevik.mod.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.push.PushHandler;
import cn.zenrevik.mod.upgrade.UpgradeManager;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.desklyric.DeskLyricController;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.fragment.FullScreenFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.MineUserInfo;
import cn.zenrevik.ui.nowplaying.NowplayingController;
import cn.zenrevik.ui.skin.CropImageActivity;
import cn.zenrevik.ui.skin.SkinController;
import cn.zenrevik.ui.topbar.TopBarController;
import cn.zenrevik.ui.topbar.VoiceSearchActivity;
import cn.zenrevik.ui.userinfo.SsoFactory;

import com.umeng.analytics.MobclickAgent;

import cn.zenrevik.kwmusichd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Stack;

public class MainActivity extends FragmentActivity implements IAppObserver, IMainLayoutObserver, ISkinManagerObserver {
    /**
     * Set in onCreate before init runs. getInstance returns it, and onActivityResult reaches the
     * window manager through it.
     */
    private static MainActivity _INSTANCE = null;

    TopBarController topBarController = null;

    private NowplayingController nowplayingController = null;

    private DeskLyricController deskLyricController = null;

    public SkinController mSkinController = null;

    private PowerManager.WakeLock wakeLock = null;

    private FragmentCtroller mFragmentCtroller = null;
    private ImageView mSkinView = null;
    /**
     * Pending intent, taken from getIntent in onCreate and from onNewIntent. onResume handles it
     * and processIntent sets it back to null, so a later resume does not handle it again.
     */
    private Intent mIntent = null;
    /**
     * Starts false in onCreate and becomes true only after super.onDestroy; read through
     * isMainActivityDestoryed.
     */
    private boolean isMainActivityDestoryed = false;
    private static String TAG = "MainActivity";

    /**
     * Request code that onActivityResult checks to send a recognised phrase to the top bar search.
     */
    public static final int VOICE_SEARCH = 8298;
    /**
     * One receiver per activity instance. It is registered with this activity on the first resume,
     * and with the application context once the activity is destroyed.
     */
    HeadsetControlReceiver headsetPlugReceiver = new HeadsetControlReceiver();
    /**
     * Holds the receiver that a destroyed instance left registered with the application context,
     * so the next onCreate can unregister it and set this back to null.
     */
    private static HeadsetControlReceiver appHeadsetPlugReceiver = null;
    /**
     * Makes registration happen only on the first onResume of this instance; nothing in this class
     * sets it back to false.
     */
    private boolean headsetReceiverRegistered = false;
    /**
     * Built lazily by registerHeadsetPlugReceiver and reused after that. A null filter tells
     * unregisterHeadsetPlugReceiver that no registration was ever attempted.
     */
    IntentFilter filter = null;
    private JumperUtils jumperUtils;

    /**
     * Each controller is created only while its field is null, so a second call keeps the existing
     * instances. getFragmentCtroller may already have made the fragment controller.
     */
    private void createController() {
        if (mFragmentCtroller == null) {
            mFragmentCtroller = new FragmentCtroller();
        }
        if (mSkinController == null) {
            mSkinController = new SkinController(this);
        }
        if (topBarController == null) {
            topBarController = new TopBarController(this);
        }
        if (nowplayingController == null) {
            nowplayingController = new NowplayingController(this);
        }
        // The desk lyric outlives the activity's windows, so it gets the application context.
        if (deskLyricController == null) {
            deskLyricController = new DeskLyricController(App.getInstance());
            deskLyricController.init();
        }
    }

    public static MainActivity getInstance() {
        return _INSTANCE;
    }

    /**
     * The four observers registered here are removed in release, which onDestroy calls.
     * setVolumeControlStream makes the hardware volume keys change the music stream while this
     * activity is in front. jumperUtils is created last, but onResume runs after onCreate, so
     * processPushCommand finds it set.
     */
    private void init() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_MAINLAYOUT, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_SKINMANAGER, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CONF, configMgrObserver);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        UpgradeManager.init();
        CopyrightInfo.init();
        initController();
        MineUserInfo.InitAutoLogin();

        ModMgr.getPushMgr(); //初始化推送
        ModMgr.getPushMgr().startPushService(this); //绑定activity

        jumperUtils = new JumperUtils(this);
    }

    /**
     * After the controllers exist, a check is scheduled 3000 ms later, which shows a toast if no
     * network is available at that moment.
     */
    private void initController() {
        createController();

        //联网提示
        MessageManager.getInstance().runDelayed(3000, new MessageManager.Runner() {
            public void call() {
                if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.show("还没有联网呢，先听听本地歌曲吧~");
                }
            }
        });
    }

    /**
     * Loads build.prop from the system root directory into a Properties object. If reading fails,
     * the error is printed and the properties stay empty, so the method returns false. For
     * "ro.miui.ui.version.name", every "V" is removed and the rest is parsed. "V5" becomes 5 and
     * returns true, "V4" returns false, and "V6.5" throws NumberFormatException, which also
     * returns false.
     */
    private boolean isV5System() {
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        String ver = properties.getProperty("ro.miui.ui.version.name");
        if (ver != null && ver.contains("V")) {
            ver = ver.replace("V", "");
            try {
                int versionCode = Integer.parseInt(ver);
                if (versionCode > 4)
                    return true;
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * A null intent does nothing. Each handler is tried only if the previous one returned false,
     * and every branch clears mIntent, so each stored intent is handled at most once.
     */
    private void processIntent(Intent intent) {
        if (intent != null) {
            if (processWidgetAction(intent)) {
                mIntent = null;
            } else if (processPushCommand(intent)) {
                mIntent = null;
            } else {
                processData(intent.getData());
                mIntent = null;
            }
        }
    }

    //接收推送跳转命令
    private boolean processPushCommand(Intent intent) {
        LogMgr.d("push", "processPushCommand");
        if (intent == null) {
            return false;
        }
        boolean push = intent.getBooleanExtra("cn.zenrevik.playerhd.PushHandler", false);
        LogMgr.d("push", "pushKey: " + push);

        if (push) {
            long pushID = intent.getLongExtra("PushHandler.pushid", 0);
            int pushType = intent.getIntExtra("PushHandler.type", 0);
            String pushTitle = intent.getStringExtra("PushHandler.title");
            String pushContent = intent.getStringExtra("PushHandler.content");

            // The flag is cleared on the intent itself, so if the same intent object reaches this
            // method again it is not treated as a push.
            intent.putExtra("cn.zenrevik.playerhd.PushHandler", false);

            LogMgr.d("push", "ys:|pushID=" + pushID + " pushType=" + pushType +
                    " pushTitle=" + pushTitle + " pushContent=" + pushContent);

            // The click log is uploaded before the content is checked, so it is sent even when a
            // type 1 or 2 push is rejected below.
            PushHandler.uploadPushLog("click", 0, pushID, null);

            // Types 1 and 2 need an http or https URL. Otherwise the method returns false, the
            // click event is not reported, and processIntent goes on to processData. Types 3 and 4
            // pass the content as an id, together with the title. Any other type opens nothing but
            // still returns true.
            switch (pushType) {
                case 1://应用内网页
                    if (!URLUtil.isHttpUrl(pushContent) && !URLUtil.isHttpsUrl(pushContent)) {
                        LogMgr.d("push", "pushContent:" + pushContent);
                        return false;
                    }
                    jumperUtils.JumpToWebView(pushContent);
                    break;
                case 2:
                    if (!URLUtil.isHttpUrl(pushContent) && !URLUtil.isHttpsUrl(pushContent)) {
                        LogMgr.d("push", "pushContent:" + pushContent);
                        return false;
                    }
                    jumperUtils.JumpToDefaultWeb(pushContent);
                    break;
                case 3: //歌单
                    jumperUtils.JumpToQukuSongList(pushContent, pushTitle, null);
                    break;
                case 4:
                    //专辑
                    jumperUtils.JumpToQukuAlbum(pushContent, pushTitle, null);
                    break;
            }
            Umeng.onPushNotificationClickEVENT(MainActivity.this);
            LogMgr.i("MainActivity", "PushCommand：" + pushID);
            return true;
        }
        return false;
    }

    /**
     * Only the "widget_action" extra is read. An unknown action returns false, so the intent goes
     * on to the push and data handlers.
     */
    private boolean processWidgetAction(Intent intent) {
        String action = intent.getStringExtra("widget_action");
        boolean handled = false;
        if (action != null) {
            IPlayControl playControl = ModMgr.getPlayControl();
            if (action.equals("cn.zenrevik.playerhd.CHANGE_MODE")) {
                int currentMode = ModMgr.getPlayControl().getPlayMode();
                // The mode cycles through 0 to 3, so 1 becomes 2 and 3 becomes 4, which wraps to
                // 0.
                int newMode = currentMode + 1;
                if (newMode >= 4) {
                    newMode = 0;
                }
                playControl.setPlayMode(newMode);
                handled = true;
            } else if (action.equals("cn.zenrevik.playerhd.TOGGLE_PAUSE") || action.equals("cn.zenrevik.playerhd.NEXT") || action.equals("cn.zenrevik.playerhd.PREV")) {
                // With no playlist, any of the three play actions starts the local current list at
                // index 0. If that list is null or empty, nothing plays, but the action still
                // counts as handled.
                if (playControl.getPlayList() == null) {
                    if (ModMgr.getLocalMgr().getCurrentList() != null && ModMgr.getLocalMgr().getCurrentList().size() > 0) {
                        playControl.play(ModMgr.getLocalMgr().getCurrentList(), 0);
                    }
                    handled = true;
                } else {
                    if (action.equals("cn.zenrevik.playerhd.TOGGLE_PAUSE")) {
                        if (playControl.getStatus() == PlayProxy.Status.PLAYING) {
                            playControl.pause();
                        } else {
                            playControl.continuePlay();
                        }
                    } else if (action.equals("cn.zenrevik.playerhd.NEXT")) {
                        playControl.playNext();
                    } else if (action.equals("cn.zenrevik.playerhd.PREV")) {
                        playControl.playPrev();
                    }
                    handled = true;
                }
            } else {
                handled = false;
            }
        }
        return handled;

    }

    /**
     * The forced-foreground flag is reset first, for every result. Voice search is accepted only
     * with result code VoiceSearchActivity.SR_RESULT_OK and a non-null intent; any other code is
     * ignored silently. Codes 5656 to 6656 get nothing beyond super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        App.setForceForground(this, false);
        Uri uri = null;
        Bitmap pic = null;
        // A success without an intent, or with an empty phrase, is handled differently: the first
        // does nothing, the second shows a toast.
        if (requestCode == VOICE_SEARCH) {
            if (resultCode == VoiceSearchActivity.SR_RESULT_OK && null != intent) {
                String result = intent.getStringExtra("firstSrResult");
                if (!TextUtils.isEmpty(result))
                    topBarController.search(result);
                else
                    ToastUtil.show("识别失败");
            }
        } else if (requestCode == SsoFactory.SINA_REQUEST_CODE) {
            // The sign-in callback is forwarded with all three values only when an SSO instance
            // exists; otherwise the result is dropped.
            if (SsoFactory.getSsoInstance() != null) {
                SsoFactory.getSsoInstance().authorizeCallBack(requestCode, resultCode, intent);
            }
        } else if (requestCode >= 5656 && requestCode <= 6656) {
            return;
        } else if (resultCode == RESULT_OK) {
            DisplayMetrics dm;
            switch (requestCode) {
                // The picked image's path is used when an intent is returned. Without one, the
                // file named by mSkinController.fileName in DirUtils.getDirectory(DirUtils.TEMP) is
                // used instead, and a null name returns without a toast.
                case SkinController.CROP:
                    LogMgr.d(TAG, "onActivityResult--SkinController.CROP");
                    if (intent != null) {
                        String filePath = KitkatPathUtils.getPath(this, intent.getData());
                        if (!TextUtils.isEmpty(filePath)) {
                            LogMgr.d("skin.test", "file: " + filePath);
                            File file = new File(filePath);
                            uri = Uri.fromFile(file);
                        }
                    } else {
                        if (mSkinController.fileName == null) {
                            return;
                        }
                        File file = new File(DirUtils.getDirectory(DirUtils.TEMP), mSkinController.fileName);
                        uri = Uri.fromFile(file);
                    }
                    dm = new DisplayMetrics();
                    getInstance().getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);
                    if (uri == null) {
                        ToastUtil.show(getString(R.string.skin_no_pic));
                        return;
                    }

                    // The crop target is three quarters of the device size, for example 1280x800
                    // becomes 960x600. The result comes back as request CROP_PICTURE.
                    SkinController.cropImage(this, uri, 3 * DeviceUtils.WIDTH / 4, 3 * DeviceUtils.HEIGHT / 4, SkinController.CROP_PICTURE, false);

                    break;
                case SkinController.CROP_PICTURE:
                    LogMgr.d(TAG, "onActivityResult--SkinController.CROP_PICTURE");
                    // The crop activity returns two paths in extras. They are passed on in
                    // vertical, horizontal order.
                    String horizontalPath = intent.getStringExtra("key_horizontal_img_uri");
                    String verticalPath = intent.getStringExtra("key_vertical_img_uri");
                    mSkinController.refreshView(verticalPath, horizontalPath);

                    break;
                // Same source logic as case SkinController.CROP, but the fallback file name comes
                // from config and defaults to "temp". The 300x300 crop returns as request
                // MineUserInfo.CROP_PICTURE.
                case MineUserInfo.CROP:
                    if (intent != null) {
                        String filePath = KitkatPathUtils.getPath(this, intent.getData());
                        if (!TextUtils.isEmpty(filePath)) {
                            LogMgr.d("skin.test", "file: " + filePath);
                            File file = new File(filePath);
                            uri = Uri.fromFile(file);
                        }
                    } else {
                        // The fallback file name comes from the "pic_temp_mine_menu" config key
                        // and is "temp" when that key is unset.
                        String fileName = ConfMgr.getString("", "pic_temp_mine_menu", "temp");
                        File file = new File(DirUtils.getDirectory(DirUtils.TEMP), fileName);
                        uri = Uri.fromFile(file);
                    }
                    dm = new DisplayMetrics();
                    getInstance().getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);

                    if (uri == null) {
                        ToastUtil.show("相机没有提供图片哦，请换个相机试试");
                        return;
                    }
                    cropHeadImage(uri, 300, 300, MineUserInfo.CROP_PICTURE);
                    break;
                case MineUserInfo.CROP_PICTURE:
                    // The file at the returned URI's path is decoded first. If that gives no
                    // bitmap, the "data" extra is used, which cropHeadImage asks for with
                    // return-data. If neither gives a bitmap, no message is sent.
                    uri = intent.getData();
                    if (uri != null) {
                        pic = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (pic == null) {
                        Bundle extra = intent.getExtras();
                        if (extra != null) {
                            pic = (Bitmap) extra.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            if (pic != null) {
                                pic.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            }
                        }
                    }
                    if (pic != null) {
                        final Bitmap headpicPic = pic;
                        // User picture observers receive true and the new bitmap through the
                        // message bus.
                        MessageManager.getInstance().send(MessageID.OBSERVER_USERPIC, new MessageManager.Caller<IUserPicMgrObserver>() {
                            @Override
                            public void call() {
                                ob.IUserPicMgrObserver_Changed(true, headpicPic);

                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * The stack depends on the current tab: the mine stack for Tab_MyMusic, the quku stack for
     * Tab_MusicLib, and none for other tabs. With more than one tag, the top fragment is removed
     * and the one below is shown; for example [A,B,C] becomes [A,B] with B shown. With one tag,
     * none, or a different tab, the task moves to the background and the activity is not finished.
     */
    public void onBack() {
        topBarController.clearFocus();
        Stack<String> stack = null;
        if (topBarController.getCurrentTab() == TopBarController.Tab_MyMusic) {
            stack = mFragmentCtroller.getMineTagStack();
        } else if (topBarController.getCurrentTab() == TopBarController.Tab_MusicLib) {
            stack = mFragmentCtroller.getQukuTagStack();
        }

        if (stack != null && stack.size() > 1) {
            String tag = stack.pop();
            String tag1 = stack.peek();
            mFragmentCtroller.removeFragment(getSupportFragmentManager(), tag);
            LogMgr.i("LocalBaseFragment", "removeFragment:1111");
            mFragmentCtroller.showFragment(getSupportFragmentManager(), tag1);
            LogMgr.i("LocalBaseFragment", "removeFragment:2222");
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * resumeSaveInstanceState runs before setContentView and before the skin background is read,
     * so the module manager exists when getSkinManager is called. The translucent status and
     * navigation flags are added on API 19 and later, except when isTclBigPad is true.
     */
    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivityDestoryed = false;
        resumeSaveInstanceState();
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= 19 && !DeviceUtils.isTclBigPad()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        mSkinView = (ImageView) findViewById(R.id.main_skin);
        mSkinView.setImageBitmap(ModMgr.getSkinManager().getBackground());
        _INSTANCE = this;
        // Removes the receiver a destroyed instance left on the application context, so it and
        // this instance's receiver do not both receive headset events. Any failure to unregister
        // is ignored.
        if (appHeadsetPlugReceiver != null) {
            try {
                App.getInstance().unregisterReceiver(appHeadsetPlugReceiver);
            } catch (Throwable e) {
            }
            appHeadsetPlugReceiver = null;
        }
        init();
        mIntent = getIntent();
        // The tip dialog appears only on first install, when "desk_lrc_v5_tip" is still false and
        // isV5System returns true.
        if (DeviceUtils.FIRST_INSTALL) {
            if (!ConfMgr.getBoolean("", "desk_lrc_v5_tip", false) && isV5System()) {
                DialogFragmentUtils.showV5TipDialog(true);
            }
        }
    }

    /**
     * Observers and controllers are released first. The receiver then moves from this activity to
     * the application context, so headset events keep arriving with no activity alive. It is
     * stored in the static field for the next onCreate to remove.
     */
    @Override
    protected void onDestroy() {
        release();
        unregisterHeadsetPlugReceiver(this);
        registerHeadsetPlugReceiver(App.getInstance());
        appHeadsetPlugReceiver = headsetPlugReceiver;
        super.onDestroy();
        isMainActivityDestoryed = true;
    }

    /**
     * The top fragment on the full-screen stack gets the key first. If it handles the key and the
     * key is BACK, its tag is popped and the top fragment of the quku stack gets
     * onHiddenChanged(false), because it is visible again. A tag with no fragment, or a fragment
     * that is not a FullScreenFragment, falls through. BACK then goes to onBack and is consumed;
     * other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (!mFragmentCtroller.getFullScreenFragmentTagStack().isEmpty()) {
            String tag = mFragmentCtroller.getFullScreenFragmentTagStack().peek();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof FullScreenFragment) {
                handled = ((FullScreenFragment) fragment).onKeyDown(keyCode, event);
                if (handled) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mFragmentCtroller.getFullScreenFragmentTagStack().pop();
                        Stack<String> stack = mFragmentCtroller.getQukuTagStack();
                        if (stack != null && stack.size() > 0) {
                            String tag1 = stack.peek();
                            fragment = getSupportFragmentManager().findFragmentByTag(tag1);
                            if (fragment != null) {
                                fragment.onHiddenChanged(false);
                            }
                        }
                    }

                    return handled;
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only stores the intent; the onResume that follows handles it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntent = intent;
    }

    /**
     * The screen wake lock is released before anything else. The lyric background loop is stopped
     * only when the nowplaying controller still exists.
     */
    @Override
    protected void onPause() {
        setScreenAlwaysON(false);
        super.onPause();
        MobclickAgent.onPause(this);
        IresearchUtil.onAppPause(this);
        App.updateForgroundState();

        if (nowplayingController != null) {
            nowplayingController.onPause();
            ModMgr.getLyricsMgr().stopBackgroundLoop();
        }
    }

    /**
     * The orientation is reapplied from config on every resume. Media buttons are registered on
     * each resume while "manual_earphone_wire_control" is true, its default. On the lyric tab the
     * screen is kept on and the background loop restarts, matching what onPause stopped. The
     * pending intent is handled last, after the controllers have resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        IresearchUtil.onAppResume(this);
        requestedOrientation();

        if (!headsetReceiverRegistered) {
            registerHeadsetPlugReceiver(this);
            headsetReceiverRegistered = true;
        }
        if (ConfMgr.getBoolean("", "manual_earphone_wire_control", true)) {
            HeadsetControlReceiver.registerMediaButton(MainActivity.this);
        }
        if (topBarController != null && topBarController.getCurrentTab() == TopBarController.Tab_Lyric) {
            setScreenAlwaysON(true);
            ModMgr.getLyricsMgr().startBackgroundLoop();
        }

        App.updateForgroundState();
        if (nowplayingController != null) {
            nowplayingController.onResume();
        }
        processIntent(mIntent);

        //启动速度
        if (!DeviceUtils.START_LOG_SENDED) {
            DeviceUtils.START_LOG_SENDED = true;
            long time1 = System.currentTimeMillis() - App.START_TIME;
            LogMgr.i("appstart", "start：" + App.START_TIME + "time:" + time1);
            String value = "STARTTM:" + time1;
            ServiceLevelLogger.sendLog(LogDef.LogType.AppStart.name(), value, 0);
        }
    }

    /**
     * super is not called, so no fragment or view state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A file URI gives its path directly. A content URI is queried for the MediaStore DATA column
     * and the first row is used. Any other scheme, or a null cursor, returns without doing
     * anything.
     */
    void processData(Uri data) {
        String path = null;
        if (data != null) {
            String scheme = data.getScheme();
            if ("file".equals(scheme)) {
                path = data.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = getContentResolver().query(data, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
                if (cursor == null) {
                    return;
                }
                // On ICE_CREAM_SANDWICH and later an empty cursor is not closed here. moveToNext
                // fails, the path stays null and nothing is added.
                if (cursor.getCount() <= 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                    return;
                }
                if (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
                cursor.close();
            } else {
                return;
            }
            LogMgr.d(TAG, "path: " + path);
            if (!TextUtils.isEmpty(path)) {
                // A leading "/sdcard" is mapped to the real external storage path when the two
                // differ; for example "/sdcard/a.mp3" becomes "/storage/emulated/0/a.mp3".
                if (path.startsWith("/sdcard")) {
                    String realExtPath = Environment.getExternalStorageDirectory().getPath();
                    if (!realExtPath.equalsIgnoreCase("/sdcard")) {
                        path = path.replace("/sdcard", realExtPath);
                    }
                }

                // "mv_fragment" is removed before the file is handed to the local manager.
                if (mFragmentCtroller != null) {
                    mFragmentCtroller.removeFragment(getSupportFragmentManager(), "mv_fragment");
                }
                Uri uri = Uri.parse(path);
                ModMgr.getLocalMgr().addFromUri(uri);
            }

        }
    }

    /**
     * Starts CropImageActivity for an image URI, with the output size, rotation enabled and
     * return-data set. The result comes back to onActivityResult under requestCode.
     */
    public void cropHeadImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("rotateEnable", true);
        intent.putExtra("return-data", true);
        intent.putExtra("isCorpHeahImage", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Config value 0 means unspecified, 1 landscape and 2 portrait. Any other value leaves the
     * current orientation unchanged. This runs on each resume and when "key_orientation_setting"
     * changes.
     */
    public void requestedOrientation() {
        int conf = ConfMgr.getInt("", "key_orientation_setting", 0);
        if (conf == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (conf == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (conf == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void saveSingerSkin(String hpath, String vpath, Music music) {
        mSkinController.refreshView(hpath, vpath, music);
    }

    /**
     * Creates the controller on first use under a lock on this activity. createController also
     * creates it while null, so whichever runs first makes the one instance.
     */
    public FragmentCtroller getFragmentCtroller() {
        if (mFragmentCtroller == null) {
            synchronized (this) {
                if (mFragmentCtroller == null) {
                    mFragmentCtroller = new FragmentCtroller();

                }
            }
        }
        return mFragmentCtroller;
    }

    /**
     * Removes the four observers registered in init and releases three controllers, setting each
     * to null so later null checks skip them. The skin and fragment controllers are kept.
     */
    private void release() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_APP, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_MAINLAYOUT, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_SKINMANAGER, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CONF, configMgrObserver);

        if (topBarController != null) {
            topBarController.release();
            topBarController = null;
        }
        if (nowplayingController != null) {
            nowplayingController.release();
            nowplayingController = null;
        }
        if (deskLyricController != null) {
            deskLyricController.release();
            deskLyricController = null;
        }
    }

    public boolean isMainActivityDestoryed() {
        return isMainActivityDestoryed;
    }

    /**
     * Global setup run on every onCreate, in this order: device info, app uid, database, module
     * manager, then the main service.
     */
    private void resumeSaveInstanceState() {
        DeviceUtils.init(this);
        App.fetchAppUid();
        DataBaseManager.init(this);
        App.initModMgr(false);
        MainService.start();

    }

    /**
     * Deletes the temp directory, where the crop fallback files live, and then finishes the
     * activity.
     */
    @Override
    public void IAppObserver_PrepareExitApp() {
        KwFileUtils.deleteFile(DirUtils.getDirectory(DirUtils.TEMP));
        this.finish();
    }


    @Override
    public void IAppObserver_SDCardStateChanged(boolean isMounted) {
    }

    public void IMainLayouOb_NoEnoughSDSpace() {
        ToastUtil.show("您的存储空间不足，请清理后重试。");
    }

    public void IMainLayoutOb_HasNoCopyright() {
        ToastUtil.show("星河音乐当前仅限中国大陆地区使用，给您带来的不便，敬请谅解。");
    }

    /**
     * Sets the static flag on WelcomeActivity.
     */
    @Override
    public void IAppObserver_InitFinished() {
        WelcomeActivity.initFinished = true;
    }

    @Override
    public void IAppObserver_OnForground() {
    }

    @Override
    public void IAppObserver_OnBackground() {
    }

    @Override
    public void IAppObserver_OnLowMemory() {
    }

    @Override
    public void IAppObserver_OnUpdateDatabase() {
    }

    @Override
    public void IAppObserver_WelcomePageDisappear() {
    }

    /**
     * A toast appears only when the connection is lost; nothing happens when it comes back.
     */
    @Override
    public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isFlow) {
        if (!isConnected) {
            ToastUtil.show("网络似乎有点问题，先听听本地歌曲吧。");
        }
    }


    public void IAppObserver_OnNowplayingShow(boolean isNowplaying) {

    }

    /**
     * Reloads the current background bitmap whatever the position is.
     */
    @Override
    public void ISkinManagerOb_ChangeSkin(int position) {
        if (mSkinView != null) {
            mSkinView.setImageBitmap(ModMgr.getSkinManager().getBackground());
        }
    }

    @Override
    public void ISkinManagerOb_AddSkin() {

    }

    @Override
    public void ISkinManagerOb_DeleteSkin() {

    }

    /**
     * Registered under OBSERVER_CONF in init. "backgroundChange" on starts the lyric loop only
     * while the lyric tab is showing; off stops it. "key_orientation_setting" reapplies the
     * orientation. For "kuwo_background", the background path is read only when it is enabled and
     * a song is current, so lyric observers receive null otherwise. The last argument they get is
     * true when the app is not horizontal.
     */
    private IConfigMgrObserver configMgrObserver = new IConfigMgrObserver() {
        @Override
        public void IConfigMgrObserver_UpdateFinish(boolean isFirstInstall) {
        }

        @Override
        public void IConfigMgrObserver_ItemChanged(String name, String key) {
            if ("backgroundChange".equals(key)) {
                if (ConfMgr.getBoolean("", "backgroundChange", true)) {
                    if (topBarController != null && topBarController.getCurrentTab() == TopBarController.Tab_Lyric) {
                        ModMgr.getLyricsMgr().startBackgroundLoop();
                    }
                } else {
                    ModMgr.getLyricsMgr().stopBackgroundLoop();
                }
            } else if ("key_orientation_setting".equals(key)) {
                requestedOrientation();
            } else if ("kuwo_background".equals(key)) {
                String bgpic = null;
                boolean isNomalBg = ConfMgr.getBoolean("", "kuwo_background", true);
                boolean isDefaul = ConfMgr.getBoolean("", "backgroundChange", true);
                if (isNomalBg) {
                    if (topBarController != null && topBarController.getCurrentTab() == TopBarController.Tab_Lyric && isDefaul) {
                        ModMgr.getLyricsMgr().startBackgroundLoop();
                    }
                    if (ModMgr.getPlayControl().getCurrentMusic() != null) {
                        bgpic = ModMgr.getLyricsMgr().getBgPicPath();
                    }
                } else {
                    ModMgr.getLyricsMgr().stopBackgroundLoop();
                }

                final String temp = bgpic;
                MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new MessageManager.Caller<ILyricsObserver>() {
                    @Override
                    public void call() {
                        ob.ILyricObserver_BackgroundPic_Changed(temp, false, false, !(App.getInstance().isHorizonal()));
                    }
                });
            }
        }
    };

    /**
     * Clicking the current tab again changes nothing. The lyric tab keeps the screen on and runs
     * the background loop; every other tab undoes both.
     */
    @Override
    public void IMainLayoutOb_TabClick(int tab, int oldTab) {
        if (tab != oldTab) {
            if (tab == TopBarController.Tab_Lyric) {
                setScreenAlwaysON(true);
                ModMgr.getLyricsMgr().startBackgroundLoop();
            } else {
                setScreenAlwaysON(false);
                ModMgr.getLyricsMgr().stopBackgroundLoop();
            }
        }
    }

    @Override
    public void IMainLayoutOb_ListSelect(String type) {
    }

    @Override
    public void IMainLayoutOb_PopNowplayFloatView(Boolean b) {
    }

    @Override
    public void IMainLayoutOb_HeaderPicClick() {
    }

    @Override
    public void IMainLayoutOb_ChangeFloatState(boolean hideFloatWindow) {
    }

    public TopBarController getTopBarController() {
        return topBarController;
    }

    /**
     * Only the positive button exits the app; the second listener is null.
     */
    public void showQuitDialog() {
        DialogFragmentUtils.showTipDialog(this, "星河提示", "退出星河音乐盒", "确定", "取消", new BaseDialogFragment.OnClickListener() {

            @Override
            public void onClick(BaseDialogFragment baseDialogFragment, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    App.getInstance().exitApp();
                }
            }

        }, null);
    }

    /**
     * 注册耳机插拔监控
     */
    private void registerHeadsetPlugReceiver(Context context) {
        // The filter is built once and reused for the activity and the application context.
        // Registration errors are ignored.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            filter.addAction("android.intent.action.MEDIA_BUTTON");
            filter.setPriority(Integer.MAX_VALUE);
        }
        // 注册可能抛出异常，忽略
        try {
            context.registerReceiver(headsetPlugReceiver, filter);
        } catch (Throwable e) {

        }
    }

    /**
     * 注销耳机插拔监控
     */
    private void unregisterHeadsetPlugReceiver(Context context) {
        // Skipped while the filter is null, since no registration has been attempted then.
        if (filter != null) {
            context.unregisterReceiver(headsetPlugReceiver);
        }
    }

    /**
     * A lock is created and acquired only when none is held, so repeated true calls do nothing.
     * Releasing sets the field to null, so the next true call creates a new lock. ON_AFTER_RELEASE
     * keeps the screen on for a little while after release.
     */
    private void setScreenAlwaysON(boolean alwaysON) {
        if (alwaysON) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
                                .getName());
                wakeLock.acquire();
                LogMgr.d(TAG, "歌词页，设置屏幕常亮");
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wakeLock = null;
                LogMgr.d(TAG, "取消屏幕常亮");
            }
        }
    }

    /**
     * The current skin and the lyric background for the current song are applied again, then the
     * change is passed to each controller that still exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ModMgr.getSkinManager().reapplyCurrentSkin();
        ModMgr.getLyricsMgr().notifyBackgroundPic(ModMgr.getPlayControl().getCurrentMusic());
        if (nowplayingController != null) {
            nowplayingController.onConfigurationChanged(newConfig);
        }
        if (topBarController != null) {
            topBarController.onConfigurationChanged(newConfig);
        }
    }
}
