package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * Made by the list module: its observer moves each played song to the top of the recently
 * played list, which keeps at most MAX_RECENT_COUNT songs.
 */
public class RecentPlayListMgr {
    static final int MAX_RECENT_COUNT = 100;

    /** Set by the observer once the lists have loaded. */
    boolean mIsPlLoadComplete;
    private final RecentPlayListMgrObserver observer = new RecentPlayListMgrObserver(this);

    RecentPlayListMgr() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_PLAYCONTROL, observer);
    }

    void destroy() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_PLAYCONTROL, observer);
    }
}
