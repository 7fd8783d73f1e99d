/*
 * Draws the text without motion. It is aligned by the view's horizontal gravity and cut short with
 * "..." when wider than the view; scroll() returns false, so the controller queues no further
 * ticks for it.
 */
package cn.zenrevik.base.uilib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

class KuwoTextView$NoScroller implements KuwoTextView$Scroller {

	final KuwoTextView owner;
	private KuwoTextView mTextView;

	public KuwoTextView$NoScroller(KuwoTextView owner, KuwoTextView textView) {
		this.owner = owner;
		mTextView = textView;
	}

	@Override
	public boolean scroll() {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		String dispText = null;
		String text = mTextView.getText().toString();
		int viewWidth = mTextView.getWidth();
		Paint paint = mTextView.getPaint();
		float strWidth = paint.measureText(mTextView.getText().toString());
		int startX = 0;
		// Any gravity other than left, center or right leaves startX at 0.
		switch (mTextView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			startX = 0;
			break;
		case Gravity.CENTER_HORIZONTAL:
			// A 60 px string in a 200 px view starts at 70. A string wider than the view gives a
			// negative start, which the translate below clamps to 0.
			startX = ((int) (viewWidth - strWidth)) / 2;
			break;
		case Gravity.RIGHT:
			startX = (int) (viewWidth - strWidth);
			break;
		}
		if ( (strWidth - viewWidth) > 0) {
			// breakText counts the characters that fit the view width, and the last one is dropped
			// to make room for the ellipsis: if 12 fit, 11 are shown plus "...". When one or none
			// fit, the full text is drawn.
			int end = paint.breakText(text, true, viewWidth, null);
			if (end > 1 && text != null) {
				dispText = text.substring(0, end - 1) + "...";
			} else {
				dispText = text;
			}
		} else {
			dispText = text;
		}
		canvas.save();
		canvas.translate(startX >= 0 ? startX : 0, (owner.fontHeight >> 1)+ (mTextView.getHeight() >> 1));
		if (mTextView.getOuterGlowColor() != -1) {
			owner.drawShader(canvas, dispText,
					mTextView.getOuterGlowColor());
			owner.drawBorder(canvas, dispText,
					mTextView.getOuterGlowColor());
		}
		owner.drawText(canvas, dispText, mTextView.getTextColor());
		canvas.restore();
	}

}
