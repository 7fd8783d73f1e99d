/*
 * Callback receiving a fragment state together with raw list data bytes.
 */
package cn.zenrevik.mod.quku;

public interface OnlineViewListener {
	void onViewRefresh(OnlineFragmentState state, byte[] listData);
}
