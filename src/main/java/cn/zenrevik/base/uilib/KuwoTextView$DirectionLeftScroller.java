/*
 * Draws the view's text as a marquee that moves left and wraps around. Each scroll() call shifts
 * the offset 5 px left, and draw() paints the text at that offset plus a trailing copy placed half
 * a view width after its end. Once the trailing copy passes the left edge, the offset returns to
 * 0, where the first copy takes its place.
 */
package cn.zenrevik.base.uilib;

import android.graphics.Canvas;
import android.graphics.Paint;

class KuwoTextView$DirectionLeftScroller implements KuwoTextView$Scroller {
	final KuwoTextView owner;
	private String mText;
	private int mLeft;
	private int mGhostTextLeft = -1;
	private KuwoTextView mTextView;
	private int speed;

	public KuwoTextView$DirectionLeftScroller(KuwoTextView owner, KuwoTextView textView) {
		this.owner = owner;
		speed = 5;
		mText = textView.getText().toString();
		// The trailing copy starts at text width plus half the view width: text 300 px wide in a
		// 200 px view puts it at 400, leaving a 100 px gap. The text is captured once here and
		// draw() keeps using that snapshot.
		mGhostTextLeft = (int) (owner.getPaint().measureText(mText) + (textView
				.getWidth() >> 1));
		mTextView = textView;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mLeft, (owner.fontHeight >> 1) + (mTextView.getHeight() >> 1)
				+ mTextView.getYPostition());

		if (mTextView.getOuterGlowColor() != -1) {
			Paint shaderPaint = owner.drawShader(canvas, mText,
					mTextView.getOuterGlowColor());
			Paint borderPaint;
			if (mGhostTextLeft > 0) {
				canvas.drawText(mText, mGhostTextLeft, 0, shaderPaint);
			}

			borderPaint = owner.drawBorder(canvas, mText,
					mTextView.getOuterGlowColor());
			if (mGhostTextLeft > 0) {
				canvas.drawText(mText, mGhostTextLeft, 0, borderPaint);
			}
		}

		Paint txtPaint = owner.drawText(canvas, mText, mTextView.getTextColor());
		if (mGhostTextLeft > 0) {
			canvas.drawText(mText, mGhostTextLeft, 0, txtPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean scroll() {
		String text = mTextView.getText().toString();
		mLeft -= speed;
		int width = mTextView.getWidth();
		float strRightEdge = 0;
		strRightEdge = mTextView.getPaint().measureText(text);
		// With the numbers above, this resets when mLeft drops below -400, the point where the
		// trailing copy has just moved past the left edge.
		if (mLeft + strRightEdge + (width >> 1) < 0) {
			mLeft = 0;
		}
		mTextView.postInvalidate();
		return true;
	}
}
