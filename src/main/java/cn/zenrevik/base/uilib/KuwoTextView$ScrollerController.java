/*
 * Runs a scroller on a Handler timer. The constructor picks the scroller for a style, and each
 * OP_SCROLLER message calls scroll() and queues the next tick 200 ms later for as long as scroll()
 * returns true. The view forwards its onDraw here, and only style 2 posts the first tick itself.
 */
package cn.zenrevik.base.uilib;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

class KuwoTextView$ScrollerController extends Handler {
	final KuwoTextView owner;
	private KuwoTextView$Scroller mScroller;
	private KuwoTextView mKuwoTextView;
	private static final int OP_SCROLLER = 1;

	public KuwoTextView$ScrollerController(KuwoTextView  owner, KuwoTextView  kuwoTextView, int style) {
		this.owner = owner;
		mKuwoTextView = kuwoTextView;
		switch (style) {
		case 0: // no scrolling
			mScroller = new KuwoTextView$NoScroller(owner, mKuwoTextView);
			break;
		case 1: // scroll to the left only
			mScroller = new KuwoTextView$DirectionLeftScroller(owner, mKuwoTextView);
			break;
		case 2: // scroll back and forth
			mScroller = new KuwoTextView$DoubleDirectionScroller(owner, mKuwoTextView);
			this.sendEmptyMessageDelayed(OP_SCROLLER, 200);		
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case OP_SCROLLER:
			// Drops any queued duplicate, so only one tick is pending at a time.
			removeMessages(what);
			boolean needScroller = mScroller.scroll();
			if (needScroller) {
				sendEmptyMessageDelayed(OP_SCROLLER, 200);
			} else if ( !(mScroller instanceof KuwoTextView$NoScroller) ) {
				mScroller = new KuwoTextView$NoScroller(owner, mKuwoTextView);
				sendEmptyMessageDelayed(OP_SCROLLER, 200);
			}
			break;
		default:
			break;
		}
	}

	public void onDraw(Canvas canvas) {
		mScroller.draw(canvas);
	}
	
	public void stopScroll() {
		this.removeMessages(OP_SCROLLER);
	}
	
}
