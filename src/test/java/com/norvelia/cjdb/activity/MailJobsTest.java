/*
 * Robolectric tests for internal mail and for the POP3 mailbox. Class setup starts the office
 * server through AppRun.office() and one Pop3Server shared by every test; teardown stops it and
 * clears the oa.pop3.host and oa.pop3.port properties. Mail tests log in, reach the list through
 * the home grid's 内部邮件 icon (openFromHome), wait for rows (loaded), read them as text (rows,
 * withoutTime) and follow started intents by hand; reply, forward and new mail then log in as the
 * receiver and check the delivered row, so sent mail stays on the server for later tests. The
 * contact picker and the popup are driven by pick and fromPopup, which feed results back through
 * shadows.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvelia.bean.Attachment;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.stub.Pop3Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Internal mail against the office stand-in (stubs/data/mails.json), from the login and the home
 * 内部邮件 icon (zhangsan receives twelve mails; the newest, from lisi, has two attachments); the
 * personal POP3 mailbox (MyEmail) from its own launch against the GreenMail stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
	/**
	 * Static so one server serves every test in the class; it is started before all of them and
	 * stopped after.
	 */
	private static Pop3Server pop3;

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs before any test so the office server is available; its return value is not needed
		// here.
		AppRun.office();
		pop3 = new Pop3Server(0).start();
	}

	@AfterClass
	public static void stopPop3() {
		pop3.stop();
		// Clearing the properties keeps later test classes in the same JVM from seeing this
		// server's address.
		System.clearProperty("oa.pop3.host");
		System.clearProperty("oa.pop3.port");
	}

	// ---- internal mail ----

	@Test
	public void mailListShowsTheUsersMailsNewestFirstAndOpensOne() throws Exception {
		MailsActivity mails = openFromHome("zhangsan");
		// Ten rows are the first page; the paging test shows the rest arrive only on a second
		// load.
		ListView list = loaded(mails, 10);
		print("内部邮件 MailsActivity", mails);
		// The send time is stripped because it is shown relative to today, so the expected text
		// stays fixed whatever day the test runs.
		assertEquals("李四 分拨中心资料 张三同志：分拨中心的资料已放在附件里，请查收。", withoutTime(rows(list).get(0)));
		// a mail without content shows its title in the content's place
		assertEquals("林芳 报销材料 报销材料", withoutTime(rows(list).get(3)));

		// ListView position 1 is the row after the pull header, the one rows(list).get(0) reads.
		list.performItemClick(null, 1, 1);
		Intent it = shadowOf(mails).getNextStartedActivity();
		assertEquals(MialContentActivity.class.getName(), it.getComponent().getClassName());
		// The mail's id travels in content_url and the sender's id in fromUrl.
		assertEquals("m_0012", it.getStringExtra("content_url"));
		assertEquals("u_lisi", it.getStringExtra("fromUrl"));
	}

	@Test
	public void theInboxsMailRowOpensTheMailList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login("zhangsan", "123")).setup().get();
		// The click switches to the 消息 tab; idle then runs the fragment transaction so the tab2
		// fragment has a view.
		main.findViewById(R.id.radio_button1).performClick(); // 消息
		idle();
		ListView inbox = main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.listView);
		// Each row is built with getView and its texts searched for the inside_mail string; the
		// first match is clicked, and with no match no activity starts and the next line has no
		// intent to read.
		for (int i = 1; i < inbox.getAdapter().getCount(); i++) {
			if (shown(inbox.getAdapter().getView(i, null, inbox)).contains(main.getString(R.string.inside_mail))) {
				inbox.performItemClick(null, i, i);
				break;
			}
		}
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(MailsActivity.class.getName(), it.getComponent().getClassName());
		loaded(Robolectric.buildActivity(MailsActivity.class, it).setup().get(), 10);
	}

	/**
	 * Checks the ten-row first page, the last page loaded from the footer, a pull that reloads
	 * page one, and a pull without a network that keeps the rows and says so.
	 */
	@Test
	public void theListPagesByTenAndAPullLoadsTheFirstPageAgainOrSaysThereIsNoNetwork() throws Exception {
		MailsActivity mails = openFromHome("zhangsan");
		ListView list = loaded(mails, 10);
		TextView foot = mails.findViewById(R.id.listview_foot_more);
		// The footer still says loading after ten rows, showing that more pages exist.
		assertEquals(mails.getString(R.string.loading), foot.getText().toString());

		// scrolled to the footer: the second page, the last
		list.setSelection(list.getCount() - 1);
		idle();
		// Drags up from y=300 to y=100 in five 40 px moves to scroll past the footer and start the
		// next page.
		drag(list, 300, 100);
		// Twelve rows are the ten of page one plus the two of the second page.
		waitFor(() -> rows(list).size() == 12);
		assertEquals("李四 三月份工作安排 张三同志：三月份重点工作安排已整理好，请审阅。", withoutTime(rows(list).get(11)));
		assertEquals(mails.getString(R.string.all_loaded), foot.getText().toString());

		list.setSelection(0);
		idle();
		// Dragging down from y=10 to y=410 at the top pulls the header; the refresh clears the
		// rows at once, and loaded then waits for page one again.
		drag(list, 10, 410);
		assertTrue(rows(list).isEmpty());
		loaded(mails, 10);

		ConnectivityManager cm = (ConnectivityManager) mails.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app refuses the refresh before sending anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(list, 10, 410);
		idle();
		assertEquals(mails.getString(R.string.network_poor), ShadowToast.getTextOfLatestToast());
		// The ten rows stay as they were and the footer offers a retry.
		assertEquals(10, rows(list).size());
		assertEquals(mails.getString(R.string.rerefresh), foot.getText().toString());
	}

	@Test
	public void aMailShowsItsSenderTitleTimeContentAndAttachments() throws Exception {
		// Checks the mail's fields, including its body's line break, and that the first attachment
		// opens in a WebView and the second only shows a toast.
		MialContentActivity mail = newestMail();
		print("邮件内容 MialContentActivity", mail);
		assertEquals(Arrays.asList("李四", "分拨中心资料", "2025-03-18 17:10:00", "张三同志：\r\n分拨中心的资料已放在附件里，请查收。"),
				Arrays.asList(text(mail, R.id.tv_mail_fromname), text(mail, R.id.tv_mail_title),
						text(mail, R.id.tv_mail_sendData), text(mail, R.id.tv_mail_content)));
		ListView files = mail.findViewById(R.id.listView002);
		assertEquals(2, files.getAdapter().getCount());

		// The row view is clicked directly: getView builds it with its own click handling, without
		// a ListView item click.
		files.getAdapter().getView(0, null, files).performClick();
		Intent doc = shadowOf(mail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), doc.getComponent().getClassName());
		assertEquals("分拨业务流程图.doc", doc.getStringExtra("fileName"));
		// The attachment address carries the file's guid and the session id as a query parameter.
		assertTrue(doc.getStringExtra("url").contains("/moa/utils/offices/attachment.html?fileguid=f_mail_0012&JSESSIONID="));

		files.getAdapter().getView(1, null, files).performClick();
		// No activity starts for the second attachment; the prompt_annex toast is the only
		// response.
		assertNull(shadowOf(mail).getNextStartedActivity());
		assertEquals(mail.getString(R.string.prompt_annex), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyNeedsTextAndReachesTheSender() throws Exception {
		MialContentActivity mail = newestMail();
		MailReturnActivity reply = Robolectric.buildActivity(MailReturnActivity.class, fromPopup(mail, R.id.layout01)).setup().get();
		print("回复 MailReturnActivity", reply);
		// The reply screen fills the receiver with the sender's name.
		assertEquals("李四", text(reply, R.id.et_mail_tomail));

		reply.findViewById(R.id.iv_mymail_02).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// The refused reply leaves the screen open so the text can still be entered.
		assertFalse(reply.isFinishing());

		((EditText) reply.findViewById(R.id.et_mail_data)).setText("资料已收到，谢谢。");
		reply.findViewById(R.id.iv_mymail_02).performClick();
		// Finishing marks the end of the background send, after which its success toast is shown.
		waitFor(reply::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		MailsActivity lisis = openFromHome("lisi");
		// loaded waits for at least one row; the reply is the newest, so it is row 0.
		assertEquals("张三 回复：分拨中心资料 资料已收到，谢谢。", withoutTime(rows(loaded(lisis, 1)).get(0)));
		// the reply's one-line body is shown as it is, not the title in its place
		loaded(lisis, 1).performItemClick(null, 1, 1);
		MialContentActivity read = Robolectric.buildActivity(MialContentActivity.class, shadowOf(lisis).getNextStartedActivity()).setup().get();
		waitFor(() -> read.findViewById(R.id.sv_bj).getVisibility() == View.VISIBLE);
		assertEquals("资料已收到，谢谢。", text(read, R.id.tv_mail_content));
	}

	@Test
	public void aForwardNeedsReceiversFromThePickerAndReachesThem() throws Exception {
		// Checks that forwarding needs receivers picked first and is delivered to them.
		MialContentActivity mail = newestMail();
		MailTransmitActivity forward = Robolectric.buildActivity(MailTransmitActivity.class, fromPopup(mail, R.id.layout02)).setup().get();
		print("转发 MailTransmitActivity", forward);
		forward.findViewById(R.id.iv_mymail_02).performClick();
		assertEquals("请先选择转发账号", ShadowToast.getTextOfLatestToast());

		forward.findViewById(R.id.rl_add_people).performClick();
		// Unit row 2, then people rows 1 and 2 of that unit.
		pick(forward, 2, 1, 2); // 区信息中心: 王五, 吴九
		// Picked names are joined with a comma, in pick order.
		assertEquals("王五,吴九", text(forward, R.id.et_mail_tomail));
		((EditText) forward.findViewById(R.id.et_mail_transmit)).setText("请阅办。");
		forward.findViewById(R.id.iv_mymail_02).performClick();
		waitFor(forward::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

		// The forwarded row shows the forward note followed by the original body, run together.
		String row = "张三 转发：分拨中心资料 请阅办。张三同志：分拨中心的资料已放在附件里，请查收。";
		assertEquals(row, withoutTime(rows(loaded(openFromHome("wangwu"), 1)).get(0)));
	}

	@Test
	public void aNewMailNeedsReceiversFromThePickerAndReachesThem() throws Exception {
		// Checks that a new mail needs receivers, title and body, and reaches the picked person.
		MailsActivity mails = openFromHome("zhangsan");
		mails.findViewById(R.id.iv_mymail_02).performClick();
		Intent it = shadowOf(mails).getNextStartedActivity();
		MyEmail_toWrite write = Robolectric.buildActivity(MyEmail_toWrite.class, it).setup().get();
		print("写邮件 MyEmail_toWrite", write);
		write.findViewById(R.id.iv_mymail_02).performClick();
		// Sending with nothing filled in gives this toast and starts nothing.
		assertEquals("不能有內容为空", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.rl_add_people).performClick();
		pick(write, 1, 4); // 区政府办公室: 李四
		assertEquals("李四", text(write, R.id.et_mail_tomail));
		((EditText) write.findViewById(R.id.et_mail_title)).setText("周例会");
		((EditText) write.findViewById(R.id.et_mail_data)).setText("李四同志：\r\n周一上午九点开周例会。");
		write.findViewById(R.id.iv_mymail_02).performClick();
		waitFor(write::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The row shows the body without its line break, as for the first mail in the list test.
		assertEquals("张三 周例会 李四同志：周一上午九点开周例会。", withoutTime(rows(loaded(openFromHome("lisi"), 1)).get(0)));
	}

	@Test
	public void aNoticeAttachmentsMenuOpensTheMailToWrite() throws Exception {
		// The attachment is built here and put in the intent as the extra attachment, so no server
		// load is involved.
		Attachment file = new Attachment();
		file.setFileName("通知.doc");
		file.setNumber("2048");
		file.setCreater("李四");
		file.setCreateTime("2025-03-18");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NoticeAttachmentActivity.class).putExtra("attachment", file);
		NoticeAttachmentActivity notice = Robolectric.buildActivity(NoticeAttachmentActivity.class, it).setup().get();
		notice.findViewById(R.id.right_button).performClick();
		IntentForResult menu = shadowOf(notice).getNextStartedActivityForResult();
		ListMenuActivity items = Robolectric.buildActivity(ListMenuActivity.class, menu.intent).setup().get();
		ListView list = items.findViewById(R.id.menu_list);
		// Position 1 is the 邮件转发 item.
		list.performItemClick(null, 1, 1); // 邮件转发
		// The menu's result is delivered by hand along with the intent that opened it, as
		// Robolectric does not do it.
		shadowOf(notice).receiveResult(menu.intent, shadowOf(items).getResultCode(), null);
		assertEquals(MyEmail_toWrite.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the POP3 mailbox ----

	@Test
	public void myEmailLogsInOverPop3AndTheMailboxListsTheInboxNewestFirst() throws Exception {
		// Sets the system properties the app reads for the POP3 host and port, cleared again in
		// stopPop3.
		pop3.setProperties();
		MyEmail login = Robolectric.buildActivity(MyEmail.class).setup().get();
		// waitForStart waits until the login screen has started another screen and returns that
		// intent.
		Intent it = AppRun.waitForStart(login);
		assertEquals(MailBoxActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The connected store is kept on the application, where the mailbox screen can reach it.
		assertTrue(((OAApp) login.getApplication()).getStore().isConnected());

		MailBoxActivity box = Robolectric.buildActivity(MailBoxActivity.class, it).setup().get();
		ListView list = box.findViewById(R.id.mail_list);
		// The two messages in the POP3 inbox.
		waitFor(() -> list.getAdapter().getCount() == 2);
		print("收件箱 MailBoxActivity", box);
		assertEquals(Arrays.asList("lisi@mail.example 周报已提交", "区政府办公室 会议通知"),
				Arrays.asList(withoutTime(rows(list).get(0)), withoutTime(rows(list).get(1))));
	}

	@Test
	public void aWrongPasswordSaysSo() throws Exception {
		// Changing the server's password makes the app's login fail.
		pop3.setProperties().password("changed");
		try {
			MyEmail login = Robolectric.buildActivity(MyEmail.class).setup().get();
			waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			// Restored in finally so later tests can still log in even if this one fails.
			pop3.password("YOUR_PASSWORD");
		}
	}

	// ---- helpers ----

	private static MailsActivity openFromHome(String account) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login(account, "123")).setup().get();
		GridView grid = main.findViewById(R.id.list_home);
		// The home icons arrive in the background, so the grid is empty at first.
		waitFor(() -> grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each icon is built with getView, so icons off screen are checked too.
			if (shown(grid.getAdapter().getView(i, null, grid)).contains("内部邮件")) {
				grid.performItemClick(null, i, i);
				Intent it = shadowOf(main).getNextStartedActivity();
				return Robolectric.buildActivity(MailsActivity.class, it).setup().get();
			}
		}
		// With no 内部邮件 icon, the test fails with this message.
		throw new AssertionError("no home icon 内部邮件");
	}

	/** The mail list once it holds at least n rows. */
	private static ListView loaded(MailsActivity mails, int n) throws Exception {
		ListView list = mails.findViewById(R.id.list);
		// At least n, not exactly, since the list can hold more, e.g. twelve after the second
		// page.
		waitFor(() -> rows(list).size() >= n);
		return list;
	}

	/** zhangsan's newest mail (from lisi), opened from the list and loaded. */
	private static MialContentActivity newestMail() throws Exception {
		MailsActivity mails = openFromHome("zhangsan");
		loaded(mails, 10).performItemClick(null, 1, 1);
		Intent it = shadowOf(mails).getNextStartedActivity();
		MialContentActivity mail = Robolectric.buildActivity(MialContentActivity.class, it).setup().get();
		// The content view sv_bj becomes visible once the mail's content has loaded.
		waitFor(() -> mail.findViewById(R.id.sv_bj).getVisibility() == View.VISIBLE);
		return mail;
	}

	/** Opens the mail's popup and picks reply (layout01) or forward (layout02): the intent it starts. */
	private static Intent fromPopup(MialContentActivity mail, int item) {
		mail.findViewById(R.id.iv_mymail_02).performClick();
		// The application's shadow records the latest popup window, the one the button just
		// opened.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
		return shadowOf(mail).getNextStartedActivity();
	}

	/**
	 * Drives the contact picker the caller has just opened: the unit at the given row of the top
	 * level, the people at the given rows of that unit, confirmed; the choice goes back to the caller.
	 */
	private static void pick(Activity caller, int unit, int... people) throws Exception {
		// The caller must have asked for a contact result with REQUEST_SELECT_CONTACT.
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(ClientController.REQUEST_SELECT_CONTACT, request.requestCode);
		ContactSelectActivity top = Robolectric.buildActivity(ContactSelectActivity.class, request.intent).setup().get();
		// Clicking a unit opens a second picker level for a result; that level lists the unit's
		// people.
		pickerList(top).performItemClick(null, unit, unit);
		Intent down = shadowOf(top).getNextStartedActivityForResult().intent;
		ContactSelectActivity level = Robolectric.buildActivity(ContactSelectActivity.class, down).setup().get();
		ListView rows = pickerList(level);
		for (int p : people) {
			rows.performItemClick(null, p, p);
		}
		// button_count confirms the choice and sets the level's result.
		level.findViewById(R.id.button_count).performClick();
		// Results go back by hand in reverse order, from the people level to the top level and
		// from the top level to the caller, since Robolectric delivers none between screens built
		// by hand.
		shadowOf(top).receiveResult(down, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		shadowOf(caller).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
	}

	private static ListView pickerList(ContactSelectActivity picker) throws Exception {
		ListView list = picker.findViewById(R.id.partListView);
		// Waits until the list holds more than two rows, so the positions callers click exist.
		waitFor(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	/** The rows of a mail list (without a pull header or footer): from, time, title, content. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Header and footer rows are left out: an adapter count of 12 with one header and one
		// footer gives 10 mail rows.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			// Rows are read at their position past the headers, and a row's visible texts are
			// joined with single spaces.
			out.add(String.join(" ", shown(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list))));
		}
		return out;
	}

	/** A row without its send time (TimeUtils.getChatTime: HH:mm, 昨天 HH:mm, MM-dd HH:mm or yyyy-MM-dd HH:mm). */
	private static String withoutTime(String row) {
		// Removes the first space followed by an optional 昨天 or date part and then HH:mm; for
		// example "李四 昨天 09:30 标题" becomes "李四 标题".
		return row.replaceFirst(" (昨天 |(\\d{4}-)?\\d{2}-\\d{2} )?\\d{2}:\\d{2}", "");
	}

	/** A finger on the list moving from y to y2 in steps of 40 px, then letting go. */
	private static void drag(ListView list, int y, int y2) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// A 40 px step points the same way as the drag, so a drag up moves in negative steps.
		int step = y2 > y ? 40 : -40;
		// Moves stop before passing y2; from 300 to 100 they land on 260, 220, 180, 140 and 100,
		// each timed at t plus the distance moved (40 to 200 ms).
		for (int at = y + step; step > 0 ? at <= y2 : at >= y2; at += step) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(at - y), MotionEvent.ACTION_MOVE, 10, at, 0));
		}
		// The finger is lifted at y2 at t+1000 even when the last move fell short of it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y2, 0));
	}
}
