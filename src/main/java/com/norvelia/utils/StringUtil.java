/*
 * Helpers that clean server text for display. null becomes empty text, and so does the literal
 * "null" in two of the methods. Brackets and line breaks are tidied, and escaped HTML entities are
 * turned back into characters.
 */
package com.norvelia.utils;

public class StringUtil {

	public static boolean isNotEmpty(String str) {
		// Because of trim(), text made only of spaces, such as "  ", counts as empty.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 服务器返回的空值(null 或 "null")显示为空串
	 */
	public static String filterEmptyStr(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 卡片列表显示用：空值显示为空串，全角方括号换成半角，去掉『』和换行，避免TextView排版错乱
	 */
	public static String stringFilter(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		str = str.replace("【", "[").replace("】", "]");
		str = str.replaceAll("[『』]", "");
		str = str.replaceAll("[\\r\\n\\t]+", " ");
		return str.trim();
	}

	/**
	 * 工作圈正文：还原服务器转义过的 HTML 特殊字符，&lt;br&gt; 换成换行
	 */
	public static String stringSpecial(String str) {
		if (str == null) {
			return "";
		}
		// The match ignores case and accepts both raw and escaped tags, so "<BR/>" and "&lt;br
		// &gt;" both become a newline.
		str = str.replaceAll("(?i)(<|&lt;)br\\s*/?(>|&gt;)", "\n");
		str = str.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ");
		// &amp; 最后处理，避免 "&amp;lt;" 被还原两次
		return str.replace("&amp;", "&");
	}
}
