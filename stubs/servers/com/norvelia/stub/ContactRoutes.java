/*
 * Office stand-in, address book, served from the organisation tree and people of
 * stubs/data/contacts.json. Needs a session.
 *
 * GET /hdpt/rest/contact?type=&orgId= answers {"total_count","result":[row]}: a unit row is
 * {"id","name","type":1,"title"}, a person row {"id","name","type":2,"title","mobile","orgname",
 * "email","officephone","username"} (username: the chat name). orgId "0" is the top of the tree.
 *   type=1: the units, then the people, directly under orgId (a level of the tree, 部门通讯录);
 *   type=0: every person under orgId at any depth, by the tree's order (全部通讯录);
 *   type=2: the person orgId names (the contact detail).
 * A person may be named by id or by account (group members carry the account); a person's own
 * node holds only that person. An unknown orgId gives no rows.
 *
 * GET /fxspt/mobile/addressBook/search?nickname= answers {"TOTAL_COUNT","RESULT":[{"id","nickName"}]}:
 * the people whose name holds the word.
 */
package com.norvelia.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactRoutes {

	static void install(OfficeServer s) throws Exception {
		JSONObject seed = s.seed("contacts.json");
		JSONArray units = seed.getJSONArray("units");
		JSONArray people = seed.getJSONArray("people");
		s.route("/hdpt/rest/contact", c -> contact(c, units, people));
		s.route("/fxspt/mobile/addressBook/search", c -> search(c, people));
	}

	private static void contact(Call c, JSONArray units, JSONArray people) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		String type = c.param("type");
		String orgId = c.param("orgId");
		JSONArray result = new JSONArray();
		JSONObject person = person(people, orgId);
		if ("1".equals(type)) {
			for (int i = 0; i < units.length(); i++) {
				JSONObject u = units.getJSONObject(i);
				if (u.getString("parent").equals(orgId)) {
					result.put(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
							.put("type", 1).put("title", ""));
				}
			}
			for (int i = 0; i < people.length(); i++) {
				if (people.getJSONObject(i).getString("unit").equals(orgId)) {
					result.put(row(people.getJSONObject(i), units));
				}
			}
		} else if ("0".equals(type)) {
			if (person != null) {
				result.put(row(person, units));
			} else {
				for (JSONObject p : under(orgId, units, people)) {
					result.put(row(p, units));
				}
			}
		} else if ("2".equals(type)) {
			if (person != null) {
				result.put(row(person, units));
			}
		} else {
			c.error(400, "type must be 0, 1 or 2");
			return;
		}
		c.json(new JSONObject().put("total_count", result.length()).put("result", result));
	}

	private static void search(Call c, JSONArray people) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		String word = c.param("nickname");
		JSONArray result = new JSONArray();
		for (int i = 0; i < people.length(); i++) {
			JSONObject p = people.getJSONObject(i);
			if (word != null && p.getString("name").contains(word)) {
				result.put(new JSONObject().put("id", p.getString("id")).put("nickName", p.getString("name")));
			}
		}
		c.json(new JSONObject().put("TOTAL_COUNT", result.length()).put("RESULT", result));
	}

	/** The person with this id or account, or null. */
	private static JSONObject person(JSONArray people, String key) throws Exception {
		for (int i = 0; i < people.length(); i++) {
			JSONObject p = people.getJSONObject(i);
			if (p.getString("id").equals(key) || p.getString("account").equals(key)) {
				return p;
			}
		}
		return null;
	}

	/** The people of unit id and of the units below it, depth first in the seed's order. */
	private static List<JSONObject> under(String id, JSONArray units, JSONArray people) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < people.length(); i++) {
			if (people.getJSONObject(i).getString("unit").equals(id)) {
				out.add(people.getJSONObject(i));
			}
		}
		for (int i = 0; i < units.length(); i++) {
			if (units.getJSONObject(i).getString("parent").equals(id)) {
				out.addAll(under(units.getJSONObject(i).getString("id"), units, people));
			}
		}
		return out;
	}

	private static JSONObject row(JSONObject p, JSONArray units) throws Exception {
		String orgname = "";
		for (int i = 0; i < units.length(); i++) {
			if (units.getJSONObject(i).getString("id").equals(p.getString("unit"))) {
				orgname = units.getJSONObject(i).getString("name");
			}
		}
		return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
				.put("type", 2).put("title", "").put("mobile", p.getString("mobile"))
				.put("orgname", orgname).put("email", p.getString("email"))
				.put("officephone", p.getString("officephone")).put("username", p.getString("account"));
	}
}
