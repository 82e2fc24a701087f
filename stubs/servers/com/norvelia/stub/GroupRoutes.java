/*
 * Office stand-in, work-circle groups (/fxspt/mobile/groups/...), kept in memory from the seed
 * stubs/data/groups.json. Every call needs a session.
 *   all                      the groups the user sees (public ones and the private ones the user
 *                            is in): {"TOTAL_COUNT","RESULT":[group]}
 *   join                     the groups the user is in: {"TOTAL_COUNT","RESULT":[group]}
 *   groupsDetail?id=         {"RESULT":group}
 *   createGroup?name=&permission=0|1&icon=<file id>   a new group (0 public, 1 private) made by
 *                            the user, its creator and manager: {"RESULT":group}
 *   jointo?id=&postscript=   joins the group; quit?gid= leaves it:
 *                            {"RESULT":{"MSG_CODE":1|0,"MSG_INFO"}}
 *   getMembers?id=           {"TOTAL_COUNT","RESULT":[{"id","nickName","isManager"}]}
 * A group reads {"id","name","description","icon":"/files/download/<file id>" (when it has one),
 * "permission":"PUBLIC"|"PRIVATE","memberNum","isJoin":1|0,"createdOn","creator":{"nickName",
 * "username"}}. A member's "id" is the user's account, the name the chat (XMPP) knows the user by;
 * "nickName" is the user's name. Group ids hold no "_" (the chat's packet ids split on it).
 */
package com.norvelia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupRoutes {
	/* 群组, 新建的在前 */
	private final List<JSONObject> groups = new ArrayList<>();
	private int nextId = 2001;

	/** Installs the routes; returns the groups for the work circle (CircleRoutes). */
	static GroupRoutes install(OfficeServer s) throws Exception {
		GroupRoutes g = new GroupRoutes();
		JSONArray list = s.seed("groups.json").getJSONArray("groups");
		for (int i = 0; i < list.length(); i++) {
			g.groups.add(list.getJSONObject(i));
		}
		s.route("/fxspt/mobile/groups/all", c -> g.list(c, false));
		s.route("/fxspt/mobile/groups/join", c -> g.list(c, true));
		s.route("/fxspt/mobile/groups/groupsDetail", g::detail);
		s.route("/fxspt/mobile/groups/createGroup", g::create);
		s.route("/fxspt/mobile/groups/jointo", c -> g.joinOrQuit(c, c.param("id"), true));
		s.route("/fxspt/mobile/groups/quit", c -> g.joinOrQuit(c, c.param("gid"), false));
		s.route("/fxspt/mobile/groups/getMembers", g::members);
		return g;
	}

	/** Whether the account is a member of the group (false for no such group). */
	boolean isMember(String groupId, String account) throws Exception {
		JSONObject g = group(groupId);
		return g != null && memberIndex(g, account) >= 0;
	}

	private JSONObject group(String id) throws Exception {
		for (JSONObject g : groups) {
			if (g.getString("id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	private static int memberIndex(JSONObject group, String account) throws Exception {
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("account").equals(account)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean visible(JSONObject group, String account) throws Exception {
		return "PUBLIC".equals(group.getString("permission")) || memberIndex(group, account) >= 0;
	}

	/** The group as the app reads it, for the user of the call. */
	private static JSONObject view(Call c, JSONObject g, String account) throws Exception {
		JSONObject creator = c.server().userByAccount(g.getString("creator"));
		JSONObject o = new JSONObject()
				.put("id", g.getString("id"))
				.put("name", g.getString("name"))
				.put("description", g.optString("description"))
				.put("permission", g.getString("permission"))
				.put("memberNum", g.getJSONArray("members").length())
				.put("isJoin", memberIndex(g, account) >= 0 ? 1 : 0)
				.put("createdOn", g.getString("createdOn"))
				.put("creator", new JSONObject().put("nickName", creator.getString("name"))
						.put("username", creator.getString("account")));
		if (!g.optString("icon").isEmpty()) {
			o.put("icon", "/files/download/" + g.getString("icon"));
		}
		return o;
	}

	private void list(Call c, boolean joinedOnly) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String account = user.getString("account");
		JSONArray result = new JSONArray();
		for (JSONObject g : groups) {
			if (joinedOnly ? memberIndex(g, account) >= 0 : visible(g, account)) {
				result.put(view(c, g, account));
			}
		}
		c.json(new JSONObject().put("TOTAL_COUNT", result.length()).put("RESULT", result));
	}

	private void detail(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		JSONObject g = group(c.param("id"));
		if (g == null || !visible(g, user.getString("account"))) {
			c.error(404, "no such group");
			return;
		}
		c.json(new JSONObject().put("RESULT", view(c, g, user.getString("account"))));
	}

	private void create(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String name = c.param("name");
		if (name == null || name.trim().isEmpty()) {
			c.json(Call.result(0, "群组名称不能为空"));
			return;
		}
		String icon = c.param("icon");
		JSONObject g = new JSONObject()
				.put("id", "G" + nextId++)
				.put("name", name.trim())
				.put("description", "")
				.put("icon", icon != null && c.server().file(icon) != null ? icon : "")
				.put("permission", "0".equals(c.param("permission")) ? "PUBLIC" : "PRIVATE")
				.put("creator", user.getString("account"))
				.put("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("members", new JSONArray().put(new JSONObject()
						.put("account", user.getString("account")).put("isManager", 1)));
		groups.add(0, g);
		c.json(new JSONObject().put("RESULT", view(c, g, user.getString("account"))));
	}

	private void joinOrQuit(Call c, String id, boolean join) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		JSONObject g = group(id);
		String account = user.getString("account");
		if (g == null || !visible(g, account)) {
			c.json(Call.result(0, "群组不存在"));
			return;
		}
		int at = memberIndex(g, account);
		if (join == (at >= 0)) {
			c.json(Call.result(0, join ? "已是群组成员" : "不是群组成员"));
			return;
		}
		if (join) {
			g.getJSONArray("members").put(new JSONObject().put("account", account).put("isManager", 0));
		} else {
			g.getJSONArray("members").remove(at);
		}
		c.json(Call.result(1, join ? "已加入群组" : "已退出群组"));
	}

	private void members(Call c) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		JSONObject group = group(c.param("id"));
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
