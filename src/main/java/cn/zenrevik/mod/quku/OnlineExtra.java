/*
 * Holds the data for one online entry: an id, a description and an OnlineType fixed at creation,
 * plus a title, subtitle, artist, image URL, link and parser config that are set afterwards
 * through setters.
 */
package cn.zenrevik.mod.quku;

public class OnlineExtra {
    private String artist;
    private String description;
    private long id;
    private String imageUrl;
    /**
     * Stays null until setParserConfig is called, so callers must check it before use.
     */
    private OnlineParser.Config parserConfig = null;
    private String subtitle;
    private String title;
    private OnlineType type;
    private String link;

    /**
     * Private, so instances come only from create; id, description and type have no setters and
     * keep their creation values.
     */
    private OnlineExtra(long id, String description, OnlineType type) {
        this.id = id;
        this.description = description;
        this.type = type;
    }

    /**
     * Sets only the three required fields; the rest stay null until their setters are called.
     */
    public static OnlineExtra create(long id, String description, OnlineType type) {
        return new OnlineExtra(id, description, type);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getArtist() {
        return this.artist;
    }

    public long getId() {
        return this.id;
    }

    public OnlineType getType() {
        return this.type;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public OnlineParser.Config getParserConfig() {
        return this.parserConfig;
    }

    public void setParserConfig(OnlineParser.Config parserConfig) {
        this.parserConfig = parserConfig;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
