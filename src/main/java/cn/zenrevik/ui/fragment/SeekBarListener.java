/*
 * Handles the volume slider and the playback progress bar, told apart by view id. User drags on
 * any bar reset floatcount. The progress bar seeks only when the drag ends and sets
 * bdragingseekbar while it is held.
 */
package cn.zenrevik.ui.fragment;

import android.widget.SeekBar;

import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.service.kwplayer.core.SystemVideoPlayer;

import cn.zenrevik.kwmusichd.R;

 class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MVFragment fragment;

    SeekBarListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.fragment.floatcount = 0;
        }
        if (seekBar.getId() == R.id.mv_volumnslide && fromUser) {
            // Slider 0..100 is scaled to the maximum volume: 50 with a maximum of 15 gives 750 /
            // 100 = 7.
            ModMgr.getPlayControl().setVolume(progress * ModMgr.getPlayControl().getMaxVolume() / 100);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.mv_progress) {
            this.fragment.bdragingseekbar = true;
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.mv_progress) {
            SystemVideoPlayer player = this.fragment.getPlayer();
            // Progress is on a 0..1000 scale: 250 on a 200000 duration seeks to 50000, and the
            // long cast keeps the product from overflowing int.
            player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / 1000));
            this.fragment.bdragingseekbar = false;
            this.fragment.loginfo.isSeek = true;
        }
    }
}
