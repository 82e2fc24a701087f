package com.norvelia.xmpp;

import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.service.ReceiveService;
import com.norvelia.stub.OfficeServer;
import com.norvelia.stub.XmppServer;
import com.norvelia.utils.NewsStatusSP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The chat jobs with two accounts of the office stand-in's seed (zhangsan, lisi; password 123)
 * against the office and XMPP stand-ins. Both accounts run in this one app: XmppService sends as
 * the account connected last.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private Application app;
	private OfficeServer office;
	private XmppServer xmpp;
	private final List<ServiceManager> started = new ArrayList<ServiceManager>();
	private final List<ServiceController<ReceiveService>> services = new ArrayList<ServiceController<ReceiveService>>();
	private final List<XmppManager> connections = new ArrayList<XmppManager>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the databases exist before the listeners' threads write to them (the message screen
		// opens them at start); two first opens at once would both create the table
		new SessionDB(app).getAll("");
		new MessageDB(app).get("", "", 0);
		office = new OfficeServer().start().setProperties();
		xmpp = new XmppServer("127.0.0.1", 0).addSeedUsers().start().setProperties();
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<ReceiveService> s : services) {
			s.destroy();
		}
		for (ServiceManager sm : started) {
			sm.stopService();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (XmppManager m : connections) {
					if (m.getConnection().isConnected()) {
						return false;
					}
				}
				return true;
			}
		});
		xmpp.stop();
		office.stop();
	}

	/** What LoginActivity does: the office session, and the account in prefs "config". */
	private void signIn(String account) throws Exception {
		assertTrue(new JSONObject(HttpService.login(account, "123")).getBoolean("success"));
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("account", account).putString("password", "123").commit();
	}

	/** Signs in and connects the chat as MainActivity does, through ReceiveService. */
	private void startReceiveService(String account) throws Exception {
		signIn(account);
		services.add(Robolectric.buildService(ReceiveService.class).create());
		awaitConnected();
	}

	/** Signs in and connects the chat with a ServiceManager of its own. */
	private void connect(String account) throws Exception {
		signIn(account);
		ServiceManager sm = new ServiceManager(app);
		sm.startService();
		started.add(sm);
		awaitConnected();
	}

	private void awaitConnected() throws Exception {
		final XmppManager manager = XmppService.xmppManager;
		connections.add(manager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isAuthenticated();
			}
		});
	}


	private static MsgItem text(String sender, String name, String msg) {
		MsgItem item = new MsgItem();
		item.setUid(sender);
		item.setType(1);
		item.setTime(System.currentTimeMillis());
		item.setState(0);
		item.setName(name);
		item.setSender(sender);
		item.setMsg(msg);
		return item;
	}

	private static Session chatWith(String owner, String peer) {
		Session s = new Session();
		s.setUid(owner);
		s.setSid(peer);
		s.setType(2);
		return s;
	}

	@Test
	public void textFromBReachesLoggedInA() throws Exception {
		ClientController.getController(app).getClientContext().setChatActivity(false);
		// alert by vibration (Robolectric has no notification ringtone to play)
		new NewsStatusSP(app).insert("23:00", "08:00", "101", "0", "1", "101");
		startReceiveService("zhangsan");
		connect("lisi");
		// the login went over TLS, checked against the stand-in's certificate
		assertTrue(XmppService.xmppManager.getConnection().isSecureConnection());

		MsgItem item = text("lisi", "李四", "下午开会");
		XmppService.sendMessage(chatWith("lisi", "zhangsan"), item);
		assertEquals(2, item.getState());

		final SessionDB sessions = new SessionDB(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sessions.get("zhangsan", "lisi") != null;
			}
		});
		Session s = sessions.get("zhangsan", "lisi");
		assertEquals(2, s.getType());
		assertEquals(1, s.getUnread());
		assertEquals("李四", s.getName());
		List<MsgItem> msgs = new MessageDB(app).get("zhangsan", "lisi", 0);
		assertEquals(1, msgs.size());
		assertEquals("下午开会", msgs.get(0).getMsg());
		assertEquals(item.getMid(), msgs.get(0).getMid());
		assertTrue(msgs.get(0).isIncome());
		Intent it = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("chat.newmessage".equals(i.getAction())) {
				it = i;
			}
		}
		assertEquals("lisi", it.getStringExtra("id"));
		// ReceiveService tells of it
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("李四", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("下午开会", shadowOf(posted.get(0)).getContentText());
	}

	@Test
	public void textToOfflineBArrivesWhenBLogsIn() throws Exception {
		connect("zhangsan");
		MsgItem item = text("zhangsan", "张三", "明天请假");
		XmppService.sendMessage(chatWith("zhangsan", "lisi"), item);
		assertEquals(2, item.getState());

		connect("lisi");
		final SessionDB sessions = new SessionDB(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sessions.get("lisi", "zhangsan") != null;
			}
		});
		assertEquals(1, sessions.get("lisi", "zhangsan").getUnread());
		assertEquals("明天请假", new MessageDB(app).get("lisi", "zhangsan", item.getMid()).getMsg());
	}

	/** Moves the device clock (only forwards) to noon of a day in 2020. */
	private static void clockAtNoon() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2020, Calendar.JANUARY, 1, 12, 0);
		assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
	}

	@Test
	public void alertsFollowTheNotificationSettings() throws Exception {
		startReceiveService("zhangsan");
		Session s = chatWith("zhangsan", "lisi");
		s.setName("李四");
		s.setMsg("在吗");
		new SessionDB(app).save(s);
		Intent newMessage = new Intent("chat.newmessage").putExtra("id", "lisi");
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NewsStatusSP settings = new NewsStatusSP(app);
		clockAtNoon();
		// no screen of the app showing (the controller outlives earlier tests' screens)
		ClientController.getController(app).getClientContext().setChatActivity(false);

		// vibrate; quiet hours 09:00-17:00 switched on: no vibration, still a notification
		settings.insert("09:00", "17:00", "101", "1", "1", "101");
		app.sendBroadcast(newMessage);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(vibrator).getPattern());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// the same hours switched off: it vibrates
		settings.insert("09:00", "17:00", "101", "0", "1", "101");
		app.sendBroadcast(newMessage);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(vibrator).getPattern());

		// the chat screen showing: no notification
		nm.cancelAll();
		ClientController.getController(app).getClientContext().setChatActivity(true);
		try {
			app.sendBroadcast(newMessage);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
		} finally {
			ClientController.getController(app).getClientContext().setChatActivity(false);
		}

		// another app's broadcast, naming no stored session, is not taken
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("chat.newmessage").putExtra("id", "nobody"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
