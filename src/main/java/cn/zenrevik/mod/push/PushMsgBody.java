/*
 * Serializable holder for one push message: content, title and notify title, begin and end dates,
 * an id, a type, a code, a status and two URLs, set and read through plain accessors.
 */
package cn.zenrevik.mod.push;

import java.io.Serializable;
import java.util.Date;

public class PushMsgBody implements Serializable
{
    public long getMsgId() {
        return this.msgId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return this.content;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getStatus() {
        return this.status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getBeginTime() {
        return this.beginTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public int getMsgType() {
        return this.msgType;
    }

    /**
     * Parses code only for msgType -1: code "42" gives 42, while "abc" or a null code throw
     * NumberFormatException inside and give 0; any other msgType gives 0 without reading code.
     */
    public int getCodeInt() {
        if (this.msgType == -1) {
            try {
                return Integer.parseInt(this.code);
            } catch (NumberFormatException ex) {
            }
        }
        return 0;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    private String content;
    private String title;
    private String notifyTitle;
    private Date beginTime;
    private Date endTime;
    private long msgId;
    private int msgType;
    private String code;
    private int status;
    private String linkUrl;
    private String imageUrl;
}
