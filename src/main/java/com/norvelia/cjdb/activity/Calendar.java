/*
 * Shows a month calendar with a year-and-month header, arrows for paging the month and a fixed
 * list below it, and sends clicks on to other screens. init registers this activity for the
 * buttons, arrows and list rows, so onClick dispatches by view id and onItemClick by row position.
 * The header is refreshed from the CalendarView after every page change, and list rows open
 * Calendar_selfActivity with the row index as a string extra.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.activity.view.CalendarView;
import com.norvelia.adapter.Calendar_thing_Adapter;
import com.norvelia.cjdb.R;

import java.util.Date;

public class Calendar extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_calendar;
	private Intent intent;
	private Button iv_calendar_01, iv_calendar_02;
	private CalendarView calendar;// 变量名称当前(本年本月)
	private TextView calendarCenter;// 中间显示年月的TextView
	private ImageView calendarLeft, calendarRight;// 点击改变月份的ImageView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		init();
	}

	/**
	 * Must run after setContentView, because every findViewById here searches the calendar layout.
	 * The header is filled once here and afterwards only by the arrow handlers.
	 */
	private void init() {
		iv_calendar_01 = (Button) findViewById(R.id.iv_calendar_01);
		iv_calendar_01.setOnClickListener(this);
		iv_calendar_02 = (Button) findViewById(R.id.iv_calendar_02);
		iv_calendar_02.setOnClickListener(this);

		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setOnItemClickListener(new calendarItemClickListener());
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarCenter.setText(calendar.getYearAndmonth());
		calendarRight = (ImageView) findViewById(R.id.calendarRight);
		calendarLeft = (ImageView) findViewById(R.id.calendarLeft);
		calendarRight.setOnClickListener(this);
		calendarLeft.setOnClickListener(this);

		lv_calendar = (ListView) findViewById(R.id.lv_calendar);
		lv_calendar.setAdapter(new Calendar_thing_Adapter(this));
		lv_calendar.setOnItemClickListener(this);
	}

	class calendarItemClickListener implements CalendarView.OnItemClickListener {

		@Override
		public void OnItemClick(Date clickDate) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_calendar_01:
			finish();
			break;
		case R.id.iv_calendar_02:
			intent = new Intent(Calendar.this, Calendar_Add.class);
			startActivity(intent);
			break;

		// The month is moved before the label is read, so the label shows the new month. Swapping
		// the two lines would show the month just left.
		case R.id.calendarLeft:
			calendar.clickLeftMonth();
			calendarCenter.setText(calendar.getYearAndmonth());
			break;
		case R.id.calendarRight:
			calendar.clickRightMonth();
			calendarCenter.setText(calendar.getYearAndmonth());
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the first four rows passes its own index as the "data" extra. For example, position
	 * 2 sends "2", which Calendar_selfActivity matches to its third fixed entry. Rows from
	 * position 4 on start nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			intent = new Intent(Calendar.this, Calendar_selfActivity.class);
			intent.putExtra("data", "0");
			startActivity(intent);
		} else if (position == 1) {
			intent = new Intent(Calendar.this, Calendar_selfActivity.class);
			intent.putExtra("data", "1");
			startActivity(intent);
		} else if (position == 2) {
			intent = new Intent(Calendar.this, Calendar_selfActivity.class);
			intent.putExtra("data", "2");
			startActivity(intent);
		} else if (position == 3) {
			intent = new Intent(Calendar.this, Calendar_selfActivity.class);
			intent.putExtra("data", "3");
			startActivity(intent);
		}
	}
}
