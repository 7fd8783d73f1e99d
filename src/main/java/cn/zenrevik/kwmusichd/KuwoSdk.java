/*
 * Defines the integer play states INIT through UNKNOWN (0 to 5), a broadcast action and private
 * key strings for a play-status broadcast of the current song. The static send method takes a
 * Context, one of these states and a Music, but its body does nothing with them.
 */
package cn.zenrevik.kwmusichd;

import android.content.Context;

import cn.zenrevik.base.bean.Music;

/**
 * 酷我sdk接口
 */
public class KuwoSdk {
    
    /** 播放状态广播的action */
    private static final String ACTION = "cn.zenrevik.kwmusichd.sdk_play_status";
    
    
    /** 初始化状态 */
    public static final int INIT = 0;
    /** 播放状态 */
    public static final int PLAYING = 1;
    /** 缓冲状态 */
    public static final int BUFFERING = 2;
    /** 暂停状态 */
    public static final int PAUSE = 3;
    /** 停止状态 */
    public static final int STOP = 4;
    /** 未知状态 */
    public static final int UNKNOWN = 5;
    
    /**
     * Keys for song name, artist and album, namespaced with the package prefix like the action
     * string.
     */
    private static final String KEY_NAME = "cn.zenrevik.kwmusichd.sdk_key_name";
    private static final String KEY_ARTIST = "cn.zenrevik.kwmusichd.sdk_key_artist";
    private static final String KEY_ALBUM = "cn.zenrevik.kwmusichd.sdk_key_album";
    /**
     * Key for the play status, whose codes are the constants above.
     */
    private static final String KEY_STATUS = "cn.zenrevik.kwmusichd.sdk_key_status";
    
    
    /**
     * 播放状态广播接口，当前为空实现
     * @param context
     * @param status 播放状态
     * @param data 歌曲及专辑信息
     */
    public static void sendPlayerStatusBroadcast(Context context, int status, Music data){};


}
