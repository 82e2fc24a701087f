/*
 * Stand-in for the XMPP server of the chat (the app's ServiceManager / XmppManager connect to it
 * with Smack 3.2.1), which can't be had here. Apache Vysper 0.7 does the work (in-memory accounts,
 * rosters and offline storage, and the MUC extension on the subdomain "conference"), on 127.0.0.1
 * only. Its users are the office stand-in's users (stubs/data/office.json: account, password).
 *
 * The app logs in only after STARTTLS (Smack SecurityMode.required) and checks the server's
 * certificate against the trust store its setting oa.xmpp.truststore names: start() makes a
 * keystore with a self-signed certificate for the domain (the JDK's keytool), which is Vysper's
 * TLS key and, through setProperties(), the app's trust store.
 *
 * Stanzas keep their order: each connection's are handled on its own I/O thread, and all are
 * relayed to their receivers (or to offline storage) on one thread, so that messages from one
 * sender to one receiver arrive in the order they were sent.
 *
 * Run by itself: see main(); tests use start()/stop() and setProperties().
 */
package com.norvelia.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslEvent;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.json.JSONArray;
import org.json.JSONObject;

public class XmppServer {

	// Smack's trust store password
	private static final String KEYSTORE_PASSWORD = "changeit";

	private final String domain;
	private final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
	private final LoopbackEndpoint endpoint;
	private org.apache.vysper.xmpp.server.XMPPServer server;
	private File keyStore;

	/** domain: the XMPP service name (the app's ConnectionConfiguration service); port 0 = any free port. */
	public XmppServer(String domain, int port) {
		this.domain = domain;
		this.endpoint = new LoopbackEndpoint(port);
		storage.add(new MemoryOfflineStorageProvider());
	}

	/** Adds the users of the office stand-in's seed (stubs/data/office.json: users[].account, password). */
	public XmppServer addSeedUsers() throws Exception {
		File seed = new File(OfficeServer.dataDir(), "office.json");
		JSONObject obj = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		JSONArray users = obj.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			addUser(u.getString("account"), u.getString("password"));
		}
		return this;
	}

	public XmppServer addUser(String account, String password) throws Exception {
		AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
		accounts.addUser(EntityImpl.parse(account + "@" + domain), password);
		return this;
	}

	public XmppServer start() throws Exception {
		server = new org.apache.vysper.xmpp.server.XMPPServer(domain);
		server.setStorageProviderRegistry(storage);
		server.addEndpoint(endpoint);
		keyStore = keyStore();
		server.setTLSCertificateInfo(new FileInputStream(keyStore), KEYSTORE_PASSWORD);
		server.start();
		// Vysper's internal relay hands each stanza to a pool of 10 to 20 threads, where two messages
		// to one user may be delivered, or stored offline, in either order; one thread keeps their order
		ServerRuntimeContext context = server.getServerRuntimeContext();
		DeliveringInternalInboundStanzaRelay relay = new DeliveringInternalInboundStanzaRelay(
				context.getServerEnitity(), context.getResourceRegistry(), storage) {
			{
				executor = Executors.newSingleThreadExecutor();
			}
		};
		relay.setServerRuntimeContext(context);
		((StanzaRelayBroker) context.getStanzaRelay()).setInternalRelay(relay);
		server.addModule(new MUCModule("conference"));
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public String getDomain() {
		return domain;
	}

	public int port() {
		return endpoint.getLocalPort();
	}

	/** host:port of this server, the form the app's setting oa.xmpp takes. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	/** Whether the account has a session bound to a resource (logged in). */
	public boolean isOnline(String account) {
		return !server.getServerRuntimeContext().getResourceRegistry()
				.getBoundResources(EntityImpl.parseUnchecked(account + "@" + domain), false).isEmpty();
	}

	/** Points the app's XMPP setting at this server (system properties oa.xmpp, oa.xmpp.service, oa.xmpp.truststore). */
	public XmppServer setProperties() {
		System.setProperty("oa.xmpp", address());
		System.setProperty("oa.xmpp.service", domain);
		System.setProperty("oa.xmpp.truststore", keyStore.getPath());
		return this;
	}

	/** A new JKS keystore, in a temporary folder, with a self-signed certificate whose CN is the domain. */
	private File keyStore() throws Exception {
		File file = new File(Files.createTempDirectory("xmpp-stand-in").toFile(), "xmpp.jks");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", file.getPath(), "-storetype", "JKS", "-storepass", KEYSTORE_PASSWORD,
				"-keypass", KEYSTORE_PASSWORD, "-alias", "xmpp", "-keyalg", "RSA", "-dname", "CN=" + domain)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		file.deleteOnExit();
		file.getParentFile().deleteOnExit();
		return file;
	}

	/** Vysper's TCP endpoint, bound to 127.0.0.1 instead of every address. */
	static class LoopbackEndpoint implements Endpoint {
		private final int port;
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		LoopbackEndpoint(int port) {
			this.port = port;
		}

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			NioSocketAcceptor a = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			chain.addLast("loggingFilter", new StanzaLoggingFilter());
			a.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				private final ProtocolWorker worker = new ProtocolWorker();

				// MINA 2.1's IoHandler has two methods more than MINA 2.0, which Vysper 0.7 is built on:
				// inputClosed (closed as MINA's own IoHandlerAdapter does), and event, which tells of
				// the finished TLS handshake that MINA 2.0 sent as a message
				public void inputClosed(IoSession session) {
					session.closeNow();
				}

				public void event(IoSession session, FilterEvent event) {
					if (event == SslEvent.SECURED) {
						context.getStanzaProcessor().processTLSEstablished(
								(SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION),
								(SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
					}
				}

				// Vysper hands each stanza to a thread pool, where two stanzas of one session may be
				// handled at once or out of order (on two cores the client's login broke now and
				// then). Handled here, on the session's own I/O thread, they keep their order.
				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (!(message instanceof Stanza)) {
						super.messageReceived(session, message);
						return;
					}
					worker.processStanza(context,
							(SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION),
							(Stanza) message,
							(SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
				}
			};
			handler.setServerRuntimeContext(context);
			a.setHandler(handler);
			a.setReuseAddress(true);
			a.bind(new InetSocketAddress("127.0.0.1", port));
			acceptor = a;
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}

		int getLocalPort() {
			return acceptor.getLocalAddress().getPort();
		}
	}

	/** java ... com.norvelia.stub.XmppServer [port]: runs on 127.0.0.1 (default port 5222) with the seed users until killed. */
	public static void main(String[] args) throws Exception {
		XmppServer s = new XmppServer("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		s.addSeedUsers().start();
		System.out.println("XMPP stand-in on " + s.address() + " (service " + s.getDomain() + ")");
		System.out.println("point the app at it: -Doa.xmpp=" + s.address() + " -Doa.xmpp.service=" + s.getDomain()
				+ " -Doa.xmpp.truststore=" + s.keyStore.getPath());
		Thread.currentThread().join();
	}
}
