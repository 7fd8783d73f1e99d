package cn.zenrevik.base.bean;

/**
 * Share payload handed over by a web page: one text per target plus the link and picture.
 */
public class ShareMsgInfo {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String defaultContent;
    private String description;
    private String summary;

    public ShareMsgInfo(String title, String content, String url, String imageUrl,
            String defaultContent, String description, String summary) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.defaultContent = defaultContent;
        this.description = description;
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    /** The link to share; the same as getUrl. */
    public String getShareUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDefaultContent() {
        return defaultContent;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }
}
