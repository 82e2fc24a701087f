/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string. Every
 * request goes through open, which sets timeouts, turns off caching and attaches a session cookie.
 * Every request then goes through read, which drains the body in the given charset. The two static
 * session ids are shared state: the getDataAndCookie methods update them from Set-Cookie, and
 * later calls send them back. Form posts and uploads always send JSESSIONID. Each call opens its
 * own connection and blocks the calling thread until the full response is read.
 */
package com.norvelia.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP 请求工具：GET / 表单 POST / 文件上传，返回响应正文。
 * 两个会话：JSESSIONID（/hdpt 登录）和 JSESSIONID2（/fxspt 工作圈登录），都以 Cookie JSESSIONID 发送。
 */
public class HttpUtils {
	/**
	 * Both ids start empty, and open sends no Cookie header while the id it is given is empty.
	 */
	public static String JSESSIONID = "";
	public static String JSESSIONID2 = "";

	/**
	 * Milliseconds: 15 s to connect, 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * GET，带 JSESSIONID，正文按 charset 解码
	 */
	public static String getData(String url, String charset) throws IOException {
		HttpURLConnection con = open(url, JSESSIONID);
		return read(con, charset);
	}

	/**
	 * GET，带 JSESSIONID，并保存响应 Set-Cookie 中的 JSESSIONID
	 */
	public static String getDataAndCookie(String url, String charset) throws IOException {
		HttpURLConnection con = open(url, JSESSIONID);
		String body = read(con, charset);
		// Headers are inspected after the body is read; a response with no JSESSIONID cookie
		// leaves the stored session unchanged.
		String session = sessionOf(con);
		if (session != null) {
			JSESSIONID = session;
		}
		return body;
	}

	/**
	 * 同 getDataAndCookie，使用工作圈会话 JSESSIONID2
	 */
	public static String getDataAndCookie2(String url, String charset) throws IOException {
		HttpURLConnection con = open(url, JSESSIONID2);
		String body = read(con, charset);
		String session = sessionOf(con);
		if (session != null) {
			JSESSIONID2 = session;
		}
		return body;
	}

	/**
	 * 表单 POST（UTF-8），同名参数逐个发送，null 值按空串发送
	 */
	public static String postData(String url, List<NameValuePair> params) throws IOException {
		return postForm(url, params);
	}

	/**
	 * Same path as postData, so the two send identical requests.
	 */
	public static String postData1(String url, List<NameValuePair> params) throws IOException {
		return postForm(url, params);
	}

	/**
	 * 上传一个文件（multipart，字段名 file），返回服务器的 JSON {"id"}
	 */
	public static String doUploadFile(String url, String localPath) throws IOException {
		String boundary = "----OAFormBoundary" + System.currentTimeMillis();
		File file = new File(localPath);
		HttpURLConnection con = open(url, JSESSIONID);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = con.getOutputStream();
		try {
			// A single part: boundary line, part headers, blank line, raw file bytes, then the
			// closing boundary ending in "--".
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			os.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// On a write failure the connection is dropped before rethrowing. The stream is closed
			// either way, and the reply is read only after the whole body is sent.
			con.disconnect();
			throw e;
		} finally {
			os.close();
		}
		return read(con, "UTF-8");
	}

	private static String postForm(String url, List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs are joined with & in list order, so repeated names each appear. A name "a
				// b" with a null value is sent as "a+b=".
				String value = p.getValue() == null ? "" : p.getValue();
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] form = sb.toString().getBytes("UTF-8");
		HttpURLConnection con = open(url, JSESSIONID);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The body is encoded before connecting so its length is known. Fixed-length mode has to
		// be set before getOutputStream and sends a Content-Length header.
		con.setFixedLengthStreamingMode(form.length);
		OutputStream os = con.getOutputStream();
		os.write(form);
		os.close();
		return read(con, "UTF-8");
	}

	private static HttpURLConnection open(String url, String session) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setUseCaches(false);
		// TextUtils.isEmpty treats null and "" alike, so neither adds a Cookie header.
		if (!TextUtils.isEmpty(session)) {
			con.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		return con;
	}

	private static String read(HttpURLConnection con, String charset) throws IOException {
		// For an HTTP error status getInputStream throws, so callers get an IOException rather
		// than the error body.
		InputStream is = con.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			is.close();
		}
	}

	// 从 Set-Cookie 中取 JSESSIONID 的值，没有则返回 null
	private static String sessionOf(HttpURLConnection con) {
		for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
			// getHeaderFields keeps the status line under a null key, hence the null check.
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				// Only the name=value part before the first ';' is checked: "JSESSIONID=AB12;
				// Path=/hdpt" yields "AB12". The first matching cookie wins.
				String pair = cookie.split(";", 2)[0].trim();
				if (pair.startsWith("JSESSIONID=")) {
					return pair.substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}
}
