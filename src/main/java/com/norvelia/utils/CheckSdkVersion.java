/*
 * Returns the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.norvelia.utils;

import android.os.Build;

public class CheckSdkVersion {

	public static int getVersion() {
		int version = Build.VERSION.SDK_INT;

		return version;
	}
}
