/*
 * Builds the root page of the settings dialog and keeps its switches, labels and stored
 * configuration in step. init binds every row and toggle button from the layout, attaches the two
 * listeners, loads each toggle from ConfMgr and registers for config and timer messages, which
 * onDestrory removes. Row clicks either open a child settings item on top of this one or flip a
 * toggle. Each toggle change is written back to ConfMgr by the checked-change listener, and the
 * sleep-timer label is refreshed from timer callbacks.
 */
package cn.zenrevik.ui.setting;

import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.StringUtils.TimeFormat;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.ext.ITimerAboserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.upgrade.UpgradeManager;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.fragment.dialog.WebViewFragmentItem;

import com.umeng.fb.FeedbackAgent;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SettingRoot extends FragmentItem implements IConfigMgrObserver, ITimerAboserver {

    /**
     * Labels showing the sleep-timer state and the current listen, download and orientation
     * choices; filled by setTime, setMusicQualityTip and setOrientationSetting.
     */
    private TextView mSleepTime, mListenQuality,
            mDownloadQuality, mOrientationSetting;
    /**
     * mTbAllowUse3G has no clickable row of its own here; it is stored only through the
     * checked-change listener.
     */
    private ToggleButton mTbAllowUse3G, mTbAutoGetBigPic;
    /**
     * These buttons are read by the anonymous listeners below, which is why they live as fields
     * rather than locals in init.
     */
    ToggleButton mTbStartMusic, mTbEarPhoneControl,
            mTbDesktopLrc, mTbLockscreen, mTbBackgoundChange, mTbLockLrc, mTbDownloadAtListen,
            mTbBackground;
    /**
     * Page opened in a web view item by the common-questions row.
     */
    private static final String URL_COMMON_QUESTION = "http://mobile.musicapp.example/mpage/problem/sj100/help.jsp?pid=274&isarpad=arpadqus";

    /**
     * Badge next to the update row; show makes it visible only when UpgradeManager reports a newer
     * version, and INVISIBLE keeps its layout space otherwise.
     */
    private ImageView mIsHasUpdate = null;
    /**
     * The "background change" row and its divider line are shown or hidden together by
     * showOrHideBackgroundChangeItem.
     */
    private View itemBackgroundChange;
    private View lineBackgoundChange;

    /**
     * One shared click handler for every row registered in init, dispatched on the clicked view's
     * id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Child items are created with the same dialog fragment as parent and shown with this
            // item as transParent, so they stack above the root page.
            SettingDialogFragment parent = getParent();

            FragmentItem transParent = SettingRoot.this;
            switch (v.getId()) {
            case R.id.item_exit:
                App.getInstance().exitApp();
                break;
            case R.id.item_orientation_setting:
                new SettingOrientation(parent).show(transParent);
                break;
            case R.id.item_listen_quality:
                new SettingListenQuality(parent).show(transParent);
                break;
            case R.id.item_download_quality:
                new SettingDownloadQuality(parent).show(transParent);
                break;
            case R.id.item_download_path:
                new SelectDownloadPathItem(parent).show(transParent);
                break;
            // Clicking a row anywhere flips its toggle; toggle fires onCheckedChanged, which
            // already stores the value, and this branch then writes the same key again.
            case R.id.item_start_music: {
                mTbStartMusic.toggle();
                ConfMgr.setBoolean("", "need_play_start_sound",
                        mTbStartMusic.isChecked(), false);
            }
                break;
            case R.id.item_download_at_listening: {
                mTbDownloadAtListen.toggle();
                ConfMgr.setBoolean("", "download_when_play_setting_enable",
                        mTbDownloadAtListen.isChecked(), false);
            }
                break;
            case R.id.item_desktop_lrc: {
                // Records that the desktop-lyrics row was clicked at least once, before the new
                // state is stored.
                ConfMgr.setBoolean("", "desk_lrc_click", true, false);
                mTbDesktopLrc.toggle();
                ConfMgr.setBoolean("", "desk_lrc_enable", mTbDesktopLrc.isChecked(), true);
            }
                break;
            case R.id.item_lock_lrc: {
                mTbLockLrc.toggle();
                ConfMgr.setBoolean("", "desk_lrc_lock_status", mTbLockLrc.isChecked(), true);
            }
                break;
            case R.id.item_kuwo_lockscreen: {
                mTbLockscreen.toggle();
                ConfMgr.setBoolean("", "lock_screen", mTbLockscreen.isChecked(), false);
            }
                break;
            case R.id.item_kuwo_backgound: {
                mTbBackground.toggle();
                ConfMgr.setBoolean("", "kuwo_background", mTbBackground.isChecked(), true);
                // The background-change row depends on this switch, so its visibility is updated
                // immediately after the flip.
                showOrHideBackgroundChangeItem();
            }
                break;
            case R.id.item_kuwo_backgound_change: {
                mTbBackgoundChange.toggle();
                ConfMgr.setBoolean("", "backgroundChange", mTbBackgoundChange.isChecked(), true);
            }
                break;
            case R.id.item_auto_get_big_pic: {
                mTbAutoGetBigPic.toggle();
                ConfMgr.setBoolean("", "2g3g_fecth_artist_big_picture_enable",
                        mTbAutoGetBigPic.isChecked(), false);
            }
                break;
            case R.id.item_ear_phone_control: {
                mTbEarPhoneControl.toggle();
                ConfMgr.setBoolean("", "manual_earphone_wire_control",
                        mTbEarPhoneControl.isChecked(), false);
            }
                break;
            case R.id.item_sleep:
                new SettingSleep(parent).show(transParent);
                break;
            case R.id.item_clean_cache:
                new SettingClearCache(parent).show(transParent);
                break;
            case R.id.item_check_update:
                // Starts a user-initiated update check; the result is not handled here.
                UpgradeManager.checkManualUpdate();
                break;
            case R.id.item_suggestion:

                if (App.IS_DEBUG) {
                    DataBaseManager.getInstance().clearAll(null);
                }
                // Opens the feedback screen from the dialog's activity, then dismisses the whole
                // settings dialog instead of pushing a child item.
                FeedbackAgent shared = new FeedbackAgent(getParent().getActivity());
                shared.startFeedbackActivity();
                getParent().dismiss();

                break;
            case R.id.item_common_questions:
                new WebViewFragmentItem(parent).show(transParent, URL_COMMON_QUESTION);
                break;
            case R.id.item_about: {
                // Builds a throwaway item from the about layout and fills its three text views
                // from string resources.
                FragmentItem r = new FragmentItem(parent, R.layout.dialog_about);
                TextView aboutTextView = (TextView) r.getView().findViewById(R.id.about_textview);
                TextView aboutTextView2 = (TextView) r.getView().findViewById(R.id.about_textview2);
                TextView aboutTextView3 = (TextView) r.getView().findViewById(R.id.about_textview3);
                String text = getParent().getActivity().getResources()
                        .getString(R.string.about_alert_content);
                String text2 = getParent().getActivity().getResources()
                        .getString(R.string.about_alert_content2);
                String text3 = getParent().getActivity().getResources()
                        .getString(R.string.about_alert_content3);
                // The first about string carries the placeholders [1] and [2], which are replaced
                // before the text is prefixed with the app name and DeviceUtils.VERSION_CODE.
                text = text.replace("[1]", "2016-03-01");
                text = text.replace("[2]", "2016");
                aboutTextView.setText("悦听音乐HD " + DeviceUtils.VERSION_CODE + text);
                aboutTextView2.setText(text2);
                aboutTextView3.setText(text3);
                r.setTitle("关于悦听");
                r.show(transParent);
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Re-reads the quality codes, the orientation and the update flag every time the page is shown
     * rather than once in init, since the child items opened from here can change those values.
     */
    @Override
    public void show(FragmentItem transParent) {
        super.show(transParent);
        setMusicQualityTip();
        setOrientationSetting();
        this.mIsHasUpdate.setVisibility(UpgradeManager.hasNewerVersion() ? View.VISIBLE
                : View.INVISIBLE);
    }

    /**
     * Last quality codes read from ConfMgr; only setMusicQualityTip writes them, and both default
     * to 0 when the key is absent.
     */
    private int current_listen_music_quality = 0;
    private int current_download_music_quality = 0;

    /**
     * Maps stored quality codes to label text: listen accepts 0 to 2 and download 0 to 4. Any
     * other code matches no case and leaves the label as it was, so a stored 5 for download keeps
     * the previous text.
     */
    private void setMusicQualityTip() {
        current_listen_music_quality = ConfMgr.getInt("", "music_quality_when_play", 0);
        current_download_music_quality = ConfMgr.getInt("", "new_music_quality_when_download", 0);

        switch (current_listen_music_quality) {
        case 0:
            mListenQuality.setText(R.string.setting_select_defualt);
            break;
        case 1:
            mListenQuality.setText(R.string.setting_listen_quality_low);
            break;
        case 2:
            mListenQuality.setText(R.string.setting_listen_quality_high);
            break;
        default:
            break;
        }

        switch (current_download_music_quality) {
        case 0:
            mDownloadQuality.setText(R.string.setting_download_quality_default);
            break;
        case 1:
            mDownloadQuality.setText(R.string.setting_download_quality_low);
            break;
        case 2:
            mDownloadQuality.setText(R.string.setting_download_quality_high);
            break;
        case 3:
            mDownloadQuality.setText(R.string.setting_download_quality_super);
            break;
        case 4:
            mDownloadQuality.setText(R.string.setting_download_quality_ape);
            break;

        default:
            break;
        }
    }

    /**
     * Maps the stored orientation code to a label: 0 automatic rotation, 1 landscape only, 2
     * portrait only; other codes leave the text unchanged.
     */
    private void setOrientationSetting() {
        int mOrienSetting = ConfMgr.getInt("", "key_orientation_setting", 0);
        switch (mOrienSetting) {
        case 0:
            mOrientationSetting.setText("智能横竖屏");
            break;
        case 1:
            mOrientationSetting.setText("仅横屏");
            break;
        case 2:
            mOrientationSetting.setText("仅竖屏");
            break;
        default:
            break;
        }
    }

    /**
     * Narrows the parent type; the cast holds because the only constructors take a
     * SettingDialogFragment and hand it to the superclass.
     */
    @Override
    public SettingDialogFragment getParent() {
        return (SettingDialogFragment) super.getParent();
    }

    /**
     * Inflates the settings layout through the superclass, then binds views. init runs in the
     * constructor body, after the field initializers, so mOnClickListener and
     * mOnCheckedChangeListener are already non-null when attached.
     */
    public SettingRoot(SettingDialogFragment parent) {
        super(parent, R.layout.dialog_fragment_setting_content);
        init(getView());
        setTitle("设置");
    }

    /**
     * Inflates a layout without calling init, so no views are bound, no listeners are attached and
     * no observers are registered.
     */
    private SettingRoot(SettingDialogFragment parent, int layoutResID) {
        super(parent, layoutResID);
    }

    /**
     * Wires every row to the shared click handler and looks up the toggles and labels. The lookups
     * must come before any setChecked or listener call, or those calls would hit null fields.
     */
    private void init(View v) {
        itemBackgroundChange = v.findViewById(R.id.item_kuwo_backgound_change);
        lineBackgoundChange = v.findViewById(R.id.line_backgound_change);
        v.findViewById(R.id.item_sleep).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_start_music).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_download_at_listening).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_desktop_lrc).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_kuwo_lockscreen).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_kuwo_backgound_change).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_kuwo_backgound).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_about).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_clean_cache).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_suggestion).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_auto_get_big_pic).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_exit).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_check_update).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_download_quality).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_listen_quality).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_ear_phone_control).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_orientation_setting).setOnClickListener(mOnClickListener);

        mTbDownloadAtListen = (ToggleButton) v
                .findViewById(R.id.sb_download_at_listen_splitbutton);
        mTbEarPhoneControl = (ToggleButton) v.findViewById(R.id.sb_ear_phone_control_splitbutton);
        mTbAllowUse3G = (ToggleButton) v.findViewById(R.id.sb_allow_use_3g_splitbutton);
        mTbAutoGetBigPic = (ToggleButton) v.findViewById(R.id.sb_auto_get_big_pic_splitbutton);
        mTbStartMusic = (ToggleButton) v.findViewById(R.id.sb_start_music_splitbutton);
        mTbDesktopLrc = (ToggleButton) v.findViewById(R.id.sb_desktop_lrc_splitbutton);
        mTbLockLrc = (ToggleButton) v.findViewById(R.id.sb_lock_lrc_splitbutton);
        v.findViewById(R.id.item_lock_lrc).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_download_path).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.item_common_questions).setOnClickListener(mOnClickListener);

        mTbDownloadAtListen = (ToggleButton) v
                .findViewById(R.id.sb_download_at_listen_splitbutton);
        mTbAllowUse3G = (ToggleButton) v.findViewById(R.id.sb_allow_use_3g_splitbutton);
        mTbAutoGetBigPic = (ToggleButton) v.findViewById(R.id.sb_auto_get_big_pic_splitbutton);
        mTbStartMusic = (ToggleButton) v.findViewById(R.id.sb_start_music_splitbutton);
        mTbDesktopLrc = (ToggleButton) v.findViewById(R.id.sb_desktop_lrc_splitbutton);
        mTbLockscreen = (ToggleButton) v.findViewById(R.id.sb_lockscreen_splitbutton);
        mTbBackgoundChange = (ToggleButton) v.findViewById(R.id.sb_backgound_change_splitbutton);
        mTbBackground = (ToggleButton) v.findViewById(R.id.sb_backgound_splitbutton);
        mTbLockLrc = (ToggleButton) v.findViewById(R.id.sb_lock_lrc_splitbutton);
        mSleepTime = (TextView) v.findViewById(R.id.sleepTime);
        mListenQuality = (TextView) v.findViewById(R.id.tv_listen_quality);
        mDownloadQuality = (TextView) v.findViewById(R.id.tv_download_quality);
        mOrientationSetting = (TextView) v.findViewById(R.id.tv_orientation_setting);
        mIsHasUpdate = (ImageView) v.findViewById(R.id.hasNew);
        // Listeners go on before the stored values are applied, so a setChecked call that changes
        // a button's state fires onCheckedChanged and writes the same value back to ConfMgr.
        // CompoundButton notifies only when the state actually changes.
        mTbDownloadAtListen.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbEarPhoneControl.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbDownloadAtListen.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbAllowUse3G.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbAutoGetBigPic.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbStartMusic.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbDesktopLrc.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mTbDownloadAtListen.setChecked(ConfMgr.getBoolean("",
                "download_when_play_setting_enable", true));

        mTbEarPhoneControl.setChecked(ConfMgr.getBoolean("", "manual_earphone_wire_control", true));

        mTbAllowUse3G.setChecked(ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false));
        mTbAutoGetBigPic.setChecked(ConfMgr.getBoolean("",
                "2g3g_fecth_artist_big_picture_enable", false));
        mTbStartMusic.setChecked(ConfMgr.getBoolean("", "need_play_start_sound", true));
        mTbDesktopLrc.setChecked(ConfMgr.getBoolean("", "desk_lrc_enable", false));

        // These four buttons get their listener before their first setChecked below, so a stored
        // value that differs from the layout default is echoed back through the listener,
        // including the background-row visibility update.
        mTbLockscreen.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbBackgoundChange.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbBackground.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTbLockLrc.setOnCheckedChangeListener(mOnCheckedChangeListener);

        /*
         * 初始化
         */
        mTbDownloadAtListen.setChecked(ConfMgr.getBoolean("",
                "download_when_play_setting_enable", true));
        mTbAllowUse3G.setChecked(ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false));
        mTbAutoGetBigPic.setChecked(ConfMgr.getBoolean("",
                "2g3g_fecth_artist_big_picture_enable", false));
        mTbStartMusic.setChecked(ConfMgr.getBoolean("", "need_play_start_sound", true));
        mTbDesktopLrc.setChecked(ConfMgr.getBoolean("", "desk_lrc_enable", false));
        // Sets a Boolean tag on the desktop-lyrics button; nothing in this class reads it back.
        mTbDesktopLrc.setTag(false);
        mTbLockscreen.setChecked(ConfMgr.getBoolean("", "lock_screen", false));
        mTbBackgoundChange.setChecked(ConfMgr.getBoolean("", "backgroundChange", true));
        mTbLockLrc.setChecked(ConfMgr.getBoolean("", "desk_lrc_lock_status", false));
        mTbBackground.setChecked(ConfMgr.getBoolean("", "kuwo_background", true));
        // 首先检查一下最背景音乐checkbox的checked状态，然后根据状态启用或关闭"背景音乐一键切换"
        showOrHideBackgroundChangeItem();

        // Starts the sleep label as not running; a later timer callback with a positive time
        // replaces it.
        setTime(0);
        // From here on, turning on desktop lyrics may show the tip dialog; during the setChecked
        // calls above inited is still false, so loading stored values never shows it.
        inited = true;
        // Registration is paired with the unregister calls in onDestrory; without them this item
        // would keep receiving config and timer callbacks after it is destroyed.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CONF, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_TIMER, this);
    }

    /**
     * Persists each toggle change to ConfMgr under its key, whether the change comes from a touch,
     * a row click's toggle() or a setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            switch (view.getId()) {
            case R.id.sb_start_music_splitbutton:
                ConfMgr.setBoolean("", "need_play_start_sound", isChecked, false);
                break;
            case R.id.sb_download_at_listen_splitbutton:
                ConfMgr.setBoolean("", "download_when_play_setting_enable", isChecked, false);
                break;
            case R.id.sb_allow_use_3g_splitbutton:
                ConfMgr.setBoolean("", "audition_use_only_wifi_enable", isChecked, false);
                break;
            case R.id.sb_auto_get_big_pic_splitbutton:
                ConfMgr.setBoolean("", "2g3g_fecth_artist_big_picture_enable", isChecked, false);
                break;
            case R.id.sb_desktop_lrc_splitbutton: {
                // The tip is shown only when the user turns lyrics on after init finished, the tip
                // flag is still false and isV5System returns true. The value is then stored
                // whether or not the tip appeared.
                if (isChecked && inited) {
                    if (!ConfMgr.getBoolean("", "desk_lrc_v5_tip", false)
                            && SettingRoot.this.isV5System()) {
                        DialogFragmentUtils.showV5TipDialog(false);
                    }

                }

                ConfMgr.setBoolean("", "desk_lrc_enable", isChecked, true);
            }
                break;
            case R.id.sb_lock_lrc_splitbutton:
                // Reads the field rather than the isChecked argument; both refer to the same
                // button, so they hold the same value.
                ConfMgr.setBoolean("", "desk_lrc_lock_status", mTbLockLrc.isChecked(), true);
                break;
            case R.id.sb_lockscreen_splitbutton:
                ConfMgr.setBoolean("", "lock_screen", isChecked, false);
                break;
            case R.id.sb_backgound_splitbutton:
                ConfMgr.setBoolean("", "kuwo_background", isChecked, true);
                // 当最背景音乐checkbox变化的时候，同时启用或关闭"背景音乐一键切换"
                showOrHideBackgroundChangeItem();
                break;
            case R.id.sb_backgound_change_splitbutton:
                ConfMgr.setBoolean("", "backgroundChange", isChecked, true);
                break;
            case R.id.sb_ear_phone_control_splitbutton:
                ConfMgr.setBoolean("", "manual_earphone_wire_control", isChecked, true);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Guards the desktop-lyrics tip in onCheckedChanged; set to true only at the end of init.
     */
    boolean inited = false;

    /**
     * Loads build.prop from the system root directory into a Properties object and checks one
     * version-name property. A missing file or a read error leaves the properties empty, so the
     * lookup returns null and the method returns false.
     */
    final boolean isV5System() {
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(),
                    "build.prop"));
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released even when load throws; a failure
            // on close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        String miui = properties.getProperty("ro.miui.ui.version.name");

        if (miui != null && miui.contains("V")) {

            // Every "V" is removed and the rest must parse as an integer greater than 4. For
            // example "V6" becomes 6 and returns true, "V4" becomes 4 and returns false, and
            // "V6.5" fails to parse and returns false.
            miui = miui.replace("V", "");
            try {
                int versionCode = Integer.parseInt(miui);
                if (versionCode > 4) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return false;
    }

    /**
     * Any time greater than 0 only signals that the timer is running. The shown value comes from
     * AutoSleep.remainSecond() multiplied by 1000 into milliseconds, so 90 remaining seconds is
     * formatted from 90000. A time of 0 or less shows "not started".
     */
    private void setTime(long time) {
        // Null only if init has not run, which is the case for the private constructor.
        if (mSleepTime != null) {

            if (time > 0) {
                mSleepTime.setText(StringUtils.getTimeFormatString(AutoSleep.getInstance()
                        .remainSecond() * 1000, TimeFormat.Hour));
            } else {
                mSleepTime.setText("未启动");
            }
        }
    }

    /**
     * Shows the background-change row and its divider only while the background switch is checked.
     * GONE is used so the hidden row takes no space in the list.
     */
    final void showOrHideBackgroundChangeItem() {
        if (mTbBackground.isChecked()) {
            itemBackgroundChange.setVisibility(View.VISIBLE);
            lineBackgoundChange.setVisibility(View.VISIBLE);
        } else {
            itemBackgroundChange.setVisibility(View.GONE);
            lineBackgoundChange.setVisibility(View.GONE);
        }
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean isSucess) {
    }

    /**
     * Called when the sleep timer is cancelled; resets the label through the same path init uses.
     */
    public void ITimerAboserver_onCancel() {
        setTime(0);
    }

    /**
     * Called on each timer tick; only the sign of time decides what setTime shows.
     */
    @Override
    public void ITimerAboserver_onTime(long time) {
        setTime(time);
    }

    @Override
    public void IConfigMgrObserver_ItemChanged(String confKey, String confVal) {

        if ("desk_lrc_lock_status".equals(confVal)) {
            // 桌面歌词是否锁定
            if (mTbLockLrc != null) {
                mTbLockLrc.setChecked(ConfMgr.getBoolean("", "desk_lrc_lock_status", false));
            }
        } else if ("desk_lrc_enable".equals(confVal)) {
            if (mTbDesktopLrc != null) {
                mTbDesktopLrc.setChecked(ConfMgr.getBoolean("", "desk_lrc_enable", false));
            }

        }

    }

    /**
     * Drops both observer registrations made in init after the superclass cleanup has run.
     */
    @Override
    public void onDestrory() {
        super.onDestrory();
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CONF, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_TIMER, this);
    }
}
