/*
 * Carries lyric and picture results from the loaders to the rest of the app. Most send methods
 * queue an update of the lyrics manager from ModMgr onto the main thread with
 * MessageManager.runOnMain, and each send method messages observers registered under
 * OBSERVER_LYRICS. The lyric and image log helpers bracket HTTP requests with service-level events
 * keyed by the calling thread's id. A start call returns that id, and the matching end call must
 * receive it: on success it ends the event, and on failure it logs the result and removes the
 * event. The status-only helpers reuse the full senders with null payloads.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.LogDef.LogType;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.log.ServiceLevelToLog;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.lyric.LyricsDefine.DownloadStatus;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageType;

import java.util.List;

public final class LyricsSendNotice {
    /**
     * The current thread's id is the event key, so endLyricLog or endLyricLogResult must be given
     * this returned value.
     */
    public static long startLyricLog() {
        long objectId = Thread.currentThread().getId();
        ServiceLevelToLog.getInstance().startEvent(LogType.LYRIC.name(), null, ServiceLevelToLog.longTimeout, objectId);
        return objectId;
    }

    /**
     * Header pictures are logged as SMALLPIC with writeTimeout and background pictures as BIGPIC
     * with readTimeout. Any other type starts no event but still returns the thread id.
     */
    public static long startImageLog(ImageType type) {
        long objectId = Thread.currentThread().getId();
        if (type.equals(ImageType.HEADPIC)) {
            ServiceLevelToLog.getInstance().startEvent(LogType.SMALLPIC.name(), null, ServiceLevelToLog.writeTimeout, objectId);
        } else if (type.equals(ImageType.BACKGROUNDPIC)) {
            ServiceLevelToLog.getInstance().startEvent(LogType.BIGPIC.name(), null, ServiceLevelToLog.readTimeout, objectId);
        }
        return objectId;
    }

    public static void endLyricLog(long objectId) {
        ServiceLevelToLog.getInstance().endEvent(LogType.LYRIC.name(), objectId);
    }

    /**
     * Used on the failure path. With no HTTP result it sends a LYRIC log with code 6, otherwise it
     * logs the result details, and in both cases it then removes the event instead of ending it.
     */
    public static void endLyricLogResult(long objectId, HttpResult httpResult, Music music) {
        if (httpResult == null) {
            ServiceLevelLogger.sendLog(LogType.LYRIC.name(), null, 6);
        } else {
            ServiceLevelLogger.logResult(LogType.LYRIC.name(), httpResult, music);
        }
        ServiceLevelToLog.getInstance().removeEvent(LogType.LYRIC.name(), objectId);
    }

    /**
     * A lyric status with no lyrics is routed through sendLyricsPath as a null path.
     */
    public static void sendLyricStatus(Music music, DownloadStatus state) {
        sendLyricsPath(music, state, null);
    }

    /**
     * isLocalResult reaches both the manager and the observers unchanged; LyricsRunner fills it
     * with its cancelled flag.
     */
    public static void sendLyricsResult(Music music, DownloadStatus state, ILyrics lyrics, ILyrics verticalLyrics, boolean isLocalResult) {
        MessageManager.getInstance().runOnMain(new Runner() {
            public void call() {
                ModMgr.getLyricsMgr().setLyrics(state, lyrics, verticalLyrics, isLocalResult);
            }
        });
        // The observer message is sent from the calling thread right after the manager update is
        // queued, not from inside that update, so nothing here makes observers hear after the
        // manager changes.
        MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new Caller() {
            public void call() {
                ((ILyricsObserver) this.ob).ILyricObserver_Lyrics(state, lyrics, verticalLyrics, isLocalResult);
            }
        });
    }

    public static void sendLyricsPath(Music music, DownloadStatus state, String path) {
        MessageManager.getInstance().runOnMain(new Runner() {
            @Override
            public void call() {
                ModMgr.getLyricsMgr().setLyricPath(state, path);
                // Observers are messaged from inside the main-thread runner, so they always hear
                // after setLyricPath. The observer call used here is ILyricObserver_HeadPic.
                MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new Caller() {
                    public void call() {
                        ((ILyricsObserver) this.ob).ILyricObserver_HeadPic(state, path);
                    }
                });

            }
        });
    }

    /**
     * The exit check runs when the main-thread runner executes. A notice queued just before the
     * app starts exiting therefore updates neither the manager nor the observers.
     */
    public static void sendBackgroundPicNotice(Music music, DownloadStatus state, String picUrl, boolean isExisted, boolean isBackgroundNet) {
        MessageManager.getInstance().runOnMain(new Runner() {
            public void call() {
                if (!App.isExiting()) {
                    ModMgr.getLyricsMgr().setBgPicPath(state, picUrl, isExisted);
                    MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new Caller() {
                        public void call() {
                            ((ILyricsObserver) this.ob).ILyricObserver_BackgroundPic(state, picUrl, isExisted, isBackgroundNet);
                        }
                    });
                }
            }
        });
    }

    public static void sendSearchList(Music music, DownloadStatus state, List searchList) {
        MessageManager.getInstance().runOnMain(new Runner() {
            public void call() {
            }
        });
        // Observers receive the state and the list, which is null for a status-only search notice.
        MessageManager.getInstance().send(MessageID.OBSERVER_LYRICS, new Caller() {
            public void call() {
                ((ILyricsObserver) this.ob).ILyricObserver_SearchList(state, searchList);
            }
        });
    }

    /**
     * Receivers get the state with null lyrics and null layout.
     */
    public static void sendLyricStatusWithFlag(Music music, DownloadStatus state, boolean isLocalResult) {
        sendLyricsResult(music, state, null, null, isLocalResult);
    }

    /**
     * A background-picture status with a null picture URL.
     */
    public static void sendLyricStatusWithFlags(Music music, DownloadStatus state, boolean isExisted, boolean isBackgroundNet) {
        sendBackgroundPicNotice(music, state, null, isExisted, isBackgroundNet);
    }

    /**
     * Mirrors the type choice in startImageLog, and any other type ends nothing.
     */
    public static void endImageLog(ImageType type, long objectId) {
        if (type.equals(ImageType.HEADPIC)) {
            ServiceLevelToLog.getInstance().endEvent(LogType.SMALLPIC.name(), objectId);
        } else if (type.equals(ImageType.BACKGROUNDPIC)) {
            ServiceLevelToLog.getInstance().endEvent(LogType.BIGPIC.name(), objectId);
        }
    }

    /**
     * Applies the same failure handling as endLyricLogResult, to SMALLPIC for header pictures and
     * BIGPIC for background pictures; any other type logs nothing.
     */
    public static void endImageLogResult(ImageType type, long objectId, HttpResult httpResult, Music music) {
        if (type.equals(ImageType.HEADPIC)) {
            if (httpResult == null) {
                ServiceLevelLogger.sendLog(LogType.SMALLPIC.name(), null, 6);
            } else {
                ServiceLevelLogger.logResult(LogType.SMALLPIC.name(), httpResult, music);
            }
            ServiceLevelToLog.getInstance().removeEvent(LogType.SMALLPIC.name(), objectId);
        } else if (type.equals(ImageType.BACKGROUNDPIC)) {
            if (httpResult == null) {
                ServiceLevelLogger.sendLog(LogType.BIGPIC.name(), null, 6);
            } else {
                ServiceLevelLogger.logResult(LogType.BIGPIC.name(), httpResult, music);
            }
            ServiceLevelToLog.getInstance().removeEvent(LogType.BIGPIC.name(), objectId);
        }
    }

    /**
     * A null list marks a status-only search notice.
     */
    public static void sendSearchStatus(Music music, DownloadStatus state) {
        sendSearchList(music, state, null);
    }
}
