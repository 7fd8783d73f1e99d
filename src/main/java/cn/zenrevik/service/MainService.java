package cn.zenrevik.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.ui.lockscreen.LockScreenActivity;

import java.io.File;

/**
 * The music service: it keeps the process playing while no screen is open. It holds the player and
 * the downloader, shows the playing song's notification in the foreground, listens to the headset,
 * and shows the lock screen when the screen goes off during play and the setting is on.
 */
public class MainService extends Service {
    private static MainService instance;
    private static PlayProxy playProxy;
    private static DownloadProxy downloadProxy;
    private static final LocalFileProxy localFileProxy = new LocalFileProxy();

    private final HeadsetControlReceiver headsetReceiver = new HeadsetControlReceiver();
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConfMgr.getBoolean("", "lock_screen", false)
                    && ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    public static void start() {
        App.getInstance().startService(new Intent(App.getInstance(), MainService.class));
    }

    public static boolean isConnected() {
        return instance != null;
    }

    public static MainService getInstance() {
        return instance;
    }

    public static synchronized PlayProxy getPlayProxy() {
        if (playProxy == null) {
            playProxy = new PlayProxy();
        }
        return playProxy;
    }

    public static synchronized DownloadProxy getDownloadProxy() {
        if (downloadProxy == null) {
            downloadProxy = new DownloadProxy();
        }
        return downloadProxy;
    }

    public static LocalFileProxy getLocalFileProxy() {
        return localFileProxy;
    }

    /**
     * True when the song's file is on the device, its own or a download in that quality.
     */
    public boolean hasLocalFile(Music music, DownloadProxy.Quality quality) {
        return (music.filePath != null && new File(music.filePath).isFile()) || getDownloadProxy().hasFile(music, quality);
    }

    /**
     * The headset is gone: its buttons no longer control the player (the caller pauses).
     */
    public void onAudioBecomingNoisy() {
        HeadsetControlReceiver.unregisterMediaButton(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ModMgr.getNotificationMgr().startForeground(this);
        IntentFilter headset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headset.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headsetReceiver, headset);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(headsetReceiver);
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
