package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusichd.MainActivity;

/**
 *  键盘管理的Util
 */
public class KeyBoardUtils {

	/**
	 * 显示输入软键盘，并让输入框获取焦点
	 *
	 * @param view 点击事件的View
	 * @return 是否显示输入法
	 */
	public static boolean showKeyboard(View view) {
		// A null view returns false without any focus or IME call.
		if (view == null) {
			return false;
		} else if (!view.isFocused()) {
			view.requestFocus();
		}
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 异步显示输入软键盘，并让输入框获取焦点
	 *
	 * @param view 点击事件的View
	 */
	public static void asyncShowKeyboard(final View view) {
        if (view == null) {
            return;
        }
        // 此处延时300毫秒让输入框获取焦点并打开输入法
        MessageManager.getInstance().runDelayed(300, new MessageManager.Runner() {
            @Override
            public void call() {
                // Focus is requested only when the delayed task runs, 300 ms after the call.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
	 * 隐藏输入软键盘
	 */
	public static void hideKeyboard() {
        hideKeyboard(MainActivity.getInstance());
	}

	/**
	 * 隐藏输入软键盘
	 */
	public static void hideKeyboard(Context context) {
		if (context == null) {
			return;
		}
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // For an Activity the keyboard is hidden through its window token. Otherwise a toggle
        // flips the current state, and it runs only while the input method is active.
        if (context instanceof Activity) {
            m.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (m.isActive()) {
            m.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 2);
        }
	}

	/**
	 * 隐藏输入软键盘
	 */
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view should be attached to a window.
		m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 设置EditText焦点，并延时300毫秒显示输入软键盘
	 */
	public static void setFocusAndOpenIme(final EditText editText) {
		// The whole text is selected on focus, so typing replaces it. editText must be non-null.
		editText.setSelectAllOnFocus(true);
		editText.requestFocus();
		// Shows the keyboard after a delay, whether or not it is already open.
		MessageManager.getInstance().runDelayed(300, new MessageManager.Runner() {
			@Override
			public void call() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				//显示输入法
				imm.showSoftInput(editText, 0);
			}
		});
	}
}
