/*
 * Edits notification settings: a quiet-hours window with start and end times, whether messages are
 * received at all, and whether alerts use sound and vibration. initSW loads the saved values from
 * NewsStatusSP into the switches and time buttons, and switch callbacks keep the sw, reminder, vs
 * and ss fields current. Each time row opens DateTimePickDialogUtil, which writes the chosen time
 * into its button and into cTime. onPause reads the buttons and fields back, combines sound and
 * vibration into one status code, and saves everything with nsp.insert, so changes are stored only
 * when the screen is left.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvelia.activity.view.Switch;
import com.norvelia.bean.CalendarTime;
import com.norvelia.cjdb.R;
import com.norvelia.utils.DateTimePickDialogUtil;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class New_Information extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Supplies today's date for the initial picker strings built in initSW.
	 */
	private Calendar calendar = Calendar.getInstance(); 
	private Switch aaronli;
	/**
	 * Shared by both pickers. The confirm handlers split its picked time on ':' into hour and
	 * minute.
	 */
	private CalendarTime cTime = new CalendarTime();
	private Button tv_morn_time;
	private Button tv_night_time;
	private String etime;
	private String stime;
	private LinearLayout ll_line_1;
	private LinearLayout ll_line;
	private RelativeLayout rl_end_time;
	private RelativeLayout rl_start_time;
	/**
	 * cal backs the end-time row (tv_morn_time) and cal2 backs the start-time row (tv_night_time).
	 * Both keep today's date and take the picked hour and minute.
	 */
	private Calendar cal = Calendar.getInstance();
	private Calendar cal2 = Calendar.getInstance();
	private String initEndDateTime; // 初始化结束时间
	private String initStartDateTime; // 初始化开始时间
	private String initDate;
	private String initTime;
	private NewsStatusSP nsp;
	private Map<String, String> map;
	/**
	 * Alert code saved by onPause: 100 is sound only, 101 vibration only, 102 both, and 103
	 * neither.
	 */
	private int status; // 系统status
	/**
	 * These fields are written by onCheckedChanged and onPause. initSW parses the saved values
	 * into local variables of the same names instead.
	 */
	private int sh, sm, eh, em, sw, reminder; // hour,minute,switch,
												// reminder
	private Switch receive;
	private Switch vocality;
	private Switch shake;
	/**
	 * Set only by onCheckedChanged; onPause derives status from them.
	 */
	private boolean vs, ss; // vocality shake
	private ImageView iv_new_information_01;
	/**
	 * Saved together with status: "99" when reminder is 0, otherwise the status code as text.
	 */
	private String values;
	/**
	 * Both are 1 after initSW. Each time row seeds the picker from the saved time until a pick on
	 * it is confirmed, and from cal or cal2 after that.
	 */
	private int flag1,flag2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_information);
		init();
	}

	private void init() {
		map = new HashMap<String, String>();
		nsp = new NewsStatusSP(getApplicationContext());
		tv_night_time = (Button) findViewById(R.id.tv_night_time);
		tv_morn_time = (Button) findViewById(R.id.tv_morn_time);
		ll_line_1 = (LinearLayout) findViewById(R.id.ll_line_1);
		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		/** 晚上不接受信息 */
		rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
		rl_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The seed text has the form year年month月day日 hour:minute without padding, so hour
				// 7 and minute 5 appear as "7:5".
				if(flag2==1){
					initEndDateTime=initTime;
				}else{
					initEndDateTime = String.valueOf(cal.get(Calendar.YEAR))
							+ "年" + (cal.get(Calendar.MONTH) + 1) + "月"
							+ cal.get(Calendar.DAY_OF_MONTH) + "日 "
							+ cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal.get(Calendar.MINUTE);
				}
				DateTimePickDialogUtil dateTimePicKDialog3 = new DateTimePickDialogUtil(
						New_Information.this, initEndDateTime,1);
				dateTimePicKDialog3.dateTimePicKDialog(tv_morn_time, cTime);
				Log.e("tv_morn_time", tv_morn_time.getText().toString());
				dateTimePicKDialog3
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A pick of "23:30" gives hour 23 and minute 30. cal is rebuilt
								// from its own date with those fields and zero seconds, and flag2
								// moves past 1 so the next opening seeds from cal.
								String[] arr = cTime.getDataTime().split("\\:");
								int hourOfDay = Integer.valueOf(arr[0]);
								int minute = Integer.valueOf(arr[1]);
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								flag2++;
								cal = new GregorianCalendar(cal
										.get(Calendar.YEAR), cal
										.get(Calendar.MONTH), cal
										.get(Calendar.DAY_OF_MONTH), hourOfDay,
										minute);
							}
						});
			}
		});
		/** 早上不要接收信息 */
		rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
		rl_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Follows the same flow as the end-time row, but with tv_night_time, cal2 and
				// flag1.
				if(flag1==1){
					initStartDateTime=initDate;
				}else{
					initStartDateTime = String.valueOf(cal2.get(Calendar.YEAR))
							+ "年" + (cal2.get(Calendar.MONTH) + 1) + "月"
							+ cal2.get(Calendar.DAY_OF_MONTH) + "日 "
							+ cal2.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal2.get(Calendar.MINUTE);
				}
				DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(
						New_Information.this, initStartDateTime,1);
				dateTimePicKDialog1.dateTimePicKDialog(tv_night_time, cTime);
				Log.e("tv_night_time", tv_night_time.getText().toString());
				dateTimePicKDialog1
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String[] arr2 = cTime.getDataTime()
										.split("\\:");
								int hourOfDay = Integer.valueOf(arr2[0]);
								int minute = Integer.valueOf(arr2[1]);
								cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal2.set(Calendar.MINUTE, minute);
								flag1++;
								cal2 = new GregorianCalendar(cal2
										.get(Calendar.YEAR), cal2
										.get(Calendar.MONTH), cal2
										.get(Calendar.DAY_OF_MONTH), hourOfDay,
										minute);
							}
						});
			}
		});
		aaronli = (Switch) findViewById(R.id.aaronli);
		aaronli.setOnCheckedChangeListener(this);
		/** 接受信息 */
		receive = (Switch) findViewById(R.id.receive);
		receive.setOnCheckedChangeListener(this);
		/** 声音 */
		vocality = (Switch) findViewById(R.id.vocality);
		vocality.setOnCheckedChangeListener(this);
		/** 振动 */
		shake = (Switch) findViewById(R.id.shake);
		shake.setOnCheckedChangeListener(this);

		iv_new_information_01 = (ImageView) findViewById(R.id.iv_new_information_01);
		iv_new_information_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initSW();
	}

	public void initSW() {
		flag1=1;
		flag2=1;
		// The map must supply stime and etime as "HH:mm" text, and status, sw and reminder as
		// integer strings.
		map = nsp.selector();
		stime = map.get("stime");
		etime = map.get("etime");
		Date ed = TimeUtils.stringToDate(etime, "HH:mm");
		eh = ed.getHours();
		em = ed.getMinutes();
		Date sd = TimeUtils.stringToDate(stime, "HH:mm");
		sh = sd.getHours();
		sm = sd.getMinutes();
		// initDate seeds the start-time picker and initTime the end-time picker, both on today's
		// date with the saved hour and minute.
		initDate= String.valueOf(calendar.get(Calendar.YEAR))
				+ "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ sh + ":"
				+ sm;
		initTime= String.valueOf(calendar.get(Calendar.YEAR))
				+ "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ eh + ":"
				+ em;
		initStartDateTime=initDate;
		initEndDateTime=initTime;
		// Integer.parseInt throws on a missing or non-numeric value. These locals shadow the
		// fields, which change only through onCheckedChanged.
		int status = Integer.parseInt(map.get("status"));
		int sw = Integer.parseInt(map.get("sw"));
		int reminder = Integer.parseInt(map.get("reminder"));
		// sw 0 hides the quiet-hours rows and separators. The time buttons still get the saved
		// text, so onPause writes the same times back.
		if (sw == 0) {
			rl_start_time.setVisibility(View.GONE);
			rl_end_time.setVisibility(View.GONE);
			ll_line_1.setVisibility(View.GONE);
			ll_line.setVisibility(View.GONE);
			tv_night_time.setText(stime);
			tv_morn_time.setText(etime);
		} else {
			aaronli.setChecked(true);
			rl_start_time.setVisibility(View.VISIBLE);
			rl_end_time.setVisibility(View.VISIBLE);
			ll_line_1.setVisibility(View.VISIBLE);
			ll_line.setVisibility(View.VISIBLE);
			tv_night_time.setText(stime);
			tv_morn_time.setText(etime);
		}
		// A status outside 100 to 103, such as the 99 used for values, leaves both switches as
		// they were.
		switch (status) {
		case 100:
			vocality.setChecked(true);
			shake.setChecked(false);
			break;
		case 101:
			vocality.setChecked(false);
			shake.setChecked(true);
			break;
		case 102:
			vocality.setChecked(true);
			shake.setChecked(true);
			break;
		case 103:
			vocality.setChecked(false);
			shake.setChecked(false);
			break;
		}
		// With reminder 0, sound and vibration are unchecked and locked, which matches the receive
		// switch being off.
		if (reminder == 0) {
			receive.setChecked(false);
			vocality.setClickable(false);
			vocality.setChecked(false);
			shake.setClickable(false);
			shake.setChecked(false);
		} else {
			receive.setChecked(true);
			vocality.setClickable(true);
			shake.setClickable(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		/** 选择晚上不接受信息 */
		case R.id.aaronli:
			if (isChecked) {
				sw = 1;
				rl_start_time.setVisibility(View.VISIBLE);
				rl_end_time.setVisibility(View.VISIBLE);
				ll_line_1.setVisibility(View.VISIBLE);
				ll_line.setVisibility(View.VISIBLE);

			} else {
				sw = 0;
				rl_start_time.setVisibility(View.GONE);
				rl_end_time.setVisibility(View.GONE);
				ll_line_1.setVisibility(View.GONE);
				ll_line.setVisibility(View.GONE);
			}
			break;
		/** 接受信息选择 */
		case R.id.receive:
			if (isChecked) {
				reminder = 1;
				vocality.setClickable(true);
				shake.setClickable(true);
			} else {
				// Turning receive off also unchecks sound and vibration and makes them unclickable
				// until receive is turned back on.
				reminder = 0;
				vocality.setClickable(false);
				vocality.setChecked(false);
				shake.setClickable(false);
				shake.setChecked(false);
			}
			break;
		/** 声音选择 */
		case R.id.vocality:
			if (isChecked) {
				vs = true;
			} else {
				vs = false;
			}
			break;
		/** 振动选择 */
		case R.id.shake:
			if (isChecked) {
				ss = true;
			} else {
				ss = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The button texts are what gets saved: tv_morn_time holds the end time and tv_night_time
		// the start time.
		etime = tv_morn_time.getText().toString();
		stime = tv_night_time.getText().toString();
		Date ed = TimeUtils.stringToDate(etime, "hh:mm");
		eh = ed.getHours();
		em = ed.getMinutes();
		Date sd = TimeUtils.stringToDate(stime, "hh:mm");
		sh = sd.getHours();
		sm = sd.getMinutes();
		Log.e("ed>>>>>>>>>", eh + ">>>>>>>>>>>em>>>>>" + em);
		Log.e("etime>>>>>>>>>", etime + ">>>>>>>>>>>stime>>>>>" + stime);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour; // 0-23
		int minute = t.minute;
		// 属性状态
		if (vs && ss) {
			status = 102;
		} else if (vs && !ss) {
			status = 100;
		} else if (!vs && ss) {
			status = 101;
		} else {
			status = 103;
		}
		// values is "99" whenever reminder is 0, whatever sw is; otherwise it is the status code
		// as text.
		if (sw == 0) {
			if (reminder == 0) {
				values = "99";
			} else {
				values = "" + status;
			}
		} else {
			if (reminder == 0) {
				values = "99";
			} else {
				values = "" + status;
			}
		}
		// Times are saved as the button text. Arguments go in the order start, end, status, sw,
		// reminder, values.
		nsp.insert(stime + "", etime + "", status + "", sw + "", reminder + "",
				values + "");
	}
}
