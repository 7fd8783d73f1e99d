/*
 * Scrolls overflowing text left once and then snaps it back. scroll() moves the text 10 px per
 * call and reverses when the text crosses the view's middle, counting each reversal. Once the
 * count reaches maxScrolltime (1), the next call puts the text back at 0 and returns false, which
 * ends scrolling.
 */
package cn.zenrevik.base.uilib;

import android.graphics.Canvas;

class KuwoTextView$DoubleDirectionScroller implements KuwoTextView$Scroller {
	final KuwoTextView owner;
	private String mText;
	private int mLeft;
	private KuwoTextView mTextView;
	private int speed;
	private int maxScrolltime;
	private int curScrolltime;

	public KuwoTextView$DoubleDirectionScroller(KuwoTextView owner, KuwoTextView textView) {
		this.owner = owner;
		speed = 10;
		mLeft = 0;
		maxScrolltime = 1;
		curScrolltime = 0;
		mTextView = textView;
		mText = mTextView.getText().toString();
		curScrolltime = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mLeft, (owner.fontHeight  >> 1) + (mTextView.getHeight() >> 1));         
		
		if (mTextView.getOuterGlowColor() != -1) {
			owner.drawShader(canvas, mText,
					mTextView.getOuterGlowColor());
			owner.drawBorder(canvas, mText,
					mTextView.getOuterGlowColor());
		}
		owner.drawText(canvas, mText, mTextView.getTextColor() );
		canvas.restore();
	}

	@Override
	public boolean scroll() {
		boolean result = false;
		if (curScrolltime >= maxScrolltime) {
			mLeft = 0;
			mTextView.postInvalidate();
		} else {
			String text = mTextView.getText().toString();
			mLeft = mLeft - speed;
			int width = 0;			
			float strRightEdge = 0;
			
			strRightEdge = mTextView.getPaint().measureText(text);
			result = true;      
			width = mTextView.getWidth();
			// Moving left, the text turns when its right edge passes the view's center; moving
			// right, it turns when its left edge does. For text 500 px wide in a 300 px view, 500
			// + mLeft < 150 first holds at mLeft -360, after 36 calls.
			if ((speed > 0 && strRightEdge + mLeft < width / 2) || (speed < 0 && mLeft - width / 2 > 0)) {
				speed = -speed;
				curScrolltime++;
			}
			
			mTextView.postInvalidate();
		}
			
		return result;
	}
}
