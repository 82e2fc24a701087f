/*
 * Shows a month calendar that marks the days having agenda items and, below it, a list of agenda
 * items for the chosen month or day. Loads run on background threads that call HttpService, parse
 * the JSON reply into Agenda objects and hand the results to the main thread through postAgendas
 * and handler messages. Every message or Runnable the handler dispatches also closes the loading
 * dialog and cancels the 10-second timeout. The shared state is cal (the selected date),
 * agendaList (which CardAdapter reads) and dateList (the marked days). Month buttons, date taps
 * and a return from the add screen each show the dialog, arm the timeout and then start a load.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Agenda;
import com.norvelia.calendar.CalendarPickerView;
import com.norvelia.calendar.MonthCellDescriptor;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.NoScrollListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgendaActivity extends Activity implements
		View.OnClickListener {
	private static final int REFRESH_LIST = 1;
	private static final int REFRESH_CALENDAR = 2;
	private static final int CHANGE_MONTH = 3;
	private static final int INIT_CA = 5;
	private static final int ADD_AGENDA = 6;
	protected static final int REFRESH_MONTH_AGENDA = 11;
	private final List<Agenda> agendaList = new ArrayList<Agenda>();
	/**
	 * Copy-on-write, so the month loader can clear and refill it on its worker thread while the
	 * main thread iterates it.
	 */
	private final List<Date> dateList = new CopyOnWriteArrayList<Date>();
	private NoScrollListView listView;
	private CardAdapter adapter;
	private static final String TAG = "AgendaActivity";
	private Button backBtn, addBtn;
	private CalendarPickerView calendar;
	private ImageButton previousMth, nextMth;
	private Calendar cal;
	private TextView calendarTxt, no_agenda;
	private SimpleDateFormat format, format_date;
	private ProgressDialog dialog;
	private String userGUID;
	private int currentPosition;

	/**
	 * Overrides dispatchMessage, the entry point for both sent messages and posted Runnables.
	 * super runs the Runnable, or handleMessage for a plain message, and then the dialog is closed
	 * and the timeout is cancelled. Codes 1000 and 1001 are the no-network and timeout notices. A
	 * code with no case, such as 1004, gets only the dismissal.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			removeCallbacks(timeout);
			switch (msg.what) {
			case REFRESH_LIST:
				setAdapter();
				break;
			case REFRESH_CALENDAR:
				initCalendar();
				break;
			case CHANGE_MONTH:
				calendarTxt.setText(format.format(cal.getTime()));
				break;
			case 1000:
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:
				toastInfo(getString(R.string.connection_timeout));
				break;
			// Sent after a failed month load: redraws the calendar with the previous dateList and
			// queues CHANGE_MONTH to reset the header to cal's date.
			case INIT_CA:
				initCalendar();
				sendEmptyMessage(CHANGE_MONTH);
				break;
			case REFRESH_MONTH_AGENDA:
				initCalendar();
				setAdapter();
				break;
			}
		}
	};

	/**
	 * A tap on a day moves cal to that day, redraws the calendar and loads only that day's items.
	 * The request sends yyyy-MM-dd, so the time part of the tapped Date is dropped.
	 */
	private final CalendarPickerView.OnDateSelectedListener dateListener = new CalendarPickerView.OnDateSelectedListener() {
		@Override
		public void onDateSelected(Date date, MonthCellDescriptor cell) {
			calendarTxt.setText(format.format(date));
			cal.setTime(date);
			initCalendar();
			getProgressDialog();
			// 超时提示
			handler.postDelayed(timeout, 10000L);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			initListData(format.format(date), userGUID);
		}
	};
	/**
	 * Posted 10 s after a load starts. If no dispatched message has removed it by then, it sends
	 * 1001, which shows the timeout toast and closes the dialog.
	 */
	Runnable timeout = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1001);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agendar);
		OAApp.getInstance().addActivity(this);
		format = new SimpleDateFormat("yyyy年MM月dd日");
		format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		userGUID = getSharedPreferences("config", 0)
				.getString("userGUID", "");
		cal = Calendar.getInstance();
		// initViews writes the header from format and cal, so both must be set above. initCalendar
		// likewise reads cal.
		initViews();
		initCalendar();
		// Creates the adapter over the still-empty agendaList and shows the no-agenda text. Later
		// loads only have to notify the adapter.
		setAdapter();
		// The first month load shows the dialog but arms no timeout. The first message the load
		// sends back closes the dialog.
		getProgressDialog();
		initCalendarData(new SimpleDateFormat("yyyy-MM-dd").format(cal
				.getTime()), userGUID);
		setListeners();
	}

	private void setListeners() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		previousMth.setOnClickListener(this);
		nextMth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.add_button:
			Intent it = new Intent(AgendaActivity.this, Calendar_Add.class);
			startActivityForResult(it, ADD_AGENDA);
			break;
		case R.id.previous:
			lastMonth();
			break;
		case R.id.next:
			nextMonth();
			break;
		}
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_button);
		addBtn = (Button) findViewById(R.id.add_button);
		calendar = (CalendarPickerView) findViewById(R.id.calendar);
		calendar.setOnDateSelectedListener(dateListener);
		listView = (NoScrollListView) findViewById(R.id.listView);
		previousMth = (ImageButton) findViewById(R.id.previous);
		nextMth = (ImageButton) findViewById(R.id.next);
		calendarTxt = (TextView) findViewById(R.id.calendar_txt);
		calendarTxt.setText(format.format(cal.getTime()));
		no_agenda = (TextView) findViewById(R.id.no_agenda);
	}

	/**
	 * Creates the adapter once, over agendaList itself, so later changes to that list show through
	 * it. An empty list hides the list view and shows the no-agenda text instead.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new CardAdapter(agendaList);
		}
		if (agendaList.size() > 0) {
			LogUtils.log(TAG, "--->size=" + agendaList.size());
			no_agenda.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			no_agenda.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Synchronized, like getScheduelCount, over dateList. Passes the marked days to the picker,
	 * then rebuilds the picker around cal's date in single-selection mode.
	 */
	private synchronized void initCalendar() {
		calendar.setAgendas(dateList);
		calendar.init(cal.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE);
	}

	/**
	 * Fetches one day's items on a new thread. On success it posts the list before sending
	 * REFRESH_LIST, and the handler runs them in the order queued, so agendaList is already filled
	 * when setAdapter checks its size. No network sends 1000 and a null reply sends 1004. Any
	 * exception, including a bad time from convertTimeString, sends 1001.
	 */
	private void initListData(final String date, final String orguid) {
		new Thread() {
			public void run() {
				try {
					if (NetworkUtils.isNetworkConnected(AgendaActivity.this)) {
						final List<Agenda> list = new ArrayList<Agenda>();
						String result = HttpService.requestAgendaByDay(date, orguid);
						if (result != null) {
							JSONObject obj_result = new JSONObject(result);
							JSONArray arr = JsonUtils.getJsonArray(obj_result, "list");
							Agenda agenda;
							JSONObject o;
							for (int i = 0; i < arr.length(); i++) {
								o = arr.getJSONObject(i);
								agenda = new Agenda();
								agenda.setContent(JsonUtils.getJSONString(o,
										"content"));
								agenda.setFinishtime(convertTimeString(JsonUtils.getJSONString(o,
										"finishTime")));
								agenda.setGuid(JsonUtils.getJSONString(o, "id"));
								agenda.setCategory(JsonUtils.getJSONString(o,
										"category"));
								agenda.setStarttime(convertTimeString(JsonUtils.getJSONString(o,
										"startTime")));
								agenda.setTitle(JsonUtils.getJSONString(o, "title"));
								list.add(agenda);
							}
							postAgendas(list);
							Message msg = handler.obtainMessage(REFRESH_LIST);
							msg.sendToTarget();
						} else {
							handler.obtainMessage(1004)
									.sendToTarget();
						}
					} else {
						handler.obtainMessage(1000)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1001);
				}
			};
		}.start();
	}
	

	/**
	 * Fetches a month's items plus the days to mark. Unlike the day load, it reads title with
	 * getString, which throws when the key is missing and so lands in the catch. Every failure
	 * path sends 1004 and then INIT_CA, so the calendar is still redrawn.
	 */
	private void initCalendarData(final String date, final String orguid) {
		new Thread() {
			public void run() {
				try {
					if (NetworkUtils.isNetworkConnected(AgendaActivity.this)) {
						LogUtils.log(TAG, "date:"+date);
						String result = HttpService.requestAgendaByMonth(date, orguid);
						if (result != null) {
							JSONObject obj_result = new JSONObject(result);
							Agenda agenda;
							final List<Agenda> list = new ArrayList<Agenda>();
							JSONObject obj;
							JSONArray arr = obj_result.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								obj = arr.getJSONObject(i);
								agenda = new Agenda();
								agenda.setContent(JsonUtils.getJSONString(obj,
										"content"));
								agenda.setFinishtime(convertTimeString(JsonUtils.getJSONString(obj,
										"finishTime")));
								agenda.setGuid(JsonUtils.getJSONString(obj, "id"));
								agenda.setCategory(JsonUtils.getJSONString(obj,
										"category"));
								agenda.setStarttime(convertTimeString(JsonUtils.getJSONString(obj,
										"startTime")));
								agenda.setTitle(obj.getString("title"));
								list.add(agenda);
							}
							arr = JsonUtils.getJsonArray(obj_result, "datelist");
							dateList.clear();
							for (int i = 0; i < arr.length(); i++) {
								obj = arr.getJSONObject(i);
								// Each start time is normalised by convertTimeString and parsed
								// back with a formatter of the same pattern, so only the
								// day and time survive as a Date.
								dateList.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(convertTimeString(
										JsonUtils.getJSONString(obj,
												"starttime"))));
							}
							// The list Runnable is queued before REFRESH_CALENDAR and
							// REFRESH_LIST, so both redraws see the new data.
							postAgendas(list);
							handler.obtainMessage(REFRESH_CALENDAR).sendToTarget();
							Message msg = handler.obtainMessage(REFRESH_LIST);
							msg.sendToTarget();
						} else {
							handler.obtainMessage(1004)
									.sendToTarget();
							handler.obtainMessage(INIT_CA).sendToTarget();
						}
					} else {
						handler.obtainMessage(1000)
								.sendToTarget();
						handler.obtainMessage(INIT_CA).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1004)
							.sendToTarget();
					handler.obtainMessage(INIT_CA).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * Binds each agenda row to its start time, end time and title; a click opens the detail
	 * screen. It keeps the same List object it is given, so agendaList changes reach it.
	 */
	public class CardAdapter extends BaseAdapter {
		private List<Agenda> list = new ArrayList<Agenda>();

		public CardAdapter(List<Agenda> list) {
			this.list = list;
			// These assign the adapter's own format fields, declared at the end of the class. They
			// shadow the activity's header formatter, which stays untouched.
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format_out = new SimpleDateFormat("HH:mm");
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Agenda data = list.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listview_agenda_item, null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.endTime = (TextView) convertView
						.findViewById(R.id.end_time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Keeps the text after the last space, which is the time part of a yyyy-MM-dd HH:mm:ss
			// string. An 8-character HH:mm:ss such as 09:30:00 becomes 09:30; other lengths are
			// shown as they are.
			String beginTime = data.getStarttime().substring(
					data.getStarttime().lastIndexOf(" ") + 1);
			String endTime = data.getFinishtime().substring(
					data.getFinishtime().lastIndexOf(" ") + 1);
			if (beginTime.length() == 8) {
				beginTime = beginTime.substring(0, 5);
			}
			if (endTime.length() == 8) {
				endTime = endTime.substring(0, 5);
			}
			viewHolder.time.setText(beginTime);
			viewHolder.endTime.setText(endTime);
			viewHolder.content.setText(data.getTitle());
			// The row's position goes in a keyed tag, separate from the ViewHolder tag, so the one
			// shared listener knows which item was tapped. It is rewritten on every bind because
			// rows are recycled.
			convertView.setTag(R.id.tag_first, position);
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		/**
		 * Passes the tapped Agenda to AgendaDetailActivity under the key agenda, which that screen
		 * reads back, and records the tapped position in currentPosition.
		 */
		private final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v
						.getTag(R.id.tag_first);
				Intent it = new Intent(AgendaActivity.this,
						AgendaDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("agenda", (Serializable) list.get(position));
				it.putExtras(bundle);
				startActivity(it);
				currentPosition = position;
			}
		};
		SimpleDateFormat format, format_out;
	}

	/**
	 * Holds a row's three text views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static final class ViewHolder {
		TextView content, time, endTime;
	}

	/**
	 * Normalises a server time to yyyy-MM-dd HH:mm:ss and picks the parser by content. A comma
	 * means a US-English long month name with a 12-hour clock and AM/PM marker, a hyphen means the
	 * target pattern already, and anything else is read as trimmed epoch milliseconds. Null or
	 * empty input gives the current time. ParseException and NumberFormatException propagate to
	 * the loaders' catch blocks, and output uses the default time zone.
	 */
	private String convertTimeString(String time) throws Exception {
		SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String returnstr = "";
		if (!TextUtils.isEmpty(time)) {
			if (time.contains(",")) {
				SimpleDateFormat format = new SimpleDateFormat(
						"MMMMM dd, yyyy hh:mm:ss aaa", Locale.US);
				Date date = format.parse(time);
				returnstr = format_date.format(date);
			} else if (time.contains("-")) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				Date date = format.parse(time);
				returnstr = format_date.format(date);
			} else {// Long类型
				Date date = new Date(Long.parseLong(time.trim()));
				returnstr = format_date.format(date);
			}
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			Date date = new Date(currentTimeMillis);
			returnstr = format_date.format(date);
		}
		return returnstr;
	}

	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts the change through the handler, so agendaList, which the adapter reads, changes only
	 * on the main thread. The contents are replaced, not appended, and the dispatch also closes
	 * the dialog.
	 */
	private void postAgendas(final List<Agenda> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				agendaList.clear();
				agendaList.addAll(list);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Counts marked days whose time is at or after the current moment, which is read afresh for
	 * each date.
	 */
	private synchronized int getScheduelCount() {
		int count = 0;
		for (Date date : dateList) {
			format_date.format(date);
			if (date.getTime() >= System.currentTimeMillis()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Moves cal one month ahead. Calendar.add clamps a day the new month lacks, so a clamped day
	 * comes out below oldDay and is reset to 1: day 31 into a 30-day month gives 30, and since 31
	 * > 30 the day becomes 1. After that come the redraw, dialog, timeout and reload, and 200 ms
	 * later REFRESH_CALENDAR redraws the picker with whatever dateList then holds.
	 */
	private void nextMonth() {
		int oldDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.add(Calendar.MONTH, 1);
		if (oldDay > cal.get(Calendar.DAY_OF_MONTH)) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, oldDay);
		}
		initCalendar();
		calendarTxt.setText(format.format(cal.getTime()));
		getProgressDialog();
		// 超时提示
		handler.postDelayed(timeout, 10000L);
		if (adapter != null) {
			// Empties the shown list while the new month loads (before the load starts, so that
			// a fast load's rows are not cleared).
			agendaList.clear();
			adapter.notifyDataSetChanged();
		}
		initCalendarData(new SimpleDateFormat("yyyy-MM-dd").format(cal
				.getTime()), userGUID);
		handler.sendEmptyMessageDelayed(REFRESH_CALENDAR, 200);

	}

	/**
	 * Goes back one month with the same reset-to-day-1 rule as nextMonth, and redraws after 300 ms
	 * instead.
	 */
	private void lastMonth() {
		int oldDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.add(Calendar.MONTH, -1);
		if (oldDay > cal.get(Calendar.DAY_OF_MONTH)) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, oldDay);
		}
		initCalendar();
		calendarTxt.setText(format.format(cal.getTime()));
		getProgressDialog();
		// 超时提示
		handler.postDelayed(timeout, 10000L);
		if (adapter != null) {
			agendaList.clear();
			adapter.notifyDataSetChanged();
		}
		initCalendarData(new SimpleDateFormat("yyyy-MM-dd").format(cal
				.getTime()), userGUID);
		handler.sendEmptyMessageDelayed(REFRESH_CALENDAR, 300);
	}

	/**
	 * Replaces the dialog field with a newly shown dialog, and the handler dismisses only the
	 * dialog the field holds when a message arrives. Cancelling the dialog removes the pending
	 * timeout, so no timeout toast follows.
	 */
	private void getProgressDialog() {
		dialog = new ProgressDialog(AgendaActivity.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.removeCallbacks(timeout);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, with ADD_AGENDA, so the month reload
		// runs only when the add screen finishes with result code 6.
		if (resultCode == ADD_AGENDA) {
			getProgressDialog();
			// 超时提示
			handler.postDelayed(timeout, 10000L);
			initCalendarData(new SimpleDateFormat("yyyy-MM-dd").format(cal
					.getTime()), userGUID);
		}
	}
}
