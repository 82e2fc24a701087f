/*
 * Turns message text into a SpannableString in which each bracketed token found in the shared face
 * table from ClientContext is covered by an ImageSpan of its drawable.
 */
package com.norvelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.norvelia.service.ClientController;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情文字（如 "[表情1]"）换成表情图片。
 */
public class FaceUtils {

	// 方括号里不含空白的一段，非贪婪，"[a][b]" 得到两段
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[(\\S+?)\\]");

	/**
	 * 表情表里有的表情文字换成 ImageSpan，其余文字不变；null 得到空文字。
	 */
	public static SpannableString convertNormalStringToSpannableString(
			Context context, String message) {
		if (message == null) {
			return new SpannableString("");
		}
		Map<String, Integer> faceMap = ClientController.getController(context)
				.getClientContext().getFaceMap();
		SpannableString value = SpannableString.valueOf(message);
		Matcher matcher = FACE_PATTERN.matcher(value);
		while (matcher.find()) {
			// The key is group(0), brackets included, to match the table's "[表情N]" keys. In
			// "hi[表情3][x]" both tokens match, but only "[表情3]" gets a span.
			Integer face = faceMap.get(matcher.group(0));
			if (face != null) {
				// Each match decodes its drawable afresh; a failed decode leaves that token as
				// plain text.
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), face);
				if (bitmap != null) {
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
					// span.
					value.setSpan(new ImageSpan(context, bitmap,
							ImageSpan.ALIGN_BASELINE), matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return value;
	}
}
