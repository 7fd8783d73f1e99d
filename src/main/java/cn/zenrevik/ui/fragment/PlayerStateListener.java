/*
 * Reacts to each player state change by posting a view refresh to the main thread, then updating
 * fragment flags and log timestamps according to the state. When playback completes, it advances
 * to the next playlist item or starts the single MV again.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.service.kwplayer.core.BaseVideoPlayer;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;

class PlayerStateListener implements BaseVideoPlayer.OnStateChangedListener {
    final MVFragment fragment;

    PlayerStateListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onStateChanged(BaseVideoPlayer mp) {
        // Posted first, so the refresh happens for every state, including the completion path that
        // returns early.
        MessageManager.getInstance().postOnMain(new RefreshRunner(this));
        SystemVideoPlayer player = this.fragment.getPlayer();
        LogMgr.debug("MVFragment", "onStateChanged " + player.getPlayState());
        if (player.getPlayState() == 2 || player.getPlayState() == 4 || player.getPlayState() == 3) {
            // In state 2 playback starts and jumps to oldPlayPos, the position ClickListener saves
            // before a quality change.
            if (player.getPlayState() == 2) {
                LogMgr.debug("seekto", "oldPlayPos:" + this.fragment.oldPlayPos);
                player.start();
                player.seekTo(this.fragment.oldPlayPos);
            }
            if (player.getPlayState() == 4) {
                this.fragment.loginfo.startPlayTime = System.currentTimeMillis();
            }
            // States 2, 3 and 4 end any quality change and hide both loading indicators.
            this.fragment.bChangingQuality = false;
            this.fragment.timeCount = -1;
            this.fragment.showLoading(false);
            this.fragment.showChangeQualityLoading(false);
        } else if (player.getPlayState() == 1) {
            this.fragment.loginfo.startBufferingTime = System.currentTimeMillis();
            this.fragment.loginfo.bufferCompleteTime = 0;
            this.fragment.loginfo.startPlayTime = 0;
        }

        if (player.isComplete()) {
            this.fragment.loginfo.endType = 0;
            // With more than one item it wraps to the next one, as the next button does; otherwise
            // start is called on the same MV.
            if (this.fragment.musicList.size() > 1) {
                int nextIndex = (this.fragment.musicList.indexOf(this.fragment.mvMusic) + 1) % this.fragment.musicList.size();
                this.fragment.mvMusic = this.fragment.musicList.get(nextIndex);
                this.fragment.resetMV();
                return;
            }
            player.start();
        }
    }
}
