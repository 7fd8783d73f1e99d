package cn.zenrevik.base.uilib;

import android.graphics.Canvas;

interface KuwoTextView$Scroller {
	boolean scroll();

	void draw(Canvas canvas);
}
