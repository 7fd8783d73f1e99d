/*
 * Declares an empty interface with no methods or constants.
 */
package cn.zenrevik.base.bean;

public interface MusicList$MusicSearcher {
}
