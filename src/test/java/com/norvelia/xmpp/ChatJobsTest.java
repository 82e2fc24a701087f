package com.norvelia.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.stub.XmppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private Application app;
	private XmppServer xmpp;
	private final List<ServiceManager> started = new ArrayList<ServiceManager>();
	private final List<XmppManager> connections = new ArrayList<XmppManager>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		xmpp = new XmppServer("127.0.0.1", 0);
		xmpp.addUser("zhangsan", "123").addUser("lisi", "123").start().setProperties();
	}

	@After
	public void tearDown() throws Exception {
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
	}

	/** Logs the app in as the account (prefs "config") and starts the chat connection. */
	private void login(String account, String password) throws Exception {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("account", account).putString("password", password).commit();
		ServiceManager sm = new ServiceManager(app);
		sm.startService();
		started.add(sm);
		final XmppManager manager = XmppService.xmppManager;
		connections.add(manager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isAuthenticated();
			}
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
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
		login("zhangsan", "123");
		login("lisi", "123");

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
	}

	@Test
	public void textToOfflineBArrivesWhenBLogsIn() throws Exception {
		login("zhangsan", "123");
		MsgItem item = text("zhangsan", "张三", "明天请假");
		XmppService.sendMessage(chatWith("zhangsan", "lisi"), item);
		assertEquals(2, item.getState());

		login("lisi", "123");
		final SessionDB sessions = new SessionDB(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sessions.get("lisi", "zhangsan") != null;
			}
		});
		assertEquals(1, sessions.get("lisi", "zhangsan").getUnread());
		assertEquals("明天请假", new MessageDB(app).get("lisi", "zhangsan", item.getMid()).getMsg());
	}

	@Test
	public void sendOnALostConnectionMarksTheItemFailed() throws Exception {
		login("zhangsan", "123");
		final XmppManager manager = XmppService.xmppManager;
		xmpp.stop();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !manager.isAuthenticated();
			}
		});

		// a resend: the item is already stored
		MsgItem item = text("zhangsan", "张三", "收到请回复");
		XmppService.getMid(item);
		item.setSid("lisi");
		MessageDB messages = new MessageDB(app);
		messages.insert(item);
		XmppService.sendMessage(chatWith("zhangsan", "lisi"), item);

		assertEquals(3, item.getState());
		assertEquals(3, messages.get("zhangsan", "lisi", item.getMid()).getState());
		assertEquals(1, count("chat.sendfailure"));
	}

	private int count(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}
}
