/*
 * This holds only the nested LogType enum of thirteen category constants.
 */
package cn.zenrevik.base.log;

/**
 * 服务质量日志的类别。
 */
public class LogDef {
    public enum LogType {
        AppStart, DLMUSIC, RD_DELETE_DOWNLOAD, RD_FAVOR_MUSIC, RD_UNFAVOR_MUSIC, RD_DOWNLOAD_MUSIC,
        REGISTER, LOGIN, LYRIC, SMALLPIC, BIGPIC, CLOUD, RADIO
    }
}
