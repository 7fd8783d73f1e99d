/*
 * A TextView that paints its own text through a scroller controller. The controller is rebuilt for
 * each new text: the back-and-forth scroller when the text is wider than the view and ellipsize is
 * marquee, otherwise the static one. Scrollers read fontHeight and the glow color from here,
 * translate the canvas, then call drawShader, drawBorder and drawText in that order so the text
 * lands on top.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class KuwoTextView extends TextView {
	
	private static final int NOSCROLLER_SYTLE = 0;
	private static final int DIRECTIONLEFT_STYLE = 1;
	private static final int DOUBLEDIRECTION_SYTLE = 2;
	private int defultstyle  = DOUBLEDIRECTION_SYTLE;
	private KuwoTextView$ScrollerController mScrollerController;
	/**
	 * Width of "H" at the current text size, used as an approximate glyph height when centering
	 * the baseline.
	 */
	int fontHeight;
	/**
	 * -1 means no glow. As an ARGB int it is also opaque white, so white cannot be used as a glow
	 * color.
	 */
	private int mOuterGlowColor = -1;
	private String mLastText;
	
	public KuwoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KuwoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KuwoTextView(Context context) {
		super(context);
	}
	
	private void startScroll(String text) {
		mLastText = text.toString();
		fontHeight = getFontHeight();

		// Removing the old controller's pending ticks keeps two controllers from driving the view
		// at once.
		if (mScrollerController != null) {
			mScrollerController.stopScroll();
		}
		
		if ( !TextUtils.isEmpty(text) && isNeedScroller() ) {
			mScrollerController = new KuwoTextView$ScrollerController(this, this, defultstyle);
		} else {
			mScrollerController = new KuwoTextView$ScrollerController(this, this, NOSCROLLER_SYTLE);
		}
	}
	
	private int getFontHeight(){
		Paint pain = new Paint();
		pain.setTextSize(getTextSize());
		Float lineHeight = pain.measureText("H");
		return lineHeight.intValue();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mScrollerController != null) {
			this.mScrollerController.onDraw(canvas);
		}
	}
	
	public int getYPostition() {
		return 0;
	}
	
	public void setOuterGlowColor(int color) {
		mOuterGlowColor = color;
	}
	
	public int getOuterGlowColor() {
		return mOuterGlowColor;
	}
	
	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Only text that differs from the last started text restarts scrolling, so setting the
		// same text keeps the current position.
		if (mLastText == null || !mLastText.equals(s)) {
			startScroll(s.toString());
		}
	}
	public int getTextColor(){
		return getCurrentTextColor();
	}
	
	private boolean isNeedScroller() {
		String strText = getText().toString();
		Paint paint = getPaint();
		float textWidth = paint.measureText(strText);
		// Before layout the width is 0, so any non-empty marquee text counts as overflowing.
		int viewWidth = getWidth();
		return (textWidth > viewWidth)
				&& (getEllipsize() == TextUtils.TruncateAt.MARQUEE);
	}

	public void startScroll() {
		startScroll(mLastText);
	}
	
	/**
	 * Draws a soft glow, a blurred stroke 5 px wider than the view paint's stroke, at the canvas
	 * origin, so callers must translate first. The paint is returned so callers can draw a second
	 * copy with it.
	 */
	final Paint drawShader(Canvas canvas, String str, int color) {
		Paint paint = new Paint();
		BlurMaskFilter mBlur = new BlurMaskFilter(3.0F, BlurMaskFilter.Blur.NORMAL);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setMaskFilter(mBlur);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getPaint().getStrokeWidth() + 5.0F);
		paint.setColor(color);
		paint.setTextSize(getTextSize());
		
		paint.setAlpha(245);
		canvas.drawText(str, 0, 0, paint);
		return paint;
	}

	/**
	 * Draws a tighter outline over the glow, with a solid blur and a stroke 2 px wider.
	 */
	final Paint drawBorder(Canvas canvas, String str, int color) {
		Paint paint = new Paint();
		BlurMaskFilter mBlur = new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.SOLID);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setMaskFilter(mBlur);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getPaint().getStrokeWidth() + 2.0F);
		paint.setColor(color);
		paint.setTextSize(getTextSize());
		
		paint.setAlpha(245);
		canvas.drawText(str, 0, 0, paint);
		return paint;
	}

	final Paint drawText(Canvas canvas, String str, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(getTextSize());
		canvas.drawText(str, 0, 0, paint);
		return paint;
	}
	
}
