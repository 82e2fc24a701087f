/*
 * Office stand-in, the work circle: posts, comments, forwards, favours and deletions, kept in
 * memory from the seed stubs/data/circle.json (posters are the people of contacts.json, named by
 * account; attachments are stored files). Every call needs a session.
 *
 * A post is seen by everyone when its scope is PUBLIC_GROUP, else (PRIVATE_GROUP) by its poster
 * and the members of its groups (GroupRoutes).
 *   microblog/all?page=<0-based>   the posts the user sees, newest first, 20 a page;
 *   microblog/at?page=             those of them whose icontent names the user (@<person id>):
 *                                  {"TOTAL_COUNT","RESULT":[post]}
 *   open/http/share/talkfrom?content=&shareScope=&shareGroup=*&atchIdList[]=*&icontent=
 *                                  a new post of the user: {"RESULT":post}
 *   mbfunc/commentAndForward?content=&originalMicroblog=&isComment=0&isForward=0 (present = do
 *                                  it): {"RESULT":{"a":forward post,"b":comment}}; a forward of
 *                                  a forward keeps the first post as its source
 *   mbfunc/comments?id=, mbfunc/forwards?id=   {"TOTAL_COUNT","RESULT":[{"id","createTime"|
 *                                  "postDate","content","poster"}]}, newest first
 *   microblog/favor?microblogId=&action=1|0, microblog/remove?microblogId= (own posts),
 *   mbfunc/removeComment?id= (own comments)   {"RESULT":{"MSG_CODE":1|0,"MSG_INFO"}}
 * A post reads {"id","postDate","content","poster":{"id","oid","nickName","username"},
 * "forwardCount","commentCount","favor","attachments":[{"id","name","size"}],"source":{"id",
 * "postDate","content","poster","attachments"}} (source only on a forward).
 */
