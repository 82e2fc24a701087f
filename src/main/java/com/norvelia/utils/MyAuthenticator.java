/*
 * Supplies one fixed user name and password to JavaMail whenever a session asks for
 * authentication. Only the user name is logged, with the password masked, and the no-argument
 * constructor leaves both null.
 */
package com.norvelia.utils;

import android.util.Log;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyAuthenticator extends Authenticator {
	private String userName;
	private String passWord;
	public MyAuthenticator(){}
	public MyAuthenticator(String username, String password) {
		this.userName = username;
		this.passWord = password;
		Log.i("MyAuthenticator1", userName+"   ******");
	}
	protected PasswordAuthentication getPasswordAuthentication() {
		Log.i("MyAuthenticator2", userName+"   ******");
		return new PasswordAuthentication(userName, passWord);
	}
}
