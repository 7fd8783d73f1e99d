/*
 * Dispatches clicks on the MV screen's controls by view id: playlist toggles, play/pause, quality
 * switching, the quality panel, closing, previous/next, the guide, and download or delete. Most
 * branches change fragment fields such as mvMusic, oldPlayPos or loginfo before calling a fragment
 * method like resetMV or changeQuality. Delete goes through a confirm dialog wired to
 * DeleteDialogListener, which keeps this listener as its route back to the fragment.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.mod.playcontrol.MVAntistealing;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import cn.zenrevik.kwmusichd.R;

 class ClickListener implements View.OnClickListener {
    final MVFragment fragment;

    ClickListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onClick(View v) {
        boolean showQuality = false;
        // Zeroed on every click, whatever the view; TouchListener, SeekBarListener and
        // MVTouchListener do the same on their own input.
        this.fragment.floatcount = 0;
        int nextIndex;
        switch (v.getId()) {
            case R.id.mv_playlist:
                // Opening the playlist needs at least one item; a null or empty list only shows a
                // toast.
                if (this.fragment.musicList != null && this.fragment.musicList.size() > 0) {
                    this.fragment.showPlayList(true, true);
                    return;
                } else {
                    ToastUtil.show("没有联播列表");
                    return;
                }
            case R.id.playlistLayout:
                this.fragment.showPlayList(false, true);
                return;
            case R.id.mv_btnplay:
                SystemVideoPlayer playr = this.fragment.getPlayer();
                // State 4 is the one logged as playing, so the button pauses in that state and
                // resumes in any other.
                if (playr.getPlayState() == 4) {
                    LogMgr.info("MVFragment", "STATE_PLAYING");
                    playr.pause();
                    return;
                }
                // After the surface is destroyed the holder is set as the display again before
                // resuming.
                if (this.fragment.mIsSurfviewDestoryed) {
                    playr.setDisplay(this.fragment.mVideoView.getHolder());
                }
                LogMgr.info("MVFragment", "STATE_NOT_PLAYING");
                playr.resume();
                return;
            case R.id.mv_btnquality_high:
                // Picking the quality that is already in use does nothing.
                if (this.fragment.mvQuality != MVAntistealing.Quality.HIGH) {
                    // During a pending change the position saved by the first switch is kept;
                    // PlayerStateListener later seeks to oldPlayPos and clears bChangingQuality.
                    if (!this.fragment.bChangingQuality) {
                        SystemVideoPlayer player = this.fragment.getPlayer();
                        this.fragment.oldPlayPos = player.getCurrentPosition();
                    }
                    this.fragment.changeQuality(MVAntistealing.Quality.HIGH);
                    this.fragment.showQualityPanel(false);
                    return;
                }
                return;
            case R.id.mv_btnquality_low:
                if (this.fragment.mvQuality != MVAntistealing.Quality.LOW) {
                    if (!this.fragment.bChangingQuality) {
                        SystemVideoPlayer player = this.fragment.getPlayer();
                        this.fragment.oldPlayPos = player.getCurrentPosition();
                    }
                    this.fragment.changeQuality(MVAntistealing.Quality.LOW);
                    this.fragment.showQualityPanel(false);
                    return;
                }
                return;
            case R.id.mv_quality:
                View layoutQuality = this.fragment.rootView.findViewById(R.id.mv_quality_panel);
                // 0 is View.VISIBLE, so the panel is shown when it is invisible or gone and hidden
                // when it is visible.
                if (layoutQuality.getVisibility() != 0) {
                    showQuality = true;
                }
                this.fragment.showQualityPanel(showQuality);
                return;
            case R.id.mv_btnreturn:
                // endType becomes 1 only when loginfo exists and is not already 2, the value
                // PlayerErrorListener writes, so a recorded error end is kept.
                if (!(this.fragment.loginfo == null || this.fragment.loginfo.endType == 2)) {
                    this.fragment.loginfo.endType = 1;
                }
                this.fragment.closeFragment();
                return;
            case R.id.playBufferingAnimBack:
                this.fragment.closeFragment();
                return;
            case R.id.mv_btnpre:
                // Previous and next need at least two items, because with one there is nothing to
                // switch to.
                if (this.fragment.musicList != null && this.fragment.musicList.size() > 1) {
                    // Adding size first keeps the index non-negative: with 5 items at index 0, (5
                    // + 0) - 1 = 4 and 4 % 5 = 4, wrapping to the last item.
                    nextIndex = (this.fragment.musicList.size() + this.fragment.musicList.indexOf(this.fragment.mvMusic)) - 1;
                    this.fragment.mvMusic = this.fragment.musicList.get(nextIndex % this.fragment.musicList.size());
                    this.fragment.resetMV();
                    return;
                }
                return;
            case R.id.mv_btnnext:
                if (this.fragment.musicList != null && this.fragment.musicList.size() > 1) {
                    // Wraps forward: with 5 items at index 4, (4 + 1) % 5 = 0. If mvMusic is not
                    // in the list, indexOf gives -1 and the first item is chosen.
                    nextIndex = (this.fragment.musicList.indexOf(this.fragment.mvMusic) + 1) % this.fragment.musicList.size();
                    this.fragment.mvMusic = this.fragment.musicList.get(nextIndex);
                    this.fragment.resetMV();
                    return;
                }
                return;
            case R.id.guideLayout:
                this.fragment.showGuide();
                return;
            case R.id.mv_download:
                if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.show("没有网络无法下载MV");
                    return;
                } else if ("下载".equals(this.fragment.mDownload.getText().toString())) {
                    DialogFragmentUtils.showMVQualityDialog(this.fragment.mvMusic);
                    return;
                } else {
                    DialogFragmentUtils.showSimpleDialog(
                            "Mv删除",
                            "是否确定删除MV《" + this.fragment.mvMusic.name + "》？",
                            "删除",
                            "取消",
                            new DeleteDialogListener(this),
                            null
                    );
                    return;
                }
            default:
                return;
        }
    }
}
