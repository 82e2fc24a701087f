/*
 * Office stand-in, internal mail (/spring/internalMail, the requests MailService builds): the mails
 * kept in memory per receiver, seeded from stubs/data/mails.json ("mails"). Every call needs a
 * session. Ids are people's ids (contacts.json, = office.json users[].id); a mail's id is its GUID.
 *   GET  /list/<userId>/?status=&pageSize=&pageNumber= (1-based) -> {"count","pageSize","pageNumber",
 *        "list":[[mailGUID,title,content|null,senderGUID,senderName,sendTime]]}: the mails the user
 *        received, newest first;
 *   GET  /detail/<mailGUID>/ -> {"files":[{"fileGUID","fileName"}],"mail":{"filetransferguid",
 *        "title","content"|null,"senderGUID","sender","receiverGUID","receiver","sendtime"},"fileurl"};
 *   POST /reply/<mailGUID>/ (form mailGUID, content): a mail "回复：<title>" from the session's
 *        user to the mail's sender;
 *   POST /save/?receiverGUIDs=<id,id...> (form title, content, userGUID): a new mail from userGUID,
 *        who must be the session's user, to the receivers;
 *   POST /forward/<mailGUID>/?receiverGUIDs=<id,id...> (form mailGUID, userGUID = the receivers
 *        again, content = a note): "转发：<title>" from the session's user, the note above the
 *        mail's content, its attachments kept.
 * The three posts answer {"isSuccess":"true"}, or the stand-in's failure ({"isSuccess":false,"msg"})
 * for an unknown mail or receiver, no receiver, an empty reply, or a sender not the session's.
 */
