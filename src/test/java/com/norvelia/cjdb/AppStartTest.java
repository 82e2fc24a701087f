package com.norvelia.cjdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.cjdb.activity.GesturePasswordActivity;
import com.norvelia.cjdb.activity.LoginActivity;
import com.norvelia.cjdb.activity.MainActivity;
import com.norvelia.cjdb.activity.StartActivity;
import com.norvelia.stub.OfficeServer;
import com.norvelia.stub.XmppServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as the README's start command runs it: the office and XMPP stand-ins on
 * 127.0.0.1, the address settings pointed at them, then StartActivity in Robolectric, the login
 * with a seed account (-Doa.account, -Doa.password; default zhangsan / 123) and the home screen,
 * printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static OfficeServer office;
	static XmppServer xmpp;

	@BeforeClass
	public static void startStandIns() throws Exception {
		office = new OfficeServer().start().setProperties();
		xmpp = new XmppServer("127.0.0.1", 0).addSeedUsers().start().setProperties();
	}

	@AfterClass
	public static void stopStandIns() {
		xmpp.stop();
		office.stop();
	}

	@Test
	public void start() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = waitForStart(start);
		print("启动页 StartActivity", start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		print("登录 LoginActivity", login);
		((EditText) login.findViewById(R.id.login_account)).setText(System.getProperty("oa.account", "zhangsan"));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("oa.password", "123"));
		login.findViewById(R.id.login_loginBtn).performClick();
		next = waitForStart(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.list_home);
		for (long end = System.currentTimeMillis() + 10000; grid.getCount() == 0 && System.currentTimeMillis() < end;) {
			idle();
		}
		main.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		main.getWindow().getDecorView().layout(0, 0, 480, 800);
		print("首页 MainActivity", main);
		assertTrue("the home grid shows the server's modules", grid.getCount() > 0);
	}

	@Test
	public void loginChecksTheAccountThenShowsTheServersRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.login_account);
		((EditText) login.findViewById(R.id.login_password)).setText("123");
		login.findViewById(R.id.login_loginBtn).performClick();
		idle();
		assertEquals(login.getString(R.string.account_null), String.valueOf(account.getError()));
		assertNull(shadowOf(login).getNextStartedActivity());

		account.setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_loginBtn).performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			idle();
		}
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aSavedLoginWithTheGestureLockOnGoesThroughTheGesture() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("account", "zhangsan").putString("password", "123").commit();
		app.getSharedPreferences("gesture_btn_value", Context.MODE_PRIVATE).edit()
				.putBoolean("gesture_value", true).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(GesturePasswordActivity.class.getName(), waitForStart(start).getComponent().getClassName());
	}

	static void idle() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the activity starts another one (the loaders run on threads). */
	static Intent waitForStart(Activity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("no next screen from " + activity.getClass().getSimpleName());
	}

	/** Prints the texts and images a screen shows, in layout order. */
	static void print(String title, Activity activity) {
		List<String> lines = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), lines);
		System.out.println("== " + title);
		for (String line : lines) {
			System.out.println("   " + line);
		}
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.add((view instanceof EditText ? "[" + shown + "]" : shown.toString()));
			}
		} else if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			if (res > 0) {
				out.add("<" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) + ">");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
