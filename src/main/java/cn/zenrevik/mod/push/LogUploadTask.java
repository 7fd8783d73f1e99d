/*
 * Background job that builds a push log record through PushHandler.buildLogMessage, flattens it to
 * one line, Base64-encodes it as UTF-8 and posts it to the log endpoint. Every failure is only
 * printed, so a lost upload is not retried.
 */
package cn.zenrevik.mod.push;

import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.http.SimpleHttp;

import java.io.UnsupportedEncodingException;

final class LogUploadTask implements Runnable {
    final String type;
    final int flag;
    final long pushId;
    final String desc;

    LogUploadTask(String type, int flag, long pushId, String desc) {
        this.type = type;
        this.flag = flag;
        this.pushId = pushId;
        this.desc = desc;
    }

    public void run() {
        try {
            String url = "http://log.push.example/music.yl";
            String data = PushHandler.buildLogMessage(type, flag, pushId, desc);
            // The description can be a multi-line stack trace, as in the exception upload from
            // receivePush, so newlines are flattened to spaces before encoding.
            data = data.replace("\n", " ");
            PushLog.logInfo("Pushhandler", data);
            byte[] req = Base64Coder.encode(data, "utf-8", null).getBytes("utf-8");
            byte[] ret = SimpleHttp.post(url, req);
            if (ret != null) {
                PushLog.logInfo("Pushhandler", "推送日志发送成功");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
