/*
 * Dialog page shown while a scan runs: it inflates the scanning layout, sets its title and plays a
 * frame animation on the progress image. The animation starts 200 ms later through MessageManager
 * and is stopped and dropped in onDestrory.
 */
package cn.zenrevik.ui.mine.scan;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class ScanProgressItem extends FragmentItem {
	private ImageView mProgressImage = null;
	AnimationDrawable mProgressAd;

	public ScanProgressItem(BaseMutillevelDialogFragment parent) {
		
		super(parent, R.layout.music_scaning);
		setTitle("正在扫描");
		mProgressImage = (ImageView) getView().findViewById(R.id.progress_image);
		
		// An OutOfMemoryError while loading the frames is only logged, so the page appears without
		// animation.
		try {
			mProgressImage.setImageResource(R.drawable.voice_search_loading);
			mProgressAd = (AnimationDrawable) mProgressImage.getDrawable();
			mProgressImage.setImageDrawable(mProgressAd);
			if (!mProgressAd.isRunning()) {
				MessageManager.getInstance().runDelayed(200, new MessageManager.Runner() {
					
					@Override
					public void call() {
						// The null check covers destruction within the 200 ms delay, since
						// onDestrory clears mProgressAd.
						if (mProgressAd != null) {
							mProgressAd.start();
						}
					}
				});
			}
		} catch (OutOfMemoryError e) {
			LogMgr.e("ajh.ScanProgressItem", ""+e);
		}
	}

	public void onDestrory() {
		super.onDestrory();
		if (mProgressAd != null && mProgressAd.isRunning()) {
			mProgressAd.stop();
		}
		mProgressAd = null;
	}
}
