/*
 * Shows one agenda item passed in the launching Intent's extras under the key agenda: its title
 * and content with label prefixes, and its start and finish each split into a yyyy/MM/dd date and
 * an HH:mm time. The times are parsed with the yyyy-MM-dd HH:mm:ss pattern that AgendaActivity
 * writes them in, and the back button just finishes.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvelia.bean.Agenda;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AgendaDetailActivity extends Activity {
	private Agenda agenda;
	private Button backBtn;
	private SimpleDateFormat format1, format2, format_date;
	private TextView title, fromTime, fromDate, toDate, toTime,
			content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_detail);
		OAApp.getInstance().addActivity(this);
		format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format1 = new SimpleDateFormat("yyyy/MM/dd");
		format2 = new SimpleDateFormat("HH:mm");
		// Needs extras holding an Agenda under agenda; getExtras returns null when the Intent
		// carries no extras.
		agenda = (Agenda) getIntent().getExtras().getSerializable("agenda");
		initView();
		setListeners();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.back_button);
		fromDate = (TextView) findViewById(R.id.from_calendar_date);
		fromTime = (TextView) findViewById(R.id.from_calendar_time);
		toDate = (TextView) findViewById(R.id.to_calendar_date);
		toTime = (TextView) findViewById(R.id.to_calendar_time);
		title = (TextView) findViewById(R.id.input_title);
		content = (TextView) findViewById(R.id.input_content);
		title.setText("标题："+agenda.getTitle());
		content.setText("内容："+agenda.getContent());
		Date begin = null, end = null;
		// If the start fails to parse, the finish is never tried, so both stay null and all four
		// time fields keep their layout text.
		try {
			begin = format_date.parse(agenda.getStarttime());
			end = format_date.parse(agenda.getFinishtime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (begin != null) {
			fromDate.setText(format1.format(begin));
			fromTime.setText(format2.format(begin));
		}
		if (end != null) {
			toDate.setText(format1.format(end));
			toTime.setText(format2.format(end));
		}
	}

	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AgendaDetailActivity.this.finish();
			}
		});
	}
}
