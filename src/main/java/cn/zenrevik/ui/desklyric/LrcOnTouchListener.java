package cn.zenrevik.ui.desklyric;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Drags the desk lyric window up and down and saves where it is dropped. A touch that does not
 * move is a tap on the lyric view, which opens or closes the control panel.
 */
public class LrcOnTouchListener implements View.OnTouchListener {
	private final DeskLyricController controller;
	private final DeskLyricView lyricView;
	private float downY;
	private int startY;
	private boolean moved;

	public LrcOnTouchListener(DeskLyricController controller, DeskLyricView lyricView) {
		this.controller = controller;
		this.lyricView = lyricView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WindowManager.LayoutParams params = controller.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			startY = params.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getRawY() - downY);
			if (!moved && Math.abs(dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
				break;
			}
			if (!moved) {
				// The panel stays where it was opened, so it is closed when the lyrics move.
				controller.removeLrcControlView();
				moved = true;
			}
			params.y = startY + dy;
			// getDeskLrcView is null while the window is not shown.
			if (controller.getDeskLrcView() != null) {
				controller.getWindowManager().updateViewLayout(controller.getDeskLrcView(), params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				controller.saveLocationY();
			} else {
				controller.onClick(lyricView);
			}
			break;
		}
		return true;
	}
}
