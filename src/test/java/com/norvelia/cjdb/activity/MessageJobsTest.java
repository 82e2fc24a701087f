package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.R;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientController;
import com.norvelia.service.ReceiveService;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.xmpp.XmppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The inbox, the chat screens and the groups (issue 13) with seed accounts of the office stand-in
 * (zhangsan, lisi, wangwu; password 123) logged in against the office and XMPP stand-ins. All
 * accounts run in this one app, as in com.norvelia.xmpp.ChatJobsTest: each is logged in through
 * LoginActivity and its chat started as MainActivity asks for it (ReceiveService); the chat sends
 * as the account started last, and a screen works for the account logged in when it was opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private Application app;
	private final List<ServiceController<ReceiveService>> chats = new ArrayList<ServiceController<ReceiveService>>();
	private final List<String> online = new ArrayList<String>();

	@BeforeClass
	public static void standIns() throws Exception {
		AppRun.office();
		AppRun.xmpp();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the databases exist before the chat's threads write to them (two first opens at once
		// would both create the table)
		new SessionDB(app).getAll("");
		new MessageDB(app).get("", "", 0);
		// alert by vibration: Robolectric has no notification ringtone to play
		new NewsStatusSP(app).insert("23:00", "08:00", "101", "0", "1", "101");
		// the controller singleton outlives earlier tests' screens
		ClientController.getController(app).getClientContext().setChatActivity(false);
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<ReceiveService> chat : chats) {
			chat.destroy();
		}
		waitFor(() -> {
			for (String account : online) {
				if (AppRun.xmpp().isOnline(account)) {
					return false;
				}
			}
			return true;
		});
	}

	/** Logs in through LoginActivity and starts the account's chat; returns MainActivity's intent. */
	private Intent signIn(String account) throws Exception {
		Intent main = AppRun.login(account, "123");
		chats.add(AppRun.chat());
		online.add(account);
		return main;
	}

	@Test
	public void inboxListsTheAccountsSessionsNewestFirstWithTheBadgeRefreshesOnANewMessageAndOpensEachRow() throws Exception {
		Intent toMain = signIn("zhangsan");
		final SessionDB sessions = new SessionDB(app);
		long hour = 3600000;
		sessions.save(session("zhangsan", "lisi", 2, "李四", "明天见", System.currentTimeMillis() - 2 * hour, 2));
		sessions.save(session("zhangsan", "G1001", 4, "办公室工作群", "周五大扫除", System.currentTimeMillis() - hour, 1));
		sessions.save(session("lisi", "wangwu", 2, "王五", "收到", System.currentTimeMillis(), 5)); // another account's
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		main.findViewById(R.id.radio_button1).performClick();
		idle();
		final ListView inbox = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab2")
				.getView().findViewById(R.id.listView);
		String doFolder = main.getString(R.string.title_do_manage);
		String mail = main.getString(R.string.inside_mail);
		assertEquals(Arrays.asList(doFolder, "（发文）公文传输2014-9-8", mail, "办公室工作群", "李四"), titles(inbox));
		assertEquals(Arrays.asList("2", "李四", "明天见"), row(inbox, "李四"));
		TextView badge = (TextView) main.findViewById(R.id.count_text2);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// lisi writes: the inbox and the badge follow
		signIn("lisi");
		XmppService.sendMessage(session("lisi", "zhangsan", 2, null, null, 0, 0), text("李四", "在吗"));
		waitFor(() -> titles(inbox).indexOf("李四") == 3);
		assertEquals(Arrays.asList("3", "李四", "在吗"), row(inbox, "李四"));
		assertEquals("4", badge.getText().toString());
		print("消息 MessageFragment", main);

		// the rows open their screens (the mail and meeting rows: MailJobsTest, MeetingJobsTest)
		Session chat = (Session) open(main, inbox, "李四").getSerializableExtra("session");
		assertEquals(Arrays.asList("zhangsan", "lisi", 2), Arrays.asList(chat.getUid(), chat.getSid(), chat.getType()));
		Session group = (Session) open(main, inbox, "办公室工作群").getSerializableExtra("session");
		assertEquals(Arrays.asList("G1001", 4), Arrays.asList(group.getSid(), group.getType()));
		assertEquals(DocumentActivity.class.getName(), open(main, inbox, doFolder).getComponent().getClassName());
		assertEquals(DoDetailActivity.class.getName(),
				open(main, inbox, "（发文）公文传输2014-9-8").getComponent().getClassName());
	}

	@Test
	public void chatShowsItsHistoryPagesOlderOnAPullSendsTextWithAFaceTakesAReplyAndBackClearsTheUnread() throws Exception {
		Intent toMain = signIn("zhangsan");
		MessageDB messages = new MessageDB(app);
		long start = System.currentTimeMillis() - 3600000;
		for (int i = 1; i <= 12; i++) {
			messages.insert(received("zhangsan", "lisi", "李四", "第" + i + "条", start + i * 60000));
		}
		final SessionDB sessions = new SessionDB(app);
		Session withLisi = session("zhangsan", "lisi", 2, "李四", "第12条", start + 12 * 60000, 2);
		sessions.save(withLisi);

		// opened from the inbox: the main screen pauses, the chat starts, the main screen stops
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		ClientController.getController(app).goChatActivity(main.get(), withLisi);
		main.pause();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		main.stop();
		assertEquals("李四", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(10, items(list).size());
		assertEquals("第3条", items(list).get(0).getMsg());
		list.setSelection(0);
		idle();
		pull(list);
		assertEquals(12, items(list).size());
		assertEquals("第1条", items(list).get(0).getMsg());

		// a face from the panel shows as an image in the text; then the text is sent
		chat.findViewById(R.id.face_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.face_pager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.msg_et);
		input.append("收到");
		assertEquals("[表情1]收到", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		chat.findViewById(R.id.send_btn).performClick();
		MsgItem sent = items(list).get(12);
		assertEquals(Arrays.asList("[表情1]收到", "张三", 2), Arrays.asList(sent.getMsg(), sent.getName(), sent.getState()));
		assertEquals(1, faceImages(list, 12));
		assertEquals("", input.getText().toString());
		assertEquals("[表情1]收到", messages.get("zhangsan", "lisi", sent.getMid()).getMsg());
		assertEquals("[表情1]收到", sessions.get("zhangsan", "lisi").getMsg());

		// lisi, offline till now, gets it under zhangsan's name and answers; the open chat shows the
		// answer, and no notification is posted while it shows
		signIn("lisi");
		waitFor(() -> sessions.get("lisi", "zhangsan") != null);
		Session atLisi = sessions.get("lisi", "zhangsan");
		assertEquals(Arrays.asList("张三", "[表情1]收到", 1), Arrays.asList(atLisi.getName(), atLisi.getMsg(), atLisi.getUnread()));
		XmppService.sendMessage(atLisi, text("李四", "好的"));
		waitFor(() -> items(list).size() == 14);
		assertEquals("好的", items(list).get(13).getMsg());
		assertTrue(items(list).get(13).isIncome());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		print("聊天 ChatActivity", chat);

		// back clears the unread count
		assertEquals(3, sessions.get("zhangsan", "lisi").getUnread());
		chat.findViewById(R.id.back_btn).performClick();
		assertEquals(0, sessions.get("zhangsan", "lisi").getUnread());
		assertTrue(chat.isFinishing());
	}

	// ---- helpers ----

	private static Session session(String uid, String sid, int type, String name, String msg, long time, int unread) {
		Session s = new Session();
		s.setUid(uid);
		s.setSid(sid);
		s.setType(type);
		s.setName(name);
		s.setMsg(msg);
		s.setTime(time);
		s.setUnread(unread);
		return s;
	}

	/** A text item as ChatActivity makes it for the sender of that name. */
	private static MsgItem text(String name, String msg) {
		MsgItem item = new MsgItem();
		item.setType(1);
		item.setName(name);
		item.setMsg(msg);
		return item;
	}

	/** The titles of the inbox's rows, in order. */
	private static List<String> titles(ListView inbox) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
			Object o = inbox.getAdapter().getItem(i);
			if (o instanceof Session) {
				out.add(((Session) o).getName());
			}
		}
		return out;
	}

	/** The unread count, title and last message the inbox row of that title shows. */
	private static List<String> row(ListView inbox, String title) {
		int i = titles(inbox).indexOf(title) + 1;
		View row = inbox.getAdapter().getView(i, null, inbox);
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.count, R.id.title, R.id.content }) {
			TextView text = (TextView) row.findViewById(id);
			out.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
		}
		return out;
	}

	/** Taps the inbox row of that title; returns the intent of the screen it starts. */
	private static Intent open(MainActivity main, ListView inbox, String title) {
		int i = titles(inbox).indexOf(title) + 1;
		inbox.performItemClick(inbox.getAdapter().getView(i, null, inbox), i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	/** A message of the peer as the chat layer stores it on arrival. */
	private static MsgItem received(String uid, String sid, String name, String msg, long time) {
		MsgItem item = text(name, msg);
		item.setUid(uid);
		item.setSid(sid);
		item.setSender(sid);
		item.setIncome(true);
		item.setState(4);
		item.setTime(time);
		XmppService.getMid(item);
		return item;
	}

	/** The messages a chat screen lists, in order. */
	private static List<MsgItem> items(ListView list) {
		List<MsgItem> out = new ArrayList<MsgItem>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof MsgItem) {
				out.add((MsgItem) o);
			}
		}
		return out;
	}

	/** The images (faces) in the text of a chat screen's message row. */
	private static int faceImages(ListView list, int index) {
		View row = list.getAdapter().getView(index + 1, null, list);
		CharSequence text = ((TextView) row.findViewById(R.id.textView2)).getText();
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}

	/** A finger pulling the list down 400 px from its top and letting go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 410; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 410, 0));
	}
}
