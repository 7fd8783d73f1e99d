/*
 * Builds the playlist dialogs and the download and favorite actions used by the mine screens. Each
 * is a static helper that inflates a layout and wraps it in a BaseDialogFragment shown on
 * MainActivity's fragment manager; the confirm handler then calls ModMgr's list, local or download
 * manager. The add-to-list flow keeps its state in static fields: addToList stores the songs in
 * prepareAddMusicList and the selected radio in checkedListRadio, and
 * AddToListSelectChangedListener reads both, switching to createList when the create entry is
 * chosen and then adding the stored songs to the new list. Download calls pass network and storage
 * checks and WifiLimitHelper's dialog before the saved quality setting chooses between an
 * immediate enqueue, a quality fetch and a quality dialog. Favorite, unfavorite and delete actions
 * also send a service log for songs with a positive rid.
 */
package cn.zenrevik.ui.mine;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.MainService;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MineUtility {
    /**
     * Tag of the create-list radio; onCheckedChanged compares against the same literal rather than
     * this constant, so both must change together.
     */
    private static final String NEW_LIST_TAG = "<create new pl>";
    private static final String noSDTips = "sd卡不可用";
    private static final String noSpaceTips = "剩余空间不足，请清理后再试";
    /**
     * Every radio built by the most recent addToList call, with the create entry first; replaced
     * with a new list on each call.
     */
    private static List listRadios;
    /**
     * Songs from the most recent addToList call, kept so that the create-list path in
     * AddToListSelectChangedListener can still add them after the add dialog has been dismissed.
     */
    static List prepareAddMusicList;
    /**
     * Radio whose tag names the target list when the add dialog's confirm button is pressed; set
     * to the default-list radio while building and replaced on each selection change. Being
     * static, it outlives the dialog.
     */
    static RadioButton checkedListRadio;
    static DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    static DialogInterface.OnClickListener normalListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    static DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Wraps a single song in a one-element list so both overloads share one dialog path.
     */
    public static void addToList(Music music, AddToListListener listener) {
        List ms = new ArrayList();
        ms.add(music);
        addToList(ms, listener);
    }

    /**
     * Builds a create entry followed by one radio per name from getAllListNames, preselects the
     * default list, and on confirm adds ms to the checked list. Example: with lists named default,
     * A and B, the radios get ids 0 (create), 1, 2 and 3, and the default one starts checked.
     */
    public static void addToList(final List ms, final AddToListListener listener) {
        listRadios = new ArrayList();
        int id = 0;
        // Must be stored before the dialog is shown, because choosing the create entry reads it
        // later.
        prepareAddMusicList = ms;
        LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService("layout_inflater");
        View contentView = inflater.inflate(R.layout.dialog_addto_list, null);
        AddToListSelectChangedListener listener1 = null;
        try {
            RadioGroup group = (RadioGroup) contentView.findViewById(R.id.dialog_add_to_group);
            RadioButton radios = new RadioButton(MainActivity.getInstance());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, -2);
            radios.setPadding(ScreenUtility.dip2px(40), ScreenUtility.dip2px(6.0f), 0, ScreenUtility.dip2px(6.0f));
            radios.setTextSize(2.1311652E09f);
            radios.setText("<创建列表>");
            radios.setTag(NEW_LIST_TAG);
            radios.setLayoutParams(params);
            radios.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            radios.setSingleLine(true);
            // the create-list entry takes id 0, the playlists follow from 1
            radios.setId(id);
            radios.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.download_quality));
            // Unit 2 is sp: text is 16sp when DeviceUtils.DENSITY is at least 2.0, otherwise 14sp.
            if (DeviceUtils.DENSITY >= 2.0d) {
                radios.setTextSize(2, 16.0f);
            } else {
                radios.setTextSize(2, 14.0f);
            }
            group.addView(radios, -1, -2);
            listRadios.add(radios);
            RadioGroup.LayoutParams params4 = new RadioGroup.LayoutParams(-2, -2);
            radios.setLayoutParams(params4);
            // Each id is one past the previous radio's, so ids stay unique within the group and
            // follow the order of getAllListNames.
            Iterator it = ModMgr.getListMgr().getAllListNames().iterator();
            int lastId = id;
            while (it.hasNext()) {
                String name = (String) it.next();
                int radioId = lastId + 1;
                RadioButton radio = new RadioButton(MainActivity.getInstance());
                radio.setTextSize(2.1311652E09f);
                int dip30 = ScreenUtility.dip2px(40);
                int dip3 = ScreenUtility.dip2px(6.0f);
                radio.setPadding(dip30, dip3, 0, ScreenUtility.dip2px(6.0f));
                // Only the radio matching the default list's name is preselected and recorded. The
                // group listener is installed after this loop, so this preselection does not
                // trigger it.
                if (ListType.LIST_DEFAULT.getName().equals(name)) {
                    radio.setChecked(true);
                    checkedListRadio = radio;
                }
                radio.setId(radioId);
                radio.setText(name);
                radio.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.download_quality));
                if (DeviceUtils.DENSITY >= 2.0d) {
                    radio.setTextSize(2, 16.0f);
                } else {
                    radio.setTextSize(2, 14.0f);
                }
                // The tag holds the list name that the confirm handler passes to addMusics.
                radio.setTag(name);
                // Long names are kept to one line at 220dp and ellipsized at the end.
                radio.setMaxWidth(ScreenUtility.dip2px(220.0f));
                radio.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                radio.setSingleLine(true);
                group.addView(radio, -2, -2);
                listRadios.add(radio);
                lastId = radioId;
            }
            // The listener receives the caller's callback so the create-list path can report the
            // new list too; its dialog reference is filled in below, once the fragment exists.
            listener1 = new AddToListSelectChangedListener();
            listener1.listener = listener;
            group.setOnCheckedChangeListener(listener1);
        } catch (OutOfMemoryError e) {
        }
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        listener1.baseDialogFragment = baseDialogFragment;
        baseDialogFragment.setTitle("添加到播放列表");
        baseDialogFragment.setContentView(contentView);
        // Nothing happens when no tagged radio is recorded. A -2 from addMusics is reported as the
        // list being full and leaves the dialog open; any other result dismisses the dialog,
        // notifies the listener and toasts the list name.
        baseDialogFragment.setButton(-1, "确定", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                if (!(MineUtility.checkedListRadio == null || MineUtility.checkedListRadio.getTag() == null)) {
                    String name = (String) MineUtility.checkedListRadio.getTag();
                    if (-2 != ModMgr.getListMgr().addMusics(name, ms)) {
                        fragment.dismiss();
                        AddToListListener addToListListener = listener;
                        if (addToListListener != null) {
                            addToListListener.onAddToList(name);
                        }
                        ToastUtil.show("歌曲成功添加到" + name);
                        return;
                    }
                    ToastUtil.show("添加失败，列表已达到上限");
                }
            }
        });
        baseDialogFragment.setButton(-2, "取消");
        baseDialogFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "TAG_RENAME_PLAYLIST");
    }

    /**
     * Shows a name field prefilled with a unique default name from getUniqueListName; confirm
     * validates the text with checkListName and creates a user list only when the result is OK.
     */
    public static void createList(final CreateListListener listener) {
        LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService("layout_inflater");
        View contentView = inflater.inflate(R.layout.dialog_create_list, null);
        final EditText text = (EditText) contentView.findViewById(R.id.edt_mine_list_add);
        text.setText(ModMgr.getListMgr().getUniqueListName("新建列表"));
        // Select-all on focus lets typing replace the suggested name at once.
        text.setSelectAllOnFocus(true);
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.setContentView(contentView);
        baseDialogFragment.setTitle("创建列表");
        // Automatic dismissal is turned off and both buttons dismiss explicitly, so a rejected
        // name shows its toast while the dialog stays open for correction.
        baseDialogFragment.setDefualtDismiss(false);
        baseDialogFragment.setOnBackClickListener(new BaseDialogFragment.onBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Back only hides the soft keyboard tied to the input.
                KeyBoardUtils.hideKeyboard(text);
            }
        });
        baseDialogFragment.setButton(-1, "确定", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                String newListName = text.getText().toString();
                IListMgr.NameErrorType errorType = ModMgr.getListMgr().checkListName(newListName);
                if (errorType == IListMgr.NameErrorType.OK) {
                    ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, newListName);
                    KeyBoardUtils.hideKeyboard(text);
                    fragment.dismiss();
                    CreateListListener createListListener = listener;
                    // When a listener is given, the success message is left to it; the created
                    // toast appears only when there is no listener.
                    if (createListListener != null) {
                        createListListener.onCreateList(newListName);
                    } else {
                        ToastUtil.show("列表" + newListName + "创建成功");
                    }
                } else {
                    showNameErrorToast(errorType, newListName);
                }
            }
        });
        baseDialogFragment.setButton(-2, "取消", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                KeyBoardUtils.hideKeyboard(text);
                fragment.dismiss();
            }
        });
        baseDialogFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "TAG_CREATE_PALYLIST");
    }

    /**
     * Deletes by the list's name when the button reporting -1 is pressed, while the prompt shows
     * its title instead.
     */
    public static void deleteList(FragmentActivity activity, final MusicList list) {
        DialogFragmentUtils.showTipDialog(activity, "列表删除提示", "您确定要删除" + list.getTitle() + "吗？", activity.getString(R.string.alert_ok), activity.getString(R.string.alert_cancel), new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                if (which == -1) {
                    ModMgr.getListMgr().deleteList(list.getName());
                    ToastUtil.show("删除成功");
                }
            }
        }, null);
    }

    public static void deleteMusics(final MusicList currentMusicList, final List ms) {
        final String listName = currentMusicList.getName();
        final ListType listType = currentMusicList.getType();
        boolean isOfflineList = false;
        if (ListHelp.isLocalOrDownloadType(listType)) {
            isOfflineList = true;
        }
        LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService("layout_inflater");
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_delete_check, null);
        final CheckBox box = (CheckBox) view.findViewById(R.id.cb_music_delete);
        // For local or download list types the checkbox is made visible (0 is View.VISIBLE) and
        // pre-checked; other types keep whatever state the layout gives it.
        if (isOfflineList) {
            box.setVisibility(0);
            box.setChecked(true);
        }
        BaseDialogFragment fragment = new BaseDialogFragment();
        fragment.setContentView(view);
        fragment.setTitle("酷我提示");
        fragment.setButton(-2, "取消", (BaseDialogFragment.OnClickListener) null);
        fragment.setButton(-1, "确定", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                // The checkbox decides two things: the flag passed to moveMusic for local or
                // download lists, and, for every list type, whether deleteFiles removes the songs'
                // files afterwards.
                boolean isChecked = box.isChecked();
                if (ListHelp.isLocalOrDownloadType(listType)) {
                    ModMgr.getLocalMgr().moveMusic(currentMusicList, ms, isChecked);
                } else {
                    ModMgr.getListMgr().removeMusics(listName, ms);
                }
                if (isChecked) {
                    MainService.getLocalFileProxy().deleteFiles(ms);
                }
                ToastUtil.show("删除成功");
                // Each song with a positive rid sends one delete log. For example, rid 123 named X
                // gives "RID:123|NA:X|AR:…|AL:…"; songs with rid 0 or less are not logged.
                if (ms != null && ms.size() > 0) {
                    for (Object item : ms) {
                        if (((Music) item).rid > 0) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("RID:").append(((Music) item).rid).append("|NA:").append(((Music) item).name).append("|AR:").append(((Music) item).artist).append("|AL:").append(((Music) item).album);
                            ServiceLevelLogger.sendLog(LogDef.LogType.RD_DELETE_DOWNLOAD.name(), builder.toString(), 0);
                        }
                    }
                }
            }
        });
        fragment.show(MainActivity.getInstance().getSupportFragmentManager(), "TAG_DELETE_MUSIC");
    }

    /**
     * Network is checked only here; the two-argument overload starts at the storage check, so its
     * direct callers skip the network test.
     */
    public static void downloadMusic(final Music music) {
        if (NetworkStateUtil.isAvaliable()) {
            downloadMusic(music, true);
        } else {
            ToastUtil.show("没有联网，暂时不能用哦");
        }
    }

    /**
     * Storage must be usable before WifiLimitHelper's dialog appears, and downloadMusicInner runs
     * only from that dialog's connect callback.
     */
    public static void downloadMusic(final Music music, final boolean selQuality) {
        if (checkSDCard()) {
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                @Override
                public void onClickConnnet() {
                    MineUtility.downloadMusicInner(music, selQuality);
                }
            });
        }
    }

    /**
     * closeFragment defaults to true.
     */
    public static void downloadMusic(final List musics) {
        downloadMusic(musics, true);
    }

    /**
     * Checks run in the order network, SD card, free space; the first failure shows its toast and
     * stops. Passing all of them leads, through WifiLimitHelper's dialog, to the quality dialog
     * for the whole list, without consulting the saved quality setting.
     */
    public static void downloadMusic(final List musics, final boolean closeFragment) {
        if (!NetworkStateUtil.isAvaliable()) {
            ToastUtil.show("没有联网，暂时不能用哦");
        } else if (!SDCardUtils.isAvaliable()) {
            ToastUtil.show("sd卡不可用");
        } else if (!KwFileUtils.isExternalSpaceAvailable()) {
            ToastUtil.show("剩余空间不足，请清理后再试");
        } else {
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
                @Override
                public void onClickConnnet() {
                    DialogFragmentUtils.showDownloadQualityDialog(musics, closeFragment);
                }
            });
        }
    }

    /**
     * Reads the saved download quality, 0 when unset. With selQuality false or a nonzero setting,
     * the song is enqueued at once. Otherwise a song with no resource collection or at most one
     * resource has its qualities fetched through MusicQualityUtils, and one with several goes to
     * the quality dialog.
     */
    static void downloadMusicInner(Music music, boolean selQuality) {
        int config = (int) ConfMgr.getLong("", "new_music_quality_when_download", 0L);
        if (!selQuality || config != 0) {
            // checkDownloadPath returns true unconditionally, so this branch always reaches
            // selQualityAndDownload.
            if (checkDownloadPath()) {
                selQualityAndDownload(music, selQuality, config);
            }
        } else if (music.getResourceCollection() == null || music.getResourceList().size() <= 1) {
            new MusicQualityUtils().fetchMusicQuality(music);
        } else {
            DialogFragmentUtils.showDownloadQualityDialog(music);
        }
    }

    private static boolean checkDownloadPath() {
        return true;
    }

    /**
     * Returns false after the SD card toast when the card is unavailable, false after the
     * low-space toast when space is short, and true otherwise.
     */
    public static boolean checkSDCard() {
        if (!SDCardUtils.isAvaliable()) {
            ToastUtil.show(noSDTips);
            return false;
        } else if (KwFileUtils.isExternalSpaceAvailable()) {
            return true;
        } else {
            ToastUtil.show(noSpaceTips);
            return false;
        }
    }

    /**
     * Without selQuality, the song's own downQuality is used and quality is ignored. Otherwise 1
     * to 4 map to LOW, HIGH, PERFECT and LOSSLESS, and any other value falls back to Q_AUTO; for
     * example, quality 3 downloads at Q_PERFECT.
     */
    private static void selQualityAndDownload(Music music, boolean selQuality, int quality) {
        if (!selQuality) {
            realDownload(music, music.downQuality);
            return;
        }
        DownloadProxy.Quality q = DownloadProxy.Quality.Q_AUTO;
        switch (quality) {
            case 1:
                q = DownloadProxy.Quality.Q_LOW;
                break;
            case 2:
                q = DownloadProxy.Quality.Q_HIGH;
                break;
            case 3:
                q = DownloadProxy.Quality.Q_PERFECT;
                break;
            case 4:
                q = DownloadProxy.Quality.Q_LOSSLESS;
                break;
        }
        realDownload(music, q);
    }

    /**
     * addMusic's result of 0 is shown as download started and -2 as already downloaded; every
     * other value is shown as a task that already exists.
     */
    private static void realDownload(Music music, DownloadProxy.Quality quality) {
        int ret = ModMgr.getDownloadMgr().addMusic(music, quality, true);
        if (ret == 0) {
            ToastUtil.show("开始下载");
        } else if (-2 == ret) {
            ToastUtil.show("歌曲文件已下载");
        } else {
            ToastUtil.show("下载任务已存在");
        }
    }

    /**
     * Adds or removes the song in the favorites list depending on isFavorite. On add, -1 is
     * reported as failure and -2 as the list being full; any other result counts as success.
     */
    public static void favoriteSong(Music music) {
        if (!isFavorite(music)) {
            int ret = ModMgr.getListMgr().addMusic("我喜欢听", music);
            if (-1 == ret) {
                ToastUtil.show("喜欢失败");
            } else if (-2 == ret) {
                ToastUtil.show("喜欢失败，列表已达到上限");
            } else {
                ToastUtil.show("歌曲成功添加至我喜欢听列表");
            }
            // The favor log is sent whenever rid is positive, whatever addMusic returned.
            if (music != null && music.rid > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("RID:").append(music.rid).append("|NA:").append(music.name).append("|AR:").append(music.artist).append("|AL:").append(music.album);
                ServiceLevelLogger.sendLog(LogDef.LogType.RD_FAVOR_MUSIC.name(), builder.toString(), 0);
            }
        } else {
            if (ModMgr.getListMgr().removeMusic("我喜欢听", music)) {
                ToastUtil.show("已取消喜欢");
            } else {
                ToastUtil.show("取消喜欢失败");
            }
            // Likewise, the unfavor log is sent whatever removeMusic returned.
            if (music != null && music.rid > 0) {
                StringBuilder builder2 = new StringBuilder();
                builder2.append("RID:").append(music.rid).append("|NA:").append(music.name).append("|AR:").append(music.artist).append("|AL:").append(music.album);
                ServiceLevelLogger.sendLog(LogDef.LogType.RD_UNFAVOR_MUSIC.name(), builder2.toString(), 0);
            }
        }
    }

    /**
     * False when the favorites list does not exist or indexOfFirst returns -1 for the song.
     */
    public static boolean isFavorite(Music music) {
        MusicList list = ModMgr.getListMgr().getListByName("我喜欢听");
        if (list == null || -1 == list.indexOfFirst(music)) {
            return false;
        }
        return true;
    }

    /**
     * Compares listName with the play list's title, not its name. getCurrentMusic is called only
     * after the title matches, and the final test uses isSameMusic rather than identity.
     */
    public static boolean isNowPlayingSong(String listName, Music music) {
        Music nowMusic;
        MusicList currentList = ModMgr.getPlayControl().getPlayList();
        if (currentList == null || !currentList.getTitle().equals(listName) || (nowMusic = ModMgr.getPlayControl().getCurrentMusic()) == null || music == null) {
            return false;
        }
        return nowMusic.isSameMusic(music);
    }

    /**
     * Reuses the create-list layout prefilled with the current name; confirm runs checkListName on
     * the new text and renames only on OK, otherwise the error toast shows and the dialog stays
     * open.
     */
    public static void renameList(final MusicList list) {
        LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService("layout_inflater");
        View contentView = inflater.inflate(R.layout.dialog_create_list, null);
        final EditText text = (EditText) contentView.findViewById(R.id.edt_mine_list_add);
        text.setText(list.getName());
        text.setSelectAllOnFocus(true);
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.setTitle("重命名列表");
        baseDialogFragment.setContentView(contentView);
        baseDialogFragment.setDefualtDismiss(false);
        baseDialogFragment.setOnBackClickListener(new BaseDialogFragment.onBackClickListener() {
            @Override
            public void onBackClick(View v) {
                KeyBoardUtils.hideKeyboard(text);
            }
        });
        baseDialogFragment.setButton(-1, "确定", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                String newListName = text.getText().toString();
                IListMgr.NameErrorType errorType = ModMgr.getListMgr().checkListName(newListName);
                if (errorType == IListMgr.NameErrorType.OK) {
                    ModMgr.getListMgr().renameList(list.getName(), newListName);
                    KeyBoardUtils.hideKeyboard(text);
                    fragment.dismiss();
                    ToastUtil.show("重命名成功");
                    return;
                }
                showNameErrorToast(errorType, newListName);
            }
        });
        baseDialogFragment.setButton(-2, "取消", new BaseDialogFragment.OnClickListener() {
            @Override
            public void onClick(BaseDialogFragment fragment, int which) {
                KeyBoardUtils.hideKeyboard(text);
                fragment.dismiss();
            }
        });
        // Uses the same fragment tag as the add-to-list dialog.
        baseDialogFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "TAG_RENAME_PLAYLIST");
    }

    /**
     * Gives each validation failure its own toast, with EXISTS_NAME including the entered name; OK
     * or any other value shows nothing.
     */
    static void showNameErrorToast(IListMgr.NameErrorType errorType, String newListName) {
        switch (errorType) {
            case EMPTY:
                ToastUtil.show("请输入列表名");
                return;
            case TOO_LONG:
                ToastUtil.show("列表名不能超过20个汉字");
                return;
            case ILLEGAL_CHAR:
                ToastUtil.show("列表名不能包含\\/:*?\"<>|字符");
                return;
            case EXISTS_NAME:
                ToastUtil.show("列表" + newListName + "已存在");
                return;
            default:
                return;
        }
    }

    /**
     * Receives the target list name after songs were added, from either the confirm button or the
     * create-list path.
     */
    public interface AddToListListener {
        void onAddToList(String listName);
    }

    /**
     * Receives the new name after a successful create; when one is given, createList leaves the
     * success toast to it.
     */
    public interface CreateListListener {
        void onCreateList(String listName);
    }

    /**
     * Installed on the add dialog's radio group; tracks the chosen list in checkedListRadio and
     * turns a choice of the create entry into a createList flow.
     */
    static class AddToListSelectChangedListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Filled in by addToList after construction; dismissed when the create entry is chosen.
         */
        public BaseDialogFragment baseDialogFragment;
        public AddToListListener listener = null;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton nowCheckedRadio = (RadioButton) group.findViewById(checkedId);
            // Acts only when the newly checked radio is checked and its tag differs from the
            // recorded radio's tag, so reselecting the same list does nothing.
            if ((MineUtility.checkedListRadio == null || MineUtility.checkedListRadio.getTag() == null || !MineUtility.checkedListRadio.getTag().equals(nowCheckedRadio.getTag())) && nowCheckedRadio.isChecked()) {
                MineUtility.checkedListRadio = nowCheckedRadio;
                // An ordinary list choice only updates checkedListRadio for the confirm button.
                if (!nowCheckedRadio.getTag().equals("<create new pl>")) {
                    return;
                }
                // The add dialog closes before the create dialog opens; the songs reach the new
                // list through prepareAddMusicList rather than through the closed dialog.
                this.baseDialogFragment.dismiss();
                MineUtility.createList(new CreateListListener() {
                    @Override
                    public void onCreateList(String name) {
                        // Same -2 handling as the confirm button: a full list gets the failure
                        // toast, and any other result shows success and notifies the caller's
                        // listener.
                        if (-2 != ModMgr.getListMgr().addMusics(name, MineUtility.prepareAddMusicList)) {
                            ToastUtil.show("歌曲成功添加到" + name);
                            AddToListListener listener = AddToListSelectChangedListener.this.listener;
                            if (listener != null) {
                                listener.onAddToList(name);
                                return;
                            }
                            return;
                        }
                        ToastUtil.show("添加失败，列表已达到上限");
                    }
                });
            }
        }
    }
}
