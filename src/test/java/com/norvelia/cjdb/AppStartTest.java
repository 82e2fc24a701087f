/*
 * Runs the app in Robolectric against local office and XMPP servers and checks three paths: a full
 * start from StartActivity through login to a filled home grid, a login first stopped by the
 * empty-account check and then refused, and a saved login that goes to the gesture lock. Each
 * screen is built from the intent the previous one started. Every wait polls through AppRun, which
 * sleeps briefly and idles the paused main looper until a condition holds or 20 s pass. Work on
 * worker threads can therefore post its results before the assertions run.
 */
package com.norvelia.cjdb;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.waitFor;
import static com.norvelia.cjdb.AppRun.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.norvelia.cjdb.activity.GesturePasswordActivity;
import com.norvelia.cjdb.activity.LoginActivity;
import com.norvelia.cjdb.activity.MainActivity;
import com.norvelia.cjdb.activity.StartActivity;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as the README's start command runs it (start()): the office and XMPP
 * stand-ins on 127.0.0.1, the address settings pointed at them, then StartActivity in Robolectric,
 * the login with a seed account (-Doa.account, -Doa.password; default zhangsan / 123) and the home
 * screen, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		// The servers start only once per test JVM; a later call just points the address settings
		// at them again.
		AppRun.office();
		AppRun.xmpp();
	}

	@Test
	public void start() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = waitForStart(start);
		print("启动页 StartActivity", start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// The intent StartActivity started is passed in, so LoginActivity gets the extras the app
		// would give it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		print("登录 LoginActivity", login);
		((EditText) login.findViewById(R.id.login_account)).setText(System.getProperty("oa.account", "zhangsan"));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("oa.password", "123"));
		login.findViewById(R.id.login_loginBtn).performClick();
		next = waitForStart(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		// The grid is filled only after a worker-thread load, so it is printed once it holds at
		// least one item.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 0;
			}
		});
		print("首页 MainActivity", main);
	}

	@Test
	public void loginChecksTheAccountThenShowsTheServersRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.login_account);
		((EditText) login.findViewById(R.id.login_password)).setText("123");
		login.findViewById(R.id.login_loginBtn).performClick();
		// The empty account is caught with a single idle: the field shows its error and no next
		// screen is started.
		idle();
		assertEquals(login.getString(R.string.account_null), String.valueOf(account.getError()));
		assertNull(shadowOf(login).getNextStartedActivity());

		account.setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_loginBtn).performClick();
		// The refusal shows up as a toast only after the login request returns, so the test waits
		// for any toast before it checks the text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aSavedLoginWithTheGestureLockOnGoesThroughTheGesture() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With an account and password saved in prefs "config" and the gesture flag on,
		// StartActivity opens GesturePasswordActivity instead of the login form.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("account", "zhangsan").putString("password", "123").commit();
		app.getSharedPreferences("gesture_btn_value", Context.MODE_PRIVATE).edit()
				.putBoolean("gesture_value", true).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(GesturePasswordActivity.class.getName(), waitForStart(start).getComponent().getClassName());
	}
}
