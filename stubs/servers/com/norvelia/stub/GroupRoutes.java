/*
 * Office stand-in, work-circle groups: GET /fxspt/mobile/groups/getMembers?id=<group id> answers
 * {"TOTAL_COUNT","RESULT":[{"id","nickName","isManager"}]} from the groups of stubs/data/groups.json.
 * A member's "id" is the user's account, the name the chat (XMPP) knows the user by; "nickName" is
 * the user's name. Needs a session.
 */
package com.norvelia.stub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupRoutes {

	static void install(OfficeServer s) throws Exception {
		JSONArray list = s.seed("groups.json").getJSONArray("groups");
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (int i = 0; i < list.length(); i++) {
			groups.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		s.route("/fxspt/mobile/groups/getMembers", c -> members(c, groups));
	}

	private static void members(Call c, Map<String, JSONObject> groups) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		JSONObject group = groups.get(c.param("id"));
		if (group == null) {
			c.error(404, "no such group");
			return;
		}
		JSONArray members = group.getJSONArray("members");
		JSONArray result = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			JSONObject user = c.server().userByAccount(m.getString("account"));
			result.put(new JSONObject()
					.put("id", user.getString("account"))
					.put("nickName", user.getString("name"))
					.put("isManager", m.getInt("isManager")));
		}
		c.json(new JSONObject().put("TOTAL_COUNT", result.length()).put("RESULT", result));
	}
}
