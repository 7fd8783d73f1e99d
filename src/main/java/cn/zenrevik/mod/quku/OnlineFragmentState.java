/*
 * States that an online fragment reports, from loading through success, failure and network
 * conditions.
 */
package cn.zenrevik.mod.quku;

public enum OnlineFragmentState {
    SUCCESS,
    FAILURE,
    LOADING,
    NET_UNAVAILABLE,
    ONLY_WIFI,
    ERROR
}
