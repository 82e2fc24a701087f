/*
 * Starts a fade-in on a view: visibility becomes VISIBLE at once, then alpha runs from 0 to 1 for
 * the given duration after the given start delay.
 */
package com.norvelia.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationController {

	/**
	 * 淡入：view 设为可见，delayMillis 后用 durationMillis 从透明变为不透明
	 */
	public static void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
