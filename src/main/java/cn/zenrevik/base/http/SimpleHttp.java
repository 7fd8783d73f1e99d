/*
 * Each call builds a new HttpSession without a notifier, runs it on the caller's thread, and turns
 * every failed or non-2xx result into null.
 */
package cn.zenrevik.base.http;

/**
 * 一次性的阻塞请求，返回应答内容，失败时返回null。
 */
public class SimpleHttp {

    public static byte[] get(String url) {
        return body(new HttpSession().get(url));
    }

    public static byte[] post(String url, byte[] data) {
        return body(new HttpSession().request(url, data));
    }

    private static byte[] body(HttpResult result) {
        return result.isOk() ? result.data : null;
    }
}
