/*
 * Resets the fragment's floatcount on any touch and returns false, so the event is not consumed
 * and the view still handles it.
 */
package cn.zenrevik.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final MVFragment fragment;

    TouchListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.floatcount = 0;
        return false;
    }
}
