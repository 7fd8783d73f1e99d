/*
 * Builds the quality choices of a download dialog for one song or a list of songs, and on the
 * positive button queues the download at the chosen quality. The constructors wire the radio group
 * and the path-change link from the given root view, then call refreshView, which adds buttons
 * with ids 1 to 4 and picks a default. The group's listener copies each later selection into
 * mCheckId. onClick turns mCheckId into a Quality by indexing QUALITYS, checks network and
 * storage, and hands the songs to the download manager. setDialog must be called first for any
 * dismissal or bitmap recycling to happen.
 */
package cn.zenrevik.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicFormat;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.download.IDownloadMgr;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.setting.SelectDownloadPathItem;

import cn.zenrevik.kwmusichd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadQualityDialogListener implements BaseDialogFragment.OnClickListener {
    private static final String TAG = "DownloadQualityDialogListener";
    /**
     * Indexed by mCheckId: button ids 1 to 4 pick Q_LOW, Q_HIGH, Q_PERFECT and Q_LOSSLESS, and the
     * starting value 0 picks Q_AUTO, so this order must match the ids given in refreshView.
     */
    static final Quality QUALITYS[] = {Quality.Q_AUTO, Quality.Q_LOW, Quality.Q_HIGH, Quality.Q_PERFECT,
            Quality.Q_LOSSLESS};
    BaseDialogFragment dialog;
    private RadioGroup radioGroup;
    FragmentItem item;
    boolean closeFragment = true;
    List musicInfos = null;
    Music curMusic = null;
    private Context context;
    private TextView mDownloadModify;
    /**
     * VIP badge image built in refreshView and kept so clearBitMap can recycle it on dismissal;
     * only the last one created is held.
     */
    private Bitmap bitmap;
    /**
     * Id of the selected radio button, used directly as an index into QUALITYS; it stays 0 when no
     * button gets checked.
     */
    int mCheckId = 0;
    /**
     * Named forms of the radio button ids 1 to 4 that refreshView assigns.
     */
    private final int QUALITY_S = 1, QUALITY_H = 2, QUALITY_P = 3, QUALITY_FF = 4;
    /**
     * Chooses the branch in refreshView and onClick: true downloads curMusic, false downloads
     * musicInfos.
     */
    boolean isSingleDownload = false;
    /**
     * Button text size in pixels; both constructors replace it from a dimension resource, except
     * when the list constructor receives null.
     */
    private float textSize = 36f;

    /**
     * Called after each dismissal; the isRecycled check makes a second call do nothing.
     */
    final void clearBitMap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Keeps mCheckId in step with the user's choice so onClick reads the current selection.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mCheckId = checkedId;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dialog_download_path_modify:
                // Opens the download path picker under the same parent as item, so the directory
                // checked in onClick can be changed before confirming.
                SelectDownloadPathItem selectItem = new SelectDownloadPathItem(item.getParent());
                selectItem.show(item);
                break;
            default:
                break;
            }
        }
    };

    /**
     * List mode: copies only songs with rid above 0 into a new list, so the caller's list is not
     * changed. When musicInfos is null it returns before reading root, so the radio group and path
     * link stay unset and no buttons are built.
     */
    public DownloadQualityDialogListener(FragmentItem item, Context context, View root, List musicInfos,
            boolean closeFragment) {
        this.closeFragment = closeFragment;
        this.context = context;
        this.musicInfos = new ArrayList();
        this.item = item;
        if (musicInfos == null) {
            return;
        }
        textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_content_textsize);
        
        // Every element is cast to Music; an element of any other type throws a ClassCastException
        // here.
        for (Object t : musicInfos) {
            Music music = (Music) t;
            if (music.rid > 0) {
                this.musicInfos.add(music);
            }
        }
        radioGroup = (RadioGroup) root.findViewById(R.id.dialog_download_select_radiogroup);
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mDownloadModify = (TextView) root.findViewById(R.id.dialog_download_path_modify);
        mDownloadModify.setOnClickListener(mOnClickListener);
        refreshView();
    }

    /**
     * Single-song mode: when rid is 0 or below, curMusic stays null, refreshView adds no buttons
     * and the download callback in onClick returns early.
     */
    public DownloadQualityDialogListener(FragmentItem item, Context context, View root, Music music) {
        this.context = context;
        this.item = item;
        // only songs with a valid id can be downloaded
        if (music.rid > 0) {
            this.curMusic = music;
        }
        textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_content_textsize);
        this.isSingleDownload = true;
        radioGroup = (RadioGroup) root.findViewById(R.id.dialog_download_select_radiogroup);
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mDownloadModify = (TextView) root.findViewById(R.id.dialog_download_path_modify);
        mDownloadModify.setOnClickListener(mOnClickListener);
        refreshView();
    }

    /**
     * Adds the quality buttons and picks a default. In single mode a button appears only for each
     * quality the song reports with a known format, labelled with its size and format; in list
     * mode all four are added, labelled only by name. Each button's id equals its QUALITYS index.
     */
    private void refreshView() {
        if (this.isSingleDownload) {
            if (curMusic == null) {
                return;
            }
            NetResource low = this.curMusic.getResource(MusicQuality.FLUENT);
            // Size text with two decimals, treating extra as a byte count: an extra of 5242880
            // divided by 1048576 gives 5.00.
            DecimalFormat df = new DecimalFormat("0.00");

            // A missing resource, a missing format or the NONE format means this quality is not
            // offered, so no button is added.
            if (low != null && low.format != null && !MusicFormat.NONE.equals(low.format)) {
                RadioButton rb = new RadioButton(context);
                rb.setId(1);
                StringBuilder inputMsg = new StringBuilder();
                String s = "";
                s = df.format(low.extra / 1048576f);
                inputMsg.append(context.getString(R.string.s_qulity)).append("[").append(s).append("Mb")
                        .append("/").append(low.format.getName()).append("]");

                rb.setText(inputMsg.toString());
                rb.setTextColor(context.getResources().getColor(R.color.download_quality));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                LogMgr.d("ajh.test", "size：" + textSize);
                try {
                    // If setting the selector throws, the failure is only logged and the button
                    // keeps its default drawable.
                    rb.setButtonDrawable(R.drawable.radio_button_selector);
                } catch (Throwable th) {
                    LogMgr.e(TAG, th);
                }

                rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
                rb.setGravity(Gravity.CENTER_VERTICAL);

                radioGroup.addView(rb);
            }

            NetResource high = this.curMusic.getResource(MusicQuality.HIGHQUALITY);
            if (high != null && high.format != null && !MusicFormat.NONE.equals(high.format)) {
                RadioButton rb = new RadioButton(context);
                rb.setId(2);
                StringBuilder inputMsg = new StringBuilder();
                String s = "";
                s = df.format(high.extra / 1048576f);
                inputMsg.append(context.getString(R.string.h_qulity)).append("[").append(s).append("Mb")
                        .append("/").append(high.format.getName()).append("]");
                rb.setText(inputMsg.toString());
                rb.setTextColor(context.getResources().getColor(R.color.download_quality));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                try {
                    rb.setButtonDrawable(R.drawable.radio_button_selector);
                } catch (Throwable th) {
                    LogMgr.e(TAG, th);
                }
                rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
                rb.setGravity(Gravity.CENTER_VERTICAL);
                // When present, high quality is the default in single mode; mCheckId is set here
                // as well as through the group listener.
                rb.setChecked(true);
                mCheckId = 2;

                radioGroup.addView(rb);
            }

            NetResource sq = this.curMusic.getResource(MusicQuality.PERFECT);
            if (sq != null && sq.format != null && !MusicFormat.NONE.equals(sq.format)) {
                RadioButton rb = new RadioButton(context);
                rb.setId(3);
                StringBuilder inputMsg = new StringBuilder();
                String s = "";
                s = df.format(sq.extra / 1048576f);
                inputMsg.append(context.getString(R.string.p_qulity)).append("[").append(s).append("Mb")
                        .append("/").append(sq.format.getName()).append("]");
                rb.setText(inputMsg.toString());
                rb.setTextColor(context.getResources().getColor(R.color.download_quality));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                try {
                    rb.setButtonDrawable(R.drawable.radio_button_selector);
                } catch (Throwable th) {
                    LogMgr.e(TAG, th);
                }
                rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
                rb.setGravity(Gravity.CENTER_VERTICAL);
                radioGroup.addView(rb);
            }

            NetResource ff = this.curMusic.getResource(MusicQuality.LOSSLESS);
            if (ff != null && ff.format != null && !MusicFormat.NONE.equals(ff.format)) {
                RadioButton rb = new RadioButton(context);
                rb.setId(4);
                StringBuilder inputMsg = new StringBuilder();
                String s = "";
                s = df.format(ff.extra / 1048576f);
                // The label is the quality name followed by the size in Mb and the format name in
                // brackets, plus two trailing spaces before the badge.
                inputMsg.append(context.getString(R.string.ff_qulity)).append("[").append(s).append("Mb")
                        .append("/").append(ff.format.getName()).append("]  ");
                rb.setText(inputMsg.toString());
                rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
                rb.setGravity(Gravity.CENTER_VERTICAL);
                rb.setTextColor(context.getResources().getColor(R.color.download_quality));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                try {
                    rb.setButtonDrawable(R.drawable.radio_button_selector);
                } catch (Throwable th) {
                    LogMgr.e(TAG, th);
                }
                // The badge goes beside the lossless option only when the local_vip_on setting is
                // true; it is scaled to 12 dp on screens below 160 dpi and to 20 dp otherwise.
                boolean isVip = ConfMgr.getBoolean("", "local_vip_on", false);
                if (isVip) {
                    if (DeviceUtils.DENSITY_DPI < 160) {
                        bitmap = GraphicsUtils.zoomDrawable(context.getResources()
                                .getDrawable(R.drawable.vip3), ScreenUtility.dip2px(12), ScreenUtility
                                .dip2px(12));
                    } else {
                        bitmap = GraphicsUtils.zoomDrawable(context.getResources()
                                .getDrawable(R.drawable.vip3), ScreenUtility.dip2px(20), ScreenUtility
                                .dip2px(20));
                    }
                    // An OutOfMemoryError while wrapping the bitmap is caught and logged, and the
                    // button is still added, only without the badge.
                    if (bitmap != null) {
                        try {
                            Drawable icon = new BitmapDrawable(bitmap);
                            if (icon != null) {
                                rb.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(
                                        bitmap), null);
                            }
                        } catch (OutOfMemoryError e) {
                            LogMgr.e(TAG, e);
                        }
                    }
                }
                radioGroup.addView(rb);
            }
            // With no quality available the user gets a toast and the method returns before the
            // no-network fallback, so mCheckId stays 0.
            if (radioGroup.getChildCount() == 0) {
                ToastUtil.show("音质获取失败，请重试");
                return;
            }
        } else {
            // List mode: all four buttons are always offered, and perfect and lossless get the
            // first_download prefix in their labels.
            RadioButton rb = new RadioButton(context);
            rb.setId(1);
            rb.setText(R.string.s_qulity);
            rb.setTextColor(context.getResources().getColor(R.color.download_quality));
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            try {
                rb.setButtonDrawable(R.drawable.radio_button_selector);
            } catch (Throwable th) {
                LogMgr.e(TAG, th);
            }
            rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
            rb.setGravity(Gravity.CENTER_VERTICAL);

            // On a mobile or 3G connection, low quality is checked by default.
            if (NetworkStateUtil.isMobile() || NetworkStateUtil.is3G()) {
                rb.setChecked(true);
                mCheckId = 1;
            }

            radioGroup.addView(rb);

            rb = new RadioButton(context);
            rb.setId(2);
            rb.setText(R.string.h_qulity);
            try {
                rb.setButtonDrawable(R.drawable.radio_button_selector);
            } catch (Throwable th) {
                LogMgr.e(TAG, th);
            }
            rb.setTextColor(context.getResources().getColor(R.color.download_quality));
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
            rb.setGravity(Gravity.CENTER_VERTICAL);

            // On Wi-Fi, high quality is checked; if a mobile check also matched, adding this
            // checked button to the RadioGroup unchecks the low one and mCheckId ends at 2.
            if (NetworkStateUtil.isWifi()) {
                rb.setChecked(true);
                mCheckId = 2;
            }
            radioGroup.addView(rb);

            rb = new RadioButton(context);
            rb.setId(3);
            try {
                rb.setButtonDrawable(R.drawable.radio_button_selector);
            } catch (Throwable th) {
                LogMgr.e(TAG, th);
            }
            rb.setText(context.getString(R.string.first_download) + context.getString(R.string.p_qulity));
            rb.setTextColor(context.getResources().getColor(R.color.download_quality));
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
            rb.setGravity(Gravity.CENTER_VERTICAL);
            radioGroup.addView(rb);

            rb = new RadioButton(context);
            rb.setId(4);
            rb.setText(context.getString(R.string.first_download) + context.getString(R.string.ff_qulity) + "  ");

            try {
                rb.setButtonDrawable(R.drawable.radio_button_selector);
            } catch (Throwable th) {
                LogMgr.e(TAG, th);
            }
            rb.setTextColor(context.getResources().getColor(R.color.download_quality));
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            rb.setPadding(ScreenUtility.dip2px(30), ScreenUtility.dip2px(6), 0, ScreenUtility.dip2px(6));
            rb.setGravity(Gravity.CENTER_VERTICAL);
            boolean isVip = ConfMgr.getBoolean("", "local_vip_on", false);
            // In list mode the badge is always scaled to 20 dp, whatever the screen density.
            if (isVip) {
                bitmap = GraphicsUtils.zoomDrawable(context.getResources().getDrawable(R.drawable.vip3),
                        ScreenUtility.dip2px(20), ScreenUtility.dip2px(20));
                if (bitmap != null) {
                    Drawable icon = new BitmapDrawable(bitmap);
                    if (icon != null) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(bitmap),
                                null);
                    }
                }
            }

            radioGroup.addView(rb);
        }
        // With no network type detected, the first button shown is checked and mCheckId is set
        // to its id.
        if (!NetworkStateUtil.isMobile() && !NetworkStateUtil.isWifi() && !NetworkStateUtil.is3G()) {
            // getChildAt returns null when no button was added, so the null check below keeps the
            // fallback from touching an empty group.
            RadioButton button = (RadioButton) radioGroup.getChildAt(0);
            if (button != null) {
                button.setChecked(true);
                mCheckId = button.getId();
            }
        }
    }

    /**
     * The positive button needs a network, an available SD card and an existing download
     * directory, then lets WifiLimitHelper run the queueing callback. With no network only a toast
     * is shown and the dialog stays open. Any other button just dismisses the dialog and recycles
     * the bitmap.
     */
    @Override
    public void onClick(BaseDialogFragment fragment, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!NetworkStateUtil.isAvaliable()) {
                ToastUtil.show(context.getString(R.string.network_no_available));
            } else {
                // The directory is resolved before the SD card check but is only used after it, to
                // test that the download folder exists.
                String localDir = DirUtils.getDirectory(DirUtils.KWDIR_DOWNLOAD);
                if (!SDCardUtils.isAvaliable()) {
                    ToastUtil.show(context.getResources().getString(R.string.alert_no_sdcard));
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                        clearBitMap();
                    }
                    return;
                }
                if (!KwFileUtils.isExist(localDir)) {
                    ToastUtil.show(context.getResources().getString(R.string.download_no_path));
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                        clearBitMap();
                    }
                    return;
                }

                // Queueing happens only inside this callback, so dismissal and recycling below
                // also wait until onClickConnnet runs.
                WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {

                    @Override
                    public void onClickConnnet() {
                        final IDownloadMgr moduleMgr = ModMgr.getDownloadMgr();

                        if (isSingleDownload) {
                            if (curMusic == null) {
                                return;
                            }
                            // If the download manager is null nothing is queued, but the dialog is
                            // still dismissed below.
                            if (moduleMgr != null) {
                                // QUALITYS[mCheckId] turns the selected button id into a quality;
                                // for example, id 3 gives Q_PERFECT. Result 0 and result -2 each
                                // get their own toast, and any other code gets a third.
                                final int code = moduleMgr.addMusic(curMusic, QUALITYS[mCheckId], true);
                                if (code == 0) {
                                    ToastUtil.show("开始下载");
                                } else if (-2 == code) {
                                    ToastUtil.show("歌曲文件已下载");
                                } else {
                                    ToastUtil.show("下载任务已存在");
                                }
                            }
                        } else {
                            // A false result from the batch call shows the same toast as code -2
                            // in single mode.
                            if (moduleMgr.addMusics(musicInfos, QUALITYS[mCheckId])) {
                                ToastUtil.show("开始下载");
                            } else {
                                ToastUtil.show("歌曲文件已下载");
                            }

                            if (closeFragment) {
                            }
                        }
                        // Runs after every queue attempt, but not after the early return taken
                        // when curMusic is null.
                        if (dialog != null) {
                            dialog.dismiss();
                            clearBitMap();
                        }

                    }
                });
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
                clearBitMap();
            }
        }
    }

    public BaseDialogFragment getDialog() {
        return dialog;
    }

    /**
     * The dialog is set after construction; until then every dismiss-and-recycle step in onClick
     * is skipped.
     */
    public void setDialog(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }
}
