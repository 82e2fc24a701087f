/*
 * Screen for creating a schedule entry: the user picks start and end date and time through picker
 * dialogs, picks a reminder lead time from a spinner, and enters a title and description. Start
 * and end live in cal and cal2. Each picker callback rebuilds one of them and moves the other when
 * the two cross, and showAlertTime derives the reminder clock time from cal and aheadTime. Saving
 * checks the input, packs it into an Agenda and posts it from a worker thread, which reports back
 * to the main-thread handler through message codes. On server success the handler can also write
 * the event and a reminder into the device calendar provider, then returns result code ADD_AGENDA
 * and closes.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Agenda;
import com.norvelia.bean.CalendarTime;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.DateTimePickDialogUtil;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.TimesetDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * 添加日程
 */
public class Calendar_Add extends Activity implements View.OnClickListener {

	/**
	 * Message what-codes for the handler; the network-state codes 1000, 1001 and 1004 are used as
	 * literals in the handler and the worker thread.
	 */
	private final static int ADD_SUCCESS = 1;
	private final static int ADD_FAILURE = 2;
	/**
	 * Sent by addSystemCalendar with obj 0 when the provider inserts succeed and 1 when they fail.
	 */
	private final static int ADD_SYSTEM = 3;
	private final static int SHOW_DIALOG = 11;

	/**
	 * Result code given to setResult when the server accepts the entry, so the launching screen
	 * can tell that an entry was added.
	 */
	private final static int ADD_AGENDA = 6;

	/**
	 * Content-provider URIs for calendars, events and reminders, filled by the static initializer
	 * according to the platform level.
	 */
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = "";

	private Button iv_calenda_ting_01;

	private Button dateset_start;
	private Button timeset_start;

	private Button dateset_end;
	private Button timeset_end;

	private Spinner mSpinner;
	private TextView alertTimeText;

	private EditText edit_title;
	private EditText edit_description;
	private RelativeLayout rl_calenda_ting_01;
	private CheckBox sms_alerts;
	private CheckBox add_system_calendar;

	/**
	 * These flags use 0 for yes and 1 for no: isRemind 0 means the SMS box was checked,
	 * isAddCalendar 0 means also write to the device calendar, and isAddSystem 0 means that write
	 * succeeded.
	 */
	private int isAddSystem;
	private int isRemind;
	private int isAddCalendar;

	private ProgressDialog dialog;
	private String titleStr;
	private String contentStr;

	private String startDate;

	private String endDate;

	private String account;

	/**
	 * Reminder lead in minutes, kept negative so it can be added to the start time directly; -30
	 * matches the spinner's default selection at index 1.
	 */
	private int aheadTime = -30;

	private String TAG = Calendar_Add.class.getSimpleName();

	/**
	 * Label format for the two date buttons; timestamps sent to the server use format_date
	 * instead.
	 */
	private final SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

	private final SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");

	private final SimpleDateFormat format_date = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Start of the entry. Both cal and cal2 take the moment the activity is constructed, so start
	 * and end begin equal.
	 */
	private java.util.Calendar cal = java.util.Calendar.getInstance();;

	private java.util.Calendar cal2 = java.util.Calendar.getInstance();;

	private String userGUID;

	/**
	 * Buffer that the picker utility fills with the chosen value; each confirm callback reads it
	 * back as text.
	 */
	private CalendarTime cTime = new CalendarTime();

	private java.util.Calendar calendar = java.util.Calendar.getInstance();

	/**
	 * Construction-time "year年month月day日 hour:minute" text with fields not zero-padded, so 9:05
	 * becomes "9:5"; initTime below builds the same string.
	 */
	private String initDate = calendar.get(java.util.Calendar.YEAR) + "年"
			+ (calendar.get(java.util.Calendar.MONTH) + 1) + "月"
			+ calendar.get(java.util.Calendar.DATE) + "日 "
			+ calendar.get(java.util.Calendar.HOUR_OF_DAY) + ":"
			+ calendar.get(java.util.Calendar.MINUTE);

