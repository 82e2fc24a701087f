/*
 * Drives the meeting screens through Robolectric and checks what they show, the toasts they raise
 * and the state MeetingRoutes reads back. Each test logs an account in through AppRun and opens
 * ConferenceActivity, either directly or through MainActivity's home grid. It then taps rows and
 * dialog buttons and builds each next screen from the intent the previous one started, as
 * Robolectric only records a started intent. The helpers cover the recurring moves. loaded waits
 * for rows, row and rows step past the pull header and footer, detail opens a meeting by name and
 * waits for its content, answer and addOuter drive the dialogs, and toastAfter captures the toast
 * that one action raises.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.pull;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static com.norvelia.cjdb.AppRun.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.adapter.ConferenceListAdapter;
import com.norvelia.bean.Attachment;
import com.norvelia.bean.Contact;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.db.SessionDB;
import com.norvelia.service.HttpService;
import com.norvelia.stub.MeetingRoutes;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Meetings against the office stand-in: the list from the home icon, the detail with its
 * attachments, the memo, the attendance receipt, non-attendance and the inbox's meeting row; then
 * paging, the external-attendee checks and a second receipt. zhangsan only reads (12 meetings),
 * lisi and wangwu answer meetings, so the tests hold in any order within one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	/**
	 * Runs once before any test, so AppRun.office() has already been called when the first login
	 * happens.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		AppRun.office();
	}

	/**
	 * Wraps the office object so a test can read one account's state for one meeting, e.g.
	 * state("lisi", "m01") after a receipt.
	 */
	private static MeetingRoutes meetings() throws Exception {
		return MeetingRoutes.of(AppRun.office());
	}

	/** Logs in and opens the meeting list as the home screen's 会议 icon does. */
	private static ConferenceActivity fromHome(String account) throws Exception {
		// AppRun.login returns the intent for MainActivity, and setup() takes the screen through
		// create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login(account, "123")).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		// The home grid fills asynchronously, so without this wait the loop would see no cells.
		waitFor(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// There is no break, so every cell whose text contains 会议通知 is clicked.
			if (shown(grid.getChildAt(i)).contains("会议通知")) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
			}
		}
		// The list screen is built from the intent MainActivity started on that click, then loaded
		// waits for its rows.
		return loaded(Robolectric.buildActivity(ConferenceActivity.class, waitForStart(main)).setup().get());
	}

	/** Logs in and opens the meeting list screen. */
	private static ConferenceActivity list(String account) throws Exception {
		// The intent login returns is dropped and the list is built without one, so only what
		// login leaves behind carries the account.
		AppRun.login(account, "123");
		return loaded(Robolectric.buildActivity(ConferenceActivity.class).setup().get());
	}

	private static ConferenceActivity loaded(ConferenceActivity list) throws Exception {
		final ListView view = listView(list);
		// The adapter also counts the pull header and the footer, so a count above 2 means at
		// least one meeting has arrived. idle() then runs the pending main-looper work.
		waitFor(() -> view.getAdapter().getCount() > 2);
		idle();
		return list;
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.list);
	}

	/** The meeting rows (without the pull header and the footer). */
	private static int rows(ConferenceActivity list) {
		// Subtracts the header and the footer: an adapter count of 12 gives 10 meeting rows.
		return listView(list).getAdapter().getCount() - 2;
	}

	private static View row(ConferenceActivity list, int i) {
		ListView view = listView(list);
		// The adapter position is i + 1 because position 0 is the pull header. A null convertView
		// builds a fresh row on each call.
		return view.getAdapter().getView(i + 1, null, view);
	}

	/** Taps the row of the meeting and opens the detail it starts, loaded. */
	private static ConferenceDetailActivity detail(ConferenceActivity list, String name) throws Exception {
		// Clicks the first row whose shown text contains name, at position i + 1 to match row()'s
		// header offset, and passes i as the id.
		for (int i = 0; i < rows(list); i++) {
			if (shown(row(list, i)).contains(name)) {
				listView(list).performItemClick(row(list, i), i + 1, i);
				break;
			}
		}
		Intent it = waitForStart(list);
		final ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class, it).setup().get();
		// The detail fills its fields after setup, so content_layout turning visible is the sign
		// that loading is done.
		waitFor(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String toastAfter(Runnable action) throws Exception {
		// Clears older toasts so the wait below only passes on one raised by action. Without the
		// reset, a stale toast would end the wait at once.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the 准时到会 (true) or 不参会 (false) button of the detail's attend dialog; returns the screen it starts. */
	private static Intent answer(ConferenceDetailActivity detail, boolean attend) throws Exception {
		// right_button opens the attend dialog. bt_ok or bt_no then starts the next screen, and
		// its intent is returned.
		detail.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(attend ? R.id.bt_ok : R.id.bt_no).performClick();
		return waitForStart(detail);
	}

	/**
	 * openId picks which receipt control opens the add dialog; the tests use btn_005, text005 and
	 * textView05. finish is clicked whatever the fields hold, so the receipt screen alone decides
	 * whether to accept the entry.
	 */
	private static void addOuter(ConferenceReceiptActivity receipt, int openId, String name, String phone) {
		receipt.findViewById(openId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.out_name)).setText(name);
		((EditText) d.findViewById(R.id.out_phonenumber)).setText(phone);
		d.findViewById(R.id.finish).performClick();
	}

	// ---- the jobs ----

	@Test
	public void meetingListFromTheHomeIcon() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Mode 0 is stored first, so the test starts in card mode whatever an earlier test left
		// behind.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("list_mode", 0).commit();
		final ConferenceActivity list = fromHome("zhangsan");
		print("会议列表 ConferenceActivity", list);
		// zhangsan has 12 meetings, and the first page shows 10 of them.
		assertEquals(10, rows(list));
		assertEquals(Arrays.asList("2025-03-20 14:00", "<read_is>", "全区安全生产工作部署会", "主办单位：区应急管理局",
				"会议地点：区应急管理局二楼会议室", "承办单位：区应急管理局", "状态：已阅"), shown(row(list, 1)));
		assertEquals(Arrays.asList("2025-03-24 09:00", "<read_not>", "优化营商环境工作推进会", "主办单位：区发展改革委",
				"会议地点：区政务服务中心会议室", "承办单位：区发展改革委", "状态：未阅"), shown(row(list, 3)));
		// a card scrolled out of view and reused for an unread meeting shows it unread
		ListView view = listView(list);
		// Position 4 is row index 3, the unread meeting. It is drawn into the view of row index 1,
		// a read one, so the read marker must be replaced and not carried over.
		assertTrue(shown(view.getAdapter().getView(4, row(list, 1), view)).contains("<read_not>"));

		// 列表/卡片: its own button, and the list-mode event the documents screen sends
		list.findViewById(R.id.more_button).performClick();
		assertEquals(1, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("list_mode", -1));
		assertTrue(((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter() instanceof ConferenceListAdapter);
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("list_mode", 0).commit();
		// Writing 0 back and then broadcasting the list-mode event makes the screen re-read the
		// preference and switch back to CardAdapter. idle() delivers the broadcast.
		app.sendBroadcast(new Intent(Globals.ACTION_UI_REFRESH).putExtra(Globals.EVENT_TYPE, Globals.EVENT_LIST_MODE_CHANGE));
		idle();
		assertTrue(((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter() instanceof ConferenceActivity.CardAdapter);

		// opening a meeting marks it read: a pull to refresh shows it so, on the same 10 rows
		detail(list, "优化营商环境工作推进会");
		pull(listView(list));
		// Both conditions are awaited because the pull reloads asynchronously. The count must
		// still be 10 and row 3 must now read as read.
		waitFor(() -> rows(list) == 10 && shown(row(list, 3)).contains("状态：已阅"));
		assertTrue(shown(row(list, 3)).contains("<read_is>"));
	}

	@Test
	public void meetingDetailWithMoreAndAnAttachment() throws Exception {
		// This meeting is m01, the one whose memo is saved below.
		ConferenceDetailActivity detail = detail(list("zhangsan"), "区政府第十二次常务会议");
		print("会议详情 ConferenceDetailActivity", detail);
		assertEquals("区政府第十二次常务会议", text(detail, R.id.text001));
		assertEquals("区政府三楼第一会议室", text(detail, R.id.text002));
		assertEquals("2025-03-18 09:30:00", text(detail, R.id.text003));
		assertEquals("研究部署一季度重点工作，审议区级政府投资项目计划。", text(detail, R.id.text008));
		assertEquals(View.GONE, detail.findViewById(R.id.layout013).getVisibility());
		// more_button shows the extra fields, which start GONE. hide_button hides them again,
		// checked here through layout014.
		detail.findViewById(R.id.more_button).performClick();
		assertEquals(Arrays.asList("请携带本单位一季度工作小结。", "王秘书", "010-62500001"),
				Arrays.asList(text(detail, R.id.text013), text(detail, R.id.text014), text(detail, R.id.text015)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout015).getVisibility());
		detail.findViewById(R.id.hide_button).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.layout014).getVisibility());

		ListView files = (ListView) detail.findViewById(R.id.listView001);
		assertEquals(2, files.getAdapter().getCount());
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		Intent it = waitForStart(detail);
		assertEquals(NoticeAttachmentActivity.class.getName(), it.getComponent().getClassName());
		Attachment a = (Attachment) it.getSerializableExtra("attachment");
		// The expected size is the byte length of file mf01 as the office holds it, compared as a
		// string because the list is built from getNumber().
		assertEquals(Arrays.asList("mf01", "会议议程.txt", String.valueOf(AppRun.office().file("mf01").bytes.length),
				"赵文书", "2025-03-14 15:02:11"),
				Arrays.asList(a.getFileGUID(), a.getFileName(), a.getNumber(), a.getCreater(), a.getCreateTime()));
	}

	@Test
	public void memoIsWrittenAndSaved() throws Exception {
		final ConferenceDetailActivity detail = detail(list("zhangsan"), "区政府第十二次常务会议");
		final EditText memo = (EditText) detail.findViewById(R.id.memo_editText);
		final View button = detail.findViewById(R.id.memo_button);
		// The memo starts read-only. The first click only enables it and relabels the button as
		// save.
		assertFalse(memo.isEnabled());
		button.performClick();
		assertTrue(memo.isEnabled());
		assertEquals(detail.getString(R.string.save_memo), text(detail, R.id.memo_button));
		// Saving an empty memo is refused with a toast, and the field stays editable.
		assertEquals(detail.getString(R.string.please_write_meno), toastAfter(button::performClick));

		memo.setText("会前准备一季度工作小结");
		// After a save the field locks again, the button reads modify, and zhangsan's state for
		// m01 holds the text.
		assertEquals(detail.getString(R.string.save_success), toastAfter(button::performClick));
		assertFalse(memo.isEnabled());
		assertEquals(detail.getString(R.string.modify_memo), text(detail, R.id.memo_button));
		assertEquals("会前准备一季度工作小结", meetings().state("zhangsan", "m01").getString("memo"));
	}

	@Test
	public void attendWithInternalAndExternalAttendees() throws Exception {
		// lisi answers here, so zhangsan's meetings stay unanswered for the other tests.
		ConferenceActivity list = list("lisi");
		int before = rows(list);
		ConferenceDetailActivity detail = detail(list, "区政府第十二次常务会议");
		Intent toReceipt = answer(detail, true);
		// The receipt intent carries the meeting id under MEETING_GUID.
		assertEquals("m01", toReceipt.getStringExtra("MEETING_GUID"));
		final ConferenceReceiptActivity receipt = Robolectric.buildActivity(ConferenceReceiptActivity.class, toReceipt).setup().get();
		// The receipt prefills the logged-in account's name and phone.
		assertEquals("李四", text(receipt, R.id.editname));
		assertEquals("13800000002", text(receipt, R.id.editphone));

		// 内部人员: the contact picker, answered as ContactSelectActivity answers
		receipt.findViewById(R.id.layout00001).performClick();
		// getNextStartedActivity consumes the recorded start, so the picker intent is read once
		// and reused as the request in receiveResult.
		Intent toPicker = shadowOf(receipt).getNextStartedActivity();
		assertEquals(ContactSelectActivity.class.getName(), toPicker.getComponent().getClassName());
		Contact picked = new Contact();
		picked.setId("u_wangwu");
		picked.setType(2);
		picked.setNickName("王五");
		picked.setTelephone("13800000003");
		Bundle bundle = new Bundle();
		bundle.putSerializable("selects", new ArrayList<Contact>(Arrays.asList(picked)));
		// The result is shaped like ContactSelectActivity's: flag true and a Contact list under
		// selects. Its id comes back as personid in the posted receipt.
		Intent chosen = new Intent().putExtra("flag", true).putExtras(bundle);
		shadowOf(receipt).receiveResult(toPicker, Activity.RESULT_OK, chosen);
		ListView inner = (ListView) receipt.findViewById(R.id.instead_inlistview);
		// The first three texts of an inner row are the ordinal, the name and the phone.
		assertEquals(Arrays.asList("01", "王五", "13800000003"), shown(inner.getAdapter().getView(0, null, inner)).subList(0, 3));

		addOuter(receipt, R.id.btn_005, "赵六", "13900000001");
		((CheckBox) receipt.findViewById(R.id.checkbox2)).setChecked(true);
		idle();
		print("参会回执 ConferenceReceiptActivity", receipt);
		assertEquals(receipt.getString(R.string.submit_success),
				toastAfter(() -> receipt.findViewById(R.id.bt_commit).performClick()));
		// A successful submit toasts, then finishes with RESULT_OK, which the detail receives
		// below.
		assertTrue(receipt.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(receipt).getResultCode());

		JSONObject state = meetings().state("lisi", "m01");
		assertEquals("已回执", state.getString("status"));
		JSONObject posted = state.getJSONObject("receipt");
		assertEquals("13800000002", posted.getString("contactPhone"));
		assertEquals("王五", posted.getJSONArray("inner").getJSONObject(0).getString("name"));
		assertEquals("u_wangwu", posted.getJSONArray("inner").getJSONObject(0).getString("personid"));
		assertEquals("赵六", posted.getJSONArray("outter").getJSONObject(0).getString("name"));
		// synced to the calendar: the agenda's day list has it
		String day = new JSONObject(HttpService.requestAgendaByDay("2025-03-18", "")).getJSONArray("list").toString();
		assertTrue(day, day.contains("\"title\":\"区政府第十二次常务会议\"") && day.contains("\"startTime\":\"2025-03-18 09:30:00\""));

		// back in the detail: the guard stops a second receipt, and the list drops the row
		shadowOf(detail).receiveResult(toReceipt, Activity.RESULT_OK, null);
		Dialog attendDialog = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.receipt_repeat),
				toastAfter(() -> detail.findViewById(R.id.right_button).performClick()));
		assertSame(attendDialog, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail hands RESULT_OK on to the list, which drops the answered row, so the count
		// falls by one.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		assertEquals(before - 1, rows(list));
		assertFalse(shown(row(list, 0)).contains("区政府第十二次常务会议"));
	}

	@Test
	public void notAttendingWithAReason() throws Exception {
		// wangwu declines m02. The dialog's bt_no leads to ParticipantsNoActivity.
		ConferenceDetailActivity detail = detail(list("wangwu"), "全区安全生产工作部署会");
		Intent it = answer(detail, false);
		assertEquals(ParticipantsNoActivity.class.getName(), it.getComponent().getClassName());
		final ParticipantsNoActivity no = Robolectric.buildActivity(ParticipantsNoActivity.class, it).setup().get();
		((EditText) no.findViewById(R.id.editText01)).setText("外出调研，无法参会");
		print("不参会 ParticipantsNoActivity", no);
		assertEquals(no.getString(R.string.submit_success), toastAfter(() -> no.findViewById(R.id.bt_commit).performClick()));
		assertTrue(no.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());
		// The server records the refusal status with the typed reason.
		JSONObject state = meetings().state("wangwu", "m02");
		assertEquals("不参会", state.getString("status"));
		assertEquals("外出调研，无法参会", state.getJSONObject("receipt").getString("reason"));
	}

	@Test
	public void theInboxMeetingRowOpensTheList() throws Exception {
		// A type 7 session with sid conference is saved for zhangsan before MainActivity opens, so
		// the inbox lists a meeting-reminder row.
		Intent toMain = AppRun.login("zhangsan", "123");
		Session s = new Session();
		s.setUid("zhangsan");
		s.setSid("conference");
		s.setType(7);
		s.setName("会议提醒");
		s.setMsg("您有新的会议通知");
		s.setTime(System.currentTimeMillis());
		new SessionDB(RuntimeEnvironment.getApplication()).save(s);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// radio_button1 switches to the inbox tab, and idle() lets it attach.
		main.findViewById(R.id.radio_button1).performClick();
		idle();
		ListView inbox = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> inbox.getAdapter().getCount() > 2);
		// Skips position 0 and the last position, the header and the footer, and clicks each row
		// showing 会议提醒.
		for (int i = 1; i < inbox.getAdapter().getCount() - 1; i++) {
			if (shown(inbox.getAdapter().getView(i, null, inbox)).contains("会议提醒")) {
				inbox.performItemClick(inbox.getAdapter().getView(i, null, inbox), i, i);
			}
		}
		assertEquals(ConferenceActivity.class.getName(), waitForStart(main).getComponent().getClassName());
	}

	// ---- the rules ----

	@Test
	public void scrollingToTheFooterAsksForTheNextPage() throws Exception {
		final ConferenceActivity list = list("zhangsan");
		final TextView footer = (TextView) list.findViewById(R.id.listview_foot_more);
		assertEquals(10, rows(list));
		// The footer reads loading while more pages may follow.
		assertEquals(list.getString(R.string.loading), footer.getText().toString());

		ListView view = listView(list);
		// Selecting the last position brings the footer into view.
		view.setSelection(view.getAdapter().getCount() - 1);
		idle();
		// the list reports the end of a scroll to its listener (AbsListView keeps it in mOnScrollListener)
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(view, "mOnScrollListener");
		scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the last 2 of 12 meetings (10 + 2), and the footer then reads all
		// loaded.
		waitFor(() -> rows(list) == 12);
		idle();
		assertTrue(shown(row(list, 11)).contains("信息中心季度工作例会"));
		assertEquals(list.getString(R.string.all_loaded), footer.getText().toString());
	}

	@Test
	public void externalAttendeesNeedANameAndADigitsOnlyPhone() throws Exception {
		// Built straight from an intent for m04, with no login step in this test.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ConferenceReceiptActivity.class).putExtra("MEETING_GUID", "m04");
		ConferenceReceiptActivity receipt = Robolectric.buildActivity(ConferenceReceiptActivity.class, it).setup().get();
		ListView outer = (ListView) receipt.findViewById(R.id.instead_outlistview);

		// With an empty name the dialog closes and nothing is added, so the count stays 0.
		addOuter(receipt, R.id.text005, "", "13900000001");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, outer.getAdapter().getCount());

		ShadowToast.reset();
		// A phone with dashes gets the telephone toast and the dialog stays open. Correcting it in
		// place is then accepted and one row appears.
		addOuter(receipt, R.id.textView05, "赵六", "139-0000-0001");
		assertEquals(receipt.getString(R.string.telephone_false), ShadowToast.getTextOfLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.out_phonenumber)).setText("13900000001");
		d.findViewById(R.id.finish).performClick();
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("01", "赵六", "13900000001"), shown(outer.getAdapter().getView(0, null, outer)).subList(0, 3));

		// a tap on the row edits it in place
		outer.getAdapter().getView(0, null, outer).findViewById(R.id.receipt_name).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("赵六", ((EditText) d.findViewById(R.id.out_name)).getText().toString());
		((EditText) d.findViewById(R.id.out_phonenumber)).setText("13900000002");
		d.findViewById(R.id.finish).performClick();
		assertEquals(1, outer.getAdapter().getCount());
		assertEquals(Arrays.asList("01", "赵六", "13900000002"), shown(outer.getAdapter().getView(0, null, outer)).subList(0, 3));
	}

	@Test
	public void aSecondReceiptForTheSameMeetingIsRefused() throws Exception {
		AppRun.login("wangwu", "123");
		Context app = RuntimeEnvironment.getApplication();
		// two screens answer meeting m03, as the detail starts them
		final ConferenceReceiptActivity attend = Robolectric.buildActivity(ConferenceReceiptActivity.class,
				new Intent(app, ConferenceReceiptActivity.class).putExtra("MEETING_GUID", "m03")).setup().get();
		final ParticipantsNoActivity absent = Robolectric.buildActivity(ParticipantsNoActivity.class,
				new Intent(app, ParticipantsNoActivity.class).putExtra("MEETING_GUID", "m03")).setup().get();
		assertEquals(app.getString(R.string.submit_success), toastAfter(() -> absent.findViewById(R.id.bt_commit).performClick()));

		// The later attendance receipt is refused with submit_failure, its screen stays open, and
		// m03 keeps the first answer.
		assertEquals(app.getString(R.string.submit_failure), toastAfter(() -> attend.findViewById(R.id.bt_commit).performClick()));
		assertFalse(attend.isFinishing());
		assertEquals("不参会", meetings().state("wangwu", "m03").getString("status"));
	}
}
