/*
 * HttpSession delivers these through a main-looper Handler; contentLength and total are the
 * Content-Length or -1, and length always equals data.length.
 */
package cn.zenrevik.base.http;

/**
 * 异步请求的回调，都在主线程调用。开始（收到应答头）、每读到一段内容、完成（ok）、失败各一次；取消后不再回调。
 */
public interface IHttpNotify {
    void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result);

    void IHttpNotifyProgress(HttpSession session, int current, int total, byte[] data, int length);

    void IHttpNotifyFinish(HttpSession session, HttpResult result);

    void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
