/*
 * Empty class with no fields or methods of its own.
 */
package cn.zenrevik.base.bean.online;

public class OnlineSquareItem {
}
