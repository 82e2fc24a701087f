/*
 * Tests that RecectContact keeps a recent-contacts list of at most 15 entries, newest first, and
 * reads it back through a separate ContactDB built on the same application. Setting a contact
 * already in the list moves it to the front instead of adding a second entry.
 */
package com.norvelia.db;

import static org.junit.Assert.assertEquals;

import com.norvelia.bean.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecectContactTest {

	private RecectContact recent;
	private ContactDB db;

	@Before
	public void setUp() {
		// Both objects use the same application, so contacts stored through recent are read back
		// through db.
		recent = new RecectContact(RuntimeEnvironment.getApplication());
		db = new ContactDB(RuntimeEnvironment.getApplication());
	}

	private static Contact contact(int i) {
		Contact c = new Contact();
		c.setId("id" + i);
		c.setNickName("nick" + i);
		c.setName("name" + i);
		return c;
	}

	@Test
	public void keepsTheNewestFifteen() {
		for (int i = 1; i <= 17; i++) {
			recent.set(contact(i));
		}
		List<Contact> list = db.get();
		// Seventeen contacts were set, so the two oldest, id1 and id2, are dropped and the list
		// runs from id17 down to id3.
		assertEquals(15, list.size());
		assertEquals("id17", list.get(0).getId());
		assertEquals("id3", list.get(14).getId());
	}

	@Test
	public void reusedContactMovesToTheNewestWithoutADuplicate() {
		for (int i = 1; i <= 15; i++) {
			recent.set(contact(i));
		}
		recent.set(contact(1));
		List<Contact> list = db.get();
		assertEquals(15, list.size());
		assertEquals("id1", list.get(0).getId());
		// Moving id1 to the front shifts the rest down by one, so id2 is now at the end and is the
		// next to be dropped.
		assertEquals("id15", list.get(1).getId());
		assertEquals("id2", list.get(14).getId());
	}
}
