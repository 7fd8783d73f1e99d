/*
 * Timer callback that posts a notify message to the handler on each tick, so the cached-message
 * check runs on the handler thread.
 */
package cn.zenrevik.mod.push;

import android.os.Message;

import java.util.TimerTask;

class NotifyTimerTask extends TimerTask {
    final PushHandler outer;

    NotifyTimerTask(PushHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Message m = outer.obtainMessage();
        m.what = PushHandler.MSG_NOTIFY;
        outer.sendMessage(m);
    }
}
