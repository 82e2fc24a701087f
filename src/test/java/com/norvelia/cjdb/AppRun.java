package com.norvelia.cjdb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.activity.LoginActivity;
import com.norvelia.cjdb.activity.MainActivity;
import com.norvelia.service.ReceiveService;
import com.norvelia.stub.OfficeServer;
import com.norvelia.stub.XmppServer;
import com.norvelia.xmpp.XmppManager;
import com.norvelia.xmpp.XmppService;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share to run the app as it runs: the stand-ins on 127.0.0.1 (started once per
 * test JVM, the address settings pointed at them), the login through LoginActivity, and waiting
 * for the app's worker threads while the paused main looper is idled.
 */
public final class AppRun {
	private static OfficeServer office;
	private static XmppServer xmpp;

	private AppRun() {
	}

	/** The office stand-in, with the address settings pointed at it. */
	public static synchronized OfficeServer office() throws Exception {
		if (office == null) {
			office = new OfficeServer().start();
		}
		return office.setProperties();
	}

	/** The XMPP stand-in, with its address setting pointed at it. */
	public static synchronized XmppServer xmpp() throws Exception {
		if (xmpp == null) {
			xmpp = new XmppServer("127.0.0.1", 0).addSeedUsers().start();
		}
		return xmpp.setProperties();
	}

	/**
	 * Logs in through LoginActivity as the app does; returns the intent of the screen it opens
	 * (MainActivity). Robolectric keeps one queue of started activities for all of them, so a
	 * screen an earlier activity started late is passed over: returning on it would end the wait
	 * before this login is done, with the session still the last user's.
	 */
	public static Intent login(String account, String password) throws Exception {
		office();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_loginBtn).performClick();
		Intent next;
		do {
			next = waitForStart(login);
		} while (next.getComponent() == null
				|| !MainActivity.class.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	/**
	 * Starts the chat of the account logged in last, as MainActivity asks for it (ReceiveService),
	 * and waits until it is logged in to the XMPP stand-in the setting points at (xmpp(), or a
	 * test's own). The app's chat sends as the account started last. Destroying the service logs
	 * it out.
	 */
	public static ServiceController<ReceiveService> chat() throws Exception {
		ServiceController<ReceiveService> service = Robolectric.buildService(ReceiveService.class).create();
		final Field current = XmppService.class.getDeclaredField("xmppManager");
		current.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				XmppManager manager = (XmppManager) current.get(null);
				return manager != null && manager.isAuthenticated();
			}
		});
		return service;
	}

	/** Lets the app's threads run a little, then runs what they posted to the main looper. */
	public static void idle() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** Idles until the condition holds (the loaders sleep 1 s on worker threads first). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Idles until the activity starts another one, and returns that intent. */
	public static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * The intent as the system hands it over, parcelled: its extras are copies (an intent given
	 * straight to another Robolectric activity would share the sender's lists).
	 */
	public static Intent delivered(Intent it) {
		Parcel p = Parcel.obtain();
		try {
			it.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The texts (and, in angle brackets, the images) a screen shows, in layout order. */
	public static List<String> shown(View root) {
		List<String> lines = new ArrayList<String>();
		collect(root, lines);
		return lines;
	}

	/** A person (type 2) as the contact pickers and lists hand one on. */
	public static Contact contact(String id, String name) {
		Contact c = new Contact();
		c.setId(id);
		c.setNickName(name);
		c.setType(2);
		return c;
	}

	/** The text of a screen's TextView. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulling the list down 400 px from its top and letting go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 410; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	/** Prints what a screen shows. */
	public static void print(String title, Activity activity) {
		System.out.println("== " + title);
		for (String line : shown(activity.getWindow().getDecorView())) {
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
				out.add(view instanceof EditText ? "[" + shown + "]" : shown.toString());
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
