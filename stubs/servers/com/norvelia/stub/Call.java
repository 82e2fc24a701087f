/*
 * One request to the office stand-in (OfficeServer) and its reply: query and form parameters
 * (decoded in the charset asked for, since some callers percent-encode in GBK), the session from
 * the JSESSIONID cookie (or a JSESSIONID query parameter, as the preview pages send it), and JSON
 * replies with every non-ASCII character written as a u-escape (some callers decode GBK, some
 * UTF-8).
 */
package com.norvelia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Call {
	private final OfficeServer server;
	private final HttpExchange ex;
	private byte[] body;

	Call(OfficeServer server, HttpExchange ex) {
		this.server = server;
		this.ex = ex;
	}

	public OfficeServer server() {
		return server;
	}

	public String method() {
		return ex.getRequestMethod();
	}

	public String path() {
		return ex.getRequestURI().getPath();
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** "http://host:port" as the client reached this server. */
	public String base() {
		String host = header("Host");
		return "http://" + (host != null ? host : server.address());
	}

	public byte[] body() throws IOException {
		if (body == null) {
			body = ex.getRequestBody().readAllBytes();
		}
		return body;
	}

	// ---- parameters ----

	/** A query or form parameter decoded as UTF-8; null when absent. */
	public String param(String name) throws IOException {
		return param(name, "UTF-8");
	}

	public String param(String name, String charset) throws IOException {
		List<String> all = params(name, charset);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Every value of a repeated parameter, query first, then the form body. */
	public List<String> params(String name) throws IOException {
		return params(name, "UTF-8");
	}

	public List<String> params(String name, String charset) throws IOException {
		List<String> out = new ArrayList<>();
		collect(ex.getRequestURI().getRawQuery(), name, charset, out);
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			collect(new String(body(), StandardCharsets.ISO_8859_1), name, charset, out);
		}
		return out;
	}

	private static void collect(String raw, String name, String charset, List<String> out)
			throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			if (k.equals(name)) {
				out.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	// ---- session ----

	/** The user of the first live session the request carries (cookie JSESSIONID or query JSESSIONID), or null. */
	public JSONObject user() throws IOException {
		List<String> ids = cookieSessions();
		ids.addAll(params("JSESSIONID"));
		for (String id : ids) {
			JSONObject u = server.sessionUser(id);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** The session ids the request's JSESSIONID cookies name, live or not. */
	public List<String> cookieSessions() {
		List<String> ids = new ArrayList<>();
		List<String> lines = ex.getRequestHeaders().get("Cookie");
		if (lines != null) {
			for (String line : lines) {
				for (String c : line.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID=")) {
						ids.add(c.substring("JSESSIONID=".length()));
					}
				}
			}
		}
		return ids;
	}

	public void setCookie(String sessionId) {
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
	}

	// ---- replies ----

	/** 200 with a JSON object or array, non-ASCII written as u-escapes. */
	public void json(Object json) throws IOException {
		json(200, json);
	}

	public void json(int status, Object json) throws IOException {
		send(status, "application/json;charset=UTF-8", ascii(json.toString()).getBytes(StandardCharsets.US_ASCII));
	}

	/** The refusal of a call without a live session: the error JSON the app's parsers show as a failure. */
	public void refuse() throws IOException {
		refuse(200);
	}

	public void refuse(int status) throws IOException {
		json(status, failure("未登录或会话已失效"));
	}

	public void error(int status, String msg) throws IOException {
		json(status, failure(msg));
	}

	/** {"success":false,"isSuccess":false,"msg":msg}: the parsers read one or the other. */
	public static JSONObject failure(String msg) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("success", false);
		o.put("isSuccess", false);
		o.put("msg", msg);
		return new JSONObject(o);
	}

	/** The work circle's (/fxspt) reply to an action: {"RESULT":{"MSG_CODE":code,"MSG_INFO":info}}. */
	public static JSONObject result(int code, String info) throws Exception {
		return new JSONObject().put("RESULT", new JSONObject().put("MSG_CODE", code).put("MSG_INFO", info));
	}

	public void header(String name, String value) {
		ex.getResponseHeaders().add(name, value);
	}

	public void send(int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(method());
		ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	/** Escapes every non-ASCII character of a JSON text as a u-escape. */
	public static String ascii(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
