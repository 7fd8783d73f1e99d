/*
 * Mutable holder for a radio list's name, server id, count, url and selection flag, each set and
 * read through plain accessors. A new instance has name "" rather than null, count and serverId 0,
 * selected false and a null url.
 */
package cn.zenrevik.base.bean;

import java.util.ArrayList;

public class RadioList {
    private int count;
    private String name;
    private int serverId;
    private ArrayList songs;
    private boolean hasMore = false;
    private int index = 0;
    private boolean loading = false;
    private boolean selected = false;
    private ArrayList subLists = new ArrayList();
    private String url;

    public RadioList() {
        this.count = 0;
        this.name = "";
        this.serverId = 0;
        // The song list starts empty, not null.
        this.songs = new ArrayList();
        this.count = 0;
        this.name = "";
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setUrl(String _url) {
        this.url = _url;
    }

    public void setSelected(boolean _selected) {
        this.selected = _selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getCount() {
        return this.count;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public int getServerId() {
        return this.serverId;
    }

    /**
     * Accepts null, so getName can return null after this call even though it starts as "".
     */
    public void setName(String value) {
        this.name = value;
    }

    public void setServerId(int _serverId) {
        this.serverId = _serverId;
    }
}
