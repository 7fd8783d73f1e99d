/*
 * Timer callback that posts a receive message to the handler on each tick, unless a poll is
 * already running, so a tick that arrives mid-poll adds no further poll.
 */
package cn.zenrevik.mod.push;

import android.os.Message;

import java.util.TimerTask;

class HeartTimerTask extends TimerTask {
    final PushHandler outer;

    HeartTimerTask(PushHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (!outer.heartBeating) {
            Message m = outer.obtainMessage();
            m.what = PushHandler.MSG_RECEIVE;
            outer.sendMessage(m);
        }
    }
}