	private String initTime = calendar.get(java.util.Calendar.YEAR) + "年"
			+ (calendar.get(java.util.Calendar.MONTH) + 1) + "月"
			+ calendar.get(java.util.Calendar.DATE) + "日 "
			+ calendar.get(java.util.Calendar.HOUR_OF_DAY) + ":"
			+ calendar.get(java.util.Calendar.MINUTE);

	/**
	 * Initial text for the picker dialogs; onClick overwrites initStartDateTime from cal or cal2
	 * before each picker opens.
	 */
	private String initStartDateTime = initDate;

	private String initEndDateTime = initTime;

	private Agenda agenda;

	private Intent intent;

	static {
		// Build.VERSION.SDK is the API level as a string; from level 8 the com.android.calendar
		// authority is used, below it the older calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calenda_thing);
		// init binds mSpinner and alertTimeText, which setSpinnerAdatper then uses, so the order
		// matters.
		init();
		setSpinnerAdatper();
	}

	private void init() {
		iv_calenda_ting_01 = (Button) this.findViewById(R.id.iv_calenda_ting_01);
		iv_calenda_ting_01.setOnClickListener(this);
		rl_calenda_ting_01 = (RelativeLayout) this
				.findViewById(R.id.rl_calenda_ting_01);
		rl_calenda_ting_01.setOnClickListener(this);
		dateset_start = (Button) this.findViewById(R.id.dateset_start);
		timeset_start = (Button) this.findViewById(R.id.timeset_start);
		dateset_end = (Button) this.findViewById(R.id.dateset_end);
		timeset_end = (Button) this.findViewById(R.id.timeset_end);
		mSpinner = (Spinner) findViewById(R.id.prompt_time_selector);
		alertTimeText = (TextView) findViewById(R.id.prompt_time_text);
		edit_title = (EditText) this.findViewById(R.id.edit_title);
		edit_description = (EditText) this.findViewById(R.id.edit_description);
		sms_alerts = (CheckBox) this.findViewById(R.id.sms_alerts);
		add_system_calendar = (CheckBox) this
				.findViewById(R.id.add_system_calendar);

		dateset_start.setOnClickListener(this);
		timeset_start.setOnClickListener(this);
		dateset_end.setOnClickListener(this);
		timeset_end.setOnClickListener(this);
		// Replaces the activity listener set a few lines above, because a view keeps a single
		// click listener; tapping this area therefore saves instead of going through onClick.
		rl_calenda_ting_01.setOnClickListener(new SaveScheduleOtherListener());

		// 时间
		dateset_start.setText(format1.format(cal.getTime()));
		dateset_end.setText(format1.format(cal.getTime()));
		timeset_start.setText(format2.format(cal2.getTime()));
		timeset_end.setText(format2.format(cal2.getTime()));

		// Both values fall back to empty strings when nothing is stored; they become the creator
		// fields of the Agenda.
		userGUID = this.getSharedPreferences("config", 0).getString("userGUID",
				"");
		account = this.getSharedPreferences("config", 0).getString(
				"recentAccount", "");

		// 初始化提醒时间
		showAlertTime();

	}

	/** Shows the alert time, aheadTime minutes from the start time cal. */
	private void showAlertTime() {
		java.util.Calendar calTemp = java.util.Calendar.getInstance();
		calTemp.setTime(cal.getTime());
		calTemp.add(java.util.Calendar.MINUTE, aheadTime);
		alertTimeText.setText(format2.format(calTemp.getTime()));
	}

	private void toastInfo(String str) {
		Toast.makeText(this.getApplication(), str, Toast.LENGTH_LONG).show();
	}

