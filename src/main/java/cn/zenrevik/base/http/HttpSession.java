/*
 * Each instance runs one HTTP exchange with HttpURLConnection. request opens the connection,
 * through the proxy if one is set, posts data when given, reads the body in 4096-byte chunks into
 * an HttpResult and always disconnects at the end. get and the static getString call request on
 * the caller's thread. asyncPost first stores notify and a main-looper Handler, then runs request
 * on a NET thread from KwThreadPool, and notifyMain posts START, PROGRESS and then FINISH or
 * FAILED. cancel sets a volatile flag that both the read loop and the posted callbacks check.
 */
package cn.zenrevik.base.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.zenrevik.base.util.KwThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;

/**
 * HTTP请求（HttpURLConnection）。get为同步请求，asyncGet/asyncPost在网络线程里请求，经IHttpNotify在主线程回调。
 * 一个实例做一次请求；cancel后断开连接，不再回调。
 */
public class HttpSession {
    /**
     * These are the message kinds for notifyMain; every value other than START, PROGRESS or FINISH
     * is reported as a failure.
     */
    private static final int START = 0, PROGRESS = 1, FINISH = 2, FAILED = 3;

    /**
     * One value serves as both the connect and the read timeout, cast to int in request; the
     * default is 15 seconds.
     */
    private long timeout = 15000;
    private Proxy proxy;
    private boolean useCache = true;
    /**
     * Both fields are volatile because cancel is called from another thread than the one running
     * request.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private Handler handler;
    private IHttpNotify notify;

    /**
     * 连接和读取的超时，毫秒。
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * The flag is set before the disconnect, so the read loop stops at its next check and
     * callbacks still queued on the main thread are dropped, even if request has not yet published
     * its connection.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * This runs on the caller's thread and posts nothing, because notify stays null unless
     * asyncPost was called on this instance.
     */
    public HttpResult get(String url) {
        return request(url, null);
    }

    /**
     * 同步取内容并按charset转成字符串，失败时返回null。
     */
    public static String getString(String url, String charset) {
        // Each call uses a fresh session, so no callbacks fire; an unknown charset name returns
        // null, just like a failed request.
        HttpResult result = new HttpSession().get(url);
        try {
            return result.isOk() && result.data != null ? new String(result.data, charset) : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getString(String url) {
        return getString(url, "UTF-8");
    }

    public boolean asyncGet(String url, IHttpNotify notify) {
        return asyncPost(url, notify, null);
    }

    /**
     * @return url为空时不请求，返回false
     */
    public boolean asyncPost(final String url, IHttpNotify notify, final byte[] data) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // notify and handler are instance fields, so an instance serves one async request; binding
        // the handler to the main looper makes callbacks run on the main thread whichever thread
        // calls asyncPost.
        this.notify = notify;
        handler = new Handler(Looper.getMainLooper());
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = request(url, data);
                // START and PROGRESS were already posted from inside request, so the final message
                // enters the same handler queue after them.
                notifyMain(result.ok ? FINISH : FAILED, result, 0, 0, null);
            }
        });
        return true;
    }

    /**
     * 做一次请求，data不为null时POST。异步请求时报告开始和进度。
     */
    HttpResult request(String url, byte[] data) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            // The connection is published before the request is sent so that cancel can disconnect
            // it at any later point.
            connection = conn;
            conn.setConnectTimeout((int) timeout);
            conn.setReadTimeout((int) timeout);
            conn.setUseCaches(useCache);
            // Any non-null data, even an empty array, switches the request to POST with that body.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // getResponseCode sends the request and waits for the status line; a connection
            // failure throws and ends up in the catch below.
            result.code = conn.getResponseCode();
            // This is -1 when the server sends no Content-Length, and START and PROGRESS pass it
            // on unchanged as total.
            int total = conn.getContentLength();
            notifyMain(START, result, 0, total, null);
            // A non-2xx code such as 404 stops here with ok false, no body and errorDescription
            // "http code 404"; START has already been posted with that code.
            if (result.code / 100 != 2) {
                result.errorDescription = "http code " + result.code;
                return result;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream(total > 0 ? total : 4096);
            byte[] buffer = new byte[4096];
            int len;
            // A read returning 0 or -1 ends the loop; cancel is checked once per chunk, so a
            // cancel during a read is noticed when that read returns.
            while (!cancelled && (len = in.read(buffer)) > 0) {
                body.write(buffer, 0, len);
                // The chunk is copied because the next read reuses buffer while this post may
                // still be queued; current is the running total, for example 4096, 8192 and then
                // 10000 for a 10000-byte body.
                notifyMain(PROGRESS, result, body.size(), total, Arrays.copyOf(buffer, len));
            }
            in.close();
            // A cancelled read leaves data null and ok false, even if the whole body had already
            // arrived.
            if (cancelled) {
                result.errorDescription = "cancelled";
            } else {
                result.data = body.toByteArray();
                result.ok = true;
            }
        } catch (Exception e) {
            // Every exception, from a malformed url to a read that fails after cancel disconnects,
            // becomes errorDescription with ok still false.
            result.errorDescription = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private void notifyMain(final int type, final HttpResult result, final int current, final int total,
                            final byte[] chunk) {
        // Without a notify nothing is posted, so handler, which only asyncPost sets, is not
        // touched on synchronous requests.
        if (notify == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable executes, not when it is posted, so callbacks
                // already queued before cancel are dropped as well.
                if (cancelled) {
                    return;
                }
                switch (type) {
                    case START:
                        notify.IHttpNotifyStart(HttpSession.this, total, result);
                        break;
                    case PROGRESS:
                        notify.IHttpNotifyProgress(HttpSession.this, current, total, chunk, chunk.length);
                        break;
                    case FINISH:
                        notify.IHttpNotifyFinish(HttpSession.this, result);
                        break;
                    default:
                        notify.IHttpNotifyFailed(HttpSession.this, result);
                }
            }
        });
    }
}
