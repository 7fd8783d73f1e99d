package cn.zenrevik.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * The banner gallery. scrollLeft/scrollRight move one item with the gallery's own animation, as
 * the arrow keys do.
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollLeft() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }

    public void scrollRight() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }
}
