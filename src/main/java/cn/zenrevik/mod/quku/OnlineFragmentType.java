/*
 * Kinds of online fragment screens that the quku module distinguishes.
 */
package cn.zenrevik.mod.quku;

public enum OnlineFragmentType {
    RECOMMEND,
    MUSIC_LIBRARY,
    PANCONTENT,
    LIBRARY_CONTENT,
    PANCONTENT_CONTENT
}
