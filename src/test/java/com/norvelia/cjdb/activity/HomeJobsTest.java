/*
 * Robolectric tests that log in through AppRun.login, open the app's screens with
 * Robolectric.buildActivity and drive them by clicks, touch events and dialog buttons. They then
 * check the intents each screen starts, the texts it shows, the SharedPreferences it writes and
 * the sessions the office server still holds. Helpers build the home grid's cells through its
 * adapter, read the next started intent from an activity's shadow, and draw gesture patterns on
 * the 3x3 pad with synthesised touches. The tests share static state: HttpUtils.JSESSIONID and
 * JSESSIONID2, TestData.TEST_DATA, the system properties that name the servers, and the app's
 * preference files. Several tests overwrite a session id on purpose, and setUp and tearDown reset
 * TEST_DATA and JSESSIONID2. Screens that need a user are opened only after AppRun.login, and
 * asynchronous work is awaited with AppRun.waitFor or idle rather than assumed finished.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static com.norvelia.cjdb.AppRun.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvelia.activity.view.LocusPassWordView;
import com.norvelia.activity.view.Switch;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.R;
import com.norvelia.download.BackgroundNotification;
import com.norvelia.download.MulThreadDownloaderActivity;
import com.norvelia.service.ReceiveService;
import com.norvelia.stub.OfficeServer;
import com.norvelia.test.TestData;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.widget.CustomDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, settings, logout and version update, each job from the login with a seed
 * account of the office stand-in, through the app's screens as they join.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Application context, taken again in each setUp; tests use it to build intents and to read
	 * the preference files the screens write.
	 */
	private Context app;
	/**
	 * Server object returned by AppRun.office(); tests ask it which user a session id belongs to
	 * and build download URLs from its address.
	 */
	private OfficeServer office;

	/**
	 * Runs once before any test in the class, calling AppRun.office() and AppRun.xmpp() before the
	 * first screen is opened.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		AppRun.office();
		AppRun.xmpp();
	}

	/**
	 * Each test starts with TEST_DATA false, whatever an earlier test in the same JVM left in that
	 * static field.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		office = AppRun.office();
		TestData.TEST_DATA = false;
	}

	/**
	 * Static fields outlive a test, so this puts TEST_DATA back to false and JSESSIONID2 back to
	 * "", which a logout test sets to "\n", before the next test runs.
	 */
	@After
	public void tearDown() throws Exception {
		TestData.TEST_DATA = false;
		HttpUtils.JSESSIONID2 = "";
		AppRun.office();
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so the returned activity
		// has its views inflated and its onResume work started.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The home screen of a fresh login, its grid filled. */
	private MainActivity home(String account) throws Exception {
		// AppRun.login returns the intent that opens MainActivity, and the password is always
		// "123" here. The grid fills asynchronously, so the helper returns only after it holds at
		// least one item.
		MainActivity main = open(MainActivity.class, AppRun.login(account, "123"));
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		waitFor(() -> grid.getCount() > 0);
		return main;
	}

	/**
	 * Each cell is built through adapter.getView with a null convertView, so the labels of every
	 * item are read, including cells the grid has not laid out as children.
	 */
	private static List<String> names(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			out.add(((TextView) v.findViewById(R.id.tv_home_name)).getText().toString());
		}
		return out;
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so a second
	 * call gives the following start or null; the gesture test relies on that null.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Expects an explicit intent: an implicit one has a null component, and getClassName would
	 * then throw.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Drags through the centres of the cells of the 3x3 pad, as a finger does. */
	private static void draw(LocusPassWordView pad, int... cells) {
		// Before layout the pad has width 0 and every touch would land at (0,0), so it is measured
		// and laid out at an exact 300x300 first.
		if (pad.getWidth() == 0) {
			pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			pad.layout(0, 0, 300, 300);
		}
		// The pad is treated as a centred square. For 300x300 the side is 300, left and top are 0
		// and each cell is 100 wide; for 400x300 the side is 300, left is 50 and top is 0.
		float side = Math.min(pad.getWidth(), pad.getHeight());
		float left = (pad.getWidth() - side) / 2, top = (pad.getHeight() - side) / 2, cell = side / 3;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Cell number n maps to column n % 3 and row n / 3; cell 7 is column 1, row 2, so on a
			// 300 square it is touched at x = 150, y = 250.
			float x = left + cell * (cells[i] % 3 + 0.5f), y = top + cell * (cells[i] / 3 + 0.5f);
			// The first point is a DOWN and every later one a MOVE, with event times t, t+1, t+2
			// so the sequence keeps increasing.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
			// The gesture ends with an UP at the last point one millisecond later; with a single
			// cell the pad gets just a DOWN and an UP.
			if (i == cells.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static LocusPassWordView pad(Activity a) {
		return (LocusPassWordView) a.findViewById(R.id.mLocusPassWordView);
	}

	/** Sets the gesture pattern through SetPasswordActivity (first time: draw it twice). */
	private void setPattern(int... cells) {
		// The same cells are drawn twice on one screen, and the closing assertion holds only when
		// the second draw is accepted as the confirmation and the screen finishes.
		SetPasswordActivity set = open(SetPasswordActivity.class, new Intent(app, SetPasswordActivity.class));
		draw(pad(set), cells);
		draw(pad(set), cells);
		assertTrue(set.isFinishing());
	}

	private void setInstalledVersionCode(int code) {
		// Changes the version code the package manager reports for this app, which the update
		// checks compare with the server's version; tests set 0, 2 and 3.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	private static CustomDialog waitForCustomDialog() throws Exception {
		// waitFor polls until the newest dialog is a CustomDialog, so the cast after it cannot
		// fail on a plain AlertDialog shown earlier.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString();
	}

	// ---- 1. home desktop ----

	@Test
	public void homeGridShowsTheModulesAndEachIconOpensItsScreen() throws Exception {
		// Logs in as zhangsan and waits for the grid, so the counts below are those of a loaded
		// home screen.
		MainActivity main = home("zhangsan");
		print("首页 HomeFragment", main);
		GridView grid = (GridView) main.findViewById(R.id.list_home);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// the eight modules and the notices icon (opened in InformationJobsTest)
		assertEquals(9, grid.getCount());
		// Only the first eight positions are clicked, paired by index with the screen and module
		// id each one must open; the ninth cell is left out.
		Class<?>[] screens = { DocumentActivity.class, DocumentActivity.class, DocumentActivity.class,
				ConferenceActivity.class, AgendaActivity.class, MailsActivity.class,
				CooperationCircleActivity.class, Duty.class };
		String[] modules = { "shouwen", "fawen", "qingjia", "huiyi", "richeng", "youjian", "gongzuoquan", "zhibanbiao" };
		for (int i = 0; i < screens.length; i++) {
			// Each click is a performItemClick on a freshly built cell view. The started intent is
			// then taken from the queue, so every iteration checks only its own start.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
			Intent intent = next(main);
			assertEquals(screens[i].getName(), target(intent));
			String extra = intent.getStringExtra("extra");
			assertTrue(extra, extra.contains("moduleId=" + modules[i]));
			if (i < 3) {
				// the digit after type= picks 收文 / 发文 / 请假
				assertTrue(extra, extra.contains("type=" + i));
			}
		}
		// The separate more button opens MoreActivity as a plain start, not through the grid.
		main.findViewById(R.id.btn_more).performClick();
		assertEquals(MoreActivity.class.getName(), target(next(main)));
	}

	@Test
	public void aFailedLoadOffersAReloadThatFillsTheGrid() throws Exception {
		// Login stores a valid session id in HttpUtils.JSESSIONID. It is saved here and replaced
		// by "expired" so the home screen's first load fails, then put back before the reload.
		Intent toMain = AppRun.login("zhangsan", "123");
		String session = HttpUtils.JSESSIONID;
		HttpUtils.JSESSIONID = "expired";
		MainActivity main = open(MainActivity.class, toMain);
		final TextView loading = (TextView) main.findViewById(R.id.loading_layout).findViewById(R.id.textView);
		// Waits until the loading view's text turns into the click_reload string, the sign that
		// the load has failed and a tap will retry.
		waitFor(() -> loading.getText().toString().equals(app.getString(R.string.click_reload)));
		print("首页加载失败", main);
		GridView grid = (GridView) main.findViewById(R.id.list_home);
		// After a failed load the grid is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, grid.getVisibility());

		HttpUtils.JSESSIONID = session;
		// The reload runs with the restored session, and the test expects the full nine items, a
		// visible grid and the loading layout GONE.
		main.findViewById(R.id.loading_layout).performClick();
		waitFor(() -> grid.getCount() == 9);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
	}

	// ---- 2. choosing the home icons ----

	@Test
	public void anIconSwitchedOffInDesktopManagerLeavesTheGrid() throws Exception {
		MainActivity main = home("zhangsan");
		main.findViewById(R.id.btn_desktop_setting).performClick();
		// The desktop button starts Desktop_Manager for a result. Robolectric does not launch it,
		// so the test opens it with that same intent and later passes the result back by hand.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Desktop_Manager.class.getName(), target(request.intent));

		Desktop_Manager manager = open(Desktop_Manager.class, request.intent);
		ListView list = (ListView) manager.findViewById(R.id.lv_desktop_manager);
		// Lets the list lay out its rows so getChildAt(2) returns the third row instead of null.
		idle();
		View row = list.getChildAt(2);
		assertEquals("请假管理", ((TextView) row.findViewById(R.id.tv_password)).getText().toString());
		View toggle = row.findViewById(R.id.endiscard);
		// The row's switch is toggled by a raw DOWN and UP at (1,1), inside the switch's own
		// bounds, not by performClick.
		long t = SystemClock.uptimeMillis();
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 1, 1, 0));
		// The switch writes to the "config" file under key "true3". Reading with a default of true
		// means the assertion passes only if false was actually stored.
		SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertFalse(config.getBoolean("true3", true));
		// the list binds its rows again (scrolling, layout): the switch keeps what the user chose
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		idle();
		assertFalse(config.getBoolean("true3", true));

		print("主屏幕管理 Desktop_Manager", manager);
		// The icon ends Desktop_Manager with RESULT_OK, and receiveResult then delivers that
		// result to MainActivity with the original request intent so its result handler runs.
		manager.findViewById(R.id.iv_desttop_manager_01).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		GridView grid = (GridView) main.findViewById(R.id.list_home);
		assertEquals(View.VISIBLE, grid.getVisibility());
		print("首页（关掉请假管理后）", main);
		List<String> shown = names(grid);
		// The grid shrinks from nine to eight cells; only the switched-off module is gone, and
		// another module such as the meeting one stays.
		assertEquals(8, shown.size());
		assertFalse(shown.contains("请假管理"));
		assertTrue(shown.contains("会议通知"));
	}

	// ---- 3. more screen ----

	@Test
	public void moreShowsTheUserAndOpensTheSettingsScreens() throws Exception {
		// Logging in first gives MoreActivity a user to show, and the name and organisation
		// asserted below are those of the zhangsan account.
		AppRun.login("zhangsan", "123");
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		print("更多 MoreActivity", more);
		assertEquals("张三", text(more, R.id.tv_user_name));
		assertEquals("区政府办公室", text(more, R.id.tv_user_org));
		// Rows and screens are paired by index, and each click's started intent is taken from the
		// queue before the next click.
		int[] rows = { R.id.rl_lock_pattern, R.id.rl_new_information_more, R.id.rl_updata, R.id.rl_return_idea };
		Class<?>[] screens = { LockPattern.class, New_Information.class, Verison_Updata.class, Opinion_Back.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), target(next(more)));
		}
		// The help row starts no screen; it only shows a toast.
		more.findViewById(R.id.rl_helpe).performClick();
		assertEquals("帮助", ShadowToast.getTextOfLatestToast());
	}

	// ---- 4. logout and exit ----

	@Test
	public void exitEndsBothServerSessionsClearsTheAccountAndTheNextStartAsksForALogin() throws Exception {
		final MainActivity main = open(MainActivity.class, AppRun.login("zhangsan", "123"));
		// Both session ids must be known to the office server before the exit, so that their
		// removal afterwards proves the exit ended both.
		String session = HttpUtils.JSESSIONID, circleSession = HttpUtils.JSESSIONID2;
		assertNotNull(office.sessionUser(session));
		assertNotNull(office.sessionUser(circleSession));
		// The chat credentials are written beforehand so the test can see the exit clear them.
		app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("XMPP_USERNAME", "zhangsan").putString("XMPP_PASSWORD", "123").commit();

		final MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.rl_exit_local).performClick();
		// the main looper's clock stands still: the 15 s timeout cannot end it here
		waitFor(() -> main.isFinishing() && more.isFinishing());
		assertNull(office.sessionUser(session));
		assertNull(office.sessionUser(circleSession));
		SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertNull(config.getString("account", null));
		assertNull(config.getString("password", null));
		assertNull(app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("XMPP_USERNAME", null));
		// The exit stops ReceiveService; the stop is read from the application's shadow, where
		// stopped services are queued.
		assertEquals(ReceiveService.class.getName(), target(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));

		// With the account cleared, a fresh StartActivity goes to LoginActivity instead of the
		// home screen.
		StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
		assertEquals(LoginActivity.class.getName(), target(waitForStart(start)));
	}

	@Test
	public void aFailedWorkCircleSignOutDoesNotHoldTheLogout() throws Exception {
		open(MainActivity.class, AppRun.login("lisi", "123"));
		String session = HttpUtils.JSESSIONID;
		HttpUtils.JSESSIONID2 = "\n"; // not a header value: the work-circle request fails
		final MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.rl_exit_local).performClick();
		// The logout still finishes the screen and ends the office session even though the
		// work-circle sign-out failed.
		waitFor(() -> more.isFinishing());
		assertNull(office.sessionUser(session));
	}

	@Test
	public void aFailedOfficeSignOutDoesNotHoldTheLogout() throws Exception {
		open(MainActivity.class, AppRun.login("lisi", "123"));
		HttpUtils.JSESSIONID = "\n"; // the office's sign-out request fails; the 15 s timeout cannot fire here
		final MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.rl_exit_local).performClick();
		// Even with the office sign-out failing, the stored account is cleared.
		waitFor(() -> more.isFinishing());
		assertNull(app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("account", null));
	}

	@Test
	public void theMenuLogoutReturnsToLogin() throws Exception {
		MainActivity main = open(MainActivity.class, AppRun.login("zhangsan", "123"));
		// The menu logout starts LoginActivity directly, finishes the home screen and clears the
		// saved account, so the next StartActivity also asks for a login.
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		assertEquals(LoginActivity.class.getName(), target(next(main)));
		assertTrue(main.isFinishing());
		assertNull(app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("account", null));
		StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
		assertEquals(LoginActivity.class.getName(), target(waitForStart(start)));
	}

	// ---- 5. gesture lock ----

	@Test
	public void theGestureLockIsSetInSettingsAndAskedForAtTheNextStart() throws Exception {
		AppRun.login("zhangsan", "123");
		// Opened after login with no pattern set: the lock switch is off and the row offers
		// drawing a pattern.
		LockPattern lock = open(LockPattern.class, new Intent(app, LockPattern.class));
		Switch onOff = (Switch) lock.findViewById(R.id.lock_isopen);
		assertFalse(onOff.isChecked());
		assertEquals("绘制手势密码", text(lock, R.id.tv_lock_pattern_rec));
		// Turning the switch on stores true under gesture_value in the gesture_btn_value file
		// before any pattern exists.
		onOff.performClick();
		assertTrue(app.getSharedPreferences("gesture_btn_value", Context.MODE_PRIVATE).getBoolean("gesture_value", false));

		lock.findViewById(R.id.rl_lock_pattern_rec).performClick();
		// SetPasswordActivity is opened with the very intent the lock screen started.
		SetPasswordActivity set = open(SetPasswordActivity.class, next(lock));
		// Cells 0, 3, 6, 7, 8 run down the left column and then along the bottom row. The first
		// draw brings a toast asking for it again, the second a toast confirming it.
		draw(pad(set), 0, 3, 6, 7, 8);
		assertEquals("请再输入一次!", ShadowToast.getTextOfLatestToast());
		draw(pad(set), 0, 3, 6, 7, 8);
		assertEquals("请记住密码.", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());

		// opened again, the screen shows the lock on and offers a reset
		lock = open(LockPattern.class, new Intent(app, LockPattern.class));
		assertTrue(((Switch) lock.findViewById(R.id.lock_isopen)).isChecked());
		assertEquals("重置手势密码", text(lock, R.id.tv_lock_pattern_rec));
		print("手势密码 LockPattern", lock);

		StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
		Intent toGesture = waitForStart(start);
		assertEquals(GesturePasswordActivity.class.getName(), target(toGesture));
		// The controller is kept so this screen can be paused, stopped and destroyed before the
		// same intent opens a second one.
		ActivityController<GesturePasswordActivity> unlock = Robolectric.buildActivity(GesturePasswordActivity.class, toGesture).setup();
		GesturePasswordActivity gesture = unlock.get();
		// The top row, cells 0, 1, 2, is wrong, and the tip shows four attempts remaining after
		// one mistake.
		draw(pad(gesture), 0, 1, 2);
		assertEquals("密码错误你还有4次机会", text(gesture, R.id.tvTip));
		print("手势解锁 GesturePasswordActivity（画错一次）", gesture);
		draw(pad(gesture), 0, 3, 6, 7, 8);
		assertEquals(MainActivity.class.getName(), target(next(gesture)));
		assertTrue(gesture.isFinishing());
		// the right pattern restored the attempts: at the next start, one mistake leaves 4 again
		unlock.pause().stop().destroy();
		// A new screen from the same intent, after the right pattern, again shows four remaining
		// after one mistake.
		GesturePasswordActivity again = open(GesturePasswordActivity.class, toGesture);
		draw(pad(again), 0, 1, 2);
		assertEquals("密码错误你还有4次机会", text(again, R.id.tvTip));
	}

	@Test
	public void wrongPatternsCountDownAcrossScreensUntilTheLockSendsToLoginAndClearsThePattern() throws Exception {
		// Sets the diagonal 0, 4, 8 as the pattern through the first-time double draw.
		setPattern(0, 4, 8);
		ActivityController<GesturePasswordActivity> first = Robolectric.buildActivity(GesturePasswordActivity.class).setup();
		// The other diagonal, 2, 4, 6, is wrong. Two mistakes leave three attempts, and the count
		// holds across destroyed and newly opened screens.
		draw(pad(first.get()), 2, 4, 6);
		draw(pad(first.get()), 2, 4, 6);
		assertEquals("密码错误你还有3次机会", text(first.get(), R.id.tvTip));
		first.pause().stop().destroy();

		// resetting in the settings asks for the old pattern and counts on from the same attempts
		ActivityController<SetPasswordActivity> reset = Robolectric.buildActivity(SetPasswordActivity.class).setup();
		// A wrong old pattern on the reset screen leaves two, so this screen counts on from the
		// same attempts as the unlock screen.
		draw(pad(reset.get()), 2, 4, 6);
		assertEquals("密码错误你还有2次机会", text(reset.get(), R.id.tvTip));
		// The right old pattern moves the reset screen on to drawing a new pattern. The later tip
		// of one remaining shows this draw leaves the count where it was.
		draw(pad(reset.get()), 0, 4, 8);
		assertEquals("绘制解锁图案", text(reset.get(), R.id.tvTitle));
		reset.pause().stop().destroy();

		ActivityController<GesturePasswordActivity> second = Robolectric.buildActivity(GesturePasswordActivity.class).setup();
		GesturePasswordActivity gesture = second.get();
		draw(pad(gesture), 2, 4, 6);
		assertEquals("密码错误你还有1次机会", text(gesture, R.id.tvTip));
		// After the fourth mistake no screen has been started yet.
		assertNull(next(gesture));
		// The fifth mistake sends the user to LoginActivity, finishes the screen and leaves the
		// pad with no stored pattern.
		draw(pad(gesture), 2, 4, 6);
		assertEquals(LoginActivity.class.getName(), target(next(gesture)));
		assertTrue(gesture.isFinishing());
		assertTrue(pad(gesture).isPasswordEmpty());
	}

	// ---- 6. notification settings ----

	@Test
	public void notificationSettingsAreSavedForTheChatService() throws Exception {
		// The controller is kept because the settings are read back only after c.pause(), the
		// point at which the test expects them stored.
		ActivityController<New_Information> c = Robolectric.buildActivity(New_Information.class).setup();
		New_Information settings = c.get();
		// Until the quiet-hours switch is on, its start-time row is GONE; one click makes it
		// VISIBLE.
		Switch quiet = (Switch) settings.findViewById(R.id.aaronli);
		assertFalse(quiet.isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_start_time).getVisibility());
		quiet.performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_start_time).getVisibility());

		// Each time row opens an AlertDialog with a TimePicker; pickTime sets it and confirms.
		// Minute 0 is shown padded as "07:00".
		settings.findViewById(R.id.rl_start_time).performClick();
		pickTime(22, 30);
		settings.findViewById(R.id.rl_end_time).performClick();
		pickTime(7, 0);
		assertEquals("22:30", text(settings, R.id.tv_night_time));
		assertEquals("07:00", text(settings, R.id.tv_morn_time));

		// default: reminder on with sound; now vibration only
		assertTrue(((Switch) settings.findViewById(R.id.receive)).isChecked());
		// The sound switch is turned off and the vibration switch on, starting from the defaults
		// stated above.
		settings.findViewById(R.id.vocality).performClick();
		settings.findViewById(R.id.shake).performClick();
		print("新消息通知 New_Information", settings);
		c.pause();

		// NewsStatusSP.selector() returns the stored settings as strings, which are checked key by
		// key against what the screen set.
		Map<String, String> saved = new NewsStatusSP(app).selector();
		assertEquals("22:30", saved.get("stime"));
		assertEquals("07:00", saved.get("etime"));
		assertEquals("1", saved.get("sw"));
		assertEquals("1", saved.get("reminder"));
		assertEquals("101", saved.get("values"));

		// opened again it shows them; reminders off: no sound nor vibration whatever the switches said
		ActivityController<New_Information> c2 = Robolectric.buildActivity(New_Information.class).setup();
		New_Information again = c2.get();
		// A new screen restores the quiet-hours switch on, vibration on and sound off from the
		// stored values.
		assertTrue(((Switch) again.findViewById(R.id.aaronli)).isChecked());
		assertTrue(((Switch) again.findViewById(R.id.shake)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.vocality)).isChecked());
		// a cancelled pick leaves the next one starting at the saved time
		again.findViewById(R.id.rl_end_time).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		again.findViewById(R.id.rl_end_time).performClick();
		assertEquals("07:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Turning reminders off also unchecks vibration, and the stored values string changes
		// after the next pause.
		again.findViewById(R.id.receive).performClick();
		assertFalse(((Switch) again.findViewById(R.id.shake)).isChecked());
		c2.pause();
		assertEquals("99", new NewsStatusSP(app).selector().get("values"));
	}

	/**
	 * Works on the newest AlertDialog, which must be the time dialog the caller just opened. After
	 * the positive button, the main looper is idled so any posted update to the time labels runs
	 * before they are read.
	 */
	private static void pickTime(int hour, int minute) {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) d.findViewById(R.id.vw_time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// ---- 7. version update ----

	@Test
	public void aNewerVersionIsDownloadedInPartsNotifiedAndOfferedForInstall() throws Exception {
		// Opened without login; the label shows the installed version name.
		Verison_Updata update = open(Verison_Updata.class, new Intent(app, Verison_Updata.class));
		assertEquals("当前版本：V1.0.0", text(update, R.id.tv_verison_name));
		// The check brings a CustomDialog whose message is the server's note for the newer
		// version.
		update.findViewById(R.id.rl_update_version).performClick();
		CustomDialog offer = waitForCustomDialog();
		print("版本更新 Verison_Updata", update);
		System.out.println("   [" + message(offer) + "]");
		assertEquals("修复若干问题，优化附件下载", message(offer));
		offer.findViewById(R.id.custom_dialog_positive).performClick();
		Intent download = next(update);
		assertEquals(MulThreadDownloaderActivity.class.getName(), target(download));
		// The URL is built from the office server's address. The same string must reach the
		// downloader as its extra and is fetched again below for comparison.
		String url = "http://" + office.address() + "/fxspt/files/download/norvelia-1.0.1.apk";
		assertEquals(url, download.getStringExtra("com.app.intent.extra.EXTRA_UPDATE_URL"));

		// The downloader needs mounted external storage and its size figures, so both are given to
		// the shadows: 1000 blocks in all, 1000 free and 1000 available. BackgroundNotification is
		// initialised before the screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		BackgroundNotification.init(app);
		ActivityController<MulThreadDownloaderActivity> c = Robolectric.buildActivity(MulThreadDownloaderActivity.class, download).setup();
		final MulThreadDownloaderActivity downloader = c.get();
		assertEquals("Version 1.0.1", text(downloader, R.id.verInfo));
		// sent to the background: the download goes on under a notification
		c.pause().stop();
		// Once the screen is stopped, the first notification's ticker is the downloading text.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.notification_downloading), shadowOf(nm).getAllNotifications().get(0).tickerText);

		// The screen finishes once the download ends, and its progress label must read 100%.
		waitFor(() -> downloader.isFinishing());
		print("下载 MulThreadDownloaderActivity", downloader);
		assertEquals("100%", text(downloader, R.id.progressNumber));
		// The install intent is an ACTION_VIEW with the package-archive MIME type; its data path
		// is the downloaded file.
		Intent install = next(downloader);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		byte[] served;
		// The same URL is read directly and compared byte for byte with the file, so the parts
		// must have been joined in order and complete.
		try (java.io.InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The first notification now carries the download-complete ticker instead of the
		// downloading one.
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.notification_download_complete), done.tickerText);
		// tapping it opens this app
		assertEquals(StartActivity.class.getName(), target(shadowOf(done.contentIntent).getSavedIntent()));
	}

	@Test
	public void anEqualOrOlderVersionOnTheServerIsTheLatest() throws Exception {
		// Installed codes 2 and 3 both count as current against the server's version, so each
		// check ends in the latest-version toast.
		for (int installed : new int[] { 2, 3 }) {
			setInstalledVersionCode(installed);
			Verison_Updata update = open(Verison_Updata.class, new Intent(app, Verison_Updata.class));
			update.findViewById(R.id.rl_update_version).performClick();
			waitFor(() -> "已经是最新版了！".equals(ShadowToast.getTextOfLatestToast()));
			// No CustomDialog offer may appear. ShadowToast.reset then clears the toast, so the
			// next iteration's waitFor cannot pass on this one.
			assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
			ShadowToast.reset();
		}
	}

	@Test
	public void theStartAndHomeChecksOfferANewerVersionOfTheirFiles() throws Exception {
		// With code 0 installed, any version on the server counts as newer.
		setInstalledVersionCode(0);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		// StartActivity's own check shows an AlertDialog with the upgrad_confirm message, not a
		// CustomDialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.upgrad_confirm), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts the downloader for the 1.0.0 file.
		Intent download = next(c.get());
		assertEquals(MulThreadDownloaderActivity.class.getName(), target(download));
		assertTrue(download.getStringExtra("com.app.intent.extra.EXTRA_UPDATE_URL").endsWith("/fxspt/files/download/norvelia-1.0.0.apk"));
		// back from the download screen the splash checks its second file for this app and shows
		// this app's version again
		final ImageView digit = (ImageView) c.get().findViewById(R.id.second);
		// The digit image is cleared so the wait below passes only if returning to the screen sets
		// it again.
		digit.setImageDrawable(null);
		// Pause, stop, restart, start and resume replay coming back from the download screen.
		c.pause().stop().restart().start().resume();
		waitFor(() -> digit.getDrawable() != null);
		// and offers that newer version again instead of standing on the splash
		waitFor(offer::isShowing);

		// After login the home screen runs its own check and offers a CustomDialog whose message
		// is the server's note.
		MainActivity main = open(MainActivity.class, AppRun.login("zhangsan", "123"));
		CustomDialog homeOffer = waitForCustomDialog();
		assertEquals("初始版本", message(homeOffer));
		homeOffer.findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(MulThreadDownloaderActivity.class.getName(), target(next(main)));
	}

	@Test
	public void aVersionCheckThatTimesOutOpensTheNextScreenOnce() throws Exception {
		// Port 0 gives a free port. The socket accepts but never answers, and the oa.check.server
		// property points the version check at it.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("oa.check.server", "127.0.0.1:" + silent.getLocalPort());
		StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
		// accept blocks until the app connects, so the test goes on only once the check has
		// started.
		Socket request = silent.accept();
		// The main looper is moved 12 seconds ahead, after which LoginActivity must already have
		// been started.
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), target(next(start)));
		// the check then ends without a version
		request.close();
		// Closing the connection ends the check. The second of sleep gives its thread time to
		// finish before idle, and no second screen may be started.
		silent.close();
		Thread.sleep(1000);
		idle();
		assertNull(next(start));
	}

	// ---- 8. feedback ----

	@Test
	public void feedbackShowsTheTypedText() {
		Opinion_Back back = open(Opinion_Back.class, new Intent(app, Opinion_Back.class));
		((EditText) back.findViewById(R.id.editText01)).setText("附件下载太慢");
		// On this screen the rl_update_version row is the send button, and its toast repeats the
		// typed text.
		back.findViewById(R.id.rl_update_version).performClick();
		assertEquals("附件下载太慢", ShadowToast.getTextOfLatestToast());
	}

	// ---- 9. the demo account ----

	@Test
	public void theDemoAccountWorksWithNoServer() throws Exception {
		// The port of a closed socket is kept, so connections to it are refused.
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// All three server properties point at that port, so every request the app makes fails to
		// connect.
		for (String p : new String[] { "oa.server", "oa.server2", "oa.check.server" }) {
			System.setProperty(p, "127.0.0.1:" + dead);
		}
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.login_account)).setText("guest");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_loginBtn).performClick();
		Intent toMain = waitForStart(login);
		assertEquals(MainActivity.class.getName(), target(toMain));

		MainActivity main = open(MainActivity.class, toMain);
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		waitFor(() -> grid.getCount() > 0);
		print("演示账号首页", main);
		assertTrue(names(grid).contains("收文管理"));
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		assertEquals("用户甲", text(more, R.id.tv_user_name));
	}
}