package com.norvelia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MailRoutes {
	private static final String BASE = "/spring/internalMail/";

	// 人员名称（按 id），邮件（按 GUID），每个收件人的收件箱（新的在前）
	private final Map<String, String> names = new HashMap<>();
	private final Map<String, JSONObject> mails = new HashMap<>();
	private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
	private int nextId = 1;

	static void install(OfficeServer s) throws Exception {
		MailRoutes r = new MailRoutes();
		JSONArray users = s.seed().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			r.names.put(users.getJSONObject(i).getString("id"), users.getJSONObject(i).getString("name"));
		}
		JSONArray people = s.seed("contacts.json").getJSONArray("people");
		for (int i = 0; i < people.length(); i++) {
			r.names.put(people.getJSONObject(i).getString("id"), people.getJSONObject(i).getString("name"));
		}
		JSONArray seed = s.seed("mails.json").getJSONArray("mails");
		List<JSONObject> byTime = new ArrayList<>();
		for (int i = 0; i < seed.length(); i++) {
			byTime.add(seed.getJSONObject(i));
		}
		byTime.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		for (JSONObject m : byTime) {
			List<String> to = new ArrayList<>();
			for (int k = 0; k < m.getJSONArray("to").length(); k++) {
				to.add(m.getJSONArray("to").getString(k));
			}
			r.send(m.getString("id"), m.getString("from"), to, m.getString("title"), m.optString("content", null),
					m.optJSONArray("files"), m.getString("time"));
		}
		s.route(BASE, r::handle);
	}

	/** Stores a mail and puts it on top of each receiver's list. */
	private JSONObject send(String id, String from, List<String> to, String title, String content, JSONArray files,
			String time) throws Exception {
		JSONObject m = new JSONObject()
				.put("id", id)
				.put("from", from)
				.put("to", new JSONArray(to))
				.put("title", title)
				.put("content", content == null ? JSONObject.NULL : content)
				.put("files", files == null ? new JSONArray() : files)
				.put("time", time);
		mails.put(id, m);
		for (String r : new LinkedHashSet<>(to)) {
			inboxes.computeIfAbsent(r, k -> new ArrayList<>()).add(0, m);
		}
		return m;
	}

	private JSONObject send(String from, List<String> to, String title, String content, JSONArray files)
			throws Exception {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return send(String.format("m_n%04d", nextId++), from, to, title, content, files, time);
	}

	private void handle(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		// <action>/<id>/
		String[] parts = c.path().substring(BASE.length()).split("/", -1);
		String action = parts[0];
		String id = parts.length > 1 ? parts[1] : "";
		if ("list".equals(action)) {
			list(c, id);
		} else if ("detail".equals(action)) {
			JSONObject m = mails.get(id);
			if (m == null) {
				c.error(404, "无此邮件");
			} else {
				c.json(detail(m));
			}
		} else if ("reply".equals(action) || "forward".equals(action) || "save".equals(action)) {
			String failure = post(c, action, id, user.getString("id"));
			c.json(failure == null ? new JSONObject().put("isSuccess", "true") : Call.failure(failure));
		} else {
			c.error(404, "no such path: " + c.path());
		}
	}

	private void list(Call c, String userId) throws Exception {
		List<JSONObject> inbox = inboxes.getOrDefault(userId, new ArrayList<>());
		int size = Integer.parseInt(c.param("pageSize"));
		int page = Integer.parseInt(c.param("pageNumber"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(inbox.size(), page * size); i++) {
			JSONObject m = inbox.get(i);
			list.put(new JSONArray().put(m.getString("id")).put(m.getString("title")).put(m.get("content"))
					.put(m.getString("from")).put(name(m.getString("from"))).put(m.getString("time")));
		}
		c.json(new JSONObject().put("count", inbox.size()).put("pageSize", size).put("pageNumber", page)
				.put("list", list));
	}

	private JSONObject detail(JSONObject m) throws Exception {
		StringBuilder ids = new StringBuilder();
		StringBuilder who = new StringBuilder();
		JSONArray to = m.getJSONArray("to");
		for (int i = 0; i < to.length(); i++) {
			ids.append(to.getString(i)).append(';');
			who.append(name(to.getString(i))).append(',');
		}
		JSONObject mail = new JSONObject()
				.put("filetransferguid", m.getString("id"))
				.put("title", m.getString("title"))
				.put("content", m.get("content"))
				.put("senderGUID", m.getString("from"))
				.put("sender", name(m.getString("from")))
				.put("receiverGUID", ids.toString())
				.put("receiver", who.toString())
				.put("sendtime", m.getString("time"));
		return new JSONObject().put("files", m.getJSONArray("files")).put("mail", mail)
				.put("fileurl", "/moa/utils/offices/attachment.html");
	}

	/** Stores the mail the post asks for; returns null, or why it was refused. */
	private String post(Call c, String action, String id, String userId) throws Exception {
		if ("save".equals(action)) {
			List<String> to = receivers(c);
			if (to == null) {
				return "请选择收件人";
			}
			if (!userId.equals(c.param("userGUID"))) {
				return "发件人不是当前用户";
			}
			send(userId, to, String.valueOf(c.param("title")), c.param("content"), null);
			return null;
		}
		JSONObject m = mails.get(id);
		if (m == null) {
			return "无此邮件";
		}
		String content = c.param("content");
		if ("reply".equals(action)) {
			if (content == null || content.trim().isEmpty()) {
				return "回复内容为空";
			}
			List<String> to = new ArrayList<>();
			to.add(m.getString("from"));
			send(userId, to, "回复：" + m.getString("title"), content, null);
			return null;
		}
		List<String> to = receivers(c);
		if (to == null) {
			return "请选择收件人";
		}
		String original = m.isNull("content") ? "" : m.getString("content");
		String body = content == null || content.isEmpty() ? original : content + "\r\n" + original;
		send(userId, to, "转发：" + m.getString("title"), body.isEmpty() ? null : body, m.getJSONArray("files"));
		return null;
	}

	/** The ids of receiverGUIDs (comma-separated), or null when there is none or one is unknown. */
	private List<String> receivers(Call c) throws Exception {
		String raw = c.param("receiverGUIDs");
		List<String> to = new ArrayList<>();
		for (String r : raw == null ? new String[0] : raw.split(",")) {
			if (!r.trim().isEmpty()) {
				if (!names.containsKey(r.trim())) {
					return null;
				}
				to.add(r.trim());
			}
		}
		return to.isEmpty() ? null : to;
	}

	private String name(String id) {
		return names.getOrDefault(id, id);
	}
}
