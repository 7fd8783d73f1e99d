/*
 * HttpSession.request fills this plain holder, and callers read its public fields directly or
 * through isOk and dataToString.
 */
package cn.zenrevik.base.http;

import java.nio.charset.StandardCharsets;

/**
 * 一次HTTP请求的结果：ok为收到2xx应答并读完内容，code为应答码，data为内容，errorDescription为出错原因。
 */
public class HttpResult {
    /**
     * A non-2xx code leaves ok false and data null.
     */
    public boolean ok;
    public int code;
    public byte[] data;
    public String errorDescription;

    public boolean isOk() {
        return ok;
    }

    /**
     * 内容按UTF-8转成字符串，没有内容时为null。
     */
    public String dataToString() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
