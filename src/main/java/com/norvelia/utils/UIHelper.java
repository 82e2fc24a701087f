/*
 * Shows a short toast with the given message text on the given context.
 */
package com.norvelia.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
