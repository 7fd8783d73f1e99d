/*
 * Watches headset broadcasts and turns them into playback commands. Plugging a headset in
 * registers this class as the media-button receiver through AudioManager, found by reflection.
 * Audio becoming noisy pauses playback. Media-button key events go to handleKeyEvent, which maps
 * most keys to one call on the play control when the key is released. The hook and play/pause keys
 * are timed instead: a long hold, a medium press, or a run of quick clicks gathered over 600 ms.
 * The timing and debounce state is static, so it carries across separate onReceive calls.
 */
package cn.zenrevik.mod.playcontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy.Status;

public class HeadsetControlReceiver extends BroadcastReceiver {

    /**
     * Event time of the last medium or short click, in the same uptime milliseconds as
     * KeyEvent.getEventTime; a short click more than 500 ms after it starts a new click sequence.
     */
    private static long lastClickTime = 0;

    /**
     * Short clicks in the current sequence; the delayed runner reads it to pick the gesture and
     * then resets it to zero.
     */
    static int clickCount = 0;

    /**
     * Set by the first ACTION_DOWN and cleared by the ACTION_UP, so key-repeat DOWN events don't
     * move pressTime and an UP with no DOWN before it is ignored.
     */
    private static boolean keyDown = false;

    private static long pressTime;

    /**
     * Wall-clock time of the last plug or noisy broadcast that was acted on; zero until the first
     * one.
     */
    private static long lastReceiveTime = 0;

    /**
     * Written with every handled key code.
     */
    static int lastKeyCode = -1;


    /**
     * Fetched again on each media-button broadcast.
     */
    private TelephonyManager telephonyManager = null;

    public static void registerMediaButton(Context context) {
        setMediaButtonReceiver(context, true);
    }

    /**
     * Invokes AudioManager's register or unregister method, looked up by name, with a component
     * naming this class. Any Throwable is logged and swallowed, so callers cannot tell whether it
     * worked.
     */
    public static void setMediaButtonReceiver(Context context, boolean isReg) {
        try {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            ComponentName rec = new ComponentName(context,
                    HeadsetControlReceiver.class);
            if (isReg) {
                Method regMethod = AudioManager.class.getMethod(
                        "registerMediaButtonEventReceiver",
                        new Class[] { ComponentName.class });
                regMethod.invoke(audioManager, rec);
            } else {
                Method regMethod = AudioManager.class.getMethod(
                        "unregisterMediaButtonEventReceiver",
                        new Class[] { ComponentName.class });
                regMethod.invoke(audioManager, rec);
            }
        } catch (Throwable e) {
            LogMgr.e("ajh.receiver", e + "");
        }
    }

