/*
 * Looks up a playable MV address in the background. requestMvUrl stores the listener, then a
 * network-pool thread builds a request URL from the id and quality, downloads the text and scans
 * it line by line. notifyResult posts the address, or null, to the main thread. One shared
 * instance keeps one listener, so a newer request replaces the listener that earlier pending
 * requests report to.
 */
package cn.zenrevik.mod.playcontrol;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;

public class MVAntistealing {
    public enum Quality {
        LOW,HIGH
    }
    public static interface MVAntistealingListener {
        public void onMVAntistealingFinished(final String mvurl);
    }

    private static MVAntistealing instance = new MVAntistealing();
    public static MVAntistealing getInstance() {
        return instance;
    }

    /**
     * Read on the main thread when a result is posted.
     */
    MVAntistealingListener listener;

    final void notifyResult(final String url) {
        MessageManager.getInstance().postOnMain(new MessageManager.Runner() {

            @Override
            public void call() {
                if (listener != null)
                    listener.onMVAntistealingFinished(url);
            }
        });
    }

    public void requestMvUrl(MVAntistealingListener listener, final Quality q, final long mvId) {
        // With no listener, no request is made.
        if (listener == null)
            return;
        this.listener = listener;

        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {

            @Override
            public void run() {
                // LOW asks for the "MP4L" format, HIGH for "MP4".
                String url = UrlManagerUtils.getMVUrl(mvId, q == Quality.LOW ? "MP4L" : "MP4");
                String jsonContent = HttpSession.getString(url);

                if (jsonContent == null) {
                    notifyResult(null);
                } else {
                    // The first non-empty "url=" line holds the MV address
                    String[] lines = jsonContent.split("\\n|\\r\\n");
                    for (String line : lines) {
                        if (line.startsWith("url=")) {
                            int index = line.indexOf("=");
                            if (index != -1) {
                                index++;
                                String mvUrl = line.substring(index).trim();
                                if (!TextUtils.isEmpty(mvUrl)) {
                                    notifyResult(mvUrl);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when no line gives a non-empty address.
                    notifyResult(null);
                }
            }
        });
    }
}
