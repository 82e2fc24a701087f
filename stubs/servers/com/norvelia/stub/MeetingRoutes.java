/*
 * Office stand-in, meeting notices: the meetings of stubs/data/meetings.json, each sent to some
 * seed users (one send per user, sendId "<meetingId>_<account>"), and what the users do with them.
 *   GET  /hdpt/rest/meeting/notice?method=list&pageNum=<1-based>&pageSize=
 *        -> {"totalcount","list":[{"meetingId","meetingName","meetingPlace","meetingTime",
 *           "organizer","status","sendId","createTime"}]}: the user's sends still awaiting a
 *           receipt, status "未阅" until the user opens the detail, then "已阅".
 *   GET  /hdpt/rest/meeting/notice?method=detail&sendId= -> the meeting, its files
 *        [{"id","fileName","size","creater","createTime"}] and "recipt":{"isReceipt"}; marks it read.
 *   POST /hdpt/rest/meeting/notice?method=receipt&attend=1|0 (form meetingId, userId, contactPhone,
 *        contact, then syncCalendar, "inner" and "outter" JSON per attendee, or reason)
 *        -> {"success":true}; the status becomes "已回执" (attend) or "不参会", and the meeting
 *        leaves the list. A second receipt, no contact phone or an attendee without a name
 *        -> {"success":false,"msg"}. With syncCalendar=1 the meeting goes into the user's schedule
 *        (ScheduleRoutes, category "会议", from the meeting's time to its endTime).
 *   GET  /spring/meetingmobile/updateMemo?meetingGUID=&content= (GBK) -> "1", the memo kept per
 *        user and meeting; "0" when there is no session or no such send.
 * The files are stored in the server's files (downloadable by id like any other file).
 * Every call needs a session.
 */
