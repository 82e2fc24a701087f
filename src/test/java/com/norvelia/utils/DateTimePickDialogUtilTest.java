package com.norvelia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.norvelia.bean.CalendarTime;
import com.norvelia.cjdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickDialogUtilTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Button target = new Button(activity);
	private final CalendarTime cTime = new CalendarTime();
	private final List<String> seenOnConfirm = new ArrayList<String>();

	/** Opens the dialog as the screens do, lets the test set the picker, confirms it. */
	private AlertDialog open(String init, int mode) {
		DateTimePickDialogUtil util = new DateTimePickDialogUtil(activity, init, mode);
		util.dateTimePicKDialog(target, cTime);
		util.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the screens read cTime here, so it must already hold the pick
				seenOnConfirm.add(cTime.getDataTime());
			}
		});
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dateModeStartsFromTheDateAsWrittenAndWritesYearSlashMonthSlashDay() {
		// Calendar_Add writes the month as shown (Calendar.MONTH + 1): 6 is June
		confirm(open("2015年6月3日 9:30", 0));
		assertEquals("2015/6/3", target.getText().toString());
		assertEquals("2015/6/3", cTime.getDataTime());
		assertEquals("2015/6/3", seenOnConfirm.get(0));
	}

	@Test
	public void timeModeWritesTwoDigitHoursAndMinutes() {
		AlertDialog dialog = open("2015年6月3日 9:30", 1);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.vw_time_picker);
		assertEquals(9, (int) picker.getCurrentHour());
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		confirm(dialog);
		assertEquals("07:05", target.getText().toString());
		assertEquals("07:05", seenOnConfirm.get(0));
	}

	@Test
	public void dashModeWritesIsoDateThatDutyParses() {
		AlertDialog dialog = open(null, 2);
		((DatePicker) dialog.findViewById(R.id.vw_date_picker)).updateDate(2016, 0, 9);
		confirm(dialog);
		assertEquals("2016-01-09", target.getText().toString());
		assertEquals("2016-01-09", seenOnConfirm.get(0));
	}
}
