/*
 * An ImageView that loads images by drawable resource name. The image is either a single drawable
 * or a set of state images found by adding the _normal, _pressed, _disabled and _selected suffixes
 * to a base name. Names come from two layout attributes read in the constructor, or later from
 * setBkImage and setStatusImage; names that match no drawable are skipped. setStatusID packs the
 * state images into a StateListDrawable, and a listener can be told once when the view first
 * draws.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zenrevik.kwmusichd.R;

public class KwImageView extends ImageView {
	private boolean firstDraw = true;
	private KwImageView$FirstDrawListener firstDrawListener;

	public KwImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable d = null;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KwImageView);
		// Index 0 holds the base name for state images and index 1 a single image name. When both
		// are set, the single image wins.
		String BaseName = a.getString(0);
		String imageName = a.getString(1);
		a.recycle();
		Resources resources = context.getResources();
		if (resources != null) {
			if (!TextUtils.isEmpty(imageName)) {
				// 可以直接取得背景图片名
				int imageID = resources.getIdentifier(imageName, "drawable",
						context.getPackageName());
				if (imageID != 0) {
					try {
						d = getResources().getDrawable(imageID);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				if (d != null)
					super.setImageDrawable(d);
			} else if (!TextUtils.isEmpty(BaseName)) {
				// 取四个状态下的按钮名称
				String normalName = BaseName + KEYNORMAL;
				String pressedName = BaseName + KEYPRESSED;
				String disableName = BaseName + KEYDISABLE;
				String selectedName = BaseName + KEYSELECTED;

				int intArray[] = new int[4];
				// Slots follow setStatusID's order: normal, pressed, disabled, selected.
				intArray[0] = resources.getIdentifier(normalName, "drawable",
						context.getPackageName());
				intArray[1] = resources.getIdentifier(pressedName, "drawable",
						context.getPackageName());
				intArray[2] = resources.getIdentifier(disableName, "drawable",
						context.getPackageName());
				intArray[3] = resources.getIdentifier(selectedName, "drawable",
						context.getPackageName());
				try {
					super.setImageDrawable(setStatusID(intArray));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns drawable ids into a state list, mapping an id of 0 to a null drawable. A
	 * StateListDrawable shows the first entry whose state set matches, so the order of the
	 * addState calls decides what is shown.
	 */
	private StateListDrawable setStatusID(int[] intArray) {
		Drawable normalDrawable = null; // 普通状态下的背景图片
		Drawable focusPresseDrawable = null; // 按下状态下的背景图片
		Drawable disableDrawable = null; // 无效状态下的背景图片
		Drawable selectedDrawable = null; // 被选中状态的背景图片
		StateListDrawable stateDrawable = null;

		if (intArray.length >= 3) {
			stateDrawable = new StateListDrawable();
			normalDrawable = intArray[0] == 0 ? null : getResources()
					.getDrawable(intArray[0]);
			focusPresseDrawable = intArray[1] == 0 ? null : getResources()
					.getDrawable(intArray[1]);
			disableDrawable = intArray[2] == 0 ? null : getResources()
					.getDrawable(intArray[2]);
			// The entries below run from most to least specific. Any pressed combination shows the
			// pressed image, then selected, and an enabled view shows the normal image. The empty
			// set matches every state, so a disabled view falls through to the disabled image.
			selectedDrawable = intArray[3] == 0 ? null : getResources()
					.getDrawable(intArray[3]);

			// 有焦点且处于按下状态 
			stateDrawable.addState(PRESSED_FOCUSED_STATE_SET,
					focusPresseDrawable);
			// 被按下状态
			stateDrawable
					.addState(PRESSED_ENABLED_STATE_SET, focusPresseDrawable);
			// 窗口有焦点且被按下状态
			stateDrawable.addState(PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET,
					focusPresseDrawable);
			// 被选中且被按下状态
			stateDrawable.addState(PRESSED_FOCUSED_SELECTED_STATE_SET,
					focusPresseDrawable);
			//被选中的状态
			if(selectedDrawable != null)
				stateDrawable.addState(SELECTED_STATE_SET, selectedDrawable);
			// 默认状态 
			stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
			//无效状态
			stateDrawable.addState(EMPTY_STATE_SET, disableDrawable);
		}
		return stateDrawable;
	}

	/**
	 * Suffixes added to a base name: the base name "play" looks up play_normal, play_pressed,
	 * play_disabled and play_selected.
	 */
	static final String KEYNORMAL = "_normal";
	static final String KEYPRESSED = "_pressed";
	static final String KEYDISABLE = "_disabled";
	static final String KEYSELECTED = "_selected";
	
	/**
	 * Same lookup as the constructor's state branch, resolved against the given context, with any
	 * error ignored.
	 */
	public void setStatusImage(String BaseName, Context context) {
		String normalName = BaseName + KEYNORMAL;
		String pressedName = BaseName + KEYPRESSED;
		String disableName = BaseName + KEYDISABLE;
		String selectedName = BaseName + KEYSELECTED;
		Resources resources = context.getResources();
		int intArray[] = new int[4];
		intArray[0] = resources.getIdentifier(normalName, "drawable",
				context.getPackageName());
		intArray[1] = resources.getIdentifier(pressedName, "drawable",
				context.getPackageName());
		intArray[2] = resources.getIdentifier(disableName, "drawable",
				context.getPackageName());
		intArray[3] = resources.getIdentifier(selectedName, "drawable",
				context.getPackageName());
		try {
			super.setImageDrawable(setStatusID(intArray));
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Replaces the image with the named drawable. An empty or unknown name keeps the current
	 * image.
	 */
	public void setBkImage(String imageName){
		Drawable d = null;
		if (!TextUtils.isEmpty(imageName)) {
			Context context = getContext();
			if(context != null){
				Resources resources = context.getResources();
				if(resources != null){
					int imageID = resources.getIdentifier(imageName, "drawable",
							context.getPackageName());
					if (imageID != 0) {
						try {
							d = getResources().getDrawable(imageID);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					if(d != null)
						super.setImageDrawable(d);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The flag is cleared before the callback, so the listener runs at most once per view, and
		// a listener set after the first draw is never called.
		if (firstDraw) {
			firstDraw = false;
			if (firstDrawListener != null) {
				firstDrawListener.onFirstDraw();
			}
		}
	}

	public void setFirstDrawListener(KwImageView$FirstDrawListener l) {
		firstDrawListener = l;
	}
}
