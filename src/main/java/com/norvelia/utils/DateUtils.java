/*
 * Two small conversions: dp to pixels by screen density, and a millisecond timestamp to a
 * yyyy-MM-dd date in the default time zone.
 */
package com.norvelia.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 时间戳转为 yyyy-MM-dd，与服务器意见日期的格式相同
	 */
	public static String timeToString3(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
