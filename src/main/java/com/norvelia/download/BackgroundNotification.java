/*
 * Tracks the app's activities through static state and posts one status-bar notification, always
 * under the `R.string.app_name` id, while none of them is in the foreground. Callers invoke
 * `cancelBackgroudNotificationIf` from `onStart`, which runs `init` when needed, adds the activity
 * to `activityStack`, raises the running count and cancels any posted notification. From `onStop`
 * they call one of the `show...If` methods, which lower the count and, at zero or below, post an
 * ongoing notification that opens `StartActivity`. Finished activities leave the stack, and when
 * it empties `fini` drops the context, stack and flags, so the next start runs `init` again.
 */
package com.norvelia.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.StartActivity;

import java.util.Date;
import java.util.Stack;

public class BackgroundNotification {

	private static String TAG = "Notification";
	/**
	 * The ongoing "running" notification, kept so `UpdateBackgroudNotification` can edit its
	 * `RemoteViews` and post it again; null until `showBackgroudNotificationIf` builds one.
	 */
	private static Notification backgroudNotif = null;
	/**
	 * Holds either the ongoing progress notification or the finish notification.
	 * `cancelBackgroudNotificationIf` nulls it, so progress updates are not posted while an
	 * activity is in front.
	 */
	private static Notification downloadNotif = null;
	private static Notification locationMsg = null;
	private static Context mContext;
	/**
	 * Set after each notify under the shared id and cleared whenever that id is cancelled.
	 */
	private static boolean mNotificationExist;

	/**
	 * `mWztChatInited` gates the plain background path, `removeActivityFromRemainList` and
	 * `isAppRunningBackground`; `mWztInited` gates the download paths. `init` sets both true and
	 * `fini` sets both false.
	 */
	private static boolean mWztChatInited;
	private static boolean mWztInited;
	private static boolean mWztoffline;
	/**
	 * Raised on each start and lowered on each stop of a tracked activity. Example: A starts (1),
	 * B starts (2), A stops (1), B stops (0), which posts the notification.
	 */
	private static int mRunningActivityCount;
	/**
	 * Top is the most recently started activity and bottom the one started before it; when the top
	 * one finishes, the bottom one takes its place.
	 */
	private static Activity mTopRunningActivity;
	private static Activity mBottomRunningActivity;
	private static Activity mTopStopedActivity;
	/**
	 * Each activity started since `init`, held once, until it finishes or is removed; null before
	 * the first `init` and after `fini`.
	 */
	private static Stack<Activity> activityStack = null;

