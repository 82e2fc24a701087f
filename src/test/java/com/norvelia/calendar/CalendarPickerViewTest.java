package com.norvelia.calendar;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

	/** The days shown whose cell carries the agenda dot, as yyyy-MM-dd. */
	private static List<String> markedDays(ViewGroup group, List<String> out) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				markedDays((ViewGroup) child, out);
			} else if (child.getTag() instanceof MonthCellDescriptor) {
				Drawable dot = ((TextView) child).getCompoundDrawables()[3];
				if (dot != null) {
					out.add(day.format(((MonthCellDescriptor) child.getTag()).getDate()));
				}
			}
		}
		return out;
	}

	@Test
	public void marksTheDaysGivenToSetAgendasWhateverTheirTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		CalendarPickerView calendar = new CalendarPickerView(RuntimeEnvironment.getApplication());
		// AgendaActivity.initCalendar: setAgendas, then init on the day shown
		calendar.setAgendas(Arrays.asList(f.parse("2015-03-05 09:30:00"), f.parse("2015-03-20 23:59:00")));
		calendar.init(f.parse("2015-03-10 00:00:00")).inMode(CalendarPickerView.SelectionMode.SINGLE);
		assertEquals(Arrays.asList("2015-03-05", "2015-03-20"),
				markedDays(calendar, new ArrayList<String>()));

		// the next month's list replaces the marks
		calendar.setAgendas(Arrays.asList(f.parse("2015-04-01 08:00:00")));
		calendar.init(f.parse("2015-04-01 00:00:00"));
		assertEquals(Arrays.asList("2015-04-01"), markedDays(calendar, new ArrayList<String>()));
		calendar.setAgendas(new ArrayList<Date>());
		assertEquals(0, markedDays(calendar, new ArrayList<String>()).size());
	}
}
