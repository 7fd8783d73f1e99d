/*
 * Turns widget button broadcasts into playback commands. If MainService is not connected, it
 * instead launches WelcomeActivity and forwards the action in an extra. Otherwise doAction takes
 * the play control from ModMgr. It cycles the play mode, or starts the default list when nothing
 * is loaded, or pauses, resumes, skips forward or skips back.
 */
package cn.zenrevik.ui.desktopwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;

public class WidgetReceiver extends BroadcastReceiver {

    private static String TAG = "WidgetReceiver";
    public static final String INIT_FINISHED = "cn.zenrevik.player.INIT_FINISHED";
    public static final String WIDGET_ACTION = "widget_action";

    private IPlayControl playctrl;

    /**
     * Returns quietly when the play control is null. type is passed in but not read here.
     */
    private void doAction(String action, String type) {
        playctrl = ModMgr.getPlayControl();
        if (playctrl == null) return;
        if (action.equals("cn.zenrevik.playerhd.CHANGE_MODE")) {
            int mode = ModMgr.getPlayControl().getPlayMode();
            MusicList list = ModMgr.getPlayControl().getPlayList();
            // radio lists always use mode 3, other lists cycle through the four modes
            if (list != null && list.getType() == ListType.LIST_RADIO) {
                mode = 3;
            } else {
                // Example: mode 3 becomes 4, which wraps to 0, so a non-radio list cycles 0, 1, 2,
                // 3, 0.
                mode++;
                if (mode >= 4) {
                    mode = 0;
                }
            }

            playctrl.setPlayMode(mode);
        } else {
            MusicList pl = playctrl.getPlayList();
            // With no play list, every non-mode action only starts the default list at index 0,
            // and only when that list has at least one entry.
            if (pl == null) {
                if (ModMgr.getListMgr().getListByType(ListType.LIST_DEFAULT).size() > 0) {
                    playctrl.play(ModMgr.getListMgr().getListByType(ListType.LIST_DEFAULT), 0);
                }
            } else {
                // An action that matches none of these branches does nothing when a list is
                // loaded.
                if (action.equals("cn.zenrevik.playerhd.TOGGLE_PAUSE")) {
                    // Any status other than PLAYING is treated as resumable, so continuePlay is
                    // called.
                    if (playctrl.getStatus() == PlayProxy.Status.PLAYING) {
                        playctrl.pause();
                    } else {
                        playctrl.continuePlay();
                    }
                } else if (action.equals("cn.zenrevik.playerhd.NEXT")) {
                    playctrl.playNext();
                } else if (action.equals("cn.zenrevik.playerhd.PREV")) {
                    playctrl.playPrev();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action is dropped before anything else runs.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;

        String action = intent.getAction();
        if (!MainService.isConnected()) {
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one. CATEGORY_LAUNCHER and ACTION_MAIN make the launch look like a normal app
            // start.
            Intent i = new Intent(context, WelcomeActivity.class);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra(WIDGET_ACTION, action);
            context.startActivity(i);
        } else {
            String type = intent.getStringExtra("widget_type");
            doAction(action, type);
        }
    }

}
