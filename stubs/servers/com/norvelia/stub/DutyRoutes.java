/*
 * Office stand-in, duty roster: GET /hdpt/rest/duty?date=yyyy-MM-dd answers the week (Sunday to
 * Saturday) around the date, {"result":[{"dutyDate","weekDay","dutyDetail":[{"gname","pname",
 * "phone","dtype","stime","etime"}]}]}, from the roles of stubs/data/duty.json: each role takes
 * perDay people a day from its list in turn (day n since 1970-01-01: people[(n * perDay + k) mod
 * size]). weekDay is Calendar.DAY_OF_WEEK mod 7 (Saturday 0, Sunday 1). Needs a session.
 */
package com.norvelia.stub;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.json.JSONArray;
import org.json.JSONObject;

class DutyRoutes {

	static void install(OfficeServer s) throws Exception {
		JSONArray roles = s.seed("duty.json").getJSONArray("roles");
		s.route("/hdpt/rest/duty", c -> week(c, roles));
	}

	private static void week(Call c, JSONArray roles) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		LocalDate date;
		try {
			date = LocalDate.parse(String.valueOf(c.param("date")));
		} catch (DateTimeParseException e) {
			c.error(400, "date must read yyyy-MM-dd");
			return;
		}
		// 周日为一周的第一天
		LocalDate sunday = date.minusDays(date.getDayOfWeek().getValue() % 7);
		JSONArray result = new JSONArray();
		for (int i = 0; i < 7; i++) {
			LocalDate day = sunday.plusDays(i);
			long n = day.toEpochDay();
			JSONArray detail = new JSONArray();
			for (int r = 0; r < roles.length(); r++) {
				JSONObject role = roles.getJSONObject(r);
				JSONArray people = role.getJSONArray("people");
				int perDay = role.getInt("perDay");
				for (int k = 0; k < perDay; k++) {
					JSONObject p = people.getJSONObject((int) Math.floorMod(n * perDay + k, (long) people.length()));
					detail.put(new JSONObject()
							.put("gname", role.getString("gname"))
							.put("pname", p.getString("name"))
							.put("phone", p.getString("phone"))
							.put("dtype", role.getString("dtype"))
							.put("stime", role.getString("stime"))
							.put("etime", role.getString("etime")));
				}
			}
			result.put(new JSONObject()
					.put("dutyDate", day.toString())
					.put("weekDay", (day.getDayOfWeek().getValue() + 1) % 7)
					.put("dutyDetail", detail));
		}
		c.json(new JSONObject().put("result", result));
	}
}