package com.norvelia.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoutes {
	static final String UNREAD = "未阅";
	static final String READ = "已阅";
	static final String ATTEND = "已回执";
	static final String ABSENT = "不参会";

	private static final Map<OfficeServer, MeetingRoutes> INSTALLED = Collections.synchronizedMap(new WeakHashMap<OfficeServer, MeetingRoutes>());

	/** One meeting sent to one user. */
	private static class Send {
		String id;
		String account;
		JSONObject meeting;
		String status;
		String memo;
		JSONObject receipt;
	}

	private final OfficeServer server;
	private final Map<String, Send> sends = new LinkedHashMap<>();

	private MeetingRoutes(OfficeServer server) throws Exception {
		this.server = server;
		JSONArray list = server.seed("meetings.json").getJSONArray("meetings");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			JSONArray files = m.getJSONArray("files");
			for (int j = 0; j < files.length(); j++) {
				JSONObject f = files.getJSONObject(j);
				server.putFile(new OfficeServer.StoredFile(f.getString("id"), f.getString("fileName"),
						f.getString("text").getBytes(StandardCharsets.UTF_8), false));
			}
			JSONArray to = m.getJSONArray("to");
			JSONArray read = m.getJSONArray("read");
			for (int j = 0; j < to.length(); j++) {
				Send s = new Send();
				s.account = to.getString(j);
				s.id = m.getString("id") + "_" + s.account;
				s.meeting = m;
				s.status = UNREAD;
				for (int k = 0; k < read.length(); k++) {
					if (read.getString(k).equals(s.account)) {
						s.status = READ;
					}
				}
				sends.put(s.id, s);
			}
		}
	}

	static void install(OfficeServer s) throws Exception {
		MeetingRoutes r = new MeetingRoutes(s);
		INSTALLED.put(s, r);
		s.route("/hdpt/rest/meeting/notice", r::notice);
		s.route("/spring/meetingmobile/updateMemo", r::memo);
	}

	/** The meeting routes of a server. */
	public static MeetingRoutes of(OfficeServer s) {
		return INSTALLED.get(s);
	}

	/** What the user's send of a meeting holds now: {"status","memo","receipt"} (absent = none); null if not sent to the user. */
	public synchronized JSONObject state(String account, String meetingId) throws JSONException {
		Send s = sends.get(meetingId + "_" + account);
		if (s == null) {
			return null;
		}
		return new JSONObject().put("status", s.status).putOpt("memo", s.memo)
				.putOpt("receipt", s.receipt == null ? null : new JSONObject(s.receipt.toString()));
	}

	private synchronized void notice(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String account = user.getString("account");
		String method = c.param("method");
		if ("list".equals(method)) {
			list(c, account);
		} else if ("detail".equals(method)) {
			detail(c, account);
		} else if ("receipt".equals(method)) {
			receipt(c, account);
		} else {
			c.error(400, "unknown method: " + method);
		}
	}

	private void list(Call c, String account) throws Exception {
		int pageNum = Integer.parseInt(c.param("pageNum"));
		int pageSize = Integer.parseInt(c.param("pageSize"));
		List<Send> open = new ArrayList<>();
		for (Send s : sends.values()) {
			if (s.account.equals(account) && (UNREAD.equals(s.status) || READ.equals(s.status))) {
				open.add(s);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (pageNum - 1) * pageSize; i >= 0 && i < open.size() && i < pageNum * pageSize; i++) {
			Send s = open.get(i);
			JSONObject m = s.meeting;
			list.put(new JSONObject()
					.put("meetingId", m.getString("id"))
					.put("meetingName", m.getString("name"))
					.put("meetingPlace", m.getString("place"))
					.put("meetingTime", m.getString("time"))
					.put("organizer", m.getString("organizer"))
					.put("status", s.status)
					.put("sendId", s.id)
					.put("createTime", m.getString("createTime")));
		}
		c.json(new JSONObject().put("totalcount", open.size()).put("list", list));
	}

	private void detail(Call c, String account) throws Exception {
		Send s = sends.get(c.param("sendId"));
		if (s == null || !s.account.equals(account)) {
			c.error(404, "no such meeting notice");
			return;
		}
		if (UNREAD.equals(s.status)) {
			s.status = READ;
		}
		JSONObject m = s.meeting;
		JSONArray files = new JSONArray();
		JSONArray seeded = m.getJSONArray("files");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject f = seeded.getJSONObject(i);
			files.put(new JSONObject()
					.put("id", f.getString("id"))
					.put("fileName", f.getString("fileName"))
					.put("size", String.valueOf(server.file(f.getString("id")).bytes.length))
					.put("creater", f.getString("creater"))
					.put("createTime", f.getString("createTime")));
		}
		c.json(new JSONObject()
				.put("meetingName", m.getString("name"))
				.put("meetingPlace", m.getString("place"))
				.put("meetingTime", m.getString("time"))
				.put("meetingContent", m.getString("content"))
				.put("remark", m.getString("remark"))
				.put("contact", m.getString("contact"))
				.put("contactPhone", m.getString("contactPhone"))
				.put("feedbackTime", m.getString("feedbackTime"))
				.put("creater", m.getString("creater"))
				.put("createTime", m.getString("createTime"))
				.put("files", files)
				.put("recipt", new JSONObject().put("isReceipt", String.valueOf(s.receipt != null))));
	}

	private void receipt(Call c, String account) throws Exception {
		Send s = sends.get(c.param("meetingId") + "_" + account);
		if (s == null) {
			c.json(Call.failure("没有这个会议通知"));
			return;
		}
		if (s.receipt != null) {
			c.json(Call.failure("您已提交过回执"));
			return;
		}
		String phone = c.param("contactPhone");
		if (phone == null || phone.isEmpty()) {
			c.json(Call.failure("联系电话不能为空"));
			return;
		}
		boolean attend = "1".equals(c.param("attend"));
		JSONObject receipt = new JSONObject()
				.put("attend", attend)
				.put("contact", String.valueOf(c.param("contact")))
				.put("contactPhone", phone);
		if (attend) {
			JSONArray inner = attendees(c.params("inner"));
			JSONArray outter = attendees(c.params("outter"));
			if (inner == null || outter == null) {
				c.json(Call.failure("参会人员姓名不能为空"));
				return;
			}
			boolean sync = "1".equals(c.param("syncCalendar"));
			receipt.put("inner", inner).put("outter", outter).put("syncCalendar", sync);
			if (sync) {
				JSONObject m = s.meeting;
				ScheduleRoutes.of(server).add(account, m.getString("name"), m.getString("place") + "：" + m.getString("content"),
						"会议", m.getString("time"), m.getString("endTime"));
			}
		} else {
			receipt.put("reason", String.valueOf(c.param("reason")));
		}
		s.receipt = receipt;
		s.status = attend ? ATTEND : ABSENT;
		c.json(new JSONObject().put("success", true));
	}

	/** The attendees posted as JSON objects; null if one has no name. */
	private static JSONArray attendees(List<String> posted) throws JSONException {
		JSONArray out = new JSONArray();
		for (String p : posted) {
			JSONObject a = new JSONObject(p);
			if (a.optString("name").isEmpty()) {
				return null;
			}
			out.put(a);
		}
		return out;
	}

	private synchronized void memo(Call c) throws Exception {
		JSONObject user = c.user();
		Send s = user == null ? null : sends.get(c.param("meetingGUID", "GBK") + "_" + user.getString("account"));
		String content = c.param("content", "GBK");
		if (s == null || content == null) {
			c.send(200, "text/plain;charset=GBK", "0".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		s.memo = content;
		c.send(200, "text/plain;charset=GBK", "1".getBytes(StandardCharsets.US_ASCII));
	}
}
