package com.norvelia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListviewTest {

	/** The screens' item handlers subtract 1: a tap on data row n must arrive as position n + 1. */
	@Test
	public void tapOnDataRowArrivesOneAfterItsIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListview list = new PullToRefreshListview(activity, null);
		// 像宿主那样: 先加页脚再 setAdapter
		list.addFooterView(new TextView(activity));
		List<String> data = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
		final int[] clicked = {-1};
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof TextView && "c".equals(((TextView) child).getText().toString())) {
				row = child;
			}
		}
		assertNotNull(row);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// the list performs the click after its pressed-state delay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(3, clicked[0]);
		assertEquals("c", data.get(clicked[0] - 1));
	}
}
