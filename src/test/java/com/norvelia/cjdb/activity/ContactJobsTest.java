/*
 * Drives the contacts screens end to end under Robolectric after a login: each test builds real
 * activities from the intents the app itself records, waits for their lists to fill, clicks rows,
 * and checks the names, extras and results that come back. setUp empties the recent-contacts store
 * and the controller's kept selection before every test, because both live in objects that survive
 * from one test to the next. Pickers are chained by hand. An intent taken from one activity's
 * started-for-result record builds the next level, and that level's result intent is handed back
 * with receiveResult. The helpers at the end read names from adapters and skip rows that are not
 * Contact items, such as headers.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.contact;
import static com.norvelia.cjdb.AppRun.delivered;
import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.pull;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.R;
import com.norvelia.db.ContactDB;
import com.norvelia.db.RecectContact;
import com.norvelia.service.ClientController;
import com.norvelia.widget.LinearLayoutForListView;
import com.norvelia.xmpp.ChatMsgPacketListener;
import com.norvelia.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts jobs as zhangsan (seed account) against the office stand-in's address book
 * (stubs/data/contacts.json): the contacts tab with its recent contacts, the organisation tree,
 * search, the contact detail, and the pickers as the other modules open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	/**
	 * Intent returned by the login in setUp; the tests that open the home screen build
	 * MainActivity from it.
	 */
	private Intent main;

	@Before
	public void setUp() throws Exception {
		main = AppRun.login("zhangsan", "123");
		// Empties the stored recent contacts, so the contacts tab's recent list starts at zero and
		// ContactDB.get().get(0) in later tests is the contact that test stored.
		new ContactDB(RuntimeEnvironment.getApplication()).deleteAll();
		// the controller (and the selection its context keeps) outlives earlier tests
		ClientController.getController(RuntimeEnvironment.getApplication()).getClientContext().clearSelectContacts();
	}

	/**
	 * The recent row is written through RecectContact while the tab is showing, and is checked
	 * only after the activity is paused and resumed.
	 */
	@Test
	public void contactsTabShowsTheRecentContactsAfterAResumeAndOpensBothDirectories() throws Exception {
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, main).setup();
		MainActivity home = run.get();
		// radio_button3 switches to the contacts tab; idle() then runs the queued work so that
		// tab() can find the fragment tagged tab4.
		home.findViewById(R.id.radio_button3).performClick();
		idle();
		View tab = tab(home);
		ListView recent = (ListView) tab.findViewById(R.id.listView002);
		assertEquals(0, recent.getAdapter().getCount());

		new RecectContact(home).set(contact("u_lisi", "李四"));
		run.pause().resume();
		assertEquals(Arrays.asList("李四"), names(recent));

		// Both directory rows open ContactActivity with a title extra. level() builds each started
		// intent and waits for its rows: the whole address book for all contacts, and the three
		// top units for the department directory.
		tab.findViewById(R.id.ll_layout01).performClick();
		Intent all = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(home.getString(R.string.all_contact), all.getStringExtra("title"));
		assertEquals(Arrays.asList("张三", "李四", "赵六", "孙七", "周八", "王五", "吴九", "郑十", "陈明", "林芳", "张丽"),
				names(level(all)));

		tab.findViewById(R.id.ll_layout02).performClick();
		Intent department = shadowOf(home).getNextStartedActivity();
		assertEquals(home.getString(R.string.department_contact), department.getStringExtra("title"));
		assertEquals(Arrays.asList("区政府办公室", "区信息中心", "区财政局"), names(level(department)));
	}

	@Test
	public void organisationTreeOpensAUnitThenAPersonAndRefreshesOnAPull() throws Exception {
		// as the contacts tab opens 部门通讯录
		Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		// The type "1" given here comes back unchanged in the intent for the next level, as
		// asserted below.
		ClientController.getController(tab).goContactActivity(tab, "部门通讯录", "1", "0");
		Intent department = shadowOf(tab).getNextStartedActivity();
		ContactActivity top = Robolectric.buildActivity(ContactActivity.class, department).setup().get();
		ListView units = loaded(top);
		// Positions count the pull-to-refresh header as row 0, so the first unit is position 1.
		units.performItemClick(null, 1, 1); // 区政府办公室 (after the pull header)
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals("区政府办公室", next.getStringExtra("title"));
		assertEquals("1", next.getStringExtra("type"));

		ContactActivity unit = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
		final ListView rows = loaded(unit);
		assertEquals(Arrays.asList("秘书科", "综合科", "张三", "李四"), names(rows));
		// With the header at 0, position 4 is the fourth entry, after two sub-units and one
		// person. The detail intent carries that Contact itself as a Serializable extra.
		rows.performItemClick(null, 4, 4); // 李四
		Intent detail = shadowOf(unit).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("u_lisi", ((Contact) detail.getSerializableExtra("contact")).getId());

		// pull the list down past the header's height and let go: the level is emptied and loads again
		pull(rows);
		// Right after the release the adapter has no Contact rows. loaded() then waits for the
		// reload, which brings the same four entries back in the same order.
		assertTrue(names(rows).isEmpty());
		assertEquals(Arrays.asList("秘书科", "综合科", "张三", "李四"), names(loaded(unit)));
	}

	@Test
	public void searchIgnoresAnEmptyWordFindsPeopleAndSaysWhenNoneMatch() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		home.findViewById(R.id.radio_button3).performClick();
		idle();
		tab(home).findViewById(R.id.search_button).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
		final EditText word = (EditText) search.findViewById(R.id.search_edit);
		final ListView hits = (ListView) search.findViewById(R.id.listView);
		final View loading = search.findViewById(R.id.loading_layout);

		word.setText("  ");
		search.findViewById(R.id.button_search).performClick();
		assertEquals(View.GONE, loading.getVisibility());

		word.setText("张");
		search.findViewById(R.id.button_search).performClick();
		// Results arrive asynchronously, so the test polls until the hit list becomes visible
		// rather than asserting straight after the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hits.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(Arrays.asList("张三", "张丽"), names(hits));
		// This list has no header: position 1 is the second of the two hits, and its id is
		// checked.
		hits.performItemClick(null, 1, 1);
		Contact hit = (Contact) shadowOf(search).getNextStartedActivity().getSerializableExtra("contact");
		assertEquals("u_zhangli", hit.getId());

		word.setText("欧阳");
		search.findViewById(R.id.button_search).performClick();
		// The no-data message is written into the footer TextView inside the loading layout, so
		// that text is what the test polls.
		final TextView state = (TextView) loading.findViewById(R.id.listview_foot_more);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getString(R.string.search_no_data).equals(state.getText().toString());
			}
		});
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, hits.getVisibility());
	}

	@Test
	public void detailShowsThePersonDialsTextsMailsAndChatsInTheSessionIncomingChatsUse() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// wangwu has written to zhangsan: the chat listener keeps it in a session of its own key
		Message in = new Message("zhangsan@127.0.0.1", Message.Type.chat);
		in.setFrom("wangwu@127.0.0.1/mobile");
		// The body is JSON with a type, the names and msg; msg is what the reused session later
		// reports as its last message.
		in.setBody("{\"type\":1,\"to_name\":\"王五\",\"from_name\":\"王五\",\"msg\":\"你好\"}");
		new ChatMsgPacketListener(new XmppManager(app)).processPacket(in);

		Intent it = new Intent(app, ContactDetailActivity.class).putExtra("contact", contact("u_wangwu", "王五"));
		final ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, it).setup().get();
		// The scroll view becomes visible once the contact's details have arrived, so the fields
		// are read only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("区信息中心", text(detail, R.id.department_tv));
		assertEquals("13800000003", text(detail, R.id.mobile_tv));
		assertEquals("010-62000201", text(detail, R.id.telephone_tv));
		assertEquals("wangwu@office.example", text(detail, R.id.mailbox_tv));

		// Each icon starts an implicit intent. started() reduces it to its action plus its data
		// Uri, so each dial, sms and mail intent is compared as a single string.
		detail.findViewById(R.id.mobile_iv).performClick();
		assertEquals("android.intent.action.DIAL tel:13800000003", started(detail));
		detail.findViewById(R.id.telephone_iv).performClick();
		assertEquals("android.intent.action.DIAL tel:010-62000201", started(detail));
		detail.findViewById(R.id.sms_iv).performClick();
		assertEquals("android.intent.action.SENDTO smsto:13800000003", started(detail));
		detail.findViewById(R.id.mailbox_iv).performClick();
		assertEquals("android.intent.action.SENDTO mailto:wangwu@office.example", started(detail));

		detail.findViewById(R.id.send_message_btn).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Session session = (Session) chat.getSerializableExtra("session");
		assertEquals("wangwu", session.getSid());
		assertEquals("zhangsan", session.getUid());
		assertEquals(2, session.getType());
		assertEquals("你好", session.getMsg()); // the incoming chat's session, not a second one
		// Opening the chat also stored the contact as recent; the store was emptied in setUp, so
		// index 0 is this contact.
		assertEquals("u_wangwu", new ContactDB(app).get().get(0).getId());
	}

	@Test
	public void pickerTicksInANestedLevelPassesTheChoiceUpAndStoresItAsRecent() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Arguments: no title, "0" as the root id, true, and an empty starting selection. The
		// picker is started for a result, so its intent is read from the for-result record.
		ClientController.getController(caller).goContactSelectActivity(caller, null, "0", true, new ArrayList<Contact>());
		Intent it = shadowOf(caller).getNextStartedActivityForResult().intent;
		ContactSelectActivity root = Robolectric.buildActivity(ContactSelectActivity.class, it).setup().get();
		ListView units = loaded(root);
		assertEquals(Arrays.asList("区政府办公室", "区信息中心", "区财政局"), names(units));
		// Position 2 is the second unit, after the header at 0.
		units.performItemClick(null, 2, 2); // 区信息中心
		Intent down = shadowOf(root).getNextStartedActivityForResult().intent;

		// The captured intent passes through delivered() before it builds the next level, as does
		// every intent handed between pickers here.
		ContactSelectActivity unit = Robolectric.buildActivity(ContactSelectActivity.class, delivered(down)).setup().get();
		ListView people = loaded(unit);
		assertEquals(Arrays.asList("王五", "吴九", "郑十"), names(people));
		// Positions 1 and 3 tick the first and third people. The strip then shows both, and its
		// child at index 1 is the second of them.
		people.performItemClick(null, 1, 1);
		people.performItemClick(null, 3, 3);
		LinearLayoutForListView strip = (LinearLayoutForListView) unit.findViewById(R.id.lllv);
		assertEquals(Arrays.asList("王五", "郑十"), AppRun.shown(strip));
		strip.getChildAt(1).performClick(); // untick 郑十 from the strip
		assertEquals(Arrays.asList("王五"), AppRun.shown(strip));
		unit.findViewById(R.id.button_count).performClick();

		assertTrue(unit.isFinishing());
		// The root gets the unit's result as the framework would deliver it. With RESULT_OK it
		// finishes and passes the choice on under selects.
		shadowOf(root).receiveResult(down, Activity.RESULT_OK, delivered(shadowOf(unit).getResultIntent()));
		assertTrue(root.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(root).getResultCode());
		assertEquals(Arrays.asList("王五"), nickNames(shadowOf(root).getResultIntent().getSerializableExtra("selects")));
		assertEquals("u_wangwu", new ContactDB(root).get().get(0).getId());
	}

	@Test
	public void aNestedLevelLeftByBackHandsItsTicksToTheLevelAbove() throws Exception {
		ContactSelectActivity root = picker("0", new ArrayList<Contact>());
		loaded(root).performItemClick(null, 3, 3); // 区财政局
		Intent down = shadowOf(root).getNextStartedActivityForResult().intent;
		ContactSelectActivity unit = Robolectric.buildActivity(ContactSelectActivity.class, delivered(down)).setup().get();
		loaded(unit).performItemClick(null, 2, 2); // 林芳
		unit.findViewById(R.id.back_button).performClick();

		shadowOf(root).receiveResult(down, Activity.RESULT_CANCELED, delivered(shadowOf(unit).getResultIntent()));
		assertFalse(root.isFinishing());
		assertEquals(Arrays.asList("林芳"), AppRun.shown(root.findViewById(R.id.lllv)));
		// The confirm button carries the number of ticked contacts in brackets, here one.
		assertEquals("确定(1)", text(root, R.id.button_count));

		// going down again, the level shows that tick
		loaded(root).performItemClick(null, 3, 3);
		Intent again = shadowOf(root).getNextStartedActivityForResult().intent;
		ListView rows = loaded(Robolectric.buildActivity(ContactSelectActivity.class, delivered(again)).setup().get());
		// Row 2 is the second person in that unit. It comes back ticked because the reopened level
		// receives the root's current selection.
		assertTrue(((Contact) rows.getItemAtPosition(2)).isSelected());
	}

	@Test
	public void confirmingWithNothingChosenSaysSoAndStays() throws Exception {
		ContactSelectActivity root = picker("0", new ArrayList<Contact>());
		loaded(root);
		root.findViewById(R.id.button_count).performClick();
		assertEquals(root.getString(R.string.unselect_contact), ShadowToast.getTextOfLatestToast());
		assertFalse(root.isFinishing());
	}

	@Test
	public void theDocumentsPickerFormsOpenTheirUnitAndLeaveTheChoiceInTheController() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ClientController controller = ClientController.getController(caller);
		// the String form (request 2) with no action loads the unit it names
		controller.gotoContactSub(caller, true, true, "1", "", "o_mishu", "", new ArrayList<Contact>());
		Intent it = shadowOf(caller).getNextStartedActivityForResult().intent;
		ContactSelectActivity mishu = Robolectric.buildActivity(ContactSelectActivity.class, it).setup().get();
		assertEquals(Arrays.asList("赵六", "孙七"), names(loaded(mishu)));

		// the int form (request 4) brings a selection list; DoDetailActivity reads the choice from the controller
		controller.gotoContactSub(caller, true, true, 1, "", "o_zonghe", "");
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// After the choice is confirmed, it is read from the controller's client context, which
		// setUp clears before each test.
		assertEquals(ClientController.REQUEST_SELECT_CONTACT, request.requestCode);
		ContactSelectActivity zonghe = Robolectric.buildActivity(ContactSelectActivity.class, request.intent).setup().get();
		loaded(zonghe).performItemClick(null, 1, 1); // 周八
		zonghe.findViewById(R.id.button_count).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(zonghe).getResultCode());
		assertEquals(Arrays.asList("周八"), nickNames(controller.getClientContext().getSelectContacts()));
	}

	@Test
	public void workGroupPickerForAtPassesAPickInAUnitBackToThePost() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ClientController.getController(caller).goWorkGroupContactSelectActivity(caller, null, "0", true, new ArrayList<Contact>());
		Intent it = shadowOf(caller).getNextStartedActivityForResult().intent;
		WorkGroupContactSelectActivity root = Robolectric.buildActivity(WorkGroupContactSelectActivity.class, it).setup().get();
		loaded(root).performItemClick(null, 1, 1); // 区政府办公室
		Intent down = shadowOf(root).getNextStartedActivityForResult().intent;
		ContactSelectActivity unit = Robolectric.buildActivity(ContactSelectActivity.class, delivered(down)).setup().get();
		loaded(unit).performItemClick(null, 3, 3); // 张三 (after 秘书科, 综合科)
		unit.findViewById(R.id.button_count).performClick();

		shadowOf(root).receiveResult(down, Activity.RESULT_OK, delivered(shadowOf(unit).getResultIntent()));
		assertEquals(Activity.RESULT_OK, shadowOf(root).getResultCode());
		assertEquals(Arrays.asList("u_zhangsan"), ids(shadowOf(root).getResultIntent().getSerializableExtra("selects")));
	}

	// ---- helpers ----

	private ContactSelectActivity picker(String id, ArrayList<Contact> selects) {
		// Starts a picker the same way the picker test does: a plain caller activity, the intent
		// read from its for-result record, and the picker built and set up from that intent.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ClientController.getController(caller).goContactSelectActivity(caller, null, id, true, selects);
		Intent it = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ContactSelectActivity.class, it).setup().get();
	}


	private static View tab(MainActivity home) {
		// The fragment tagged tab4 exists only after the contacts tab was clicked and idle() ran,
		// so callers do both first; otherwise f is null and getView throws.
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("tab4");
		return f.getView();
	}

	/** The rows of the tree level an intent opens, once loaded. */
	private static ListView level(Intent it) throws Exception {
		return loaded(Robolectric.buildActivity(ContactActivity.class, it).setup().get());
	}

	/** The screen's contact list, once its loader has filled it. */
	private static ListView loaded(Activity a) throws Exception {
		// Screens differ in the id of their list: listView is tried first, and partListView is
		// used when it is absent. The wait ends once at least one Contact row is present, so a
		// header alone does not count as loaded.
		View v = a.findViewById(R.id.listView);
		final ListView list = (ListView) (v != null ? v : a.findViewById(R.id.partListView));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !names(list).isEmpty();
			}
		});
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// A missing adapter gives an empty list rather than an error, and non-Contact rows such as
		// headers add nothing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Contact) {
				out.add(((Contact) o).getNickName());
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<String> nickNames(Object contacts) {
		List<String> out = new ArrayList<String>();
		// The argument is cast unchecked to a list of Contact; a null argument throws in the loop.
		for (Contact c : (List<Contact>) contacts) {
			out.add(c.getNickName());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<String> ids(Object contacts) {
		List<String> out = new ArrayList<String>();
		for (Contact c : (List<Contact>) contacts) {
			out.add(c.getId());
		}
		return out;
	}

	private static String started(Activity a) {
		// Takes the next started intent off the record, then joins its action and its data Uri
		// with a space.
		Intent it = shadowOf(a).getNextStartedActivity();
		return it.getAction() + " " + it.getData();
	}

}
