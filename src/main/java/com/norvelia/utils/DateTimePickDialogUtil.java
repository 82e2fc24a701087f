/*
 * Shows a date or time picker dialog whose start value comes from optional text parsed in the
 * constructor and whose output format depends on the mode. The constructor fills the Calendar, and
 * dateTimePicKDialog reads it once to seed the visible picker. getValue formats the picker's
 * current value, both for the dialog title on each change and for the OK action. The caller's
 * listener is read only when OK is pressed, so setOnClickListener may be called any time before
 * that.
 */
package com.norvelia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvelia.bean.CalendarTime;
import com.norvelia.cjdb.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期或时间选择对话框。确定后把选中的值写进目标控件和 CalendarTime，再调用 setOnClickListener
 * 设的监听。
 * 模式 0：日期，写成 "年/月/日"（如 2015/7/3）；模式 1：时间，写成 "HH:mm"；
 * 模式 2：日期，写成 "yyyy-MM-dd"。
 */
public class DateTimePickDialogUtil {

	/**
	 * Any mode other than MODE_TIME or MODE_DATE_DASH takes the date path with the slash format,
	 * the same as MODE_DATE.
	 */
	private static final int MODE_DATE = 0;
	private static final int MODE_TIME = 1;
	private static final int MODE_DATE_DASH = 2;

	// 调用方拼的初始值："2015年6月3日 9:30"，按写出的日期读（月份从 1 起）
	private static final Pattern INIT_PATTERN = Pattern
			.compile("(\\d+)年(\\d+)月(\\d+)日\\s*(\\d+):(\\d+)");

	private final Activity activity;
	private final int mode;
	/**
	 * Starts as the current time and is overwritten only by matching initial text; it is read only
	 * to seed the pickers.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private DialogInterface.OnClickListener onClickListener;
	/**
	 * Assigned when show() returns; the picker change listeners use it to retitle the dialog.
	 */
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * initDateTime 为 null 或认不出时从现在开始选。
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, int mode) {
		this.activity = activity;
		this.mode = mode;
		if (initDateTime != null) {
			Matcher m = INIT_PATTERN.matcher(initDateTime);
			// Uses find rather than matches, so surrounding text is allowed. "2015年6月3日 9:30" sets
			// year 2015, month index 5, day 3, 9:30. A digit run too large for int makes parseInt
			// throw out of the constructor.
			if (m.find()) {
				calendar.set(Integer.parseInt(m.group(1)),
						Integer.parseInt(m.group(2)) - 1,
						Integer.parseInt(m.group(3)),
						Integer.parseInt(m.group(4)),
						Integer.parseInt(m.group(5)));
			}
		}
	}

	/**
	 * 确定键的监听，在值写进控件和 CalendarTime 之后调用。
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.onClickListener = listener;
	}

	/**
	 * 弹出选择对话框。确定时把选中的值写进 inputDate 和 cTime。
	 */
	public void dateTimePicKDialog(final TextView inputDate,
			final CalendarTime cTime) {
		View layout = activity.getLayoutInflater().inflate(
				R.layout.views_datetime_picker, null);
		datePicker = (DatePicker) layout.findViewById(R.id.vw_date_picker);
		timePicker = (TimePicker) layout.findViewById(R.id.vw_time_picker);
		// Time mode hides the date picker and seeds hour and minute in 24-hour form. The date
		// branch hides the time picker and seeds year, month and day, so only one picker is
		// visible.
		if (mode == MODE_TIME) {
			datePicker.setVisibility(View.GONE);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					dialog.setTitle(getValue());
				}
			});
		} else {
			timePicker.setVisibility(View.GONE);
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							dialog.setTitle(getValue());
						}
					});
		}
		// The title is computed from the just-seeded picker before the dialog exists. Cancel has
		// no listener, so it only dismisses and leaves inputDate and cTime unchanged.
		dialog = new AlertDialog.Builder(activity)
				.setTitle(getValue())
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The same string goes to the text view and to cTime before the caller's
						// listener runs, so the listener sees both already updated.
						String value = getValue();
						inputDate.setText(value);
						cTime.setDataTime(value);
						if (onClickListener != null) {
							onClickListener.onClick(d, which);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * 选择器上当前的值，按模式的格式写出。
	 */
	private String getValue() {
		// For 9:30 on 3 July 2015, time mode gives "09:30", dash mode "2015-07-03" and slash mode
		// "2015/7/3" without padding. getMonth is 0-based, hence the + 1.
		if (mode == MODE_TIME) {
			return String.format(Locale.US, "%02d:%02d",
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
		int year = datePicker.getYear();
		int month = datePicker.getMonth() + 1;
		int day = datePicker.getDayOfMonth();
		if (mode == MODE_DATE_DASH) {
			return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
		}
		return year + "/" + month + "/" + day;
	}
}
