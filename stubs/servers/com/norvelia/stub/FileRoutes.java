/*
 * Office stand-in, files: POST /fxspt/files/upload stores the "file" part of a multipart body and
 * answers one line {"id"}; GET /fxspt/files/download/<id> serves the bytes with Content-Length and
 * honours a single Range. The multipart reader is lenient: any boundary (the app's UploadThread
 * writes "******"), taken from the Content-Type or else from the body's first line, and parts with
 * or without a Content-Type. Seed files (office.json "files", content as "text" or as "base64" for
 * images) are served too; those marked "open" need no session.
 */
package com.norvelia.stub;

import java.nio.charset.StandardCharsets;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class FileRoutes {
	private static final String DOWNLOAD = "/fxspt/files/download/";

	static void install(OfficeServer s) throws Exception {
		JSONArray seeded = s.seed().optJSONArray("files");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject f = seeded.getJSONObject(i);
			s.putFile(new OfficeServer.StoredFile(f.getString("id"), f.getString("name"),
					f.has("base64") ? Base64.getDecoder().decode(f.getString("base64"))
							: f.getString("text").getBytes(StandardCharsets.UTF_8), f.optBoolean("open")));
		}
		s.route("/fxspt/files/upload", FileRoutes::upload);
		s.route(DOWNLOAD, FileRoutes::download);
	}

	private static void upload(Call c) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		byte[] body = c.body();
		String boundary = null;
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(c.header("Content-Type")));
		if (m.find()) {
			boundary = m.group(1).trim();
		} else {
			String line = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1).split("\r?\n", 2)[0];
			if (line.startsWith("--")) {
				boundary = line.substring(2).trim();
			}
		}
		if (boundary == null) {
			c.error(400, "not a multipart body");
			return;
		}
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, first, 0);
		while (at >= 0) {
			int headStart = at + first.length;
			int headEnd = indexOf(body, blank, headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, delimiter, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
			if (name.find() && name.group(1).equals("file")) {
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				OfficeServer.StoredFile f = c.server().addFile(fn.find() ? fn.group(1) : "file",
						Arrays.copyOfRange(body, headEnd + 4, next), false);
				c.json(new JSONObject().put("id", f.id));
				return;
			}
			at = next + 2;
		}
		c.error(400, "no part named file");
	}

	private static void download(Call c) throws Exception {
		OfficeServer.StoredFile f = c.server().file(c.path().substring(DOWNLOAD.length()));
		if (f == null) {
			c.error(404, "no such file");
			return;
		}
		if (!f.open && c.user() == null) {
			c.refuse(401);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.name);
		if (type == null) {
			type = "application/octet-stream";
		}
		c.header("Accept-Ranges", "bytes");
		String range = c.header("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			c.send(200, type, f.bytes);
			return;
		}
		int len = f.bytes.length;
		int from;
		int to;
		if (m.group(1).isEmpty()) {
			// bytes=-n: the last n bytes
			from = Math.max(0, len - Integer.parseInt(m.group(2)));
			to = len - 1;
		} else {
			from = Integer.parseInt(m.group(1));
			to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
		}
		if (from >= len || from > to) {
			c.header("Content-Range", "bytes */" + len);
			c.error(416, "range not satisfiable");
			return;
		}
		c.header("Content-Range", "bytes " + from + "-" + to + "/" + len);
		c.send(206, type, Arrays.copyOfRange(f.bytes, from, to + 1));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