	/**
	 * The back button closes the screen. Each of the four pickers opens preset to the current cal
	 * or cal2. On confirm, it rebuilds that calendar from the picked value and drags the other one
	 * along when the two cross.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_calenda_ting_01:
			this.finish();
			break;
		case R.id.dateset_start:
			initStartDateTime = cal.get(java.util.Calendar.YEAR)
					+ "年"
					+ (cal.get(java.util.Calendar.MONTH) + 1)
					+ "月"
					+ cal.get(java.util.Calendar.DATE)
					+ "日 "
					+ cal.get(java.util.Calendar.HOUR_OF_DAY)
					+ ":"
					+ cal.get(java.util.Calendar.MINUTE);
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, initStartDateTime, 0);
			dateTimePicKDialog.dateTimePicKDialog(dateset_start, cTime);
			
			dateTimePicKDialog
					.setOnClickListener(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// A mode-0 picker result is read as slash-separated year/month/day
							// with a one-based month, which is why the rebuild below passes month
							// - 1 to the zero-based Calendar constructor.
							String[] temp = cTime.getDataTime().split("/");
							int year = Integer.valueOf(temp[0]);
							int month = Integer.valueOf(temp[1]);
							int day = Integer.valueOf(temp[2]);
							// 开始时间
							cal.set(java.util.Calendar.YEAR, year);
							cal.set(java.util.Calendar.MONTH, month);
							cal.set(java.util.Calendar.DAY_OF_MONTH, day);

							// The start takes the picked date and keeps its own hour and minute;
							// the alert text shows only HH:mm, so a date change leaves it as it
							// is.
							cal = new GregorianCalendar(year, month - 1, day,
									cal.get(java.util.Calendar.HOUR_OF_DAY),
									cal.get(java.util.Calendar.MINUTE));

							// Calendar.compareTo returns 1 when cal is later than cal2; the end is
							// then set to exactly the start, and both end labels are refreshed.
							if (cal.compareTo(cal2) == 1) {
								

								dateset_end.setText(format1.format(cal
										.getTime()));
								timeset_end.setText(format2.format(cal
										.getTime()));

								cal2 = new GregorianCalendar(year, month - 1,
										day,
										cal.get(java.util.Calendar.HOUR_OF_DAY),
										cal.get(java.util.Calendar.MINUTE));
								
								String qwe = format1.format(cal.getTime());
								String ewq = format1.format(cal2.getTime());
								Log.d(TAG, "开始时间-----" + ewq);
								Log.d(TAG, "结束时间-----" + qwe);
								Log.d(TAG, "年-----" + year);
								Log.d(TAG, "月-----" + month);
								Log.d(TAG, "日-----" + day);
								Log.d(TAG, "HOUR_OF_DAY-----"
										+ cal.get(java.util.Calendar.HOUR_OF_DAY));
								Log.d(TAG, "MINUTE-----"
										+ cal.get(java.util.Calendar.MINUTE));
							}
						}
					});
			break;
		case R.id.timeset_start:
			initStartDateTime = cal.get(java.util.Calendar.YEAR)
					+ "年"
					+ (cal.get(java.util.Calendar.MONTH) + 1)
					+ "月"
					+ cal.get(java.util.Calendar.DATE)
					+ "日 "
					+ cal.get(java.util.Calendar.HOUR_OF_DAY)
					+ ":"
					+ cal.get(java.util.Calendar.MINUTE);
			DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(
					this, initStartDateTime, 1);
			dateTimePicKDialog1.dateTimePicKDialog(timeset_start, cTime);
			
			dateTimePicKDialog1
					.setOnClickListener(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// A mode-1 picker result is read as hour:minute, e.g. "14:30" gives 14
							// and 30.
							String[] temp = cTime.getDataTime().split("\\:");
							int hourOfDay = Integer.valueOf(temp[0]);
							int minute = Integer.valueOf(temp[1]);
							// 开始时间
							cal.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
							cal.set(java.util.Calendar.MINUTE, minute);
							
							// Runs after cal has taken the new hour and minute, so the alert text
							// follows the new start.
							showAlertTime();

							cal = new GregorianCalendar(
									cal.get(java.util.Calendar.YEAR),
									cal.get(java.util.Calendar.MONTH),
									cal.get(java.util.Calendar.DATE),
									hourOfDay, minute);
							// If the new start is later than the end, e.g. start 14:00 against end
							// 13:30, the end becomes the start's date at 14:00; only the end time
							// label is rewritten here.
							if (cal.compareTo(cal2) == 1) {
								

								timeset_end.setText(format2.format(cal
										.getTime()));

								cal2 = new GregorianCalendar(
										cal.get(java.util.Calendar.YEAR),
										cal.get(java.util.Calendar.MONTH),
										cal.get(java.util.Calendar.DATE),
										hourOfDay, minute);
							}
						}
					});
			break;

		case R.id.dateset_end:
			initStartDateTime = cal2.get(java.util.Calendar.YEAR)
					+ "年"
					+ (cal2.get(java.util.Calendar.MONTH) + 1)
					+ "月"
					+ cal2.get(java.util.Calendar.DATE)
					+ "日 "
					+ cal2.get(java.util.Calendar.HOUR_OF_DAY)
					+ ":"
					+ cal2.get(java.util.Calendar.MINUTE);
			DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
					this, initStartDateTime, 0);
			dateTimePicKDialog2.dateTimePicKDialog(dateset_end, cTime);
			
			dateTimePicKDialog2
					.setOnClickListener(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							String[] temp = cTime.getDataTime().split("/");
							int year = Integer.valueOf(temp[0]);
							int month = Integer.valueOf(temp[1]);
							int day = Integer.valueOf(temp[2]);
							// 结束时间
							cal2.set(java.util.Calendar.YEAR, year);
							cal2.set(java.util.Calendar.MONTH, month);
							cal2.set(java.util.Calendar.DAY_OF_MONTH, day);

							// The end takes the picked date and keeps its own hour and minute.
							cal2 = new GregorianCalendar(year, month - 1, day,
									cal2.get(java.util.Calendar.HOUR_OF_DAY),
									cal2.get(java.util.Calendar.MINUTE));

							// When the end now falls before the start, the start takes the end's
							// date but keeps its own time. On one day a start of 15:00 can still
							// lie after an end of 10:00, and the save check stops that case.
							if (cal2.compareTo(cal) == -1) {
								

								dateset_start.setText(format1.format(cal2
										.getTime()));

								cal = new GregorianCalendar(year, month - 1,
										day,
										cal.get(java.util.Calendar.HOUR_OF_DAY),
										cal.get(java.util.Calendar.MINUTE));
							}

						}
					});
			break;
		case R.id.timeset_end:
			initStartDateTime = cal2.get(java.util.Calendar.YEAR)
					+ "年"
					+ (cal2.get(java.util.Calendar.MONTH) + 1)
					+ "月"
					+ cal2.get(java.util.Calendar.DATE)
					+ "日 "
					+ cal2.get(java.util.Calendar.HOUR_OF_DAY)
					+ ":"
					+ cal2.get(java.util.Calendar.MINUTE);
			DateTimePickDialogUtil dateTimePicKDialog3 = new DateTimePickDialogUtil(
					this, initStartDateTime, 1);
			dateTimePicKDialog3.dateTimePicKDialog(timeset_end, cTime);
			
			dateTimePicKDialog3
					.setOnClickListener(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// 结束时间
							String[] temp = cTime.getDataTime().split("\\:");
							int hourOfDay = Integer.valueOf(temp[0]);
							int minute = Integer.valueOf(temp[1]);

							cal2.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
							cal2.set(java.util.Calendar.MINUTE, minute);
							cal2 = new GregorianCalendar(
									cal2.get(java.util.Calendar.YEAR),
									cal2.get(java.util.Calendar.MONTH),
									cal2.get(java.util.Calendar.DATE),
									hourOfDay, minute);
							// An end earlier than the start pulls the start to the end's hour and
							// minute on the start's own date. For example, end 08:00 against start
							// 09:00 makes the start 08:00, and the reminder text is recomputed
							// from it.
							if (cal2.compareTo(cal) == -1) {
								

								timeset_start.setText(format2.format(cal2
										.getTime()));

								cal = new GregorianCalendar(
										cal.get(java.util.Calendar.YEAR),
										cal.get(java.util.Calendar.MONTH),
										cal.get(java.util.Calendar.DATE),
										hourOfDay, minute);
								showAlertTime();
							}
						}
					});
			break;

		}

	}

	/**
	 * Another date dialog: type 1 writes the chosen date to the start date button and type 2 to
	 * the end date button. It changes only the label text, not cal or cal2, and its cancel button
	 * does nothing.
	 */
	public void TimesetDialog(int type) {

		final int i = type;
		TimesetDialog dialog = new TimesetDialog(this, R.style.Dialog);

		dialog.setTitle("设置时间");

		dialog.setBackButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				switch (i) {
				case 1:

					dateset_start.setText(TimesetDialog.getDate());
					break;
				case 2:

					dateset_end.setText(TimesetDialog.getDate());
					break;
				}

			}
		});

		dialog.show();
	}

	// 向系统日历添加事件
	public void addSystemCalendar() {
		String calId = "";
		ContentResolver cr = getContentResolver();

		// Takes the _ID of the first calendar row the provider returns; the new event is filed
		// under that calendar.
		Cursor userCursor = cr
				.query(Uri.parse(calanderURL), null, null, null, null);
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calId = userCursor.getString(userCursor
					.getColumnIndex(CalendarContract.Calendars._ID));
		}
		userCursor.close();
		// 创建将要插入新行的Map集合
		Message msg = handler.obtainMessage();
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.TITLE, edit_title.getText().toString());
		event.put(CalendarContract.Events.DESCRIPTION, edit_description.getText()
				.toString());
		event.put(CalendarContract.Events.CALENDAR_ID, calId);

		// Both times are epoch milliseconds taken from cal and cal2, as DTSTART and DTEND expect.
		long startTime1 = cal.getTime().getTime();
		// 设置结束时间
		long endTime1 = cal2.getTime().getTime();
		// 分别设置开始时间，结束时间
		event.put(CalendarContract.Events.DTSTART, startTime1);
		event.put(CalendarContract.Events.DTEND, endTime1);
		// 设置有闹钟提醒
		event.put(CalendarContract.Events.HAS_ALARM, 1);
		// 设置事件的时区
		event.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
		// Any exception from the two inserts or from parsing the new row id lands in the catch and
		// is recorded as isAddSystem 1.
		try {
			// 把事件和提醒插入事件表和提醒表
			Uri newEvent = getContentResolver().insert(
					Uri.parse(calanderEventURL), event);
			// 取出其ID
			long id = Long.parseLong(newEvent.getLastPathSegment());
			ContentValues values = new ContentValues();
			// 设置事件ID
			values.put(CalendarContract.Reminders.EVENT_ID, id);
			// 设置提前多长时间来提醒
			values.put(CalendarContract.Reminders.MINUTES, Math.abs(aheadTime));
			// 调用系统的方法来向Reminders插入一个事件
			getContentResolver().insert(
					Uri.parse(calanderRemiderURL), values);

			msg.obj = 0;
			msg.what = ADD_SYSTEM;
			isAddSystem = 0;
		} catch (Exception e) {

			msg.obj = 1;
			msg.what = ADD_SYSTEM;
			isAddSystem = 1;
		}

		handler.sendMessage(msg);

	}

	// 设置下拉框
	private void setSpinnerAdatper() {
		// Labels map by index to leads of 15, 30, 45 and 60 minutes in onItemSelected below.
		final String[] itemValue = { "提前15分钟", "提前30分钟", "提前45分钟", "提前1个小时" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getBaseContext(), R.layout.custom_spinner_item,
				R.id.contentTextView);
		int valueSize = itemValue.length;
		for (int i = 0; i < valueSize; i++)
			adapter.add(itemValue[i]);
		mSpinner.setAdapter(adapter);
		// Index 1, the 30-minute entry, matches the initial aheadTime of -30.
		mSpinner.setSelection(1, true);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent,
					final View view, int position, long id) {

				// The preview works on a copy of the start so cal itself is not shifted; e.g. a
				// start of 09:10 with position 2 sets aheadTime to -45 and shows 08:25.
				java.util.Calendar cal3 = java.util.Calendar.getInstance();
				cal3.setTime(cal.getTime());

				switch (position) {
				// 提前15分钟
				case 0:
					aheadTime = -15;
					int minutes = cal3.get(java.util.Calendar.MINUTE);
					cal3.add(java.util.Calendar.MINUTE, -15);
					break;
				// 提前30分钟
				case 1:
					aheadTime = -30;
					minutes = cal3.get(java.util.Calendar.MINUTE);
					cal3.add(java.util.Calendar.MINUTE, -30);
					break;
				// 提前45分钟
				case 2:
					aheadTime = -45;
					minutes = cal3.get(java.util.Calendar.MINUTE);
					cal3.add(java.util.Calendar.MINUTE, -45);
					break;
				// 提前1时
				case 3:
					aheadTime = -60;
					int hour = cal3.get(java.util.Calendar.HOUR_OF_DAY);
					cal3.add(java.util.Calendar.HOUR_OF_DAY, -1);
					break;
				}

				alertTimeText.setText(format2.format(cal3.getTime()));

			}

			public void onNothingSelected(AdapterView<?> parent) {

				// With nothing selected, the text is the current clock minus 30 minutes rather
				// than a value from cal, and aheadTime keeps its last value.
				java.util.Calendar cal3 = java.util.Calendar.getInstance();
				int minutes = cal3.get(java.util.Calendar.MINUTE);
				cal3.add(java.util.Calendar.MINUTE, -30);

				alertTimeText.setText(format2.format(cal3.getTime()));
			}
		});

	}

	class SaveScheduleOtherListener implements View.OnClickListener {

		/**
		 * Checks stop at the first failure with a toast: empty title, then empty description, then
		 * an end strictly before the start; equal start and end pass.
		 */
		public void onClick(View v) {
			if (TextUtils.isEmpty(edit_title.getText().toString())) {
				toastInfo(getString(R.string.title_not_allowed_null));
				return;
			}

			if (TextUtils.isEmpty(edit_description.getText().toString())) {
				toastInfo(getString(R.string.content_not_allowed_null));
				return;
			}

			if (cal2.before(cal)) {
				toastInfo(getString(R.string.end_before_start));
				return;
			}

			titleStr = edit_title.getText().toString();
			contentStr = edit_description.getText().toString();

			// Start and end go to the server as yyyy-MM-dd HH:mm:ss strings taken from cal and
			// cal2 at save time.
			startDate = format_date.format(cal.getTime());
			endDate = format_date.format(cal2.getTime());

			if (sms_alerts.isChecked()) {
				isRemind = 0;
			} else {
				isRemind = 1;
			}

			if (add_system_calendar.isChecked()) {
				isAddCalendar = 0;
			} else {
				isAddCalendar = 1;
			}

			agenda = new Agenda();
			agenda.setContent(contentStr);
			agenda.setCreator(account);
			agenda.setCreatorguid(userGUID);
			agenda.setFinishtime(endDate);
			agenda.setIsremind(isRemind);
			agenda.setRemindperiod(0);
			// The reminder is sent as the HH:mm text on screen, not as a lead in minutes.
			agenda.setRemindtime(alertTimeText.getText().toString());
			agenda.setIsaddcalendar(isAddCalendar);
			agenda.setStarttime(startDate);
			agenda.setTitle(titleStr);
			// addSchedule reads the agenda field from its worker thread, so the field must be set
			// before this call.
			addSchedule();

		}

	}

	/**
	 * Posted for 30 s when the upload starts. It is removed by success, failure (also a thrown
	 * error), an empty response or cancelling the dialog.
	 */
	Runnable timeout = new Runnable() {
		
		public void run() {

			// 1001 is the connection-timeout code handled in the handler below.
			handler.sendEmptyMessage(1001);
		}
	};

	/**
	 * Created with the activity on the main thread, so work from the upload thread reaches the UI
	 * through these message codes.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case SHOW_DIALOG:

				getProgressDialog();

				break;

			case ADD_SUCCESS:

				removeCallbacks(timeout);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				// addSystemCalendar runs synchronously here and sets isAddSystem before the check
				// below picks the toast. With the calendar box unchecked, isAddSystem keeps its
				// default 0 and the plain success toast is shown.
				if (isAddCalendar == 0) {

					addSystemCalendar();
				}

				if (isAddSystem == 0) {
					toastInfo(getString(R.string.add_success));
				} else {
					toastInfo(getString(R.string.add_success_not_system));
				}
				intent = getIntent();
				setResult(ADD_AGENDA, intent);
				finish();
				break;
			case ADD_FAILURE:

				removeCallbacks(timeout);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				toastInfo(getString(R.string.add_failure));

				break;

			// 连接超时
			case 1001:
				// The timeout leaves the upload thread running; if its reply arrives later, the
				// success or failure branch above still runs.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				toastInfo(getString(R.string.connection_timeout));

				break;

			// 网络较差
			case 1000:

				// Neither the timeout nor the dialog is touched here, because the worker sends
				// 1000 only on the branch that never starts them.
				toastInfo(getString(R.string.network_poor));

				break;

			// 加载失败
			case 1004:
				removeCallbacks(timeout);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				toastInfo(getString(R.string.load_failure));
				break;
			default:

			}
		};
	};

	/**
	 * Runs the upload off the main thread. The timeout is posted before the progress dialog is
	 * requested. The reply is parsed as JSON whose integer "msg" field decides between success (0)
	 * and failure (any other value), and a null reply becomes 1004.
	 */
	private void addSchedule() {

		new Thread() {
			
			public void run() {

				// With no network, the thread only reports it (1000).
				if (!NetworkUtils.isNetworkConnected(Calendar_Add.this)) {
					handler.obtainMessage(1000).sendToTarget();
				} else {
					handler.postDelayed(timeout, 30000L);
					handler.obtainMessage(SHOW_DIALOG).sendToTarget();
					String result;
					try {
						result = HttpService.postAgenda(agenda);

						if (result != null) {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("msg");
							if (code == 0) {
								handler.obtainMessage(ADD_SUCCESS)
										.sendToTarget();
								return;
							} else {
								handler.obtainMessage(ADD_FAILURE)
										.sendToTarget();
								return;
							}
						} else {
							handler.obtainMessage(1004)
									.sendToTarget();
							return;
						}
					} catch (Exception e) {
						// Network and JSON errors, such as a missing msg field, are reported as an
						// ordinary failure.
						e.printStackTrace();
						handler.obtainMessage(ADD_FAILURE).sendToTarget();
					}
				}

			}

		}.start();
	}

	// 显示加载对话框
	private void getProgressDialog() {
		// A new dialog is made for each upload; the handler sets the field to null after
		// dismissing it, so later branches skip it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.adding));

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// Cancelling stops only the pending timeout; the upload thread keeps going and its
				// result is still handled.
				handler.removeCallbacks(timeout);

			}
		});
		dialog.show();
	}

}
