/*
 * Task that PlayerStateListener posts to the main thread on each state change, refreshing the
 * fragment's views through the listener's fragment reference.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.messagemgr.MessageManager;

 class RefreshRunner extends MessageManager.Runner {
    final PlayerStateListener listener;
     RefreshRunner(PlayerStateListener stateListener) {
        this.listener = stateListener;
    }

    @Override
    public void call() {
        this.listener.fragment.refreshView();
    }
 }
