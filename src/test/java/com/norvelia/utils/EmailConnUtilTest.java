package com.norvelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * MyEmail's login: EmailConnUtil.login against a GreenMail POP3 server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailConnUtilTest {

	private GreenMail greenMail;

	@After
	public void tearDown() {
		System.clearProperty("oa.pop3.host");
		System.clearProperty("oa.pop3.port");
		if (greenMail != null) {
			greenMail.stop();
		}
	}

	@Test
	public void loginOpensInboxOrGivesNull() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		greenMail.start();
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setSubject("会议通知");
		msg.setText("明天九点开会");
		greenMail.setUser("mailuser@mail.example", "mailuser@mail.example", "secret").deliver(msg);
		System.setProperty("oa.pop3.host", "127.0.0.1");
		System.setProperty("oa.pop3.port", String.valueOf(port));

		Store store = EmailConnUtil.login("pop.163.com", "mailuser@mail.example", "secret");
		assertTrue(store.isConnected());
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		assertEquals(1, inbox.getMessageCount());
		assertEquals("会议通知", inbox.getMessage(1).getSubject());
		inbox.close(false);
		store.close();

		assertNull(EmailConnUtil.login("pop.163.com", "mailuser@mail.example", "wrong"));
	}
}
