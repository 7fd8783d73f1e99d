/*
 * Writes the player's buffering percentage into the fragment's log info on every update, and
 * stamps the wall-clock time when buffering reports 100.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.service.kwplayer.core.BaseVideoPlayer;

class BufferingListener implements BaseVideoPlayer.OnBufferingUpdateListener {
    final MVFragment fragment;

    BufferingListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onBufferingUpdate(BaseVideoPlayer mp, int percent) {
        LogMgr.error("MVFragment", " buffer:" + percent + "state: " + mp.getPlayState());
        this.fragment.loginfo.bufPercent = percent;
        // Only exactly 100 counts as complete, and the stamp is rewritten each time 100 is
        // reported again.
        if (percent == 100) {
            this.fragment.loginfo.bufferCompleteTime = System.currentTimeMillis();
        }
    }
}
