/*
 * Tests NewsStatusSP.isTime by setting the device clock to chosen local times and checking whether
 * each one falls inside a quiet period given as "HH:mm" start and end strings. One test uses a
 * daytime period. The other uses a period whose start is later than its end, so it wraps past
 * midnight.
 */
package com.norvelia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * isTime(start, end) is true outside the quiet period from start to end, false inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsStatusSPTest {

	/** Moves the device clock (only forwards) to the given local day and time. */
	private static void clockAt(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Clearing the calendar zeroes the seconds and milliseconds, so 8:59 is exactly 8:59:00.
		c.clear();
		c.set(2020, Calendar.JANUARY, day, hour, minute);
		// The assertion fails the test if the clock refuses to move, so each test sets its times
		// in increasing order.
		assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
	}

	@Test
	public void daytimePeriod() {
		clockAt(1, 8, 59);
		assertTrue(NewsStatusSP.isTime("09:00", "17:00"));
		clockAt(1, 9, 0);
		// The start minute counts as inside the period. At 17:01 the time is outside, and the
		// 17:00 end itself is not checked.
		assertFalse(NewsStatusSP.isTime("09:00", "17:00"));
		clockAt(1, 12, 30);
		assertFalse(NewsStatusSP.isTime("09:00", "17:00"));
		clockAt(1, 17, 1);
		assertTrue(NewsStatusSP.isTime("09:00", "17:00"));
		// At 17:01, a time before this second period starts is outside it.
		assertTrue(NewsStatusSP.isTime("17:10", "17:40"));
		clockAt(1, 17, 20);
		assertFalse(NewsStatusSP.isTime("17:10", "17:40"));
	}

	@Test
	public void periodAcrossMidnight() {
		clockAt(1, 12, 0);
		assertTrue(NewsStatusSP.isTime("23:00", "08:00"));
		clockAt(1, 23, 30);
		assertFalse(NewsStatusSP.isTime("23:00", "08:00"));
		// Day 2 keeps the clock moving forward while checking the early-morning part of the
		// wrapped period.
		clockAt(2, 3, 0);
		assertFalse(NewsStatusSP.isTime("23:00", "08:00"));
		clockAt(2, 8, 1);
		assertTrue(NewsStatusSP.isTime("23:00", "08:00"));
	}
}
