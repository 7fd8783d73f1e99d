package cn.zenrevik.base.util.newnotification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * A notification meant to pop up over the screen (high priority); HeadsUpManager posts it.
 */
public class HeadsUp {
    Notification notification;

    public static class Builder extends NotificationCompat.Builder {
        private int flags;

        public Builder(Context ctx) {
            super(ctx);
        }

        /** Adds Notification.FLAG_* bits, e.g. FLAG_AUTO_CANCEL. */
        public void setFlag(int flag) {
            flags |= flag;
        }

        public HeadsUp buildHeadUp() {
            setPriority(NotificationCompat.PRIORITY_HIGH);
            HeadsUp headsUp = new HeadsUp();
            headsUp.notification = build();
            headsUp.notification.flags |= flags;
            return headsUp;
        }
    }
}
