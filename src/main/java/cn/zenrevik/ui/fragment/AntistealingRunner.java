/*
 * Delayed task queued by AntistealingListener that registers the fragment's surface-holder
 * callback on its video view after the URL callback has run.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.messagemgr.MessageManager;

 class AntistealingRunner extends MessageManager.Runner {
    final AntistealingListener listener;
     AntistealingRunner(AntistealingListener mvAntistealingListener) {
        this.listener = mvAntistealingListener;
    }

    @Override
    public void call() {
        this.listener.fragment.mVideoView.getHolder().addCallback(this.listener.fragment.mSHCallback);
    }
 }
