/*
 * Opens a POP3 store for a mailbox. It builds session properties from the given host or
 * system-property overrides, supplies credentials through MyAuthenticator and connects. Any
 * exception in getStore or connect is logged and turned into a null return. On success the caller
 * holds a connected store and is responsible for closing it.
 */
package com.norvelia.utils;

import android.util.Log;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

/**
 * 邮箱连接：通过 POP3 登录邮箱
 */
public class EmailConnUtil {

	/**
	 * 登录 POP3 邮箱，成功返回已连接的 Store，失败返回 null。
	 * 主机和端口可由系统属性 oa.pop3.host、oa.pop3.port 改写（默认为传入的主机和 110）
	 */
	public static Store login(String host, String user, String password) {
		Properties props = new Properties();
		props.put("mail.store.protocol", "pop3");
		props.put("mail.pop3.host", System.getProperty("oa.pop3.host", host));
		// The port is a string property, defaulting to 110, the plain POP3 port.
		props.put("mail.pop3.port", System.getProperty("oa.pop3.port", "110"));
		Session session = Session.getInstance(props, new MyAuthenticator(user, password));
		try {
			Store store = session.getStore("pop3");
			// 用户名和密码由 MyAuthenticator 提供
			store.connect();
			return store;
		} catch (Exception e) {
			Log.e("EmailConnUtil", "login fail: " + e.getMessage());
			return null;
		}
	}
}