	/**
	 * Must run before any other method, since they read `mContext` and `activityStack`. The final
	 * cancel runs regardless of `mNotificationExist`, so a notification under this id is removed
	 * even if this process never recorded posting it.
	 */
	public static void init(Context context) {
		Log.d(TAG, "-->[init]:" + context);
		mContext = context;
		mRunningActivityCount = 0;
		if (mNotificationExist) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_name);
			mNotificationExist = false;
		}
		backgroudNotif = null;
		downloadNotif = null;
		mWztChatInited = true;
		mWztInited = true;
		mWztoffline = false;
		activityStack = new Stack<Activity>();

		NotificationManager nManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(R.string.app_name);
	}

	/**
	 * Runs when the last tracked activity leaves the stack. Afterwards `mContext` and
	 * `activityStack` are null, and only `cancelBackgroudNotificationIf` restores them by calling
	 * `init`.
	 */
	private static void fini() {
		Log.d(TAG, "-->[fini]");
		mRunningActivityCount = 0;
		if (mNotificationExist) {
			NotificationManager nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(R.string.app_name);
			mNotificationExist = false;
		}
		backgroudNotif = null;
		downloadNotif = null;
		mWztChatInited = false;
		mContext = null;
		mWztInited = false;
		activityStack = null;
	}

	/**
	 * Call from `onStop`; `isActivityfinished` true removes the activity from the stack.
	 * Activities not in the stack are ignored and leave the count unchanged.
	 */
	public static void showBackgroudNotificationIf(Activity currentActivity,
			boolean isActivityfinished) {

		if (mWztChatInited) {
			Log.d(TAG, "-->[activity stop]:" + currentActivity.toString());

			if (activityStack.contains(currentActivity)) {
				mRunningActivityCount--;
				if (isActivityfinished) {
					Log.d(TAG, "-->[remove Activity From activityStack]:"
							+ currentActivity);
					activityStack.remove(currentActivity);
					if (mTopRunningActivity != null
							&& mTopRunningActivity.equals(currentActivity)) {
						mTopRunningActivity = mBottomRunningActivity;
					}
					if (activityStack.size() == 0) {
						// Returning here skips posting, because `fini` has just nulled the context
						// the notification code needs.
						fini();
						return;
					}
				} else {
					// A stop without finishing records the activity and clears it from the top and
					// bottom slots.
					mTopStopedActivity = currentActivity;
					if (mTopRunningActivity != null
							&& mTopRunningActivity.equals(currentActivity)) {
						mTopRunningActivity = null;
					}
					if (mBottomRunningActivity != null
							&& mBottomRunningActivity.equals(currentActivity)) {
						mBottomRunningActivity = null;
					}
				}
				Log.d(TAG, "-->[activityStack]:" + activityStack.toString());
				Log.d(TAG, "-->[mRunningActivity]:" + mRunningActivityCount);
				// The test is `<= 0` rather than `== 0`, so the notification is still posted if
				// stops ever outnumber starts.
				if (mRunningActivityCount <= 0) {
					// The intent carries the launcher's action, category and flags;
					// `FLAG_ACTIVITY_NEW_TASK` is required to start an activity from a
					// notification.
					Intent intent = new Intent();
					ComponentName comp = new ComponentName(mContext, StartActivity.class);
					intent.setComponent(comp);
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, intent, 0);
					long when = System.currentTimeMillis();
					backgroudNotif = new Notification(R.drawable.ic_launcher,
							mContext.getString(R.string.notification_running),
							when);
					// `FLAG_ONGOING_EVENT` keeps the notification from being cleared by the user.
					backgroudNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					backgroudNotif.contentIntent = contentIntent;
					backgroudNotif.contentView = new RemoteViews(mContext
							.getPackageName(), R.layout.notification_online);
					Date date = new Date(when);

					// A timestamp from today shows only the time, and any other day shows only the
					// date.
					CharSequence timestr = DateUtils.isToday(when) ? DateFormat
							.getTimeFormat(mContext).format(date) : DateFormat
							.getDateFormat(mContext).format(date);
					backgroudNotif.contentView.setTextViewText(R.id.time,
							timestr);


					NotificationManager nManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Every notification here uses this same id, so each notify replaces whatever
					// was shown before.
					nManager.notify(R.string.app_name, backgroudNotif);
					mNotificationExist = true;
				}
			}

		}

	}

	/**
	 * Does nothing until a running notification has been built. It refreshes the timestamp, sets
	 * `text2` and the ticker to `content`, and posts again under the same id.
	 */
	public static void UpdateBackgroudNotification(String content) {
		Log.d(TAG, "-->[Update backgroud notification]: " + content);
		if (backgroudNotif != null) {
			long when = System.currentTimeMillis();
			Date date = new Date(when);

			CharSequence timestr = DateUtils.isToday(when) ? DateFormat.getTimeFormat(
					mContext).format(date) : DateFormat.getDateFormat(mContext)
					.format(date);
			backgroudNotif.contentView.setTextViewText(R.id.time, timestr);

			backgroudNotif.contentView.setTextViewText(R.id.text2, content);
			backgroudNotif.tickerText = content;

			NotificationManager nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(R.string.app_name, backgroudNotif);
		}
	}

	/**
	 * Same stop bookkeeping as `showBackgroudNotificationIf`, but gated by `mWztInited`. A
	 * finishing activity leaves the stack and never triggers a notification, and the top and
	 * bottom slots are not touched.
	 */
	public static void showDownLoadingNotificationIf(Activity currentActivity,
			boolean isActivityfinished) {
		if (mWztInited) {
			Log.d(TAG, "-->[activity stop]:" + currentActivity);

			if (activityStack.contains(currentActivity)) {
				mRunningActivityCount--;
				if (isActivityfinished) {
					Log.d(TAG, "-->[remove Activity From activityStack]:"
							+ currentActivity);
					activityStack.remove(currentActivity);
					if (activityStack.size() == 0) {
						fini();
					}
				} else {
					Log.d(TAG, "-->[activityStack]:" + activityStack.toString());
					Log.d(TAG, "-->[mRunningActivity]:" + mRunningActivityCount);
					if (mRunningActivityCount <= 0) {
						Intent intent = new Intent();
						ComponentName comp = new ComponentName(mContext, StartActivity.class);
						intent.setComponent(comp);
						intent.setAction("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.LAUNCHER");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						PendingIntent contentIntent = PendingIntent
								.getActivity(mContext, 0, intent, 0);
						long when = System.currentTimeMillis();
						downloadNotif = new Notification(
								R.drawable.ic_launcher, mContext
										.getString(R.string.notification_downloading),
								when);
						downloadNotif.flags |= Notification.FLAG_ONGOING_EVENT;
						downloadNotif.contentIntent = contentIntent;
						downloadNotif.contentView = new RemoteViews(mContext
								.getPackageName(),
								R.layout.notification_downloading);
						// Starts at "label 0%" with a determinate bar whose maximum is 100,
						// matching the percentages `UpdateDownLoadingNotification` receives.
						String btnText = mContext.getString(R.string.notification_downloading)
								+ " " + 0 + "%";
						downloadNotif.contentView.setTextViewText(R.id.text1,
								btnText);
						downloadNotif.contentView.setProgressBar(
								R.id.downloadbar, 100, 0, false);
						NotificationManager nManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);

						nManager.notify(R.string.app_name, downloadNotif);
						mNotificationExist = true;
					}
				}
			}

		}
	}

	/**
	 * `progress` is a percentage on the bar's 0–100 scale; 42 sets the bar to 42 and the text to
	 * the label plus " 42%". Does nothing while `downloadNotif` is null.
	 */
	public static void UpdateDownLoadingNotification(int progress) {
		Log.d(TAG, "-->[Update DownLoading progress]: " + progress + "%");
		if (downloadNotif != null) {

			downloadNotif.contentView.setProgressBar(R.id.downloadbar, 100,
					progress, false);

			String btnText = mContext
					.getString(R.string.notification_downloading)
					+ " " + progress + "%";
			downloadNotif.contentView.setTextViewText(R.id.text1, btnText);

			NotificationManager nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			nManager.notify(R.string.app_name, downloadNotif);

		}
	}
	
	/**
	 * Posts only when nothing tracked is in the foreground. `result` picks the message; any other
	 * value leaves `notificationMsg` null.
	 */
	public static void showDownLoadFinishNotification(Activity currentActivity,int result) {
		Log.d(TAG, "-->[show DownLoad Finish Notification result]: " + result);
		if (mWztInited && mRunningActivityCount <=0) {


					String notificationMsg = null;
					switch (result) {
					case MulThreadDownloaderActivity.VERSION_DOWNLOAD_INSUFFICIENT_STORAGE_SPACE:
						notificationMsg = mContext.getString(R.string.insufficient_storage_space);
						break;
					case MulThreadDownloaderActivity.VERSION_DOWNLOAD_FAIL:
						notificationMsg = mContext.getString(R.string.notification_download_fail);
						break;
					case MulThreadDownloaderActivity.VERSION_DOWNLOAD_COMPLETE:
						notificationMsg = mContext.getString(R.string.notification_download_complete);
						break;
					default:
						break;
					}

					Intent intent = new Intent();
					ComponentName comp = new ComponentName(mContext, StartActivity.class);
					intent.setComponent(comp);
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, intent, 0);
					long when = System.currentTimeMillis();
					downloadNotif = new Notification(R.drawable.ic_launcher,
							notificationMsg, when);
					// Plain assignment rather than `|=`, so the ongoing flag is not set, and
					// `FLAG_AUTO_CANCEL` removes the notification when tapped. `DEFAULT_ALL` adds
					// the default sound, vibration and lights.
					downloadNotif.flags = Notification.FLAG_AUTO_CANCEL;
					downloadNotif.defaults = Notification.DEFAULT_ALL;
					downloadNotif.contentIntent = contentIntent;
					downloadNotif.contentView = new RemoteViews(mContext
							.getPackageName(), R.layout.notification_online);
					Date date = new Date(when);

					CharSequence timestr = DateUtils.isToday(when) ? DateFormat
							.getTimeFormat(mContext).format(date) : DateFormat
							.getDateFormat(mContext).format(date);
					downloadNotif.contentView.setTextViewText(R.id.time,
							timestr);

					downloadNotif.contentView.setTextViewText(R.id.text2,
							notificationMsg);
					
					NotificationManager nManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					nManager.notify(R.string.app_name,downloadNotif);
					mNotificationExist = true;
				
		}

	}

	/**
	 * Call from `onStart`. `init` receives the application context, not the activity, for the
	 * static `mContext`.
	 */
	public static void cancelBackgroudNotificationIf(
			Activity currentActivity) {
		if (!mWztInited) {
			init(currentActivity.getApplicationContext());
		}
		Log.d(TAG, "-->[activity start]:" + currentActivity.toString());
		// The old top moves to the bottom slot before the new top is recorded.
		mBottomRunningActivity = mTopRunningActivity;
		mTopRunningActivity = currentActivity;

		// The stack holds each activity once, but the count rises on every start, so a restart
		// balances the decrement from the earlier stop.
		if (!activityStack.contains(currentActivity)) {
			Log.d(TAG, "-->[add Activity From activityStack]:"
					+ currentActivity);
			activityStack.add(currentActivity);
		}
		Log.d(TAG, "-->[activityStack]:" + activityStack.toString());
		mRunningActivityCount++;
		Log.d(TAG, "-->[mRunningActivity]:" + mRunningActivityCount);
		// Cancels whichever notification is posted and drops `downloadNotif`, so later progress
		// calls stop posting.
		if (mNotificationExist) {
			NotificationManager nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(R.string.app_name);
			mNotificationExist = false;
			downloadNotif = null;
		}

	}

	/**
	 * Removes the activity without changing the running count. If the stack is then empty, `fini`
	 * runs even when the activity was never in it.
	 */
	public static void removeActivityFromRemainList(Activity activity) {
		if (mWztChatInited) {

			if (activityStack.contains(activity)) {
				Log.d(TAG, "-->[remove Activity From activityStack]:"
						+ activity);
				activityStack.remove(activity);
			}

			if (activityStack.size() == 0) {
				fini();
			}
		}
	}

	/**
	 * True when tracked activities exist but none is started and not yet stopped; for example,
	 * stack [A] with count 0. The gate is checked first, so the null stack is never read before
	 * `init`.
	 */
	public static boolean isAppRunningBackground() {

		return mWztChatInited && !activityStack.isEmpty()
				&& mRunningActivityCount == 0;
	}

	/**
	 * Last activity stopped without finishing; not cleared by `fini`.
	 */
	public static Activity getTopStopedActivity() {
		return mTopStopedActivity;
	}

	public static Activity getRunningActivity(){
		return mTopRunningActivity;
	}
}
