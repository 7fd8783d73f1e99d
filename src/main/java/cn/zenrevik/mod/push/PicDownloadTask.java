/*
 * Background job that fetches a notification image and hands the message back to the handler
 * together with the decoded bitmap. A failed, empty or undecodable download still reaches
 * sendPicMessage, with a null bitmap, so the notification is shown without a picture.
 */
package cn.zenrevik.mod.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zenrevik.base.http.SimpleHttp;

class PicDownloadTask implements Runnable {
    final PushHandler outer;
    final String url;
    final PushMsgBody body;

    PicDownloadTask(PushHandler outer, String url, PushMsgBody body) {
        this.outer = outer;
        this.url = url;
        this.body = body;
    }

    public void run() {
        byte[] data;
        Bitmap bitmap = null;
        try {
            data = SimpleHttp.get(url);
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        outer.sendPicMessage(body, bitmap);
    }
}
