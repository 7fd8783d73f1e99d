/*
 * Maps drags on the video area through the base listener's callbacks. onActionDown snapshots
 * position, brightness and volume. onPostionChanged applies drag offsets relative to that snapshot
 * at most once per 100 ms and shows the value in a special toast. onActionUP either toggles the
 * float controls when nothing was adjusted or commits a pending seek. Drag types 1 and 2 choose
 * brightness or volume by screen half, while types 3 and 4 move the playback target.
 */
package cn.zenrevik.ui.fragment;

import android.util.DisplayMetrics;
import android.view.View;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.BrightnessUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;

import cn.zenrevik.kwmusichd.R;

// 手势调节亮度、音量和播放进度
class MVTouchListener extends MVFragment.MediaPlayerTouchListener
{
	MVTouchListener(MVFragment mvFragment, DisplayMetrics displayMetrics)
	{
		super(mvFragment);
		this.fragment = mvFragment;
		this.displayMetrics = displayMetrics;
	}

	final DisplayMetrics displayMetrics;
	private boolean isOp = false; //是否操作亮度，音量等
	private static final int interval = 100; // 毫秒 调节互动时间间隔
	/**
	 * Time of the last applied move; starting at 0 lets the first move pass the interval check.
	 */
	private long lastTime = 0;
	/**
	 * Seek targets are computed from this touch-down position, not from the previous step, so each
	 * target is an absolute offset from where the drag began.
	 */
	private int currentPostion = -1;
	int currentVolume = 0;
	int currentBrightness = 0;
	/**
	 * Pending seek target: onActionUP seeks to it, and each new target is compared with it to
	 * choose the toast type.
	 */
	int lastProgress = 0;
	/**
	 * Set only by a seek step; a later brightness or volume step clears it, so onActionUP then
	 * does not seek.
	 */
	boolean isProgressChanged = false;
	final MVFragment fragment;

	@Override
	public void onActionDown(MVFragment.MediaPlayerTouchListener.Point downPoint, View v)
	{
		// Touches are ignored when there is no player or the video layout is not visible; the
		// snapshot fields then keep their old values.
		if (fragment.mediaPlayer == null || fragment.mVideoRelativeLayout == null || fragment.mVideoRelativeLayout.getVisibility() != View.VISIBLE)
			return;

		isOp = false;
		this.currentPostion = lastProgress = fragment.mediaPlayer.getCurrentPosition();
		currentBrightness = BrightnessUtils.getBrightness(fragment.getActivity());
		LogMgr.debug("ajh.mvfragment", "bright:" + currentBrightness + " currentVolume: " + currentVolume);
		currentVolume = ModMgr.getPlayControl().getVolume();
		fragment.floatcount = 0;
		isProgressChanged = false;
	}

	@Override
	public void onActionUP(MVFragment.MediaPlayerTouchListener.Point upPoint, View view)
	{
        if(fragment.mVideoRelativeLayout.getVisibility() == View.VISIBLE) {
			// A plain tap with no adjustment toggles the float controls, using the title layout's
			// visibility as the current state.
			if(!isOp) {
				View playControlLayout = fragment.rootView.findViewById(R.id.mv_title_layout);
				if (playControlLayout.getVisibility() == View.VISIBLE) {
					fragment.showFloatView(false);
				} else {
					fragment.showFloatView(true);
				}
			}

			// Seeking is deferred until the finger lifts; during the drag only the target and the
			// toasts change.
			if(isProgressChanged) {
				fragment.mediaPlayer.seekTo(lastProgress);
				if(fragment.mediaPlayer !=  null)
					fragment.mediaPlayer.resume();
			}
			currentPostion=0;
		}
	}

