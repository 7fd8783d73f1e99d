package cn.zenrevik.mod.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import cn.zenrevik.base.log.LogMgr;

public class PushService extends Service
{
    private boolean stopped;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public PushService() {
        this.stopped = false;
        this.alarmManager = null;
        this.alarmIntent = null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Creates the file logger before the first log call.
        PushLog.getLogger();
        PushLog.logInfo("PushService", "service启动：" + System.currentTimeMillis());
        final PushServiceUtils utils = PushManager.getServiceUtils();
        if (utils != null) {
            // The storage receiver registered here is unregistered by shutdown or onDestroy.
            utils.register(this);
        }
        // Must precede PushInit.initialize, which reads the context from PushManager.
        PushManager.getInstance().init(this);
        PushInit.initialize();
        LogMgr.info("pushService", "onCreate 111");
        final Intent intent = new Intent(this, PushService.class);
        this.alarmManager = (AlarmManager)this.getSystemService("alarm");
        // The first fire is immediate. Request code and intent are the same on every onCreate, so
        // a recreated service replaces the alarm instead of adding a second one.
        this.alarmIntent = PendingIntent.getService(this, 0, intent, 0);
        // restart this service roughly every minute
        this.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000L, this.alarmIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!this.stopped) {
            final PushServiceUtils utils = PushManager.getServiceUtils();
            if (utils != null) {
                utils.unregister(this);
            }
        }
        LogMgr.info("pushService", "onDestroy 333");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        LogMgr.info("pushService", "onStartCommand 222");
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    /**
     * Any exception is swallowed, so steps after the failing one are skipped silently.
     */
    public void shutdown() {
        try {
            PushManager.getInstance().stop();
            this.stopped = true;
            final PushServiceUtils utils = PushManager.getServiceUtils();
            if (utils != null) {
                utils.unregister(this);
            }
            this.stopSelf();
        }
        catch (Exception ex) {}
    }
}
