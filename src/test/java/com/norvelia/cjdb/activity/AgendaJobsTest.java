/*
 * Robolectric tests that drive the agenda, calendar and duty roster screens through their views
 * and check what those views show. Most screens are opened the way a user reaches them: log in,
 * wait for the home grid, click the icon with a given label, then build the activity from the
 * intent that click started. Background loads are polled with waitFor until the lists settle.
 * Expected values are fixed rows for the agenda, or the roster that HttpService returns for the
 * same week, with dates computed from today's Calendar so the assertions hold on any day. The duty
 * helpers assume a Sunday-to-Saturday week.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvelia.calendar.MonthCellDescriptor;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.R;
import com.norvelia.stub.SystemCalendarProvider;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Agenda, calendar and duty roster, from the home icons (Calendar from its own launch) against
 * the office stand-in's schedule (stubs/data/schedule.json) and duty roster (duty.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

	/**
	 * Runs once for the whole class, so every test shares the server setup made by
	 * AppRun.office(); the add-form test calls it again after pointing the server elsewhere.
	 */
	@BeforeClass
	public static void standIn() throws Exception {
		AppRun.office();
	}

	// ---- agenda ----

	@Test
	public void agendaMonthListsTheMonthsEntriesMarksTheirDaysAndMovesBetweenMonths() throws Exception {
		// Reaching the screen through the home grid also asserts that the icon with this label
		// starts AgendaActivity.
		AgendaActivity agenda = openFromHome("zhangsan", "个人日程", AgendaActivity.class);
		// The month loads in the background, so at least four rows must be present before the
		// content is checked.
		waitFor(() -> rows(agenda).size() >= 4);
		// containsAll rather than equals, so other entries in the same month do not fail the test.
		assertTrue(rows(agenda).containsAll(Arrays.asList("09:00 10:30 区政府常务会议",
				"09:00 11:00 接待市督查组", "14:30 16:00 信息化建设项目评审", "08:30 12:00 党组理论学习")));
		// Days 5, 12 and 20 must carry the agenda dot that markedDays looks for.
		assertTrue(markedDays(agenda).containsAll(Arrays.asList(5, 12, 20)));
		print("个人日程 AgendaActivity", agenda);

		// Each click on next loads one month later; the header and the dots must follow.
		agenda.findViewById(R.id.next).performClick();
		waitFor(() -> rows(agenda).contains("10:00 11:30 年度工作总结会"));
		// title(1) gives eight characters (four-digit year, 年, two-digit month, 月), so only that
		// prefix of the header is compared.
		assertEquals(title(1), text(agenda, R.id.calendar_txt).substring(0, 8));
		assertTrue(markedDays(agenda).contains(8));

		agenda.findViewById(R.id.next).performClick();
		// Two months ahead holds no entries: the empty view replaces the list and no day is
		// marked.
		waitFor(() -> agenda.findViewById(R.id.no_agenda).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, agenda.findViewById(R.id.listView).getVisibility());
		assertEquals(0, markedDays(agenda).size());

		// one month at a time: each move starts its own load
		agenda.findViewById(R.id.previous).performClick();
		// Each click waits for its own month before the next, so three clicks back go from two
		// months ahead to one month before now.
		waitFor(() -> rows(agenda).contains("10:00 11:30 年度工作总结会"));
		agenda.findViewById(R.id.previous).performClick();
		waitFor(() -> rows(agenda).contains("09:00 10:30 区政府常务会议"));
		agenda.findViewById(R.id.previous).performClick();
		waitFor(() -> rows(agenda).contains("15:00 17:00 街道社区调研"));
		assertEquals(title(-1), text(agenda, R.id.calendar_txt).substring(0, 8));
	}

	@Test
	public void agendaDayListsThatDaysEntriesAndAnEntryOpensItsDetail() throws Exception {
		AgendaActivity agenda = openFromHome("zhangsan", "个人日程", AgendaActivity.class);
		waitFor(() -> rows(agenda).size() >= 4);
		// Picking day 12 narrows the list to that day; the equals below also proves no other entry
		// of the month is left.
		pickDay(agenda, 12);
		List<String> day = Arrays.asList("09:00 11:00 接待市督查组", "14:30 16:00 信息化建设项目评审");
		waitFor(() -> rows(agenda).equals(day));

		ListView list = agenda.findViewById(R.id.listView);
		// A row built with a null convertView carries the click listener that starts the detail;
		// the started intent is then used to build AgendaDetailActivity.
		list.getAdapter().getView(0, null, list).performClick();
		Intent it = shadowOf(agenda).getNextStartedActivity();
		AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, it).setup().get();
		print("日程详情 AgendaDetailActivity", detail);
		// The detail shows dates as yyyy/MM/dd, so the expected value is this year and month
		// followed by 12, the same for start and end.
		String date = new SimpleDateFormat("yyyy/MM/").format(Calendar.getInstance().getTime()) + "12";
		assertEquals(Arrays.asList("标题：接待市督查组", "内容：陪同市督查组检查重点项目进度。", date, "09:00", date, "11:00"),
				Arrays.asList(text(detail, R.id.input_title), text(detail, R.id.input_content),
						text(detail, R.id.from_calendar_date), text(detail, R.id.from_calendar_time),
						text(detail, R.id.to_calendar_date), text(detail, R.id.to_calendar_time)));
	}

	@Test
	public void anAddedEntryIsSavedIntoTheSystemCalendarTooAndShowsInTheMonthAndItsDay() throws Exception {
		// Registers SystemCalendarProvider under its authority; the events query further down
		// reads what the add screen inserts.
		Robolectric.setupContentProvider(SystemCalendarProvider.class, SystemCalendarProvider.AUTHORITY);
		AgendaActivity agenda = openFromHome("lisi", "个人日程", AgendaActivity.class);
		waitFor(() -> rows(agenda).contains("09:30 10:00 报送月度统计报表"));
		agenda.findViewById(R.id.add_button).performClick();
		// The for-result record keeps the intent, so the add screen's result can be routed back to
		// this agenda with receiveResult.
		Intent addIntent = shadowOf(agenda).getNextStartedActivityForResult().intent;
		Calendar_Add add = Robolectric.buildActivity(Calendar_Add.class, addIntent).setup().get();

		((EditText) add.findViewById(R.id.edit_title)).setText("走访企业");
		((EditText) add.findViewById(R.id.edit_description)).setText("走访辖区重点企业，了解用工情况。");
		// today gives the year and month the agenda shows, so an entry on the 25th appears in the
		// current month once it is added.
		Calendar today = Calendar.getInstance();
		AlertDialog picker = open(add, R.id.dateset_start);
		DatePicker date = picker.findViewById(R.id.vw_date_picker);
		// the picker opens on the start date as it is shown (today), not a month earlier
		assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
				Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		// Start and end are both set on the 25th of this month, 15:00 to 16:30.
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 25);
		confirm(picker);
		pickTime(add, R.id.timeset_start, 15, 0);
		pickDate(add, R.id.dateset_end, today.get(Calendar.YEAR), today.get(Calendar.MONTH), 25);
		pickTime(add, R.id.timeset_end, 16, 30);
		// The alert time reads half an hour before the start: 15:00 minus 30 minutes is 14:30.
		assertEquals("14:30", text(add, R.id.prompt_time_text));
		// SMS alerts and the system calendar option are both turned on before saving.
		add.findViewById(R.id.sms_alerts).performClick();
		add.findViewById(R.id.add_system_calendar).performClick();
		print("新建日程 Calendar_Add", add);
		// rl_calenda_ting_01 is the save action, the same one the save helper clicks.
		add.findViewById(R.id.rl_calenda_ting_01).performClick();
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		// Result code 6 is handed back to the agenda unchanged at the receiveResult below.
		assertEquals(6, shadowOf(add).getResultCode());

		// The provider is set up fresh in this test, so the first event is the one just saved.
		Cursor events = add.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertTrue(events.moveToFirst());
		assertEquals("走访企业", events.getString(events.getColumnIndex("title")));
		Calendar start = (Calendar) today.clone();
		start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 25, 15, 0, 0);
		// The cloned Calendar keeps today's milliseconds because set does not clear them, so both
		// sides are compared in whole seconds.
		assertEquals(start.getTimeInMillis() / 1000, events.getLong(events.getColumnIndex("dtstart")) / 1000);

		// Delivering the result lets the agenda reload its month, which should now hold the new
		// entry and a dot on the 25th.
		shadowOf(agenda).receiveResult(addIntent, 6, shadowOf(add).getResultIntent());
		waitFor(() -> rows(agenda).contains("15:00 16:30 走访企业"));
		// Day 5 keeps its existing dot next to the new one on the 25th.
		assertTrue(markedDays(agenda).containsAll(Arrays.asList(5, 25)));
		pickDay(agenda, 25);
		waitFor(() -> rows(agenda).equals(Arrays.asList("15:00 16:30 走访企业")));
	}

	@Test
	public void theAddFormChecksTitleThenContentThenEndBeforeStartThenTheNetwork() throws Exception {
		// Built directly, without the agenda, because only the form's checks and failing saves run
		// here.
		Calendar_Add add = Robolectric.buildActivity(Calendar_Add.class).setup().get();
		// With every field empty, the title check fires first; the content check is reached only
		// once a title is set.
		save(add);
		assertEquals(add.getString(R.string.title_not_allowed_null), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_title)).setText("标题");
		save(add);
		assertEquals(add.getString(R.string.content_not_allowed_null), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_description)).setText("内容");

		// the pickers keep the end after the start, except when the end's date moves back onto the
		// start's day with an earlier time
		Calendar today = Calendar.getInstance();
		// Calendar.add rolls past the month end, so tomorrow is correct on the last day of a month
		// too.
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Start today at 10:00 and end tomorrow at 09:00 is valid; moving the end date back to
		// today then gives an end of 09:00 before a start of 10:00, which the pickers let through.
		pickTime(add, R.id.timeset_start, 10, 0);
		pickDate(add, R.id.dateset_end, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		pickTime(add, R.id.timeset_end, 9, 0);
		pickDate(add, R.id.dateset_end, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		save(add);
		// The save rejects that pair with end_before_start.
		assertEquals(add.getString(R.string.end_before_start), ShadowToast.getTextOfLatestToast());

		// Ending today at 11:00 makes the pair valid again before the next cases.
		pickTime(add, R.id.timeset_end, 11, 0);
		// a start date past the end takes the end along, an end time before the start pulls the start
		// back: the buttons and the alert time follow
		pickDate(add, R.id.dateset_start, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		// A start of tomorrow 10:00 lies past the end of today 11:00, so the end moves along and
		// its time button reads 10:00.
		assertEquals("10:00", text(add, R.id.timeset_end));
		// An end of 09:30 falls before the 10:00 start, so the start is pulled back to 09:30 and
		// the alert becomes 09:00, half an hour earlier.
		pickTime(add, R.id.timeset_end, 9, 30);
		assertEquals(Arrays.asList("09:30", "09:00"), Arrays.asList(text(add, R.id.timeset_start), text(add, R.id.prompt_time_text)));
		// a server that cannot be reached: the save fails at once, not after the timeout
		try (ServerSocket closed = new ServerSocket(0)) {
			// oa.server is the system property this test uses to point the app at the closed port.
			System.setProperty("oa.server", "127.0.0.1:" + closed.getLocalPort());
		}
		try {
			save(add);
			waitFor(() -> add.getString(R.string.add_failure).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so a failing assertion does not leave later tests pointed at
			// the dead port.
			AppRun.office();
		}
		ConnectivityManager cm = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen report network_poor; the form must stay open.
		shadowOf(cm).setActiveNetworkInfo(null);
		save(add);
		waitFor(() -> add.getString(R.string.network_poor).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!add.isFinishing());
	}

	// ---- calendar ----

	@Test
	public void calendarMovesBetweenMonthsAndItsRowsOpenTheirEntry() throws Exception {
		// Fully qualified because java.util.Calendar is imported under the same simple name.
		com.norvelia.cjdb.activity.Calendar calendar = Robolectric.buildActivity(com.norvelia.cjdb.activity.Calendar.class).setup().get();
		// The header shows widgets_year_month for the month on screen, starting at the current
		// one.
		assertEquals(yearMonth(calendar, 0), text(calendar, R.id.calendarCenter));
		calendar.findViewById(R.id.calendarRight).performClick();
		assertEquals(yearMonth(calendar, 1), text(calendar, R.id.calendarCenter));
		// Two clicks left go from one month ahead to one month before now.
		calendar.findViewById(R.id.calendarLeft).performClick();
		calendar.findViewById(R.id.calendarLeft).performClick();
		assertEquals(yearMonth(calendar, -1), text(calendar, R.id.calendarCenter));

		ListView list = calendar.findViewById(R.id.lv_calendar);
		// Clicks the second row; its detail must show that entry's start, end and title.
		list.performItemClick(null, 1, 0);
		Intent it = shadowOf(calendar).getNextStartedActivity();
		Calendar_selfActivity self = Robolectric.buildActivity(Calendar_selfActivity.class, it).setup().get();
		print("日程 Calendar", calendar);
		print("日程详情 Calendar_selfActivity", self);
		assertEquals(Arrays.asList("12:20", "17:30", "潘阳湖生态经济区规划实施评估工作布置会"),
				Arrays.asList(text(self, R.id.tv_calendar_begin), text(self, R.id.tv_calendar_end),
						text(self, R.id.tv_calendar_title)));
		// iv_calendar_02 starts the add form.
		calendar.findViewById(R.id.iv_calendar_02).performClick();
		assertEquals(Calendar_Add.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- duty roster ----

	@Test
	public void dutyShowsTheWeekAroundTodayMovesByWeeksAndANameOffersCallAndText() throws Exception {
		// The roster screen opened from its home icon.
		Duty duty = openFromHome("zhangsan", "值班表", Duty.class);
		// Waits until the current week's Sunday row and its people are shown before the full
		// comparison.
		waitForWeek(duty, 0);
		assertWeekShown(duty, 0);
		print("值班表 Duty", duty);

		ListView list = duty.findViewById(R.id.lv_duty);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives today's row in a Sunday-first list:
		// on a Wednesday (4) that is row 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Reads the same day from the server to learn which leader name and phone the dialog must
		// show.
		JSONObject leader = detail(weekFromServer(0).getJSONObject(today), "带班领导");
		// Clicking the leader's name in today's row opens the contact dialog.
		list.getAdapter().getView(today, null, list).findViewById(R.id.tv_lv_item_zhuguan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog lists the name, a fixed shift text, the phone, then the entries for the chat
		// and call icons.
		assertEquals(Arrays.asList(leader.getString("pname"), "全天  08:30-次日08:30", leader.getString("phone"),
				"<sym_action_chat>", "<sym_action_call>"),
				shown(dialog.getWindow().getDecorView()));
		// The call icon starts ACTION_DIAL with a tel: URI of that phone.
		dialog.findViewById(R.id.mobile_iv).performClick();
		Intent call = shadowOf(duty).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + leader.getString("phone"), call.getDataString());
		// The dialog is opened again before the SMS icon is tried, which must start ACTION_SENDTO
		// with smsto:.
		list.getAdapter().getView(today, null, list).findViewById(R.id.tv_lv_item_zhuguan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sms_iv).performClick();
		Intent sms = shadowOf(duty).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + leader.getString("phone"), sms.getDataString());

		// One week ahead, then two back to the week before this one.
		duty.findViewById(R.id.calendarRight_duty).performClick();
		waitForWeek(duty, 1);
		assertWeekShown(duty, 1);
		duty.findViewById(R.id.calendarLeft_duty).performClick();
		duty.findViewById(R.id.calendarLeft_duty).performClick();
		waitForWeek(duty, -1);
		assertWeekShown(duty, -1);

		// moves without network leave the week to reload: the reload loads the week in the header
		ConnectivityManager cm = (ConnectivityManager) duty.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline moves.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network, the header still moves two weeks, from the week before to the week
		// after, while the list is left unloaded.
		duty.findViewById(R.id.calendarRight_duty).performClick();
		duty.findViewById(R.id.calendarRight_duty).performClick();
		// Lets any work posted by the two clicks run before the network comes back.
		AppRun.idle();
		shadowOf(cm).setActiveNetworkInfo(network);
		// The reload must fetch the week in the header (one week ahead), not the week last loaded.
		duty.findViewById(R.id.textView).performClick();
		waitForWeek(duty, 1);
		assertWeekShown(duty, 1);
	}

	@Test
	public void aDatePickedOnTheRosterHeaderShowsTheSundayToSaturdayWeekItFallsIn() throws Exception {
		// Logs in first, since the roster is built directly here, not from the home grid.
		AppRun.login("zhangsan", "123");
		Duty duty = Robolectric.buildActivity(Duty.class).setup().get();
		// The current week must be loaded before the header picker is used.
		waitForWeek(duty, 0);
		// last Saturday closes the week before, next Sunday opens the week after, whatever today is
		Calendar sunday = sunday(0);
		// Saturday before this Sunday (offset -1) must show week -1; the Sunday after (offset 7)
		// must show week +1.
		for (int weeks : new int[] { -1, 1 }) {
			Calendar picked = (Calendar) sunday.clone();
			picked.add(Calendar.DAY_OF_MONTH, weeks < 0 ? -1 : 7);
			// Clicking the header opens the date picker dialog.
			duty.findViewById(R.id.calendarCenter_duty).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((DatePicker) dialog.findViewById(R.id.vw_date_picker)).updateDate(picked.get(Calendar.YEAR),
					picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
			confirm(dialog);
			waitForWeek(duty, weeks);
			assertWeekShown(duty, weeks);
		}
	}

	// ---- helpers ----

	/** Logs in, opens the home icon with this label and builds the screen it starts. */
	private static <T extends Activity> T openFromHome(String account, String label, Class<T> cls) throws Exception {
		// AppRun.login returns the intent that MainActivity is built from.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login(account, "123")).setup().get();
		GridView grid = main.findViewById(R.id.list_home);
		// The home grid fills in the background; the icons can be searched only after it has rows.
		waitFor(() -> grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each cell is built fresh and its shown texts searched for the label.
			if (shown(grid.getAdapter().getView(i, null, grid)).contains(label)) {
				grid.performItemClick(null, i, i);
				Intent it = shadowOf(main).getNextStartedActivity();
				assertEquals(cls.getName(), it.getComponent().getClassName());
				// Builds the target screen from the very intent the grid click started, so its
				// extras are the ones the app set.
				return Robolectric.buildActivity(cls, it).setup().get();
			}
		}
		// No cell carried the label.
		throw new AssertionError("no home icon " + label);
	}

	/** The agenda rows shown: "start end title" (empty while the list is hidden or being refilled). */
	private static List<String> rows(AgendaActivity agenda) {
		// Reads the rows through the adapter, one fresh view per position, and joins each row's
		// texts with spaces.
		ListView list = agenda.findViewById(R.id.listView);
		List<String> out = new ArrayList<>();
		try {
			// A hidden list counts as empty, so "no agenda" months return an empty list.
			if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					out.add(String.join(" ", shown(list.getAdapter().getView(i, null, list))));
				}
			}
		} catch (IndexOutOfBoundsException refilling) {
			out.clear();
		}
		return out;
	}

	/** The day cells of the month shown, each tagged with its MonthCellDescriptor. */
	private static List<TextView> cells(ViewGroup group, List<TextView> out) {
		// Walks the view tree depth first and keeps only leaf cells tagged with a descriptor for
		// the shown month, skipping neighbouring months' days.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				cells((ViewGroup) child, out);
			} else if (child.getTag() instanceof MonthCellDescriptor && ((MonthCellDescriptor) child.getTag()).isCurrentMonth()) {
				out.add((TextView) child);
			}
		}
		return out;
	}

	/** The days of the month shown that carry the agenda dot. */
	private static List<Integer> markedDays(AgendaActivity agenda) {
		List<Integer> days = new ArrayList<>();
		for (TextView cell : cells(agenda.findViewById(R.id.calendar), new ArrayList<>())) {
			// Index 3 is the bottom drawable (order left, top, right, bottom), the dot drawn under
			// a day with entries.
			if (cell.getCompoundDrawables()[3] != null) {
				days.add(((MonthCellDescriptor) cell.getTag()).getValue());
			}
		}
		return days;
	}

	/**
	 * Clicks the first current-month cell whose day value matches, or fails if the month has no
	 * such day.
	 */
	private static void pickDay(AgendaActivity agenda, int day) {
		for (TextView cell : cells(agenda.findViewById(R.id.calendar), new ArrayList<>())) {
			if (((MonthCellDescriptor) cell.getTag()).getValue() == day) {
				cell.performClick();
				return;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** The agenda title's "yyyy年MM月" of the month this many months from now. */
	private static String title(int months) {
		// Starting from day 1 makes the result the first of the target month before it is
		// formatted.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy年MM月").format(c.getTime());
	}

	private static String yearMonth(Activity a, int months) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		// Calendar months start at 0, so one is added for the month the string resource shows.
		return a.getString(R.string.widgets_year_month, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/**
	 * The click is expected to show an AlertDialog; the latest one shown is returned.
	 */
	private static AlertDialog open(Activity a, int button) {
		a.findViewById(button).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses OK and then lets the posted work run, so views reflect the choice before the next
	 * step.
	 */
	private static void confirm(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	private static void pickDate(Activity a, int button, int year, int month, int day) throws Exception {
		AlertDialog dialog = open(a, button);
		((DatePicker) dialog.findViewById(R.id.vw_date_picker)).updateDate(year, month, day);
		confirm(dialog);
	}

	/**
	 * Sets hour and minute on the dialog's TimePicker before confirming.
	 */
	private static void pickTime(Activity a, int button, int hour, int minute) throws Exception {
		AlertDialog dialog = open(a, button);
		TimePicker time = dialog.findViewById(R.id.vw_time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		confirm(dialog);
	}

	/**
	 * Clicks save and lets queued work run; checks that finish later are left to waitFor.
	 */
	private static void save(Calendar_Add add) throws Exception {
		add.findViewById(R.id.rl_calenda_ting_01).performClick();
		AppRun.idle();
	}

	/** The Sunday that starts the week this many weeks from this one. */
	private static Calendar sunday(int weeks) {
		// Steps back to this week's Sunday and then by whole weeks: on a Wednesday (4 minus SUNDAY
		// 1 is 3) and weeks 1, the shift is 7 - 3 = 4 days ahead. The time of day is kept.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 7 * weeks - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}

	/** The stand-in's roster of that week, day by day. */
	private static JSONArray weekFromServer(int weeks) throws Exception {
		// The roster is asked for by its Sunday as yyyy-MM-dd, with the session of the last login.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(sunday(weeks).getTime());
		return new JSONObject(com.norvelia.service.HttpService.getDuty(date)).getJSONArray("result");
	}

	/**
	 * Returns the first entry of the day with this gname, or null if there is none.
	 */
	private static JSONObject detail(JSONObject day, String gname) throws Exception {
		JSONArray details = day.getJSONArray("dutyDetail");
		for (int i = 0; i < details.length(); i++) {
			if (details.getJSONObject(i).getString("gname").equals(gname)) {
				return details.getJSONObject(i);
			}
		}
		return null;
	}

	/** Waits until the first row shows the week's Sunday and its people (moves can race: the last load wins). */
	private static void waitForWeek(Duty duty, int weeks) throws Exception {
		// The first row's label is 日 and the Sunday's day of month in parentheses.
		String first = "日(" + new SimpleDateFormat("dd").format(sunday(weeks).getTime()) + ")";
		ListView list = duty.findViewById(R.id.lv_duty);
		// More than one shown text means the people have arrived, not just the day label.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& shown(list.getAdapter().getView(0, null, list)).get(0).equals(first)
				&& shown(list.getAdapter().getView(0, null, list)).size() > 1);
	}

	/** The header reads the week, and each row its day and that day's people from the stand-in. */
	private static void assertWeekShown(Duty duty, int weeks) throws Exception {
		// Two separate instances: day advances through the week in the loop while saturday only
		// builds the header.
		Calendar day = sunday(weeks);
		Calendar saturday = sunday(weeks);
		saturday.add(Calendar.DAY_OF_MONTH, 6);
		// The header reads the Sunday as yyyy MM月dd, then a dash, then the Saturday's day and 日.
		assertEquals(new SimpleDateFormat("yyyy MM月dd").format(day.getTime()) + "-"
				+ new SimpleDateFormat("dd").format(saturday.getTime()) + "日", text(duty, R.id.calendarCenter_duty));
		JSONArray week = weekFromServer(weeks);
		ListView list = duty.findViewById(R.id.lv_duty);
		// Weekday labels in the same Sunday-first order as the rows.
		String[] names = { "日", "一", "二", "三", "四", "五", "六" };
		for (int i = 0; i < 7; i++) {
			JSONObject d = week.getJSONObject(i);
			List<String> expected = new ArrayList<>();
			expected.add(names[i] + "(" + new SimpleDateFormat("dd").format(day.getTime()) + ")");
			// Each row must show the leader, the duty officer, then every driver entry in server
			// order.
			expected.add(detail(d, "带班领导").getString("pname"));
			expected.add(detail(d, "值班干部").getString("pname"));
			JSONArray details = d.getJSONArray("dutyDetail");
			for (int j = 0; j < details.length(); j++) {
				if (details.getJSONObject(j).getString("gname").equals("司机")) {
					expected.add(details.getJSONObject(j).getString("pname"));
				}
			}
			// Compares the whole row, so extra or missing shown texts fail too.
			assertEquals(expected, shown(list.getAdapter().getView(i, null, list)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
