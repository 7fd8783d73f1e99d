/*
 * Each constant's ordinal indexes one observer list in MessageManager; OBSERVER_ID_RESERVE,
 * ordinal 0, is the id a Caller carries until a send method sets one.
 */
package cn.zenrevik.core.messagemgr;

/**
 * 消息观察者ID。
 * 
 * 
 */
public enum MessageID {
    /**
     * 保留ID。
     */
    OBSERVER_ID_RESERVE,
    OBSERVER_APP,

    OBSERVER_LYRICS,
    OBSERVER_PLAYCONTROL,
    OBSERVER_SEARCH,
    OBSERVER_DOWNLOAD,

    OBSERVER_MAINLAYOUT,
    OBSERVER_CONF,
    OBSERVER_LOGSENDER,

    OBSERVER_WEBVIEWACTION,
    OBSERVER_LYRICSACTION,
    OBSERVER_SKINMANAGER,

    OBSERVER_USERINFO,
    OBSERVER_USERPIC,

    OBSERVER_LIST,
    OBSERVER_CLOUD,
    OBSERVER_LOCAL,
    OBSERVER_VIP,
    OBSERVER_OAUTH,
    OBSERVER_SHARE,
    OBSERVER_BACKGROUND,


    OBSERVER_MVCACHE,
    OBSERVER_MVDOWNLOAD,

    OBSERVER_TIMER
    
}
