/*
 * Displays one fixed calendar entry, chosen by the "data" string extra, as a start time, end time,
 * title and body in four text views. init looks up the views before calling setData, because
 * setText writes into them. The single image works as a back button that closes the screen.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.cjdb.R;

public class Calendar_selfActivity extends Activity implements View.OnClickListener {
	private TextView tv_calendar_begin, tv_calendar_end, tv_calendar_title,
			tv_calendar_date;
	private ImageView iv_calendar_thing_self_01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_calendar_thing);
		init();
	}

	private void init() {
		iv_calendar_thing_self_01 = (ImageView) findViewById(R.id.iv_calendar_thing_self_01);
		tv_calendar_begin = (TextView) findViewById(R.id.tv_calendar_begin);
		tv_calendar_end = (TextView) findViewById(R.id.tv_calendar_end);
		tv_calendar_title = (TextView) findViewById(R.id.tv_calendar_title);
		tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);

		setData();
		setClick();
	}

	private void setClick() {
		iv_calendar_thing_self_01.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_calendar_thing_self_01:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only "0" to "3" are matched. Any other value leaves the four views with whatever the layout
	 * sets. The value comes from Calendar, which sends the tapped list position.
	 */
	public void setData() {
		Intent inten_self = getIntent();
		String data = inten_self.getStringExtra("data");
		if (data.equals("0")) {
			setText("16:30", "17:30", "市纪委市监察厅派驻机构暨纪检监察专员述职述廉会", "内容");
		} else if (data.equals("1")) {
			setText("12:20", "17:30", "潘阳湖生态经济区规划实施评估工作布置会", "内容");
		} else if (data.equals("2")) {
			setText("10:20", "17:30", "关于举办第九期“发改论坛”的通知", "内容");
		} else if (data.equals("3")) {
			setText("8:35", "17:30", "关于举办第九期“发改论坛”的通知", "内容");
		}
	}

	/**
	 * Arguments go to the views in the order begin, end, title, date, so the fourth argument, the
	 * body text, lands in tv_calendar_date.
	 */
	public void setText(String edit_begin, String edit_end,
			String edit_calendar_title, String edit_date) {
		tv_calendar_begin.setText(edit_begin);
		tv_calendar_end.setText(edit_end);
		tv_calendar_title.setText(edit_calendar_title);
		tv_calendar_date.setText(edit_date);
	}
}
