/*
 * Tests SessionDB against Robolectric's application context. Saving a session whose user and sid
 * are already stored replaces the stored row, including its unread count and time. getAll returns
 * only the given user's sessions, sorted by time with the newest first.
 */
package com.norvelia.db;

import static org.junit.Assert.assertEquals;

import com.norvelia.bean.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionDBTest {

	private SessionDB db;

	@Before
	public void setUp() {
		db = new SessionDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * The name is set to the sid, so each session in the assertions can be told apart by its sid
	 * alone.
	 */
	private static Session session(String sid, long time, int unread) {
		Session s = new Session();
		s.setUid("me");
		s.setSid(sid);
		s.setName(sid);
		s.setMsg("hello");
		s.setTime(time);
		s.setUnread(unread);
		return s;
	}

	@Test
	public void savingAKnownSessionUpdatesItsUnreadCount() {
		db.save(session("a", 100, 1));
		// as the message listeners do: read the stored session, count one more, save it back
		Session s = db.get("me", "a");
		s.setUnread(s.getUnread() + 1);
		s.setTime(200);
		db.save(s);

		List<Session> all = db.getAll("me");
		// A single row shows that the second save replaced the stored session instead of adding
		// another one.
		assertEquals(1, all.size());
		assertEquals(2, all.get(0).getUnread());
		assertEquals(200, all.get(0).getTime());
	}

	@Test
	public void getAllListsOnlyTheUsersSessionsNewestFirst() {
		db.save(session("a", 100, 0));
		db.save(session("b", 300, 0));
		db.save(session("c", 200, 0));
		// This session has the newest time, 400, so it would come first if getAll did not filter
		// by uid.
		Session other = session("d", 400, 0);
		other.setUid("someone else");
		db.save(other);

		List<Session> all = db.getAll("me");
		assertEquals(3, all.size());
		// The saves went in with times 100, 300 and 200, and they come back ordered by time, not
		// by insertion.
		assertEquals("b", all.get(0).getSid());
		assertEquals("c", all.get(1).getSid());
		assertEquals("a", all.get(2).getSid());
	}
}
