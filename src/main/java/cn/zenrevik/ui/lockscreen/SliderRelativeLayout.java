/*
 * Slide-to-unlock track that draws a translucent rounded bar and a bitmap whose left edge follows
 * mLastMoveX, the touch x position. A press near the slider icon starts a drag and hides the arrow
 * and hint views, while a press elsewhere resets them and returns false. A release in the unlock
 * zone sends LockScreenActivity.MSG_LOCK_SUCESS to the handler passed to setMainHandler. A release
 * outside the zone makes BackDragImgTask step the bitmap left on mHandler until it reaches the
 * icon, then resetViewState restores the idle look.
 */
package cn.zenrevik.ui.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.uilib.KwImageView;

import cn.zenrevik.kwmusichd.R;

public class SliderRelativeLayout extends RelativeLayout {
	
	KwImageView tv_slider_begin = null;
	private KwImageView tv_getup_arrow = null;
	private TextView tv_desc = null;
	
    private Context mContext = null;
    
    private Handler  mHandler = null;
    
	private Handler mainHandler = null;
	
	/**
	 * 水平方向的增益修饰符
	 */
	private static final float VE_HORIZONTAL = 0.9f;
	/**
	 * 回退的距离
	 */
	private static final int SPEEK = 18;
	/**
	 * 图片左右线段空隙
	 */
	private final int margin_right = 4;
	/**
	 * 回退的时间间隔
	 */
	private static final int BACK_DURATION = 20;

	int right = 0;

