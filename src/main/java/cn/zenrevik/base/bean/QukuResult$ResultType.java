/*
 * Four result kinds; a new QukuResult starts as none.
 */
package cn.zenrevik.base.bean;

public enum QukuResult$ResultType {
    bytes,
    file,
    none,
    not_modified;
}
