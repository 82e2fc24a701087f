/*
 * Office stand-in, personal agenda: /hdpt/rest/schedule, each user's schedule entries kept in
 * memory, seeded from stubs/data/schedule.json (dates relative to the month the stand-in starts in).
 *   GET  ?method=fetch_month&date=yyyy-MM-dd -> {"list":[entry...],"datelist":[{"starttime"}]}: the
 *        entries starting in that month, by start time, and the days that have any;
 *   GET  ?method=fetch_day&date=yyyy-MM-dd   -> {"list":[entry...]}: the entries starting that day;
 *   POST ?method=add (form title, content, starttime, finishtime "yyyy-MM-dd HH:mm:ss", isremind,
 *        remindperiod, remindtime) -> {"msg":0} when stored, {"msg":1} when refused.
 * An entry: {"id","title","content","category","startTime","finishTime"}. Needs a session; the
 * entries are the session user's. Another route adds entries through of(server).add(...).
 */
package com.norvelia.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleRoutes {
	private static final Map<OfficeServer, ScheduleRoutes> BY_SERVER = new WeakHashMap<>();

	// 每个账号的日程，按加入的顺序
	private final Map<String, List<JSONObject>> entries = new HashMap<>();
	private int nextId = 1;

	static void install(OfficeServer s) throws Exception {
		ScheduleRoutes r = new ScheduleRoutes();
		JSONArray seed = s.seed("schedule.json").getJSONArray("entries");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject e = seed.getJSONObject(i);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, e.getInt("month"));
			c.set(Calendar.DAY_OF_MONTH, e.getInt("day"));
			String date = day.format(c.getTime());
			r.add(e.getString("owner"), e.getString("title"), e.getString("content"), e.getString("category"),
					date + " " + e.getString("start") + ":00", date + " " + e.getString("finish") + ":00");
		}
		synchronized (BY_SERVER) {
			BY_SERVER.put(s, r);
		}
		s.route("/hdpt/rest/schedule", r::handle);
	}

	/** The schedule state of a server, for another route that adds an entry. */
	public static ScheduleRoutes of(OfficeServer s) {
		synchronized (BY_SERVER) {
			return BY_SERVER.get(s);
		}
	}

	/**
	 * Adds an entry to the account's schedule (times "yyyy-MM-dd HH:mm:ss"); it shows in the month
	 * and day lists of its start date. Returns the entry.
	 */
	public JSONObject add(String account, String title, String content, String category, String startTime,
			String finishTime) throws Exception {
		JSONObject e = new JSONObject()
				.put("id", "S" + nextId++)
				.put("title", title)
				.put("content", content)
				.put("category", category)
				.put("startTime", startTime)
				.put("finishTime", finishTime);
		entries.computeIfAbsent(account, k -> new ArrayList<>()).add(e);
		return e;
	}

	private void handle(Call c) throws Exception {
		JSONObject user = c.user();
		String method = c.param("method");
		if ("add".equals(method)) {
			c.json(new JSONObject().put("msg", user != null && add(c, user) ? 0 : 1));
			return;
		}
		if (user == null) {
			c.refuse();
			return;
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(c.param("date")));
		} catch (ParseException e) {
			c.error(400, "date must read yyyy-MM-dd");
			return;
		}
		String pattern;
		if ("fetch_month".equals(method)) {
			pattern = "yyyy-MM";
		} else if ("fetch_day".equals(method)) {
			pattern = "yyyy-MM-dd";
		} else {
			c.error(400, "unknown method: " + method);
			return;
		}
		String wanted = new SimpleDateFormat(pattern).format(date);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : entries.getOrDefault(user.getString("account"), new ArrayList<>())) {
			if (e.getString("startTime").startsWith(wanted)) {
				list.add(e);
			}
		}
		list.sort((a, b) -> a.optString("startTime").compareTo(b.optString("startTime")));
		JSONObject reply = new JSONObject().put("list", new JSONArray(list));
		if (pattern.equals("yyyy-MM")) {
			TreeSet<String> days = new TreeSet<>();
			for (JSONObject e : list) {
				days.add(e.getString("startTime").substring(0, 10));
			}
			JSONArray datelist = new JSONArray();
			for (String d : days) {
				datelist.put(new JSONObject().put("starttime", d + " 00:00:00"));
			}
			reply.put("datelist", datelist);
		}
		c.json(reply);
	}

	/** Stores the posted entry for the user; false when the title or times are missing or wrong. */
	private boolean add(Call c, JSONObject user) throws Exception {
		String title = c.param("title");
		String start = c.param("starttime");
		String finish = c.param("finishtime");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			if (title == null || title.isEmpty() || f.parse(String.valueOf(finish)).before(f.parse(String.valueOf(start)))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		add(user.getString("account"), title, c.param("content"), "个人", start, finish);
		return true;
	}
}