	public SliderRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
			};
		};
		initDragBitmap();
	}
	

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.mContext = context;
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
			};
		};
		initDragBitmap();
	}

	public SliderRelativeLayout(Context context) {
		super(context);
		this.mContext = context;
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
			};
		};
		initDragBitmap();
	}

	/**
	 * 处理按下的事件，扩大触摸区域后判断按下点是否落在滑块附近。
	 */
	private boolean handleActionDownEvenet(MotionEvent event) {
		Rect rect = new Rect();
		this.getHitRect(rect);
		Log.i("invalidateDragImg", "befor hitrect :" + rect + "|raw x:"
				+ event.getRawX() + "-raw y:" + event.getRawY());
		// The hit rect keeps the view's own top, is widened 50 px on each side of the slider icon
		// and is extended 1000 px downward before it is tested against the raw screen coordinates.
		rect.left = tv_slider_begin.getLeft() - 50;
		rect.right = tv_slider_begin.getRight() + 50;

		rect.bottom = rect.bottom + 1000;
		boolean inRange = rect.contains((int) event.getRawX(),
				(int) event.getRawY());
		Log.i("invalidateDragImg", "after hitrect :" + rect + "|raw x:"
				+ event.getRawX() + "-raw y:" + event.getRawY());
		if (inRange == true) {			
			tv_getup_arrow.setVisibility(View.INVISIBLE);
			tv_desc.setVisibility(View.INVISIBLE);
		} else {
			this.resetViewState();
		}
		
		this.invalidate();
		return inRange;
	}

	/**
	 * 回退任务：当已经回退到 id 图标的时候，就停止后退的动作，将图标还是显示在原始位置。
	 */
	Runnable BackDragImgTask = new Runnable() {
		@Override
		public void run() {
			if (dragBitmap != null) {
				// Each run moves the bitmap 18 px left and reposts itself every 20 ms until it is
				// within one bitmap width of the icon's right edge. Example: start 300, icon right
				// 100, bitmap width 60; after eight steps x is 156, 56 ≤ 60, so the view resets.
				mLastMoveX = mLastMoveX - SPEEK;
				invalidate();
				boolean finished = false;
				finished = (Math.abs(mLastMoveX - tv_slider_begin.getRight()) <= dragBitmap
						.getWidth()) ? true : false;

				if (!finished) {
					mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
				} else {
					resetViewState();
				}
			}
		}

	};

	public void resetViewState() {
		// -1 marks idle: ACTION_MOVE ignores moves while the value is not positive, and drawing
		// clamps it to the left end.
		mLastMoveX = -1;
		tv_getup_arrow.setVisibility(View.VISIBLE);
		tv_desc.setVisibility(View.VISIBLE);
		invalidate();
	}

	/**
	 * 处理抬起动作 (1).当超过解锁范围时就算是解锁 (2).当解锁失败的时候，就将动画进行回滚
	 */
	private void handleActionUpEvent(MotionEvent event) {
		if (dragBitmap != null) {
			/** 判断当前的横坐标是否大过 getWidth() - dragBitmap.getWidth()*2 **/
			int currentX = (int) event.getX();
			// The unlock zone is the last two bitmap widths of the view: with width 600 and a
			// bitmap of 60 the threshold is 480, so a release at 500 unlocks.
			boolean finish = currentX > (this.getWidth() - ((dragBitmap != null) ? (dragBitmap
					.getWidth() * 2) : 250));
			if (finish) {
				// 放锁
				LogMgr.d("LockScreenActivity", "handleActionUpEvent 解锁");
				// mainHandler stays null until setMainHandler is called, so it has to be set
				// before any release in the unlock zone.
				mainHandler.obtainMessage(LockScreenActivity.MSG_LOCK_SUCESS)
						.sendToTarget();
				mHandler.removeCallbacks(BackDragImgTask);
			} else {
				mLastMoveX = currentX;
				// A release left of the icon's right edge resets at once; otherwise the slide-back
				// starts from the release point.
				boolean needBack = currentX - tv_slider_begin.getRight() >= 0;
				if (needBack) {
					mHandler.postDelayed(BackDragImgTask, 0);
				} else {
					resetViewState();
				}

			}
		}
	}

	private int mLastMoveX = -1;
	Bitmap dragBitmap = null;

	/**
	 * 初始化图片资源
	 */
	private void initDragBitmap() {
		setBackgroundColor(mContext.getResources().getColor(
				android.R.color.transparent));
		if (dragBitmap == null) {
			try {
				dragBitmap = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.lock_bright);
			} catch (OutOfMemoryError e) {
				dragBitmap = null;
			}
		}
	}

	/**
	 * 计算移动到某点的图片的位置并绘制滑轨与图片
	 */
	private void invalidateDragImg(Canvas canvas) {
		if (dragBitmap != null) {
			int paddingLeft = getPaddingLeft();
			int paddingBottom = getPaddingBottom();
			int paddingTop = getPaddingTop();

			int paddingRight = getWidth();
			int hh = getHeight();
			int x = mLastMoveX;
			int y = paddingTop + margin_right;
			// Keeps the bitmap from starting left of the padding. Past two widths from the right
			// it is pinned one width plus the margin from the right edge: with width 600 and
			// bitmap 60, any x above 480 draws at 536.
			if (x < paddingLeft) {
				x = paddingLeft + margin_right;
			}

			if (x > paddingRight - dragBitmap.getWidth() * 2) {
				x = paddingRight - dragBitmap.getWidth() - margin_right;
			}

			// Track height is the content height plus 8. Each end is a half circle of that
			// diameter, clipped to its half rect, and a middle rectangle joins them, all in black
			// at alpha 0x40.
			int cRadius = (hh - paddingBottom - paddingTop) + 8;
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);

			p.setColor(mContext.getResources().getColor(android.R.color.black));
			p.setAntiAlias(true);
			p.setAlpha(0x40);

			canvas.save();
			RectF leftRect = new RectF(paddingLeft, paddingTop, cRadius / 2
					+ paddingLeft, paddingTop + cRadius);
			canvas.clipRect(leftRect);
			canvas
					.drawCircle(cRadius / 2 + paddingLeft, cRadius / 2
							+ paddingTop, cRadius / 2, p);
			canvas.restore();

			canvas.save();
			RectF rightRect = new RectF(paddingRight - cRadius / 2, paddingTop,
					paddingRight, paddingTop + cRadius);
			canvas.clipRect(rightRect);
			canvas.drawCircle(paddingRight - cRadius / 2, cRadius / 2
					+ paddingTop, cRadius / 2, p);
			canvas.restore();

			RectF botRect = new RectF(cRadius / 2 + paddingLeft, paddingTop,
					paddingRight - cRadius / 2, paddingTop + cRadius);

			canvas.drawRect(botRect, p);
			canvas.drawBitmap(dragBitmap, (x < 0 ? (paddingLeft + margin_right)
					: x), y, null);
		}

	}

	/**
	 * 绘制滑轨与滑块
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		invalidateDragImg(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean inRange = true;
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press cancels any pending slide-back so the animation doesn't fight the
			// finger.
			mHandler.removeCallbacks(BackDragImgTask);
			mLastMoveX = x;
			// Returning false for a press outside the range means the rest of that gesture isn't
			// delivered to this view.
			inRange = handleActionDownEvenet(event);
			break;
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger only while mLastMoveX is positive, so a press that reset it to -1
			// can't drag the bitmap.
			if (mLastMoveX > 0) {
				mLastMoveX = x;
			}
			this.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetViewState();
			break;
		default:
			return super.onTouchEvent(event);
		}
		return inRange;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_slider_begin = (KwImageView) findViewById(R.id.slider_icon);
		tv_getup_arrow = (KwImageView) findViewById(R.id.getup_arrow);
		tv_desc = (TextView) findViewById(R.id.slider_unlock_desc);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

}
