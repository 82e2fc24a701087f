/*
 * Stand-in for the office server the app talks to (the paths under /hdpt, /fxspt, /spring, /moa,
 * /mobile, /bpm, /cms, /doc: shared/API.md maps them), which can't be had here. A small server on
 * the JDK's com.sun.net.httpserver, bound to 127.0.0.1. It keeps its state in memory, loaded from
 * the seed files under stubs/data, and computes every reply from that state and the request.
 *
 * Each module adds its paths in its own class with an install(OfficeServer) method, called from
 * the constructor below; the longest registered path prefix that matches a request handles it.
 *
 * Run by itself: see main(); tests use start()/stop() and setProperties().
 */
package com.norvelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeServer {

	/** Handles the requests of one path prefix. */
	public interface Route {
		void handle(Call call) throws Exception;
	}

	/** A stored file (uploaded, or from the seed). */
	public static class StoredFile {
		public final String id;
		public final String name;
		public final byte[] bytes;
		/** downloadable without a session (the update APK, fetched before login) */
		public final boolean open;

		public StoredFile(String id, String name, byte[] bytes, boolean open) {
			this.id = id;
			this.name = name;
			this.bytes = bytes;
			this.open = open;
		}
	}

	/** The seed folder: system property oa.stub.data, default stubs/data (run from the project root). */
	public static File dataDir() {
		return new File(System.getProperty("oa.stub.data", "stubs/data"));
	}

	// 状态：种子数据与会话、文件，所有请求在 lock 下处理
	private final Object lock = new Object();
	private final TreeMap<String, Route> routes = new TreeMap<>();
	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService executor;

	public OfficeServer() throws Exception {
		seed = seed("office.json");
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			users.put(u.getString("account"), u);
		}
		SsoRoutes.install(this);
		FileRoutes.install(this);
		VersionRoutes.install(this);
		GroupRoutes.install(this);
		DesktopRoutes.install(this);
		MeetingRoutes.install(this);
		ScheduleRoutes.install(this);
		DutyRoutes.install(this);
		ContactRoutes.install(this);
		MailRoutes.install(this);
		DocumentRoutes.install(this);
		InfoRoutes.install(this);
		// later modules: one install line each here
	}

	/** Reads a seed file of stubs/data as a JSON object. */
	public JSONObject seed(String fileName) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(dataDir(), fileName).toPath());
		return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
	}

	/** The core seed (office.json). */
	public JSONObject seed() {
		return seed;
	}

	/** Registers a handler for every path that starts with prefix. */
	public void route(String prefix, Route route) {
		routes.put(prefix, route);
	}

	// ---- users and sessions ----

	public JSONObject userByAccount(String account) {
		return account == null ? null : users.get(account);
	}

	/** A new session for the account; returns its id (the JSESSIONID cookie value). */
	public String openSession(String account) {
		String id;
		do {
			id = String.format("%032X", new java.math.BigInteger(128, random));
		} while (sessions.containsKey(id));
		sessions.put(id, account);
		return id;
	}

	public boolean closeSession(String id) {
		return id != null && sessions.remove(id) != null;
	}

	/** The user of a live session, or null. */
	public JSONObject sessionUser(String id) {
		return id == null ? null : userByAccount(sessions.get(id));
	}

	// ---- files ----

	public StoredFile file(String id) {
		return files.get(id);
	}

	public StoredFile addFile(String name, byte[] bytes, boolean open) {
		String id = java.util.UUID.randomUUID().toString().toUpperCase();
		return putFile(new StoredFile(id, name, bytes, open));
	}

	public StoredFile putFile(StoredFile f) {
		files.put(f.id, f);
		return f;
	}

	// ---- the server ----

	public OfficeServer start() throws IOException {
		return start(0);
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public OfficeServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::dispatch);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "office-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** host:port of this server, the form the app's address settings take. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	/** Points the app's address settings (oa.server, oa.server2, oa.check.server) at this server. */
	public OfficeServer setProperties() {
		System.setProperty("oa.server", address());
		System.setProperty("oa.server2", address());
		System.setProperty("oa.check.server", address());
		return this;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Call call = new Call(this, ex);
		try {
			String path = ex.getRequestURI().getPath();
			Route route = null;
			for (Map.Entry<String, Route> e = routes.floorEntry(path); e != null; e = routes.lowerEntry(e.getKey())) {
				if (path.startsWith(e.getKey())) {
					route = e.getValue();
					break;
				}
			}
			synchronized (lock) {
				if (route == null) {
					call.error(404, "no such path: " + path);
				} else {
					route.handle(call);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			call.error(500, e.toString());
		} finally {
			ex.close();
		}
	}

	/** java ... com.norvelia.stub.OfficeServer [port]: runs until killed. */
	public static void main(String[] args) throws Exception {
		OfficeServer server = new OfficeServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		String a = server.address();
		System.out.println("office stand-in on http://" + a);
		System.out.println("point the app at it: -Doa.server=" + a + " -Doa.server2=" + a + " -Doa.check.server=" + a);
		Thread.currentThread().join();
	}
}
