/*
 * When the player reports prepared, reads the duration from the fragment's player rather than the
 * mp argument and stores it in the fragment's oldDuration.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.service.kwplayer.core.BaseVideoPlayer;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;

 class PlayerPreparedListener implements BaseVideoPlayer.OnPreparedListener {
    final MVFragment fragment;

    PlayerPreparedListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onPrepared(BaseVideoPlayer mp) {
        LogMgr.debug("MVFragment", "onPrepared");
        SystemVideoPlayer player = this.fragment.getPlayer();
        this.fragment.oldDuration = player.getDuration();
    }
}
