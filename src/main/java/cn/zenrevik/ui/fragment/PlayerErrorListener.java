/*
 * On any player error it sets the fragment's log endType to 2 and returns false. ClickListener's
 * return handling keeps that value instead of overwriting it.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.service.kwplayer.core.BaseVideoPlayer;

 class PlayerErrorListener implements BaseVideoPlayer.OnErrorListener {
    final MVFragment fragment;

    PlayerErrorListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public boolean onError(BaseVideoPlayer mp, int what, int extra) {
        this.fragment.loginfo.endType = 2;
        LogMgr.debug("MVFragment", "onError");
        return false;
    }
}