	@Override
	public void onPostionChanged(MVFragment.MediaPlayerTouchListener.Point pt, float diffX, float diffY, int type, View v)
	{
		long distime = System.currentTimeMillis();
		// These run on every move, including moves that the 100 ms throttle below drops.
		fragment.floatcount = 0;
		fragment.showFloatView(false);
		// One seek unit is widthPixels / 800 pixels, at least 1; on a 1920-wide screen that is 2,
		// so diffX 100 adds 60 * 100 / 2 = 3000 to the start position.
		int diff_x_unit_size = Math.max(1, displayMetrics.widthPixels / 800);
		// The divisor is negative, so a negative diffY raises the value: on a 1200-tall screen it
		// is -30, and diffY -300 adds (int) -300 / -30 = 10.
		int diff_y_unit_size = displayMetrics.heightPixels / -40;
		//间隔100ms以上才执行
		if ((distime - lastTime) < interval)
			return;

		switch (type)
		{
		case 1:
		case 2:
		{
			isOp = true;
			isProgressChanged = false;
			int widthCenter = displayMetrics.widthPixels / 2;
			// 左半屏调节亮度，右半屏调节音量
			if (pt.x < widthCenter)
			{
				int result = currentBrightness + (int) diffY / (diff_y_unit_size);
				if (result < 0)
					result = 0;
				else if (result > 100)
					result = 100;

				LogMgr.debug("ajh", "brightness: " + result);
				ToastUtil.showSpecialToast("当前亮度：" + result, 6);
				// Automatic brightness, if it is on, is stopped before the manual value is
				// written.
				if (BrightnessUtils.isAutoBrightness(fragment.getActivity()))
					BrightnessUtils.stopAutoBrightness(fragment.getActivity());

				BrightnessUtils.setBrightness(fragment.getActivity(), result);
			}
			else
			{
				int maxVolume = ModMgr.getPlayControl().getMaxVolume();
				// With a zero maximum the move is dropped before lastTime is updated, so the next
				// move is not throttled.
				if (maxVolume == 0)
					return;
				int result = currentVolume + (int) diffY / diff_y_unit_size;
				if (result < 0)
					result = 0;
				else if (result > maxVolume)
					result = maxVolume;

				ToastUtil.showSpecialToast(result + "/" + maxVolume, 5);
				ModMgr.getPlayControl().setVolume(result);
			}

			break;
		}
		case 3:
		case 4:
		{
			isOp = true;
			// Seek drags over the buffering panel count as an operation, so lifting the finger
			// does not toggle the float view, but they set no target.
			if (v.getId() == R.id.playBufferingAnimPanel) {
				break;
			}

			if (fragment.mediaPlayer == null)
			{
				fragment.mediaPlayer = fragment.getPlayer();
			}
			// Targets are computed only in player states 3, 4 and 5; in other states the drag is
			// still marked as an operation.
			if (fragment.mediaPlayer.getPlayState() != 3
					&& fragment.mediaPlayer.getPlayState() != 4
					&& fragment.mediaPlayer.getPlayState() != 5)
				break;

			// Clamped to 0..duration. For example, start 10000, diffX -50 and unit 1 give 10000 -
			// 3000 = 7000.
			int progress = (int) (60.0f * diffX/diff_x_unit_size  + currentPostion);
			if (progress < 0)
				progress = 0;
			else if (progress > fragment.mediaPlayer.getDuration())
				progress = fragment.mediaPlayer.getDuration();

			if(fragment.getPlayer() != null && fragment.getPlayer().isPaused())
			{
				fragment.getPlayer().resume();
			}
			fragment.refreshView();
			LogMgr.error("hello", "diffX： " + diffX);
			// Toast type 4 when this step moves back past the previous target, 3 otherwise.
			if (lastProgress > progress)
			{
				ToastUtil.showSpecialToast(
						StringUtils.getTimeFormatString(progress, StringUtils.TimeFormat.Minute)+ "/"+StringUtils
								.getTimeFormatString(fragment.mediaPlayer
										.getDuration(), StringUtils.TimeFormat.Minute),4
				);
			}
			else
			{
				ToastUtil.showSpecialToast(
						StringUtils.getTimeFormatString(progress, StringUtils.TimeFormat.Minute) + "/"+StringUtils
								.getTimeFormatString(fragment.mediaPlayer
										.getDuration(), StringUtils.TimeFormat.Minute),3
				);
			}
			lastProgress = progress;
			isProgressChanged = true;

			break;
		}

		default:
			break;
		}
		
		// Every move that passes the throttle and reaches the end of the switch restarts the 100
		// ms window, including unknown types and early breaks.
		lastTime = distime;
	}

}
