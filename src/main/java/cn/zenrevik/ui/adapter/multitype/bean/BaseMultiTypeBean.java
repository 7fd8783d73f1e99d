/*
 * Empty abstract base that lets every row bean share one type in MultiTypeAdapter's list.
 */
package cn.zenrevik.ui.adapter.multitype.bean;

public abstract class BaseMultiTypeBean {
}
