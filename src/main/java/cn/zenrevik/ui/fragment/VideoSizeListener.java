/*
 * Passes each video size change reported by the player straight to the fragment's
 * doVideoSizeChanged with the new width and height.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.service.kwplayer.core.BaseVideoPlayer;

 class VideoSizeListener implements BaseVideoPlayer.OnVideoSizeChangedListener {
    final MVFragment fragment;

    VideoSizeListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onVideoSizeChanged(BaseVideoPlayer mp, int width, int height) {
        this.fragment.doVideoSizeChanged(width, height);
    }
}
