/*
 * Hides the soft keyboard of the window holding the given view, and does nothing when the view or
 * the input method service is null.
 */
package com.norvelia.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

	/**
	 * 收起 view 所在窗口的软键盘
	 */
	public static void hideSoftkeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
