/*
 * Wraps one BaseOnlineSection as a title row for the multi-type list, with a plain getter and
 * setter and no checks.
 */
package cn.zenrevik.ui.adapter.multitype.bean;

import cn.zenrevik.base.bean.online.BaseOnlineSection;

public class TitleBean extends BaseMultiTypeBean {
    private BaseOnlineSection baseOnlineSection;

    public BaseOnlineSection getBaseOnlineSection() {
        return this.baseOnlineSection;
    }

    public void setBaseOnlineSection(BaseOnlineSection baseOnlineSection) {
        this.baseOnlineSection = baseOnlineSection;
    }
}
