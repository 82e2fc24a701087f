/*
 * Stand-in for the POP3 server of the personal mailbox (MyEmail logs in to the host it names, port
 * 110, through EmailConnUtil), which can't be had here. GreenMail 1.6.15 does the work, POP3 only,
 * on 127.0.0.1. It holds the mailbox of stubs/data/mails.json "mailbox": the account MyEmail logs in
 * with (user, password) and the messages of its INBOX (from, subject, date, text).
 *
 * Run by itself: see main(); tests use start()/stop() and setProperties().
 */
package com.norvelia.stub;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pop3Server {
	private final GreenMail mail;
	private GreenMailUser user;

	/** port 0 = any free port. */
	public Pop3Server(int port) {
		ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_POP3);
		mail = new GreenMail(port == 0 ? setup.dynamicPort() : setup);
	}

	/** Starts the server and fills the mailbox from the seed. */
	public Pop3Server start() throws Exception {
		mail.start();
		File seed = new File(OfficeServer.dataDir(), "mails.json");
		JSONObject box = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
				.getJSONObject("mailbox");
		user = mail.setUser(box.getString("user"), box.getString("user"), box.getString("password"));
		JSONArray messages = box.getJSONArray("messages");
		// 自己的会话（GreenMail 用的是默认会话）
		Session session = Session.getInstance(new Properties());
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			MimeMessage msg = new MimeMessage(session);
			InternetAddress from = new InternetAddress(m.getString("from"));
			if (from.getPersonal() != null) {
				from.setPersonal(from.getPersonal(), "UTF-8");
			}
			msg.setFrom(from);
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(box.getString("user")));
			msg.setSubject(m.getString("subject"), "UTF-8");
			msg.setSentDate(time.parse(m.getString("date")));
			msg.setText(m.getString("text"), "UTF-8");
			user.deliver(msg);
		}
		return this;
	}

	public void stop() {
		mail.stop();
	}

	public int port() {
		return mail.getPop3().getPort();
	}

	/** Changes the mailbox's password (a login with the old one is then refused). */
	public Pop3Server password(String password) {
		user.setPassword(password);
		return this;
	}

	/** Points the app's POP3 setting (oa.pop3.host, oa.pop3.port, read by EmailConnUtil) at this server. */
	public Pop3Server setProperties() {
		System.setProperty("oa.pop3.host", "127.0.0.1");
		System.setProperty("oa.pop3.port", String.valueOf(port()));
		return this;
	}

	/** java ... com.norvelia.stub.Pop3Server [port]: runs until killed. */
	public static void main(String[] args) throws Exception {
		Pop3Server server = new Pop3Server(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println("POP3 stand-in on 127.0.0.1:" + server.port());
		System.out.println("point the app at it: -Doa.pop3.host=127.0.0.1 -Doa.pop3.port=" + server.port());
		Thread.currentThread().join();
	}
}