package com.norvelia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class CircleRoutes {
	private static final int PAGE_SIZE = 20;

	private final GroupRoutes groups;
	/* 人员, 按账号 */
	private final Map<String, JSONObject> people = new LinkedHashMap<>();
	/* 动态, 新的在前 */
	private final List<JSONObject> posts = new ArrayList<>();
	private int nextPost = 1001;
	private int nextComment = 1001;

	private CircleRoutes(GroupRoutes groups) {
		this.groups = groups;
	}

	static void install(OfficeServer s, GroupRoutes groups) throws Exception {
		CircleRoutes r = new CircleRoutes(groups);
		JSONArray people = s.seed("contacts.json").getJSONArray("people");
		for (int i = 0; i < people.length(); i++) {
			r.people.put(people.getJSONObject(i).getString("account"), people.getJSONObject(i));
		}
		JSONArray list = s.seed("circle.json").getJSONArray("posts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			for (String key : new String[] {"groups", "attachments", "favors", "comments"}) {
				if (!p.has(key)) {
					p.put(key, new JSONArray());
				}
			}
			if (!p.has("icontent")) {
				p.put("icontent", p.getString("content"));
			}
			if (p.has("source")) {
				p.put("forwardOf", p.getString("source"));
			}
			r.posts.add(p);
		}
		s.route("/fxspt/mobile/microblog/all", c -> r.feed(c, false));
		s.route("/fxspt/mobile/microblog/at", c -> r.feed(c, true));
		s.route("/fxspt/open/http/share/talkfrom", r::post);
		s.route("/fxspt/mobile/mbfunc/commentAndForward", r::commentAndForward);
		s.route("/fxspt/mobile/mbfunc/comments", c -> r.replies(c, true));
		s.route("/fxspt/mobile/mbfunc/forwards", c -> r.replies(c, false));
		s.route("/fxspt/mobile/microblog/favor", r::favor);
		s.route("/fxspt/mobile/microblog/remove", r::remove);
		s.route("/fxspt/mobile/mbfunc/removeComment", r::removeComment);
	}

	// ---- state ----

	private JSONObject post(String id) throws Exception {
		for (JSONObject p : posts) {
			if (p.getString("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	private boolean visible(JSONObject p, String account) throws Exception {
		if (p.optBoolean("deleted")) {
			return false;
		}
		if (!"PRIVATE_GROUP".equals(p.getString("scope")) || p.getString("poster").equals(account)) {
			return true;
		}
		JSONArray gs = p.getJSONArray("groups");
		for (int i = 0; i < gs.length(); i++) {
			if (groups.isMember(gs.getString(i), account)) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> forwardsOf(String id) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : posts) {
			if (id.equals(p.optString("forwardOf")) && !p.optBoolean("deleted")) {
				out.add(p);
			}
		}
		return out;
	}

	private static int indexOf(JSONArray array, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- views ----

	private JSONObject poster(String account) throws Exception {
		JSONObject person = people.get(account);
		return new JSONObject().put("id", person.getString("id")).put("oid", person.getString("id"))
				.put("nickName", person.getString("name")).put("username", account);
	}

	private static JSONArray attachments(Call c, JSONObject p) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray ids = p.getJSONArray("attachments");
		for (int i = 0; i < ids.length(); i++) {
			OfficeServer.StoredFile f = c.server().file(ids.getString(i));
			out.put(new JSONObject().put("id", f.id).put("name", f.name).put("size", f.bytes.length));
		}
		return out;
	}

	private JSONObject view(Call c, JSONObject p, String account) throws Exception {
		JSONObject o = new JSONObject()
				.put("id", p.getString("id"))
				.put("postDate", p.getString("postDate"))
				.put("content", p.getString("content"))
				.put("poster", poster(p.getString("poster")))
				.put("forwardCount", forwardsOf(p.getString("id")).size())
				.put("commentCount", p.getJSONArray("comments").length())
				.put("favor", indexOf(p.getJSONArray("favors"), account) >= 0)
				.put("attachments", attachments(c, p));
		if (p.has("source")) {
			JSONObject src = post(p.getString("source"));
			if (src.optBoolean("deleted")) {
				o.put("source", new JSONObject().put("id", src.getString("id")).put("content", "该动态已被删除")
						.put("poster", new JSONObject().put("nickName", "")).put("attachments", new JSONArray()));
			} else {
				o.put("source", new JSONObject().put("id", src.getString("id"))
						.put("postDate", src.getString("postDate")).put("content", src.getString("content"))
						.put("poster", poster(src.getString("poster"))).put("attachments", attachments(c, src)));
			}
		}
		return o;
	}

	private JSONObject commentView(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.getString("id")).put("createTime", m.getString("createTime"))
				.put("content", m.getString("content")).put("poster", poster(m.getString("poster")));
	}

	// ---- routes ----

	private void feed(Call c, boolean atMe) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String account = user.getString("account");
		Pattern at = Pattern.compile("@" + Pattern.quote(people.get(account).getString("id")) + "(?!\\w)");
		List<JSONObject> seen = new ArrayList<>();
		for (JSONObject p : posts) {
			if (visible(p, account) && (!atMe || at.matcher(p.getString("icontent")).find())) {
				seen.add(p);
			}
		}
		String page = c.param("page");
		int from = (page == null || page.isEmpty() ? 0 : Integer.parseInt(page)) * PAGE_SIZE;
		JSONArray result = new JSONArray();
		for (int i = from; i < Math.min(seen.size(), from + PAGE_SIZE); i++) {
			result.put(view(c, seen.get(i), account));
		}
		c.json(new JSONObject().put("TOTAL_COUNT", seen.size()).put("RESULT", result));
	}

	private void post(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String content = c.param("content");
		if (content == null || content.trim().isEmpty()) {
			c.json(Call.failure("内容不能为空"));
			return;
		}
		JSONArray attachments = new JSONArray();
		for (String id : c.params("atchIdList[]")) {
			if (c.server().file(id) == null) {
				c.json(Call.failure("附件不存在：" + id));
				return;
			}
			attachments.put(id);
		}
		String icontent = c.param("icontent");
		JSONObject p = new JSONObject()
				.put("id", "MB" + nextPost++)
				.put("poster", user.getString("account"))
				.put("postDate", now())
				.put("scope", "PRIVATE_GROUP".equals(c.param("shareScope")) ? "PRIVATE_GROUP" : "PUBLIC_GROUP")
				.put("groups", new JSONArray(c.params("shareGroup")))
				.put("content", content)
				.put("icontent", icontent == null || icontent.isEmpty() ? content : icontent)
				.put("attachments", attachments)
				.put("favors", new JSONArray())
				.put("comments", new JSONArray());
		posts.add(0, p);
		c.json(new JSONObject().put("RESULT", view(c, p, user.getString("account"))));
	}

	private void commentAndForward(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String account = user.getString("account");
		JSONObject original = post(c.param("originalMicroblog"));
		boolean comment = "0".equals(c.param("isComment"));
		boolean forward = "0".equals(c.param("isForward"));
		if (original == null || !visible(original, account)) {
			c.json(Call.failure("动态不存在或已被删除"));
			return;
		}
		if (!comment && !forward) {
			c.json(Call.failure("未选择评论或转发"));
			return;
		}
		String content = c.param("content") == null ? "" : c.param("content");
		JSONObject result = new JSONObject();
		if (forward) {
			JSONObject p = new JSONObject()
					.put("id", "MB" + nextPost++)
					.put("poster", account)
					.put("postDate", now())
					.put("scope", "PUBLIC_GROUP")
					.put("groups", new JSONArray())
					.put("content", content)
					.put("icontent", content)
					.put("source", original.has("source") ? original.getString("source") : original.getString("id"))
					.put("forwardOf", original.getString("id"))
					.put("attachments", new JSONArray())
					.put("favors", new JSONArray())
					.put("comments", new JSONArray());
			posts.add(0, p);
			result.put("a", view(c, p, account));
		}
		if (comment) {
			JSONObject m = new JSONObject().put("id", "CM" + nextComment++).put("poster", account)
					.put("createTime", now()).put("content", content);
			JSONArray comments = original.getJSONArray("comments");
			JSONArray newest = new JSONArray().put(m);
			for (int i = 0; i < comments.length(); i++) {
				newest.put(comments.get(i));
			}
			original.put("comments", newest);
			result.put("b", commentView(m));
		}
		c.json(new JSONObject().put("RESULT", result));
	}

	private void replies(Call c, boolean comments) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		JSONObject p = post(c.param("id"));
		if (p == null || !visible(p, user.getString("account"))) {
			c.json(Call.failure("动态不存在或已被删除"));
			return;
		}
		JSONArray result = new JSONArray();
		if (comments) {
			JSONArray all = p.getJSONArray("comments");
			for (int i = 0; i < all.length(); i++) {
				result.put(commentView(all.getJSONObject(i)));
			}
		} else {
			for (JSONObject f : forwardsOf(p.getString("id"))) {
				result.put(new JSONObject().put("id", f.getString("id")).put("postDate", f.getString("postDate"))
						.put("content", f.getString("content")).put("poster", poster(f.getString("poster"))));
			}
		}
		c.json(new JSONObject().put("TOTAL_COUNT", result.length()).put("RESULT", result));
	}

	private void favor(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String account = user.getString("account");
		JSONObject p = post(c.param("microblogId"));
		if (p == null || !visible(p, account)) {
			c.json(Call.result(0, "动态不存在或已被删除"));
			return;
		}
		JSONArray favors = p.getJSONArray("favors");
		int at = indexOf(favors, account);
		if ("1".equals(c.param("action"))) {
			if (at < 0) {
				favors.put(account);
			}
			c.json(Call.result(1, "收藏成功"));
		} else {
			if (at >= 0) {
				favors.remove(at);
			}
			c.json(Call.result(1, "已取消收藏"));
		}
	}

	private void remove(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		JSONObject p = post(c.param("microblogId"));
		if (p == null || !visible(p, user.getString("account"))) {
			c.json(Call.result(0, "动态不存在或已被删除"));
		} else if (!p.getString("poster").equals(user.getString("account"))) {
			c.json(Call.result(0, "只能删除自己发布的动态"));
		} else {
			p.put("deleted", true);
			c.json(Call.result(1, "删除成功"));
		}
	}

	private void removeComment(Call c) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
			return;
		}
		String id = c.param("id");
		for (JSONObject p : posts) {
			JSONArray comments = p.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject m = comments.getJSONObject(i);
				if (m.getString("id").equals(id)) {
					if (!m.getString("poster").equals(user.getString("account"))) {
						c.json(Call.result(0, "只能删除自己的评论"));
					} else {
						comments.remove(i);
						c.json(Call.result(1, "删除成功"));
					}
					return;
				}
			}
		}
		c.json(Call.result(0, "评论不存在"));
	}
}
