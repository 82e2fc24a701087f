package com.norvelia.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;

/**
 * Holds the XMPP connection of the logged-in account and registers the packet listeners on it.
 */
public class XmppManager {
	private static final String LOGTAG = CommonUtils.makeLogTag(XmppManager.class);

	private static final String XMPP_RESOURCE_NAME = "mobile";

	private final Context context;
	private final String username;
	private final String password;
	private XMPPConnection connection;
	private volatile Socket socket;
	// set by disconnect(), guarded by this
	private boolean closed;

	private final ChatMsgPacketListener chatListener;
	private final NormalMsgPacketListener normalListener;
	private final GroupChatMsgPacketListener groupChatListener;
	private final ErrorMsgPacketListener errorListener;
	private final MessageSendFailurePacketListener sendFailureListener;

	/** Logs in with the credentials ServiceManager keeps in prefs "client_preferences". */
	public XmppManager(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(
				ServiceManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.username = prefs.getString(ServiceManager.XMPP_USERNAME, "");
		this.password = prefs.getString(ServiceManager.XMPP_PASSWORD, "");
		chatListener = new ChatMsgPacketListener(this);
		normalListener = new NormalMsgPacketListener(this);
		groupChatListener = new GroupChatMsgPacketListener(this);
		errorListener = new ErrorMsgPacketListener(this);
		sendFailureListener = new MessageSendFailurePacketListener(this);
	}

	// XMPP 服务器：系统属性 oa.xmpp（host:port，调用时读取），未设置时为办公服务器的地址、端口 5222
	public static String getAddress() {
		return System.getProperty("oa.xmpp", "192.168.1.200:5222");
	}

	public static String getHost() {
		return getAddress().split(":")[0];
	}

	public static int getPort() {
		return Integer.parseInt(getAddress().split(":")[1]);
	}

	// 服务名（JID 的域）：系统属性 oa.xmpp.service，未设置时为服务器地址
	public static String getServiceName() {
		return System.getProperty("oa.xmpp.service", getHost());
	}

	public Context getContext() {
		return context;
	}

	public String getUsername() {
		return username;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	/** Told by XmppService of every message it could not send. */
	public MessageSendFailurePacketListener getSendFailureListener() {
		return sendFailureListener;
	}

	/**
	 * Connects and logs in; the listeners are registered before the login, so that the messages
	 * the server kept while the account was offline reach them.
	 */
	public void connect() throws XMPPException {
		// Android does not read smackx's META-INF/smack.providers: the extensions read are
		// registered here
		ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:delay",
				new DelayInformationProvider());
		ProviderManager.getInstance().addExtensionProvider("x",
				"http://jabber.org/protocol/muc#user", new MUCUserProvider());

		ConnectionConfiguration config = new ConnectionConfiguration(getHost(),
				getPort(), getServiceName());
		// 登录前必须以 STARTTLS 加密，并校验服务器证书（证书链、根证书、域名、有效期）；信任库：系统属性
		// oa.xmpp.truststore（JKS，口令 changeit），未设置时为 Smack 的默认
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setVerifyChainEnabled(true);
		config.setVerifyRootCAEnabled(true);
		config.setNotMatchingDomainCheckEnabled(true);
		config.setExpiredCertificatesCheckEnabled(true);
		config.setTruststorePath(System.getProperty("oa.xmpp.truststore", config.getTruststorePath()));
		config.setSASLAuthenticationEnabled(true);
		config.setRosterLoadedAtLogin(false);
		config.setSocketFactory(new SocketFactory() {
			public Socket createSocket(String host, int port) throws IOException {
				return socket = new Socket(host, port);
			}

			public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
				return socket = new Socket(host, port, localHost, localPort);
			}

			public Socket createSocket(InetAddress host, int port) throws IOException {
				return socket = new Socket(host, port);
			}

			public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
				return socket = new Socket(host, port, localHost, localPort);
			}
		});
		synchronized (this) {
			connection = new XMPPConnection(config);
		}
		Log.d(LOGTAG, "connect " + getAddress() + " as " + username);
		connection.connect();
		connection.addConnectionListener(new AbstractConnectionListener() {
			// Smack 3.2.1's packet writer may miss disconnect()'s wake-up (it reads its done flag,
			// then waits on its queue, with no lock held in between): it then never closes the
			// socket, disconnect() waits for ever to close the reader, which blocks in a read,
			// and the server keeps the account online. Called once disconnect() has stopped the
			// reader, this closes the socket a second later (Smack closes it after 150 ms).
			@Override
			public void connectionClosed() {
				final Socket open = socket;
				new Thread("xmpp-close") {
					public void run() {
						try {
							Thread.sleep(1000);
							open.close();
						} catch (Exception e) {
							Log.e(LOGTAG, "close error:" + e.toString());
						}
					}
				}.start();
			}
		});

		connection.addPacketListener(chatListener, new MessageTypeFilter(
				Message.Type.chat));
		// 群组消息：type normal，包 id 为 GROUP_<sid>_<mid>
		connection.addPacketListener(normalListener, new AndFilter(
				new MessageTypeFilter(Message.Type.normal), new PacketFilter() {
					public boolean accept(Packet packet) {
						return packet.getPacketID() != null
								&& packet.getPacketID().startsWith("GROUP_");
					}
				}));
		connection.addPacketListener(groupChatListener, new MessageTypeFilter(
				Message.Type.groupchat));
		MultiUserChat.addInvitationListener(connection, groupChatListener);
		connection.addPacketListener(errorListener, new MessageTypeFilter(
				Message.Type.error));

		connection.login(username, password, XMPP_RESOURCE_NAME);
		synchronized (this) {
			if (closed) {
				connection.disconnect();
				return;
			}
		}
		Log.d(LOGTAG, "logged in as " + connection.getUser());
	}

	public void disconnect() {
		XMPPConnection conn;
		synchronized (this) {
			closed = true;
			conn = connection;
		}
		if (conn != null) {
			conn.disconnect();
		}
	}
}
