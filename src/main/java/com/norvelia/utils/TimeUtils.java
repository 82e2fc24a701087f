/*
 * Date helpers built on SimpleDateFormat with the China locale. They format a timestamp for file
 * names, parse text into a Date or into milliseconds (null or 0 when parsing fails), and pick a
 * chat-list label by how far a time lies from today in the device's time zone.
 */
package com.norvelia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 时间戳转为 yyMMddHHmmss，用于文件命名
	 */
	public static String getYYMMDDHHMMSS(long time) {
		return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 按格式解析时间字符串，解析失败返回 null
	 */
	public static Date stringToDate(String str, String pattern) {
		try {
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按格式解析时间字符串为毫秒数，解析失败返回 0
	 */
	public static long stringToLong(String str, String pattern) {
		Date date = stringToDate(str, pattern);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 聊天列表的时间：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Date date = new Date(time);
		// Yesterday is tested first on a copy of now shifted back one day. This also catches 31
		// December seen on 1 January, which the same-year branch below would miss.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Within the same year, a difference of zero days means today and shows only the time.
			// Other days, earlier or later, show month and day, so 5 March seen on 20 March gives
			// "03-05 14:30".
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		// Times from any other year, past or future, include the year.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
