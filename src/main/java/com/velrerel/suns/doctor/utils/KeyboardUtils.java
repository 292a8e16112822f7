/*
 * Shows and hides the soft keyboard through the input method service, which each call looks up
 * again from the given context. Showing the keyboard makes the view take focus first.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** 软键盘 */
public class KeyboardUtils {

	private KeyboardUtils() {
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** 收起 view 所在窗口的软键盘 */
	public static void hideKeyboard(View view, Context context) {
		imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(View view, Context context) {
		hideKeyboard(view, context);
	}

	/** view 取得焦点并弹出软键盘 */
	public static void showKeyboard(View view, Context context) {
		// showSoftInput acts on the focused view, so focus is requested before it is called.
		view.requestFocus();
		imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
