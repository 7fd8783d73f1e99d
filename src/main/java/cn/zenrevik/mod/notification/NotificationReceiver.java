/*
 * Handles the broadcasts fired by the notification's buttons and the desk-lyric lock action. Each
 * action string is dispatched to the play control, the desk-lyric controller, the stored
 * desk-lyric settings or app exit.
 */
package cn.zenrevik.mod.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.desklyric.DeskLyricController;

public class NotificationReceiver extends BroadcastReceiver {
    private DeskLyricController deskLyricController;

    public NotificationReceiver(DeskLyricController deskLyricController) {
        this.deskLyricController = deskLyricController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Hides the desk-lyric controller's notification and stores the lock status as false.
        if (action.equals("kuwo.musichd.desklrc.lock")) {
            this.deskLyricController.cancleNotification();
            ConfMgr.setBoolean("", "desk_lrc_lock_status", false, false);
        } else if (action.equals("kuwo.musichd.desklrc.enable")) {
            // Flips the stored desk-lyric flag and adds or removes the lyric view to match. It
            // then redraws the player notification so its desk-lyric icon shows the new state.
            if (ConfMgr.getBoolean("", "desk_lrc_enable", false)) {
                ConfMgr.setBoolean("", "desk_lrc_enable", false, false);
                this.deskLyricController.removeLyricView();
            } else {
                ConfMgr.setBoolean("", "desk_lrc_enable", true, false);
                this.deskLyricController.addLyricView();
            }
            ModMgr.getNotificationMgr().showNotification(ModMgr.getPlayControl().getCurrentMusic(), null);
        } else if (action.equals("kuwo.musichd.next")) {
            ModMgr.getPlayControl().playNext();
        } else if (action.equals("kuwo.musichd.playing")) {
            IPlayControl pc = ModMgr.getPlayControl();
            // The status is read once. PAUSE, STOP and INIT resume, PLAYING pauses, and any other
            // status does nothing, so at most one branch runs per tap.
            PlayProxy.Status status = pc.getStatus();
            if (PlayProxy.Status.PAUSE == status) {
                pc.continuePlay();
            }
            if (PlayProxy.Status.PLAYING == status) {
                pc.pause();
            }
            if (PlayProxy.Status.STOP == status) {
                pc.continuePlay();
            }
            if (PlayProxy.Status.INIT == status) {
                pc.continuePlay();
            }
        } else if (action.equals("kuwo.musichd.pre")) {
            ModMgr.getPlayControl().playPrev();
        } else if (action.equals("kuwo.musichd.exitapp")) {
            App.getInstance().exitApp();
        }
    }
}
