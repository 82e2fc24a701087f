/*
 * Shows a week-by-week duty roster. The screen keeps a week offset from the current week, with
 * weeks running Sunday to Saturday. The getMondayPlus-based helpers turn that offset into a header
 * range, seven column labels and seven yyyy-MM-dd dates. The arrows, the date picker and the
 * reload prompt each set the offset, show the loading panel and call getData with a date in that
 * week. getData fetches on a background thread and posts one message to myHandler, which fills
 * list and mapDaty and rebuilds the adapter on the main thread, while a request id and a 30-second
 * timeout limit which replies reach the screen.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.Duty_Adapter;
import com.norvelia.bean.CalendarTime;
import com.norvelia.bean.DutyDay;
import com.norvelia.bean.DutyDetail;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.DateTimePickDialogUtil;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Duty extends Activity implements android.view.View.OnClickListener {

	private ImageView iv_duty_01;
	private ListView listview_duty;
	private Button calendarCenter_duty;

	private ImageButton calendarRight_duty;
	private ImageButton calendarLeft_duty;
	/**
	 * Holds Calendar.DAY_OF_WEEK for today (1 for Sunday through 7 for Saturday); setAdapter
	 * passes it minus one, a 0 to 6 index into the Sunday-first columns.
	 */
	private int currentWeek = 0;

	/**
	 * The seven yyyy-MM-dd dates, Sunday first, of the week being shown; recomputed whenever weeks
	 * changes.
	 */
	private ArrayList<String> dutyDatas;
	/**
	 * Duty days from the last successful reply, keyed by their dutyDate string, so a later day
	 * with the same date replaces an earlier one.
	 */
	private HashMap<String, Object> mapDaty;

	/**
	 * Set when a request starts and cleared after the handler processes a message; volatile
	 * because the worker thread reads it before posting its result.
	 */
	private volatile boolean isRequesting = false;
	/**
	 * Incremented by each networked getData call; results carry their id in arg1 and the handler
	 * drops those that are not the latest.
	 */
	private int requestId = 0;
	/**
	 * Offset of the shown week from the current one: 0 is this week, -1 the previous, 1 the next.
	 */
	private int weeks = 0;
	/**
	 * Receives the date chosen in the picker dialog; selectorTime reads it back as yyyy-MM-dd
	 * text.
	 */
	private CalendarTime cTime = new CalendarTime();
	/**
	 * Separate instance used only for its date helpers in init and setWeek, whose results depend
	 * on the current clock rather than on instance state.
	 */
	Duty helper;
	private Duty_Adapter adapter;

	/*Loading*/
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_be_on_duty);
		init();

		getData(getNowTime());

		setWeek();
		setClick();
	}

	private void init() {
		helper = new Duty();
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		currentWeek = helper.getDayOfWeek();

		// weeks is still 0 here, so these are the dates of the current Sunday-to-Saturday week.
		dutyDatas = getWeeksData(weeks);



		iv_duty_01 = (ImageView) findViewById(R.id.iv_duty_01);
		listview_duty = (ListView) findViewById(R.id.lv_duty);
		calendarCenter_duty = (Button) findViewById(R.id.calendarCenter_duty);
		calendarRight_duty = (ImageButton) findViewById(R.id.calendarRight_duty);
		calendarLeft_duty = (ImageButton) findViewById(R.id.calendarLeft_duty);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout
				.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);

		loadingTextView.setOnClickListener(this);

		// The list stays hidden until the first successful reply makes it visible.
		listview_duty.setVisibility(View.INVISIBLE);
		mapDaty = new HashMap<String, Object>();

	}

	private void setClick() {
		calendarCenter_duty.setOnClickListener(this);
		iv_duty_01.setOnClickListener(this);
		calendarRight_duty.setOnClickListener(this);
		calendarLeft_duty.setOnClickListener(this);
	}

	/**
	 * 设置adapter
	 */

	private void setAdapter() {
		// Built from the fields as they stand; the handler calls this after filling list and
		// mapDaty, and the week handlers call it early so labels and dates already match the new
		// week.
		adapter = new Duty_Adapter(Duty.this, currentWeek-1, getNextWeeks(weeks),
				list, mapDaty,dutyDatas);
		listview_duty.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_duty_01:
			finish();
			break;
		case R.id.calendarLeft_duty:
			lastWeek();
			break;
		case R.id.calendarRight_duty:
			nextWeek();
			break;
		case R.id.calendarCenter_duty:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					Duty.this, null, 2);
			dateTimePicKDialog.dateTimePicKDialog(calendarCenter_duty, cTime);
			dateTimePicKDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectorTime();
				}
			});
			break;
		case R.id.textView:
			loadingTextView.setText(R.string.loading);
			loadingProgressBar.setVisibility(View.VISIBLE);
			// Reload requests the week shown in the header, by its Saturday.
			getData(getNextSunday(weeks, 0));
			break;
		default:
			break;
		}
	}

	private void selectorTime(){
		String aaa = getNowTime();
		String bbb = cTime.getDataTime();
		// Picked date minus today in whole days; a picked date that fails to parse also yields 0
		// and is ignored.
		int day = getTwoDay(bbb,aaa);
		if(day==0){ return;} //不能选择当天！
		// The week (Sunday to Saturday) of the picked date, counted from this week: today's offset
		// from its Sunday is 1 - getMondayPlus().
		weeks = Math.floorDiv(day + 1 - getMondayPlus(), 7);
		loadingTextView.setText(R.string.loading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		listview_duty.setVisibility(View.GONE);
		setWeek();
		dutyDatas = getWeeksData(weeks);
		// Requests the picked date itself, not the week's Saturday as lastWeek and nextWeek do.
		getData(bbb);
		// Before the first reply there is no adapter to rebuild; afterwards the old rows stay
		// hidden while the new week's labels are applied.
		if (adapter!=null){
			setAdapter();
		}
	}

	/**
	 * 上一星期
	 */
	private void lastWeek() {
		// weeks must change first, since the header, the dates and the request all derive from it.
		weeks--;
		loadingTextView.setText(R.string.loading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		listview_duty.setVisibility(View.GONE);
		setWeek();
		dutyDatas = getWeeksData(weeks);
		// Asks for the Saturday of the new week, in yyyy-MM-dd form.
		getData(getNextSunday(weeks, 0));
		if (adapter != null) {
			setAdapter();
		}
	}

	/**
	 * 下一星期
	 */
	private void nextWeek() {
		// Mirror of lastWeek, one week forward.
		weeks++;
		loadingTextView.setText(R.string.loading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		listview_duty.setVisibility(View.GONE);
		setWeek();
		dutyDatas = getWeeksData(weeks);
		getData(getNextSunday(weeks, 0));
		if (adapter != null) {
			setAdapter();
		}
	}

	/**
	 * 设置日期
	 */
	private void setWeek() {
		// The Sunday's "yyyy MM月dd" text, a dash, then the Saturday's day of month (substring(8)
		// skips "yyyy MM月"), e.g. "… 05月12-18日".
		calendarCenter_duty.setText(helper.getNextMonday(weeks) + "-"
				+ helper.getNextSunday(weeks, 1).substring(8) + "日");
	}


	public static void main(String[] args) {
	}

	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Posted runnables such as timeout also pass through here after super has run them;
			// returning keeps them out of the switch and leaves isRequesting alone.
			if (msg.getCallback() != null)
				return;
			// Replies from superseded requests are dropped; 1000 and 1001 carry no id and are not
			// filtered.
			if (msg.arg1 != requestId && (msg.what == 1002 || msg.what == 1003 || msg.what == 1004))
				return;
			// Any message for the latest request cancels the pending timeout, so one request reports only once.
			myHandler.removeCallbacks(timeout);
			switch (msg.what) {
			case 1000: {
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				toastInfo(getString(R.string.network_poor));
				break;
			}case 1001: {
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				// The timeout toast appears only while a request is still pending.
				if (isRequesting)
					toastInfo(getString(R.string.connection_timeout));
				break;
			}case 1002: {
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());

				break;
			}case 1003: {
				// Replaces the previous week's data wholesale; an empty result array leaves an
				// empty list.
				list.clear();
				mapDaty.clear();
				for (DutyDay d : (List<DutyDay>) msg.obj) {
					mapDaty.put(d.getDutyDate(), d);
					list.add(d);
				}
				loadingLayout.setVisibility(View.GONE);
				listview_duty.setVisibility(View.VISIBLE);
				setAdapter();
				break;
			}case 1004: {
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				toastInfo((String)msg.obj);
				break;
			}default: {
					break;
			}
			}
			// Once cleared, a worker that finishes later skips posting, so a reply arriving after
			// the timeout is not shown.
			isRequesting = false;
		}

	};

	/**
	 * Fires 30 seconds after getData starts; the handler turns its 1001 message into the reload
	 * prompt.
	 */
	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			// Sent as a plain message with arg1 0, which the id filter lets through.
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}

	};

	private List<DutyDay> list = new ArrayList<DutyDay>();


	private void getData(final String day) {
		if (NetworkUtils.isNetworkConnected(Duty.this)) {
			// Final copy so the worker reports the id of its own request even after requestId
			// moves on.
			final int id = ++requestId;
			isRequesting = true;
			// Restarts the 30-second window, replacing any timeout left by an earlier request.
			myHandler.removeCallbacks(timeout);
			myHandler.postDelayed(timeout, 30 * 1000);
			new Thread() {
				public void run() {
					super.run();

					Message msg = new Message();
					msg.arg1 = id;
					try {
						Thread.sleep(1000);
						SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
						String userId = sharedPreferences.getString("userGUID", "");
						String result = HttpService.getDuty(day);
						// A null reply becomes message 1004 with the loading-failure text.
						if (result != null) {
							List<DutyDay> dayList = new ArrayList<DutyDay>();
							// Reads {"result":[{dutyDate, weekDay, dutyDetail:[{gname, pname,
							// phone, dtype, stime, etime}]}]}; each day's detail entries are
							// appended to that day's DutyDetail list in order.
							JSONArray resArray = JsonUtils.getJsonArray(
									new JSONObject(result), "result");
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);
								DutyDay datyDay = new DutyDay();
								datyDay.setDutyDate(JsonUtils.getJSONString(resObj, "dutyDate"));
								datyDay.setWeekDay(JsonUtils.getJSONString(resObj, "weekDay"));

								JSONArray datailArray = JsonUtils.getJsonArray(
										resObj, "dutyDetail");
								for (int j = 0; j < datailArray.length(); j++){
									JSONObject datailObj = datailArray.getJSONObject(j);
									DutyDetail dutyDetail = new DutyDetail();
									dutyDetail.setGname(JsonUtils.getJSONString(datailObj, "gname"));
									dutyDetail.setPname(JsonUtils.getJSONString(datailObj, "pname"));
									dutyDetail.setPhone(JsonUtils.getJSONString(datailObj, "phone"));
									dutyDetail.setDtype(JsonUtils.getJSONString(datailObj, "dtype"));
									dutyDetail.setStime(JsonUtils.getJSONString(datailObj, "stime"));
									dutyDetail.setEtime(JsonUtils.getJSONString(datailObj, "etime"));

									datyDay.getDutyDetail().add(dutyDetail);
								}
								dayList.add(datyDay);
							}
							msg.what = 1003;
							msg.obj = dayList;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Skipped once the timeout or another reply has cleared isRequesting.
					if (isRequesting)
						myHandler.sendMessage(msg);

				}
			}.start();
		} else {
			// Without a connection no request id is used and the reload prompt shows at once.
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 提示吐司
	 *
	 * @param str
	 */
	private void toastInfo(String str) {
		Toast.makeText(Duty.this, str, Toast.LENGTH_LONG).show();
	}

	public String getNowTime(String dateformat) {// 可根据需要自行截取数据显示
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);// 可以方便地修改日期格式
		String hehe = dateFormat.format(now);
		return hehe;
	}

	public String getNowTime() {// 可根据需要自行截取数据显示
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 可以方便地修改日期格式
		String hehe = dateFormat.format(now);
		return hehe;
	}

	// 输入某年某月某日，判断是星期几
	// 例如2014年10月12日，是星期日
	// 调用getWeek("2014-10-12");
	public static String getWeek(String sdate) {
		// 再转换为时间
		Date date = strToDate(sdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Full weekday name in the device's default locale.
		return new SimpleDateFormat("EEEE").format(c.getTime());
	}

	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// Parsing with a ParsePosition returns null instead of throwing when the text is not
		// yyyy-MM-dd.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * 获得相隔weeks周的那一周的第一天（周日）
	 *
	 * @return
	 */
	public String getNextMonday(int weeks) {
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// mondayPlus - 1 is the offset from today to this week's Sunday: on a Wednesday mondayPlus
		// is -2, so -3 lands on Sunday; each week adds 7.
		currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus - 1);
		Date monday = currentDate.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM月dd");
		String preMonday = sdf.format(monday);
		return preMonday;
	}

	/**
	 * 获得相隔weeks周的那一周每天的日期
	 *
	 * @return
	 */
	public String[] getNextWeeks(int weeks) {
		ArrayList<String> List = new ArrayList<String>();

		for (int i = 0; i < 7; i++) {
			int mondayPlus = this.getMondayPlus();
			GregorianCalendar currentDate = new GregorianCalendar();
			currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus - 1
					+ i);
			Date monday = currentDate.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd");
			String preMonday = sdf.format(monday);
			List.add(preMonday);
		}
		// Labels the columns Sunday to Saturday with the two-digit day of month, e.g. 日(12)
		// through 六(18).
		String[] date = {"日(" + List.get(0) + ")","一(" + List.get(1) + ")","二(" + List.get(2) + ")","三(" + List.get(3) + ")","四(" + List.get(4) + ")","五(" + List.get(5) + ")","六(" + List.get(6) + ")"};
		return date;
	}

	/**
	 * 获得相隔weeks周的那一周每天的日期
	 *
	 * @return
	 */
	public ArrayList<String> getWeeksData(int weeks) {
		ArrayList<String> List = new ArrayList<String>();

		for (int i = 0; i < 7; i++) {
			int mondayPlus = this.getMondayPlus();
			GregorianCalendar currentDate = new GregorianCalendar();
			currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus - 1
					+ i);
			Date monday = currentDate.getTime();
			// Same seven days as getNextWeeks, as full yyyy-MM-dd dates.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String preMonday = sdf.format(monday);
			List.add(preMonday);
		}
		return List;
	}

	/**
	 * 获得相隔weeks周的那一周的最后一天（周六）
	 *
	 * @return
	 */
	public String getNextSunday(int weeks, int index) {
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// mondayPlus + 5 is six days past this week's Sunday, the Saturday: on a Wednesday -2 + 5
		// = 3.
		currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus + 5);
		Date monday = currentDate.getTime();

		SimpleDateFormat sdf;
		// index 1 gives the header form used by setWeek; any other value gives yyyy-MM-dd for
		// requests.
		if (index == 1)
			sdf = new SimpleDateFormat("yyyy MM月dd");
		else
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		String preMonday = sdf.format(monday);
		return preMonday;
	}

	/**
	 * 获得当前日期与本周一相差的天数
	 *
	 * @return 相差的天数
	 */
	private int getMondayPlus() {
		Calendar cd = Calendar.getInstance();

		// Shifts Calendar's 1 to 7 into 0 for Sunday through 6 for Saturday.
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1;

		// Monday gives 0 and Sunday gives 1, so Sunday counts as the day before the week's Monday;
		// other days give 1 - dayOfWeek, e.g. Saturday -5.
		if (dayOfWeek == 1) {
			return 0;
		} else {
			return 1 - dayOfWeek;
		}
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static int getMonth() {
		// Calendar months start at 0, so this returns 1 to 12.
		return (Calendar.getInstance().get(Calendar.MONTH)) + 1;
	}

	public static int getDayOfYear() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getWeekOfMonth() {
		// Which occurrence of today's weekday this is in the month, e.g. 2 on the second Tuesday.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH);
	}

	public static Date getTimeYearNext() {
		Date dt = null;
		Calendar calendar = Calendar.getInstance();
		// Now plus 183 days.
		calendar.add(Calendar.DAY_OF_YEAR, 183);
		dt = calendar.getTime();
		return dt;
	}

	public static int getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		int i = 0;
		try {
			java.util.Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);

			// Whole days from sj2 to sj1, truncated toward zero; positive when sj1 is later.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
			i = (int) day;
		} catch (Exception e) {
		}
		// A parse failure leaves i at 0, the same answer as for equal dates.
		return i;
	}
}
