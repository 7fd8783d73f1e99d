/*
 * Adds nothing to ColumnBean; only its distinct class sets it apart.
 */
package cn.zenrevik.ui.adapter.multitype.bean;

public class MVColumnBean extends ColumnBean {
}