    /**
     * Synchronized so timing fields are updated by one key event at a time on this instance.
     */
    private synchronized void handleKeyEvent(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        LogMgr.d("HeadsetControlReceiver", "onKey: " + keyCode + ", action: " + (action == KeyEvent.ACTION_DOWN ? "Down" : "Up"));
        // Uptime-based event time, so the press gaps below compare key events rather than
        // wall-clock time.
        long now = event.getEventTime();

        lastKeyCode = keyCode;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            if (action == KeyEvent.ACTION_UP) {

                ModMgr.getPlayControl().playPrev();
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_NEXT:
            if (action == KeyEvent.ACTION_UP) {

                ModMgr.getPlayControl().playNext();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            if (action == KeyEvent.ACTION_UP) {
                ModMgr.getPlayControl().stop();
            }

            break;

        case KeyEvent.KEYCODE_MEDIA_PLAY:
            if (action == KeyEvent.ACTION_UP) {

                ModMgr.getPlayControl().continuePlay();
            }

            break;
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            if (action == KeyEvent.ACTION_DOWN) {
                if (!keyDown) {
                    pressTime = now;
                    keyDown = true;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                if (keyDown) {
                    keyDown = false;
                    // Hold length decides the gesture: 700 ms plays the previous song, 300 ms
                    // toggles at once, and 100 ms is counted as a short click.
                    long gap = now - pressTime;
                    if (gap >= 500) {
                        clickCount = 0;
                        LogMgr.d("HeadsetControlReceiver", "long click");
                        ModMgr.getPlayControl().playPrev();
                    } else if (gap > 250) {
                        // Clearing the count means a 600 ms runner still pending from earlier
                        // short clicks finds zero and does nothing.
                        clickCount = 0;
                        LogMgr.d("HeadsetControlReceiver", "common click");
                        lastClickTime = now;
                        togglePlayPause();
                    } else {
                        // Example: short clicks at 0 and 300 ms make a count of 2, while a click
                        // 600 ms after the previous one starts again at 1.
                        if (now - lastClickTime > 500) {
                            clickCount = 0;
                        }
                        clickCount++;
                        lastClickTime = now;
                        // Only the first click of a sequence schedules the runner; later clicks
                        // just raise the count it will read.
                        if (clickCount == 1) {
                            // Short clicks are counted for 600 ms, then acted on as one gesture
                            MessageManager.getInstance().runDelayed(600,
                                    new MessageManager.Runner() {
                                        @Override
                                        public void call() {
                                            // Three or more clicks play the previous song, two
                                            // the next, and one toggles.
                                            if (clickCount > 2) {
                                                LogMgr.d(
                                                        "HeadsetControlReceiver",
                                                        "three click");
                                                ModMgr.getPlayControl().playPrev();
                                            } else if (clickCount == 2) {
                                                LogMgr.d(
                                                        "HeadsetControlReceiver",
                                                        "double click");
                                                ModMgr.getPlayControl().playNext();
                                            } else if (clickCount == 1) {
                                                LogMgr.d(
                                                        "HeadsetControlReceiver",
                                                        "common click");
                                                togglePlayPause();
                                            }
                                            // Reset so the next short click schedules a fresh
                                            // runner.
                                            clickCount = 0;
                                        }
                                    });
                        }
                    }
                }
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (action == KeyEvent.ACTION_UP) {

                ModMgr.getPlayControl().pause();
            }
            break;

        }
    }

    /**
     * Any status other than PLAYING, such as paused or stopped, leads to continuePlay.
     */
    final void togglePlayPause() {
        if (ModMgr.getPlayControl().getStatus() == Status.PLAYING) {
            ModMgr.getPlayControl().pause();
        } else {
            ModMgr.getPlayControl().continuePlay();
        }
    }

    public static void unregisterMediaButton(Context context) {
        setMediaButtonReceiver(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is handled while the main service is not connected.
        if (intent == null || !MainService.isConnected()) {
            return;
        }
        String action = intent.getAction();
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)
                || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            long now = System.currentTimeMillis();
            if (lastReceiveTime == 0) {
                lastReceiveTime = now;
            } else if ((now - lastReceiveTime) < 500 && now > lastReceiveTime) {
                return;
            }
            lastReceiveTime = now;
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing extra gives 4, and only state 1 acts, so unplug events through this
                // intent do nothing here.
                int state = intent.getIntExtra("state", 4);
                if (state == 1) { // 耳机插入
                    LogMgr.d("HeadsetControlReceiver", "耳机插入");
                    if (ConfMgr.getBoolean("",
                            "manual_earphone_wire_control", true)) {
                        // Registers only when the wire-control setting is on, which it is by
                        // default.
                        registerMediaButton(App.getInstance()
                                .getApplicationContext());
                    }
                }

            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                LogMgr.d("HeadsetControlReceiver", "耳机拔出");
                MainService.getInstance().onAudioBecomingNoisy();
                ModMgr.getPlayControl().pause();
            }

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // During a call the button is neither handled nor aborted, so it stays with other
            // receivers.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                LogMgr.d("HeadsetControlReceiver", "calling");
                return;
            }
            if (ConfMgr.getBoolean("", "manual_earphone_wire_control", true)) {
                try {
                    // Stops an ordered broadcast from reaching lower-priority receivers; any
                    // Throwable is swallowed so the key event is still handled.
                    abortBroadcast();
                } catch (Throwable t) {
                }
                KeyEvent event = (KeyEvent) intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    handleKeyEvent(event);
                }

            }
        }
    }
}
