/*
 * Thin static wrappers that pass a tag and message straight to Android's logcat at debug, error,
 * info or verbose level.
 */
package com.norvelia.utils;

import android.util.Log;

/**
 * 日志输出，按级别写到 logcat
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	// 普通调试信息
	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}
}
