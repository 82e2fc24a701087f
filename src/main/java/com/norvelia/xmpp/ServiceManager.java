package com.norvelia.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Starts and stops the XMPP connection of the account logged in to the app (prefs "config":
 * account, password). The connection works on its own threads; the network is never touched on
 * the caller's thread.
 */
public class ServiceManager {
	private static final String LOGTAG = CommonUtils.makeLogTag(ServiceManager.class);

	// 连接所用的帐号与密码存于此，退出登录时 MainActivity / MoreActivity 清除
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	private final Context context;
	private int notificationIcon;
	private XmppManager xmppManager;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public void startService() {
		SharedPreferences config = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(XMPP_USERNAME, config.getString("account", ""))
				.putString(XMPP_PASSWORD, config.getString("password", ""))
				.commit();

		final XmppManager manager = new XmppManager(context);
		xmppManager = manager;
		// 发送从此刻起经由该连接（连接未成功前的发送按失败处理）
		XmppService.setXmppManager(manager);
		new Thread("xmpp-connect") {
			public void run() {
				try {
					manager.connect();
				} catch (Exception e) {
					Log.e(LOGTAG, "connect error:" + e.toString());
				}
			}
		}.start();
	}

	public void stopService() {
		final XmppManager manager = xmppManager;
		if (manager == null) {
			return;
		}
		xmppManager = null;
		XmppService.clearXmppManager(manager);
		new Thread("xmpp-disconnect") {
			public void run() {
				manager.disconnect();
			}
		}.start();
	}
}
