/*
 * Each entry reads type|code|msg at info level under the ServiceLevel tag; for example, LOGIN with
 * code 0 and msg x gives LOGIN|0|x.
 */
package cn.zenrevik.base.log;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpResult;

/**
 * 服务质量统计日志：类别、内容和结果码。没有统计服务器，只记到logcat。
 */
public class ServiceLevelLogger {

    public static void sendLog(String type, String msg, int code) {
        LogMgr.i("ServiceLevel", type + "|" + code + "|" + msg);
    }

    /**
     * 成功记0，失败记HTTP状态码。
     */
    public static void logResult(String type, HttpResult result, Music music) {
        // A null music logs the text null in place of a name.
        sendLog(type, music == null ? null : music.name, result.isOk() ? 0 : result.code);
    }
}
