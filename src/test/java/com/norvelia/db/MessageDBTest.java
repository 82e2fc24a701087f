/*
 * Tests MessageDB paging against Robolectric's application context. For a user and session id,
 * page n returns the newest (n+1)*10 messages, capped at how many exist, sorted oldest first.
 * Messages are inserted newest first, and one message in another session checks that paging is
 * filtered by sid.
 */
package com.norvelia.db;

import static org.junit.Assert.assertEquals;

import com.norvelia.bean.MsgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDBTest {

	/**
	 * The mid and the time both come from n, so mid order matches time order: message 3 is "m3" at
	 * 3000.
	 */
	private static MsgItem message(String sid, int n) {
		MsgItem m = new MsgItem();
		m.setUid("me");
		m.setSid(sid);
		m.setMid("m" + n);
		m.setMsg("text " + n);
		m.setType(1);
		m.setTime(1000L * n);
		return m;
	}

	@Test
	public void pagesTakeTheNewestMessagesAndReturnThemOldestFirst() {
		MessageDB db = new MessageDB(RuntimeEnvironment.getApplication());
		// inserted out of time order, so only the time column can order them
		for (int n = 25; n >= 1; n--) {
			db.insert(message("a", n));
		}
		// This message is in a different session, so "a" page sizes that leave it out show that
		// get filters by sid.
		db.insert(message("b", 99));

		List<MsgItem> page0 = db.get("me", "a", 0);
		assertEquals(10, page0.size());
		assertEquals("m16", page0.get(0).getMid());
		assertEquals("m25", page0.get(9).getMid());

		// the next page also holds the first one
		List<MsgItem> page1 = db.get("me", "a", 1);
		assertEquals(20, page1.size());
		assertEquals("m6", page1.get(0).getMid());
		assertEquals("m25", page1.get(19).getMid());

		// Page 5 would cover 60 messages, but "a" holds only 25, so the result stops at 25.
		assertEquals(25, db.get("me", "a", 5).size());
	}
}
