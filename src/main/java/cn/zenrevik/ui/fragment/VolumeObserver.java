/*
 * Keeps the MV volume slider in step with volume changes reported through the play control
 * observer, but only while the volume panel is visible.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.uilib.VerticalSeekBar;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;

import cn.zenrevik.kwmusichd.R;

 class VolumeObserver extends PlayControlObserver {
    final MVFragment fragment;

    VolumeObserver(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void IPlayControlObserver_SetVolumn(int volume) {
        VerticalSeekBar volumeSlide = (VerticalSeekBar) this.fragment.rootView.findViewById(R.id.mv_volumnslide);
        View layoutVolume = this.fragment.rootView.findViewById(R.id.mv_volume_panel);
        if (volumeSlide != null && layoutVolume.getVisibility() == View.VISIBLE) {
            // Converts the volume to a 0..100 slider position, so volume 7 with a maximum of 15
            // gives 700 / 15 = 46, then shows the float view.
            volumeSlide.setProgressAndThumb((volume * 100) / ModMgr.getPlayControl().getMaxVolume());
            this.fragment.showFloatView(true);
        }
    }
}
