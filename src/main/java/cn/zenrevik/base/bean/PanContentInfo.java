/*
 * A BaseQukuItemList built with the string "pancontent" that carries one content string, which
 * getContent returns and setContent sets.
 */
package cn.zenrevik.base.bean;

import cn.zenrevik.base.bean.quku.BaseQukuItemList;

public class PanContentInfo extends BaseQukuItemList {
    private String content;

    public PanContentInfo() {
        super("pancontent");
    }

    @Override
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
