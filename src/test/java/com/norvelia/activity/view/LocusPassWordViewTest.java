package com.norvelia.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvelia.utils.MD5;

@RunWith(RobolectricTestRunner.class)
public class LocusPassWordViewTest {

	private static LocusPassWordView newPad() {
		LocusPassWordView pad = new LocusPassWordView(RuntimeEnvironment.getApplication());
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
		return pad;
	}

	/** Drags through the centres of the cells (300 px pad: cells 100 px, row by row). */
	private static String draw(LocusPassWordView pad, int... cells) {
		final String[] result = {null};
		pad.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				result[0] = password;
			}
		});
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = 50 + 100 * (cells[i] % 3), y = 50 + 100 * (cells[i] / 3);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == cells.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		return result[0];
	}

	@Test
	public void savedPatternIsVerifiedAndAWrongOneRefused() {
		LocusPassWordView pad = newPad();
		assertTrue(pad.isPasswordEmpty());

		// 设置: 画 Z 形, 存其 MD5 (SetPasswordActivity 的做法)
		String drawn = draw(pad, 0, 1, 2, 4, 6, 7, 8);
		assertEquals("0,1,2,4,6,7,8", drawn);
		pad.resetPassWord(MD5.MD5Encode(drawn));
		pad.clearPassword();

		// 解锁界面上另一个实例读同一个密码
		LocusPassWordView lock = newPad();
		assertFalse(lock.isPasswordEmpty());
		assertTrue(lock.verifyPassword(MD5.MD5Encode(draw(lock, 0, 1, 2, 4, 6, 7, 8))));
		lock.clearPassword();
		assertFalse(lock.verifyPassword(MD5.MD5Encode(draw(lock, 0, 1, 2, 5, 8))));

		// 失败太多次时清空密码
		lock.resetPassWord("");
		assertTrue(lock.isPasswordEmpty());
		assertFalse(lock.verifyPassword(MD5.MD5Encode(draw(lock, 0, 1, 2, 4, 6, 7, 8))));
	}
}
