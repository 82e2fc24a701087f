/*
 * Office stand-in, sessions: the /hdpt sign-on (login, logout) and the /fxspt work-circle sign-in
 * (login, signout), against the seed users of stubs/data/office.json. Each login opens a session
 * and sets it as the JSESSIONID cookie; either session is good for any path.
 */
package com.norvelia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class SsoRoutes {

	static void install(OfficeServer s) throws Exception {
		s.route("/hdpt/rest/sso", SsoRoutes::sso);
		s.route("/fxspt/mobile/user/login", SsoRoutes::circleLogin);
		s.route("/fxspt/mobile/user/signout", SsoRoutes::circleSignout);
	}

	/** The seed user whose account and password match, or null. */
	private static JSONObject check(Call c, String account, String password) {
		JSONObject u = c.server().userByAccount(account);
		return u != null && u.optString("password").equals(password) ? u : null;
	}

	// GET /hdpt/rest/sso?method=login&userName=&password= | ?method=logout
	private static void sso(Call c) throws Exception {
		String method = c.param("method");
		if ("login".equals(method)) {
			JSONObject u = check(c, c.param("userName"), c.param("password"));
			JSONObject reply = new JSONObject();
			if (u == null) {
				reply.put("success", false);
				reply.put("msg", "用户名或密码错误");
				c.json(reply);
				return;
			}
			String session = c.server().openSession(u.getString("account"));
			c.setCookie(session);
			reply.put("sessionId", session);
			reply.put("userId", u.getString("id"));
			reply.put("userName", u.getString("name"));
			reply.put("orgName", u.getString("orgName"));
			reply.put("mobile", u.getString("mobile"));
			reply.put("msg", "登录成功");
			reply.put("success", true);
			c.json(reply);
		} else if ("logout".equals(method)) {
			signOut(c, new JSONObject().put("isSuccess", true).put("success", true));
		} else {
			c.error(400, "unknown method: " + method);
		}
	}

	// GET /fxspt/mobile/user/login?loginName=&loginPwd=
	private static void circleLogin(Call c) throws Exception {
		JSONObject u = check(c, c.param("loginName"), c.param("loginPwd"));
		JSONObject status = new JSONObject();
		JSONArray result = new JSONArray().put(status);
		if (u == null) {
			status.put("success", false).put("MSG_INFO", "用户名或密码错误");
		} else {
			c.setCookie(c.server().openSession(u.getString("account")));
			status.put("success", true).put("MSG_INFO", "");
			result.put(new JSONObject().put("nickName", u.getString("name")).put("id", u.getString("id")));
		}
		c.json(new JSONObject().put("RESULT", result));
	}

	// GET /fxspt/mobile/user/signout
	private static void circleSignout(Call c) throws Exception {
		signOut(c, Call.result(1, "已退出"));
	}

	/** Ends the live sessions the cookie names and answers ok; refuses when there is none. */
	private static void signOut(Call c, JSONObject ok) throws Exception {
		boolean ended = false;
		for (String id : c.cookieSessions()) {
			ended |= c.server().closeSession(id);
		}
		if (ended) {
			c.json(ok);
		} else {
			c.refuse();
		}
	}
}
