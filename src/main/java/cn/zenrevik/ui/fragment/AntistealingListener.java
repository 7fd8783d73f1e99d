/*
 * Receives the resolved play URL for the current MV. If the fragment is still resumed, it either
 * stores the URL and starts playback or shows a failure tip. In both cases it queues
 * AntistealingRunner one second later to attach the fragment's surface callback to the video view.
 */
package cn.zenrevik.ui.fragment;

import android.net.Uri;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.playcontrol.MVAntistealing;

class AntistealingListener implements MVAntistealing.MVAntistealingListener {
    final MVFragment fragment;

    AntistealingListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onMVAntistealingFinished(String url) {
        // Callbacks that arrive after the fragment has left the resumed state are dropped, and the
        // delayed surface-callback registration is skipped with them.
        if (this.fragment.isResumed()) {
            if (url != null) {
                this.fragment.strUrl = Uri.parse(url);
                LogMgr.error("ajh.mv","strUrl: " + this.fragment.strUrl.getScheme());
                LogMgr.debug("MVFragment", "startplay：" + url + " pos:" + this.fragment.oldPlayPos);
                this.fragment.startPlay();
                this.fragment.getPlayer().openVideo(false);
            } else {
                LogMgr.error("MVFragment", "get mv antistealingurl error!");
                this.fragment.showTip("无法播放MV");
            }
            MessageManager.getInstance().runDelayed(1000, new AntistealingRunner(this));
        }
    }
}
