package com.norvelia.cjdb;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

import javax.mail.Store;

/**
 * The application: keeps the open activities so that logout and exit can close them all, and the
 * POP3 store of the personal mailbox between MyEmail and MailBoxActivity.
 */
public class OAApp extends Application {

	private static OAApp instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	private Store store;

	public static OAApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new LinkedList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void exit() {
		finishAllActivity();
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}
}
